/*
 * Shows a list of groups, lets the user pick one and passes the choice to the host. Groups always
 * come from the shared cache SocialRequests.sharedGroups, and onCreate starts a network load only
 * when that cache is null. Success and failure of that load both post a message whose handling
 * refreshes the list from the same cache. A default group id passed through newInstance is
 * preselected when positive. The host receives back and submit events only if it implements
 * GroupSelectListener; otherwise those clicks do nothing beyond the empty-selection toast.
 */
package com.pririto.custom.social;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.liuying.R;

/**
 * 选圈子
 */
public class SelectGroupFragment extends BaseFragment {

    /**
     * Bundle key under which newInstance stores the default group id that onCreate reads back.
     */
    private static final String DEFAULT_GROUP_ID_ARG = "ARG_DEFAULT_GROUP_ID";

    /**
     * What codes these are does not matter to onMessage: it refreshes the list for any non-null
     * message.
     */
    private static final int MSG_LOAD_OK = 51;

    private static final int MSG_LOAD_FAILED = 52;

    TextView titleView;

    TextView nextButton;

    RecyclerView groupList;

    private final GroupSelectAdapter adapter = new GroupSelectAdapter(2);

    private GroupSelectListener listener;

    /**
     * Guards against starting a second load while one is running; it is set before the request and
     * cleared in both success and failure callbacks.
     */
    private boolean loading;

    /**
     * Stays 0 when no arguments were given, and only values above 0 are applied as a preselection.
     */
    private long defaultGroupId;

    public SelectGroupFragment() {
        // Required empty public constructor
    }

    private void loadGroups() {
        // When the network is unavailable, loading is never set, so a later call can try again.
        if (loading) return;
        if (!BApp.isNetworkAvailable()) {
            showNetworkError();
            return;
        }
        loading = true;
        final Handler handler = new WeakHandler(this);
        SocialRequests.loadGroups(Account.getCurrentUserId(), new SocialRequests.GroupListCallback() {
            @Override
            public void onStart() {
                // 开始
                loading = true;
            }

            @Override
            public void onSuccess() {
                // 加载成功
                Message.obtain(handler, MSG_LOAD_OK).sendToTarget();
                loading = false;
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                // 加载失败
                Message.obtain(handler, MSG_LOAD_FAILED, msg).sendToTarget();
                loading = false;
            }
        });
    }

    private void bindViews(View view) {
        titleView = view.findViewById(R.id.tv_titlebar_title);
        nextButton = view.findViewById(R.id.btn_titlebar_next);
        groupList = view.findViewById(R.id.groups_list_layout);

        view.findViewById(R.id.btn_titlebar_back).setOnClickListener(v -> onButtonClick(v));
        view.findViewById(R.id.btn_titlebar_next).setOnClickListener(v -> onButtonClick(v));
    }

    public static SelectGroupFragment newInstance(long defaultGroupId) {
        SelectGroupFragment fragment = new SelectGroupFragment();
        Bundle args = new Bundle();
        args.putLong(DEFAULT_GROUP_ID_ARG, defaultGroupId);
        fragment.setArguments(args);
        return fragment;
    }

    private void onButtonClick(View v) {
        // Returns early when isFastClick reports true, so repeated taps don't fire the listener
        // twice.
        if (isFastClick()) return;

        final int id = v.getId();
        if (id == R.id.btn_titlebar_back) {
            if (listener != null) {
                listener.onBackClicked();
            }
        } else if (id == R.id.btn_titlebar_next) {
            // Submit needs a selected group; without one a toast is shown and the listener is not
            // called.
            if (adapter.findSelectedGroup() == null) {
                showToast("请选择圈子");
                return;
            }

            if (listener != null) {
                listener.onGroupSelected(adapter.findSelectedGroup());
            }
        }
    }

    @Override
    public void onMessage(Message msg) {
        if (msg == null) return;

        // groupList is only set in onCreateView, so a message arriving before the view exists is
        // dropped.
        if (groupList == null) return;

        // 加载成功或失败都刷新列表
        adapter.setGroups(SocialRequests.sharedGroups);
        // The default id is applied again after the groups are replaced, and only when it is
        // positive.
        if (defaultGroupId > 0) {
            adapter.setSelectedGroupId(defaultGroupId);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isImmersionEnabled() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the host context only when it implements GroupSelectListener;
        // otherwise it is null and clicks are ignored.
        if (context instanceof GroupSelectListener) {
            listener = (GroupSelectListener) context;
        } else {
            listener = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            defaultGroupId = getArguments().getLong(DEFAULT_GROUP_ID_ARG);
        }

        // 获取圈子信息
        adapter.setGroups(SocialRequests.sharedGroups);
        if (defaultGroupId > 0) {
            adapter.setSelectedGroupId(defaultGroupId);
        }
        adapter.setItemListener(new GroupSelectAdapter.ItemActionListener() {
            @Override
            public void onPreviewClick(View view) {
            }

            @Override
            public void onCommentClick(View view) {
            }

            @Override
            public void onDonateClick(View view) {
            }

            @Override
            public void onGroupClick(GroupBean group) {
                // Marks the tapped group as selected and redraws the whole list.
                adapter.setSelectedGroup(group);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onScanClick() {

            }
        });

        // Only a null cache triggers loading; an empty but non-null list is shown as is.
        if (SocialRequests.sharedGroups == null) {
            loadGroups();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups_select, container, false);
        bindViews(view);

        titleView.setText("选择圈子");
        nextButton.setText("提交");
        nextButton.setVisibility(View.VISIBLE);

        groupList.setLayoutManager(new LinearLayoutManager(getContext()));
        // Change animations are turned off before the adapter is attached, so full-list refreshes
        // redraw without animating.
        BaseActivity.disableChangeAnimations(groupList);
        groupList.setAdapter(adapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callback reaches a host that is no longer attached.
        listener = null;
    }

    /**
     * 选择圈子回调
     */
    public interface GroupSelectListener {

        void onGroupSelected(GroupBean selectedGroupBean);

        /**
         * 点击返回按钮
         */
        void onBackClicked();
    }
}
