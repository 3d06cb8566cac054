/*
 * Shows an action sheet for one comment or reply (report, copy, delete, reply, cancel) and an
 * input bar for writing a reply, and passes the user's choices to the host through
 * CommentActionListener. newInstance stores the state in arguments, and onCreate reads it back.
 * refreshViews then sets which of the sheet, the bar and the buttons are visible, first in
 * onActivityCreated and again whenever setData replaces the state. The listener comes from the
 * context in onAttach and is cleared in onDetach, so actions taken while detached reach no one.
 * All taps pass through one handler that drops repeated clicks.
 */
package com.pririto.custom.feed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.liuying.R;

public class ReplyFragment extends BaseFragment {
    private static final String KEY_USER_ID = "ARG_USER_ID";
    private static final String KEY_USER_OPEN_ID = "ARG_USER_OPEN_ID";
    private static final String KEY_WORKS_ID = "ARG_WORKS_ID";
    private static final String KEY_TARGET_USER_NICKNAME = "ARG_TARGET_USER_NICKNAME";
    private static final String KEY_FEED_COMMENT = "ARG_FEED_COMMENT";
    private static final String KEY_REPLY = "ARG_REPLY";
    private static final String KEY_SHOW_SELECT_VIEW = "ARG_SHOW_SELECT_VIEW";
    View maskView;
    TextView reportButton;
    TextView copyButton;
    TextView deleteButton;
    TextView replyButton;
    TextView cancelButton;

    LinearLayout selectLayout;
    EditText editText;
    TextView submitButton;
    LinearLayout bottomBar;


    private String userId;
    private String userOpenId;
    private String worksId;
    private String targetUserNickname;
    private FeedComment feedComment;
    private FeedComment.Reply reply;
    /**
     * Defaults to true so the option sheet, not the input bar, shows unless told otherwise;
     * onCreate falls back to true as well.
     */
    private boolean showSelectView = true;

    /**
     * Each callback gets the comment and the reply being acted on; reply can be null when the
     * target is the comment itself.
     */
    public interface CommentActionListener {
        void onCopy(FeedComment c, FeedComment.Reply u);
        void onReport(FeedComment c, FeedComment.Reply u);
        void onDelete(FeedComment c, FeedComment.Reply u);
        void onSubmit(String worksId, FeedComment c, FeedComment.Reply u,String reply);
        /**
         * Fired both by the cancel button and by a tap on the mask view.
         */
        void onCancel3();
    }

    private CommentActionListener listener;


    /**
     * Touches every bound view, so bindViews must have run first. When a reply is present it
     * decides delete rights and the hint ahead of the comment. For example, with reply null and
     * feedComment.canDelete() false, delete is hidden.
     */
    private void refreshViews() {
        if (showSelectView) {
            selectLayout.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.GONE);
        } else {
            showInputMode();
        }
        // Report and reply are hidden for the user's own content; copy stays visible either way.
        if (isSelfComment()) {
            reportButton.setVisibility(View.GONE);
            replyButton.setVisibility(View.GONE);
        } else {
            reportButton.setVisibility(View.VISIBLE);
            replyButton.setVisibility(View.VISIBLE);
        }
        if(reply != null) {
            if(reply.canDelete()) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        } else {
            if(feedComment != null) {
                if(feedComment.canDelete()) {
                    deleteButton.setVisibility(View.VISIBLE);
                } else {
                    deleteButton.setVisibility(View.GONE);
                }
            } else {
                deleteButton.setVisibility(View.GONE);
            }
        }

        // Hint order: the explicit nickname, then the reply's sender id, then the comment's sender
        // id. For example, a null nickname with a reply whose getFromUserId is 42 shows "@42".
        if(!TextUtils.isEmpty(targetUserNickname)) {
            editText.setHint("@" + targetUserNickname);
        } else {
            if(reply != null) {
                editText.setHint("@" + reply.getFromUserId());
            } else {
                if(feedComment != null) {
                    editText.setHint("@" + feedComment.getFromUserId());
                } else {
                    editText.setHint("");
                }
            }
        }
    }
    /**
     * Every clickable view is routed to onButtonClick so all of them share the same click
     * throttle.
     */
    private void bindViews(View v) {
        maskView = v.findViewById(R.id.mask_view);
        reportButton = v.findViewById(R.id.btn_report);
        copyButton = v.findViewById(R.id.btn_copy);
        deleteButton = v.findViewById(R.id.btn_delete);
        replyButton = v.findViewById(R.id.btn_reply);
        cancelButton = v.findViewById(R.id.btn_cancel);
        selectLayout   = v.findViewById(R.id.layout_select);
        editText = v.findViewById(R.id.edit_text_view);
        submitButton = v.findViewById(R.id.btn_submit);
        bottomBar = v.findViewById(R.id.bottom_bar);

        reportButton.setOnClickListener(view -> onButtonClick(view));
        copyButton.setOnClickListener(view -> onButtonClick(view));
        deleteButton.setOnClickListener(view -> onButtonClick(view));
        replyButton.setOnClickListener(view -> onButtonClick(view));
        cancelButton.setOnClickListener(view -> onButtonClick(view));
        editText.setOnClickListener(view -> onButtonClick(view));
        submitButton.setOnClickListener(view -> onButtonClick(view));
        maskView.setOnClickListener(view -> onButtonClick(view));
    }

    /**
     * Compares userOpenId, not userId, with the author's user name. userOpenId must be non-null
     * whenever a reply or comment is set, or the equals call throws.
     */
    private boolean isSelfComment() {
        if(reply != null) {
            return userOpenId.equals(reply.getFromUserName());
        } else {
            if(feedComment != null) {
                return userOpenId.equals(feedComment.getFromUserName());
            } else {
                return false;
            }
        }
    }

    /**
     * Puts every parameter into the argument bundle so onCreate can restore it when the framework
     * recreates the fragment. The comment and reply are stored as Parcelables.
     */
    public static ReplyFragment newInstance(@NonNull String userId, @NonNull String userOpenId, @NonNull String worksId, String targetUserNickname, FeedComment feedComment, FeedComment.Reply reply, boolean show) {
        ReplyFragment fragment = new ReplyFragment();
        Bundle args = new Bundle(8);
        args.putString(KEY_USER_ID,userId);
        args.putString(KEY_USER_OPEN_ID,userOpenId);
        args.putString(KEY_WORKS_ID,worksId);
        args.putString(KEY_TARGET_USER_NICKNAME,targetUserNickname);
        args.putParcelable(KEY_FEED_COMMENT, feedComment);
        args.putParcelable(KEY_REPLY, reply);
        args.putBoolean(KEY_SHOW_SELECT_VIEW, show);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * 上次的点击时间
     */
    private long lastClickTime3;

    /**
     * Two throttles apply: the inherited isFastClick check, then a local 500 ms window. For
     * example, taps at 1000 ms and 1300 ms give a 300 ms gap, which is under 500, so the second
     * tap is dropped. The time is recorded only after both checks pass.
     */
    private void onButtonClick(View v) {
        if (isFastClick()) {
            return;
        }
        if (System.currentTimeMillis() - lastClickTime3 < 500) {
            return;
        }
        lastClickTime3 = System.currentTimeMillis();

        int id = v.getId();
        if (id == R.id.btn_report) {
            if (listener != null) {
                listener.onReport(feedComment, reply);
            }
        } else if (id == R.id.btn_copy) {
            if (listener != null) {
                listener.onCopy(feedComment, reply);
            }
        } else if (id == R.id.btn_delete) {
            if (listener != null) {
                listener.onDelete(feedComment, reply);
            }
        } else if (id == R.id.btn_reply) {
            // Switches to the input bar locally and does not notify the listener.
            showInputMode();
        } else if (id == R.id.btn_cancel || id == R.id.mask_view) {
            if (listener != null) {
                listener.onCancel3();
            }
        } else if (id == R.id.edit_text_view) {
        } else if (id == R.id.btn_submit) {
            String replys = editText.getText().toString();
            // Whitespace-only text is rejected, but the untrimmed text is what gets submitted.
            if (TextUtils.isEmpty(replys.trim())) {
                showToast("请输入内容!");
                return;
            }
            if (listener != null) {
                listener.onSubmit(worksId, feedComment, reply, replys);
            }
        }
    }

    /**
     * Clears any earlier draft each time it is called. That also disables submit through the text
     * watcher. The keyboard is only requested while a context is available.
     */
    private void showInputMode() {
        bottomBar.setVisibility(View.VISIBLE);
        selectLayout.setVisibility(View.GONE);
        editText.setText("");
        editText.requestFocus();

        Context c = getContext();
        if(c == null) return;
        BaseActivity.showSoftKeyboard(c, editText);
    }

    /**
     * Replaces the state that came from arguments and refreshes at once, so views must already be
     * bound. These values are not written back to the arguments, so a recreated fragment returns
     * to the original ones.
     */
    public void setData(@NonNull String userId,@NonNull String userOpenId,@NonNull String worksId, String targetUserNickname, FeedComment feedComment, FeedComment.Reply reply, boolean show) {
        this.userId = userId;
        this.userOpenId = userOpenId;
        this.worksId = worksId;
        this.targetUserNickname = targetUserNickname;
        this.feedComment = feedComment;
        this.reply = reply;
        this.showSelectView = show;

        refreshViews();
    }

    @Override
    public boolean isImmersionEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface. Otherwise report, copy,
        // delete, cancel and submit do nothing beyond the empty-text toast.
        if (context instanceof CommentActionListener) {
            listener = (CommentActionListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            userId = bundle.getString(KEY_USER_ID);
            userOpenId = bundle.getString(KEY_USER_OPEN_ID);
            worksId = bundle.getString(KEY_WORKS_ID);
            targetUserNickname = bundle.getString(KEY_TARGET_USER_NICKNAME);
            feedComment = bundle.getParcelable(KEY_FEED_COMMENT);
            reply = bundle.getParcelable(KEY_REPLY);
            showSelectView = bundle.getBoolean(KEY_SHOW_SELECT_VIEW,true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_edit_mask, container, false);
        bindViews(v);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Submit is enabled for any non-empty text, including whitespace only; the trim check
            // in onButtonClick catches that case.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() > 0) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Dropping the reference to the host after detach relies on the null checks in
        // onButtonClick to skip callbacks.
        super.onDetach();
        listener = null;
    }
}
