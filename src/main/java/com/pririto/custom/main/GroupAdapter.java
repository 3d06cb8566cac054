/*
 * Feeds a RecyclerView with group rows in one of several modes chosen at construction. In mode 0
 * it lays out a header for the user's own groups, then those groups. Only when recommendations
 * exist, a recommend header and the recommended groups follow. Every other mode shows the saved
 * list alone. getItemViewType maps each position to a row kind, onCreateViewHolder inflates a
 * layout for it, and onBindViewHolder fills it from the matching list; the data setters only swap
 * lists, so callers refresh the view afterwards.
 */
package com.pririto.custom.main;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.GroupListResponse;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row kinds returned by getItemViewType. onCreateViewHolder switches on the public TYPE_MY_*
     * constants instead, which share the values 0 and 2 with TYPE_HEADER and TYPE_EMPTY_HEADER, so
     * both sets must keep matching numbers; 1 and 4 fall to the default group row layout.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM =1;
    private static final int TYPE_EMPTY_HEADER = 2;
    private static final int TYPE_RECOMMEND_HEADER = 3;
    private static final int TYPE_CONTENT = 4;

    public final static int TYPE_MY_HEADER = 0;
    public final static int TYPE_MY_GROUP = 1;
    public final static int TYPE_MY_HEADER_NO = 2;

    private List<GroupBean> myGroups;
    private List<GroupBean> recommendGroups;

    private final ImageOptions imageOptions;
    /**
     * 0 selects the sectioned layout and 2 marks the selected group with selectTip; any other
     * value shows the saved list with follow buttons.
     */
    private final int mode;
    /**
     * Owned copy of the list passed to setSavedGroups, used whenever mode is not 0.
     */
    private final List<GroupBean> savedGroups=new ArrayList<>();
    private GroupActionListener listener;
    private static final int GRAY_TEXT_COLOR=Color.rgb(0x85,0x85,0x85);
    /**
     * Group that gets selectTip shown in mode 2; compared by id, not by reference.
     */
    private GroupBean selectedGroup;
    public GroupAdapter(int mode) {
        super();
        this.mode = mode;
        // Shared by every group cover: one drawable covers loading, missing and failed images, and
        // RGB_565 drops alpha to halve bitmap memory against ARGB_8888.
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

    private int getSavedGroupCount() {
        return savedGroups.size();
    }

    private int getMyGroupCount() {
        return myGroups==null?0:myGroups.size();
    }

    private int getRecommendGroupCount() {
        return recommendGroups==null?0:recommendGroups.size();
    }

    private boolean isMyMode(){
        return 0==mode;
    }
    private boolean isFollowMode(){
        return 2 == mode;
    }

    public GroupBean getSelectedGroup() {
        return selectedGroup;
    }

    /**
     * Example in mode 0 with 3 own groups and 2 recommendations: 3 + 2 headers + 2 = 7 rows. With
     * no recommendations the recommend header is dropped, giving 3 + 1 = 4; with no own groups the
     * single header row still counts.
     */
    @Override
    public int getItemCount() {
        if (!isMyMode()){
            return getSavedGroupCount();
        }
        if (getRecommendGroupCount()>0) {
            return getMyGroupCount() + 2 + getRecommendGroupCount();
        }else{
            return getMyGroupCount() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (!isMyMode()){
            return TYPE_CONTENT;
        }
        // Positions in mode 0, with 3 own groups: 0 is the header, 1 to 3 are own groups, 4 is the
        // recommend header and 5 onward are recommendations. With no own groups, position 1
        // becomes the recommend header.
        if (0==position){
            //我的圈子
            if (getMyGroupCount()==0){
                //“我的圈子”,无数据
                return TYPE_EMPTY_HEADER;
            }else {
                //“我的圈子”,有数据
                return TYPE_HEADER;
            }
        }else if (getMyGroupCount() + 1>position){
            return TYPE_ITEM;
        }else if (getMyGroupCount() + 1==position) {
            //“推荐圈子
            return TYPE_RECOMMEND_HEADER;
        }else{
            return TYPE_CONTENT;
        }
    }
    /**
     * A null response clears both lists; a notify call must follow, since nothing is signalled
     * here.
     */
    public void setGroupData(GroupListResponse response){
        if (response!=null){
            myGroups=response.getCircleList();
            recommendGroups=response.getRecommendList();
        }else{
            myGroups=null;
            recommendGroups=null;
        }
    }
    public void setSavedGroups(List<GroupBean> list){
        // Clearing first means a null list leaves the saved rows empty rather than keeping old
        // ones.
        savedGroups.clear();
        if (list!=null){
            savedGroups.addAll(list);
        }
    }
    public void setListener(GroupActionListener listener) {
        this.listener = listener;
    }
    public void setSelectedGroup(GroupBean group) {
        this.selectedGroup = group;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Any exception thrown while binding, such as an index past the end of a list that changed
        // without a refresh, is printed and the row stays as bound so far.
        try{
            GroupViewHolder groupHolder;
            GroupBean group;

            int itemViewType=getItemViewType(position);

            switch (itemViewType){
                case TYPE_HEADER:
                case TYPE_EMPTY_HEADER:
                    // Both header variants forward taps to onHeaderClick; the recommend header
                    // gets no listener.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener!=null){
                                listener.onHeaderClick();
                            }
                        }
                    });

                    break;
                case TYPE_RECOMMEND_HEADER:

                    break;
                case TYPE_ITEM:
                    groupHolder = (GroupViewHolder) holder;
                    // Own groups start after the single header, so position 1 reads index 0.
                    group=myGroups.get(position-1);
                    GroupViewHolder.setGroup(groupHolder,group);
                    ImageLoader.getInstance().displayWithOptions(group.getCoverPic(), groupHolder.icon, imageOptions);
                    BaseActivity.setTextOrEmpty(groupHolder.title,group.getTitle());
                    BaseActivity.setTextOrEmpty(groupHolder.desc,group.getSubtitle());
                    // Own groups never show the follow button; INVISIBLE keeps its space in the
                    // layout.
                    groupHolder.followText.setVisibility(View.INVISIBLE);
                    // The group is read from the holder when tapped, not captured at bind, so a
                    // recycled holder reports the group it currently shows.
                    groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener!=null){
                                listener.onItemClick(GroupViewHolder.getGroup(groupHolder));
                            }
                        }
                    });
                    break;

                case TYPE_CONTENT:
                    groupHolder = (GroupViewHolder) holder;
                    if (!isMyMode()){
                        group=savedGroups.get(position);
                    }else{
                        // Skips the header, own groups and recommend header: with 3 own groups,
                        // position 5 reads recommendation index 0.
                        group=recommendGroups.get(position-2-getMyGroupCount());
                    }
                    GroupViewHolder.setGroup(groupHolder,group);

                    ImageLoader.getInstance().displayWithOptions(group.getCoverPic(), groupHolder.icon, imageOptions);
                    String groupName = FormatUtils.nullToEmpty(group.getTitle());
                    bindHotText(groupHolder.title,groupName,group.getFollowCount());
                    BaseActivity.setTextOrEmpty(groupHolder.desc,group.getSubtitle());
                    // In mode 2 the row only shows or hides selectTip; the follow button is hidden
                    // and no follow listener is attached.
                    if (isFollowMode()){
                        if (selectedGroup!=null&&selectedGroup.getGroupId()==group.getGroupId()){
                            groupHolder.selectTip.setVisibility(View.VISIBLE);
                        }else{
                            groupHolder.selectTip.setVisibility(View.GONE);
                        }
                        groupHolder.followText.setVisibility(View.INVISIBLE);
                    }else {
                        if (group.isFollowed()) {
                            groupHolder.followText.setText("已关注");
                        } else {
                            groupHolder.followText.setText("＋关注");
                        }
                        // Selected state is true for groups not yet followed, so a state-aware
                        // background can tell the two labels apart.
                        groupHolder.followText.setSelected(!group.isFollowed());
                        groupHolder.followText.setVisibility(View.VISIBLE);
                        groupHolder.followLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    listener.onFollowClick(GroupViewHolder.getGroup(groupHolder));
                                }
                            }
                        });
                    }
                    groupHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener!=null){
                                listener.onItemClick(GroupViewHolder.getGroup(groupHolder));
                            }
                        }
                    });

                    break;

            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Appends a gray, 0.6-size count suffix to the title. Example: title "A" with hot 12 gives "A
     * 热度12"; start is 2 and end 6, so both spans cover the four characters after the space.
     */
    private void bindHotText(TextView textView,@NonNull String title,int hot){
        SpannableStringBuilder ssb=new SpannableStringBuilder();
        ssb.append(FormatUtils.nullToEmpty(title));
        ssb.append(" ");
        int start=ssb.length();
        ssb.append("热度").append(String.valueOf(hot));
        int end=ssb.length();
        // INCLUSIVE_EXCLUSIVE extends the style to text inserted at start but not at end.
        ssb.setSpan(new ForegroundColorSpan(GRAY_TEXT_COLOR),start,end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new RelativeSizeSpan(0.6f),start,end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(ssb);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Switches on getItemViewType values through the public constants; headers get bare
        // holders since binding only sets click listeners on them.
        switch (viewType){
            case TYPE_MY_HEADER:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_group_my_header, parent, false);

                return new HeaderViewHolder(view);
            case TYPE_MY_HEADER_NO:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_group_my_header_no, parent, false);

                return new HeaderViewHolder(view);
            case TYPE_RECOMMEND_HEADER:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_group_recommend_header, parent, false);

                return new RecommendHeaderViewHolder(view);
            default:
                view= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_social_group_item, parent, false);
                return new GroupViewHolder(view);
        }

    }
    /**
     * Holds one group row's views plus the group last bound to it, which click listeners read
     * back.
     */
    static class GroupViewHolder extends RecyclerView.ViewHolder {
        private GroupBean group;
        ImageView icon;
        TextView title;
        TextView desc;
        View followLayout;
        TextView followText;
        View selectTip;
        GroupViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }
        static void setGroup(GroupViewHolder holder, GroupBean group) {
            holder.group = group;
        }

        static GroupBean getGroup(GroupViewHolder holder) {
            return holder.group;
        }
        private void bindViews(View itemView) {
            icon = itemView.findViewById(R.id.item_icon);
            title = itemView.findViewById(R.id.txt_title);
            desc= itemView.findViewById(R.id.txt_desc);
            followLayout = itemView.findViewById(R.id.follow_layout);
            followText = itemView.findViewById(R.id.txt_follow);
            // selectTip is touched only in mode 2, and followLayout only where the follow button
            // is shown.
            selectTip=itemView.findViewById(R.id.img_select_tip);
        }

    }
    static class HeaderViewHolder extends RecyclerView.ViewHolder{

        HeaderViewHolder(View itemView) {
            super(itemView);

        }
    }
    static class RecommendHeaderViewHolder extends RecyclerView.ViewHolder{

        RecommendHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks for follow-button taps, row taps with the bound group, and taps on the mode-0
     * header.
     */
    public interface GroupActionListener {
        void onFollowClick(GroupBean group);
        void onItemClick(GroupBean group);
        void onHeaderClick();
    }
}
