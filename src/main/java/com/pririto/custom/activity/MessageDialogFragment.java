/*
 * Shows a configurable confirm or message dialog built from the custom_dialog layout. Each static
 * show helper builds an instance through newInstance, which stores the texts, flags, gravities,
 * font size, image and two extra strings in the arguments Bundle. The helper then attaches
 * listeners, applies the no-title style and shows the dialog, unless the FragmentManager has
 * already saved its state. onCreate copies the arguments into fields, and onCreateView looks up
 * the views and calls updateViews to apply them. Ok, cancel and dismiss-by-cancel events go to the
 * listener set with setDialogListener, or else to a host context that implements
 * ButtonClickListener, together with the two extra strings.
 */
package com.pririto.custom.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pririto.liuying.R;

public class MessageDialogFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Receives the ok and cancel outcomes; both methods get the extra strings from the arguments,
	 * which are null when none were given.
	 */
	public static interface ButtonClickListener {
        void onOkClick(@Nullable String extradata1, @Nullable String extradata2);
        void onCancelClick(@Nullable String extradata1, @Nullable String extradata2);
	}

    /**
     * Called when the third message text is tapped; the dialog stays open after this call.
     */
    public static interface ThirdTextClickListener {
        void onThirdTextClick(String extradata1, String extradata2);
    }

	private static final String KEY_TITLE = "ARG_TITLE";//标题
	private static final String KEY_MESSAGE = "ARG_MESSAGE";//内容
    private static final String KEY_SECOND_MESSAGE = "ARG_SECOND_MESSAGE";//内容二
    private static final String KEY_THIRD_MESSAGE = "ARG_THIRD_MESSAGE";//内容三
	private static final String KEY_CANCEL_TEXT = "ARG_CANCEL_TEXT";
	private static final String KEY_OK_TEXT = "ARG_OK_TEXT";
	private static final String KEY_MESSAGE_FONT_SIZE = "ARG_MESSAGE_FONT_SIZE";//内容字号
	private static final String KEY_PRIMARY_GRAVITY = "ARG_PRIMARY_GRAVITY";//内容对齐
    private static final String KEY_SECONDARY_GRAVITY = "ARG_SECONDARY_GRAVITY";//内容对齐
	private static final String KEY_IMAGE_RES = "ARG_IMAGE_RES";
	private static final String KEY_ACCENT_OK = "ARG_ACCENT_OK";
	private static final String KEY_ACCENT_CANCEL = "ARG_ACCENT_CANCEL";
    private static final String KEY_HIDE_CANCEL_BUTTON = "ARG_HIDE_CANCEL_BUTTON";

    private static final String KEY_EXTRA_DATA1 = "ARG_EXTRA_DATA1";//额外数据
    private static final String KEY_EXTRA_DATA2 = "ARG_EXTRA_DATA2";//额外数据

	/**
	 * Set in code by the show helpers and not stored in the arguments. A fragment rebuilt by the
	 * system from its arguments therefore has none, and clicks fall back to activityListener.
	 */
	private ButtonClickListener dialogListener;
	/**
	 * Holds the host context when it implements ButtonClickListener. It is taken in onAttach,
	 * cleared in onDetach, and used only when dialogListener is null.
	 */
	private ButtonClickListener activityListener;

	private String title;
	private CharSequence message;
	private CharSequence secondMessage;
	private CharSequence thirdMessage;
	private String cancelText;
	private String okText;
	private int imageRes;
	/**
	 * updateViews applies this as a pixel size, and only when it is greater than 0.
	 */
	private int messageFontSize;//0表示默认

	/**
	 * These flags drive the selected state of the ok and cancel buttons; by default only ok is
	 * selected.
	 */
	private boolean accentOk = true;
	private boolean accentCancel = false;
    private boolean hideCancelButton = false;

	private int primaryGravity = Gravity.CENTER;
    private int secondaryGravity = Gravity.CENTER;
    /**
     * Not carried in the arguments, so the third text is always right-aligned.
     */
    private int thirdGravity = Gravity.RIGHT;

    private TextView messageView;
    private TextView secondMessageView;
    private TextView thirdMessageView;
	private TextView okButton;
	private TextView cancelButton;
	private View buttonLine;
	private ImageView imageView;
	private View headView;
	private TextView titleView;
    private View closeButton;
    /**
     * Set directly by setShowCloseButton rather than through the arguments.
     */
    private boolean showCloseButton = false;
    private ThirdTextClickListener thirdTextListener;
    //额外参数
    private String extraData1;//额外数据1 此值将回传回调
    private String extraData2;//额外数据2
	/**
	 * 构造器
	 *
	 * @param title   标题（不需要时可置空）
	 * @param message 正文主体内容（不支持任何style tag）
	 * @param cancel  取消按钮文字 为空时显示默认文字
	 * @param accent_cancel 是否强调色取消按钮
	 * @param accent_ok 是否强调色确认按钮
	 * @param ok      确定按钮文字 为空时显示默认文字
	 * @param fontSize 内容字号 0表示遵循默认
	 * @param gravity 内容对齐方式 默认居中对齐
	 * @param imageRes 中间图片 0表示不显示
	 */
	private static MessageDialogFragment newInstance(String title, String message, String secondMessage, String cancel, boolean accent_cancel, boolean hideCancelButton, String ok, boolean accent_ok, int fontSize, int gravity, int secondaryGravity, int imageRes, String extraData1, String extraData2) {
		// Every setting goes into the arguments Bundle rather than into fields, so the fragment
		// manager restores it when it recreates the fragment; onCreate reads it back.
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_SECOND_MESSAGE, secondMessage);
        bundle.putString(KEY_CANCEL_TEXT, cancel);
        bundle.putBoolean(KEY_ACCENT_CANCEL, accent_cancel);
        bundle.putBoolean(KEY_HIDE_CANCEL_BUTTON, hideCancelButton);
		bundle.putString(KEY_OK_TEXT, ok);
        bundle.putBoolean(KEY_ACCENT_OK, accent_ok);
		bundle.putInt(KEY_MESSAGE_FONT_SIZE, fontSize);
		bundle.putInt(KEY_PRIMARY_GRAVITY, gravity);
        bundle.putInt(KEY_SECONDARY_GRAVITY, secondaryGravity);
		bundle.putInt(KEY_IMAGE_RES, imageRes);

        bundle.putString(KEY_EXTRA_DATA1, extraData1);
        bundle.putString(KEY_EXTRA_DATA2, extraData2);
		MessageDialogFragment f = new MessageDialogFragment();
		f.setArguments(bundle);
		return f;
	}

	private static MessageDialogFragment newInstanceWithThird(String title, String message, String secondMessage, String thirdMessage, String cancel, boolean accent_cancel, boolean hideCancelButton, String ok, boolean accent_ok, int fontSize, int gravity, int secondaryGravity, int imageRes, String extraData1, String extraData2) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_MESSAGE, message);
        bundle.putString(KEY_SECOND_MESSAGE, secondMessage);
        //thirdMessage 未写入参数
        bundle.putString(KEY_CANCEL_TEXT, cancel);
        bundle.putBoolean(KEY_ACCENT_CANCEL, accent_cancel);
        bundle.putBoolean(KEY_HIDE_CANCEL_BUTTON, hideCancelButton);
		bundle.putString(KEY_OK_TEXT, ok);
        bundle.putBoolean(KEY_ACCENT_OK, accent_ok);
		bundle.putInt(KEY_MESSAGE_FONT_SIZE, fontSize);
		bundle.putInt(KEY_PRIMARY_GRAVITY, gravity);
        bundle.putInt(KEY_SECONDARY_GRAVITY, secondaryGravity);
		bundle.putInt(KEY_IMAGE_RES, imageRes);

        bundle.putString(KEY_EXTRA_DATA1, extraData1);
        bundle.putString(KEY_EXTRA_DATA2, extraData2);
		MessageDialogFragment f = new MessageDialogFragment();
		f.setArguments(bundle);
		return f;
	}

	private static MessageDialogFragment createMessageDialog(String message) {
		// Message only: no title, default button texts, ok selected, default font size, centered
		// text and no image.
		return MessageDialogFragment.newInstance(null, message, null, null, false, false, null, true, 0, Gravity.CENTER, Gravity.CENTER, 0, null, null);
	}

	private static MessageDialogFragment createConfirmDialog(String message, String cancelText, String okText) {
		return MessageDialogFragment.newInstance(null, message, null, cancelText, false, false, okText, true, 0, Gravity.CENTER, Gravity.CENTER, 0, null, null);
	}

	public static MessageDialogFragment showDialogAndReturn(@NonNull FragmentManager fm, String title, String message, String ok, String cancel, boolean hideCancel, boolean cancelable, ButtonClickListener dialogListener) {
		// DialogFragment.show commits a fragment transaction, which throws IllegalStateException
		// once the manager has saved its state. Returning null here lets callers skip the dialog
		// instead.
		if (fm.isStateSaved()) {
			return null;
		}
        // Gravity.NO_GRAVITY sits in the fontSize slot; its value is 0, so the message keeps its
        // layout text size. The same holds for every helper below that passes it there.
        MessageDialogFragment f = MessageDialogFragment.newInstance(title, message, null, cancel, false, hideCancel, ok, true, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER,0, null, null);
		f.setDialogListener(dialogListener);
		f.setCancelable(cancelable);
		// The STYLE_NO_TITLE flag takes effect, but the theme argument does not reach the Dialog
		// because onCreateDialog picks its own theme.
		f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
		f.show(fm, MessageDialogFragment.class.getName());

		return f;
	}

	/**
	 * Returns false without showing anything when state is already saved; the string argument
	 * becomes the message body.
	 */
	public static boolean showMessageDialog(@NonNull FragmentManager fm,String textResID) {
		if (fm.isStateSaved()) {
			return false;
		}
		DialogFragment f = MessageDialogFragment.createMessageDialog(textResID);
		f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
		f.show(fm, MessageDialogFragment.class.getName());

		return true;
	}

    public static boolean showDialogWithThirdMessage(@NonNull FragmentManager fm, String title, String message, CharSequence thirdMessage, String cancelText, String okText, MessageDialogFragment.ButtonClickListener listener, MessageDialogFragment.ThirdTextClickListener thirdTextListener) {
        if (fm.isStateSaved()) {
            return false;
        }
        MessageDialogFragment f = MessageDialogFragment.newInstance(title, message, null, cancelText, false, false, okText, true, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER, 0, null, null);
        // Added after newInstance because newInstance takes Strings. putCharSequence keeps a
        // styled CharSequence, and onCreate reads it back with getCharSequence.
        f.getArguments().putCharSequence(KEY_THIRD_MESSAGE, thirdMessage);
        f.setDialogListener(listener);
        f.setThirdTextListener(thirdTextListener);
        f.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;
    }

    public static boolean showNoCancelDialog(@NonNull FragmentManager fm, @NonNull String title, @NonNull String message, @NonNull String okText) {
        if (fm.isStateSaved()) {
            return false;
        }
        // Passes hideCancelButton as true, so only the ok button shows; the null cancel text is
        // still replaced by the default label but stays hidden.
        DialogFragment f = MessageDialogFragment.newInstance(title, message, null, null, false, true,  okText,true, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER,0, null, null);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;
    }

    public static boolean showSimpleDialog(@NonNull FragmentManager fm, String title, String message, String cancelText, String okText) {
        if (fm.isStateSaved()) {
            return false;
        }
        DialogFragment f = MessageDialogFragment.newInstance(title, message, null, cancelText, false, false, okText, true, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER,0, null, null);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;
    }

    public static boolean showFullDialog(@NonNull FragmentManager fm, String title, String message, String secondMessage,String cancelText,boolean cancelAccent,boolean hideCancelButton, String okText,boolean okAccent,int messageFontSize,int primaryGravity,int secondaryGravity, int imageRes, boolean showCloseButton,MessageDialogFragment.ButtonClickListener listener) {
        if (fm.isStateSaved()) {
            return false;
        }
        // This is the only helper that forwards font size, both gravities, the image and the close
        // button. The close-button flag is set on the instance, not in the arguments.
        MessageDialogFragment f = MessageDialogFragment.newInstance(title, message, secondMessage, cancelText, cancelAccent, hideCancelButton, okText, okAccent, messageFontSize, primaryGravity, secondaryGravity, imageRes, null, null);
        f.setDialogListener(listener);
        f.setShowCloseButton(showCloseButton);
        f.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;

    }

    public static boolean showCancelableDialog(@NonNull FragmentManager fm, String title, String message, String cancelText, String okText, boolean cancelable, MessageDialogFragment.ButtonClickListener listener) {
        if (fm.isStateSaved()) {
            return false;
        }
        MessageDialogFragment f = MessageDialogFragment.newInstance(title, message, null, cancelText, false, false, okText, true, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER, 0, null, null);
        f.setDialogListener(listener);
        f.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Dialog_NoTitleNoFramePadding);
        // With false, back press and outside touches do not cancel the dialog, so onCancel and its
        // listener callback do not fire for them.
        f.setCancelable(cancelable);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;
    }

    /**
     * 是否需要显示关闭按钮
     */
    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public static boolean showDialogWithListener(@NonNull FragmentManager fm, String title, String message, String cancelText, String okText, MessageDialogFragment.ButtonClickListener listener) {
        if (fm.isStateSaved()) {
            return false;
        }
        MessageDialogFragment f = MessageDialogFragment.newInstance(title, message, null, cancelText, false, false, okText, true, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER,0, null, null);
        f.setDialogListener(listener);
        f.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;
    }

    public static boolean showDialogWithListenerNoTitle(@NonNull FragmentManager fm,String message,String cancelText,String okText, MessageDialogFragment.ButtonClickListener listener) {
        // Delegates with a null title, so updateViews hides the head view.
        return showDialogWithListener(fm,null,message,cancelText,okText,listener);
    }

    public static boolean showHideCancelDialog(@NonNull FragmentManager fm, String title, String message,boolean hideCancelButton) {
        if (fm.isStateSaved()) {
            return false;
        }
        // Null ok and cancel texts fall back to 确定 and 取消 in updateViews.
        DialogFragment f = MessageDialogFragment.newInstance(title, message, null, null, false, hideCancelButton,  null,true, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER,0, null, null);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;
    }

    public static boolean showAccentCancelDialog(@NonNull FragmentManager fm, String title, String message, String cancelText, boolean cancelAccent, String okText, boolean okAccent) {
        if (fm.isStateSaved()) {
            return false;
        }

        // Besides showFullDialog, this is the only helper that lets the caller select the cancel
        // button and clear the ok button.
        DialogFragment f = MessageDialogFragment.newInstance(title, message, null, cancelText, cancelAccent, false, okText, okAccent, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER,0, null, null);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;
    }

    public static boolean showDialogWithExtraData(@NonNull FragmentManager fm, String message, String cancelText, String okText, String extraData1, String extraData2) {
        if (fm.isStateSaved()) {
            return false;
        }
        // No dialogListener is set, so the extras reach a listener only when the host context
        // implements ButtonClickListener.
        MessageDialogFragment f = MessageDialogFragment.newInstance(null, message, null, cancelText, false, false,  okText,true, Gravity.NO_GRAVITY, Gravity.CENTER, Gravity.CENTER,0, extraData1, extraData2);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitleNoFramePadding);
        f.show(fm, MessageDialogFragment.class.getName());
        return true;
    }

    /**
     * Copies the fields into the views bound by onCreateView; in the shown code it runs once, from
     * onCreateView.
     */
    private void updateViews() {
        if (messageView == null) {//还没有invoke onCreateView
            return;
        }
        // An empty or null title hides the whole head area rather than showing a blank title.
        if (TextUtils.isEmpty(title)) {
            headView.setVisibility(View.GONE);
        } else {
            titleView.setText(title);
            headView.setVisibility(View.VISIBLE);
        }

        if (showCloseButton) {
            closeButton.setVisibility(View.VISIBLE);
        }else{
            closeButton.setVisibility(View.GONE);
        }

		if (TextUtils.isEmpty(message)) {
			messageView.setText("");
		} else {
			messageView.setText(message);
		}
		// The size is taken as pixels, so 42 sets 42px regardless of screen density; 0 or less
		// keeps the layout size.
		if (messageFontSize > 0) {
			messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, messageFontSize);
		}
		if (primaryGravity != messageView.getGravity()) {
            messageView.setGravity(primaryGravity);
		}

        // The second and third views are null-checked, unlike messageView; an empty text hides the
        // view.
        if (secondMessageView != null) {
            if (secondaryGravity != secondMessageView.getGravity()) {
                secondMessageView.setGravity(secondaryGravity);
            }
            if (TextUtils.isEmpty(secondMessage)) {
                secondMessageView.setVisibility(View.GONE);
            } else {
                secondMessageView.setText(secondMessage);
                secondMessageView.setVisibility(View.VISIBLE);
            }
        }

        if (thirdMessageView != null) {
            if (thirdGravity != thirdMessageView.getGravity()) {
                thirdMessageView.setGravity(thirdGravity);
            }
            if (TextUtils.isEmpty(thirdMessage)) {
                thirdMessageView.setVisibility(View.GONE);
            } else {
                thirdMessageView.setText(thirdMessage);
                thirdMessageView.setVisibility(View.VISIBLE);
            }
        }

		// Empty or null button texts fall back to the built-in labels 确定 and 取消.
		if (!TextUtils.isEmpty(okText)) {
			okButton.setText(okText);
		} else {
			okButton.setText("确定");
		}

        // Hides the cancel button and the divider line together; the cancel text below is still
        // assigned but never seen.
        if (hideCancelButton) {
            buttonLine.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
        }
		if (!TextUtils.isEmpty(cancelText)) {
			cancelButton.setText(cancelText);
		} else {
			cancelButton.setText("取消");
		}

        // The selected state marks the accented buttons, so both or neither can be selected.
        cancelButton.setSelected(accentCancel);
        okButton.setSelected(accentOk);

		// A resource id of 0 or less clears the image and collapses the view.
		if (imageRes <= 0) {
			imageView.setImageDrawable(null);
			imageView.setVisibility(View.GONE);
		} else {
			imageView.setImageResource(imageRes);
			imageView.setVisibility(View.VISIBLE);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot set to false; the fragment attaches the returned root itself.
		View rootView = inflater.inflate(R.layout.custom_dialog, container, false);

        headView = rootView.findViewById(R.id.custom_dialog_head);
		titleView = (TextView) rootView.findViewById(R.id.custom_dialog_title);
        closeButton = rootView.findViewById(R.id.img_close);
		messageView = (TextView) rootView.findViewById(R.id.custom_dialog_text);
        secondMessageView = (TextView) rootView.findViewById(R.id.custom_dialog_text_second);
        thirdMessageView = (TextView) rootView.findViewById(R.id.custom_dialog_text_third);
		cancelButton = (TextView) rootView.findViewById(R.id.custom_btn_cancel);
        buttonLine = rootView.findViewById(R.id.custom_btn_line);
		okButton = (TextView) rootView.findViewById(R.id.custom_btn_ok);
		imageView = (ImageView) rootView.findViewById(R.id.custom_dialog_image);

        cancelButton.setSelected(accentCancel);
        okButton.setSelected(accentOk);

		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
        // The third text is made clickable even when hidden; onClick routes its taps to
        // thirdTextListener.
        thirdMessageView.setOnClickListener(this);

        closeButton.setOnClickListener(this);

		updateViews();

		return rootView;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that implements ButtonClickListener becomes the fallback receiver; any other host
		// leaves the field null.
		if (context instanceof ButtonClickListener) {
            activityListener = (ButtonClickListener) context;
		} else {
            activityListener = null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
        // Dropped on detach so the fragment keeps no reference to the host it was attached to.
        activityListener = null;
	}

	@Override
	public void onClick(View v) {
        // Third-text taps notify thirdTextListener and return without dismissing.
        if (v != null && v.getId() == R.id.custom_dialog_text_third) {
            if (thirdTextListener != null) {
                thirdTextListener.onThirdTextClick(extraData1, extraData2);
            }
            return;
        }

        //关闭按钮
        if (v != null && v.getId() == R.id.img_close) {
            // Dismissing does not call onCancel, so the close button notifies neither listener.
            dismissAllowingStateLoss();
            return;
        }

		// dialogListener takes priority, and activityListener is used only when no dialogListener
		// is set, so at most one of them is called.
		if (dialogListener != null) {
			int id = v.getId();
			if (R.id.custom_btn_ok == id) {
				dialogListener.onOkClick(extraData1, extraData2);
			} else if (R.id.custom_btn_cancel == id) {
				dialogListener.onCancelClick(extraData1, extraData2);
			}
        } else if (activityListener != null) {
            int id = v.getId();
            if (R.id.custom_btn_ok == id) {
                activityListener.onOkClick(extraData1, extraData2);
            } else if (R.id.custom_btn_cancel == id) {
                activityListener.onCancelClick(extraData1, extraData2);
            }
		}

		// Reached for ok and cancel clicks even when no listener exists. The state-loss variant
		// avoids an exception if the host has already saved its state.
		dismissAllowingStateLoss();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs on back press or an outside touch while the dialog is cancelable. It reports the
		// event as a cancel click, with the same listener priority as onClick.
		super.onCancel(dialog);
		if (dialogListener != null) {
			dialogListener.onCancelClick(extraData1, extraData2);
        } else if (activityListener != null) {
            activityListener.onCancelClick(extraData1, extraData2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defaults of "" keep the later TextUtils.isEmpty checks uniform, and accentOk defaults to
		// true to match the field. The extras default to null and are passed to the callbacks as
		// they are.
		Bundle b = getArguments();
		if (b != null) {
			title = b.getString(KEY_TITLE, "");
			message = b.getString(KEY_MESSAGE, "");
            secondMessage = b.getString(KEY_SECOND_MESSAGE, "");
            thirdMessage = b.getCharSequence(KEY_THIRD_MESSAGE, "");
			okText = b.getString(KEY_OK_TEXT, "");
			accentOk = b.getBoolean(KEY_ACCENT_OK,true);
			cancelText = b.getString(KEY_CANCEL_TEXT, "");
			accentCancel = b.getBoolean(KEY_ACCENT_CANCEL,false);
            hideCancelButton = b.getBoolean(KEY_HIDE_CANCEL_BUTTON, false);
			imageRes = b.getInt(KEY_IMAGE_RES, 0);
			messageFontSize = b.getInt(KEY_MESSAGE_FONT_SIZE, 0);
			primaryGravity = b.getInt(KEY_PRIMARY_GRAVITY, Gravity.CENTER);
            secondaryGravity = b.getInt(KEY_SECONDARY_GRAVITY, Gravity.CENTER);

            extraData1 = b.getString(KEY_EXTRA_DATA1);
            extraData2 = b.getString(KEY_EXTRA_DATA2);
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses a fixed theme instead of getTheme(), so the theme passed to setStyle does not reach
		// this Dialog.
		return new Dialog(getContext(), R.style.dialogNoTitleNoFrame);
	}

	/**
	 * This listener takes priority over the host listener in both onClick and onCancel.
	 */
	public void setDialogListener(ButtonClickListener dialogListener) {
		this.dialogListener = dialogListener;
	}

    public void setThirdTextListener(ThirdTextClickListener thirdTextListener) {
        this.thirdTextListener = thirdTextListener;
    }
}
