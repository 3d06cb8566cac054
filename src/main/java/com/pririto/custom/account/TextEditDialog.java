/*
 * Edits a piece of text in a dialog fragment with a tip, an input field and cancel/confirm
 * buttons, and reports the outcome to a host Activity that implements TextEditListener. The static
 * show methods build the fragment through newInstance, which packs every option into the arguments
 * Bundle. onCreate unpacks the options into fields, onCreateDialog builds a frameless dialog, and
 * onCreateView inflates the layout, installs the input filters and fills in the texts. Once the
 * dialog appears, onDialogShown focuses and selects the text. In filename mode an extra filter
 * rejects path characters and a leading dot.
 */
package com.pririto.custom.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

public class TextEditDialog extends DialogFragment {
    private static final String LOG_TAG = "e1";

    private static final String EXTRA_TEXT_TIP_KEY ="EXTRA_TEXT_TIP";
    private static final String EXTRA_TEXT_KEY ="EXTRA_TEXT";
    private static final String EXTRA_MAX_COUNT_KEY ="EXTRA_MAX_COUNT";
    private static final String EXTRA_SHOW_IME_KEY ="EXTRA_SHOW_IME";

    private static final String EXTRA_CANCEL_TEXT_KEY ="EXTRA_CANCEL_TEXT";
    private static final String EXTRA_CONFIRM_TEXT_KEY ="EXTRA_CONFIRM_TEXT";

    private static final String EXTRA_IS_EDIT_FILENAME_KEY ="EXTRA_IS_EDIT_FILENAME";

    /**
     * onConfirm receives the field's current text and onCancel receives nothing; neither path
     * dismisses the dialog here.
     */
    public interface TextEditListener {
        void onConfirm(String value);
        void onCancel();
    }

    TextView tipView;

    EditText inputView;

    TextView cancelButton;
    TextView confirmButton;

    /**
     * Set only in onAttach when the host implements TextEditListener, and cleared in onDetach, so
     * button taps with no attached host do nothing.
     */
    private TextEditListener listener;

    private String tipText;
    private String text;
    private String cancelText;
    private String confirmText;
    private boolean editFilename;

    /**
     * These defaults survive only when the fragment has no arguments; otherwise onCreate
     * overwrites them.
     */
    private int maxCount = 30;

    private boolean showIme = true;

    /**
     * Keeps the layout's own button labels, turns filename filtering off, and tags the fragment
     * with the class name.
     */
    public static TextEditDialog showTextEditDialog(@NonNull FragmentManager fm, String tip,String content, int maxCount, boolean showIme){
        TextEditDialog edit = newInstance(tip, content, maxCount, showIme,null, null,false);
        edit.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Dialog_NoTitleNoFramePadding);
        edit.show(fm,TextEditDialog.class.getName());
        return edit;
    }

    /**
     * Empty label strings keep the layout's texts; the cancelable flag is set only after show has
     * been called.
     */
    public static TextEditDialog showTextEditDialogWithOptions(@NonNull FragmentManager fm, String tip,String content, int maxCount, boolean showIme,String cancelText,String confirmText,boolean editFilename,boolean cancelable){
        TextEditDialog edit = newInstance(tip, content, maxCount, showIme, cancelText, confirmText,editFilename);
        edit.setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Dialog_NoTitleNoFramePadding);
        edit.show(fm,TextEditDialog.class.getName());
        edit.setCancelable(cancelable);
        return edit;
    }

    /**
     * Returns quietly when there is no context or input method service, and only prints any
     * exception.
     */
    private void showKeyboard() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.showSoftInput(inputView, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both buttons share this listener, so the tap is routed by view id.
     */
    private void onClick(View v) {
        if (v.getId()==R.id.custom_btn_cancel){
            cancelInput();
        }else if (v.getId()==R.id.custom_btn_ok){
            confirmInput();
        }
    }

    // characters not allowed in file names
    private static final String[] ILLEGAL_CHARS = new String[]{"/", "\\","\t","\b","\r","\n", ":", "*", "?", "<", ">", "|"};
    /**
     * Removes every ILLEGAL_CHARS entry first, then cuts the result to maxLen characters. For
     * example, "a/b:c.txt" with maxLen 4 becomes "abc.txt" and then "abc.". A negative maxLen
     * makes substring throw, because every length exceeds it.
     */
    public static String truncateFileName(@NonNull String s, int maxLen){
        for (String illegal : ILLEGAL_CHARS) {
            s = s.replace(illegal, "");
        }
        return s.length() > maxLen ? s.substring(0, maxLen) : s;
    }

    private void hideKeyboard() {
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews(View view) {
        tipView = view.findViewById(R.id.custom_tip_text);
        inputView = view.findViewById(R.id.custom_edit_text);
        cancelButton = view.findViewById(R.id.custom_btn_cancel);
        confirmButton = view.findViewById(R.id.custom_btn_ok);
        confirmButton.setOnClickListener(this::onClick);
        cancelButton.setOnClickListener(this::onClick);
    }

    /**
     * Runs from the dialog's show listener, after the view exists. Selecting all means the first
     * keystroke replaces the prefilled text.
     */
    private void onDialogShown(DialogInterface i) {
        if (inputView == null) {
            return;
        }
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        inputView.selectAll();

        if (showIme) {
            showKeyboard();
        }
    }

    /**
     * InputFilter callback used only in filename mode. Returning "" drops the whole insertion, and
     * returning source keeps it. The whole inserted string is checked, so pasting "a:b" rejects
     * all three characters and shows a toast. A dot is refused only at position 0, so "a.b" is
     * allowed.
     */
    private CharSequence filterInput(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source == null) {
            return "";
        }
        final String s = source.toString();
        for (String illegal : ILLEGAL_CHARS) {
            if (s.contains(illegal)) {
                showToast("文件名不能包含/\\:*?<>|等特殊字符!");
                return "";
            }
        }
        if (s.startsWith(".") && dstart == 0) {
            showToast("文件名不能以.开头!");
            return "";
        }
        return source;
    }

    /**
     * Every option goes into the arguments Bundle, so the options survive fragment recreation;
     * onCreate reads them back with the same keys.
     */
    public static TextEditDialog newInstance(String tipText, String text,int maxCount,boolean showIme,String cancelText,String confirmText,boolean editFilename) {
        TextEditDialog f = new TextEditDialog();

        Bundle args = new Bundle(4);
        args.putString(EXTRA_TEXT_TIP_KEY, tipText);
        args.putString(EXTRA_TEXT_KEY, text);
        args.putInt(EXTRA_MAX_COUNT_KEY,maxCount);
        args.putBoolean(EXTRA_SHOW_IME_KEY,showIme);
        args.putString(EXTRA_CANCEL_TEXT_KEY,cancelText);
        args.putString(EXTRA_CONFIRM_TEXT_KEY,confirmText);
        args.putBoolean(EXTRA_IS_EDIT_FILENAME_KEY,editFilename);
        f.setArguments(args);
        return f;
    }

    private void confirmInput() {
        final TextEditListener l = listener;
        String content = inputView.getText().toString();
        if (l!=null) l.onConfirm(content);
    }

    private void cancelInput() {
        final TextEditListener l = listener;
        if (l!=null) l.onCancel();
    }

    /**
     * setFilters replaces any earlier filters. In filename mode, filterInput runs before the
     * length cap. The hint states the cap; for example, maxCount 30 gives "不超过30字".
     */
    private void applyInputFilters() {
        if (editFilename) {
            InputFilter[] inputFilters = new InputFilter[]{this::filterInput, new InputFilter.LengthFilter(maxCount)};
            inputView.setFilters(inputFilters);
        } else {
            InputFilter[] inputFilters = new InputFilter[]{new InputFilter.LengthFilter(maxCount)};
            inputView.setFilters(inputFilters);
        }
        inputView.setHint("不超过" + maxCount + "字");
    }

    public static TextEditDialog showTextEditDialogDefault(@NonNull FragmentManager fm, String tipText, String text,int maxCount) {
        return showTextEditDialog(fm,tipText,text,maxCount,true);
    }

    private Toast toast;
    /**
     * Cancels the previous toast so messages don't stack. The new toast appears only while the
     * Activity is not finishing and, when MoneyFormatter.canCheckDestroyed() is true, not
     * destroyed. A null Activity or an empty message does nothing.
     */
    protected void showToast(String msg) {
        Activity context = getActivity();
        if (context == null) {
            return;
        }

        if (!TextUtils.isEmpty(msg)) {
            if (toast!=null) {
                toast.cancel();
                toast = null;
            }
            if (!context.isFinishing()&& (!MoneyFormatter.canCheckDestroyed()||!context.isDestroyed())) {
                toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Null texts become "". Before the view exists, this method only stores the values for
     * onCreateView. Filters are reapplied before setText because EditText runs new text through
     * them, so text longer than the new maxCount gets cut. The cursor then moves to the end.
     */
    public void setContent(String tipText,String text,int maxCount){
        this.tipText = tipText==null?"":tipText;
        this.text = text==null?"":text;
        this.maxCount = maxCount;
        if (inputView==null)return;
        applyInputFilters();
        inputView.setText(this.text);
        tipView.setText(this.tipText);
        inputView.setSelection(inputView.getText().length());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TextEditListener){
            listener = (TextEditListener)context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeatureConfig.logError(LOG_TAG,"onCreate");
        // With arguments present, every option is replaced, including maxCount and showIme.
        if (getArguments()!=null){
            tipText = getArguments().getString(EXTRA_TEXT_TIP_KEY);
            text = getArguments().getString(EXTRA_TEXT_KEY);
            maxCount = getArguments().getInt(EXTRA_MAX_COUNT_KEY);
            showIme =  getArguments().getBoolean(EXTRA_SHOW_IME_KEY);
            cancelText = getArguments().getString(EXTRA_CANCEL_TEXT_KEY);
            confirmText = getArguments().getString(EXTRA_CONFIRM_TEXT_KEY);
            editFilename = getArguments().getBoolean(EXTRA_IS_EDIT_FILENAME_KEY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FeatureConfig.logError(LOG_TAG,"onCreateDialog");
        // The dialog is built non-cancelable and ignores outside taps; its show listener hooks in
        // onDialogShown.
        final Dialog dialog = new Dialog(getActivity(),R.style.dialogNoTitleNoFrame);
        dialog.setOnShowListener(this::onDialogShown);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FeatureConfig.logError(LOG_TAG,"onCreateView");
        // Filters are applied before the initial setText. Prefilled text longer than maxCount is
        // therefore truncated, and in filename mode an illegal character or a leading dot leaves
        // the field empty.
        View view = inflater.inflate(R.layout.fragment_dialog_text_edit,container, false);
        bindViews(view);
        applyInputFilters();
        tipView.setText(tipText==null?"":tipText);
        inputView.setText(text==null?"":text);
        if (!TextUtils.isEmpty(cancelText))cancelButton.setText(cancelText);
        if (!TextUtils.isEmpty(confirmText))confirmButton.setText(confirmText);

        return view;

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached host.
        listener = null;
    }
}
