/*
 * Shows a frameless notice dialog with an optional image, an optional message and two buttons, and
 * reports the choice to the host. newInstance stores the image resource id and the text in the
 * fragment arguments, and onCreate reads them back. onCreateView inflates the layout, binds the
 * views and shows or hides each part. The host receives onConfirm4 or onNotShow only if it
 * implements NoticeListener; the listener is picked up in onAttach and dropped in onDetach.
 */
package com.pririto.custom.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.pririto.liuying.R;

public class NoticeDialogFragment extends DialogFragment {
	private static final String EXTRA_RES_KEY ="EXTRA_RES";
	private static final String EXTRA_MSG_KEY ="EXTRA_MSG";

	private int resId;
	private String message;
	private NoticeListener listener;
	TextView messageView;
	ImageView tipView;

	/**
	 * Must run before onCreateView touches messageView or tipView, since both are assigned here.
	 */
	private void bindViews(View contentView) {
		this.messageView =(TextView) contentView.findViewById(R.id.txt_msg);
		this.tipView =(ImageView) contentView.findViewById(R.id.img_tip);
		final NoticeDialogFragment fra = this;

		contentView.findViewById(R.id.button_ok).setOnClickListener(v -> fra.onClick(v));

		contentView.findViewById(R.id.button_not_show).setOnClickListener(v -> fra.onClick(v));
	}
	/**
	 * Both buttons notify the listener first and then dismiss; with no listener attached the
	 * dialog still closes.
	 */
	private void onClick(View view){
		final int id=view.getId();
		if(id==R.id.button_ok){
			//确定
			if(listener!=null){
				listener.onConfirm4();
			}
			dismiss();
		}else if(id==R.id.button_not_show){
			//请不要再提示
			if(listener!=null){
				listener.onNotShow();
			}
			dismiss();
		}

	}

	/**
	 * The values go into arguments rather than fields so they are restored when the fragment is
	 * recreated. A resId of 0 means no image, and a null or empty message hides the text.
	 */
	public static NoticeDialogFragment newInstance(int resId, String message) {

		NoticeDialogFragment fragment = new NoticeDialogFragment();
		Bundle args = new Bundle(2);
		args.putInt(EXTRA_RES_KEY, resId);
		args.putString(EXTRA_MSG_KEY, message);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof NoticeListener) {
			listener = (NoticeListener) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.resId =getArguments().getInt(EXTRA_RES_KEY);
			this.message =getArguments().getString(EXTRA_MSG_KEY);
		}
	}
	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog itself starts empty; the view returned by onCreateView is placed into it.
		Dialog dialog = new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
		return dialog;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View content = inflater.inflate(R.layout.fragment_edit_notice, container, false);
		bindViews(content);
		if(this.resId!=0){
			// Any exception from setting the image is ignored, and the dialog still opens.
			try{
				this.tipView.setImageResource(this.resId);
				this.tipView.setVisibility(View.VISIBLE);
			}catch(Exception ignore){

			}
		}else{
			this.tipView.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(this.message)){
			this.messageView.setText(this.message);
			this.messageView.setVisibility(View.VISIBLE);
		}else{
			// The text is cleared as well as hidden, so no earlier text stays in the view.
			this.messageView.setText("");
			this.messageView.setVisibility(View.GONE);
		}
		return content;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped here so the fragment holds no reference to a detached host.
		listener = null;
	}

	public interface NoticeListener {
		void onConfirm4();
		void onNotShow();
	}
}
