/*
 * Shows a confirm-or-cancel tip with a main message and an optional accent message. newInstance
 * stores both in the fragment's argument Bundle, so they survive recreation. onAttach takes the
 * host context as the SmallSizeTipListener when it implements that interface, onCreate reads the
 * two strings back, and onCreateView fills the select_small_size_tips layout. The OK and No
 * buttons only call onConfirm or onCancel on that listener. Neither button dismisses the dialog
 * here, and with no listener a tap does nothing.
 */
package com.pririto.custom.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pririto.liuying.R;

public class SmallSizeTipDialog extends DialogFragment {
    private static final String ARG_MSG_KEY = "EXTRA_MSG";
    private static final String ARG_ACCENT_MSG_KEY = "EXTRA_ACCENT_MSG";


    private String message, accentMessage;
    private SmallSizeTipListener listener;

    /**
     * Set by bindViews, so they are null until onCreateView has run.
     */
    TextView messageView;
    TextView accentMessageView;

    private void bindViews(View root) {
        messageView = (TextView) (root.findViewById(R.id.photoSmallSelectTipShowText));
        accentMessageView = (TextView) (root.findViewById(R.id.photoSmallUnSelectTipShow));
        SmallSizeTipDialog that = this;
        root.findViewById(R.id.photoSmallSelectTipOK).setOnClickListener(v -> that.onClick(v));
        root.findViewById(R.id.photoSmallSelectTipNo).setOnClickListener(v -> that.onClick(v));
    }

    private void onClick(View view) {
        int id = view.getId();
        if (id == R.id.photoSmallSelectTipOK) {
            if (null != listener) listener.onConfirm();
            return;
        } else if (id == R.id.photoSmallSelectTipNo) {
            if (null != listener) listener.onCancel();
        }
    }

    public static SmallSizeTipDialog newInstance(String message, String accentMessage) {
        SmallSizeTipDialog dialog = new SmallSizeTipDialog();
        Bundle args = new Bundle(2);
        args.putString(ARG_MSG_KEY, message);
        args.putString(ARG_ACCENT_MSG_KEY, accentMessage);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves listener null rather than failing.
        if (context instanceof SmallSizeTipListener) {
            listener = (SmallSizeTipListener) context;
        } else {
            listener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != getArguments()) {
            message = getArguments().getString(ARG_MSG_KEY);
            accentMessage = getArguments().getString(ARG_ACCENT_MSG_KEY);
        }
    }

    @Override
    @androidx.annotation.NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.select_small_size_tips, container, false);
        bindViews(root);
        // An empty or null message keeps whatever text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        // The accent line is hidden unless it has text.
        if (!TextUtils.isEmpty(accentMessage)) {
            accentMessageView.setText(accentMessage);
            accentMessageView.setVisibility(View.VISIBLE);
        } else {
            accentMessageView.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference on detach means later taps reach no listener and the host is no
        // longer held.
        this.listener = null;
    }

    public interface SmallSizeTipListener {
        void onConfirm();
        void onCancel();
    }
}
