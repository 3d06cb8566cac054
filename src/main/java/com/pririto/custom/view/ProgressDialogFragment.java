/*
 * A modal progress dialog with an optional title, a message, a progress bar and a cancel button.
 * Settings travel in the arguments Bundle built by newInstance, are read back into fields in
 * onCreate, and are pushed onto the views by refreshViews once onCreateView has found them. A
 * cancel, by button or by the dialog being cancelled, sends the extra string to the listener given
 * through setListener and to the host Context if it implements CancelListener.
 * setProgressAndMessage updates the bar and text while the dialog is showing.
 */
package com.pririto.custom.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pririto.liuying.R;

public class ProgressDialogFragment extends DialogFragment implements View.OnClickListener {

	private static final String TITLE_KEY = "ARG_TITLE";
    
	private static final String MESSAGE_KEY = "ARG_MESSAGE";
	private static final String CANCEL_TEXT_KEY = "ARG_CANCEL_TEXT";
	
	private static final String MAX_PROGRESS_KEY = "ARG_MAX_PROGRESS";
	private static final String EXTRA_BUNDLE_KEY = "ARG_EXTRA_BUNDLE";
	
	 /**
	 * {@link DialogFragment#show(FragmentManager, String)} 会调用{@link androidx.fragment.app.FragmentTransaction#commit()},
	 * 状态已保存后调用会导致状态异常，因此状态已保存时不显示并返回false。
	 */
	public static boolean showDialog(@NonNull FragmentManager fm, int maxProgress, String title, String message, String cancelText, String extra, CancelListener listener) {
		if (fm.isStateSaved()) {
			return false;
		}
		ProgressDialogFragment fragment=newInstance(maxProgress, title, message, cancelText, extra);
		fragment.setListener(listener);
		fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
		// The tag is the class name, so findFragmentByTag with that name finds the shown dialog.
		fragment.show(fm, ProgressDialogFragment.class.getName());
		return true;
	}
	
	public static boolean showWithTitle(@NonNull FragmentManager fm, String message, CancelListener listener) {
		// This passes only a message: no title, the default cancel label, and a max progress of
		// 100.
		return showDialog(fm, 100, null, message, null, null, listener);
	}
	
	/**
	 * onCreate reads these keys back. The extra string is stored under EXTRA_BUNDLE_KEY and
	 * returned unchanged to cancel listeners.
	 */
	public static ProgressDialogFragment newInstance(int maxProgress, String title, String message, String cancelText, String extra) {
		Bundle args = new Bundle();
            args.putString(TITLE_KEY, title);
            args.putString(MESSAGE_KEY, message);
            args.putString(CANCEL_TEXT_KEY, cancelText);
            args.putInt(MAX_PROGRESS_KEY, maxProgress);
            args.putString(EXTRA_BUNDLE_KEY, extra);
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Receives the extra string given at creation when the dialog is cancelled.
	 */
	public interface CancelListener {
		void onCancelClicked(String extra);
	}
	/**
	 * This listener lives only in this field, not in the arguments, so a recreated instance starts
	 * without it; attachedListener is re-derived on each attach.
	 */
	private CancelListener listener;
	private CancelListener attachedListener;

	private String title;
	private String message;
	private String cancelText;
	private int maxProgress;
	private int progress;
	private TextView titleView;
	private TextView messageView;
	private TextView cancelButton;
	private View spaceLine;
	private CustomProgressView progressView;

	/**
	 * The button and divider are shown unless setCancelVisible(false) is called.
	 */
	private boolean cancelVisible = true;
	private String extraBundle;
	
	private void refreshMessage() {
		if (this.message == null) {
			this.messageView.setText("");
		} else {
			this.messageView.setText(this.message);
		}
	}

	private void updateProgress() {
		if (this.progressView == null) return;
		this.progressView.setMax(this.maxProgress);
		this.progressView.setProgress(this.progress);
	}
	
	private void refreshViews() {
		// Does nothing until onCreateView has found the views; all view fields are set together
		// there, so checking one is enough.
		if (this.messageView == null)
			return;
		if (!TextUtils.isEmpty(this.title)) {
			this.titleView.setText(this.title);
			this.titleView.setVisibility(View.VISIBLE);
		} else {
			this.titleView.setText("");
			this.titleView.setVisibility(View.GONE);
		}
		// A non-positive max, including the 0 left when the argument is missing, becomes 100.
		// Progress above max is clamped, so 150 of 100 shows 100.
		if (this.maxProgress <= 0) {
			this.maxProgress = 100;
		}
		if (this.progress > this.maxProgress) {
			this.progress = this.maxProgress;
		}
		updateProgress();
		
		if (TextUtils.isEmpty(this.message)) {
			this.messageView.setText("");
		} else {
			this.messageView.setText(this.message);
		}
		// A null or empty cancelText falls back to a built-in label.
		if (!TextUtils.isEmpty(this.cancelText)) {
			this.cancelButton.setText(this.cancelText);
		} else {
			this.cancelButton.setText("取消");
		}
		if (this.cancelVisible) {
			this.spaceLine.setVisibility(View.VISIBLE);
			this.cancelButton.setVisibility(View.VISIBLE);
		} else {
			this.spaceLine.setVisibility(View.GONE);
			this.cancelButton.setVisibility(View.GONE);
		}
	}

	public boolean isCancelVisible() {
        return this.cancelVisible;
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that implements CancelListener is notified without calling setListener.
		if (context instanceof CancelListener) {
			this.attachedListener = (CancelListener) context;
		} else {
			this.attachedListener = null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// This runs when the dialog is cancelled, for example by back press, not when dismiss() is
		// called. Both listeners are notified, host first.
		super.onCancel(dialog);
		if (this.attachedListener != null) {
			this.attachedListener.onCancelClicked(this.extraBundle);
		}
		if (this.listener != null) {
			this.listener.onCancelClicked(this.extraBundle);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button reports to listeners, but any click routed here dismisses the
		// dialog.
		if (R.id.custom_btn_cancel == v.getId()) {
			if (this.attachedListener != null) {
				this.attachedListener.onCancelClicked(this.extraBundle);
			}
			if (this.listener != null) {
				this.listener.onCancelClicked(this.extraBundle);
			}
		}
		dismiss();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			Bundle args = getArguments();
			// getInt yields 0 if the key is absent; refreshViews later turns that into 100.
			this.maxProgress=args.getInt(MAX_PROGRESS_KEY);
			this.title = args.getString(TITLE_KEY);
			this.message = args.getString(MESSAGE_KEY);
			this.cancelText = args.getString(CANCEL_TEXT_KEY);
			this.extraBundle = args.getString(EXTRA_BUNDLE_KEY);
		}
	}
	
	@NonNull
    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog theme is fixed here.
		Dialog dialog = new Dialog(getContext(), R.style.dialogNoTitleNoFrame);
		return dialog;
	}
	
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.custom_progress_dialog, container, false);
		
		this.titleView = (TextView) view.findViewById(R.id.custom_dialog_title);
		this.messageView = (TextView) view.findViewById(R.id.custom_dialog_text);
		this.spaceLine = (View) view.findViewById(R.id.custom_space_line);
		this.cancelButton = (TextView) view.findViewById(R.id.custom_btn_cancel);
		// Clicks go to onClick, which notifies the listeners and dismisses.
		this.cancelButton.setOnClickListener(this);
		this.progressView = (CustomProgressView) view.findViewById(R.id.custom_dialog_progress);

		refreshViews();
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the host reference keeps it from being called after detach.
		this.attachedListener = null;
	}

	public void setListener(CancelListener listener) {
		this.listener = listener;
	}

	public void setCancelVisible(boolean visible) {
		this.cancelVisible = visible;
        // Before the views exist, only the flag is stored, and refreshViews applies it in
        // onCreateView.
        if (this.cancelButton == null) return;
        if (visible) {
            this.spaceLine.setVisibility(View.VISIBLE);
            this.cancelButton.setVisibility(View.VISIBLE);
        } else {
            this.spaceLine.setVisibility(View.GONE);
            this.cancelButton.setVisibility(View.GONE);
        }
    }

	public void setProgressAndMessage(int progress, String message) {
		// The call is skipped when both the progress and the message are unchanged. While the
		// current message is null, every call goes through.
		if ((this.message != null && this.progress == progress) && this.message.equals(message)) {
			return;
		}
		this.progress = progress;
		this.message = message;
		// Before the views exist, only the fields change; refreshViews clamps and shows them when
		// the layout is created.
		if (this.progressView == null) {
			return;
		}
		if (this.progress > this.maxProgress) {
			this.progress = this.maxProgress;
		}
		updateProgress();
		if (this.messageView == null) {
			return;
		}
		// The text update is posted to the view's queue; refreshMessage shows null as empty text.
		messageView.post(() -> refreshMessage());
	}

}
