/*
 * Shows a two-button dialog and reports the choice to a VipDialogListener: the OK button calls
 * onConfirm, while the cancel button or a dialog cancel calls onCancel4. Both buttons dismiss the
 * dialog after notifying. The listener comes from show or, when none was set, from the host
 * context in onAttach, and it is cleared in onDetach.
 */
package com.pririto.custom.mv;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pririto.liuying.R;

public class VipDialogFragment extends DialogFragment {
    private VipDialogListener listener;

    public VipDialogFragment() {

    }

    public static VipDialogFragment newInstance() {
        return new VipDialogFragment();
    }

    /**
     * Creates the dialog with no title and the frameless style and tags it with the class name in
     * the fragment manager. The listener lives only in a field, so a re-created fragment starts
     * without it.
     */
    public static void show(@NonNull FragmentManager fragmentManager, VipDialogListener listener) {
        VipDialogFragment dialog = newInstance();
        dialog.listener = listener;
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogNoTitleNoFrame);
        dialog.show(fragmentManager, VipDialogFragment.class.getName());
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps a listener passed to show; otherwise falls back to the host context when it
        // implements the interface, as after re-creation.
        if (listener==null) {
            if (context instanceof VipDialogListener) {
                listener = (VipDialogListener) context;
            } else {
                listener = null;
            }
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener!=null) {
            listener.onCancel4();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kugou_vip_dialog, container, false);
        view.findViewById(R.id.txt_cancel).setOnClickListener(this::onCancelClicked);
        view.findViewById(R.id.txt_ok).setOnClickListener(this::onOkClicked);
        return view;
    }

    private void onOkClicked(View view) {
        if (listener!=null) {
            listener.onConfirm();
        }
        // The listener is called before dismissal.
        dismiss();
    }

    private void onCancelClicked(View view) {
        if (listener!=null) {
            listener.onCancel4();
        }
        dismiss();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the listener releases the host after detach; any later callback is skipped by
        // the null checks.
        listener = null;
    }

    public interface VipDialogListener {
        void onConfirm();
        void onCancel4();
    }
}
