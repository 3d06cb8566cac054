/*
 * Runs a full-screen editor that edits either a section model or a plain string and hands the
 * edited value back to the launching activity as its result. The start methods pack the mode,
 * length cap, style and work number into extras. onCreate reads them, or the saved state under the
 * same keys, through restoreEditState, then builds the title bar, the views and the editor. In
 * rich style an inner toolbar binds formatting items and undo/redo to the editor, and a tapped
 * link opens a floating panel whose edit and delete actions go out to other activities and come
 * back through request codes. Done compares the content with the original and reports through
 * EditResultListener, whose default implementation sets the result and finishes; the title-bar
 * back button asks for confirmation only when the content differs.
 */
package com.pririto.custom.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chinalwb.are.AREditText;
import com.chinalwb.are.spans.AreUrlSpan;
import com.chinalwb.are.styles.ARE_Helper;
import com.chinalwb.are.styles.toolbar.IARE_Toolbar;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Abstract;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Alignment;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontColor;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontSize;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_Link;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_ListBullet;
import com.chinalwb.are.styles.toolitems.ARE_ToolItem_FontStyle;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem_Updater;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.common.KeyboardWatcher;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class RichTextEditActivity extends BaseActivity {
    /**
     * Result extras: KEY_RESULT_SECTION carries the edited section in both section modes,
     * KEY_RESULT_INDEX is added only in the positional mode, and KEY_RESULT_STRING is used only in
     * text mode.
     */
    public static final String KEY_RESULT_SECTION = "EXTRA_EDIT_RESULT_SECTION";
    public static final String KEY_RESULT_INDEX = "EXTRA_EDIT_RESULT_INDEX";
    public static final String KEY_RESULT_STRING = "EXTRA_EDIT_RESULT_STRING";

    // Edit modes
    private static final int EDIT_SECTION = 0;      
    /**
     * Modes are read back with Bundle.getInt, whose missing-key default of 0 selects EDIT_SECTION.
     */
    private static final int EDIT_TEXT = 1;         
    private static final int EDIT_SECTION_AT = 2;   

    private static final String TITLE_TEXT = "编辑";
    /**
     * Extra keys are shared by the start methods, onSaveInstanceState and restoreEditState, so
     * launch extras and saved state are read by the same code; the work number uses the literal
     * key "KEY_WORK_NO" in all of those places.
     */
    private static final String EXTRA_SECTION_MODEL = "EXTRA_SECTION_MODEL";
    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_MAX_COUNT = "EXTRA_MAX_COUNT";
    private static final String EXTRA_MODE = "EXTRA_MODE";
    private static final String EXTRA_POSITION = "EXTRA_POSITION";



    /**
     * Only the text-mode launcher sets the first two keys; restoreEditState falls back to
     * accepting Enter and to TITLE_TEXT when they are absent.
     */
    private static final String KEY_ACCEPT_ENTER = "EXTRA_ACCEPT_ENTER";  
    private static final String KEY_TITLE_NAME = "EXTRA_TITLE_NAME";      
    private static final String KEY_TEXT_EDIT_STYLE = "EXTRA_TEXT_EDIT_STYLE";  

    private String workNo;
    /**
     * Handler bound to this activity; onInsertLink posts chooseWork through it, so the picker
     * starts after the editor callback has returned.
     */
    private final WeakHandler uiHandler = new WeakHandler(this);

    private int editMode = EDIT_SECTION;   
    /**
     * Section as passed in, with <br> in place of newlines in rich style; it is the baseline for
     * change checks and the object onSaveInstanceState stores.
     */
    private SectionModel originalSection;  
    /**
     * Copy of originalSection whose text is overwritten with the editor content on done or back;
     * this object is what the result carries.
     */
    private SectionModel editedSection;    
    /**
     * Baseline for text mode, compared against the trimmed editor content.
     */
    private String originalText;           
    /**
     * Cap used by the LengthFilter and the hint; restoreEditState replaces the 1000 initializer
     * with the stored value, which every start method supplies.
     */
    private int maxCount = 1000;    
    /**
     * Index echoed back in EDIT_SECTION_AT results.
     */
    private int sectionPosition;           
    /**
     * When false, shouldConsumeEnter swallows Enter key events from the editor.
     */
    private boolean acceptEnter = true;    

    /**
     * Request codes for the link flows: REQUEST_CHOOSE_WORK leads on to REQUEST_INSERT_LINK for a
     * new link, and REQUEST_EDIT_LINK returns from editing the selected link; onActivityResult
     * dispatches on them.
     */
    private static final int REQUEST_CHOOSE_WORK = 1;  

    private AREditText editText;     
    private View bottomBar;             
    private EditToolbar toolbar;   
    private static final String TAG = TextEditFragment.class.getSimpleName();


    /**
     * Floating panel holding the edit and delete actions for the tapped link; showLinkPanelAt
     * shows it and every hide sets it INVISIBLE.
     */
    private View linkPanel;
    private View linkEditView;
    private View linkDeleteView;
    /**
     * Span last tapped; removeLink and the REQUEST_EDIT_LINK result both act on it.
     */
    private AreUrlSpan selectedUrlSpan;

    private TextView titleView;
    private String titleName = TITLE_TEXT;
    @TextEditStyle
    private int textStyle = TextEditStyle.STYLE_RICH;

    private static final int REQUEST_INSERT_LINK = 2;

    private static final int REQUEST_EDIT_LINK = 3;


    /**
     * Text and URL of the tapped link, captured in showLinkPanelAt and passed to the link editor
     * by editLink.
     */
    private String linkName;

    private String linkUrl;

    /**
     * Selects the longer scroll delay in placeCursorAtEnd on its first run, then is cleared.
     */
    private boolean firstFocusPending = true; 

    /**
     * Plain style creates no toolbar, so this does nothing there.
     */
    private void updateToolbarState() {
        if (toolbar != null) {
            EditToolbar.refreshState(toolbar);
        }
    }

    /**
     * Inserting a link needs a signed-in user; with no user id the login flow opens instead and
     * nothing is inserted. The picker's result arrives in onActivityResult under
     * REQUEST_CHOOSE_WORK.
     */
    private void chooseWork() {
        if (TextUtils.isEmpty(Account.getCurrentUserId())) {
            goToLogin();
            return;
        }

        WorkChooseActivity.startForResult(this, REQUEST_CHOOSE_WORK, workNo);
    }


    /**
     * Deletes the tapped link's span from the editor; with no selected span it shows a toast and
     * changes nothing.
     */
    private void removeLink() {
        AreUrlSpan urlSpan = selectedUrlSpan;
        AREditText are = editText;
        if (urlSpan == null) {
            showShortToast("链接数据错误!");
            return;
        }
        if (are != null) {
            are.removeUrlSpan(urlSpan);
        }

        // Once this is null, a later REQUEST_EDIT_LINK result shows the error toast instead of
        // updating the removed span.
        selectedUrlSpan = null;
    }


    /**
     * Opens the link editor prefilled with the tapped link's URL and name; the new values or a
     * delete request come back under REQUEST_EDIT_LINK. The span, the name and the URL must all be
     * present.
     */
    private void editLink() {
        AreUrlSpan are = selectedUrlSpan;

        if (are == null || TextUtils.isEmpty(linkName) || TextUtils.isEmpty(linkUrl)) {
            showShortToast("链接数据错误!");
            return;
        }
        LinkEditActivity.startEditLink(this, REQUEST_EDIT_LINK, true, workNo, linkUrl, linkName);
    }


    /**
     * Hides with INVISIBLE rather than GONE, so the panel keeps its place in layout and
     * showLinkPanelAt can read its measured size.
     */
    private void hideLinkPanelView() {

        if (View.INVISIBLE != linkPanel.getVisibility()) {
            linkPanel.setVisibility(View.INVISIBLE);
        }
    }

    // Places the link panel just above the right end of the tapped link
    private void showLinkPanelAt(AreUrlSpan urlSpan, Rect rect, int start, int end, String Text, String Link) {
        if (urlSpan == null)
            return;

        // These are stored before positioning, so the panel actions have a target even when the
        // panel stays hidden because its params are not FrameLayout ones.
        selectedUrlSpan = urlSpan;
        linkName = Text;
        linkUrl = Link;

        // The panel's right edge lines up with the link's right edge and its bottom with the
        // link's top, shifted down by the title bar height. Example: rect.right 500, rect.top 100,
        // a title bar of 48 and a 200x60 panel give leftMargin 300 and topMargin 88. A link near
        // the top-left clamps both margins to 0.
        final int w = linkPanel.getWidth();
        final int h = linkPanel.getHeight();
        int x = rect.right;
        int y = rect.top + getResources().getDimensionPixelOffset(R.dimen.title_bar_height);

        ViewGroup.LayoutParams lp = linkPanel.getLayoutParams();
        // Margins are applied, and the panel shown, only when it sits in a FrameLayout.
        if (lp instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams lfd = (FrameLayout.LayoutParams) lp;
            lfd.leftMargin = Math.max(0, x - w);
            lfd.topMargin = Math.max(0, y - h);
            linkPanel.setLayoutParams(lfd);
            linkPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must run after findViews and restoreEditState, because it reads the views along with
     * textStyle, editMode and maxCount. Rich style builds the toolbar and hands it to the editor;
     * plain style hides the bottom bar and leaves toolbar null.
     */
    private void initEditor() {
        if (TextEditStyle.STYLE_RICH == textStyle) {
            
            toolbar = new EditToolbar(bottomBar, this);
            editText.setToolbar(toolbar);

            bottomBar.setVisibility(View.VISIBLE);
        } else {
            
            bottomBar.setVisibility(View.GONE);
        }
        // Editor callbacks send link taps to the floating panel, link insertion to the work picker
        // and history changes to the undo/redo buttons.
        editText.setEditListener(new AREditText.EditListener() {
            @Override
            public void onUrlSpanClicked(AreUrlSpan urlSpan, Rect rect, int start, int end, String Text, String Link) {
                showLinkPanelAt(urlSpan, rect, start, end, Text, Link);
            }

            @Override
            public boolean onInsertLink() {
                uiHandler.post(() -> chooseWork());
                return true;
            }

            @Override
            public void onUrlSpanDismiss() {
                hideLinkPanelView();
            }

            @Override
            public void onHistoryChanged() {
                updateToolbarState();
            }
        });

        linkEditView.setOnClickListener(v -> onLinkEditClicked(v));

        linkDeleteView.setOnClickListener(v -> onLinkDeleteClicked(v));

        // Filters are installed before the content is set. TextView.setText runs input filters, so
        // in plain style any initial text longer than maxCount is cut to maxCount characters.
        setupInput();

        // EDIT_TEXT loads originalText, both section modes load the section's text, and null gives
        // an empty editor.
        if (EDIT_TEXT == editMode) {
            setContent(originalText != null ? originalText : "");
        } else if (editMode == EDIT_SECTION || editMode == EDIT_SECTION_AT) {
            String html = (originalSection != null && originalSection.getText() != null) ? originalSection.getText() : "";
            setContent(html);
        }

        placeCursorAtEnd();
    }

    /**
     * Replaces each "\n" in the original section's text with "<br>", since HTML treats a bare
     * newline as whitespace. The result holds no "\n", so running it again on a restored model
     * changes nothing.
     */
    private void convertNewlinesToBr() {
        if (originalSection != null && originalSection.getText() != null) {
            originalSection.setText(originalSection.getText().replace("\n", "<br>"));
        }
    }

    /**
     * Plain style returns the raw text and rich style serializes to HTML; the result is never
     * null, and it is "" before the editor exists.
     */
    @NonNull
    private String getEditorContent() {
        if (editText == null) {
            return "";
        }

        String html;
        if (textStyle == TextEditStyle.STYLE_PLAIN) {
            html = editText.getString();
        } else {

            html = editText.getHtml();
        }
        AppLog.info(TAG, "Html:" + html);

        return html != null ? html : "";
    }

    /**
     * Character count, or 0 when the editor or its text is absent; used as the cursor's end
     * position.
     */
    private int getTextLength() {
        if (editText == null) {
            return 0;
        }

        Editable editable = editText.getText();
        return editable == null ? 0 : editText.length();
    }

    /**
     * Fills every edit field from either a launch extras bundle or a saved-state bundle, since
     * both use the same keys. A null bundle leaves all fields at their initializers. Missing ints
     * read as 0, so an absent mode means EDIT_SECTION and an absent position means 0.
     */
    private void restoreEditState(Bundle saved) {
        if (saved == null) {
            return;
        }
        originalSection = saved.getParcelable(EXTRA_SECTION_MODEL);
        
        // In rich style, newlines become <br> before editedSection is built from originalSection,
        // so both carry the same converted text. Without that, the conversion alone would make
        // isSameText report an edit.
        if (saved.getInt(KEY_TEXT_EDIT_STYLE, TextEditStyle.STYLE_RICH) == TextEditStyle.STYLE_RICH) {
            convertNewlinesToBr();
        }
        editedSection = new SectionModel(originalSection);
        originalText = saved.getString(EXTRA_TEXT);
        editMode = saved.getInt(EXTRA_MODE);
        maxCount = saved.getInt(EXTRA_MAX_COUNT);
        sectionPosition = saved.getInt(EXTRA_POSITION);
        acceptEnter = saved.getBoolean(KEY_ACCEPT_ENTER, true);
        titleName = saved.getString(KEY_TITLE_NAME, TITLE_TEXT);
        // textStyle is read after the conversion check has already consulted the same key with the
        // same rich default.
        textStyle = saved.getInt(KEY_TEXT_EDIT_STYLE, TextEditStyle.STYLE_RICH);
        workNo = saved.getString("KEY_WORK_NO");
    }

    /**
     * The right-hand button is labelled and wired to saveAndFinish; back goes through requestExit,
     * which may ask for confirmation first.
     */
    private void initTitleBar() {
        View back = findViewById(R.id.edit_btn_titlebar_back);
        titleView = findViewById(R.id.edit_tv_titlebar_title);
        TextView next = findViewById(R.id.edit_btn_titlebar_next);
        back.setOnClickListener(v -> onBackClicked(v));
        setTitleText();
        next.setText("完成");
        next.setVisibility(View.VISIBLE);
        next.setOnClickListener(v -> onDoneClicked(v));
    }

    /**
     * Looks up the editor, the toolbar container and the link panel views; this must come before
     * initEditor, which dereferences all of them.
     */
    private void findViews() {
        editText = findViewById(R.id.edit_view_are);
        bottomBar = findViewById(R.id.bottom_bar);
        linkPanel = findViewById(R.id.linkPanelLayout);
        linkEditView = findViewById(R.id.txt_lint_edit);
        linkDeleteView = findViewById(R.id.txt_lint_delete);
    }

    /**
     * Hides the panel first, then opens the link editor for the selected span.
     */
    private void onLinkEditClicked(View view) {

        linkPanel.setVisibility(View.INVISIBLE);
        editLink();
    }

    /**
     * Hides the panel and deletes the selected link in place, with no confirmation.
     */
    private void onLinkDeleteClicked(View view) {

        linkPanel.setVisibility(View.INVISIBLE);
        removeLink();
    }

    private void onBackClicked(View view) {
        requestExit();
    }

    private void onDoneClicked(View view) {
        saveAndFinish();
    }

    /**
     * Resets the editor's scroll to the top after the cursor has been moved to the end.
     */
    private void scrollToTop() {
        editText.scrollTo(0, 0);
    }

    /**
     * Returning true consumes the action. Enter key events are swallowed only when acceptEnter is
     * false; IME actions without a KeyEvent pass through.
     */
    private boolean shouldConsumeEnter(TextView view, int actionId, KeyEvent event) {
        return !acceptEnter && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }

    /**
     * baseBottom is applied to all four sides, and while the keyboard shows the bottom grows by
     * its height. Example: a base of 20 px and a keyboard of 800 px give a bottom padding of 820.
     */
    private void applyPadding(int baseBottom, boolean visible, int height) {
        if (visible) {
            editText.setPadding(baseBottom, baseBottom, baseBottom, height + baseBottom);
        } else {
            editText.setPadding(baseBottom, baseBottom, baseBottom, baseBottom);
        }
    }


    /**
     * Writes the editor content into editedSection and reports unchanged or edited through
     * resultListener, whose default callbacks set the result and finish. Section modes compare
     * with SectionModel.isSameText. Text mode compares the trimmed content with originalText as
     * stored, so text " hi" loaded and saved untouched trims to "hi" and counts as edited.
     */
    private void saveAndFinish() {
        if (editMode == EDIT_SECTION) {
            editedSection.setText(getEditorContent());
            if (resultListener != null) {
                if (editedSection.isSameText(originalSection)) {
                    resultListener.onSectionUnchanged();
                } else {
                    resultListener.onSectionEdited(editedSection);
                }
            }
        } else if (editMode == EDIT_SECTION_AT) {
            editedSection.setText(getEditorContent());
            if (resultListener != null) {
                if (editedSection.isSameText(originalSection)) {
                    resultListener.onPositionUnchanged(sectionPosition);
                } else {
                    resultListener.onSectionEditedAt(editedSection, sectionPosition);
                }
            }
        } else {
            if (resultListener != null) {
                String text = getEditorContent().trim();
                if (text.equals(originalText)) {
                    resultListener.onTextUnchanged();
                } else {
                    resultListener.onTextEdited(text);
                }
            }
        }
        // Runs after the listener has called finish, which only schedules the close, so the
        // keyboard is still dismissed.
        hideFocusedKeyboard();
    }


    /**
     * Reports no change for the current mode, so no RESULT_OK is set and the caller gets the
     * default canceled result.
     */
    private void exitWithoutSaving() {
        if (resultListener != null) {
            if (editMode == EDIT_SECTION) {
                resultListener.onSectionUnchanged();
            } else if (EDIT_SECTION_AT == editMode) {
                resultListener.onPositionUnchanged(sectionPosition);
            } else {
                resultListener.onTextUnchanged();
            }
        }
        hideFocusedKeyboard();
        finish();
    }

    /**
     * Puts the cursor after the last character, printing and ignoring any setSelection error. The
     * scroll to top waits 150 ms on the first call and 50 ms afterwards.
     */
    private void placeCursorAtEnd() {
        if (editText == null) {
            return;
        }
        try {
            editText.setSelection(getTextLength());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        
        editText.postDelayed(() -> scrollToTop(), firstFocusPending ? 150 : 50);
        firstFocusPending = false;
    }

    /**
     * Caps input at maxCount characters, shows the cap in the hint and installs the Enter filter.
     */
    private void setupInput() {
        InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(maxCount)};
        editText.setFilters(filters);
        editText.setHint("不超过" + maxCount + "字");
        editText.setOnEditorActionListener((v, actionId, event) -> shouldConsumeEnter(v, actionId, event));
    }

    /**
     * Plain style sets the string as literal text, so any tags show as typed; rich style parses it
     * as HTML.
     */
    private void setContent(String htmlContent) {
        if (htmlContent == null) {
            htmlContent = "";
        }
        if (textStyle == TextEditStyle.STYLE_PLAIN) {
            
            editText.setText(htmlContent);
        } else {
            editText.fromHtml(htmlContent);
        }
    }

    /**
     * Listens for keyboard visibility and pads the editor's bottom by the keyboard height, with
     * space_10 as the base padding.
     */
    private void observeKeyboard() {
        final int paddingBottom = getResources().getDimensionPixelSize(R.dimen.space_10);
        KeyboardWatcher.with(this).setListener((visible, height) -> applyPadding(paddingBottom, visible, height));
    }

    /**
     * Second step of inserting a link: opens the link editor for the chosen work, and the finished
     * link returns under REQUEST_INSERT_LINK.
     */
    private void onWorkPicked(@NonNull WorksItem workItem) {
        LinkEditActivity.startAddLink(this, REQUEST_INSERT_LINK, false, workNo, workItem);
    }


    /**
     * Shows the current editor content, which is HTML in rich style, in a message dialog.
     */
    private void showContentDialog() {

        MessageDialogFragment.showMessageDialog(getSupportFragmentManager(), getEditorContent());
    }

    /**
     * Reached only when requestExit finds changes. Cancel leaves the editor open with its content
     * intact; confirm exits without saving.
     */
    private void confirmDiscard() {

        final ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                exitEditor(RichTextEditActivity.this);
            }
        };

        ConfirmDialog dlg = new ConfirmDialog(this, "放弃编辑?", "取消", "放弃", listener);
        dlg.show();
    }

    /**
     * Outcome callbacks of saveAndFinish and exitWithoutSaving, with an unchanged and an edited
     * variant for each mode.
     */
    public interface EditResultListener {
        void onSectionUnchanged();

        
        void onTextUnchanged();

        void onSectionEdited(SectionModel editModel);

        void onPositionUnchanged(int position);

        void onSectionEditedAt(SectionModel editModel, int position);

        void onTextEdited(String htmlText);
    }

    /**
     * Default implementation: the unchanged callbacks finish without setting a result, so the
     * caller gets RESULT_CANCELED, and the edited callbacks put the value under the KEY_RESULT_
     * extras with RESULT_OK.
     */
    private EditResultListener resultListener = new EditResultListener() {

        @Override
        public void onSectionUnchanged() {
            finish();   
        }

        @Override
        public void onTextUnchanged() {
            finish();   
        }

        @Override
        public void onSectionEdited(SectionModel editModel) {
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_SECTION, editModel);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onPositionUnchanged(int position) {
            finish();   
        }

        @Override
        public void onSectionEditedAt(SectionModel editModel, int position) {
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_SECTION, editModel);
            // Only this mode adds KEY_RESULT_INDEX next to the section.
            intent.putExtra(KEY_RESULT_INDEX, position);
            setResult(RESULT_OK, intent);
            finish();
        }

        @Override
        public void onTextEdited(String htmlText) {
            Intent intent = new Intent();
            intent.putExtra(KEY_RESULT_STRING, htmlText);
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    /**
     * These static accessors let the nested toolbar and listener classes reach private members of
     * a given activity instance.
     */
    static WeakHandler getUiHandler(RichTextEditActivity activity) {
        return activity.uiHandler;
    }

    static void refreshUndoRedo(RichTextEditActivity activity) {
        activity.updateToolbarState();
    }

    static void chooseWorkFromActivity(RichTextEditActivity activity) {
        activity.chooseWork();
    }

    static void hideLinkPanel(RichTextEditActivity activity) {
        activity.hideLinkPanelView();
    }

    static void showLinkPanel(RichTextEditActivity activity, AreUrlSpan urlSpan, Rect rect, int start, int end, String Text, String Link) {
        activity.showLinkPanelAt(urlSpan, rect, start, end, Text, Link);
    }

    static void exitEditor(RichTextEditActivity activity) {
        activity.exitWithoutSaving();
    }

    static String getLogTag() {
        return TAG;
    }

    /**
     * Per-item updater attached by EditToolbar.addToolbarItem. Any style item click hides the link
     * panel, and status updates go to ARE_Helper for that item's style.
     */
    public static class StyleItemClickListener implements IARE_ToolItem_Updater {
        private RichTextEditActivity activity;
        private IARE_ToolItem toolItem;

        public StyleItemClickListener(@NonNull RichTextEditActivity activity, IARE_ToolItem toolItem) {
            this.activity = activity;
            this.toolItem = toolItem;
        }

        @Override
        public void onItemClicked(View view) {
            RichTextEditActivity.hideLinkPanel(activity);
            Log.i(getLogTag(), "on Style Item Clicked");
        }

        @Override
        public void onCheckStatusUpdate(boolean back) {
            ARE_Helper.updateCheckStatus(toolItem.getStyle(), back);
        }
    }

    /**
     * Toolbar for rich style: binds five formatting items, six with link, to the bottom bar
     * buttons and manages undo and redo. The editor reference is set only through setEditText, and
     * updateUndoRedoEnabled dereferences it.
     */
    private static class EditToolbar implements IARE_Toolbar {
        private View rootView;
        private RichTextEditActivity activity;

        private ImageView undoButton;
        private ImageView redoButton;
        private ImageView styleButton;
        private ImageView sizeButton;
        private ImageView alignmentButton;
        private ImageView listButton;
        private ImageView colorButton;
        private ImageView linkButton;

        private final List<IARE_ToolItem> toolItems = new ArrayList<IARE_ToolItem>();
        private AREditText editText;

        /**
         * Static entry the activity uses to refresh the undo and redo enabled state after history
         * changes.
         */
        static void refreshState(EditToolbar toolbar) {
            toolbar.updateUndoRedoEnabled();
        }

        /**
         * Both start disabled until the first history change refreshes them.
         */
        private void bindButtons() {
            undoButton.setEnabled(false);   
            undoButton.setOnClickListener(v -> onUndoClicked(v));
            redoButton.setEnabled(false);   
            redoButton.setOnClickListener(v -> onRedoClicked(v));
        }

        /**
         * Clears the editor's undo history; does nothing when no editor is set.
         */
        private void resetEditText() {
            if (editText == null) {
                return;
            }

            editText.clearHistory();
        }

        /**
         * The link button is hidden when AdManager.isAdEnabled() is false; under the same
         * condition the constructor adds no link item.
         */
        private void findToolbarViews() {
            undoButton = rootView.findViewById(R.id.img_edit_undo);
            redoButton = rootView.findViewById(R.id.img_edit_redo);
            styleButton = rootView.findViewById(R.id.img_edit_style);
            sizeButton = rootView.findViewById(R.id.img_edit_size);
            alignmentButton = rootView.findViewById(R.id.img_edit_alignment);
            listButton = rootView.findViewById(R.id.img_edit_list);
            linkButton = rootView.findViewById(R.id.img_edit_link);
            colorButton = rootView.findViewById(R.id.img_edit_color);

            if (!AdManager.isAdEnabled()) {
                if (null != linkButton) {
                    linkButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Drops repeated taps, hides the link panel, undoes one step and then refreshes both
         * buttons.
         */
        private void onUndoClicked(View view) {
            if (isDoubleClick()) {
                return;
            }
            hideLinkPanel(activity);
            undo();
            refreshUndoRedo(activity);
        }

        private void onRedoClicked(View view) {
            if (isDoubleClick()) {
                return;
            }
            hideLinkPanel(activity);
            redo();
            refreshUndoRedo(activity);
        }

        /**
         * Each button mirrors whether the editor's history allows that step.
         */
        private void updateUndoRedoEnabled() {
            if (undoButton != null) {
                undoButton.setEnabled(editText.canUndo());
            }
            if (redoButton != null) {
                redoButton.setEnabled(editText.canRedo());
            }
        }

        private void release() {

        }

        private void redo() {
            editText.redo();
        }

        private void undo() {
            editText.undo();
        }

        /**
         * Views must be found before bindButtons and bindView use them. Items are registered in
         * the order style, size, alignment, list, color, then link.
         */
        private EditToolbar(@NonNull View rootView, @NonNull RichTextEditActivity activity) {
            this.rootView = rootView;
            this.activity = activity;

            findToolbarViews();
            bindButtons();
            ARE_ToolItem_Abstract styleItem = new ARE_ToolItem_FontStyle().bindView(styleButton);
            ARE_ToolItem_Abstract sizeItem = new ARE_ToolItem_FontSize().bindView(sizeButton);
            ARE_ToolItem_Abstract alignmentItem = new ARE_ToolItem_Alignment().bindView(alignmentButton);
            ARE_ToolItem_Abstract colorItem = new ARE_ToolItem_FontColor().bindView(colorButton);
            ARE_ToolItem_Abstract listItem = new ARE_ToolItem_ListBullet().bindView(listButton);

            addToolbarItem(styleItem); addToolbarItem(sizeItem);
            addToolbarItem(alignmentItem); addToolbarItem(listItem);
            addToolbarItem(colorItem);

            if (AdManager.isAdEnabled()) {
                ARE_ToolItem_Abstract linkItem = new ARE_ToolItem_Link().bindView(linkButton);
                addToolbarItem(linkItem);
            }
        }

        @Override
        public void addToolbarItem(@NonNull IARE_ToolItem item) {
            // Links the item back to this toolbar, gives it a StyleItemClickListener for click and
            // status callbacks, and keeps it for result forwarding.
            item.setToolbar(this);
            item.setToolItemUpdater(new StyleItemClickListener(activity, item));
            toolItems.add(item);
        }

        @Override
        public AREditText getEditText() {
            return editText;
        }

        @Override
        public List<IARE_ToolItem> getToolItems() {
            return toolItems;
        }

        private long lastClickTime = 0;

        // Treats clicks within 400 ms of the last accepted one as repeats
        protected boolean isDoubleClick() {
            boolean isDoubleClick = false;

            final long TIME_DOUBLE_INTERVAL = 400;
            // Only accepted clicks update lastClickTime, and undo and redo share the same timer.
            // Example: taps at 0, 300 and 500 ms accept the first, drop the second, and accept the
            // third, which is 500 ms past the first.
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastClickTime) < TIME_DOUBLE_INTERVAL) {
                isDoubleClick = true;
            }
            if (!isDoubleClick) {
                lastClickTime = System.currentTimeMillis();
            }

            return isDoubleClick;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Forwards the result to each item in registration order.
            for (IARE_ToolItem item : toolItems) {
                item.onActivityResult(requestCode, resultCode, data);
            }
        }

        @Override
        public void setEditText(AREditText et) {
            editText = et;
        }
    }

    /**
     * Decides how the title-bar back button closes the editor: unchanged content exits at once,
     * changed content asks first. A null originalSection counts as unchanged. The section check
     * also writes the editor content into editedSection.
     */
    public void requestExit() {
        boolean hasContentChanged = false;
        if (editMode == EDIT_SECTION || editMode == EDIT_SECTION_AT) {
            hasContentChanged = true;
            editedSection.setText(getEditorContent());
            if (originalSection == null || originalSection.isSameText(editedSection)) {
                hasContentChanged = false;
            }
        } else {
            String text = getEditorContent().trim();
            if (!text.equals(originalText)) {
                hasContentChanged = true;
            }
        }
        if (!hasContentChanged) {
            exitWithoutSaving();
        } else {
            confirmDiscard();
        }
    }

    /**
     * Values for textStyle: STYLE_PLAIN edits raw text, and STYLE_RICH edits HTML with the
     * toolbar. Also used as an annotation on int parameters and fields.
     */
    public @interface TextEditStyle {
        int STYLE_PLAIN = 0;    
        int STYLE_RICH = 1;     
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is one step of a link flow; results that are not RESULT_OK, or that
        // carry no data, are ignored.
        if (REQUEST_CHOOSE_WORK == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                WorksItem workItem = data.getParcelableExtra("KEY_WORK_DETAIL");
                if (workItem != null) {
                    onWorkPicked(workItem);
                }
            }
        } else if (REQUEST_INSERT_LINK == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                // A positive delete flag on a new link means nothing is inserted.
                int deleteType = data.getIntExtra("EXTRA_LINK_DELETE", 0);
                if (deleteType > 0) {
                    return;
                }
                String linkUrl = data.getStringExtra("EXTRA_LINK_URL");
                String linkName = data.getStringExtra("EXTRA_LINK_NAME");
                if (!TextUtils.isEmpty(linkUrl) && !TextUtils.isEmpty(linkName)) {
                    AREditText are = editText;
                    if (are != null)
                        are.insertUrl(linkUrl, linkName);
                }
            }
        } else if(REQUEST_EDIT_LINK == requestCode) {
            if (RESULT_OK == resultCode && data != null) {
                int deleteType = data.getIntExtra("EXTRA_LINK_DELETE", 0);
                if (deleteType > 0) {
                    // A positive delete flag removes the selected span; returning here skips the
                    // super call.
                    removeLink();
                    return;
                }
                String linkUrl = data.getStringExtra("EXTRA_LINK_URL");
                String linkName = data.getStringExtra("EXTRA_LINK_NAME");

                // The URL and the name must both be non-empty; the selected span is then updated
                // in place, or a toast is shown when none is selected.
                if (!TextUtils.isEmpty(linkUrl) && !TextUtils.isEmpty(linkName)) {
                    AreUrlSpan urlSpan = selectedUrlSpan;
                    AREditText are = editText;
                    if (urlSpan == null) {
                        showShortToast("链接数据错误!");
                    } else {
                        if (are != null) {
                            are.updateUrlSpan(urlSpan, linkUrl, linkName);
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * First launch reads the start extras and recreation reads the saved bundle; restoring comes
     * before building the UI, which reads the title, style, mode and maxCount.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = (savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        restoreEditState(args);
        setContentView(R.layout.activity_rich_text_edit);
        initTitleBar();
        findViews();
        initEditor();
    }

    @Override
    public void onDestroy() {
        FeatureConfig.logError(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onMessage(Message message) {

    }

    @Override
    public void onPause() {
        FeatureConfig.logError(TAG, "onPause");
        super.onPause();
    }

    /**
     * Focus and the soft keyboard are requested on every resume, including the return from the
     * link and work pickers.
     */
    @Override
    public void onResume() {
        FeatureConfig.logError(TAG, "onResume");
        super.onResume();

        if (null != editText) {
            editText.requestFocus();
            showSoftKeyboard(this, editText);
        }
    }

    /**
     * Saves the launch parameters under the launch keys, so restoreEditState rebuilds the same
     * mode. originalSection is saved with its converted text; the editor content is not saved
     * here.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        FeatureConfig.logError(TAG, "onSaveInstanceState");
        outState.putParcelable(EXTRA_SECTION_MODEL, originalSection);
        outState.putString(EXTRA_TEXT, originalText);
        outState.putInt(EXTRA_MODE, editMode);
        outState.putInt(EXTRA_MAX_COUNT, maxCount);
        outState.putInt(EXTRA_POSITION, sectionPosition);
        outState.putBoolean(KEY_ACCEPT_ENTER, acceptEnter);
        outState.putString(KEY_TITLE_NAME, titleName);
        outState.putInt(KEY_TEXT_EDIT_STYLE, textStyle);
        outState.putString("KEY_WORK_NO", workNo);

        super.onSaveInstanceState(outState);
    }

    /**
     * Sets a white status bar with dark icons; keyboardEnable lets the library adjust the window
     * when the keyboard appears.
     */
    @Override
    public void setupStatusBar() {
        ImmersionBar bar = ImmersionBar.with(this);
        bar.statusBarColor(R.color.white);
        bar.statusBarDarkFont(true);
        bar.keyboardEnable(true, 20);
        bar.fitsSystemWindows(true);
        bar.init();
    }

    @Override
    public void onStop() {
        FeatureConfig.logError(TAG, "onStop");
        super.onStop();
    }

    /**
     * Launches the whole-section mode. Enter is accepted and the title is the default, since those
     * keys are not set; an edited result comes under KEY_RESULT_SECTION. A null activity is
     * ignored.
     */
    public static void startEditSection(Activity activity, int requestCode,
                                        String workNo,
                                        SectionModel sectionModel,
                                        int maxCount,
                                        @TextEditStyle int textStyle) {
        if (null == activity) {
            return;
        }
        Intent i = new Intent(activity, RichTextEditActivity.class);
        Bundle params = new Bundle(5);
        params.putParcelable(EXTRA_SECTION_MODEL, sectionModel);
        params.putInt(EXTRA_MAX_COUNT, maxCount);
        params.putInt(EXTRA_MODE, EDIT_SECTION);
        params.putInt(KEY_TEXT_EDIT_STYLE, textStyle);
        params.putString("KEY_WORK_NO", workNo);
        i.putExtras(params);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Same as startEditSection but in EDIT_SECTION_AT mode; with an edited section the position
     * comes back under KEY_RESULT_INDEX.
     */
    public static void startEditSectionAt(Activity activity, int requestCode,
                                          String workNo,
                                          SectionModel sectionModel,
                                          int maxCount,
                                          int position,
                                          @TextEditStyle int textStyle) {
        if (null == activity) {
            return;
        }
        Intent i = new Intent(activity, RichTextEditActivity.class);
        Bundle params = new Bundle(6);
        params.putParcelable(EXTRA_SECTION_MODEL, sectionModel);
        params.putInt(EXTRA_MAX_COUNT, maxCount);
        params.putInt(EXTRA_MODE, EDIT_SECTION_AT);
        params.putInt(EXTRA_POSITION, position);
        params.putInt(KEY_TEXT_EDIT_STYLE, textStyle);
        params.putString("KEY_WORK_NO", workNo);
        i.putExtras(params);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Launches text mode; the edited string comes back trimmed under KEY_RESULT_STRING.
     */
    public static void startEditText(Activity activity, int requestCode,
                                     String workNo,
                                     String text,
                                     int maxCount,
                                     boolean acceptEnter,
                                     String titleName,
                                     @TextEditStyle int textStyle) {
        if (null == activity) {
            return;
        }
        Intent i = new Intent(activity, RichTextEditActivity.class);
        Bundle params = new Bundle(7);
        params.putString(EXTRA_TEXT, text);
        params.putInt(EXTRA_MAX_COUNT, maxCount);
        params.putInt(EXTRA_MODE, EDIT_TEXT);
        params.putBoolean(KEY_ACCEPT_ENTER, acceptEnter);
        params.putString(KEY_TITLE_NAME, titleName);
        params.putInt(KEY_TEXT_EDIT_STYLE, textStyle);
        params.putString("KEY_WORK_NO", workNo);
        i.putExtras(params);
        activity.startActivityForResult(i, requestCode);
    }

    /**
     * Shows titleName, or the default title when it is null; does nothing before the title view
     * has been found.
     */
    private void setTitleText() {
        if (titleView == null) {
            return;
        }

        titleView.setText(titleName == null ? TITLE_TEXT : titleName);
    }
}
