/*
 * Shows the group list in a pull-to-refresh view, in browse or select mode, and forwards taps to
 * the host activity through GroupsListener. Loading goes through SocialRequests, whose callback
 * posts either the shared group list or an error text to a handler. onMessage then copies the list
 * into the adapter. A reload runs when the activity is created, on pull-down, on a user change and
 * on any MessageEvent, and the loading flag stops overlapping requests. Before the first load
 * finishes, the adapter is seeded from the cached shared list.
 */
package com.pririto.custom.social;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.define.SpaceItemDecoration;
import com.pririto.custom.define.User;
import com.pririto.custom.main.GroupAdapter;
import com.pririto.liuying.R;
import com.wuxiaolong.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupsFragment extends BaseFragment {
    /**
     * Handler codes: MSG_LOADED carries the group list as obj, MSG_ERROR carries the failure text.
     */
    private static final int MSG_LOADED = 1;
    private static final int MSG_ERROR = 2;

    private static final String ARG_IS_SELECT_MODE = "ARG_IS_SELECT_MODE";

    private static final String TAG = "GroupsFragment";

    private GroupAdapter adapter;
    private PullLoadMoreRecyclerView groupsList;

    /**
     * Set in the request's onStart and cleared in both callbacks and in onMessage; while it is
     * set, loadGroups returns at once.
     */
    private boolean loading;
    /**
     * Read from the arguments; it shows the publish button and makes item taps mark a selection in
     * the adapter.
     */
    private boolean selectMode;

    /**
     * Local list handed to the adapter; it is cleared and refilled on each successful load.
     */
    private final List<GroupBean> groups = new ArrayList<>(0);

    /**
     * The attached activity if it implements GroupsListener, otherwise null; it is cleared on
     * detach, so every call site checks it first.
     */
    private GroupsListener listener;

    private final WeakHandler handler = new WeakHandler(this);

    /**
     * Must be implemented by the host activity: onGroupSelected comes from the publish button,
     * onFinishRequested from the back button, and the other two from item and follow taps.
     */
    interface GroupsListener {
        void onGroupSelected(GroupBean group);

        void onFollowRequested(GroupBean group);

        void onGroupOpened(GroupBean group);

        void onFinishRequested();
    }

    private void loadGroups() {
        if (loading) {
            return;
        }

        // With no network nothing is sent; the pull indicator is stopped so it does not keep
        // spinning.
        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            groupsList.setPullLoadMoreCompleted();
            return;
        }

        // Turns the indicator on for loads started in code, unless a pull-down has already set it
        // refreshing.
        if (null != groupsList && !groupsList.isRefresh()) {
            groupsList.setRefreshing(true);
        }

        final SocialRequests.GroupListCallback callback = new SocialRequests.GroupListCallback() {
            @Override
            public void onStart() {
                loading = true;
            }

            @Override
            public void onSuccess() {
                loading = false;
                // onSuccess carries no data; the list posted is whatever
                // SocialRequests.sharedGroups holds at that moment.
                Message.obtain(handler, MSG_LOADED, SocialRequests.sharedGroups).sendToTarget();
            }

            @Override
            public void onFailure(int status, String message) {
                loading = false;
                Message.obtain(handler, MSG_ERROR, message).sendToTarget();
            }
        };

        SocialRequests.loadGroups(Account.getCurrentUserId(), callback);
    }

    private void readArguments(Bundle from) {
        // ARG_IS_SELECT_MODE
        if (null == from) {
            return;
        }
        // Bundle.getBoolean gives false when the key is missing, so a fragment built without
        // arguments browses.
        selectMode = from.getBoolean(ARG_IS_SELECT_MODE);
    }

    /**
     * Only pull-down is acted on, and it reloads the whole list.
     */
    private class RefreshListener implements PullLoadMoreRecyclerView.PullLoadMoreListener {
        @Override
        public void onRefresh() {
            refreshGroups();
        }

        @Override
        public void onLoadMore() {
        }
    }

    private void initTitleBar(@NonNull View parent) {
        final View backButton = parent.findViewById(R.id.btn_titlebar_back);
        final TextView titleTV = parent.findViewById(R.id.tv_titlebar_title);
        titleTV.setText("全部圈子");
        backButton.setOnClickListener(v -> onBackClicked(v));

        // The publish button appears only in select mode and passes the adapter's current
        // selection to the activity.
        if (selectMode) {
            TextView nextButton = parent.findViewById(R.id.btn_titlebar_next);
            nextButton.setText("发布");
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(v -> onNextClicked(v));
        }
    }

    private void initList(View parent) {
        groupsList = parent.findViewById(R.id.data_list_layout);
        groupsList.setPullRefreshEnable(true);
        // Push-up loading is off, so the list is only ever reloaded in full.
        groupsList.setPushRefreshEnable(false);
        groupsList.setLinearLayout();
        groupsList.setOnPullLoadMoreListener(new RefreshListener());

        groupsList.getRecyclerView().setHasFixedSize(true);
        int space =  getResources().getDimensionPixelSize(R.dimen.space_9);
        SpaceItemDecoration itemDecoration = new SpaceItemDecoration(0,false).setColor(Color.WHITE).setSpace(space);
        groupsList.addItemDecoration(itemDecoration);
        BaseActivity.disableChangeAnimations(groupsList.getRecyclerView());

        // The adapter was made in onCreate, which the fragment lifecycle runs before onCreateView,
        // so it exists here.
        groupsList.setAdapter(adapter);

        adapter.setListener(new GroupAdapter.GroupActionListener() {
            @Override
            public void onItemClick(GroupBean group) {
                // 如果是选择模式
                if (selectMode) {
                    // Marks the tapped group and redraws every row so the mark moves.
                    adapter.setSelectedGroup(group);
                    adapter.notifyDataSetChanged();
                }
                // 切换
                if (null != listener) {
                    // Still called in select mode; the activity decides whether to open the group.
                    listener.onGroupOpened(group);
                }
            }

            @Override
            public void onFollowClick(GroupBean group) {
                if (null == listener) {
                    return;
                }
                // 关注或取消
                listener.onFollowRequested(group);
            }

            @Override
            public void onHeaderClick() {

            }
        });
    }

    private void onBackClicked(View view) {
        if (null != listener) {
            listener.onFinishRequested();
        }
    }

    private void onNextClicked(View view) {
        if (null != listener) {
            // Passes whatever the adapter holds as selected, possibly nothing; the activity checks
            // it.
            listener.onGroupSelected(adapter.getSelectedGroup());
        }
    }

    public static GroupsFragment newInstance(boolean selectMode) {
        GroupsFragment fragment = new GroupsFragment();
        final Bundle args = new Bundle(1);
        args.putBoolean(ARG_IS_SELECT_MODE, selectMode);
        // Select mode travels in the arguments, so a recreated fragment gets it back.
        fragment.setArguments(args);
        return fragment;
    }

    private void refreshGroups() {
        // 圈子列表
        loadGroups();
    }

    @Override
    public void onMessage(Message msg) {
        // Messages after detach, or while the activity is finishing, are dropped because the views
        // may be gone.
        if (null == msg || isDetached()) {
            return;
        }

        final Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }

        final int messageId = msg.what;
        switch (messageId) {
            case MSG_ERROR: {
                loading = false;

                groupsList.setPullLoadMoreCompleted();

                final Object object = msg.obj;
                showToast(null == object ? "出错了" : object.toString());
                break;
            }
            case MSG_LOADED: {
                loading = false;
                // MSG_LOADED is only posted by loadGroups, with SocialRequests.sharedGroups as
                // obj.
                final List<GroupBean> items = (List<GroupBean>) msg.obj;
                groupsList.setPullLoadMoreCompleted();
                // Cleared first, so a null list leaves an empty screen instead of stale rows.
                groups.clear();
                if (null != items) {
                    groups.addAll(items);
                }
                adapter.setSavedGroups(groups);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public boolean isImmersionEnabled() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs here, after onCreateView has set up the groupsList view that
        // loadGroups uses.
        refreshGroups();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface still shows the list, but taps then reach
        // no one.
        if (context instanceof GroupsListener) {
            listener = (GroupsListener) context;
        } else {
            listener = null;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        readArguments(bundle);

        // The adapter is seeded from the cached shared list, so groups appear before the first
        // request finishes.
        adapter = new GroupAdapter(selectMode ? 2 : 1);
        // 从缓存中更新列表
        adapter.setSavedGroups(SocialRequests.sharedGroups);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_groups, parent, false);
        initTitleBar(rootView);
        initList(rootView);
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that arrive after detach do not reach the activity.
        listener = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserChanged(User user) {
        // Reloads with the new current user id.
        refreshGroups();
    }

    @Override
    protected void onEventMessage(@NonNull MessageEvent event) {
        // Any MessageEvent reloads the list, including the GroupInfoChanged event the activity
        // posts after a follow.
        refreshGroups();
    }

}
