/*
 * Shows a list of articles (WorksItem) as one kind of row, and sends row taps and menu taps to a
 * single OnArticleActionListener. The adapter keeps the list reference passed to setItems.
 * removeItem and updateItemStatus find an entry by workNo, change that list in place, and refresh
 * only the affected position. While binding, the editable flag, FeatureGate simple mode and the
 * item's own command flag decide whether the social text, the permission label and the more menu
 * appear. In simple mode the counters also lose their word suffixes.
 */
package com.pririto.custom.article;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.liuying.R;
import feature.FeatureGate;

import java.util.List;

public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "j0";

    /**
     * Set only through setItems. When true, binding hides the more menu, the social text and the
     * permission label on every row.
     */
    private boolean editable;

    private ArticleAdapter.OnArticleActionListener listener;

    public ArticleAdapter() {
    }

    public List<WorksItem> getItems() {
        return items;
    }

    /**
     * Does nothing if the list is null, workNo is empty or no entry matches. Only the first entry
     * with that workNo is removed, from the same list that getItems returns. The loop breaks right
     * after the removal, so the for-each iterator never moves on over the changed list. Its
     * running index is the position passed to notifyItemRemoved.
     */
    public void removeItem(String workNo) {
        if (items == null || TextUtils.isEmpty(workNo)) return;
        int pos = 0;
        for (WorksItem item : items) {
            if (workNo.equals(item.getWorkNo())) {
                items.remove(pos);
                notifyItemRemoved(pos);
                break;
            }
            pos++;
        }
    }


    /**
     * Stores the list reference as given and does not notify the adapter, so the caller must
     * refresh the RecyclerView after calling this.
     */
    public void setItems(List<WorksItem> items, boolean editable) {
        this.items = items;
        this.editable = editable;
    }

    public interface OnArticleActionListener {
        void onMenuClick(WorksItem item);

        void onItemClick(View view, WorksItem item);
    }

    private List<WorksItem> items;

    /**
     * draftView is looked up by img_draft first and falls back to txt_draft, so either id works in
     * the row layout. descView and moreView may be null, and binding checks them before use.
     */
    private static class ArticleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView iconView;
        private View draftView;
        private TextView scanView;
        private TextView likeView;
        private TextView commentView;

        private TextView socialView;

        private TextView permissionView;

        private TextView timeView;

        private View moreView;
        private TextView descView;


        public ArticleViewHolder(View view) {
            super(view);
            //获取相应的实例
            titleView = view.findViewById(R.id.txt_title);
            descView = view.findViewById(R.id.txt_desc);
            iconView = view.findViewById(R.id.img_icon);

            draftView = view.findViewById(R.id.img_draft);
            if(draftView ==null) {
                draftView = view.findViewById(R.id.txt_draft);
            }
            scanView = view.findViewById(R.id.txt_scan);
            likeView = view.findViewById(R.id.txt_like);
            commentView = view.findViewById(R.id.txt_comment);
            socialView = view.findViewById(R.id.txt_social);
            permissionView = view.findViewById(R.id.txt_permission);
            timeView = view.findViewById(R.id.txt_time);
            moreView = view.findViewById(R.id.img_more);
        }
    }


    /**
     * The listener receives only the item; the tapped view is not passed on.
     */
    private void notifyMenuClick(WorksItem item,View view) {
        if (this.listener != null) {
            this.listener.onMenuClick(item);
        }
    }

    /**
     * Reports the whole row view (itemView) with the item, not the view passed in by the click.
     */
    private void notifyItemClick(ArticleViewHolder holder, WorksItem item, View view){
        if (this.listener != null) {
            this.listener.onItemClick(holder.itemView, item);
        }
    }

    @Override
    public int getItemCount() {
        return items==null?0:items.size();
    }

    public void setListener(ArticleAdapter.OnArticleActionListener listener) {
        this.listener = listener;
    }

    //更新作品的状态
    public boolean updateItemStatus(String workNo, int status) {
        // Returns true only when a row with this workNo exists and has a non-empty cover URL. For
        // example, a match with an empty cover returns false and leaves the status unchanged. A
        // match with a cover sets the status and rebinds just that position.
        if (items == null || TextUtils.isEmpty(workNo)) return false;
        int pos = 0;
        for (WorksItem item : items) {
            if (workNo.equals(item.getWorkNo())) {
                //如果封面图为空就认为这个记录不合法
                if (TextUtils.isEmpty(item.getCoverPic())) {
                    return false;
                }
                item.setStatus(status);
                notifyItemChanged(pos);
                return true;
            }
            pos++;
        }
        return false;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(items!=null && position<items.size()) {
            WorksItem item = items.get(position);
            if(item==null)return;

            // A row counts as a draft when it has a local database key. This drives the draft
            // marker below.
            boolean isDraft = item.getLocalDbKey() != null;

            ArticleAdapter.ArticleViewHolder vh=(ArticleAdapter.ArticleViewHolder) holder;
            // The click listener is set again on every bind, so a recycled row reports the item it
            // now shows.
            vh.itemView.setOnClickListener(v->notifyItemClick(vh,item,v));

            //加载图片
            if (TextUtils.isEmpty(item.getLocalCover())) {
                String coverUrl=item.getCoverPic();
                Glide.with(vh.iconView)
                        .load(coverUrl)
                        .placeholder(R.drawable.default_img_bg_h)
                        .error(R.drawable.default_img_bg_h)
                        .into(vh.iconView);
            } else {
                Glide.with(vh.iconView)
                        .load(ImageLoader.ImageDownloader.Scheme.FILE.wrap(item.getLocalCover()))
                        .placeholder(R.drawable.default_img_bg_h)
                        .error(R.drawable.default_img_bg_h)
                        .into(vh.iconView);
            }

            if (isDraft) {
                vh.draftView.setVisibility(View.VISIBLE);
            }
            else {
                vh.draftView.setVisibility(View.GONE);
            }

            vh.titleView.setText(item.getTitle()==null?"":item.getTitle());
            if (vh.descView != null) {
                vh.descView.setText(item.getDesc()==null ? "" : item.getDesc());
            }

            // Shows only the first ten characters of the create time, such as the year-month-day
            // part of a longer timestamp. A null time or one shorter than ten characters shows
            // empty text.
            if (item.getCreateTime() != null && item.getCreateTime().length() >= 10) {
                vh.timeView.setText(item.getCreateTime().substring(0, 10));
            } else {
                vh.timeView.setText("");
            }

            // Simple mode shows bare formatted counts. Otherwise the views, likes and comments
            // counts get their Chinese word suffixes.
            if(FeatureGate.isSimpleMode()) {
                //取消显示单词
                vh.scanView.setText(FormatUtils.formatCount(item.getViewCount()));
                vh.likeView.setText(FormatUtils.formatCount(item.getLikesCount()));
                vh.commentView.setText(FormatUtils.formatCount(item.getCommentsCount()));
            } else {
                vh.scanView.setText(FormatUtils.formatCount(item.getViewCount()) + "浏览");
                vh.likeView.setText(FormatUtils.formatCount(item.getLikesCount()) + "点赞");
                vh.commentView.setText(FormatUtils.formatCount(item.getCommentsCount()) + "评论");
            }

            // Any one of simple mode, editable, or an item with a command hides all three extras.
            // In the other branch, INVISIBLE keeps an empty social label's space in the row.
            if (FeatureGate.isSimpleMode() || editable || item.hasCommand()) {
                if (vh.moreView != null) {
                    vh.moreView.setVisibility(View.GONE);
                }

                vh.socialView.setVisibility(View.GONE);
                vh.permissionView.setVisibility(View.GONE);
            }else{
                String text = item.getSocialStateText();
                if (!TextUtils.isEmpty(text)) {
                    vh.socialView.setText(text);
                    vh.socialView.setVisibility(View.VISIBLE);
                } else {
                    vh.socialView.setText("");
                    vh.socialView.setVisibility(View.INVISIBLE);
                }

                vh.permissionView.setVisibility(View.VISIBLE);
                vh.permissionView.setText(WorksItem.getPermissionName(item.getPermission()));

                if (vh.moreView != null) {
                    // The menu is shown and clickable only for an item with a non-empty workNo and
                    // a status above zero; a status of 0 or less makes it invisible.
                    if (!TextUtils.isEmpty(item.getWorkNo()) && item.getStatus() > 0){
                        vh.moreView.setVisibility(View.VISIBLE);
                        vh.moreView.setOnClickListener(v->notifyMenuClick(item,v));
                    }
                    else {
                        vh.moreView.setVisibility(View.INVISIBLE);
                    }
                }
            }


        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_article, parent, false);
        return new ArticleAdapter.ArticleViewHolder(view);
    }
}
