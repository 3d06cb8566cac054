/*
 * Shows a frameless dialog asking the user to bind either WeChat or a phone number, chosen by a
 * mode integer passed through the fragment arguments. newInstance stores the mode, onCreate reads
 * it back into bindMode, and onCreateView picks the prompt and button text from it. The host
 * context becomes the listener in onAttach if it implements BindTipListener, and it is released in
 * onDetach. The OK button reports the mode to the listener before dismissing, while cancel only
 * dismisses.
 */
package com.pririto.custom.account;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pririto.liuying.R;

public class BindTipDialog extends DialogFragment {
    public final static int MODE_BIND_WECHAT=1; // 绑定微信
    public final static int MODE_BIND_PHONE=2; // 绑定手机

    private static final String EXTRA_BIND_MODE = "EXTRA_BIND_MODE";

    TextView contentText;

    TextView okButton;

    private int bindMode;
    private BindTipListener listener;

    /**
     * Dispatches on bindMode: 1 calls onBindWeChat and 2 calls onBindPhone. Any other value, or a
     * host that does not implement the listener, calls nothing.
     */
    private void notifyConfirm(){
        if(MODE_BIND_WECHAT==bindMode) {
            if(listener!=null)
                listener.onBindWeChat();
        }else if(MODE_BIND_PHONE==bindMode) {
            if(listener!=null)
                listener.onBindPhone();
        }
    }

    private void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_ok) {
            notifyConfirm();
            dismiss();
        } else if (id == R.id.button_cancel) {
            dismiss();
        }
    }

    private void bindViews(View view) {
        contentText = view.findViewById(R.id.contentView);

        okButton = view.findViewById(R.id.button_ok);

        okButton.setOnClickListener(this::onClick);
        view.findViewById(R.id.button_cancel).setOnClickListener(this::onClick);
    }

    /**
     * The mode goes in the arguments rather than a field, so the framework restores it when it
     * recreates the fragment and onCreate reads it again each time.
     */
    public static BindTipDialog newInstance(int mode) {
        BindTipDialog fragment = new BindTipDialog();

        Bundle args = new Bundle(1);
        args.putInt(EXTRA_BIND_MODE, mode);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BindTipListener) {
            listener = (BindTipListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            bindMode = getArguments().getInt(EXTRA_BIND_MODE);

        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bind_tip, container, false);
        bindViews(view);


        // Only mode 1 gets the WeChat text; every other value, including 0 when no argument was
        // set, shows the phone text.
        if(MODE_BIND_WECHAT == bindMode) {
            contentText.setText("为了确保手机和微信账号互通\n请尽快绑定微信");
            okButton.setText("绑定微信");
        }else{
            contentText.setText("为了确保手机和微信账号互通\n请尽快绑定手机");
            okButton.setText("绑定手机");
        }
        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    public interface BindTipListener {
        void onBindWeChat();
        void onBindPhone();
    }
}
