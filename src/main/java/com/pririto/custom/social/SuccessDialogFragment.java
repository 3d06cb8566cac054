/*
 * Shows a frameless dialog whose OK button dismisses it, and tells the host when it closes. The
 * listener is taken from the context in onAttach only when it implements SuccessDialogListener and
 * is cleared in onDetach, so onSuccessDismissed fires only while the dialog is attached to such a
 * host.
 */
package com.pririto.custom.social;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pririto.liuying.R;

public class SuccessDialogFragment extends DialogFragment {

    private SuccessDialogListener listener;

    private void bindButtons(View view) {
        // Only the OK button gets a click handler, and onClick acts on that id alone.
        view.findViewById(R.id.btn_ok).setOnClickListener(v -> onClick(v));

    }

    public SuccessDialogFragment() {
        // Required empty public constructor
    }

    public static SuccessDialogFragment newInstance() {
        SuccessDialogFragment fragment = new SuccessDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof SuccessDialogListener) {
            listener = (SuccessDialogListener) context;
        } else {
            listener = null;
        }
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the dialogNoTitleNoFrame style so the inflated layout is shown without a title bar
        // or frame.
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_success_dialog, container, false);
        bindButtons(view);
        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs on every dismissal, not just the OK button, and the host hears of it only if the
        // listener is still set.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onSuccessDismissed();
        }
    }

    public interface SuccessDialogListener {

        void onSuccessDismissed();
    }
}
