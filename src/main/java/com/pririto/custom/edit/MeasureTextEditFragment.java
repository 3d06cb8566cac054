/*
 * Shows a dialog for editing the text of one element on a page, where input is limited by how much
 * text fits in the element's box and not only by a character count. The host activity passes a
 * MeasureModel through the arguments and, through the three callback interfaces picked up in
 * onAttach, the label or image-text component being edited. The fragment edits a copy (editModel)
 * and compares it with the original on confirm. MeasureModel factories size the font and shrink
 * the usable width for label areas, and TextFitFilter then measures each edit against that width,
 * height and line count, cutting insertions from their end until the layout fits. Confirming
 * reports the result through EditCallback and writes the text into the card store under the chosen
 * label's key, while the static helpers apply the same fitting directly to page components.
 */
package com.pririto.custom.edit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.pririto.custom.card.VCard;
import com.pririto.custom.card.VCardStore;
import com.pririto.custom.define.Asset;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FontManager;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.edit.model.TextFitUtils;
import com.pririto.custom.edit.model.TextInfo;
import com.pririto.custom.util.FormatUtils;
import com.pririto.liuying.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import util.DatePattern;

/**
 * 文本编辑对话框：按元素尺寸限制输入内容。
 */
public class MeasureTextEditFragment extends DialogFragment {
    private static final String TAG = "MeasureTextEditFragment";

    /**
     * Bundle keys read back in onCreate.
     */
    private static final String SECTION_MODEL_KEY = "EXTRA_SECTION_MODEL";
    private static final String MAX_COUNT_KEY = "EXTRA_MAX_COUNT";
    private static final String POSITION_KEY = "EXTRA_POSITION";
    private static final String VOICE_INPUT_KEY = "EXTRA_VOICE_INPUT";

    //default limit
    private static final int DEFAULT_MAX_LENGTH = 5000;

    private static final InputFilter[] NO_FILTERS = new InputFilter[0];

    /**
     * model is the original as passed in, and it is what callbacks receive when nothing changed or
     * the edit is cancelled; editModel is the working copy that confirmEdit fills from the
     * EditText and hands on when the text or label changed.
     */
    private MeasureModel model;
    private MeasureModel editModel;
    /**
     * Fetched from the host in onCreate; where both are set, refreshLabelView, updateInputType and
     * confirmEdit check labelComp first.
     */
    private PaperModel.LabelComp labelComp;
    private PaperModel.ImageTextComp imageTextComp;

    /**
     * Host activity cast to each interface in onAttach; null when the host does not implement it
     * and cleared in onDetach, so each use checks for null first.
     */
    private ImageTextCallback imageTextCallback;
    private EditCallback editCallback;
    private LabelSource labelSource;

    // 当前选择的标签
    private int labelIndex = -1;

    /**
     * 允许的最大字数
     */
    private int maxCount = 1000;

    // 是否第1次显示
    private boolean isFirstShow = true;

    //当前被编辑的元素下标
    private int position;

    //是否语音输入
    private boolean voiceInput;

    /**
     * Implemented by the host: getLabelComp is read once in onCreate, updateLabelIndex is called
     * on confirm when the text or label changed, and onEditFinished receives the unchanged
     * original on cancel or on a confirm with no change.
     */
    public interface EditCallback {
        PaperModel.LabelComp getLabelComp();

        void updateLabelIndex(MeasureModel model, int labelIndex);

        void onModelUpdated(MeasureModel model);

        void onEditFinished(MeasureModel model);
    }

    /**
     * hasSubLabel switches the label row, the input type and the card write on confirm to the
     * component's sub label instead of its main label; getImageTextComp2 is read once in onCreate.
     */
    public interface ImageTextCallback {
        boolean hasSubLabel();

        PaperModel.ImageTextComp getImageTextComp2();

        void onSubTextShown(PaperModel.ImageTextComp textComp);

        void onSubTextHidden(PaperModel.ImageTextComp textComp);

        void onSubTextChanged(PaperModel.ImageTextComp textComp);
    }

    /**
     * Returns labels already taken by other components; getSelectableLabels leaves them out of the
     * picker, matching by key and name.
     */
    public interface LabelSource {
        ArrayList<TemplateModel.Label> getUsedLabels(PaperModel.LabelComp comp);
    }

    /**
     * Bound in onCreateView; editText is null before that, so helpers that can run earlier check
     * it.
     */
    private EditText editText;
    private View labelLayout;
    private TextView labelNameView;
    private View changeLabelView;

    /**
     * Time of the last accepted click, shared by all buttons for the 500 ms debounce in
     * clickListener.
     */
    private long lastClickTime;

    /**
     * 更换字体，并重新计算字号；单行且有最小字号时截断放不下的文字
     */
    public static void applyFont(PaperModel.TextComp comp, String font) {
        // A null component or an empty font is a no-op; a component without text info gets the
        // default one before the font is applied.
        if (comp == null || TextUtils.isEmpty(font)) {
            return;
        }
        if (comp.textInfo == null) {
            comp.textInfo = TextInfo.cloneDefault();
        }
        TextInfo textInfo = comp.textInfo;
        // Same font: the current size and text are kept untouched.
        if (font.equals(textInfo.getFont())) {
            return;
        }
        textInfo.setFont(font);
        // The size is recomputed for the new font against the component's box and line count.
        float size = TextFitUtils.resolveTextSize(TextFitUtils.createPaint(textInfo), textInfo,
                textInfo.getText(), comp.width, comp.height, comp.lines);
        // Image-text components keep their stored measure size; other types record the new size
        // there as well.
        if (!(comp instanceof PaperModel.ImageTextComp)) {
            comp.textInfo.setMeasureSize(size);
        }
        textInfo.setSize(size);
        // Only single-line text with a minimum size is cut: fitText writes the full text into
        // textInfo and returns the head that fits, which is written back only when shorter, e.g.
        // 12 characters of which 9 fit become the first 9.
        if (textInfo.getSizeMin() != 0.0F && comp.lines <= 1) {
            String text = textInfo.getText();
            String fitted = fitText(comp, text);
            if (text.length() > fitted.length()) {
                textInfo.setText(fitted);
            }
        }
    }

    /**
     * Selects a label on a LabelComp only when the index is in range and differs from the current
     * one; negative or out-of-range indexes and other component types leave it unchanged.
     */
    public static void applyLabelIndex(PaperModel.TextComp comp, int labelIndex) {
        if (comp == null || labelIndex < 0) {
            return;
        }
        if (comp instanceof PaperModel.LabelComp) {
            PaperModel.LabelComp labelComp = (PaperModel.LabelComp) comp;
            if (labelComp.labelIndex != labelIndex) {
                ArrayList<TemplateModel.Label> labels = labelComp.labels;
                if (labels != null && labels.size() > labelIndex) {
                    labelComp.labelIndex = labelIndex;
                }
            }
        }
    }

    /**
     * 写入文本，并从尾部截断放不下的文字
     */
    public static String fitText(PaperModel.TextComp comp, @NonNull String text) {
        // A null component or missing text info returns the text as given, without measuring.
        if (comp == null) {
            return text;
        }
        TextInfo textInfo = comp.textInfo;
        if (textInfo == null) {
            return text;
        }
        // textInfo receives the untrimmed text here; the cut version is only returned, so callers
        // such as applyFont write it back themselves.
        textInfo.setText(text);
        // The available width depends on the label's placement: no current label or a
        // beside-aligned label leaves the full width; a positive labelWidth is subtracted;
        // otherwise the label's text is measured as a prefix and only its icon width is
        // subtracted.
        int width = comp.width;
        String prefix = "";
        if (comp instanceof PaperModel.LabelComp) {
            PaperModel.LabelComp labelComp = (PaperModel.LabelComp) comp;
            TemplateModel.Label label = labelComp.getCurrentLabel();
            if (label != null && !labelComp.isBesideAlign()) {
                if (labelComp.labelWidth > 0) {
                    width = labelComp.width - labelComp.labelWidth;
                } else {
                    prefix = FormatUtils.nullToEmpty(label.text);
                    // 多行时每行都预留标签文字
                    if (comp.lines > 1 && !TextUtils.isEmpty(prefix)) {
                        // Example: prefix "Tel:" with 3 lines becomes "Tel:Tel:Tel:" before
                        // measuring.
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < comp.lines; i++) {
                            builder.append(prefix);
                        }
                        prefix = builder.toString();
                    }
                    width = labelComp.width - label.iconWidth;
                }
            }
        }
        TextPaint paint = TextFitUtils.createPaint(textInfo);
        // The checks treat measure.x as the number of lines and measure.y as the laid-out extent:
        // overflow means more lines than allowed (at least 1), or an extent beyond the height, or
        // beyond the component width for vertical text; a limit of 0 or less skips the extent
        // check.
        Point measure = TextFitUtils.measureLayout(paint, width, comp.height, prefix + text, textInfo.getLineSpacing(), textInfo.getLetterSpace(), textInfo.isVertical());
        boolean overflow = textInfo.isVertical() ? measure.x > Math.max(1, comp.lines) || comp.width > 0 && measure.y > comp.width : measure.x > Math.max(1, comp.lines) || comp.height > 0 && measure.y > comp.height;

        // Drops one trailing character per pass and measures again; the loop ends when the text
        // fits or is empty, or when the extent is 1 or less, which returns the current text
        // without checking it again.
        while (overflow && text.length() - 1 >= 0) {
            text = text.substring(0, text.length() - 1);
            measure = TextFitUtils.measureLayout(paint, width, comp.height, prefix + text, textInfo.getLineSpacing(), textInfo.getLetterSpace(), textInfo.isVertical());
            if (1 >= measure.y) {
                break;
            }
            overflow = textInfo.isVertical() ? measure.x > Math.max(1, comp.lines) || comp.width > 0 && measure.y > comp.width : measure.x > Math.max(1, comp.lines) || comp.height > 0 && measure.y > comp.height;
        }
        return text;
    }

    /**
     * A null model yields no fragment, so callers must check the result; the bundle lets the model
     * and flags survive fragment re-creation.
     */
    public static MeasureTextEditFragment newInstance(MeasureModel model, int maxCount, boolean voiceInput) {
        if (model == null) {
            return null;
        }
        MeasureTextEditFragment fragment = new MeasureTextEditFragment();
        Bundle args = new Bundle(4);
        args.putParcelable(SECTION_MODEL_KEY, model);
        args.putInt(MAX_COUNT_KEY, maxCount);
        args.putBoolean(VOICE_INPUT_KEY, voiceInput);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Each interface is checked on its own, so a host may implement any subset; the ones it
        // lacks stay null.
        if (context instanceof EditCallback) {
            editCallback = (EditCallback) context;
        } else {
            editCallback = null;
        }

        if (context instanceof ImageTextCallback) {
            imageTextCallback = (ImageTextCallback) context;
        } else {
            imageTextCallback = null;
        }

        if (context instanceof LabelSource) {
            labelSource = (LabelSource) context;
        } else {
            labelSource = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // onAttach has already run at this point in the fragment lifecycle, so the callbacks read
        // here are set whenever the host provides them.
        if (getArguments() != null) {
            model = getArguments().getParcelable(SECTION_MODEL_KEY);
            // Working copy; model stays as passed in so that confirmEdit can tell whether the text
            // changed.
            editModel = new MeasureModel(model);

            labelComp = null;
            labelIndex = -1;
            if (editCallback != null) {
                labelComp = editCallback.getLabelComp();
                if (labelComp != null) {
                    // The starting selection is the label the component already shows; it stays -1
                    // when there is no label component.
                    labelIndex = labelComp.labelIndex;
                }
            }

            imageTextComp = null;
            if (imageTextCallback != null) {
                imageTextComp = imageTextCallback.getImageTextComp2();
            }

            // Keys missing from the bundle read as 0 or false; a maxCount of 0 later means no hint
            // and a DEFAULT_MAX_LENGTH cap.
            maxCount = getArguments().getInt(MAX_COUNT_KEY);
            position = getArguments().getInt(POSITION_KEY);
            voiceInput = getArguments().getBoolean(VOICE_INPUT_KEY);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Plain Dialog with the app's no-title, no-frame style; its content is the view from
        // onCreateView.
        Dialog dialog = new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                //在dialog的onShow回调中进行requestFocus()操作

                if (editText != null) {
                    // The keyboard is requested only once the dialog window is showing, because
                    // showSoftInput needs the focused view to be in a visible window.
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();

                    showKeyboard();
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_measure_text_edit, container, false);

        editText = view.findViewById(R.id.edit_text);

        labelLayout = view.findViewById(R.id.label_layout);
        labelNameView = view.findViewById(R.id.txt_label_name);

        //换标签
        changeLabelView = view.findViewById(R.id.txt_label_change);
        // One shared listener dispatches by view id for change-label, cancel and confirm.
        changeLabelView.setOnClickListener(clickListener);

        // 取消, 确定
        View cancelButton = view.findViewById(R.id.edit_cancel);
        View confirmButton = view.findViewById(R.id.edit_ok);

        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);

        // Runs after all views are bound, because refreshAll reads editText and the label views.
        refreshAll();

        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Debounce across all three buttons: a click within 500 ms of the last accepted one is
            // dropped, e.g. with clicks at 1000 and 1300 ms only the first runs; rejected clicks
            // do not reset the timer.
            long diff = System.currentTimeMillis() - lastClickTime;
            if (diff < 500) {
                return;
            }
            lastClickTime = System.currentTimeMillis();

            int id = view.getId();
            if (id == R.id.edit_cancel) {
                onCancelClick();
            } else if (id == R.id.edit_ok) {
                confirmEdit();
            } else if (id == R.id.txt_label_change) {
                showLabelPicker();
            }
        }
    };

    @Override
    public void onDetach() {
        // Drops the host references so the detached fragment does not hold the activity; code that
        // uses them then skips the callback.
        super.onDetach();
        editCallback = null;
        imageTextCallback = null;
        labelSource = null;
    }

    /**
     * 在数据标签选择时回调
     */
    private void onLabelPicked(ArrayList<Pair<Integer, TemplateModel.Label>> list, DialogInterface dialog, int which) {
        // which is the row in the filtered list, so the pair's first value maps it back to the
        // index in labelComp.labels.
        selectLabel(list.get(which).first);
    }

    /**
     * 弹出标签修改对话框
     */
    private void showLabelPicker() {
        // Needs both a host callback and a label component; otherwise the click does nothing.
        if (editCallback == null) {
            return;
        }
        if (labelComp == null) {
            return;
        }

        if (!labelComp.canSelectLabel()) {
            //无法换标签
            changeLabelView.setVisibility(View.INVISIBLE);
            return;
        }

        // An empty list means each other label is already used; the button is hidden so it is not
        // offered again.
        ArrayList<Pair<Integer, TemplateModel.Label>> labelList = getSelectableLabels();
        if (labelList == null || labelList.isEmpty()) {
            //只有当前一个
            changeLabelView.setVisibility(View.INVISIBLE);
            return;
        }

        // Adapter over the filtered pairs; each inflated row stores its title TextView as its tag,
        // so recycled rows skip findViewById.
        BaseAdapter adapter = new BaseAdapter() {
            @Override
            public Pair<Integer, TemplateModel.Label> getItem(int position) {
                return labelList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getCount() {
                return labelList.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Pair<Integer, TemplateModel.Label> item = getItem(position);
                TextView itemView;
                if (convertView != null) {
                    itemView = (TextView) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_label_select, parent, false);
                    itemView = convertView.findViewById(R.id.item_title);
                    convertView.setTag(itemView);
                }
                itemView.setText(FormatUtils.nullToEmpty(item.second.name));
                return convertView;
            }
        };

        // The activity can be gone after detach, and no picker is shown then.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("选择新标签")
                .setAdapter(adapter, (dialog, id) -> {
                    MeasureTextEditFragment.this.onLabelPicked(labelList, dialog, id);
                });

        builder.create().show();
    }

    private void hideKeyboard() {
        // Uses the EditText's window token; any failure from the input method service is printed
        // and ignored.
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }

            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 是否包含该标签
    private boolean hasLabel(@NonNull List<TemplateModel.Label> list, String key, String value) {
        // A null key matches nothing. Labels match on key, and also on name unless value is empty,
        // in which case any label with that key counts; e.g. key K with an empty value matches a
        // used K label of any name.
        if (key == null) {
            return false;
        }
        for (TemplateModel.Label label : list) {
            //注意value可能为空
            if (key.equals(label.key)) {
                if (TextUtils.isEmpty(value)) {
                    return true;
                }

                if (value.equals(label.name)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 选择标签，根据标签key替换对应的内容
    private void selectLabel(int index) {
        // An out-of-range index or a missing label list leaves everything as it was.
        if (index < 0 || labelComp == null || labelComp.labels == null || index >= labelComp.labels.size()) {
            return;
        }
        // labelComp itself is not changed here; confirmEdit passes this pending index to the host.
        labelIndex = index;

        TemplateModel.Label label = labelComp.labels.get(index);

        // 根据label.key获取card数据中的默认值
        String defaultValue;
        if (label == null) {
            defaultValue = "";
            labelNameView.setText("");
        } else {
            labelNameView.setText(FormatUtils.nullToEmpty(label.name));
            // The new label's text starts from the value the card already holds for that key and
            // name, replacing what was typed.
            defaultValue = VCardStore.getInstance().getCard().getValueOfType(label.key, label.name);
        }

        if (editModel != null) {
            editModel.setText(defaultValue);
        }

        editText.setText(defaultValue);
        //将光标移动到文本的尾部
        try {
            editText.setSelection(editText.getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Switches the key listener and filters to the new label's input type.
        updateInputType();
    }

    // 取消编辑
    void onCancelClick() {
        cancelEdit();
    }

    /**
     * 语音输入
     */
    public void insertVoiceText(String text) {
        // Empty text or an unbound EditText is ignored before any analytics event is sent.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (editText == null) {
            return;
        }

        MobclickAgent.onEvent(getContext(), "voice_input");

        //语音输入
        try {
            // 获取选中项的索引值
            int startSelection = editText.getSelectionStart();
            // Replaces the current selection with the recognised text; with a plain cursor, start
            // equals end and the text is inserted there, and with no selection (-1) nothing is
            // inserted.
            int endSelection = editText.getSelectionEnd();
            if (startSelection < 0 || endSelection < 0) {
                return;
            }
            editText.getText().replace(startSelection, endSelection, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 确定编辑
     */
    private void confirmEdit() {

        // 更新文本
        editModel.setText(editText.getText().toString());

        // Without a host callback the text is neither reported nor stored, and the dialog just
        // closes.
        if (editCallback != null) {
            // 根据标签index切换标签显示
            int newLabelIndex = labelIndex;
            // A label change counts only when a label was chosen (index 0 or more) that differs
            // from the component's current one, e.g. labelIndex 2 against labelComp.labelIndex 0.
            boolean isLabelChange = newLabelIndex >= 0
                    && labelComp != null
                    && newLabelIndex != labelComp.labelIndex;

            // Unchanged text (null and empty count as equal) with no label change returns the
            // original model, so the host sees no edit.
            if (editModel.hasSameText(model) && !isLabelChange) {
                editCallback.onEditFinished(model);
            } else {
                // 将label数据写入点位数据中
                editCallback.updateLabelIndex(editModel, newLabelIndex);

                TemplateModel.Label currentLabel = null;
                // The value is stored in the card under the label the element will show: the
                // chosen label of a label component, otherwise the image-text component's current
                // label; in sub-label mode the component's sub text is stored under the sub
                // label's key instead of the edited text.
                if (labelComp != null && labelComp.getLabel(newLabelIndex) != null) {
                    currentLabel = labelComp.getLabel(newLabelIndex);
                } else if (imageTextComp != null) {
                    if (imageTextCallback == null || !imageTextCallback.hasSubLabel()) {
                        currentLabel = imageTextComp.getCurrentLabel();
                    } else {
                        // 写入次级标签数据
                        if (imageTextComp.subLabel != null && imageTextComp.subText != null
                                && !TextUtils.isEmpty(imageTextComp.subLabel.key)) {
                            VCardStore.getInstance().getCard().setValueOfType(
                                    imageTextComp.subLabel.key,
                                    imageTextComp.subText.getText(),
                                    imageTextComp.subLabel.name
                            );
                        }
                    }
                }

                // Labels without a key are not written to the card.
                if (currentLabel != null
                        && !TextUtils.isEmpty(currentLabel.key)) {
                    VCardStore.getInstance().getCard().setValueOfType(
                            currentLabel.key,
                            editModel.getText(),
                            currentLabel.name
                    );
                }
            }
        }

        // Dismisses whether or not a host callback was present.
        dismiss();
    }

    /**
     * 取消编辑
     */
    private void cancelEdit() {
        // Cancel reports the untouched original model and discards editModel.
        if (editCallback != null) {
            editCallback.onEditFinished(model);
        }

        //状态已保存后不执行
        if (isStateSaved()) {
            return;
        }

        dismiss();
    }

    /**
     * 键盘展开时，显示编辑框的前面
     */
    private void scrollToStart() {
        // Puts the cursor at the end, then scrolls the view back to its start after a delay so
        // that the beginning of long text is what shows.
        if (editText == null) {
            return;
        }

        //将光标移动到文本的尾部
        try {
            editText.setSelection(editText.getText().toString().length());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //推迟滚动到编辑框的前面
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.scrollTo(0, 0);
            }
        }, isFirstShow ? 150L : 50L);
        isFirstShow = false;
    }

    private void setEditFilters(@NonNull InputFilter[] filters) {
        // Filters are built from model, not editModel; both carry the same box and style fields,
        // because editModel is a copy of model.
        applyEditFilters(editText, model, maxCount, filters);

        // The hint reads "不超过30字" for a maxCount of 30; with 0 or less the hint is empty, while
        // the length cap falls back to DEFAULT_MAX_LENGTH.
        if (maxCount > 0) {
            editText.setHint("不超过" + maxCount + "字");
        } else {
            editText.setHint("");
        }
    }

    private static void applyEditFilters(
            EditText editText,
            MeasureModel textComp,
            int maxCount,
            @NonNull InputFilter[] filters) {
        // Without a model only the given filters apply, with neither a fit check nor a length cap.
        if (editText == null) {
            return;
        }
        if (textComp == null) {
            editText.setFilters(filters);
            return;
        }

        // 注意：TextFitFilter只做空间校验，不限制最大字数
        int count = filters.length;

        // 创建新数组
        int resultCount = count + 2;
        // The result is the type filters, followed by the fit check and then the length cap; e.g.
        // 2 type filters give an array of 4 with TextFitFilter at index 2 and the LengthFilter at
        // 3, and TextView runs them in that order on each edit.
        InputFilter[] result = new InputFilter[resultCount];

        // 复制原始数组
        System.arraycopy(filters, 0, result, 0, count);

        // 设置新添加的元素
        result[resultCount - 2] = new TextFitFilter(textComp);

        // 最大输入控制
        if (maxCount > 0) {
            result[resultCount - 1] = new InputFilter.LengthFilter(maxCount);
        } else {
            //即使没有，也设置一个默认值
            result[resultCount - 1] = new InputFilter.LengthFilter(DEFAULT_MAX_LENGTH);
        }

        editText.setFilters(result);
    }

    public static class TextFitFilter implements InputFilter {
        /**
         * The box, font and hint are read from this model on each call.
         */
        private final MeasureModel model;

        public TextFitFilter(@NonNull MeasureModel model) {
            this.model = model;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // A null source accepts nothing.
            if (source == null) {
                return "";
            }
            try {
                // Builds the text the field would hold after the edit (the part before dstart, the
                // inserted range, the part after dend) and measures it with the hint in front, as
                // in the element.
                String current = dest.toString();
                String prefix = this.model.hint != null ? this.model.hint : "";
                String head = current.substring(0, dstart);
                String insert = source.toString().substring(start, end);
                String tail = current.substring(dend);

                String target = head + insert + tail;

                TextPaint paint = buildPaint(this.model);
                Point measure = TextFitUtils.measureLayout(paint, this.model.width, this.model.height, prefix + target, this.model.lineSpacing, this.model.letterSpace, this.model.isVerticalLayout());
                boolean actLayoutOverflow = this.model.isVerticalLayout() ? measure.x > Math.max(1, this.model.lines) || this.model.width > 0 && measure.y > this.model.width : measure.x > Math.max(1, this.model.lines) || this.model.height > 0 && measure.y > this.model.height;

                // Each pass removes one character from the end of the inserted range only, so
                // existing text is never cut. Example: typing "cde" after "ab" where only "abc"
                // fits tries "abcd", then "abc", and returns "c". Deletions have an empty range
                // and pass through.
                while (actLayoutOverflow && target.length() - 1 >= 0 && end - 1 >= start) {
                    --end;
                    target = head + source.toString().substring(start, end) + tail;
                    measure = TextFitUtils.measureLayout(paint, this.model.width, this.model.height, prefix + target, this.model.lineSpacing, this.model.letterSpace, this.model.isVerticalLayout());
                    if (1 >= measure.y) {
                        break;
                    }
                    actLayoutOverflow = this.model.isVerticalLayout() ? measure.x > Math.max(1, this.model.lines) || this.model.width > 0 && measure.y > this.model.width : measure.x > Math.max(1, this.model.lines) || this.model.height > 0 && measure.y > this.model.height;
                }

                // Returns only source from start to the reduced end; an empty result rejects the
                // insertion.
                return FormatUtils.subSequenceWithSpans(source, start, end);
            } catch (Exception e) {
                // On any error the edit goes through as typed, because a null return tells
                // TextView to keep the source unchanged.
                AppLog.printError(e);
                return null;
            }
        }

        /**
         * Cuts the model's text from the end until it fits, using the same measurement and
         * overflow test as filter; null text gives "", and on an error the text cut so far is
         * returned. The model itself is not changed.
         */
        public static String trimToModel(@NonNull MeasureModel model) {
            String text = model.getText() == null ? "" : model.getText();

            try {
                String prefix = model.hint != null ? model.hint : "";
                TextPaint paint = buildPaint(model);
                Point measure = TextFitUtils.measureLayout(paint, model.width, model.height, prefix + text, model.lineSpacing, model.letterSpace, model.isVerticalLayout());
                boolean overflow = model.isVerticalLayout() ? measure.x > Math.max(1, model.lines) || model.width > 0 && measure.y > model.width : measure.x > Math.max(1, model.lines) || model.height > 0 && measure.y > model.height;

                while (overflow && text.length() - 1 >= 0) {
                    text = text.substring(0, text.length() - 1);
                    Point sized = TextFitUtils.measureLayout(paint, model.width, model.height, prefix + text, model.lineSpacing, model.letterSpace, model.isVerticalLayout());
                    if (1 >= sized.y) {
                        break;
                    }
                    overflow = model.isVerticalLayout() ? sized.x > Math.max(1, model.lines) || model.width > 0 && sized.y > model.width : sized.x > Math.max(1, model.lines) || model.height > 0 && sized.y > model.height;
                }
            } catch (Exception e) {
                AppLog.printError(e);
            }

            return text;
        }
    }

    private void showKeyboard() {
        // Called from the dialog's onShow after focus is requested; errors are printed and
        // ignored.
        try {
            Context context = getContext();
            if (context == null) {
                return;
            }

            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }

            imm.showSoftInput(editText, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 设置字体
    private void applyTypeface() {
        if (editText == null) {
            return;
        }

        Typeface typeface;

        // A model font is resolved with the model's style; with no model or no font, the default
        // typeface is used without style.
        if (model != null && !TextUtils.isEmpty(model.font)) {
            typeface = FontManager.getInstance().resolveTypeface(model.font, model.style);
        } else {
            //默认字体
            typeface = Typeface.DEFAULT;
        }

        editText.setTypeface(typeface);
    }

    //刷新标签
    private void refreshLabelView() {
        // The label row follows the component kind: a label component always shows its row, with
        // the change button only when alternatives exist; an image-text component shows its sub
        // label or main label name and never offers a change; otherwise the row is gone.
        if (labelLayout == null) {
            return;
        }

        if (labelComp != null) {
            TemplateModel.Label label = labelComp.getCurrentLabel();
            if (label == null) {
                labelNameView.setText("");
            } else {
                labelNameView.setText(FormatUtils.nullToEmpty(label.name));
            }

            ArrayList<Pair<Integer, TemplateModel.Label>> labelList = getSelectableLabels();
            if (!labelComp.canSelectLabel()
                    || labelList == null
                    || labelList.size() <= 0) {
                changeLabelView.setVisibility(View.INVISIBLE);
            } else {
                changeLabelView.setVisibility(View.VISIBLE);
            }
            labelLayout.setVisibility(View.VISIBLE);
        } else if (imageTextComp != null) {
            changeLabelView.setVisibility(View.INVISIBLE);

            //组合图文，显示次级标签
            if (imageTextCallback != null && imageTextCallback.hasSubLabel()) {
                // In sub-label mode without a sub label, the row's visibility is left as it was.
                if (imageTextComp.subLabel != null) {
                    labelNameView.setText(FormatUtils.nullToEmpty(imageTextComp.subLabel.name));
                    labelLayout.setVisibility(View.VISIBLE);
                }
            } else if (imageTextComp.label != null) {
                labelNameView.setText(FormatUtils.nullToEmpty(imageTextComp.label.name));
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                labelLayout.setVisibility(View.GONE);
            }
        } else {
            labelLayout.setVisibility(View.GONE);
        }
    }

    ArrayList<Pair<Integer, TemplateModel.Label>> getSelectableLabels() {
        // Null for components that cannot switch labels; callers treat null like an empty list.
        if (labelComp == null || !labelComp.canSelectLabel()) {
            return null;
        }

        //下列标签不可用
        ArrayList<TemplateModel.Label> disabledLabels = null;
        // Labels used elsewhere, plus the one currently chosen, are excluded.
        if (labelSource != null) {
            disabledLabels = labelSource.getUsedLabels(labelComp);
        }
        if (disabledLabels == null) {
            disabledLabels = new ArrayList<>();
        }

        if (labelComp != null) {
            TemplateModel.Label currentLabel = null;
            // A pending pick that differs from the component's label is the one excluded; e.g.
            // with the component on 0 and a pending 2, label 2 is hidden and 0 is listed unless
            // used elsewhere.
            if (labelIndex >= 0
                    && labelComp != null
                    && labelIndex != labelComp.labelIndex) {
                //使用选择的标签
                currentLabel = labelComp.getLabel(labelIndex);
            } else {
                currentLabel = labelComp.getCurrentLabel();
            }
            if (currentLabel != null) {
                disabledLabels.add(currentLabel);
            }
        }

        ArrayList<Pair<Integer, TemplateModel.Label>> labelList = new ArrayList<>();
        // Each pair keeps the label's index in labelComp.labels, which selectLabel needs after
        // filtering.
        for (int i = 0; i < labelComp.labels.size(); ++i) {
            TemplateModel.Label label = labelComp.labels.get(i);
            if (!hasLabel(disabledLabels, label.key, label.name)) {
                labelList.add(new Pair<>(i, label));
            }
        }
        return labelList;
    }

    /**
     * 标签名 + 文本内容
     */
    public static class MeasureModel implements Parcelable {
        /**
         * Snapshot of an element's text box and text style, used for measuring and passed through
         * the fragment arguments.
         */
        private String uuid;
        /**
         * width is the room left for typed text; the factories shrink it for padding and label
         * areas.
         */
        private int width;
        private int height;

        private int lines;
        private String text;
        private int style;
        private float size;
        private float sizeMin;

        private int align;
        private int color;
        private String font;
        //行间距
        private float lineSpacing;
        //字间距
        private float letterSpace;

        // 阴影半径, // 阴影偏移量, // 阴影颜色
        private float radius, dx, dy;
        private int shadowColor;

        /**
         * hint is text measured in front of the input, such as a label's text; holdLeft makes
         * trimToFit take the hint's width off width instead.
         */
        private String hint = "";
        //保留标签左侧
        private boolean holdLeft;

        /**
         * Reads the fields in exactly the order writeToParcel writes them; a new field must go at
         * the same place in both.
         */
        protected MeasureModel(Parcel in) {
            uuid = in.readString();
            width = in.readInt();
            height = in.readInt();
            lines = in.readInt();
            text = in.readString();
            style = in.readInt();
            size = in.readFloat();
            sizeMin = in.readFloat();
            align = in.readInt();
            color = in.readInt();
            font = in.readString();
            lineSpacing = in.readFloat();
            radius = in.readFloat();
            dx = in.readFloat();
            dy = in.readFloat();
            shadowColor = in.readInt();
            letterSpace = in.readFloat();
            hint = in.readString();
            holdLeft = in.readByte() != 0;
        }

        public static final Creator<MeasureModel> CREATOR = new Creator<MeasureModel>() {
            @Override
            public MeasureModel createFromParcel(Parcel in) {
                return new MeasureModel(in);
            }

            @Override
            public MeasureModel[] newArray(int size) {
                return new MeasureModel[size];
            }
        };

        public static MeasureModel forAsset(Asset asset, int width, int height) {
            // Date asset text: a fixed single line at size 12 with no minimum size, no font and no
            // shadow offset, using the date pattern's text and shadow colours.
            MeasureModel model = new MeasureModel(asset.getAssetuuid(), asset.getDateStr(),
                    2,
                    DatePattern.TEXT_COLOR,
                    null,
                    12.0F,
                    0.0F,
                    0,
                    1,
                    width,
                    height,
                    0.0F,
                    0.0F,
                    0.0F,
                    0.0F,
                    DatePattern.SHADOW_COLOR,
                    0.0F
            );

            // Each factory runs the same three steps: set the hint, replace nulls, then size the
            // font and settle the width.
            model.setHintAndHoldLeft("", false);
            ensureTextDefaults(model);
            trimToFit(model);
            return model;
        }

        public static MeasureModel fromTextComp(PaperModel.TextComp textComp, int paddingRight) {
            if (textComp == null || textComp.textInfo == null) {
                return null;
            }
            // A paddingRight above 0 narrows the box, clamped at 0: width 200 with padding 30
            // gives 170, and padding 250 gives 0.
            int mWidth = textComp.width;
            if (paddingRight > 0) {
                mWidth = Math.max(0, mWidth - paddingRight);
            }

            MeasureModel model = new MeasureModel(
                    textComp.uuid,
                    textComp.textInfo.getText(),
                    textComp.textInfo.getAlign(),
                    textComp.textInfo.getColor(),
                    textComp.textInfo.getFont(),
                    textComp.textInfo.getSize(),
                    textComp.textInfo.getSizeMin(),
                    textComp.textInfo.getStyle(),
                    textComp.lines,
                    mWidth,
                    textComp.height,
                    textComp.textInfo.getLineSpacing(),
                    textComp.textInfo.getRadius(),
                    textComp.textInfo.getDx(),
                    textComp.textInfo.getDy(),
                    textComp.textInfo.getShadowColor(),
                    textComp.textInfo.getLetterSpace()
            );
            model.setHintAndHoldLeft("", false);
            ensureTextDefaults(model);
            trimToFit(model);
            return model;
        }

        public static MeasureModel fromLabelComp(PaperModel.LabelComp labelComp) {
            if (labelComp == null || labelComp.textInfo == null) {
                return null;
            }

            String hint = "";
            TemplateModel.Label label = labelComp.getCurrentLabel();
            boolean holdLeft = false;

            int mWidth = labelComp.width;
            // No current label, or a beside-aligned label: the label takes no room, so the
            // component is handled as plain text.
            if (label == null || labelComp.isBesideAlign()) {
                //左右对齐，忽略标签
                return fromTextComp(labelComp, 0);
            } else {
                if (labelComp.labelWidth > 0) {
                    //预留标签宽度，避免拉伸到标签区域
                    mWidth -= labelComp.labelWidth;
                    hint = "";
                } else {
                    //只预留图标宽度
                    hint = FormatUtils.nullToEmpty(label.text);
                    // Example: width 300 and iconWidth 40 leave 260, with the label text as the
                    // hint measured in front of the input.
                    mWidth -= label.iconWidth;
                }

                // When set, trimToFit also subtracts the hint's measured width and drops the hint,
                // provided the hint is not empty.
                holdLeft = labelComp.labelHoldLeft();
            }

            MeasureModel model = new MeasureModel(
                    labelComp.uuid,
                    labelComp.textInfo.getText(),
                    labelComp.textInfo.getAlign(),
                    labelComp.textInfo.getColor(),
                    labelComp.textInfo.getFont(),
                    labelComp.textInfo.getSize(),
                    labelComp.textInfo.getSizeMin(),
                    labelComp.textInfo.getStyle(),
                    labelComp.lines,
                    mWidth,
                    labelComp.height,
                    labelComp.textInfo.getLineSpacing(),
                    labelComp.textInfo.getRadius(),
                    labelComp.textInfo.getDx(),
                    labelComp.textInfo.getDy(),
                    labelComp.textInfo.getShadowColor(),
                    labelComp.textInfo.getLetterSpace()
            );

            model.setHintAndHoldLeft(hint, holdLeft);
            ensureTextDefaults(model);
            trimToFit(model);
            return model;
        }

        /**
         * Sets every field except hint and holdLeft, which keep their defaults of "" and false
         * until setHintAndHoldLeft.
         */
        private MeasureModel(String uuid,
                             String text,
                             int align,
                             int color,
                             String font,
                             float size,
                             float sizeMin,
                             int style,
                             int lines,
                             int width,
                             int height,
                             float lineSpacing,
                             float radius,
                             float dx,
                             float dy,
                             int shadowColor,
                             float letterSpace) {
            this.uuid = uuid;
            this.align = align;
            this.color = color;
            this.font = font;
            this.lines = lines;
            this.size = size;
            this.sizeMin = sizeMin;
            this.style = style;
            this.text = text;
            this.width = width;
            this.height = height;
            this.lineSpacing = lineSpacing;
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.shadowColor = shadowColor;
            this.letterSpace = letterSpace;
        }

        /**
         * Copies every field, including hint and holdLeft; a null source leaves all defaults.
         */
        MeasureModel(MeasureModel model) {
            if (model == null) {
                return;
            }
            this.uuid = model.getUuid();
            this.align = model.align;
            this.color = model.color;
            this.font = model.font;
            this.lines = model.lines;
            this.size = model.size;
            this.sizeMin = model.sizeMin;
            this.style = model.style;
            this.text = model.text;
            this.width = model.width;
            this.height = model.height;
            this.lineSpacing = model.lineSpacing;
            this.radius = model.radius;
            this.dx = model.dx;
            this.dy = model.dy;
            this.shadowColor = model.shadowColor;
            this.letterSpace = model.letterSpace;

            this.hint = model.hint;
            this.holdLeft = model.holdLeft;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getUuid() {
            return this.uuid;
        }

        public void setStyle(int style) {
            this.style = style;
        }

        public int getAlign() {
            return align;
        }

        public void setAlign(int align) {
            this.align = align;
        }

        // 对齐方式含0x10或0x20位时为竖排
        public boolean isVerticalLayout() {
            return (this.align & 0x10) != 0 || (this.align & 0x20) != 0;
        }

        public int getStyleValue() {
            return style;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getFont() {
            return font;
        }

        public void setFont(String font) {
            this.font = font;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getLinesValue() {
            return lines;
        }

        public void setLines(int lines) {
            this.lines = lines;
        }

        public float getSize() {
            return size;
        }

        public void setSize(float size) {
            this.size = size;
        }

        public float getSizeMin() {
            return sizeMin;
        }

        public void setSizeMin(float sizeMin) {
            this.sizeMin = sizeMin;
        }

        public float getDx() {
            return dx;
        }

        public float getDy() {
            return dy;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public float getLineSpacingValue() {
            return lineSpacing;
        }

        public void setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public float getLetterSpaceValue() {
            return letterSpace;
        }

        public void setLetterSpace(float letterSpace) {
            this.letterSpace = letterSpace;
        }

        public float getRadiusValue() {
            return radius;
        }

        public int getShadowColorValue() {
            return shadowColor;
        }

        public String getHintText() {
            return hint;
        }

        public MeasureModel setHintAndHoldLeft(String hint, boolean holdLeft) {
            this.hint = hint;
            this.holdLeft = holdLeft;
            return this;
        }

        public boolean hasSameText(MeasureModel other) {
            // Null and empty text count as equal; e.g. null against "" is the same, while "a"
            // against "A" is not.
            if (other == null) {
                return false;
            }
            if (TextUtils.isEmpty(text)) {
                return TextUtils.isEmpty(other.text);
            } else {
                return text.equals(other.text);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order must match the Parcel constructor.
            dest.writeString(uuid);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeInt(lines);
            dest.writeString(text);
            dest.writeInt(style);
            dest.writeFloat(size);
            dest.writeFloat(sizeMin);
            dest.writeInt(align);
            dest.writeInt(color);
            dest.writeString(font);
            dest.writeFloat(lineSpacing);
            dest.writeFloat(radius);
            dest.writeFloat(dx);
            dest.writeFloat(dy);
            dest.writeInt(shadowColor);
            dest.writeFloat(letterSpace);
            dest.writeString(hint);
            dest.writeByte(holdLeft ? (byte) 1 : (byte) 0);
        }


    }

    private void refreshAll() {
        // Order matters: the input type and filters are installed before setText, so the initial
        // text passes through the fit and length filters, and scrollToStart then places the cursor
        // and the scroll.
        applyTypeface();

        // 刷新标签名称
        refreshLabelView();

        updateInputType();

        editText.setText(model != null && model.getText() != null ? model.getText() : "");

        scrollToStart();
    }

    private void updateInputType() {
        if (editText == null) {
            return;
        }

        //设置输入类型
        String valueType = "";
        // The input type comes from the image-text sub label or current label when there is no
        // label component, otherwise from the pending label at labelIndex; any other case leaves
        // an empty type, and the key listener and type filters both derive from it.
        if (labelComp == null && imageTextComp != null) {
            //组合图文
            if (imageTextCallback != null && imageTextCallback.hasSubLabel()) {
                //次级
                if (imageTextComp.getSubLabel() != null) {
                    valueType = imageTextComp.getSubLabel().inputType;
                }
            } else {
                if (imageTextComp.getCurrentLabel() != null) {
                    valueType = imageTextComp.getCurrentLabel().inputType;
                }
            }
        } else if (labelComp != null && labelIndex >= 0 && labelComp.labels != null && !labelComp.labels.isEmpty() && labelIndex < labelComp.labels.size()) {
            TemplateModel.Label label = labelComp.labels.get(labelIndex);
            if (label != null) {
                valueType = label.inputType;
            }
        }
        //按标签的输入类型设置键盘
        editText.setKeyListener(VCardStore.getKeyListener(valueType));

        //输入过滤器
        setEditFilters(VCard.createFilters(valueType));
    }

    //安全检查，否则崩溃
    private static void ensureTextDefaults(MeasureModel model) {
        // Later measurement joins hint and text, so both are made non-null: null text becomes "",
        // and a null hint becomes "" with holdLeft cleared.
        if (model == null) {
            return;
        }

        if (model.getText() == null) {
            model.setText("");
        }

        if (model.getHintText() == null) {
            model.setHintAndHoldLeft("", false);
        }
    }

    private static void trimToFit(MeasureModel model) {
        if (model == null) {
            return;
        }
        // The size is set first, because the hint width below is measured with a paint built from
        // it.
        model.setSize(computeSize(model));
        // 保留标签左侧时，将标签文字宽度从可用宽度中扣除
        if (model.holdLeft && !TextUtils.isEmpty(model.hint)) {
            // The hint then stops being a prefix: its width comes off the box once, e.g. width 260
            // with a hint measuring 57.6 becomes 202, and later measurements no longer put it in
            // front.
            int hintWidth = Math.round(TextFitUtils.measureMaxLineWidth(buildPaint(model), model.width, model.hint, model.lineSpacing));
            model.hint = "";
            model.width = Math.max(0, model.width - hintWidth);
            model.holdLeft = false;
        }
    }

    private static float computeSize(MeasureModel model) {
        if (model.getSizeMin() > 0.0F && model.lines <= 1) {
            return model.getSizeMin();
        } else {
            return TextFitUtils.computeFontSize(buildPaint(model), model.width, model.height, model.lines, model.lineSpacing, model.isVerticalLayout());
        }
    }

    private static TextPaint buildPaint(MeasureModel model) {
        // The paint uses the larger of size and sizeMin, and ignores letter spacing for vertical
        // text.
        return TextFitUtils.createTextPaint(Math.max(model.getSizeMin(), model.getSize()), model.getFont(), model.getStyleValue(), model.getRadiusValue(), model.getDx(), model.getDy(), model.getShadowColorValue(), model.isVerticalLayout() ? 0.0F : model.getLetterSpaceValue());
    }
}
