/*
 * Stand-in for the AREditor library (com.chinalwb.are, a rich text editor no registry serves):
 * the rich text EditText. It edits styled text (bold/italic/underline/strike, size, colour,
 * alignment, bullet list, links) through the tool items of its toolbar, keeps an undo/redo history,
 * reports taps on links to its EditListener, and reads/writes HTML (android.text.Html).
 */
package com.chinalwb.are;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.chinalwb.are.spans.AreUrlSpan;
import com.chinalwb.are.styles.toolbar.IARE_Toolbar;
import com.chinalwb.are.styles.toolitems.IARE_ToolItem;

import java.util.ArrayList;
import java.util.List;

public class AREditText extends AppCompatEditText {

    /** Events of the editor for its host. */
    public interface EditListener {
        /** A link was tapped; rect is the link's last line box in view coordinates. */
        void onUrlSpanClicked(AreUrlSpan urlSpan, Rect rect, int start, int end, String text, String link);

        /** The link tool asks the host to pick the link target; true = the host handles it. */
        boolean onInsertLink();

        /** A tap elsewhere than on a link. */
        void onUrlSpanDismiss();

        /** Undo/redo availability may have changed. */
        void onHistoryChanged();
    }

    /** Tells which spans of a class a style owns. */
    public interface SpanMatcher {
        boolean matches(Object span);
    }

    /** Makes a new span for each paragraph. */
    public interface SpanFactory {
        Object create();
    }

    private static final int MAX_HISTORY = 50;

    private IARE_Toolbar toolbar;
    private EditListener editListener;

    private final List<Snapshot> history = new ArrayList<>();
    private int historyIndex = -1;
    private boolean restoring;

    private static class Snapshot {
        final SpannableStringBuilder text;
        final int selStart;
        final int selEnd;

        Snapshot(CharSequence text, int selStart, int selEnd) {
            this.text = new SpannableStringBuilder(text);
            this.selStart = selStart;
            this.selEnd = selEnd;
        }
    }

    public AREditText(Context context) {
        this(context, null);
    }

    public AREditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public AREditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!restoring) {
                    recordHistory();
                }
            }
        });
        recordHistory();
    }

    public void setToolbar(IARE_Toolbar toolbar) {
        this.toolbar = toolbar;
        if (toolbar != null) {
            toolbar.setEditText(this);
        }
    }

    public IARE_Toolbar getToolbar() {
        return toolbar;
    }

    public void setEditListener(EditListener listener) {
        this.editListener = listener;
    }

    public EditListener getEditListener() {
        return editListener;
    }

    // ---- HTML ----

    /** HTML of the edited text (each line a paragraph, with its alignment and list marks). */
    public String getHtml() {
        Editable text = getEditableText();
        if (text == null || text.length() == 0) {
            return "";
        }
        String html;
        if (Build.VERSION.SDK_INT >= 24) {
            html = Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_INDIVIDUAL);
        } else {
            html = Html.toHtml(text);
        }
        return html.replace(" dir=\"ltr\"", "").trim();
    }

    /** The edited text without styles. */
    public String getString() {
        Editable text = getEditableText();
        return text == null ? "" : text.toString();
    }

    /** Loads HTML into the editor (the history starts again from it). */
    public void fromHtml(String html) {
        restoring = true;
        setText(htmlToSpanned(html));
        restoring = false;
        clearHistory();
    }

    /** Styled text of an HTML string, links as AreUrlSpan (for previews and for fromHtml). */
    public static CharSequence htmlToSpanned(String html) {
        if (TextUtils.isEmpty(html)) {
            return "";
        }
        Spanned spanned;
        if (Build.VERSION.SDK_INT >= 24) {
            // No ImageGetter or TagHandler is passed, so the platform's own handling applies. Img
            // tags become its placeholder image, and tags it does not know are dropped. The
            // library reads these with its own HTML handlers.
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        for (URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            if (span instanceof AreUrlSpan) {
                continue;
            }
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            builder.removeSpan(span);
            builder.setSpan(new AreUrlSpan(span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Html ends every paragraph with line breaks; the last ones are not part of the text.
        int len = builder.length();
        while (len > 0 && builder.charAt(len - 1) == '\n') {
            builder.delete(len - 1, len);
            len--;
        }
        return builder;
    }

    // ---- history ----

    public void clearHistory() {
        history.clear();
        historyIndex = -1;
        recordHistory();
    }

    private void recordHistory() {
        Editable text = getEditableText();
        if (text == null) {
            return;
        }
        while (history.size() > historyIndex + 1) {
            history.remove(history.size() - 1);
        }
        history.add(new Snapshot(text, getSelectionStart(), getSelectionEnd()));
        if (history.size() > MAX_HISTORY) {
            history.remove(0);
        }
        historyIndex = history.size() - 1;
        if (editListener != null) {
            editListener.onHistoryChanged();
        }
    }

    public boolean canUndo() {
        return historyIndex > 0;
    }

    public boolean canRedo() {
        return historyIndex >= 0 && historyIndex < history.size() - 1;
    }

    public void undo() {
        if (canUndo()) {
            historyIndex--;
            restore(history.get(historyIndex));
        }
    }

    public void redo() {
        if (canRedo()) {
            historyIndex++;
            restore(history.get(historyIndex));
        }
    }

    private void restore(Snapshot snapshot) {
        restoring = true;
        setText(new SpannableStringBuilder(snapshot.text));
        int len = length();
        setSelection(Math.min(Math.max(snapshot.selStart, 0), len), Math.min(Math.max(snapshot.selEnd, 0), len));
        restoring = false;
        if (editListener != null) {
            editListener.onHistoryChanged();
        }
    }

    // ---- links ----

    /** Called by the link tool: the host picks the target (then insertUrl). */
    public boolean requestInsertLink() {
        return editListener != null && editListener.onInsertLink();
    }

    /** Puts a link named name at the cursor (over the selection). */
    public void insertUrl(String url, String name) {
        Editable text = getEditableText();
        if (text == null || TextUtils.isEmpty(name)) {
            return;
        }
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        restoring = true;
        text.replace(start, end, name);
        text.setSpan(new AreUrlSpan(url), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        restoring = false;
        setSelection(start + name.length());
        recordHistory();
    }

    /** Gives a link a new target and name. */
    public void updateUrlSpan(AreUrlSpan urlSpan, String url, String name) {
        Editable text = getEditableText();
        if (text == null || urlSpan == null || TextUtils.isEmpty(name)) {
            return;
        }
        int start = text.getSpanStart(urlSpan);
        int end = text.getSpanEnd(urlSpan);
        if (start < 0 || end < start) {
            return;
        }
        restoring = true;
        text.removeSpan(urlSpan);
        text.replace(start, end, name);
        text.setSpan(new AreUrlSpan(url), start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        restoring = false;
        setSelection(start + name.length());
        recordHistory();
    }

    /** Deletes a link (its text and its span). */
    public void removeUrlSpan(AreUrlSpan urlSpan) {
        Editable text = getEditableText();
        if (text == null || urlSpan == null) {
            return;
        }
        int start = text.getSpanStart(urlSpan);
        int end = text.getSpanEnd(urlSpan);
        text.removeSpan(urlSpan);
        if (start >= 0 && end > start) {
            text.delete(start, end);
        } else {
            recordHistory();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && editListener != null) {
            Editable text = getEditableText();
            Layout layout = getLayout();
            AreUrlSpan hit = null;
            if (text != null && layout != null) {
                int offset = getOffsetForPosition(event.getX(), event.getY());
                AreUrlSpan[] spans = text.getSpans(offset, offset, AreUrlSpan.class);
                for (AreUrlSpan span : spans) {
                    if (text.getSpanStart(span) <= offset && offset <= text.getSpanEnd(span)) {
                        hit = span;
                        break;
                    }
                }
            }
            if (hit != null) {
                int start = text.getSpanStart(hit);
                int end = text.getSpanEnd(hit);
                int line = layout.getLineForOffset(end);
                Rect rect = new Rect();
                rect.left = (int) layout.getPrimaryHorizontal(start) + getTotalPaddingLeft() - getScrollX();
                rect.right = (int) layout.getPrimaryHorizontal(end) + getTotalPaddingLeft() - getScrollX();
                rect.top = layout.getLineTop(line) + getTotalPaddingTop() - getScrollY();
                rect.bottom = layout.getLineBottom(line) + getTotalPaddingTop() - getScrollY();
                editListener.onUrlSpanClicked(hit, rect, start, end,
                        text.subSequence(start, end).toString(), hit.getURL());
            } else {
                editListener.onUrlSpanDismiss();
            }
        }
        return handled;
    }

    // ---- styles (used by the tool items) ----

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (toolbar != null && toolbar.getToolItems() != null) {
            for (IARE_ToolItem item : toolbar.getToolItems()) {
                item.onSelectionChanged(selStart, selEnd);
            }
        }
    }

    /** True when the selection (or the cursor) carries a span of the style. */
    public boolean hasCharacterSpan(Class<?> kind, SpanMatcher matcher) {
        Editable text = getEditableText();
        if (text == null) {
            return false;
        }
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        for (Object span : text.getSpans(start, end, kind)) {
            if (matcher != null && !matcher.matches(span)) {
                continue;
            }
            int ss = text.getSpanStart(span);
            int se = text.getSpanEnd(span);
            if (start == end ? (ss <= start && start <= se) : (ss <= start && end <= se)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the style's spans from the selection and puts span there instead (none when span is
     * null). At a bare cursor the change applies to the text typed next.
     */
    public void setCharacterSpan(Class<?> kind, SpanMatcher matcher, Object span) {
        Editable text = getEditableText();
        if (text == null) {
            return;
        }
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        for (Object old : text.getSpans(start, end, kind)) {
            if (matcher != null && !matcher.matches(old)) {
                continue;
            }
            int ss = text.getSpanStart(old);
            int se = text.getSpanEnd(old);
            text.removeSpan(old);
            if (ss < start) {
                text.setSpan(old, ss, start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (se > end) {
                Object right = copySpan(old);
                if (right != null) {
                    text.setSpan(right, end, se, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
        }
        if (span != null) {
            text.setSpan(span, start, end, start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        recordHistory();
        onSelectionChanged(getSelectionStart(), getSelectionEnd());
    }

    /** True when the paragraph of the cursor carries a span of the kind. */
    public boolean hasParagraphSpan(Class<?> kind) {
        Editable text = getEditableText();
        if (text == null) {
            return false;
        }
        int pos = Math.max(0, getSelectionStart());
        int ps = paragraphStart(text, pos);
        int pe = paragraphEnd(text, pos);
        return text.getSpans(ps, pe, kind).length > 0;
    }

    /**
     * Sets the paragraph style of every paragraph the selection touches: old spans of the kind go,
     * a new one from factory comes (none when factory is null).
     */
    public void setParagraphSpan(Class<?> kind, SpanFactory factory) {
        Editable text = getEditableText();
        if (text == null) {
            return;
        }
        int start = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
        int end = Math.max(0, Math.max(getSelectionStart(), getSelectionEnd()));
        int ps = paragraphStart(text, start);
        while (true) {
            int pe = paragraphEnd(text, ps);
            int spanEnd = pe < text.length() ? pe + 1 : pe;
            for (Object old : text.getSpans(ps, pe, kind)) {
                text.removeSpan(old);
            }
            if (factory != null) {
                text.setSpan(factory.create(), ps, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            if (pe >= end || pe >= text.length()) {
                break;
            }
            ps = pe + 1;
        }
        recordHistory();
        onSelectionChanged(getSelectionStart(), getSelectionEnd());
    }

    private static int paragraphStart(CharSequence text, int pos) {
        int i = Math.min(pos, text.length());
        while (i > 0 && text.charAt(i - 1) != '\n') {
            i--;
        }
        return i;
    }

    private static int paragraphEnd(CharSequence text, int pos) {
        int i = Math.max(0, pos);
        while (i < text.length() && text.charAt(i) != '\n') {
            i++;
        }
        return i;
    }

    private static Object copySpan(Object span) {
        if (span instanceof StyleSpan) {
            return new StyleSpan(((StyleSpan) span).getStyle());
        } else if (span instanceof UnderlineSpan) {
            return new UnderlineSpan();
        } else if (span instanceof StrikethroughSpan) {
            return new StrikethroughSpan();
        } else if (span instanceof AbsoluteSizeSpan) {
            AbsoluteSizeSpan size = (AbsoluteSizeSpan) span;
            return new AbsoluteSizeSpan(size.getSize(), size.getDip());
        } else if (span instanceof ForegroundColorSpan) {
            return new ForegroundColorSpan(((ForegroundColorSpan) span).getForegroundColor());
        }
        return null;
    }
}
