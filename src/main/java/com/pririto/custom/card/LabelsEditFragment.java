/*
 * Shows every label slot of the host's papers as an editable list, with slots whose label needs
 * filling sorted first, and writes each edit straight into the slot's text component. The host
 * activity supplies and saves the papers through LabelsEditListener, which onAttach picks up.
 * onCreateView builds the list and reloadData pulls papers from the listener, while setData can
 * push new papers and a mode directly. LabelAdapter flattens the papers into slots. confirm checks
 * the slots before handing the papers back, and scrolls to the first unfilled slot when the check
 * fails; the mode decides which unfilled slots block confirmation.
 */
package com.pririto.custom.card;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.edit.MeasureTextEditFragment;
import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.edit.model.TemplateModel;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelsEditFragment extends BaseFragment {
    /**
     * In MODE_FULL, confirm passes false to getUnFilledTextComps; in any other mode, MODE_REQUIRED
     * included, it passes true.
     */
    public static final int MODE_REQUIRED = 0;
    public static final int MODE_FULL = 1;

    RecyclerView list;
    private LabelsEditListener listener;
    private static final String ARG_MODE_KEY = "ARG_MODE";
    /**
     * Created with the fragment and reused across rebuilt views, so its rows stay until setPapers
     * refills them.
     */
    private final LabelAdapter adapter = new LabelAdapter();
    /**
     * Set from the arguments in onCreate or by setData; only isFullMode reads it.
     */
    private int mode;
    /**
     * The same list the adapter was given; confirm checks and saves it, and it is null when no
     * listener was attached at reloadData time.
     */
    private ArrayList<PaperModel> papers;

    /**
     * Pulls papers from the listener, so without an attached host the adapter is emptied; the
     * adapter is set on the list again on each call.
     */
    private void reloadData() {
        this.papers = listener == null ? null : listener.getPapers();
        adapter.setPapers(this.papers);
        list.setAdapter(adapter);
    }

    private void initViews(View v) {
        list = v.findViewById(R.id.layout_data);
    }

    /**
     * Sets up a divider of global_line_height pixels in the gray line color between rows, and a
     * vertical layout; called only from onCreateView.
     */
    private void setupRecycler() {
        final Resources res = getResources();
        int dividerHeight = res.getDimensionPixelSize(R.dimen.global_line_height);
        list.setHasFixedSize(true);
        list.addItemDecoration(new SpaceItemDecoration(dividerHeight, res.getColor(R.color.color_line_gray)));
        list.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    private boolean isFullMode() {
        return MODE_FULL == mode;
    }

    private static void onRootClick(View v) {
    }

    /**
     * The mode travels in the arguments so it is restored with the fragment; onCreate reads it
     * back.
     */
    public static LabelsEditFragment newInstance(int mode) {
        LabelsEditFragment fragment = new LabelsEditFragment();
        Bundle args = new Bundle(2);
        args.putInt(ARG_MODE_KEY, mode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Looks the component up by identity among the adapter's sorted rows; does nothing if the view
     * is not built yet or the component is not listed.
     */
    private void scrollToComp(PaperModel.TextComp comp) {
        if (comp == null || list == null)
            return;
        int index = adapter.indexOfComp(comp);
        if (index < 0)
            return;
        list.smoothScrollToPosition(index);
    }

    /**
     * Needs the list's window token, so it returns quietly before the view exists or when the
     * fragment has no context; any exception from the input service is printed, not thrown.
     */
    public void hideKeyboard() {
        try {
            if (list == null)
                return;
            Context context = getContext();
            if (context == null)
                return;
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager == null)
                return;
            inputMethodManager.hideSoftInputFromWindow(list.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard first, then collects unfilled slots from every paper in order. Only the
     * first one is reported, in a toast naming its label, and scrolled to, and saving is skipped.
     * With no unfilled slot, or when papers is null, the papers go to savePapers.
     */
    public void confirm() {
        hideKeyboard();
        if (papers != null) {
            ArrayList<PaperModel.LabelSlot> lessSlots = new ArrayList<>();
            for (PaperModel p : papers) {
                // True in required mode, false in full mode.
                List<PaperModel.LabelSlot> slots = p.getUnFilledTextComps(!isFullMode());
                lessSlots.addAll(slots);
            }
            if (!lessSlots.isEmpty()) {
                PaperModel.LabelSlot first = lessSlots.get(0);
                showToast("请填写:" + FormatUtils.nullToEmpty(first.label.name));
                scrollToComp(first.text);
                return;
            }
        }
        if (listener != null) {
            listener.savePapers(papers);
        }

    }

    /**
     * Updates the data without asking the listener; notifyDataSetChanged redraws the rows. A later
     * onCreateView still calls reloadData, which replaces these papers with the listener's.
     */
    public void setData(int mode, ArrayList<PaperModel> papers) {
        this.mode = mode;
        this.papers = papers;
        adapter.setPapers(this.papers);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Only a host context that implements the interface becomes the listener; any other leaves
        // it null, so reloadData and confirm skip it.
        if (context instanceof LabelsEditListener) {
            this.listener = (LabelsEditListener) context;
        } else {
            this.listener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt(ARG_MODE_KEY);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_labels_edit, container, false);

        initViews(v);

        v.setOnClickListener(LabelsEditFragment::onRootClick);

        setupRecycler();

        // Runs after setupRecycler, because reloadData sets the adapter on the configured list.
        reloadData();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so the detached host is not called back.
        this.listener = null;
    }

    /**
     * Implemented by the host activity and found in onAttach; this fragment calls getPapers and
     * savePapers.
     */
    public interface LabelsEditListener {
        ArrayList<PaperModel> getPapers();

        void savePapers(ArrayList<PaperModel> papers);

        void notifyPapersChanged(ArrayList<PaperModel> papers);

        VCard getVCard();
    }

    /**
     * Holds one flat row list built from all papers; rows are looked up by position and by
     * component identity.
     */
    private static class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final String TAG = "z0$a";
        private static int count;
        private final ArrayList<PaperModel.LabelSlot> items = new ArrayList<>();

        private ArrayList<PaperModel> papers;

        private OnItemClickListener2 clickListener;

        public LabelAdapter() {
        }

        /**
         * Compares with ==, so only the very component object stored in a slot matches; returns -1
         * for null or no match.
         */
        public int indexOfComp(PaperModel.TextComp comp) {
            if (comp == null)
                return -1;
            for (int i = 0; i < items.size(); i++) {
                if (comp == items.get(i).text) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Rebuilds the rows from scratch: each paper's slots in paper order, then a stable sort
         * that keeps the relative order within each group. Null papers leave the list empty.
         */
        public void setPapers(ArrayList<PaperModel> papers) {
            this.papers = papers;

            items.clear();

            if (null != this.papers) {
                for (PaperModel p : this.papers) {
                    List<PaperModel.LabelSlot> lts = p.getLabelTexts();
                    items.addAll(lts);
                }
                // 必填项排在前面
                Collections.sort(items, (slot, slot2) -> compareByFilled(slot, slot2));
            }
        }

        public void setOnItemClickListener(OnItemClickListener2 clickListener) {
            this.clickListener = clickListener;
        }

        private void onItemViewClicked(LabelViewHolder holder, PaperModel.LabelSlot cell, View v) {
            if (null != clickListener)
                clickListener.onItemClick(holder, cell);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Guards against a position past the rows.
            if (position >= items.size())
                return;
            PaperModel.LabelSlot slot = items.get(position);

            // Before any text is set, the watcher is reset to null and the filters to the plain
            // text set, since setText runs text through the current filters and a recycled row
            // still carries the last slot's ones.
            MoneyFormatter.setTextWatcher(((LabelViewHolder) holder).valueView, null);
            ((LabelViewHolder) holder).valueView.setFilters(VCard.createFilters("text"));
            // A null slot clears the row and its click action.
            if (null == slot) {
                ((LabelViewHolder) holder).nameView.setText("");
                ((LabelViewHolder) holder).valueView.setText("");
                ((LabelViewHolder) holder).valueView.setHint("");
                ((LabelViewHolder) holder).itemView.setOnClickListener(null);
                return;
            }

            PaperModel.TextComp val = slot.text;
            TemplateModel.Label def = slot.label;

            Spanned spanned;
            // A required label gets a colored asterisk before its name and a required hint, and
            // any other label its plain name and an optional hint; both show the component's text,
            // with null as empty.
            if (def.needFilled()) {
                spanned = Html.fromHtml("<font color='#fa5056'>*</font>" +
                        FormatUtils.nullToEmpty(def.name));
                ((LabelViewHolder) holder).nameView.setText(spanned);
                ((LabelViewHolder) holder).valueView.setText(
                        FormatUtils.nullToEmpty(val.getText()));
                ((LabelViewHolder) holder).valueView.setHint("必填");
            } else {
                ((LabelViewHolder) holder).nameView.setText(FormatUtils.nullToEmpty(def.name));
                ((LabelViewHolder) holder).valueView.setText(
                        FormatUtils.nullToEmpty(val.getText()));
                ((LabelViewHolder) holder).valueView.setHint("选填");
            }

            ((LabelViewHolder) holder).valueView.setKeyListener(VCardStore.getKeyListener(
                    def.inputType
            ));
            // Appends a text-fit filter after the input-type filters. fromLabelComp is used when
            // the component is a LabelComp, otherwise fromTextComp with 0. If createFilters
            // returns two filters, is2 has three, with the fit filter last.
            MeasureTextEditFragment.TextFitFilter filter;
            MeasureTextEditFragment.MeasureModel md =
                    val instanceof PaperModel.LabelComp ?
                            MeasureTextEditFragment.MeasureModel.fromLabelComp((PaperModel.LabelComp) val) :
                            MeasureTextEditFragment.MeasureModel.fromTextComp(val, 0);
            filter = new MeasureTextEditFragment.TextFitFilter(md);
            InputFilter[] is = VCard.createFilters(def.inputType);
            InputFilter[] is2 = new InputFilter[is.length + 1];
            System.arraycopy(is, 0, is2, 0, is.length);
            is2[is.length] = filter;
            ((LabelViewHolder) holder).valueView.setFilters(is2);

            // Attached only after the texts above are set, so binding does not write back into
            // val; from here on each edit is stored into it.
            MoneyFormatter.setTextWatcher(((LabelViewHolder) holder).valueView, new LabelTextWatcher(val));

            ((LabelViewHolder) holder).itemView.setOnClickListener((v) -> {
                onItemViewClicked((LabelViewHolder) holder, slot, v);
            });
        }

        @Override
        public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_vcard_property_edit, parent,
                            false);
            return new LabelViewHolder(itemView);
        }

        /**
         * Writes the whole text into the component after every change, with no checks.
         */
        public static class LabelTextWatcher implements TextWatcher {
            private final PaperModel.TextComp comp;

            public LabelTextWatcher(@NonNull PaperModel.TextComp comp) {
                this.comp = comp;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                comp.setText(s.toString());
            }
        }

        /**
         * Orders slots that need filling before the others and treats two of the same kind as
         * equal; for example, a required a against an optional b gives -1.
         */
        private static int compareByFilled(PaperModel.LabelSlot a, PaperModel.LabelSlot b) {
            boolean af = a.isLabelNeedFilled();
            boolean bf = b.isLabelNeedFilled();
            if (af == bf)
                return 0;
            else
                return af ? -1 : 1;
        }

        public interface OnItemClickListener2 {
            void onItemClick(LabelViewHolder holder, PaperModel.LabelSlot labels);
        }


        /**
         * Row holding the name label and value editor, found by id once per inflated view.
         */
        static class LabelViewHolder extends RecyclerView.ViewHolder {
            private TextView nameView;

            private EditText valueView;

            public LabelViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.txt_prop_name);
                valueView = itemView.findViewById(R.id.edit_prop_value);
            }
        }
    }
}
