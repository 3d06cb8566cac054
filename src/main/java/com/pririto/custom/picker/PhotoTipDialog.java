/*
 * Shows a tip from the fragment_size_icon_tip layout inside a Dialog styled dialogNoTitleNoFrame,
 * and wires both of its buttons to onClick. The no-show button writes first_alter_photo as false
 * into the app's default SharedPreferences and then dismisses. The OK button only dismisses.
 */
package com.pririto.custom.picker;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pririto.liuying.R;

public class PhotoTipDialog extends DialogFragment {

    private void bindButtons(View root) {
        PhotoTipDialog that = this;
        // Both buttons share onClick, which tells them apart by view id.
        root.findViewById(R.id.photoTipNoShow).setOnClickListener(v -> that.onClick(v));
        root.findViewById(R.id.photoTipOK).setOnClickListener(v -> that.onClick(v));
    }

    private void onClick(View view) {
        if (view.getId() == R.id.photoTipNoShow) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            SharedPreferences.Editor placesEditor = settings.edit();
            placesEditor.putBoolean("first_alter_photo", false);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so the UI thread is not blocked.
            placesEditor.apply();
            dismiss();
        } else if (view.getId() == R.id.photoTipOK)
            dismiss();
    }

    public static PhotoTipDialog newInstance() {
        return new PhotoTipDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @androidx.annotation.NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_size_icon_tip, container, false);
        bindButtons(root);
        return root;
    }
}
