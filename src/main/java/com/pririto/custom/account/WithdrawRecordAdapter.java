/*
 * Lists withdrawal records in a RecyclerView, one row each with apply number, status text, display
 * time and amount. replaceItems swaps in a new list and redraws everything. appendItems adds a
 * page and notifies only the inserted range, so existing rows are not rebound. The records are
 * copied into the adapter's own list, so later changes to the caller's list don't reach it.
 */
package com.pririto.custom.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.util.FormatUtils;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class WithdrawRecordAdapter extends RecyclerView.Adapter<WithdrawRecordAdapter.WithdrawViewHolder> {

    private static final String TAG = "v1";
    private final ArrayList<WithdrawRecord> items = new ArrayList<>();

    @NonNull
    @Override
    public WithdrawViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_wallet_withdraw, parent, false);
        return new WithdrawViewHolder(itemView);
    }

    /**
     * A null list leaves the adapter empty and still redraws.
     */
    public void replaceItems(final List<WithdrawRecord> records) {
        items.clear();
        if (null != records) {
            items.addAll(records);
        }
        notifyDataSetChanged();
    }

    public void appendItems(final List<WithdrawRecord> records) {
        // Null or empty input returns without any notify call.
        if (null == records || records.isEmpty()) {
            return;
        }
        // Measured before the add: 10 rows plus 5 new ones gives notifyItemRangeInserted(10, 5),
        // which covers positions 10 to 14.
        final int start = getItemCount();
        items.addAll(records);
        notifyItemRangeInserted(start, records.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final WithdrawViewHolder holder, final int position) {
        // Out-of-range positions and null records return without binding, so the holder keeps its
        // previous text.
        if (position >= items.size()) {
            return;
        }
        final WithdrawRecord item = items.get(position);
        if (null == item) {
            return;
        }

        // Missing strings show as empty after the labels for order number and status, not as the
        // text "null".
        holder.getIdText().setText("单号：" + FormatUtils.nullToEmpty(item.getApplyNo()));
        holder.getStateText().setText("状态：" + FormatUtils.nullToEmpty(item.getStatusDesc()));
        // WithdrawRecord picks the success time for status 8 and the apply time for any other
        // status.
        holder.getTimeText().setText(FormatUtils.nullToEmpty(item.getDisplayTime()));
        holder.getAmountText().setText("¥" + item.getMoneyText());
    }

    static class WithdrawViewHolder extends RecyclerView.ViewHolder {
        private TextView idText;
        private TextView stateText;
        private TextView timeText;
        private TextView amountText;

        public WithdrawViewHolder(View itemView) {
            super(itemView);
            // These ids must exist in item_wallet_withdraw; otherwise findViewById returns null
            // and binding fails on setText.
            idText = itemView.findViewById(R.id.idView);
            stateText = itemView.findViewById(R.id.stateView);
            timeText = itemView.findViewById(R.id.timeView);
            amountText = itemView.findViewById(R.id.amountView);
        }

        public TextView getIdText() {
            return idText;
        }

        public TextView getStateText() {
            return stateText;
        }

        public TextView getTimeText() {
            return timeText;
        }

        public TextView getAmountText() {
            return amountText;
        }
    }
}
