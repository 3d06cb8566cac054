/*
 * Shows a list of editable card fields and choosable labels merged from several papers, then
 * writes the chosen labels back into those papers. The attached context, when it implements
 * LabelsEditFragment.LabelsEditListener, supplies the papers and receives them again through
 * savePapers. LabelAdapter merges the papers into one LabelSetSelection and renders it as a
 * basic-info header, one row per slot, a label section header and one row per label. Text typed
 * into rows goes through PropertyTextWatcher into the shared VCard from VCardStore and, for slot
 * rows, into the slot's text component. confirmSelection checks the selection count and unfilled
 * fields, assigns the selected labels to label components in display order, and only then saves;
 * LabelDragCallback can reorder label rows and so changes that order.
 */
package com.pririto.custom.card;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.edit.MeasureTextEditFragment;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.Collections;

public class LabelSelectFragment extends BaseFragment {
    /**
     * Only MODE_SELECT is ever tested, in isSelectionMode, so any other value behaves as the
     * normal mode.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SELECT = 1;
    private static final String ARG_MODE_KEY = "ARG_MODE";

    /**
     * Papers last taken from the host or passed to updatePapers. Null when there is no host or
     * none were given, and confirmSelection then skips all of its checks.
     */
    private ArrayList<PaperModel> papers;
    /**
     * Read from the arguments in onCreate and replaced by updatePapers. Stays 0 (MODE_NORMAL) when
     * no arguments are set.
     */
    private int mode;
    /**
     * Set only while attached to a context that implements the listener, and cleared in onDetach.
     * While it is null, no papers are loaded and none are saved.
     */
    private LabelsEditFragment.LabelsEditListener host;
    /**
     * Created once per fragment and kept when the view is recreated; onCreateView attaches it to
     * each new RecyclerView, and its selection carries over setPapers calls for labels still
     * present.
     */
    private final LabelAdapter adapter = new LabelAdapter();
    RecyclerView recyclerView;

    /**
     * Adapter callbacks handled by the fragment; only the required-label tap and the selection cap
     * give feedback, both as toasts.
     */
    final SelectionListener listener = new SelectionListener() {
        @Override
        public void onLabelToggled(LabelAdapter.LabelViewHolder viewHolder, TemplateModel.Label label, boolean selected) {
        }

        @Override
        public void onRequiredLabelTapped(LabelAdapter.LabelViewHolder viewHolder, TemplateModel.Label label) {
            if (null == label) {
                return;
            }
            // The adapter calls this only for required labels, which can never be deselected; the
            // toast tells the user so.
            if (label.needFilled()) {
                showToast("必填标签无法取消");
            }
        }

        @Override
        public void onPropertyClicked(LabelAdapter.PropertyViewHolder viewHolder, PaperModel.LabelSlot slot) {
        }

        @Override
        public void onMaxSelectionReached() {
            // Uses the same cap that onLabelItemClick enforces, the number of merged label
            // components. For example, 3 components allow 3 selected labels, counting the
            // preselected required ones.
            int maxCount = adapter.currentLabelSet() != null ? adapter.currentLabelSet().labelComps.size() : 0;
            showToast("只能选择" + maxCount + "个标签");
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement the listener leaves host null, so loadPapers shows an
        // empty list and confirmSelection saves nothing.
        if (context instanceof LabelsEditFragment.LabelsEditListener) {
            host = (LabelsEditFragment.LabelsEditListener) context;
        } else {
            host = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the mode keeps its current value, which for a new instance is
        // MODE_NORMAL.
        if (null != getArguments()) {
            this.mode = getArguments().getInt(ARG_MODE_KEY);
        }
        // Wired before any view exists, so the adapter has its callbacks by the time rows are
        // first bound.
        adapter.setListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_init, container, false);
        // bindViews must run first, because setupRecyclerView and loadPapers both use
        // recyclerView.
        bindViews(view);
        // An empty click listener makes the root clickable, so taps on blank areas are consumed
        // here and do not reach views behind this fragment.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setupRecyclerView();
        loadPapers();
        return view;
    }

    private void loadPapers() {
        // Fetches the papers from the host each time the view is created, so a recreated view is
        // built from the host's current papers.
        this.papers = null == host ? null : host.getPapers();
        adapter.setPapers(papers);
        // The adapter is attached only after setPapers, so the first layout already sees the
        // merged row counts.
        recyclerView.setAdapter(adapter);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.layout_data);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

    private boolean isSelectionMode() {
        return (MODE_SELECT == this.mode);
    }

    /**
     * The mode is passed through the arguments bundle so that onCreate can read it back, including
     * when the system recreates the fragment.
     */
    public static LabelSelectFragment newInstance(int mode) {
        LabelSelectFragment fragment = new LabelSelectFragment();
        Bundle args = new Bundle(2);
        args.putInt(ARG_MODE_KEY, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.host = null;
    }

    /**
     * Holds one merged LabelSetSelection and shows it as rows in a fixed order: the basic-info
     * header at 0, slot rows at 1..S, the label section header at S+1 and label rows from S+2,
     * where S is the slot count. selectedLabels records the chosen labels; required ones are added
     * in setPapers and cannot be removed by taps.
     */
    private static class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final String TAG = "h$d";

        private SelectionListener listener;

        private static final int TYPE_HEADER_FIRST = 1;
        private static final int TYPE_PROPERTY = 2;
        private static final int TYPE_SECTION_HEADER = 3;//标签
        private static final int TYPE_LABEL = 4;

        /**
         * Null until setPapers receives a non-empty list; while it is null the adapter reports
         * zero items.
         */
        private PaperModel.LabelSetSelection labelSet;
        /**
         * Chosen labels in the order they were picked. confirmSelection does not use this order;
         * it reads them in the order of labelSet.labels.
         */
        private final ArrayList<TemplateModel.Label> selectedLabels = new ArrayList<>();

        public LabelAdapter() {
        }

        /**
         * Merges every paper's label set into the one returned by the first paper. Slots and label
         * components of later papers are appended in paper order. Their labels are added only when
         * no label with the same key and name (isSameKeyName) is already present. For example,
         * papers with labels [A,B] and [B',C], where B' matches B, give [A,B,C].
         */
        public void setPapers(ArrayList<PaperModel> papers) {
            // A null or empty list clears labelSet but leaves selectedLabels as it was.
            if (null == papers || papers.isEmpty()) {
                this.labelSet = null;
                return;
            }
            PaperModel.LabelSetSelection labelSet = papers.get(0).getLabelSetSelect();
            for (int i = 1; i < papers.size(); i++) {
                PaperModel.LabelSetSelection ps = papers.get(i).getLabelSetSelect();
                labelSet.slots.addAll(ps.slots);
                labelSet.labelComps.addAll(ps.labelComps);
                //去重合并
                for (TemplateModel.Label pl : ps.labels) {
                    boolean duplicate = false;
                    for (TemplateModel.Label l : labelSet.labels) {
                        if (pl.isSameKeyName(l)) {
                            duplicate = true;
                            break;
                        }
                    }
                    if (!duplicate) {
                        labelSet.labels.add(pl);
                    }
                }
            }
            // 排序
            Collections.sort(labelSet.slots, (PaperModel.LabelSlot slot1, PaperModel.LabelSlot slot2) ->
                    compareEntries(slot1, slot2));

            // Both sorts put required entries ahead of optional ones. Collections.sort is stable,
            // so each group keeps its merged order. The label order is also the row order, and the
            // pre-selection loop below depends on it.
            Collections.sort(labelSet.labels, (TemplateModel.Label label1, TemplateModel.Label label2) ->
                    compareLabels(label1, label2));

            // In the second and later papers, every label component with a non-empty group name is
            // pointed at the merged, sorted list object itself. Drag reordering and the labelIndex
            // lookup in confirmSelection therefore work on that same list. The first paper's
            // components are not touched by this loop.
            for (int i = 1; i < papers.size(); i++) {
                ArrayList<PaperModel.LabelComp> labelComps = papers.get(i).getLabelComps();
                for (PaperModel.LabelComp labelComp : labelComps) {
                    if (TextUtils.isEmpty(labelComp.groupName)) {
                        continue;
                    }
                    labelComp.labels = labelSet.labels;
                }
            }

            // Pre-selects every required label. The loop stops at the first optional label, which
            // only works because the sort above puts required labels first. Labels missing from
            // the merged list are dropped from selectedLabels first, and the contains check keeps
            // a repeated call from adding a label twice.
            this.selectedLabels.retainAll(labelSet.labels);
            for (TemplateModel.Label label : labelSet.labels) {
                if (label.needFilled()) {
                    if (!this.selectedLabels.contains(label)) {
                        this.selectedLabels.add(label);
                    }
                } else {
                    break;
                }
            }

            this.labelSet = labelSet;
        }

        /**
         * Puts slots with required labels first and treats two slots of the same kind as equal.
         * For example, (optional, required) returns 1, which moves the required slot ahead.
         */
        private static int compareEntries(PaperModel.LabelSlot slot1, PaperModel.LabelSlot slot2) {
            boolean b1 = slot1.isLabelNeedFilled();
            boolean b2 = slot2.isLabelNeedFilled();
            if (b1 == b2) {
                return 0;
            }
            if (b1) {
                return -1;
            }
            return 1;
        }

        /**
         * Same ordering as compareEntries, applied to labels through needFilled.
         */
        private static int compareLabels(TemplateModel.Label label1, TemplateModel.Label label2) {
            boolean b1 = label1.needFilled();
            boolean b2 = label2.needFilled();
            if (b1 == b2) {
                return 0;
            }
            if (b1) {
                return -1;
            }
            return 1;
        }

        public void setListener(SelectionListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemViewType(int position) {
            // Maps a position to a row kind. With 3 slots: 0 is the first header, 1 to 3 are
            // slots, 4 is the label section header and 5 onward are labels. labelSet is non-null
            // here, because getItemCount returns 0 when it is null.
            if (0 == position) {
                return TYPE_HEADER_FIRST;
            }
            if (position > 0 && position <= this.labelSet.slots.size()) {
                return TYPE_PROPERTY;
            }
            if (position == this.labelSet.slots.size() + 1) {
                return TYPE_SECTION_HEADER;
            }
            return TYPE_LABEL;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof LabelAdapter.PropertyViewHolder) {
                PropertyViewHolder propertyViewHolder = (PropertyViewHolder) holder;
                // Slot rows start after the first header, so position 1 shows slot 0.
                int deltaPosition = position - 1;
                PaperModel.LabelSlot entry = this.labelSet.slots.get(deltaPosition);
                bindPropertyItem(propertyViewHolder, entry);
            } else if (holder instanceof LabelAdapter.LabelViewHolder) {
                LabelViewHolder labelHolder = (LabelViewHolder) holder;
                // Removes the first header and the S slots, then the section header. With 3 slots,
                // position 5 gives 5-1-3=1 and then label index 0.
                int deltaPlacArray = position - 1 - this.labelSet.slots.size();
                int deltaPositionLabel = deltaPlacArray - 1;
                TemplateModel.Label label = this.labelSet.labels.get(deltaPositionLabel);
                bindLabelItem(labelHolder, label);
            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder sectionHolder = (HeaderViewHolder) holder;
                // Both header kinds share HeaderViewHolder, so the position decides which texts
                // the holder receives.
                if (position == 0) {
                    HeaderViewHolder.getSpaceLine(sectionHolder).setVisibility(View.GONE);
                    HeaderViewHolder.getTitleText(sectionHolder).setText("基本信息");
                    HeaderViewHolder.getTipText(sectionHolder).setText("");
                } else {
                    HeaderViewHolder.getSpaceLine(sectionHolder).setVisibility(View.VISIBLE);
                    HeaderViewHolder.getTitleText(sectionHolder).setText("标签信息");
                    if (null != labelSet) {
                        // Builds an HTML tip asking for labelCompCount() labels, with a red
                        // selected count added only when at least one label is chosen. For
                        // example, 3 and 2 give 请选择3个标签 followed by a red (已选2).
                        StringBuilder sb = new StringBuilder();
                        sb.append("请选择");
                        sb.append(labelSet.labelCompCount());
                        sb.append("个标签");
                        if (this.selectedLabels.size() > 0) {
                            sb.append("<font color='#fa5056'>(已选");
                            sb.append(this.selectedLabels.size());
                            sb.append(")</font>");
                        }
                        Spanned tip = Html.fromHtml(sb.toString());
                        HeaderViewHolder.getTipText(sectionHolder).setText(tip);
                    } else {
                        HeaderViewHolder.getTipText(sectionHolder).setText("");
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            if (null == this.labelSet) {
                return 0;
            }
            // With no labels, the section header is dropped as well, leaving the first header plus
            // one row per slot. Otherwise there are two headers plus the slots plus the labels;
            // for example, 3 slots and 4 labels give 9 rows.
            if (this.labelSet.labels.isEmpty()) {
                return this.labelSet.slots.size() + 1;
            }
            return this.labelSet.slots.size() + 1 + 1 + this.labelSet.labels.size();
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch (viewType) {
                case TYPE_HEADER_FIRST: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_label_header, parent, false);
                    holder = new HeaderViewHolder(itemView);
                    break;
                }
                case TYPE_PROPERTY: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_vcard_property_edit, parent, false);
                    holder = new PropertyViewHolder(itemView);
                    break;
                }
                // The section header inflates the same layout as the first header; only
                // onBindViewHolder tells the two apart, by position.
                case TYPE_SECTION_HEADER: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_label_header, parent, false);
                    holder = new HeaderViewHolder(itemView);
                    break;
                }
                // Any view type not matched above, including TYPE_LABEL, gets a label row.
                default: {
                    View itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_label, parent, false);
                    holder = new LabelViewHolder(itemView);
                }
            }
            return holder;
        }

        private void bindLabelItem(LabelViewHolder labelViewHolder, TemplateModel.Label label) {
            // Runs before any setText. A recycled holder still carries the watcher and filters
            // from the label it showed before, and setText below would otherwise pass through
            // them. The new watcher is attached only after the value has been loaded.
            MoneyFormatter.setTextWatcher(LabelViewHolder.getValueInput(labelViewHolder), null);
            LabelViewHolder.getValueInput(labelViewHolder).setFilters(VCard.createFilters("text"));
            if (null == label) {
                LabelViewHolder.getNameText(labelViewHolder).setText("");
                LabelViewHolder.getValueInput(labelViewHolder).setText("");
                LabelViewHolder.getValueInput(labelViewHolder).setHint("");
                labelViewHolder.itemView.setOnClickListener(null);
            } else {
                // The selected state is read from selectedLabels on every bind, so a rebind after
                // a toggle shows the current state.
                labelViewHolder.itemView.setSelected(this.selectedLabels.contains(label));

                // Label rows read and write their value only through the shared VCard, keyed by
                // the label's key and name.
                VCard card = VCardStore.getInstance().getCard();
                if (label.needFilled()) {
                    Spanned spannedName = Html.fromHtml("<font color='#fa5056'>*</font>" + FormatUtils.nullToEmpty(label.name));
                    LabelViewHolder.getNameText(labelViewHolder).setText(spannedName);
                    LabelViewHolder.getValueInput(labelViewHolder).setText(FormatUtils.nullToEmpty(card.getValueOfType(label.key, label.name)));
                    LabelViewHolder.getValueInput(labelViewHolder).setHint("必填");
                } else {
                    LabelViewHolder.getNameText(labelViewHolder).setText(FormatUtils.nullToEmpty(label.name));
                    LabelViewHolder.getValueInput(labelViewHolder).setText(FormatUtils.nullToEmpty(card.getValueOfType(label.key, label.name)));
                    LabelViewHolder.getValueInput(labelViewHolder).setHint("选填");
                }

                LabelViewHolder.getValueInput(labelViewHolder).setKeyListener(VCardStore.getKeyListener(label.inputType));
                // 宽度限制
                if (!this.labelSet.labelComps.isEmpty()) {
                    PaperModel.LabelComp labelComp = this.labelSet.labelComps.get(0);
                    MeasureTextEditFragment.MeasureModel measureModel = MeasureTextEditFragment.MeasureModel.fromLabelComp(labelComp);
                    if (null != measureModel) {
                        MeasureTextEditFragment.TextFitFilter sizeLimitFilter = new MeasureTextEditFragment.TextFitFilter(measureModel);
                        InputFilter[] filters = VCard.createFilters(label.inputType);
                        // The fit filter goes last, after the inputType filters, so it receives
                        // text those filters have already passed.
                        InputFilter[] btnFilter = new InputFilter[filters.length + 1];
                        System.arraycopy(filters, 0, btnFilter, 0, filters.length);
                        btnFilter[btnFilter.length - 1] = sizeLimitFilter;
                        LabelViewHolder.getValueInput(labelViewHolder).setFilters(btnFilter);
                    }
                }
                // Attached after setText, so loading the value does not write it back. The null
                // text component means typing updates only the card.
                MoneyFormatter.setTextWatcher(LabelViewHolder.getValueInput(labelViewHolder), new PropertyTextWatcher(null, label, card));

                labelViewHolder.itemView.setOnClickListener((View view) -> onLabelItemClick(label, labelViewHolder, view));
            }
        }

        private void bindPropertyItem(PropertyViewHolder itemViewHolder, PaperModel.LabelSlot entry) {
            MoneyFormatter.setTextWatcher(PropertyViewHolder.getValueEdit(itemViewHolder), null);
            PropertyViewHolder.getValueEdit(itemViewHolder).setFilters(VCard.createFilters("text"));
            if (null == entry) {
                PropertyViewHolder.getNameText(itemViewHolder).setText("");
                PropertyViewHolder.getValueEdit(itemViewHolder).setText("");
                PropertyViewHolder.getValueEdit(itemViewHolder).setHint("");
                itemViewHolder.itemView.setOnClickListener(null);
            } else {
                // A slot row edits the slot's own text component. That component is also handed to
                // the watcher, so typing updates both it and the card.
                PaperModel.TextComp textComp = entry.text;
                TemplateModel.Label label = entry.label;
                if (label.needFilled()) {
                    Spanned spannedName = Html.fromHtml("<font color='#fa5056'>*</font>" + FormatUtils.nullToEmpty(label.name));
                    PropertyViewHolder.getNameText(itemViewHolder).setText(spannedName);
                    PropertyViewHolder.getValueEdit(itemViewHolder).setText(FormatUtils.nullToEmpty(textComp.getText()));
                    PropertyViewHolder.getValueEdit(itemViewHolder).setHint("必填");
                } else {
                    PropertyViewHolder.getNameText(itemViewHolder).setText(FormatUtils.nullToEmpty(label.name));
                    PropertyViewHolder.getValueEdit(itemViewHolder).setText(FormatUtils.nullToEmpty(textComp.getText()));
                    PropertyViewHolder.getValueEdit(itemViewHolder).setHint("选填");
                }

                PropertyViewHolder.getValueEdit(itemViewHolder).setKeyListener(VCardStore.getKeyListener(label.inputType));
                // 宽度限制
                MeasureTextEditFragment.MeasureModel measureModel = (textComp instanceof PaperModel.LabelComp) ?
                        MeasureTextEditFragment.MeasureModel.fromLabelComp((PaperModel.LabelComp) textComp) :
                        MeasureTextEditFragment.MeasureModel.fromTextComp(textComp, 0);
                // A slot holding a LabelComp is measured as a label component; any other text
                // component goes through fromTextComp with 0 as its second argument. The resulting
                // fit filter is then appended after the inputType filters.
                MeasureTextEditFragment.TextFitFilter sizeLimitFilter = new MeasureTextEditFragment.TextFitFilter(measureModel);
                InputFilter[] filters = VCard.createFilters(label.inputType);
                InputFilter[] btnFilter = new InputFilter[filters.length + 1];
                System.arraycopy(filters, 0, btnFilter, 0, filters.length);
                btnFilter[btnFilter.length - 1] = sizeLimitFilter;

                PropertyViewHolder.getValueEdit(itemViewHolder).setFilters(btnFilter);

                MoneyFormatter.setTextWatcher(PropertyViewHolder.getValueEdit(itemViewHolder), new PropertyTextWatcher(textComp, label, VCardStore.getInstance().getCard()));

                itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onPropertyClicked(itemViewHolder, entry);
                        }
                    }
                });
            }
        }

        /**
         * Handles a tap in this order. A required label is never toggled and is only reported. A
         * selected label is deselected. An unselected label is added unless the count already
         * equals the number of label components. For example, with 3 components and 2 required
         * labels preselected, one optional label can be added, and a tap on another then reports
         * the cap.
         */
        private void onLabelItemClick(TemplateModel.Label label, LabelViewHolder viewHolder, View v) {
            boolean selected;
            if (label.needFilled()) {
                if (null != listener) {
                    listener.onRequiredLabelTapped(viewHolder, label);
                }
                return;
            } else if (selectedLabels.contains(label)) {
                selectedLabels.remove(label);
                selected = false;
            } else if (selectedLabels.size() >= this.labelSet.labelComps.size()) {
                if (null != listener) {
                    listener.onMaxSelectionReached();
                }
                return;
            } else {
                selectedLabels.add(label);
                selected = true;
            }
            // Refreshes the tapped row and also the section header at S+1, whose tip shows the
            // selected count.
            notifyItemChanged(viewHolder.getAdapterPosition());
            notifyItemChanged(labelSet.slots.size() + 1);
            if (null != listener) {
                listener.onLabelToggled(viewHolder, label, selected);
            }
        }

        static class LabelViewHolder extends RecyclerView.ViewHolder {
            private View selectMark;
            private TextView nameText;
            private EditText valueInput;

            public LabelViewHolder(View itemView) {
                super(itemView);
                selectMark = itemView.findViewById(R.id.img_select_tip);
                nameText = itemView.findViewById(R.id.txt_prop_name);
                valueInput = itemView.findViewById(R.id.edit_prop_value);
            }

            static EditText getValueInput(LabelViewHolder viewHolder) {
                return viewHolder.valueInput;
            }

            static TextView getNameText(LabelViewHolder viewHolder) {
                return viewHolder.nameText;
            }
        }

        static class PropertyViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private EditText valueEdit;

            public PropertyViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txt_prop_name);
                valueEdit = itemView.findViewById(R.id.edit_prop_value);
            }

            static EditText getValueEdit(PropertyViewHolder viewHolder) {
                return viewHolder.valueEdit;
            }

            static TextView getNameText(PropertyViewHolder viewHolder) {
                return viewHolder.nameText;
            }
        }

        static class HeaderViewHolder extends RecyclerView.ViewHolder {
            private TextView titleText;
            private TextView tipText;
            private View spaceLine;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                spaceLine = itemView.findViewById(R.id.space_line);
                titleText = itemView.findViewById(R.id.txt_title);
                tipText = itemView.findViewById(R.id.txt_tip);
            }

            static TextView getTitleText(HeaderViewHolder viewHolder) {
                return viewHolder.titleText;
            }

            static View getSpaceLine(HeaderViewHolder viewHolder) {
                return viewHolder.spaceLine;
            }

            static TextView getTipText(HeaderViewHolder viewHolder) {
                return viewHolder.tipText;
            }
        }

        /**
         * Exposes the merged set to the fragment's listener and to LabelDragCallback; returns null
         * before any papers have been set.
         */
        PaperModel.LabelSetSelection currentLabelSet() {
            return this.labelSet;
        }

        /**
         * Copies each finished edit into the text component, when one is given, and into the card
         * under the label's key and name, when the key is non-empty. Label rows pass a null
         * component, so for them only the card changes.
         */
        public static class PropertyTextWatcher implements TextWatcher {

            private final PaperModel.TextComp textComp;
            private final TemplateModel.Label label;
            private final VCard card;

            public PropertyTextWatcher(PaperModel.TextComp textComp,
                                       TemplateModel.Label label, VCard card) {
                this.textComp = textComp;
                this.label = label;
                this.card = card;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (null != textComp) {
                    textComp.setText(s.toString());
                }
                if (null != label && null != card && !TextUtils.isEmpty(label.key)) {
                    card.setValueOfType(label.key, s.toString(),label.name);
                }
            }
        }
    }

    /**
     * 校验所选标签并保存
     */
    public void confirmSelection() {
        hideKeyboard(recyclerView);
        // When papers exist, every check below must pass before savePapers is called. With a null
        // list the checks are skipped, and the host still receives the null list.
        if (null != this.papers) {
            ArrayList<PaperModel.LabelComp> labelComps = new ArrayList<>();
            if (null != adapter.labelSet) {
                labelComps.addAll(adapter.labelSet.labelComps);
            }
            // Requires exactly as many selected labels as there are label components; for example,
            // 3 components need 3 selected labels. Fewer labels fail here, and onLabelItemClick
            // prevents selecting more.
            if (adapter.selectedLabels.size() != labelComps.size()) {
                showLongToast("请选择" + labelComps.size() + "个标签");
                return;
            }

            // 处理选择的标签数据，填写到相应的位置
            ArrayList<TemplateModel.Label> selectLabelComps = new ArrayList<>();
            // Collects the selected labels in display order, which drag reordering can change,
            // rather than in the order they were picked.
            if (null != adapter.labelSet) {
                for (TemplateModel.Label l : adapter.labelSet.labels) {
                    if (adapter.selectedLabels.contains(l)) {
                        selectLabelComps.add(l);
                    }
                }
            }

            VCard card = VCardStore.getInstance().getCard();
            // 标签赋值给PaperModel
            for (int i = 0; i < selectLabelComps.size(); i++) {
                TemplateModel.Label label = selectLabelComps.get(i);
                PaperModel.LabelComp labelComp = labelComps.get(i);
                if (null != labelComp.labels) {
                    int selectIndex = -1;//优先取同key同名的label,否则取第一个同key的label
                    // Example: with labels [X(key k, name a), Y(key k, name b)] and a label with
                    // key k and name b, X sets the index to 0 as the first same-key match. Y then
                    // matches the name too, sets 1 and stops. With no same-key label the index
                    // stays -1.
                    for (int j = 0; j < labelComp.labels.size(); j++) {
                        TemplateModel.Label l = labelComp.labels.get(j);
                        if (label.isSameKey(l)) {
                            if (label.isSameName(l)) {
                                selectIndex = j;
                                break;
                            } else if (selectIndex < 0) {
                                selectIndex = j;
                            }
                        }
                    }
                    labelComp.labelIndex = selectIndex;
                }
                // The component's text is taken from the card value for this label, the same value
                // the label row edits.
                String value = card.getValueOfType(label.key,label.name);
                labelComp.setText(value);
            }

            // 检查必填字段
            ArrayList<PaperModel.LabelSlot> unFilledSlots = new ArrayList<>();
            // Collects unfilled slots from every paper, passing true in normal mode and false in
            // selection mode. If any are found, it names the first one, scrolls to the top and
            // returns without saving.
            for (PaperModel paper : papers) {
                unFilledSlots.addAll(paper.getUnFilledTextComps(!isSelectionMode()));
            }
            if (!unFilledSlots.isEmpty()) {
                showToast("请填写:" + FormatUtils.nullToEmpty(unFilledSlots.get(0).label.name));
                scrollToTop();
                return;
            }
        }

        // Reached after all checks pass, or directly when there are no papers. Without a host
        // nothing is saved.
        if (null != host) {
            host.savePapers(this.papers);
        }
    }

    private void scrollToTop() {
        if (null == this.recyclerView) {
            return;
        }
        this.recyclerView.smoothScrollToPosition(0);
    }

    /**
     * Replaces the mode and papers and rebuilds the merged set through the adapter alone, without
     * using recyclerView. Selected labels that are still in the merged list are kept.
     */
    public void updatePapers(int mode, ArrayList<PaperModel> papers) {
        this.mode = mode;
        this.papers = papers;
        adapter.setPapers(papers);
        adapter.notifyDataSetChanged();
    }

    /**
     * Lets the user long-press and drag label rows up or down to reorder labelSet.labels. Swiping
     * is disabled, and header and slot rows can neither move nor be dropped onto.
     */
    public static class LabelDragCallback extends ItemTouchHelper.Callback {
        private static final String TAG = "h$c";

        private LabelAdapter adapter;

        public LabelDragCallback(LabelAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            AppConstants2.logWarn(TAG, "getMovementFlags, top:" + viewHolder.itemView.getTop());
            // Label rows begin after the first header, the S slots and the section header, that is
            // at S+2; rows above that get no movement flags.
            int labelStartPosition = adapter.currentLabelSet().slots.size() + 2;
            if (viewHolder.getAdapterPosition() < labelStartPosition) {
                return ItemTouchHelper.Callback.makeMovementFlags(0, 0);
            }
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        /**
         * 拖动逻辑结束后回调
         */
        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            AppConstants2.logWarn(TAG, "clearView, top:" + viewHolder.itemView.getTop());
            // Restores the full alpha that onSelectedChanged halved when the drag began.
            viewHolder.itemView.setAlpha(1.0f);
        }

        /**
         * 拖动逻辑开始后回调
         */
        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);
            AppConstants2.logWarn(TAG, "onSelectedChanged");
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                viewHolder.itemView.setAlpha(0.5f);
            }
        }

        /**
         * 拖动过程中移动交换回调
         */
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder target) {
            int labelStartPosition = adapter.currentLabelSet().slots.size() + 2;
            int fromPosition = srcHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            AppConstants2.logWarn(TAG, "move item from:" + fromPosition + " to " + toPosition + ", top:" + srcHolder.itemView.getTop());
            // Rejects any move that starts or ends above the first label row.
            if (fromPosition < labelStartPosition || toPosition < labelStartPosition) {
                return false;
            }
            PaperModel.LabelSetSelection labelSet = adapter.currentLabelSet();
            if (null == labelSet) {
                return false;
            }
            ArrayList<TemplateModel.Label> labels = labelSet.labels;
            // Moves the dragged label one step at a time by swapping neighbours, which shifts each
            // label in between by one place. For example, with labelStartPosition 4, a move from 5
            // to 7 swaps list indexes 1 and 2, then 2 and 3, so the label at index 1 ends at index
            // 3.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    int deltaPos1 = i - labelStartPosition;
                    int deltaPos2 = deltaPos1 + 1;
                    Collections.swap(labels, deltaPos1, deltaPos2);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    int deltaPos1 = i - labelStartPosition;
                    int deltaPos2 = deltaPos1 - 1;
                    Collections.swap(labels, deltaPos1, deltaPos2);
                }
            }
            if (null != recyclerView.getAdapter()) {
                // The list already has the new order; this notification only tells the
                // RecyclerView to move the row to match it.
                recyclerView.getAdapter().notifyItemMoved(fromPosition, toPosition);
            }
            return true;
        }

        /**
         * 左右滑出消失后回调
         */
        @Override
        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
            // ignore
        }

        /**
         * 支持长按拖动
         */
        @Override
        public boolean isLongPressDragEnabled() {
            AppConstants2.logWarn(TAG, "isLongPressDragEnabled");
            return true;
        }

        /**
         * 拖动到边界时的滚动速度
         */
        @Override
        public int interpolateOutOfBoundsScroll(@NonNull RecyclerView recyclerView, int viewSize, int viewSizeOutOfBounds, int totalSize, long msSinceStartScroll) {
            final int standardSpeed = super.interpolateOutOfBoundsScroll(recyclerView, viewSize, viewSizeOutOfBounds, totalSize, msSinceStartScroll);
            if (standardSpeed > 0) {
                // Doubles the base speed and clamps its size between 11 and 40: 3 gives 11, 10
                // gives 20, 30 gives 40 and -8 gives -16. A base speed of 0 falls to the second
                // branch and gives -11.
                return Math.min(Math.max(11, 2 * standardSpeed), 40);
            }
            return Math.max(Math.min(-11, 2 * standardSpeed), -40);
        }
    }

    /**
     * Callbacks from LabelAdapter: a label toggled on or off, a tap on a required label, a tap on
     * a slot row, and an attempt to go past the selection cap.
     */
    public interface SelectionListener {
        void onLabelToggled(LabelAdapter.LabelViewHolder viewHolder, TemplateModel.Label label, boolean selected);

        void onRequiredLabelTapped(LabelAdapter.LabelViewHolder viewHolder, TemplateModel.Label label);

        void onPropertyClicked(LabelAdapter.PropertyViewHolder viewHolder, PaperModel.LabelSlot entry);

        void onMaxSelectionReached();
    }
}
