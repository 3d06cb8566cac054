/*
 * Shows a frameless dialog listing label slots from the hosting context and reports the one
 * tapped. onAttach keeps the context as the callback if it implements LabelPickerCallback.
 * onCreateView binds and configures the RecyclerView, and initAdapter fills the adapter from
 * getLabelSlots(). Rows display each slot's label name. A tap goes from LabelAdapter.onItemClick
 * to onItemSelected, which passes the bound slot to onLabelSelected and dismisses. onDetach drops
 * the callback.
 */
package com.pririto.custom.card;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.edit.model.PaperModel;
import com.pririto.custom.util.TextUtil;
import com.pririto.liuying.R;

import java.util.ArrayList;

public class RequiredLabelsDialog extends DialogFragment {
    /**
     * The contract the host context implements. getLabelSlots is read each time the view is built,
     * and onLabelSelected receives the tapped slot.
     */
    public interface LabelPickerCallback {
        void onLabelSelected(PaperModel.LabelSlot slot);
        ArrayList<PaperModel.LabelSlot> getLabelSlots();
    }

    public static RequiredLabelsDialog newInstance() {
        RequiredLabelsDialog dialog = new RequiredLabelsDialog();
        return dialog;
    }

    /**
     * Created once with the dialog, so it survives view recreation; each onCreateView refills it
     * through initAdapter.
     */
    private final LabelAdapter adapter = new LabelAdapter();

    @Nullable private LabelPickerCallback listener;
    /**
     * The last list returned by getLabelSlots, or null when there is no callback. The adapter
     * works from its own copy.
     */
    @Nullable private ArrayList<PaperModel.LabelSlot> items;
    RecyclerView recyclerView;

    public RequiredLabelsDialog() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves the callback null and the list empty.
        if (context instanceof LabelPickerCallback) {
            this.listener = (LabelPickerCallback)context;
        } else {
            this.listener = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Replaces the default dialog window with one using the no-title, no-frame style.
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_labels_required_fill, container, false);
        // bindViews must come first, because setupRecyclerView and initAdapter dereference
        // recyclerView.
        bindViews(root);

        // Makes the root clickable so that taps on empty space reach a no-op handler.
        root.setOnClickListener(RequiredLabelsDialog::onRootClick);

        setupRecyclerView();

        initAdapter();

        return root;
    }

    private void initAdapter() {
        // A null result is accepted; setItems turns it into an empty list.
        items = listener == null ? null : listener.getLabelSlots();
        adapter.setItems(items);
        // Registered before setAdapter, so every bound row can route taps here.
        adapter.setListener(this::onItemSelected);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, taps still dismiss the dialog but report nothing.
        this.listener = null;
    }

    private void bindViews(View root) {
        recyclerView = root.findViewById(R.id.layout_data);
    }

    private void setupRecyclerView() {
        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Passes on the slot stored in the holder at bind time, which is the same object as labelSlot.
     */
    private void onItemSelected(final LabelAdapter.LabelViewHolder holder, final PaperModel.LabelSlot labelSlot) {
        if (listener != null) {
            listener.onLabelSelected(LabelAdapter.LabelViewHolder.getData(holder));
        }

        // Always dismisses, whether or not a callback was notified.
        dismiss();
    }

    // 点击空白处不做处理
    private static void onRootClick(View v) {
    }

    // 对应 RecyclerView.Adapter
    private static class LabelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private static final String TAG = "d1$a";

        /**
         * Holds the row's name view and the slot it is currently bound to, accessed through the
         * static helpers.
         */
        static class LabelViewHolder extends RecyclerView.ViewHolder {
            public LabelViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txt_prop_name);
            }

            private PaperModel.LabelSlot data;
            static PaperModel.LabelSlot getData(LabelViewHolder holder) {
                return holder.data;
            }
            static void setData(LabelViewHolder holder, PaperModel.LabelSlot data) {
                holder.data = data;
            }

            private TextView nameText;
            static TextView getNameText(LabelViewHolder holder) { return holder.nameText; }
        }
        public interface OnItemClickListener2 {
            void onClick(final LabelViewHolder holder, final PaperModel.LabelSlot labelSlot);
        }

        private static int count;
        private final ArrayList<PaperModel.LabelSlot> items = new ArrayList<>();
        private OnItemClickListener2 listener;

        public LabelAdapter() {
        }

        /**
         * Returns the index of the first slot whose text field is the very same TextComp object,
         * compared by reference rather than equals. A null argument or no match gives -1.
         */
        public int indexOf(PaperModel.TextComp textComp) {
            if (textComp == null) {
                return -1;
            }

            for (int i = 0; i < items.size(); i++) {
                if (textComp == items.get(i).text) {
                    return i;
                }
            }

            return -1;
        }

        /**
         * Copies the given slots into the adapter's own list, and null clears it. Observers are
         * not notified, so it is called before the adapter is attached.
         */
        public void setItems(ArrayList<PaperModel.LabelSlot> labels) {
            items.clear();

            if (labels != null) {
                items.addAll(labels);
            }
        }

        public void setListener(OnItemClickListener2 listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            // Positions past the list end leave the row as it was last bound.
            if (position >= items.size()) {
                return;
            }

            final PaperModel.LabelSlot data = items.get(position);
            final LabelViewHolder holder = (LabelViewHolder)h;
            LabelViewHolder.setData(holder, data);
            // A null slot blanks the row and removes its click listener, so a recycled row cannot
            // report an old slot.
            if (data == null) {
                LabelViewHolder.getNameText(holder).setText("");

                holder.itemView.setOnClickListener(null);

                return;
            }

            // Requires data.label to be non-null. The name itself may be null and goes through
            // TextUtil.nullToEmpty.
            LabelViewHolder.getNameText(holder).setText(TextUtil.nullToEmpty(data.label.name));

            // The lambda captures this bind's holder and slot; rebinding the row replaces it.
            holder.itemView.setOnClickListener(v -> onItemClick(holder, data, v));
        }

        private void onItemClick(LabelViewHolder holder, final PaperModel.LabelSlot data, final View v) {
            // Taps are dropped while no listener is set.
            if (listener != null)  {
                listener.onClick(holder, data);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final Context ctx = parent.getContext();
            // Inflates without attaching, because RecyclerView adds the row view itself.
            final View v = LayoutInflater.from(ctx).inflate(R.layout.item_label_required, parent, false);
            final LabelViewHolder holder = new LabelViewHolder(v);

            return holder;
        }

    }

}
