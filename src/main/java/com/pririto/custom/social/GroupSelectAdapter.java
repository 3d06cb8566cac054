/*
 * Shows a settings header, a group section title and a selectable list of groups in one
 * RecyclerView. The row layout comes from the mode fixed at construction. MODE_GROUP_ONLY shows
 * only group rows. Any other mode puts the header at position 0 and, when showHeader is set, the
 * section title at 1 and groups after it. Callers supply groups, the selected id, a works item and
 * an openUid through setters. Clicks on group rows and header controls go to one
 * ItemActionListener, which is looked up at click time, so it may be set after rows exist.
 */
package com.pririto.custom.social;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AdManager;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.liuying.R;

import java.util.ArrayList;
import java.util.List;

import feature.FeatureGate;

public class GroupSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int VIEW_TYPE_HEADER = 1;
    public static final int VIEW_TYPE_GROUP_HEADER = 2;
    /**
     * MODE_NONE (3) doubles as the view type of group rows. It must stay distinct from
     * VIEW_TYPE_HEADER and VIEW_TYPE_GROUP_HEADER, because onCreateViewHolder sends every type
     * other than 1 and 2 to the group row layout.
     */
    private static final int MODE_WITH_HEADER = 1;
    private static final int MODE_GROUP_ONLY = 2;
    private static final int MODE_NONE = 3;
    /**
     * Only MODE_GROUP_ONLY is ever compared against this value. MODE_WITH_HEADER, MODE_NONE or any
     * other number all give the header layout.
     */
    private final int mode;
    /**
     * setGroups copies the caller's elements into this list, so clearing or changing the caller's
     * list later has no effect here.
     */
    private final List<GroupBean> groups = new ArrayList<>();
    /**
     * One placeholder drawable covers the loading, null-URL and error cases. RGB_565 stores 2
     * bytes per pixel instead of 4 for ARGB_8888, which halves cover bitmap memory but drops
     * alpha.
     */
    private final ImageOptions imageOptions;

    private boolean showHeader;
    /**
     * Defaults to 0, the same id that setSelectedGroup(null) stores. A group whose id is 0 would
     * therefore show as selected.
     */
    private long selectedGroupId;
    private WorksItem worksItem;
    private String openUid;

    private ItemActionListener itemListener;

    public GroupSelectAdapter(int mode) {
        this.mode = mode;
        imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.default_img_bg)
                .setFallbackResId(R.drawable.default_img_bg)
                .setErrorResId(R.drawable.default_img_bg)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setCrossFade(false)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Looks up the header's child views once, at creation. previewLayout and the scan and
     * permission tip views get their visibility in onCreateViewHolder, and the flags' selected
     * state is refreshed in onBindViewHolder.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        View previewLayout;
        View previewTipView;
        View previewFlag;

        TextView permissionText;
        View permissionTipView;
        RelativeLayout scanLayout;
        View commentFlag;
        View donateLayout;
        View donateTipView;
        View donateFlag;

        private void bindViews(View view) {
            permissionText = (TextView) view.findViewById(R.id.txt_permission);
            permissionTipView = view.findViewById(R.id.txt_permission_tip_view);
            scanLayout = (RelativeLayout) view.findViewById(R.id.layout_scan);
            commentFlag = view.findViewById(R.id.img_comment_flag);
            donateLayout = view.findViewById(R.id.donateLayout);
            donateTipView = view.findViewById(R.id.donateTipView);
            donateFlag = view.findViewById(R.id.img_donate_flag);
            previewLayout = view.findViewById(R.id.imagePreviewLayout);
            previewTipView = view.findViewById(R.id.imagePreviewTipView);
            previewFlag = view.findViewById(R.id.img_image_preview_flag);
        }

        HeaderViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }
    }

    static class GroupHeaderViewHolder extends RecyclerView.ViewHolder {

        GroupHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class GroupViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the group bound last. The click listener reads this field rather than a captured
         * group, so a recycled holder reports the group it currently shows.
         */
        private GroupBean group;
        ImageView icon;
        TextView titleText;
        TextView descText;
        View selectFlag;

        private void bindViews(View view) {
            icon = (ImageView) view.findViewById(R.id.item_icon);
            titleText = (TextView) view.findViewById(R.id.txt_title);
            descText = (TextView) view.findViewById(R.id.txt_desc);
            selectFlag = view.findViewById(R.id.img_select);
        }

        GroupViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }
    }

    public String getOpenUid() {
        return openUid;
    }

    /**
     * Linear scan that returns the first group whose id equals selectedGroupId, or null if none
     * matches. After setSelectedGroup(null) the id is 0, so this returns null unless a group with
     * id 0 is present.
     */
    public GroupBean findSelectedGroup() {
        for (GroupBean g : groups) {
            if (selectedGroupId == g.getGroupId())
                return g;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // With the header shown and 3 groups the count is 1 + 1 + 3 = 5. With the header hidden it
        // is 1, so only the settings header appears and the groups are not shown at all.
        if (MODE_GROUP_ONLY == mode) {
            return groups.size();
        } else if (showHeader) {
            return 1 + 1 + groups.size();
        } else {
            return 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions from 2 up return MODE_NONE, the group-row type. Position 1 is only asked for
        // when getItemCount includes it, which needs showHeader.
        if (MODE_GROUP_ONLY == mode) {
            return MODE_NONE;
        } else if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (1 == position) {
            return VIEW_TYPE_GROUP_HEADER;
        } else {
            return MODE_NONE;
        }
    }

    public long getSelectedGroupId() {
        return selectedGroupId;
    }

    /**
     * Does not notify the adapter. Rows already on screen change only after a later notify call,
     * for example the one made by setShowHeader.
     */
    public void setGroups(List<GroupBean> groups) {
        this.groups.clear();
        if (null != groups) {
            this.groups.addAll(groups);
        }
    }

    public void setItemListener(ItemActionListener listener) {
        this.itemListener = listener;
    }

    public void setOpenUid(String uid) {
        this.openUid = uid;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof GroupViewHolder) {
            GroupViewHolder gh = (GroupViewHolder) holder;
            // 带头部时跳过前两项（设置头部和分组标题）
            int g_idx = MODE_GROUP_ONLY == mode ? position : (position - 1 - 1);
            // The two-row offset applies in every mode but MODE_GROUP_ONLY, where position 2 maps
            // to groups[0] and position 4 to groups[2]. MODE_GROUP_ONLY uses the position directly
            // as the index.
            GroupBean group = groups.get(g_idx);
            // Stored before the listener is attached so that a click always reports the group
            // bound last to this holder.
            gh.group = group;
            ImageLoader.getInstance().displayWithOptions(group.getCoverPic(), gh.icon, imageOptions);
            BaseActivity.setTextOrEmpty(gh.titleText, group.getTitle());
            BaseActivity.setTextOrEmpty(gh.descText, group.getSubtitle());
            // Selection is a plain id comparison, so at most the rows with that exact id show
            // selected. setSelectedGroupId does not rebind, so this is read again only on the next
            // bind.
            gh.selectFlag.setSelected(selectedGroupId == group.getGroupId());
            // A new listener is attached on every bind, replacing the previous one. It checks
            // itemListener when clicked, so a null listener makes the click do nothing.
            gh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != itemListener) {
                        itemListener.onGroupClick(gh.group);
                    }
                }
            });
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder hh = (HeaderViewHolder) holder;
            // With no works item, comment, donate and preview all show as on and the permission
            // text is the default "公开".
            if (null == worksItem) {
                hh.commentFlag.setSelected(true);
                hh.donateFlag.setSelected(true);
                hh.previewFlag.setSelected(true);
                hh.permissionText.setText("公开");
            } else {
                hh.commentFlag.setSelected(worksItem.isCommentEnabled());
                hh.donateFlag.setSelected(worksItem.isDonateEnabled());
                hh.previewFlag.setSelected(worksItem.isImagePreviewEnabled());
                String permissionName = WorksItem.getPermissionName(worksItem.getPermission());
                hh.permissionText.setText(permissionName);

                // Donate visibility is worked out again here because setWorksItem rebinds position
                // 0 without recreating the holder. Preview visibility is not touched on bind, so
                // it keeps the value set when the holder was created.
                if (AdManager.isPhoneStateAllowed() && worksItem.isSpecialType()) {
                    hh.donateLayout.setVisibility(View.VISIBLE);
                    hh.donateTipView.setVisibility(View.VISIBLE);
                } else {
                    hh.donateLayout.setVisibility(View.GONE);
                    hh.donateTipView.setVisibility(View.GONE);
                }

            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_works_setting_hearder
                    , parent, false);
            HeaderViewHolder hh = new HeaderViewHolder(view);

            // In limited mode the scan entry and permission tip are hidden, but their click
            // listeners below are still attached.
            if (FeatureGate.isLimitedMode()) {
                hh.scanLayout.setVisibility(View.GONE);
                hh.permissionTipView.setVisibility(View.GONE);
            }

            // Each header control calls a dispatch method, which looks up itemListener at click
            // time rather than capturing it now.
            hh.scanLayout.setOnClickListener(v -> dispatchScanClick(v));
            hh.commentFlag.setOnClickListener(v -> dispatchCommentClick(v));
            hh.donateFlag.setOnClickListener(v -> dispatchDonateClick(v));

            hh.previewFlag.setOnClickListener(v -> dispatchPreviewClick(v));


            // 是否显示捐赠入口
            // 是否显示单独的预览入口
            if (null != worksItem) {
                // Same rule as in onBindViewHolder: the donate entry needs both the phone-state
                // permission from AdManager and a special-type works item.
                if (AdManager.isPhoneStateAllowed() && worksItem.isSpecialType()) {
                    hh.donateLayout.setVisibility(View.VISIBLE);
                    hh.donateTipView.setVisibility(View.VISIBLE);
                } else {
                    hh.donateLayout.setVisibility(View.GONE);
                    hh.donateTipView.setVisibility(View.GONE);
                }
                // The preview entry is shown only for single-image or other-type works items. This
                // is decided only here, so a later setWorksItem does not change it unless the
                // holder is recreated.
                if (worksItem.isSingleImageType() || worksItem.isOtherType()) {
                    hh.previewLayout.setVisibility(View.VISIBLE);
                    hh.previewTipView.setVisibility(View.VISIBLE);
                } else {
                    hh.previewLayout.setVisibility(View.GONE);
                    hh.previewTipView.setVisibility(View.GONE);
                }
            } else {
                // 画册预览-显示预览
                if (AppConstants2.isMvAlbum(openUid) || AppConstants2.isMusicAlbum(openUid)) {
                    // With no works item, the preview row depends on openUid alone. setOpenUid
                    // must run before this header holder is created to affect it.
                    hh.previewLayout.setVisibility(View.VISIBLE);
                    hh.previewTipView.setVisibility(View.VISIBLE);
                } else {
                    hh.previewLayout.setVisibility(View.GONE);
                    hh.previewTipView.setVisibility(View.GONE);
                }
            }
            return hh;
        } else if (viewType == VIEW_TYPE_GROUP_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_works_setting_group_header
                    , parent, false);
            return new GroupHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_select
                    , parent, false);
            return new GroupViewHolder(view);
        }
    }

    public void setSelectedGroupId(long selectedGroupId) {
        this.selectedGroupId = selectedGroupId;
    }

    public void setSelectedGroup(GroupBean group) {
        // A null group selects id 0 rather than clearing to a separate "none" state. Like
        // setSelectedGroupId, this does not rebind any rows.
        long gid = null == group? 0 : group.getGroupId();
        setSelectedGroupId(gid);
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
        // A full refresh is needed because the item count changes between 1 and 2 plus the group
        // count.
        notifyDataSetChanged();
    }

    public void setWorksItem(WorksItem worksItem) {
        this.worksItem = worksItem;
        // Only the header at position 0 is rebound. Group rows do not depend on the works item.
        notifyItemChanged(0);
    }

    public interface ItemActionListener {
        void onGroupClick(GroupBean group);
        void onScanClick();
        void onCommentClick(View view);
        void onDonateClick(View view);
        void onPreviewClick(View view);
    }

    /**
     * The view argument is ignored because onScanClick takes no view. The other three dispatch
     * methods forward the clicked view.
     */
    private void dispatchScanClick(View v) {
        if (null != itemListener) {
            itemListener.onScanClick();
        }
    }
    private void dispatchCommentClick(View v) {
        if (null != itemListener) {
            itemListener.onCommentClick(v);
        }
    }
    private void dispatchDonateClick(View v) {
        if (null != itemListener) {
            itemListener.onDonateClick(v);
        }
    }
    private void dispatchPreviewClick(View v) {
        if (null != itemListener) {
            itemListener.onPreviewClick(v);
        }
    }
}
