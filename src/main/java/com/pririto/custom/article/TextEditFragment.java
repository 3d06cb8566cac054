/*
 * Hosts a full-screen editor for one block of text, in one of three modes: a section, a section at
 * a list position, or plain text. A factory method or one of the startEdit methods sets the mode,
 * the original text and the limits; onCreate reads these from the arguments and onCreateView
 * builds the title bar and the EditText from them. The done button calls saveEdit and the back
 * button calls tryExit. Each path ends by reporting a result or a cancel to the host Activity's
 * TextEditListener, chosen by mode, and then hides the keyboard.
 */
package com.pririto.custom.article;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.common.KeyboardWatcher;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

public class TextEditFragment extends BaseFragment {

    /**
     * The style constants live inside the annotation and are read as EditStyle.STYLE_NORMAL or
     * EditStyle.STYLE_COMPACT.
     */
    public @interface EditStyle {
        int STYLE_NORMAL = 0;
        int STYLE_COMPACT = 1;
    }

    /**
     * Each mode has its own pair of callbacks. The cancel callback fires when the user leaves
     * without changes, and also when done is pressed but the text equals the original.
     */
    public interface TextEditListener {
        void onSectionEditCancel();

        void onSectionEdited(SectionModel sectionModel);

        void onSectionAtEditCancel(int position);

        void onSectionAtEdited(SectionModel sectionModel, int position);

        void onTextEditCancel();

        void onTextEdited(String backText);

    }

    private static final String LOG_TAG = "c0";

    private static final String MODE_KEY = "EXTRA_MODE";
    private static final String POSITION_KEY = "EXTRA_POSITION";
    private static final String ACCEPT_ENTER_KEY = "EXTRA_ACCEPT_ENTER";
    private static final String TITLE_NAME_KEY = "EXTRA_TITLE_NAME";
    private static final String TEXT_EDIT_STYLE_KEY = "EXTRA_TEXT_EDIT_STYLE";

    private static final String SECTION_MODEL_KEY = "EXTRA_SECTION_MODEL";

    private static final String TEXT_KEY = "EXTRA_TEXT";

    private static final String MAX_COUNT_KEY = "EXTRA_MAX_COUNT";

    /**
     * The mode values are stored under MODE_KEY. A mode other than the two section modes is
     * treated as text mode by saveEdit, exitEdit and tryExit.
     */
    private static final int MODE_SECTION = 0;
    private static final int MODE_TEXT = 1;

    private static final int MODE_SECTION_POSITION = 2;

    private TextEditListener listener;
    /**
     * Holds the untouched original for comparison, while editedSection is the copy that receives
     * the typed text.
     */
    private SectionModel sectionModel;
    private SectionModel editedSection;
    private String originalText;
    private int mode = MODE_SECTION;

    private int position;
    private TextView titleView;
    private EditText editText;
    private boolean firstShow = true;
    private int maxCount = 1000;
    private boolean acceptEnter = true;

    private static final String DEFAULT_TITLE = "编辑";
    private String titleName = DEFAULT_TITLE;

    @EditStyle
    private int editStyle = EditStyle.STYLE_NORMAL;

    /**
     * Bundle capacities match the keys put: four here, five and six below. POSITION_KEY,
     * ACCEPT_ENTER_KEY and TITLE_NAME_KEY are not set here, so onCreate falls back to 0, true and
     * DEFAULT_TITLE.
     */
    public static TextEditFragment newSectionInstance(SectionModel sectionModel, int maxCount, @EditStyle int style) {
        TextEditFragment fragment = new TextEditFragment();
        Bundle bundle = new Bundle(4);
        bundle.putParcelable(SECTION_MODEL_KEY, sectionModel);
        bundle.putInt(MAX_COUNT_KEY, maxCount);
        bundle.putInt(MODE_KEY, MODE_SECTION);
        bundle.putInt(TEXT_EDIT_STYLE_KEY, style);

        fragment.setArguments(bundle);
        return fragment;
    }

    public static TextEditFragment newSectionPositionInstance(SectionModel sectionModel, int maxCount, int position, @EditStyle int style) {
        TextEditFragment fragment = new TextEditFragment();
        Bundle bundle = new Bundle(5);
        bundle.putParcelable(SECTION_MODEL_KEY, sectionModel);
        bundle.putInt(MAX_COUNT_KEY, maxCount);
        bundle.putInt(MODE_KEY, MODE_SECTION_POSITION);
        bundle.putInt(POSITION_KEY, position);
        bundle.putInt(TEXT_EDIT_STYLE_KEY, style);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static TextEditFragment newTextInstance(String text, int maxCount, boolean acceptEnter, String title, @EditStyle int style) {
        TextEditFragment fragment = new TextEditFragment();
        Bundle bundle = new Bundle(6);
        bundle.putString(TEXT_KEY, text);
        bundle.putInt(MAX_COUNT_KEY, maxCount);
        bundle.putInt(MODE_KEY, MODE_TEXT);
        bundle.putBoolean(ACCEPT_ENTER_KEY, acceptEnter);
        bundle.putString(TITLE_NAME_KEY, title);
        bundle.putInt(TEXT_EDIT_STYLE_KEY, style);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Writes the input into editedSection, or trims it in text mode, and compares it with the
     * original. Equal text reports a cancel rather than an edit, so the host is only told of real
     * changes.
     */
    private void saveEdit() {
        if (mode == MODE_SECTION) {
            editedSection.setText(getInputText());
            if (listener != null) {
                if (editedSection.isSameText(sectionModel)) {
                    listener.onSectionEditCancel();
                } else {
                    listener.onSectionEdited(editedSection);
                }
            }
        } else if (mode == MODE_SECTION_POSITION) {
            editedSection.setText(getInputText());
            if (listener != null) {
                if (editedSection.isSameText(sectionModel)) {
                    listener.onSectionAtEditCancel(position);
                } else {
                    listener.onSectionAtEdited(editedSection, position);
                }
            }
        } else {
            if (listener != null) {
                // Only text mode trims. For example, an original of "a" with input "a  " trims to
                // "a" and is reported as a cancel.
                String text = getInputText().trim();
                if (text.equals(originalText)) {
                    listener.onTextEditCancel();
                } else {
                    listener.onTextEdited(text);
                }
            }
        }
        hideKeyboard();
    }

    /**
     * Reports a cancel for the current mode without reading the input. It is reached only after
     * tryExit finds no change or the discard dialog is confirmed.
     */
    private void exitEdit() {
        if (listener != null) {
            if (mode == MODE_SECTION) {
                listener.onSectionEditCancel();
            } else if (MODE_SECTION_POSITION == mode) {
                listener.onSectionAtEditCancel(position);
            } else {
                listener.onTextEditCancel();
            }
        }
        hideKeyboard();
    }

    /**
     * Returns "" before onCreateView has set editText, so the comparisons in saveEdit and tryExit
     * never see null input.
     */
    private String getInputText() {
        return editText == null || editText.getText() == null ? "" : editText.getText().toString();
    }

    private int getInputLength() {
        return editText == null ? 0 : (editText.getText() == null ? 0 : editText.length());
    }

    private void hideKeyboard() {
        try {
            Context ctx = getContext();
            if (ctx == null) {
                return;
            }
            InputMethodManager manager = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) {
                return;
            }
            manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        FeatureConfig.logError(LOG_TAG, "onActivityCreated");

        super.onActivityCreated(savedInstanceState);

        // The same base padding is used on every side. The keyboard callback only grows the bottom
        // padding.
        int small = getResources().getDimensionPixelSize(R.dimen.space_10);
        KeyboardWatcher.with(getActivity()).setListener((isVisible, heightDifference) -> applyKeyboardPadding(small, isVisible, heightDifference));
    }

    /**
     * For example, with small at 20 px and a keyboard height difference of 600, the bottom padding
     * becomes 620 while the keyboard shows and returns to 20 when it hides, so text near the end
     * stays above the keyboard.
     */
    private void applyKeyboardPadding(int small, boolean isVisible, int heightDifference) {
        if (isVisible) {
            editText.setPadding(small, small, small, small + heightDifference);
        } else {
            editText.setPadding(small, small, small, small);
        }
    }

    @Override
    public void onAttach(Context context) {
        FeatureConfig.logError(LOG_TAG, "onAttach");
        super.onAttach(context);
        // The listener is only set when the host Activity implements the interface. Otherwise
        // every report in saveEdit and exitEdit is skipped by its null check.
        if (context instanceof TextEditListener) {
            listener = (TextEditListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments replace any values a startEdit method stored earlier. Keys a factory did
        // not put fall back to the defaults given here, or to 0 for the int keys.
        Bundle bundle = getArguments();
        if (bundle != null) {
            sectionModel = bundle.getParcelable(SECTION_MODEL_KEY);
            editedSection = new SectionModel(sectionModel);
            originalText = bundle.getString(TEXT_KEY);
            mode = bundle.getInt(MODE_KEY);
            maxCount = bundle.getInt(MAX_COUNT_KEY);
            position = bundle.getInt(POSITION_KEY);
            acceptEnter = bundle.getBoolean(ACCEPT_ENTER_KEY, true);
            titleName = bundle.getString(TITLE_NAME_KEY, DEFAULT_TITLE);
            editStyle = bundle.getInt(TEXT_EDIT_STYLE_KEY, EditStyle.STYLE_NORMAL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_article_text_edit, container, false);

        setupTitleBar(view);

        editText = view.findViewById(R.id.edit_view_section_desc);

        prepareEditor();

        setupEditText();

        // The initial text comes from originalText in text mode and from sectionModel in the
        // section modes, with null turned into "".
        if (MODE_TEXT == mode) {
            String initialText = originalText == null ? "" : originalText;
            setInitialText(initialText);
        } else if (mode == MODE_SECTION || mode == MODE_SECTION_POSITION) {
            String initialText =
                    sectionModel == null || sectionModel.getText() == null ? "" : sectionModel.getText();
            setInitialText(initialText);
        }

        // Runs after setInitialText, so the cursor lands after the loaded text.
        moveCursorToEnd();

        return view;
    }

    private void setInitialText(String initialText) {
        if (initialText == null) {
            initialText = "";
        }
        if (editStyle == EditStyle.STYLE_NORMAL) {
            editText.setText(initialText);
        } else {
            editText.setText(initialText);
        }
    }

    private void prepareEditor() {
    }

    private void setupEditText() {
        // A new filter array replaces the old one on each call. Repeated startEdit calls therefore
        // leave one length limit, the latest maxCount.
        InputFilter[] filters = {new InputFilter.LengthFilter(maxCount)};
        editText.setFilters(filters);
        // The hint is rebuilt from maxCount so that it matches the filter.
        editText.setHint("不超过" + maxCount + "字");
        editText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
    }

    private void setupTitleBar(@NonNull View view) {
        View backBtn = view.findViewById(R.id.edit_btn_titlebar_back);
        titleView = view.findViewById(R.id.edit_tv_titlebar_title);
        TextView nextBtn = view.findViewById(R.id.edit_btn_titlebar_next);
        backBtn.setOnClickListener(this::onBackClick);
        updateTitle();
        nextBtn.setText("完成");
        nextBtn.setVisibility(View.VISIBLE);
        nextBtn.setOnClickListener(this::onDoneClick);
    }

    private void onBackClick(View v) {
        tryExit();
    }

    private void onDoneClick(View v) {
        saveEdit();
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes the action. Enter is swallowed only when acceptEnter is false
        // and a key event is present. A null event, as an IME action sends, is always passed on.
        return !acceptEnter && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    private void updateTitle() {
        if (titleView == null) {
            return;
        }
        // A null title, for example from a startEdit call given null, falls back to DEFAULT_TITLE.
        titleView.setText(titleName == null ? DEFAULT_TITLE : titleName);
    }


    @Override
    public void onDestroy() {
        FeatureConfig.logError(LOG_TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        FeatureConfig.logError(LOG_TAG, "onDestroyView");
        super.onDestroyView();
    }


    @Override
    public void onDetach() {
        FeatureConfig.logError(LOG_TAG, "onDetach");
        super.onDetach();
        // Cleared so that no callback reaches the Activity once the fragment is detached.
        listener = null;
    }

    @Override
    public boolean isImmersionEnabled() {
        return false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        FeatureConfig.logError(LOG_TAG, "onHiddenChanged");

        super.onHiddenChanged(hidden);

        // When the fragment is shown again, focus and the keyboard return to the editor, as they
        // do in onResume.
        if (!hidden) {
            if (editText != null) {
                editText.requestFocus();
                showKeyboard();
            }
        }
    }

    private void showKeyboard() {
        try {
            Context ctx = getContext();
            if (ctx == null) {
                return;
            }
            InputMethodManager manager =
                    (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager == null) {
                return;
            }
            manager.showSoftInput(editText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        FeatureConfig.logError(LOG_TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        FeatureConfig.logError(LOG_TAG, "onResume");
        super.onResume();
        if (editText != null) {
            editText.requestFocus();
            showKeyboard();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        FeatureConfig.logError(LOG_TAG, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        FeatureConfig.logError(LOG_TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        FeatureConfig.logError(LOG_TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
    }

    private void moveCursorToEnd() {
        if (editText == null) {
            return;
        }
        try {
            // Inside try because setSelection throws if the index is outside the current text.
            editText.setSelection(getInputLength());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 延迟后滚动回顶部，首次显示延迟更长
        editText.postDelayed(this::resetScroll, firstShow ? 150 : 50);

        // Cleared after posting, so only the first call uses the 150 ms delay and later calls use
        // 50 ms.
        firstShow = false;
    }

    private void resetScroll() {
        editText.scrollTo(0, 0);
    }

    /**
     * Decides whether leaving needs confirmation. Changed text opens the discard dialog, and
     * unchanged text exits at once through exitEdit.
     */
    public void tryExit() {
        boolean changed = false;
        if (mode == MODE_SECTION || MODE_SECTION_POSITION == mode) {
            editedSection.setText(getInputText());
            // With no original section, nothing counts as changed, so the editor exits without
            // asking.
            if (sectionModel != null && !sectionModel.isSameText(editedSection)) {
                changed = true;
            }
        } else {
            // The trimmed input is compared with the untrimmed original. An original of "a " with
            // the input left as "a " trims to "a", counts as changed and shows the dialog. A null
            // originalText never equals the input, so it also counts as changed.
            changed = !getInputText().trim().equals(originalText);
        }

        if (changed) {
            showDiscardDialog();
        } else {
            exitEdit();
        }
    }

    /**
     * Called from the dialog's confirm callback to exit through the fragment's own exitEdit.
     */
    static void discardAndExit(TextEditFragment fragment) {
        fragment.exitEdit();
    }

    private void showDiscardDialog() {
        // Without an Activity no dialog can be built, so the user stays in the editor.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            // Cancel only closes the dialog and keeps the editor open with its text.
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                discardAndExit(TextEditFragment.this);
            }
        };

        ConfirmDialog dialog = new ConfirmDialog(activity, "放弃编辑?", "取消", "放弃", listener);
        dialog.show();
    }

    /**
     * Reuses the fragment for a section at a list position. The fields are always updated. If the
     * view does not exist yet, it returns early, and onCreateView later builds the view from these
     * fields. Otherwise the filter, text, title and cursor are refreshed in place.
     */
    public void startEditSectionAt(SectionModel sectionModel, int maxCount, int position, boolean acceptEnter, String title, @EditStyle int style) {
        mode = MODE_SECTION_POSITION;
        this.editStyle = style;
        this.sectionModel = sectionModel;
        // Set to "" so that no text from a previous text-mode session stays in the field.
        originalText = "";
        this.maxCount = maxCount;
        this.position = position;
        this.acceptEnter = acceptEnter;
        this.titleName = title;
        editedSection = new SectionModel(this.sectionModel);
        if (editText == null) {
            return;
        }
        prepareEditor();
        setupEditText();
        String text = this.sectionModel == null || editedSection.getText() == null ? "" : editedSection.getText();
        setInitialText(text);
        updateTitle();
        moveCursorToEnd();
    }

    /**
     * Same flow as startEditSectionAt, but in section mode with position reset to 0. originalText
     * is left as it was.
     */
    public void startEditSection(SectionModel sectionModel, int maxCount, boolean acceptEnter, String title, @EditStyle int style) {
        mode = MODE_SECTION;
        this.editStyle = style;
        this.sectionModel = sectionModel;
        this.maxCount = maxCount;
        position = 0;
        this.acceptEnter = acceptEnter;
        this.titleName = title;
        editedSection = new SectionModel(this.sectionModel);
        if (editText == null) {
            return;
        }
        prepareEditor();
        setupEditText();
        String text =
                this.sectionModel == null || editedSection.getText() == null ? "" : editedSection.getText();
        setInitialText(text);
        updateTitle();
        moveCursorToEnd();
    }

    /**
     * Switches to text mode. The section fields are cleared and null text is stored as "", so that
     * tryExit and saveEdit compare against an empty string.
     */
    public void startEditText(String text, int maxCount, boolean acceptEnter, String title, @EditStyle int style) {
        mode = MODE_TEXT;
        this.editStyle = style;
        originalText = text == null ? "" : text;
        this.maxCount = maxCount;
        position = 0;
        this.acceptEnter = acceptEnter;
        this.titleName = title;
        sectionModel = null;
        editedSection = null;
        if (editText == null) {
            return;
        }
        prepareEditor();
        setupEditText();
        setInitialText(originalText);
        updateTitle();
        moveCursorToEnd();
    }
}
