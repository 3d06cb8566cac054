/*
 * Shows the signed-in user's works of one album type as a paged list with pull-to-refresh and
 * load-more. From this list the user can open, delete or contribute a work to a group, or pick
 * other actions from a more-actions dialog. Each network request is built with Retrofit, and its
 * result is posted as a message to a WeakHandler, so onMessage applies every list change,
 * loading-view change and refresh-layout finish. The works list is the same object the adapter
 * reads, so broadcasts, events and handler messages edit it in place and then call a notify
 * method. currentWorkNo and currentWorkState carry the chosen work from the share dialog to
 * getActionConfigs, onAction and onGroupSelected. Events that arrive while the page is hidden set
 * needReload, and onResume then refreshes the list.
 */
package com.pririto.custom.album;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.MessageDialogFragment;
import com.pririto.custom.activity.MoreActionDialog;
import com.pririto.custom.activity.NormalActivity;
import com.pririto.custom.activity.WebViewWorksActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.define.User;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.server.AccountApi;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.SelectGroupFragment;
import com.pririto.custom.social.SocialRequests;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageLoader;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.ShareHelper;
import com.pririto.liuying.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.converter.gson.GsonConverterFactory;

import feature.FeatureGate;

/**
 * Receives callbacks from the more-actions dialog, the group picker and SocialRequests, so each of
 * those flows ends in a method of this activity.
 */
public class AlbumWorksActivity extends BaseActivity implements MoreActionDialog.ShareListener, SelectGroupFragment.GroupSelectListener, SocialRequests.CircleJoinCallback {
    private static final String TAG = AlbumWorksActivity.class.getSimpleName();
    /**
     * The action and extra key are shared by sendUpdateBroadcast and the receiver built in
     * registerUpdateReceiver, so both must change together.
     */
    private static final String UPDATE_ACTION = "UPDATE_ALBUM_WORKS_ACTION";
    private static final String UPLOAD_ID_EXTRA = "UPDATE_ALBUM_WORKS_SUCCESS_UPLOAD_ID";

    private RecyclerView recyclerView;

    private SmartRefreshLayout refreshLayout;

    private View createButton;

    private View loadingView;

    private View netErrorView;
    private TextView noWorksTipView;

    private SelectGroupFragment groupsFragment ;
    /**
     * Created once and reused for the activity's life; it shows zero rows until the first
     * successful load hands it the works list.
     */
    private final WorksAdapter workListAdapter = new WorksAdapter();

    /**
     * Assigned when UploadService binds after onStart and cleared in onDestroy, so the
     * delete-success path checks it for null before cancelling an upload.
     */
    private UploadService.LocalBinder uploadBinder;
    /**
     * These extra keys are also written in onSaveInstanceState, so readArguments restores the same
     * values from either the intent or the saved state.
     */
    private static final String GOTO_TEMPLATES_EXTRA = "EXTRA_GOTO_TEMPLATES";
    private static final String SHOW_TYPE_EXTRA = "EXTRA_SHOW_TYPE";

    /**
     * A page is requested with this count, and a response holding at least this many items keeps
     * load-more enabled; for example, 20 items leave it on, while 13 finish with no more data.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Passed to goToLoginForResult when a refresh is pulled with no signed-in user.
     */
    private static final int REQUEST_CODE_LOGIN = 3241;

    /**
     * Message codes handled in onMessage; the load and delete codes are posted from Retrofit
     * callbacks.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;

    private final WeakHandler handler = new WeakHandler(this);

    private static final int MSG_LOAD_SUCCESS = 11;
    private static final int MSG_LOAD_MORE_SUCCESS = 12;
    /**
     * For this code, arg1 is 1 when a load-more failed and 0 when a refresh failed, so the
     * matching refresh-layout animation is finished.
     */
    private static final int MSG_LOAD_FAILED = 13;
    private static final int MSG_DELETE_SUCCESS = 21;
    private static final int MSG_DELETE_FAILED = 22;
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    protected BroadcastReceiver updateReceiver = null;

    /**
     * The single backing list; after the first successful load the adapter reads this same object,
     * so each removal here is followed by notifyItemRemoved at the same index.
     */
    private final ArrayList<WorksItem> works = new ArrayList<>();

    /**
     * Read from SHOW_TYPE_EXTRA, defaulting to "musicalbum" when a bundle lacks it; it selects the
     * title, the empty tip, the offered actions, the creation path and the prodtype request
     * parameter.
     */
    private String prodType;

    /**
     * Consumed once in onCreate and reset to false before creation opens, so the saved value stops
     * a recreated activity from opening creation again.
     */
    private boolean gotoTemplates;

    /**
     * Set just before a delete request and cleared in both callbacks; while it is set, deleteWork
     * ignores further calls.
     */
    private boolean contributing;

    /**
     * An empty value means no signed-in user, which blocks loading and deleting; it is re-read in
     * onCreate, onResume and onUserChanged.
     */
    private String userId = "";

    /**
     * -1 means no work is selected; showShareDialog sets it and getActionConfigs reads it to
     * decide whether to offer contribute.
     */
    private int currentWorkState = -1;

    /**
     * True while a list request is in flight; loadWorks returns at once while it is set, so a
     * second request is dropped instead of queued.
     */
    private boolean loading = false;

    /**
     * The selected work, set by showShareDialog, onAction and confirmDeleteWork, read by
     * onGroupSelected and kept across recreation through onSaveInstanceState.
     */
    private String currentWorkNo;
    private String templateId;

    /**
     * Set by events that arrive while the page is not visible; onResume refreshes the list when it
     * is set.
     */
    private boolean needReload;


    /**
     * Static, so it holds no activity reference; row and more-button taps reach the activity only
     * through the listener.
     */
    private static class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<WorksItem> items;
        private OnWorkActionListener listener;
        /**
         * The loading drawable serves as placeholder, fallback and error image; RGB_565 uses two
         * bytes per pixel instead of the four of ARGB_8888, halving bitmap memory for covers.
         */
        private ImageOptions imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.ic_loading)
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setAllowHardware(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        /**
         * Keeps the given list itself, so later edits made by the activity show after a notify
         * call without calling this again.
         */
        void setItems(List<WorksItem> items) {
            this.items = items;
        }

        public void setListener(OnWorkActionListener listener) {
            this.listener = listener;
        }

        /**
         * Copies the listener into a local variable so the null check and the call use the same
         * value.
         */
        private void onItemClick(WorksItem item, View view) {
            OnWorkActionListener listener = this.listener;
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        private void onMoreClick(WorksItem item, View view) {
            OnWorkActionListener listener = this.listener;
            if (listener != null) {
                listener.onMoreClick(item);
            }
        }

        /**
         * Scans the items in order while counting the position, and changes the status only of a
         * matched work that has a cover. It returns false for a null list, an empty work number or
         * no match, and the caller then reloads. For example, with items [A, B, C] and work number
         * B having a cover, B's status is set, row 1 is refreshed and true is returned.
         */
        boolean updateItemState(String workNo, int status) {
            if (items != null && !TextUtils.isEmpty(workNo)) {
                int position = 0;
                for (WorksItem item : this.items) {
                    if (workNo.equals(item.getWorkNo())) {
                        if (TextUtils.isEmpty(item.getCoverPic())) {
                            // Without a cover the caller reloads the whole list instead
                            return false;
                        } else {
                            item.setStatus(status);
                            notifyItemChanged(position);
                            return true;
                        }
                    }
                    position++;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            // Returns zero until setItems has been called, so an empty RecyclerView is shown
            // before the first load.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates WorkViewHolder
            // instances.
            WorkViewHolder wholder = (WorkViewHolder) holder;
            WorksItem item = this.items.get(position);
            if (item == null) {
                return;
            }
            // Both click listeners are bound again on each bind, because a recycled holder would
            // otherwise keep the lambdas of the work it showed before.
            wholder.itemView.setOnClickListener(v -> onItemClick(item, v));
            wholder.moreButton.setOnClickListener(v -> onMoreClick(item, v));
            String coverImage = item.getCoverPic();
            ImageLoader.getInstance().displayWithOptions(coverImage, wholder.iconView, imageOptions);

            setTextOrEmpty(wholder.titleText, item.getTitle());
            // Each count is formatted by FormatUtils and followed by a fixed suffix.
            wholder.scanText.setText(FormatUtils.formatCount(item.getViewCount()) + "\u6d4f\u89c8");
            wholder.likeText.setText(FormatUtils.formatCount(item.getLikesCount()) + "\u70b9\u8d5e");
            wholder.commentText.setText(FormatUtils.formatCount(item.getCommentsCount()) + "\u8bc4\u8bba");

            // When the gate is on, both labels are collapsed. Otherwise an empty social text makes
            // its label INVISIBLE rather than GONE, which keeps its space in the row layout.
            if (FeatureGate.isSocialInfoHidden()) {
                wholder.socialText.setVisibility(View.GONE);
                wholder.permissionText.setVisibility(View.GONE);
            } else {
                String sText = item.getSocialStateText();
                if (!TextUtils.isEmpty(sText)) {
                    wholder.socialText.setText(sText);
                    wholder.socialText.setVisibility(View.VISIBLE);
                } else {
                    // Clears the text as well, so a recycled holder never shows the previous
                    // work's social state.
                    wholder.socialText.setText("");
                    wholder.socialText.setVisibility(View.INVISIBLE);
                }
                wholder.permissionText.setVisibility(View.VISIBLE);
                wholder.permissionText.setText(WorksItem.getPermissionName(item.getPermission()));
            }

            // Shows only the first 10 characters of the creation time; a null or shorter value
            // clears the label, so a recycled row does not keep another work's time.
            if (item.getCreateTime() != null && item.getCreateTime().length() >= 10) {
                String strDate = item.getCreateTime().substring(0, 10);
                wholder.timeText.setText(strDate);
            } else {
                wholder.timeText.setText("");
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates without attaching to the parent, because RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
            return new WorkViewHolder(view);
        }

        interface OnWorkActionListener {
            void onItemClick(WorksItem item);

            void onMoreClick(WorksItem item);
        }
    }

    /**
     * Looks up each child view once when the holder is created, so binding only sets values.
     */
    private static class WorkViewHolder extends RecyclerView.ViewHolder {
        View moreButton;
        TextView titleText;
        ImageView iconView;
        TextView scanText;
        TextView likeText;
        TextView commentText;
        TextView socialText;
        TextView permissionText;

        TextView timeText;

        WorkViewHolder(View itemView) {
            super(itemView);
            this.titleText = itemView.findViewById(R.id.txt_title);
            this.iconView = itemView.findViewById(R.id.img_icon);
            this.scanText = itemView.findViewById(R.id.txt_scan);
            this.likeText = itemView.findViewById(R.id.txt_like);
            this.commentText = itemView.findViewById(R.id.txt_comment);
            this.socialText = itemView.findViewById(R.id.txt_social);
            this.permissionText = itemView.findViewById(R.id.txt_permission);
            this.timeText = itemView.findViewById(R.id.txt_time);
            this.moreButton = itemView.findViewById(R.id.img_more);
        }
    }

    /**
     * An inner class, so it can call the activity's methods. A row tap opens the work page with no
     * action, and the more button opens the share dialog for that work.
     */
    private class WorkActionBridge implements WorksAdapter.OnWorkActionListener {

        @Override
        public void onItemClick(WorksItem item) {
            openWebWorks(item, null);
        }

        @Override
        public void onMoreClick(WorksItem item) {
            showShareDialog(item);
        }

    }

    /**
     * Bound in onStart and unbound in onDestroy; it only stores the binder that deleteWork's
     * success path later uses.
     */
    private ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            uploadBinder = (UploadService.LocalBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Must run after initRefreshAndList, which assigns recyclerView, createButton, netErrorView
     * and noWorksTipView. The empty-tip text defaults to the music album text unless the type is a
     * text or MV album.
     */
    private void setupList() {
        workListAdapter.setListener(new WorkActionBridge());

        disableChangeAnimations(recyclerView);

        recyclerView.setAdapter(workListAdapter);

        createButton.setOnClickListener(this::onCreateClick);
        netErrorView.setOnClickListener(this::onRetryClick);
        String tipText = "\u70b9\u51fb\u521b\u5efa\u97f3\u4e50\u76f8\u518c";
        if (isTextAlbum()) {
            tipText = "\u70b9\u51fb\u521b\u5efa\u6587\u5b57\u76f8\u518c";
        } else if (isMvAlbum()) {
            tipText = "\u70b9\u51fb\u521b\u5efaMV\u76f8\u518c";
        }
        noWorksTipView.setText(tipText);
        noWorksTipView.setOnClickListener(this::onEmptyCreateClick);
    }

    /**
     * Reports one stored count to the server and repeats until the stored count reaches zero.
     */
    private void deductAlbumQuota() {
        // When offline it returns without touching the stored count, so the next onCreate tries
        // again.
        if (!BApp.isNetworkAvailable()) {
            return;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The number of deductions still owed is kept in default shared preferences; zero or less
        // means nothing to report.
        int deductCount = GuideTipPrefs.getRecorderSuccessCount(preferences);

        if (deductCount <= 0) {
            return;
        }

        try {
            // Builds a new Retrofit service on each call over the shared OkHttp client.
            AccountApi apiService = new retrofit2.Retrofit.Builder()
                    .baseUrl("https://api.albumapp.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(AccountApi.class);

            // Sends only the account parameters from DataHelper; one request reports one unit.
            Map<String, Object> params = DataHelper.createAccountParams();
            retrofit2.Call<BaseResult> resultCall = apiService.updateScreenRecCount(params);

            resultCall.enqueue(new retrofit2.Callback<BaseResult>() {
                @Override
                public void onFailure(@NonNull retrofit2.Call<BaseResult> call, @NonNull Throwable error) {
                    // A failed request only logs, and the stored count stays as it was for a later
                    // attempt.
                    error.printStackTrace();
                }

                @Override
                public void onResponse(@NonNull retrofit2.Call<BaseResult> call, @NonNull retrofit2.Response<BaseResult> response) {
                    try {
                        BaseResult result = response.body();
                        // Only a successful result lowers the stored count and the cached
                        // remaining count, which Math.max keeps at zero or above. Then the account
                        // refreshes and the method calls itself. For example, a stored count of 3
                        // gives three requests in a row, and the fourth call finds 0 and stops.
                        if (result != null && result.isSuccess()) {
                            GuideTipPrefs.decrementRecorderSuccessCount(preferences);
                            Account account = AccountManager.getInstance().getUser();
                            if (account != null) {
                                account.setRemainRecCount(Math.max(account.getRemainRecCount() - 1, 0));
                            }
                            AccountManager.getInstance().refresh();
                            deductAlbumQuota();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void deleteWork(String workNo) {
        // The checks run in order: an empty work number, no network, which is the only case that
        // tells the user something, an empty user, and a delete already in flight. Each of them
        // returns without sending a request.
        if (TextUtils.isEmpty(workNo)) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (contributing) {
            return;
        }
        // The flag is set and the cover shown before the request; the cover is removed in
        // onMessage for either delete result.
        contributing = true;
        showTransparentCover();

        MainApiService apiService = new retrofit2.Retrofit.Builder()
                .baseUrl("https://api.albumapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient()).build().create(MainApiService.class);

        // Unlike loadWorks, this request carries only the work number and no account parameters.
        Map<String, Object> params = new HashMap<>();
        params.put("workno", workNo);
        retrofit2.Call<BaseResult> action = apiService.addToRecycleBin(params);

        action.enqueue(new retrofit2.Callback<BaseResult>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<BaseResult> call, @NonNull Throwable error) {
                // Clears the flag first, so a failed delete does not block the next one.
                contributing = false;
                AppLog.printError(error);
                Message.obtain(handler, MSG_DELETE_FAILED).sendToTarget();
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<BaseResult> call, @NonNull retrofit2.Response<BaseResult> response) {
                contributing = false;
                try {
                    BaseResult result = response.body();
                    if (result != null && result.isSuccess()) {
                        // The work number travels as the message object, so onMessage can remove
                        // exactly that row.
                        Message.obtain(handler, MSG_DELETE_SUCCESS, workNo).sendToTarget();
                    } else {
                        String msg = result != null ? result.getResultdesc() : null;
                        Message.obtain(handler, MSG_DELETE_FAILED, msg).sendToTarget();
                    }
                } catch (Exception ex) {
                    AppLog.printError(ex);
                    Message.obtain(handler, MSG_DELETE_FAILED).sendToTarget();
                }
            }
        });
    }


    /**
     * SocialRequests reports progress back through onStart2, onSuccess2 and onFailure3 on this
     * activity.
     */
    private void contributeWork(String userId, long groupId, @NonNull String workNo) {
        SocialRequests.joinCircle(userId, groupId, workNo, this);
    }

    /**
     * workId 0 loads the first page and replaces the list; a positive value is the sort key of the
     * last shown work and appends the next page.
     */
    private void loadWorks(long workId) {
        if (loading) {
            return;
        }
        // With no user, it finishes whichever animation matches the request, a load-more for a
        // positive workId and a refresh otherwise, and shows the empty tip.
        if (TextUtils.isEmpty(userId)) {
            if (refreshLayout != null) {
                if (workId > 0) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
            updateEmptyState();
            return;
        }

        // Offline, it shows the error view only when nothing is listed, so works already on screen
        // stay visible.
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            if (works.isEmpty()) {
                netErrorView.setVisibility(View.VISIBLE);
            }
            if (refreshLayout != null) {
                if (workId > 0) {
                    refreshLayout.finishLoadMore();
                } else {
                    refreshLayout.finishRefresh();
                }
            }
            return;
        }

        // The flag is set before the request is sent and cleared in both callbacks before the
        // result is posted.
        loading = true;
        noWorksTipView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        MainApiService apiService = new retrofit2.Retrofit.Builder()
                .baseUrl("https://api.albumapp.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient()).build().create(MainApiService.class);
        Map<String, Object> params = DataHelper.createAccountParams();
        params.put("prodtype", prodType);
        params.put("count", PAGE_SIZE);
        // Sort key of the last loaded work; 0 loads the first page
        params.put("key", workId);

        retrofit2.Call<ResultList<WorksItem>> action = apiService.getWorks(params);
        action.enqueue(new retrofit2.Callback<ResultList<WorksItem>>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<ResultList<WorksItem>> call, @NonNull Throwable error) {
                AppLog.printError(error);
                loading = false;
                // arg1 records whether this was a load-more (1) or a refresh (0), so the failure
                // path finishes the right animation.
                Message.obtain(handler, MSG_LOAD_FAILED, workId > 0 ? 1 : 0, 0).sendToTarget();
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<ResultList<WorksItem>> call, @NonNull retrofit2.Response<ResultList<WorksItem>> response) {
                loading = false;
                try {
                    ResultList<WorksItem> result = response.body();
                    // A successful result with a null list is treated as a failure.
                    if (result != null && result.isSuccess() && result.list != null) {
                        // The request's workId chooses between replacing the list and appending to
                        // it.
                        int resultMessage = 0L == workId ? MSG_LOAD_SUCCESS : MSG_LOAD_MORE_SUCCESS;
                        handler.sendMessage(handler.obtainMessage(resultMessage, result.list));
                    } else {
                        String msg = result != null ? result.getResultdesc() : null;
                        Message.obtain(handler, MSG_LOAD_FAILED, workId > 0 ? 1 : 0, 0, msg).sendToTarget();
                    }
                } catch (Exception ex) {
                    AppLog.printError(ex);
                    Message.obtain(handler, MSG_LOAD_FAILED, workId > 0 ? 1 : 0, 0).sendToTarget();
                }
            }
        });
    }

    /**
     * Uses the last listed work's sort key as the paging cursor; for example, after 20 works it
     * requests the page after the 20th work's key. An empty list has nothing to page from, so
     * load-more ends with no more data.
     */
    private void loadMoreWorks() {
        if (works.isEmpty()) {
            if (refreshLayout != null) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
        } else {
            loadWorks(works.get(works.size() - 1).getSortKey());
        }
    }

    /**
     * autoRefresh triggers the layout's onRefresh listener, which either calls loadWorks(0) or
     * sends the user to login; loadWorks is called directly only when there is no layout.
     */
    private void refreshWorks() {
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        } else {
            loadWorks(0);
        }
    }

    /**
     * Returns the first work whose number matches, or null for an empty number or no match.
     */
    private WorksItem findWorkByNo(String workNo) {
        if (TextUtils.isEmpty(workNo)) {
            return null;
        }

        for (int i = 0; i < works.size(); i++) {
            if (workNo.equals(works.get(i).getWorkNo())) {
                return works.get(i);
            }
        }
        return null;
    }

    private void checkContributeState(WorksItem item) {
        // Does nothing when contribute is disabled or the item is null. Social states 0, 2 and 3
        // stop with a toast, and any other state opens the group picker.
        if (!FeatureGate.isContributeEnabled()) {
            return;
        }
        if (item == null) {
            return;
        }
        int socialState = item.getSocialState();
        if (0 == socialState || 2 == socialState || 3 == socialState) {
            showShortToast("\u8be5\u4f5c\u54c1\u5df2\u6295\u7a3f");
            return;
        }
        showGroupsFragment();
    }

    /**
     * MV albums go to NormalActivity with type 3, and every other type goes to the template picker
     * for prodType.
     */
    private void gotoCreateAlbum() {
        if (isMvAlbum()) {
            NormalActivity.startWithType(this, 3);
        } else {
            AlbumTemplatesActivity.launchWithType(this, prodType, false);
        }
    }

    private void openWebWorks(WorksItem item, MoreActionDialog.Action action) {
        WebViewWorksActivity.launch(this, item, action);
    }

    private void openVideos() {
        AlbumVideosActivity.start(this);
    }

    /**
     * Hides rather than removes the fragment, so showGroupsFragment can find it by tag and show it
     * again.
     */
    private void hideGroupsFragment() {
        if (!isAlive()) {
            return;
        }

        if (groupsFragment != null && groupsFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(groupsFragment).commit();
        }
    }

    /**
     * The bundle is either the intent extras or the saved state; a null bundle leaves every field,
     * prodType included, unchanged.
     */
    private void readArguments(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        this.gotoTemplates = bundle.getBoolean(GOTO_TEMPLATES_EXTRA);
        this.prodType = bundle.getString(SHOW_TYPE_EXTRA, "musicalbum");
        this.currentWorkNo = bundle.getString("KEY_WORK_NO");
        this.templateId = bundle.getString("TEMPLATE_ID");
    }

    /**
     * The title follows the album type, with the music album title as the default; the right-hand
     * button opens the user's videos page.
     */
    private void initTitleBar() {
        View backButton = findViewById(R.id.btn_titlebar_back);
        final TextView titleTextView = (TextView) findViewById(R.id.tv_titlebar_title);
        final TextView actionButton = (TextView) findViewById(R.id.btn_titlebar_next);

        backButton.setOnClickListener(this::onBackClick);
        String title = "\u97f3\u4e50\u76f8\u518c\u4f5c\u54c1";
        if (isTextAlbum()) {
            title = "\u6587\u5b57\u76f8\u518c\u4f5c\u54c1";
        } else if (isMvAlbum()) {
            title = "MV\u76f8\u518c\u4f5c\u54c1";
        }
        titleTextView.setText(title);
        actionButton.setText("\u6211\u7684\u89c6\u9891");
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(this::onMyVideoClick);
    }


    private void initRefreshAndList() {
        int space = getResources().getDimensionPixelSize(R.dimen.space_10);
        int createButtonSpace = getResources().getDimensionPixelSize(R.dimen.grid_create_space);

        // Load-more is enabled up front; each successful page decides whether it stays possible
        // through finishLoadMore or finishLoadMoreWithNoMoreData.
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                loadMoreWorks();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                // Without a user, the refresh ends with no more data and login opens for result
                // instead of sending a request.
                if (TextUtils.isEmpty(userId)) {
                    if (refreshLayout != null) {
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                    goToLoginForResult(REQUEST_CODE_LOGIN);
                    return;
                }
                loadWorks(0L);
            }
        });

        recyclerView = findViewById(R.id.data_list_layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));

        // Spaces the rows by space_10 and adds grid_create_space at the bottom of the list.
        SpaceItemDecoration decoration = new SpaceItemDecoration(space, false, false, false, true)
                .setBottomSpace(createButtonSpace);
        recyclerView.addItemDecoration(decoration);


        createButton = findViewById(R.id.btn_create);
        loadingView = findViewById(R.id.view_loading);
        netErrorView = findViewById(R.id.txt_net_error_tip);
        noWorksTipView = findViewById(R.id.txt_no_works_tip);
    }

    /**
     * True for music albums; this check or isMvAlbum adds the change-template action.
     */
    private boolean isChangeTemplateType() {
        return FeatureConfig.isMusicAlbum(prodType);
    }

    private boolean isMvAlbum() {
        return FeatureConfig.isMvAlbum(prodType);
    }

    private boolean isDownloadable() {
        return FeatureConfig.isQwVideo(prodType);
    }

    private boolean isTextAlbum() {
        return FeatureConfig.isTextAlbum(prodType);
    }

    private void onCreateClick(View view) {
        gotoCreateAlbum();
    }

    /**
     * Ignored while a load is in flight, so repeated taps do not start overlapping requests.
     */
    private void onRetryClick(View view) {
        if (!loading) {
            refreshWorks();
        }
    }

    private void onEmptyCreateClick(View view) {
        gotoCreateAlbum();
    }

    private void onBackClick(View view) {
        // isRapidRepeat drops a second tap that arrives too soon after the first.
        if (isRapidRepeat()) {
            return;
        }
        exitPage();
    }

    private void onMyVideoClick(View view) {
        if (isRapidRepeat()) {
            return;
        }
        openVideos();
    }

    /**
     * When the group picker is showing, back only hides it; otherwise finishToMainIfRoot runs
     * before this activity finishes.
     */
    private void exitPage() {
        if (groupsFragment != null && groupsFragment.isVisible()) {
            hideGroupsFragment();
        } else {
            finishToMainIfRoot();
            finish();
        }
    }

    /**
     * Static, so other components can notify this page. A work number enables an in-place status
     * update, and without one the receiver reloads the whole list.
     */
    public static void sendUpdateBroadcast(Context context, String workNo) {
        Intent intent = new Intent();
        intent.setAction(UPDATE_ACTION);
        if (!TextUtils.isEmpty(workNo)) {
            intent.putExtra(UPLOAD_ID_EXTRA, workNo);
        }
        BroadcastHelper.sendBroadcast(context, intent);
    }

    /**
     * With a work number, the receiver first tries to set that row's status to 8. It falls back to
     * a full reload when the extra is missing, the work is not listed, or the work has no cover.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String workId = intent.getStringExtra(UPLOAD_ID_EXTRA);
                    if (!TextUtils.isEmpty(workId)) {
                        boolean updated = workListAdapter.updateItemState(workId, 8);
                        if (updated) {
                            return;
                        }
                    }
                }

                loadWorks(0L);
            }
        };

        BroadcastHelper.registerReceiver(this, updateReceiver, UPDATE_ACTION);
    }


    /**
     * The dialog text includes the work's current permission text; confirming contributes the work
     * to the chosen group, and cancelling does nothing.
     */
    private void confirmContribute(final String permissionText, final String userId, final long id, @NonNull final String workNo) {
        MessageDialogFragment.showDialogWithListenerNoTitle(getSupportFragmentManager(),
                "\u5f53\u524d\u4f5c\u54c1\u7684\u67e5\u770b\u6743\u9650\u4e3a" + permissionText + "\uff0c\u662f\u5426\u5c06\u4f5c\u54c1\u7684\u67e5\u770b\u6743\u9650\u8bbe\u4e3a\u516c\u5f00\u5e76\u6295\u7a3f\uff1f",
                "\u53d6\u6d88", "\u6295\u7a3f", new MessageDialogFragment.ButtonClickListener() {
                    @Override
                    public void onOkClick(String desc, String desc2) {
                        contributeWork(userId, id, workNo);
                    }

                    @Override
                    public void onCancelClick(String desc, String desc2) {
                    }
                });
    }

    /**
     * Records the work number before the dialog opens and passes deleteWork as the callback that
     * runs on confirmation.
     */
    private void confirmDeleteWork(WorksItem item) {
        if (item == null) {
            return;
        }

        if (!TextUtils.isEmpty(item.getWorkNo())) {
            currentWorkNo = item.getWorkNo();
            showDeleteDialog(item.getWorkNo(), AlbumWorksActivity.this::deleteWork);
        }
    }

    private void showGroupsFragment() {
        // Skips the transaction when the activity is not alive or its state is already saved,
        // because committing after onSaveInstanceState throws IllegalStateException.
        if (!isAlive()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        if (manager.isStateSaved()) {
            return;
        }

        // Reuses a fragment found by tag; otherwise it places a new picker, created with 0L, into
        // the groups container.
        String tag = SelectGroupFragment.class.getName();
        groupsFragment = (SelectGroupFragment) manager.findFragmentByTag(tag);
        if (groupsFragment != null) {
            manager.beginTransaction().show(groupsFragment).commit();
        } else {
            groupsFragment = SelectGroupFragment.newInstance(0L);
            manager.beginTransaction().replace(R.id.fragment_groups_select, groupsFragment, tag).commit();
        }
    }

    /**
     * Records the work number and social state before opening the dialog, because getActionConfigs reads
     * them to decide whether to offer contribute. Reordering these lines would build the actions
     * from the previously selected work.
     */
    private void showShareDialog(WorksItem item) {
        if (item == null) {
            currentWorkNo = null;
            currentWorkState = -1;
            return;
        }

        currentWorkNo = item.getWorkNo();
        currentWorkState = item.getSocialState();
        // Share content is built from the same work the dialog acts on.
        ShareHelper.WebContent content = new ShareHelper.WebContent(item);
        MoreActionDialog.showForWorks(getSupportFragmentManager(), content, this.prodType, item);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an activity, and
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward by clearing the activities above
     * it.
     */
    public static void start(Context context, String prodType, boolean gotoTemplatePage) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AlbumWorksActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The capacity of 2 matches the two extras put below.
        Bundle bundle = new Bundle(2);
        bundle.putBoolean(GOTO_TEMPLATES_EXTRA, gotoTemplatePage);
        bundle.putString(SHOW_TYPE_EXTRA, prodType);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Always hides the network error view. With no user the empty tip shows even if works remain
     * listed; otherwise it shows only for an empty list.
     */
    private void updateEmptyState() {
        netErrorView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(userId)) {
            noWorksTipView.setVisibility(View.VISIBLE);
            return;
        }
        if (works.isEmpty()) {
            noWorksTipView.setVisibility(View.VISIBLE);
        } else {
            noWorksTipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGroupSelected(GroupBean group) {
        // A null group hides the picker and shows an error toast; an empty current work number, or
        // one no longer in the list, returns without feedback.
        if (group == null) {
            hideGroupsFragment();
            showShortToast("\u51fa\u9519\u4e86");
            return;
        }

        if (TextUtils.isEmpty(currentWorkNo)) {
            return;
        }

        WorksItem workItem = null;
        for (WorksItem wait : this.works) {
            if (currentWorkNo.equals(wait.getWorkNo())) {
                workItem = wait;
                break;
            }
        }

        if (workItem == null) {
            return;
        }

        // Non-public works ask before being made public and contributed
        if (4 != workItem.getPermission()) {
            confirmContribute(workItem.getPermissionText(), this.userId, group.getGroupId(), workItem.getWorkNo());
        } else {
            contributeWork(this.userId, group.getGroupId(), workItem.getWorkNo());
        }
    }

    @Override
    public void onBackClicked() {
        hideGroupsFragment();
    }

    @Override
    public boolean isShareHidden(String platform) {
        return false;
    }

    @Override
    public void onCancelClick() {
    }

    @Override
    public void onAction(String action, String workNo) {
        // The work number is stored before validation, so even an ignored action changes the
        // selection that onGroupSelected later uses.
        currentWorkNo = workNo;

        if (TextUtils.isEmpty(action)
                || TextUtils.isEmpty(workNo)) {
            return;
        }

        // A work number that is not in the list logs a warning and shows a toast instead of
        // acting.
        WorksItem item = findWorkByNo(workNo);
        if (item == null) {
            AppLog.warn(TAG, "\u672a\u627e\u5230\u4f5c\u54c1!" + workNo);
            showShortToast("\u6570\u636e\u51fa\u9519!");
            return;
        }

        // Delete and contribute are handled here; the remaining actions open the work's web page
        // with the action for that page to carry out.
        switch (action) {
            case "actiondelete": {
                confirmDeleteWork(item);
                break;
            }

            case "moreaction":
                openWebWorks(item, new MoreActionDialog.Action("moreaction"));
                break;

            case "changetemplate":
                openWebWorks(item, new MoreActionDialog.Action("changetemplate"));
                break;

            case "downloadvideo":
                openWebWorks(item, new MoreActionDialog.Action("downloadvideo"));
                break;

            case "actionpublish":
                checkContributeState(item);
                break;
        }
    }


    @Override
    public void onFailure3(long circleId, String workNo, int errorCode, String errorMsg) {
        // Skipped once the activity is finishing; otherwise it removes the cover shown in onStart2
        // and shows the server message or a fixed fallback.
        if (isFinishing()) {
            return;
        }
        removeCoverOnUi();
        String msg = errorMsg != null ? errorMsg : "\u51fa\u9519\u4e86!";
        showShortToast(msg);
    }

    /**
     * All list, loading-view and refresh-layout changes from network results pass through here on
     * the handler.
     */
    @Override
    public void onMessage(Message msg) {
        if (msg == null) {
            return;
        }
        boolean hasMore;
        switch (msg.what) {
            case MSG_SHOW_LOADING:
                loadingView.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_LOADING:
                loadingView.setVisibility(View.GONE);
                break;

            case MSG_LOAD_SUCCESS:
                if (loadingView != null && loadingView.getVisibility() != View.INVISIBLE) {
                    loadingView.setVisibility(View.INVISIBLE);
                }

                hasMore = false;
                List<WorksItem> allItems = (List<WorksItem>) msg.obj;
                // Clearing and refilling keeps the same list object the adapter reads, instead of
                // replacing it.
                works.clear();
                if (allItems != null && !allItems.isEmpty()) {
                    works.addAll(allItems);

                    // For example, a first page of 20 items keeps load-more available, while 7
                    // items end the refresh with no more data.
                    hasMore = allItems.size() >= PAGE_SIZE;
                }
                // Needed on the first successful load; later calls pass the same object again.
                workListAdapter.setItems(works);
                workListAdapter.notifyDataSetChanged();

                if (refreshLayout != null) {
                    if (hasMore) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishRefreshWithNoMoreData();
                    }
                }
                updateEmptyState();
                break;

            case MSG_LOAD_MORE_SUCCESS:
                if (loadingView != null && loadingView.getVisibility() != View.INVISIBLE) {
                    loadingView.setVisibility(View.INVISIBLE);
                }

                hasMore = false;
                List<WorksItem> moreItems = (List<WorksItem>) msg.obj;
                // An empty page changes nothing and marks no more data, so the user can't page
                // past the end.
                if (moreItems != null && !moreItems.isEmpty()) {
                    works.addAll(moreItems);
                    workListAdapter.notifyDataSetChanged();
                    hasMore = moreItems.size() >= PAGE_SIZE;
                }

                if (refreshLayout != null) {
                    if (hasMore) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }
                break;

            case MSG_LOAD_FAILED:
                if (loadingView != null && loadingView.getVisibility() != View.INVISIBLE) {
                    loadingView.setVisibility(View.INVISIBLE);
                }
                showLongToast("\u83b7\u53d6\u6570\u636e\u5931\u8d25");
                if (refreshLayout != null) {
                    // arg1 comes from loadWorks: a positive value means the failed request was a
                    // load-more.
                    if (msg.arg1 > 0) {
                        refreshLayout.finishLoadMore();
                    } else {
                        refreshLayout.finishRefresh();
                    }
                }
                // The error view replaces the empty tip only when no works are listed; otherwise
                // the current rows stay visible.
                if (works.isEmpty() && netErrorView != null) {
                    netErrorView.setVisibility(View.VISIBLE);
                    noWorksTipView.setVisibility(View.GONE);
                }
                break;

            case MSG_DELETE_FAILED:
                removeCoverOnUi();
                showLongToast("\u5220\u9664\u5931\u8d25");
                break;

            case MSG_DELETE_SUCCESS:
                removeCoverOnUi();
                showLongToast("\u5220\u9664\u6210\u529f");
                String workNo = (String) msg.obj;

                if (!TextUtils.isEmpty(workNo)) {
                    // Removes the first matching row and notifies the adapter at that same index.
                    for (int i = 0; i < works.size(); i++) {
                        WorksItem item = works.get(i);
                        if (workNo.equals(item.getWorkNo())) {
                            works.remove(i);
                            workListAdapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                }

                // Also drop any pending upload of the deleted work
                if (!TextUtils.isEmpty(workNo) && uploadBinder != null) {
                    uploadBinder.getService().cancelApp(workNo);
                }
                break;
        }
    }

    @Override
    protected void onEventReceived(@NonNull MessageEvent msg) {
        if (TextUtils.isEmpty(msg.getAction())) {
            return;
        }

        // Create and restore events refresh the list, or defer the refresh while hidden.
        switch (msg.getAction()) {
            case "AlbumWorksCreate":
            case "MvAlbumCreated":
            case "TextAlbumCreated":
            case "QwVideoCreated":
            case "RecycleBinRestore":
                if (visible) {
                    refreshWorks();
                } else {
                    needReload = true;
                }
                break;

            case "AlbumWorksDeleted":
            case "MvAlbumDeleted":
            case "TextAlbumDeleted":
            case "QwVideoDeleted":
                // With a work number in the extra, only that row is removed locally; without one
                // the whole list refreshes or is deferred.
                if (TextUtils.isEmpty(msg.getExtra())) {
                    if (visible) {
                        refreshWorks();
                    } else {
                        needReload = true;
                    }
                } else {
                    for (int i = 0; i < works.size(); i++) {
                        WorksItem item = works.get(i);
                        if (msg.getExtra().equals(item.getWorkNo())) {
                            works.remove(i);
                            workListAdapter.notifyItemRemoved(i);
                            break;
                        }
                    }
                }
                break;

            case "AlbumWorksUpdated":
            case "TextAlbumUpdated":
            case "MvAlbumUpdated":
            case "QwVideoUpdated":
            case "AlbumWorksSettingChanged":
            case "MvAlbumWorksSettingChanged":
            case "TextAlbumWorksSettingChanged":
            case "QwVideoWorksSettingChanged":
                // A WorksItem payload is patched into the listed work in place; any other payload
                // can't be matched and triggers a reload.
                if (msg.getData() instanceof WorksItem) {
                    WorksItem newer = (WorksItem) msg.getData();

                    if (!TextUtils.isEmpty(newer.getWorkNo())) {
                        for (int i = 0; i < works.size(); i++) {
                            WorksItem work = works.get(i);
                            if (newer.getWorkNo().equals(work.getWorkNo())) {
                                // A payload marked deleted removes the row instead of updating it.
                                if (newer.isDeleted()) {
                                    works.remove(i);
                                    workListAdapter.notifyItemRemoved(i);
                                } else {
                                    // Only permission, social state, title and share fields are
                                    // copied; counts, cover, status and creation time keep their
                                    // listed values.
                                    work.setPermission(newer.getPermission());
                                    work.setSocialState(newer.getSocialState());
                                    work.setTitle(newer.getTitle());
                                    work.setShareTitle(newer.getShareTitle());
                                    work.setShareContent(newer.getShareContent());
                                    work.setSharePic(newer.getSharePic());
                                    work.setShareUrl(newer.getShareUrl());
                                    work.setSocialUrl(newer.getSocialUrl());
                                    work.setSharePicMini(newer.getSharePicMini());
                                    work.setShareUrlMini(newer.getShareUrlMini());
                                    workListAdapter.notifyItemChanged(i);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    if (visible) {
                        refreshWorks();
                    } else {
                        needReload = true;
                    }
                }
                break;

            case "ContributeSuccess":
                String settingWorkNo = msg.getExtra();
                if (!TextUtils.isEmpty(settingWorkNo)) {
                    int pos = 0;
                    WorksItem settingWork = null;
                    // pos keeps the matched index after the loop, so the later notify refreshes
                    // the right row.
                    for (; pos < works.size(); pos++) {
                        WorksItem testWork = works.get(pos);
                        if (settingWorkNo.equals(testWork.getWorkNo())) {
                            settingWork = testWork;
                            break;
                        }
                    }

                    if (settingWork != null) {
                        // Marks the contributed work with permission 4 and social state 2,
                        // matching what the contribute flow applies.
                        settingWork.setPermission(4);
                        settingWork.setSocialState(2);
                        workListAdapter.notifyItemChanged(pos);
                    }
                }
                break;
        }
    }


    @Override
    public void onStart2(long groupId, String workNo) {
        // The cover stays up until onSuccess2 or onFailure3 removes it.
        showTransparentCover();
    }

    @Override
    public void onSuccess2(long groupId, String workNo) {
        // Skipped once finishing. On success the picker hides and a ContributeSuccess event is
        // posted, which the ContributeSuccess case of onEventReceived applies to the listed work.
        if (isFinishing()) {
            return;
        }
        removeCoverOnUi();
        if (isAlive()) {
            hideGroupsFragment();
        }

        MessageEvent.postEvent(new MessageEvent("ContributeSuccess", workNo, groupId));
        showLongToast("\u6295\u7a3f\u6210\u529f");
    }


    @Override
    public ArrayList<MoreActionDialog.ActionConfig> getActionConfigs() {
        ArrayList<MoreActionDialog.ActionConfig> actions = new ArrayList<>();
        actions.add(new MoreActionDialog.ActionConfig("\u64cd\u4f5c", "moreaction"));
        if (isMvAlbum() || isChangeTemplateType()) {
            actions.add(new MoreActionDialog.ActionConfig("\u6362\u6a21\u677f", "changetemplate"));
        }
        if (FeatureGate.isContributeEnabled() && (null == currentWorkNo || -1 == currentWorkState || 1 == currentWorkState)) {
            actions.add(new MoreActionDialog.ActionConfig("\u6295\u7a3f", "actionpublish"));
        }
        if (isDownloadable()) {
            actions.add(new MoreActionDialog.ActionConfig("\u4e0b\u8f7d", "downloadvideo"));
        }
        actions.add(new MoreActionDialog.ActionConfig("\u5220\u9664", "actiondelete"));
        return actions;
    }

    @Override
    public void onShareError(SHARE_MEDIA media) {
    }

    @Override
    public void onShareCancel(SHARE_MEDIA media) {
    }

    @Override
    public void onShareResult(SHARE_MEDIA media) {
        // Only a successful share shows feedback; errors and cancels are ignored.
        showShortToast("\u5206\u4eab\u6210\u529f");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state, when present, takes precedence over the intent extras.
        Bundle extras = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        readArguments(extras);

        // When startTimeMs is not positive, the page hands off to MainActivity and finishes before
        // any layout is set.
        if (FeatureConfig.startTimeMs <= 0) {
            MainActivity.start(this);
            finish();
            return;
        }

        setContentView(R.layout.activity_album_works);

        userId = Account.getCurrentUserId();

        // Registered before the first load, so update broadcasts sent during loading still reach
        // the list.
        registerUpdateReceiver();

        initTitleBar();
        initRefreshAndList();

        setupList();

        // Each album type shows its guide tip on the create button under its own preference key.
        if (isTextAlbum()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            GuideTipPrefs.showGuideWithDefaultOffset(this, preferences, createButton, "CREATE_TEXT_ALBUM_TIP_VERSION", 1);
        } else if (isMvAlbum()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            GuideTipPrefs.showGuideWithDefaultOffset(this, preferences, createButton, "CREATE_MV_ALBUM_TIP_VERSION", 1);
        } else {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            GuideTipPrefs.showGuideWithDefaultOffset(this, preferences, createButton, "CREATE_ALBUM_TIP_VERSION", 1);
        }

        // Cleared before opening creation, so the saved state won't trigger it again.
        if (gotoTemplates) {
            gotoTemplates = false;
            gotoCreateAlbum();
        }

        deductAlbumQuota();

        if (!TextUtils.isEmpty(userId)) {
            // autoRefreshAnimationOnly plays the refresh animation without calling onRefresh, so
            // loadWorks runs here exactly once.
            refreshLayout.autoRefreshAnimationOnly();
            loadWorks(0L);
        } else {
            updateEmptyState();
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and binding made in onCreate and onStart, and drops the binder
        // so later delete results don't use it.
        BroadcastHelper.unregisterReceiver(this, updateReceiver);
        unbindSafely(uploadConnection);
        uploadBinder = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // backPressed is read and reset first, and back exits only when it was set, so a key-up
        // without the matching press does nothing. The back key is always consumed.
        boolean present = backPressed;
        backPressed = false;

        if (isRapidRepeat()) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (present) {
                exitPage();
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // The user id is re-read before any deferred reload, so the reload uses the current
        // account.
        this.userId = Account.getCurrentUserId();
        if (needReload) {
            refreshWorks();
        }
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Writes the same keys readArguments reads, so recreation restores type, selection and
        // template id.
        outState.putBoolean(GOTO_TEMPLATES_EXTRA, gotoTemplates);
        outState.putString(SHOW_TYPE_EXTRA, prodType);
        outState.putString("KEY_WORK_NO", currentWorkNo);
        outState.putString("TEMPLATE_ID", templateId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The connection fills uploadBinder once the service binds.
        bindUploadService(uploadConnection);
    }

    /**
     * Called on the main thread for user changes; it re-reads the user and refreshes now when
     * visible, otherwise on the next resume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        this.userId = Account.getCurrentUserId();
        if (visible) {
            refreshWorks();
        } else {
            needReload = true;
        }
    }
}
