/*
 * A dialog that lets the user pick low, normal or high recording quality, checks the account's VIP
 * status and remaining count, and reports the outcome to a host that implements
 * QualitySelectListener. The inputs given to newInstance are read back in onCreate. onCreateView
 * binds the views and preselects a radio button from the stored quality, and onViewCreated starts
 * the account request, whose callback fills isVip, remainingCount and accountLoaded and refreshes
 * the count view. The confirm button then either sends the user to the VIP flow when no uses
 * remain, or maps the checked button to frame-size and video-quality ordinals for the listener.
 */
package com.pririto.custom.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

public class QualitySelectFragment extends DialogFragment {

    /**
     * Quality codes kept in the arguments and returned through onQualityConfirmed; any stored
     * value other than 20 or 40 preselects the normal button.
     */
    public static final int QUALITY_LOW = 20;
    public static final int QUALITY_NORMAL = 30;
    public static final int QUALITY_HIGH = 40;

    /**
     * Only ordinals of these constants reach the listener, so reordering the entries changes the
     * numbers sent; for example LEVEL_800_600 is ordinal 8.
     */
    public enum LevelMaxFrameSize {
        LEVEL_480_360,
        LEVEL_1280_720,
        LEVEL_1920_1080,
        LEVEL_320_240,
        LEVEL_400_240,
        LEVEL_432_240,
        LEVEL_480_320,
        LEVEL_800_480,
        LEVEL_800_600,
        LEVEL_854_480,
        LEVEL_1280_768,
        LEVEL_2048_1152,
        LEVEL_2560_1440,
    }

    /**
     * Also sent as ordinals: LEVEL_HIGH is 4 and LEVEL_VERY_HIGH is 5, so entry order matters here
     * as well.
     */
    public enum LevelVideoQuality {
        LEVEL_SUPER_LOW,
        LEVEL_VERY_LOW,
        LEVEL_LOW,
        LEVEL_MEDIUN,
        LEVEL_HIGH,
        LEVEL_VERY_HIGH,
        LEVEL_SUPER_HIGH,
    }

    /**
     * Implemented by the host; onAttach takes the context only when it implements this, and
     * otherwise every callback is skipped.
     */
    public interface QualitySelectListener {
        void onQualityConfirmed(String url, String music, String kgAudioId, String kgHash,
                                 int maxFrameSize, int videoQuality, int frameRate, int quality);
        void onVipRequested();
        void onCancelled(String url) ;
    }

    private static final String KEY_WORKNO = "ARG_WORKNO";
    private static final String KEY_URL = "ARG_URL";
    private static final String KEY_MUSIC = "ARG_MUSIC";
    private static final String KEY_QUALITY = "ARG_QUALITY";
    private static final String KEY_KG_AUDIO_ID = "ARG_KG_AUDIO_ID";
    private static final String KEY_KG_HASH = "ARG_KG_HASH";

    RadioButton radioLow;
    RadioButton radioNormal;
    RadioButton radioHigh;
    RadioGroup qualityRadioGroup;
    TextView tipTitleView;
    TextView tipDescView;
    TextView okView;
    TextView qualityTextView;
    TextView recorderNumberView;
    TextView vipBuyView;
    TextView vipTipView;

    /**
     * -1 marks an unknown count, which updateRemainingView shows as empty text.
     */
    private int remainingCount = -1;
    private boolean isVip;
    /**
     * Set only after a successful request that returned a non-null account; until then
     * submitSelection fetches instead of submitting.
     */
    private boolean accountLoaded;
    /**
     * Prevents overlapping account requests and is cleared in both callbacks.
     */
    private boolean requesting;

    private String workNo;
    private String url;
    private String music;
    private String kgAudioId;
    private String kgHash;
    private int quality;

    private QualitySelectListener listener;

    /**
     * All inputs go into the arguments bundle so they can be read back in onCreate when the
     * fragment is recreated; workNo must be non-null.
     */
    public static QualitySelectFragment newInstance(
            @NonNull String workNo,
            String url,
            String music,
            String kgAudioId,
            String kgHash,
            int quality) {

        QualitySelectFragment fragment = new QualitySelectFragment();
        Bundle args = new Bundle(6);
        args.putString(KEY_WORKNO, workNo);
        args.putString(KEY_URL, url);
        args.putString(KEY_MUSIC, music);
        args.putString(KEY_KG_AUDIO_ID, kgAudioId);
        args.putString(KEY_KG_HASH, kgHash);
        args.putInt(KEY_QUALITY, quality);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FeatureConfig.UmengEvents.onEvent(getContext(), "recorder_clicked");
        // Runs after the views are bound, so the count text reflects whatever account state is
        // held; before the request completes this is empty text.
        updateRemainingView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof QualitySelectListener) {
            listener = (QualitySelectListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the strings stay null and quality stays 0, which preselects the normal
        // button.
        if (getArguments() != null) {
            workNo = getArguments().getString(KEY_WORKNO);
            url = getArguments().getString(KEY_URL);
            music = getArguments().getString(KEY_MUSIC);
            kgAudioId = getArguments().getString(KEY_KG_AUDIO_ID);
            kgHash = getArguments().getString(KEY_KG_HASH);
            quality = getArguments().getInt(KEY_QUALITY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View app = inflater.inflate(R.layout.fragment_select_video_quality, container, false);
        bindViews(app);

        // Preselect from the passed code: 20 gives low, 40 gives high, and anything else,
        // including 0, gives normal.
        switch (quality) {
            case QUALITY_LOW: {
                radioLow.setChecked(true);
                break;
            }
            case QUALITY_HIGH: {
                radioHigh.setChecked(true);
                break;
            }
            default: {
                radioNormal.setChecked(true);
                break;
            }
        }
        // Sets the hint once for the preselected button, then again on every change of selection.
        updateQualityHint();
        qualityRadioGroup.setOnCheckedChangeListener((group, checkedId) -> updateQualityHint());

        // For works accepted by WorksItem.isQwVideo, the title, description, button and VIP texts
        // switch to download wording.
        if (WorksItem.isQwVideo(workNo)) {
            tipTitleView.setText("视频下载须知");
            tipDescView.setText("软件会自动开始下载视频，下载过程中请不要操作手机");

            okView.setText("开始下载");

            vipTipView.setText("已开通会员，免费下载");
        }

        vipBuyView.setText(Html.fromHtml("无限次下载视频 <u><font color='#FF0000'>开通会员</font></u>"));

        return app;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the account request as soon as the view exists; results arrive through the
        // callbacks in fetchAccount.
        fetchAccount();
    }

    private void bindViews(View app) {
        radioLow = app.findViewById(R.id.radio_low);
        radioNormal = app.findViewById(R.id.radio_normal);
        radioHigh = app.findViewById(R.id.radio_high);
        qualityRadioGroup = app.findViewById(R.id.radio_layout);
        tipTitleView = app.findViewById(R.id.record_tip_title);
        tipDescView = app.findViewById(R.id.record_tip_desc);
        okView = app.findViewById(R.id.txt_select_ok);
        qualityTextView = app.findViewById(R.id.txt_select_quality);
        recorderNumberView = app.findViewById(R.id.recorderNumberView);
        vipBuyView = app.findViewById(R.id.vipBuyView);
        vipTipView = app.findViewById(R.id.vipTipView);

        // Four views share one click handler that dispatches on the view id.
        setOnClickListener(app.findViewById(R.id.txt_select_cancel));
        setOnClickListener(okView);
        setOnClickListener(recorderNumberView);
        setOnClickListener(vipBuyView);
    }

    private void setOnClickListener(View view) {
        view.setOnClickListener(v -> {
            onViewClick(v);
        });
    }

    /**
     * Cancel and VIP clicks dismiss the dialog first and then notify the listener if one is
     * attached.
     */
    private void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_select_ok) {
            submitSelection();
        } else if (id == R.id.txt_select_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancelled(url);
            }
        } else if (id == R.id.vipBuyView) {
            dismiss();
            if (listener != null) {
                listener.onVipRequested();
            }
        }
    }

    private void fetchAccount() {
        // Returns at once while a request is in flight, so repeated confirm taps during loading
        // start no new request.
        if (requesting) {
            return;
        }
        requesting = true;
        AccountManager.getInstance().requestAccount(new AccountManager.LoginListener() {
            @Override
            public void onFailure2() {
                requesting = false;
                // A failed request leaves accountLoaded false, so the next confirm tap retries the
                // fetch.
                showError(null);
            }

            @Override
            public void onSuccess4(Account account) {
                requesting = false;
                // A null account only clears requesting and keeps the earlier state.
                if (account != null) {
                    accountLoaded = true;
                    remainingCount = account.getRemainRecCount();
                    isVip = account.isVip();
                }
                updateRemainingView();
            }
        });
    }

    private void updateRemainingView() {
        // Skips the update when views are not yet bound, such as a callback arriving before
        // onCreateView.
        if (recorderNumberView == null) {
            return;
        }

        // VIP hides the count and purchase link and shows the VIP note; for non-VIP only the text
        // changes, e.g. a count of 3 is appended after the label.
        if (isVip) {
            recorderNumberView.setVisibility(View.GONE);
            vipBuyView.setVisibility(View.GONE);
            vipTipView.setVisibility(View.VISIBLE);
        } else {
            if (remainingCount >= 0) {
                recorderNumberView.setText("剩余次数: " + remainingCount);
            } else {
                recorderNumberView.setText("");
            }
        }
    }

    private void submitSelection() {
        // Without account data the tap only triggers a fetch, and the user must tap again after it
        // completes.
        if (!accountLoaded) {
            fetchAccount();
            return;
        }

        // Non-VIP accounts with zero or fewer uses left go to the VIP flow instead of confirming.
        if (!isVip && remainingCount <= 0) {
            dismiss();
            if (listener != null) {
                listener.onVipRequested();
            }
            return;
        }

        dismiss();

        if (listener != null) {
            int frameSize;
            int vq;
            // Maps the checked button: high gives code 40, frame ordinal 1, video ordinal 5;
            // normal gives 30, 8, 5; low gives 20, 0, 4.
            if (radioHigh.isChecked()) {
                quality = QUALITY_HIGH;
                frameSize = LevelMaxFrameSize.LEVEL_1280_720.ordinal();
                vq = LevelVideoQuality.LEVEL_VERY_HIGH.ordinal();
            } else if (radioNormal.isChecked()) {
                quality = QUALITY_NORMAL;
                frameSize = LevelMaxFrameSize.LEVEL_800_600.ordinal();
                vq = LevelVideoQuality.LEVEL_VERY_HIGH.ordinal();
            } else {
                quality = QUALITY_LOW;
                frameSize = LevelMaxFrameSize.LEVEL_480_360.ordinal();
                vq = LevelVideoQuality.LEVEL_HIGH.ordinal();
            }

            // The frame rate is fixed at 15 for every quality.
            listener.onQualityConfirmed(
                    url, music, kgAudioId, kgHash, frameSize, vq, 15, quality);
        }
    }

    private void updateQualityHint() {
        // Every branch below overwrites this initial value.
        String hint = "手机性能要求较低";
        if (radioHigh.isChecked()) {
            hint = "手机性能要求较高";
        } else if (radioNormal.isChecked()) {
            hint = "手机性能要求适中（推荐）";
        } else {
            hint = "手机性能要求较低";
        }
        qualityTextView.setText(hint);
    }

    public void showError(String msg) {
        // Null or empty messages, as the failure callback passes, fall back to a generic text.
        if (TextUtils.isEmpty(msg)) {
            msg = "出错了!";
        }
        Activity activity = getActivity();
        // Shows the toast only while an activity is attached and not finishing; isDestroyed is
        // consulted only when MoneyFormatter.hasJellyBeanMr1 returns true.
        if (activity != null && !activity.isFinishing()) {
            if (!MoneyFormatter.hasJellyBeanMr1() || !activity.isDestroyed()) {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
