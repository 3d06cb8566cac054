/*
 * Feeds a RecyclerView with reward records, one row per record. Each row shows the author's avatar
 * and name, the rewarded work's title, a time and a plus-signed amount. The records live in the
 * adapter's own items list, which setItems replaces wholesale and appendItems extends at the end
 * with a range insertion notice. Clicks on the avatar and on the row go to a
 * WalletDetailFragment.ItemClickListener; if that listener is null, the clicks do nothing.
 */
package com.pririto.custom.account;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<WalletAdapter.WalletViewHolder> {
    private static final String TAG = "l1";

    private final ArrayList<RewardRecord> items = new ArrayList<>();
    private final ImageOptions imageOptions;

    private final WalletDetailFragment.ItemClickListener listener;

    public WalletAdapter(WalletDetailFragment.ItemClickListener l) {
        listener = l;

        // The fallback and error images are both the default login avatar. RGB_565 stores two
        // bytes per pixel instead of the four used by ARGB_8888.
        imageOptions = new ImageOptions.Builder()
                .setFallbackResId(R.drawable.default_avator_login)
                .setErrorResId(R.drawable.default_avator_login)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setOverrideWidth(ImageOptions.defaultSampleSize)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private void onAvatarClick(RewardRecord record, View view) {
        if (listener != null)
            listener.onAuthorClick(record.getAuthor());
    }

    private void onItemClick(RewardRecord record, View view) {
        if (listener != null)
            listener.onRewardClick(record);
    }

    /**
     * Null or empty input is ignored, so no zero-length insertion is announced.
     */
    public void appendItems(List<RewardRecord> list){
        if(list==null || list.isEmpty()) {
            return;
        }
        // The old count is the start of the inserted range: with 10 rows and 5 appended, rows 10
        // to 14 are announced as inserted.
        int p = getItemCount();
        items.addAll(list);
        notifyItemRangeInserted(p, list.size());
    }

    @Override
    public void onBindViewHolder(@NonNull WalletViewHolder holder, int position) {

        // If the position is past the list or the record is null, binding is skipped and the
        // holder keeps its previous contents.
        if (position >= items.size())
            return;

        RewardRecord record = items.get(position);
        if (record == null)
            return;

        // 头像
        ImageLoader.getInstance().displayWithOptions(record.getAuthorAvatar(), WalletViewHolder.getAvatarView(holder), imageOptions);

        // 作者昵称
        WalletViewHolder.getNicknameView(holder).setText(FormatUtils.nullToEmpty(record.getAuthorName()));
        // 打赏作品
        WalletViewHolder.getBriefView(holder).setText("打赏：" + FormatUtils.nullToEmpty(record.getWorkTitle()));
        // 时间
        WalletViewHolder.getTimeView(holder).setText(FormatUtils.nullToEmpty(record.getCreateTime()));
        // 金额
        WalletViewHolder.getAmountView(holder).setText("+" + record.getRealMoneyText());

        // Listeners are set on every bind, so a recycled holder always reports the record it
        // currently shows, not the one it was first bound to.
        WalletViewHolder.getAvatarView(holder).setOnClickListener(v -> onAvatarClick(record, v));
        holder.itemView.setOnClickListener(v -> onItemClick(record, v));
    }

    @NonNull
    @Override
    public WalletViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet, parent, false);
        return new WalletViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A null list just empties the adapter. notifyDataSetChanged redraws every row because the old
     * and new lists are not compared.
     */
    public void setItems(List<RewardRecord> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Looks up each row view once when the holder is created, so binding only has to set values.
     */
    static class WalletViewHolder extends RecyclerView.ViewHolder {
        private ImageView avatarView;
        private TextView nicknameView;
        private TextView briefView;
        private TextView timeView;
        private TextView amountView;

        public WalletViewHolder(View itemView) {
            super(itemView);

            avatarView = itemView.findViewById(R.id.img_avatar);
            nicknameView = itemView.findViewById(R.id.txt_nickname_view);
            briefView = itemView.findViewById(R.id.briefView);
            timeView = itemView.findViewById(R.id.txt_time_view);
            amountView = itemView.findViewById(R.id.amountView);
        }

        static TextView getAmountView(WalletViewHolder holder) {
            return holder.amountView;
        }

        static ImageView getAvatarView(WalletViewHolder holder) {
            return holder.avatarView;
        }

        static TextView getBriefView(WalletViewHolder holder) {
            return holder.briefView;
        }

        static TextView getNicknameView(WalletViewHolder holder) {
            return holder.nicknameView;
        }

        static TextView getTimeView(WalletViewHolder holder) {
            return holder.timeView;
        }
    }
}
