/*
 * A frameless dialog offers four print modes: clip, space, set date and unset date. Each option
 * click notifies the host activity's PrintModeListener and then closes the dialog. The listener is
 * taken from the context in onAttach and cleared in onDetach. If the host does not implement the
 * interface, a click only dismisses the dialog.
 */
package com.pririto.custom.edit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pririto.liuying.R;

public class PrintModeDialogFragment extends DialogFragment implements View.OnClickListener {

    private PrintModeListener listener;

    public static PrintModeDialogFragment newInstance() {
        PrintModeDialogFragment fragment = new PrintModeDialogFragment();
        return fragment;
    }

    public PrintModeDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PrintModeListener) {
            listener = (PrintModeListener) context;
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        int i = v.getId();
        // The dialog is dismissed after the callback whether or not a listener exists. Clicks on
        // any other id leave it open.
        if (i == R.id.mode_all_clip_view) {
            if (listener != null) {
                listener.onClipModeSelected();
            }
            this.dismiss();
        } else if (i == R.id.mode_all_space_view) {
            if (listener != null) {
                listener.onSpaceModeSelected();
            }
            this.dismiss();
        } else if (i == R.id.mode_all_set_date_view) {
            if (listener != null) {
                listener.onSetDateModeSelected();
            }
            this.dismiss();
        } else if (i == R.id.mode_all_unset_date_view) {
            if (listener != null) {
                listener.onUnsetDateModeSelected();
            }
            this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style gives a dialog with no title and no frame. DialogFragment places the view
        // returned by onCreateView inside it as its content.
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment fragment_print_mode
        View v = inflater.inflate(R.layout.fragment_print_mode, container, false);
        // All four options route to this fragment's onClick, which picks the mode by view id.
        v.findViewById(R.id.mode_all_clip_view).setOnClickListener(this);
        v.findViewById(R.id.mode_all_space_view).setOnClickListener(this);
        v.findViewById(R.id.mode_all_set_date_view).setOnClickListener(this);
        v.findViewById(R.id.mode_all_unset_date_view).setOnClickListener(this);
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The host activity implements this interface to receive the chosen mode. Only one method
     * fires per dialog, because each one is followed by dismiss.
     */
    public interface PrintModeListener {
        void onClipModeSelected();
        void onSpaceModeSelected();
        void onUnsetDateModeSelected();
        void onSetDateModeSelected();
    }

}
