/*
 * Shows a confirmation dialog for a login type and reports the user's choice to the host.
 * newInstance stores the type in the fragment arguments, and onCreate reads it back. onAttach
 * takes the host context as the GrantListener when it implements that interface. Tapping OK passes
 * the stored type to onGranted and tapping cancel calls onDenied; both then dismiss the dialog.
 * View references are cleared in onDestroyView and the listener in onDetach.
 */
package com.pririto.custom.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pririto.liuying.R;

public class GrantDialogFragment extends DialogFragment {
    /**
     * Bundle key shared by newInstance, which writes the login type, and onCreate, which reads it.
     */
    private static final String LOGIN_TYPE_KEY = "ARG_LOGIN_TYPE";

    private String loginType;
    private GrantListener listener;
    TextView tipText;
    TextView okButton;
    ImageView cancelButton;

    /**
     * Public no-argument constructor so the framework can re-create the fragment; state travels
     * through the arguments instead.
     */
    public GrantDialogFragment() {
        super();
    }
    /**
     * The listener is null when the host does not implement GrantListener or after onDetach, in
     * which case the dialog just closes.
     */
    private void onOkClicked(View view) {
        if (listener != null) {
            listener.onGranted(loginType);
        }
        dismiss();
    }
    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onDenied();
        }
        dismiss();
    }

    public static GrantDialogFragment newInstance(String loginType) {
        GrantDialogFragment fragment = new GrantDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(LOGIN_TYPE_KEY, loginType);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof GrantListener){
            listener=(GrantListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            loginType = getArguments().getString(LOGIN_TYPE_KEY);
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

        View view = inflater.inflate(R.layout.fragment_grant, container, false);
        tipText=view.findViewById(R.id.txt_tip);
        okButton=view.findViewById(R.id.btn_ok);
        cancelButton=view.findViewById(R.id.btn_cancel);

        // Method references route taps to onOkClicked and onCancelClicked, which read loginType
        // and listener at tap time.
        okButton.setOnClickListener(this::onOkClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        tipText=null;
        okButton=null;
        cancelButton=null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener=null;
    }

    public interface GrantListener {

        void onGranted(String loginType);
        void onDenied();
    }
}
