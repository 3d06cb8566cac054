/*
 * Binds a list of works to RecyclerView rows, one row per work. When the list is empty and the
 * empty tip is both enabled and switched on, it shows a single empty-message row instead. setWorks
 * and setEmptyTipVisible only store state, so the caller refreshes the view after them;
 * notifyWorkChangedById refreshes one row by work number. Each bound row gets a WorkClickListener
 * that routes taps by view id to the matching SocialWorksListener callback.
 */
package com.pririto.custom.main;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.social.SocialWorksMode;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.TimeUtils;
import com.pririto.liuying.R;

import java.util.List;

public class SocialWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_WORK =0;
    private static final int TYPE_EMPTY =1;
    /**
     * Toggled at run time; has an effect only when emptyTipEnabled was set in the constructor.
     */
    private boolean emptyTipVisible;
    private final boolean emptyTipEnabled;
    private final ImageOptions imageOptions;
    private final ImageOptions avatarOptions;
    private List<SocialWorksMode> works;
    private SocialWorksListener listener;
    /**
     * Defaults to no empty row, so an empty list yields zero items.
     */
    public SocialWorksAdapter() {
        this(false);
    }
    public SocialWorksAdapter(boolean emptyTipEnabled) {
        this.emptyTipEnabled=emptyTipEnabled;
        // Avatar loads use their own placeholder and an override width of
        // ImageOptions.defaultSampleSize; cover loads use the plain image background. Both use
        // RGB_565, which stores no alpha.
        avatarOptions=new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_avator_nologin)
                .setFallbackResId(R.drawable.default_avator_nologin)
                .setErrorResId(R.drawable.default_avator_nologin)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setOverrideWidth(ImageOptions.defaultSampleSize)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageOptions=new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_img_bg)
                .setFallbackResId(R.drawable.default_img_bg)
                .setErrorResId(R.drawable.default_img_bg)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public void setWorks(List<SocialWorksMode> works) {
        // Keeps the caller's list reference rather than a copy, so later changes to that list show
        // up on the next bind.
        this.works = works;
    }
    public void setListener(SocialWorksListener listener) {
        this.listener = listener;
    }

    public void setEmptyTipVisible(boolean visible){
        this.emptyTipVisible=visible;
    }

    /**
     * Row positions equal list indices because there is no header, so the first work whose number
     * matches is refreshed; no match or a null list does nothing.
     */
    public void notifyWorkChangedById(@NonNull String workNo){
        if (works==null){
            return;
        }
        for (int i=0;i<works.size();i++){
            if (workNo.equals(works.get(i).getWorkNo())){
                notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Example: with no works, enabled and visible gives 1 row; enabled but not visible gives
        // 0. A non-empty list always gives its size.
        if (works==null||works.isEmpty()){
            return emptyTipEnabled&&emptyTipVisible?1:0;
        }
        return works.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns TYPE_EMPTY for an empty list even when the tip is hidden; getItemCount is then
        // 0, so no row asks for it.
        if (emptyTipEnabled&&(works==null||works.isEmpty())){
            return TYPE_EMPTY;
        }
        return TYPE_WORK;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The empty row has no data, only a fixed message.
        if (holder instanceof EmptyViewHolder){
            ((EmptyViewHolder) holder).emptyText.setText("暂无作品");
            return;
        }
        WorkViewHolder workViewHolder= (WorkViewHolder) holder;
        // The holder keeps the work so the click listener built below refers to what this row
        // shows.
        SocialWorksMode w=works.get(position);
        WorkViewHolder.setWork(workViewHolder,w);

        ImageLoader.getInstance().displayWithOptions(w.getAuthorAvatar(), workViewHolder.avatar, avatarOptions);

        BaseActivity.setTextOrEmpty(workViewHolder.nickname,w.getAuthorName());
        BaseActivity.setTextOrEmpty(workViewHolder.timeView,TimeUtils.formatDisplayTime(w.getCreateTime()));
        ImageLoader.getInstance().displayWithOptions(w.getCoverPic(), workViewHolder.icon, imageOptions);
        BaseActivity.setTextOrEmpty(workViewHolder.titleView,w.getTitle());
        BaseActivity.setTextOrEmpty(workViewHolder.contentView,w.getWorkDesc());
        BaseActivity.setTextOrEmpty(workViewHolder.scanView,FormatUtils.formatCount(w.getViewCount())+" 浏览");
        BaseActivity.setTextOrEmpty(workViewHolder.likeView,FormatUtils.formatCount(w.getLikeCount())+" 点赞");
        BaseActivity.setTextOrEmpty(workViewHolder.commentView,FormatUtils.formatCount(w.getCommentCount())+" 评论");
        BaseActivity.setTextOrEmpty(workViewHolder.groupView,w.getGroupName());
        // INVISIBLE rather than GONE keeps the play tip's space, so rows line up whether or not
        // isNamecardWork is true.
        if (w.isNamecardWork()){
            workViewHolder.playTipView.setVisibility(View.VISIBLE);
        }else{
            workViewHolder.playTipView.setVisibility(View.INVISIBLE);
        }
        workViewHolder.likeView.setSelected(w.isLiked());

        // A new listener per bind captures the work and the current listener; a listener set later
        // reaches existing rows only after they are bound again.
        WorkClickListener clickListener=new WorkClickListener(WorkViewHolder.getWork(workViewHolder),listener);
        workViewHolder.groupView.setOnClickListener(clickListener);
        workViewHolder.likeView.setOnClickListener(clickListener);
        workViewHolder.avatar.setOnClickListener(clickListener);
        workViewHolder.nickname.setOnClickListener(clickListener);
        workViewHolder.itemView.setOnClickListener(clickListener);
    }


    /**
     * Shared by five views of a row and dispatched on the tapped view's id.
     */
    private static class WorkClickListener implements View.OnClickListener{
        final SocialWorksMode work;
        final SocialWorksListener listener;

        WorkClickListener(SocialWorksMode work,SocialWorksListener listener){
            super();

            this.work=work;
            this.listener=listener;
        }

        @Override
        public void onClick(View view) {
            if (listener==null){
                return;
            }
            final int id=view.getId();
            // Avatar and nickname both open the author; like and group have their own callbacks;
            // any other id, the row itself included, counts as a tap on the work.
            if (id==R.id.img_avatar||id==R.id.txt_nickname_view){
                listener.onAuthorClick(work);
            }else if (id==R.id.txt_like_view){
                listener.onLikeClick(work);
            }else if (id==R.id.txt_group_view){
                listener.onGroupClick(work);
            }
            else{
                listener.onWorkClick(work);
            }
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (TYPE_EMPTY==viewType){
            View textView= LayoutInflater.from(parent.getContext()).inflate(R.layout.tip_no_works, parent, false);
            // Top padding pushes the message down by the space_100 dimension inside the row.
            textView.setPadding(0,parent.getResources().getDimensionPixelOffset(R.dimen.space_100),0,0);
            textView.setVisibility(View.VISIBLE);
            return new EmptyViewHolder(textView);
        }
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_works, parent, false);

        return new WorkViewHolder(view);
    }
    /**
     * Holds the views of one work row and the work last bound to it.
     */
    static class WorkViewHolder extends RecyclerView.ViewHolder{
        private SocialWorksMode work;
        ImageView avatar;

        TextView nickname;
        TextView timeView;
        ImageView icon;
        TextView titleView;
        TextView contentView;
        TextView scanView;
        TextView likeView;
        TextView commentView;
        TextView groupView;
        View playTipView;
        WorkViewHolder(View itemView) {
            super(itemView);

            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            avatar = itemView.findViewById(R.id.img_avatar);
            nickname = itemView.findViewById(R.id.txt_nickname_view);
            timeView = itemView.findViewById(R.id.txt_time_view);
            icon = itemView.findViewById(R.id.item_icon);
            titleView = itemView.findViewById(R.id.txt_title);
            contentView= itemView.findViewById(R.id.txt_content);
            scanView = itemView.findViewById(R.id.txt_scan_view);
            likeView = itemView.findViewById(R.id.txt_like_view);
            commentView = itemView.findViewById(R.id.txt_comment_view);
            groupView = itemView.findViewById(R.id.txt_group_view);
            playTipView=itemView.findViewById(R.id.playTipView);
        }
        static SocialWorksMode getWork(WorkViewHolder holder) {
            return holder.work;
        }

        static void setWork(WorkViewHolder holder, SocialWorksMode work) {
            holder.work = work;
        }
    }

    /**
     * Requires the root view of tip_no_works to be a TextView, because the constructor casts it.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder{
        TextView emptyText;
        EmptyViewHolder(View itemView) {
            super(itemView);

            emptyText = (TextView) itemView;
        }

    }

    /**
     * Callbacks for taps on a row's like count, group name, body, and author avatar or nickname.
     */
    public interface SocialWorksListener {
        void onLikeClick(SocialWorksMode work);
        void onGroupClick(SocialWorksMode work);
        void onWorkClick(SocialWorksMode work);
        void onAuthorClick(SocialWorksMode work);
    }
}
