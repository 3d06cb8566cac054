/*
 * Shows a frameless dialog that lists pages supplied by the hosting context and reports the one
 * the user taps. onAttach keeps the context as the listener if it implements PageRequiredListener.
 * onCreateView inflates the layout, binds and configures the RecyclerView, then builds a
 * PageAdapter from listener.getPages(). Each row's text comes from getDisplayName. A row tap goes
 * from the adapter's onItemClick to onItemSelected, which forwards the bound page to onSelected
 * and dismisses. onDetach clears the listener, so the dialog keeps no reference to the host once
 * detached.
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

public class PageRequiredDialog extends DialogFragment {
    public PageRequiredDialog() {
    }

    /**
     * Takes no arguments. All data comes from the attached context through PageRequiredListener,
     * so the host has to implement that interface for the list to show anything.
     */
    public static PageRequiredDialog newInstance() {
        PageRequiredDialog dialog = new PageRequiredDialog();
        return dialog;
    }

    /**
     * The contract the host context implements. getPages is read once when the view is built,
     * getDisplayName gives each row's text, and onSelected receives the tapped page.
     */
    public interface PageRequiredListener {
        String getDisplayName(PaperModel data);
        ArrayList<PaperModel> getPages();
        void onSelected(PaperModel data);
    }

    /**
     * Assigned in bindViews and used by setupRecyclerView and initAdapter, so it is only valid
     * after onCreateView has bound it.
     */
    RecyclerView recyclerView;

    @Nullable
    private PageRequiredListener listener; // owner

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any other context leaves the listener null, and initAdapter then shows an empty list.
        if (context instanceof PageRequiredListener) {
            this.listener = (PageRequiredListener)context;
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
        // Replaces the default dialog window with one using the no-title, no-frame style; its
        // content still comes from onCreateView.
        return new Dialog(getActivity(), R.style.dialogNoTitleNoFrame);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_page_required_edit, container, false);
        // bindViews must run before setupRecyclerView and initAdapter, because both dereference
        // recyclerView.
        bindViews(root);

        // Makes the root clickable so that taps on its empty area reach a no-op handler.
        root.setOnClickListener(PageRequiredDialog::onRootClick);

        setupRecyclerView();

        initAdapter();

        return root;
    }

    private void initAdapter() {
        // With no listener this is null, and setItems treats null as an empty list. The adapter
        // copies the pages into its own list, so later changes to the host's list are not shown.
        ArrayList<PaperModel> items = listener == null ? null : listener.getPages();

        // The listener is passed as the adapter's callback for row text. It may be null, and rows
        // then show empty text.
        PageAdapter adapter = new PageAdapter(listener);
        adapter.setItems(items);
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
        // After detaching, a row tap skips onSelected but still dismisses the dialog.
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
     * Reports the page that onBindViewHolder stored in the holder. That is the same object the
     * adapter passes as the second argument.
     */
    private void onItemSelected(final PageAdapter.PageViewHolder holder, final PaperModel labelSlot) {
        if (listener != null) {
            listener.onSelected(PageAdapter.PageViewHolder.getData(holder));
        }

        // Runs whether or not a listener exists, so any row tap closes the dialog.
        dismiss();
    }

    // 点击空白处不做处理
    private static void onRootClick(View v) {
    }

    // 对应 RecyclerView.Adapter
    private static class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The callback may be null; it is used only to fetch display names.
         */
        public PageAdapter(PageRequiredListener callback) {
            this.callback = callback;
        }

        /**
         * Caches the row's name TextView and remembers which page the row is currently bound to.
         * The static accessors read and write these two fields.
         */
        static class PageViewHolder extends RecyclerView.ViewHolder {
            public PageViewHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.txt_prop_name);
            }

            private PaperModel data;
            static PaperModel getData(PageViewHolder holder) {
                return holder.data;
            }
            static void setData(PageViewHolder holder, PaperModel data) {
                holder.data = data;
            }

            private TextView nameText;
            static TextView getNameText(PageViewHolder holder) { return holder.nameText; }
        }
        public interface OnPageItemClickListener {
            void onItemClick(final PageViewHolder holder, final PaperModel paperModel);
        }

        /**
         * The adapter keeps its own copy of the pages. setItems clears and refills it without
         * notifying observers, which is why initAdapter calls it before setAdapter.
         */
        private final ArrayList<PaperModel> items = new ArrayList<>();
        private OnPageItemClickListener listener;
        private PageRequiredListener callback;

        public void setItems(ArrayList<PaperModel> labels) {
            items.clear();

            if (labels != null) {
                items.addAll(labels);
            }
        }

        public void setListener(OnPageItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder h, int position) {
            // Positions past the list end return early and leave the row as it was last bound.
            if (position >= items.size()) {
                return;
            }

            final PaperModel data = items.get(position);
            final PageViewHolder holder = (PageViewHolder)h;
            PageViewHolder.setData(holder, data);
            // A null entry gets blank text and loses its click listener, so a recycled row does
            // not keep the previous page's handler.
            if (data == null) {
                PageViewHolder.getNameText(holder).setText("");

                holder.itemView.setOnClickListener(null);

                return;
            }

            // The host's display name is passed through TextUtil.nullToEmpty. With no callback,
            // the row text is empty.
            PageViewHolder.getNameText(holder).setText(TextUtil.nullToEmpty(callback != null ? callback.getDisplayName(data) : ""));

            // The lambda captures this bind's holder and page; the next bind of the row replaces
            // it.
            holder.itemView.setOnClickListener(v -> onItemClick(holder, data, v));
        }

        private void onItemClick(PageViewHolder holder, final PaperModel data, final View v) {
            // Taps are ignored until setListener has supplied a listener.
            if (listener != null)  {
                listener.onItemClick(holder, data);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final Context ctx = parent.getContext();
            // Uses the same row layout, item_label_required, as RequiredLabelsDialog. The view is
            // inflated without attaching because RecyclerView adds it itself.
            final View v = LayoutInflater.from(ctx).inflate(R.layout.item_label_required, parent, false);
            final PageViewHolder holder = new PageViewHolder(v);

            return holder;
        }

    }
}
