/*
 * Builds the terms consent dialog. show() stores cancelable and readOnly in the arguments, and
 * onCreate reads them back so a recreated dialog behaves the same. onCreateView fills the text
 * with two clickable links and routes both buttons to onClick, which either records consent or
 * closes the app's pages. Host callbacks follow the fragment lifecycle rather than the buttons:
 * onStart and onDestroyView drive them, so coming back from a link's web page fires onDialogShown
 * again.
 */
package com.pririto.custom.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.liuying.R;
import com.umeng.commonsdk.UMConfigure;

/**
 * 隐私政策授权对话框：用户协议、隐私政策（含广告SDK说明）的链接，同意 / 不同意。
 * 同意：保存授权、上报统计SDK、置 BaseActivity.appReady 并发送 AgreeComplete 事件；
 * 不同意：关闭应用的所有页面，下次启动再次询问。
 * 宿主实现 DialogListener 时，对话框显示与关闭都会通知宿主。
 */
public class AdPolicyDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Implemented by the hosting Activity. onAttach picks it up only when the attaching context
     * implements it.
     */
    public interface DialogListener {
        void onDialogShown();

        void onDialogDismissed();
    }

    private static final String KEY_CANCELABLE = "ARG_CANCELABLE";
    /** 仅查看：已同意过，只显示条款和一个关闭按钮 */
    private static final String KEY_READ_ONLY = "ARG_READ_ONLY";

    /**
     * The host to notify. It is null when the context does not implement DialogListener, and
     * onDetach clears it so the dialog keeps no reference to a detached Activity.
     */
    private DialogListener listener;
    private boolean readOnly;

    /**
     * @param cancelable 返回键/点外部是否可关闭
     * @param readOnly   仅查看条款（不再询问同意）
     */
    public static boolean show(@NonNull FragmentManager fm, boolean cancelable, boolean readOnly) {
        // After the state is saved, committing the show transaction would throw, so nothing is
        // shown and false lets the caller know.
        if (fm.isStateSaved()) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CANCELABLE, cancelable);
        bundle.putBoolean(KEY_READ_ONLY, readOnly);
        AdPolicyDialog f = new AdPolicyDialog();
        f.setArguments(bundle);
        // Set here and again in onCreate from the arguments, so a dialog recreated by the system
        // keeps the same cancelable setting.
        f.setCancelable(cancelable);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, AdPolicyDialog.class.getName());
        return true;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        listener = (context instanceof DialogListener) ? (DialogListener) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            readOnly = b.getBoolean(KEY_READ_ONLY, false);
            setCancelable(b.getBoolean(KEY_CANCELABLE, false));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new Dialog(requireContext(), R.style.dialogNoTitleNoFrame);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_ad_policy, container, false);
        TextView contentView = rootView.findViewById(R.id.txt_policy_content);
        TextView refuseButton = rootView.findViewById(R.id.btn_policy_refuse);
        TextView agreeButton = rootView.findViewById(R.id.btn_policy_agree);

        contentView.setText(buildContent());
        // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links are
        // plain text.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // In read-only mode the refuse button goes away and the agree button just closes the
        // dialog; onClick then skips agree().
        if (readOnly) {
            refuseButton.setVisibility(View.GONE);
            agreeButton.setText("知道了");
        }
        refuseButton.setOnClickListener(this);
        agreeButton.setOnClickListener(this);
        return rootView;
    }

    private CharSequence buildContent() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append("感谢您使用").append(getString(R.string.app_name))
                .append("！我们依据法律法规收集、使用您的个人信息。使用前请仔细阅读");
        appendLink(builder, "《用户协议》", true);
        builder.append("和");
        appendLink(builder, "《隐私政策》", false);
        builder.append("，其中说明了我们收集的信息、第三方SDK（含广告SDK）的使用及您的权利。点击“同意”即表示您已阅读并同意上述条款。");
        return builder;
    }

    private void appendLink(SpannableStringBuilder builder, String text, final boolean userAgreement) {
        // start is taken before appending, so the span covers exactly the link text. For example,
        // a 6-character link appended at length 40 spans [40, 46). EXCLUSIVE_EXCLUSIVE keeps text
        // appended later outside the link.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                if (userAgreement) {
                    WebViewActivity.openUserAgreement(widget.getContext());
                } else {
                    WebViewActivity.openPrivacyPolicy(widget.getContext());
                }
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listener != null) {
            listener.onDialogShown();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // In editable mode consent is stored first, then the dialog closes.
        // dismissAllowingStateLoss does not throw if the state is already saved.
        if (id == R.id.btn_policy_agree) {
            if (!readOnly) {
                agree();
            }
            dismissAllowingStateLoss();
        } else if (id == R.id.btn_policy_refuse) {
            // The activity is kept in a local before dismissing, and finishAffinity uses that
            // reference.
            FragmentActivity activity = getActivity();
            dismissAllowingStateLoss();
            if (activity != null) {
                // 不同意则不能使用：关闭全部页面，下次启动重新询问
                activity.finishAffinity();
            }
        }
    }

    /**
     * Uses the application context for the SDK call, so the dialog's Activity is not handed on.
     * Consent is stored and reported before appReady is set and AGREE_COMPLETE is posted, so code
     * reacting to the event already finds the agreement saved.
     */
    private void agree() {
        Context context = requireContext().getApplicationContext();
        GuideTipPrefs.getInstance().setAppAgreement(true);
        // 隐私政策：同意
        UMConfigure.submitPolicyGrantResult(context, true);
        BaseActivity.appReady = true;
        MessageEvent.postEvent(new MessageEvent(MessageEvent.EventName.AGREE_COMPLETE));
    }

    @Override
    public void onDestroyView() {
        // Runs on every teardown of the view, including recreation on rotation, not only after a
        // button tap.
        super.onDestroyView();
        if (listener != null) {
            listener.onDialogDismissed();
        }
    }
}
