/*
 * Hosts the group list screen and can carry a work number; when one is present, the list fragment
 * is built in select mode. The work number comes from the launch extras or from saved state, and
 * it decides how the fragment is created. Follow taps from the list must pass busy, null, login
 * and network checks before a request is sent. The request callback updates the tapped group,
 * posts a change event and reports back through a handler. The handler's messages clear the busy
 * flag or show the error text.
 */
package com.pririto.custom.social;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentTransaction;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

public class GroupsActivity extends BaseActivity implements GroupsFragment.GroupsListener {

    private static final String TAG = "GroupsActivity";

    /**
     * Codes read back in onMessage: MSG_DONE after a follow succeeds, MSG_ERROR after it fails,
     * with the failure text as obj.
     */
    private static final int MSG_DONE = 61;
    private static final int MSG_ERROR = 62;

    private GroupsFragment groupsFragment;

    /**
     * Key of the work being published; a non-empty value puts the list in select mode and stops
     * taps from opening group details.
     */
    private String workNo;
    /**
     * Group handed over by the fragment's publish button; it may be null when nothing was picked.
     */
    private GroupBean selectedGroup;
    /**
     * True while a follow request is pending; onStart sets it, and both callbacks and both handler
     * messages clear it.
     */
    private boolean submitting;

    private boolean hasWorkNo() {
        return !TextUtils.isEmpty(workNo);
    }

    private void showGroupsFragment() {
        if (!isAlive()) {
            return;
        }

        final String tag = GroupsFragment.class.getName();

        // Reuses a fragment the manager already holds under the class-name tag, as after
        // recreation, and only shows it instead of adding a second copy.
        groupsFragment = (GroupsFragment) getSupportFragmentManager().findFragmentByTag(tag);
        // 已经存在,显示
        if (null != groupsFragment) {
            getSupportFragmentManager().beginTransaction().show(groupsFragment).commit();
            return;
        }

        // Select mode is fixed when the fragment is created, from whether a work number was read,
        // so readWorkNo must run before this.
        groupsFragment = GroupsFragment.newInstance(hasWorkNo());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.groups_fragment, groupsFragment, tag).commit();
    }

    public static void launch(Context context) {
        if (null == context) {
            return;
        }
        final Intent intent = new Intent(context, GroupsActivity.class);
        context.startActivity(intent);
    }

    public static void launchWithWorkNo(Context context, String workNo) {
        if (null == context) {
            return;
        }
        final Intent intent = new Intent(context, GroupsActivity.class);
        final Bundle bundle = new Bundle(1);
        // Stored under the same KEY_WORK_NO key that readWorkNo and onSaveInstanceState use, so
        // both bundles read alike.
        bundle.putString("KEY_WORK_NO", workNo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private void checkSelectedGroup() {
        // A null group or an id of zero or below counts as no choice; the method only shows a
        // prompt and returns nothing.
        if (null == selectedGroup || selectedGroup.getGroupId() <= 0) {
            showShortToast("请选择圈子");
        }
    }

    private void hideGroupsFragment() {
        if (groupsFragment != null && groupsFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().hide(groupsFragment).commit();
        }
    }

    private void readWorkNo(Bundle from) {
        if (null == from) {
            return;
        }

        // Left null when the key is absent, which hasWorkNo reports as no work number.
        workNo = from.getString("KEY_WORK_NO");
    }

    @Override
    public void onGroupSelected(GroupBean group) {
        // 点完成按钮
        selectedGroup = group;

        checkSelectedGroup();
    }

    @Override
    public void onMessage(Message msg) {
        // Messages that arrive once the activity is finishing are dropped without touching the UI.
        if (null == msg || isFinishing()) {
            return;
        }

        final int messageId = msg.what;
        switch (messageId) {
            case MSG_ERROR: {
                submitting = false;
                final Object object = msg.obj;
                // Shows the failure text passed as obj, or a generic text when the request gave
                // none.
                showShortToast(null == object ? "出错了" : object.toString());
                break;
            }
            case MSG_DONE: {
                submitting = false;
                break;
            }
        }
    }

    @Override
    public void onFollowRequested(final GroupBean group) {
        // 关注请求,用户确认
        if (submitting) {
            // A second tap while a request is pending is ignored, not queued.
            return;
        }

        if (null == group) {
            showShortToast("数据错误!");
            return;
        }

        // With no signed-in user id, the user is sent to log in and no request is made.
        final String userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            goToLogin();
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            return;
        }

        // Callback results reach onMessage through this handler rather than updating the UI from
        // the callback.
        final WeakHandler handler = new WeakHandler(this);

        final SocialRequests.FollowCallback callback = new SocialRequests.FollowCallback() {
            @Override
            public void onStart() {
                submitting = true;
            }

            @Override
            public void onSuccess(FollowInfo result) {
                submitting = false;
                // 获取状态,更改当前项
                group.setFollowed(result.getFollowStatus() > 0);
                // Any status above zero counts as followed, and the tapped group object itself is
                // changed, together with its count.
                group.setFollowCount(result.getFollowCount());
                Message.obtain(handler, MSG_DONE).sendToTarget();
                // 发送通知
                MessageEvent.postEvent(new MessageEvent("GroupInfoChanged", group));
            }

            @Override
            public void onFailure(int status, String message) {
                submitting = false;
                // The failure message may be null; onMessage then falls back to its generic text.
                Message.obtain(handler, MSG_ERROR, message).sendToTarget();
            }
        };

        // Both branches send the same followGroup call; only an already-followed group asks for
        // confirmation first, and cancelling sends nothing.
        if (group.isFollowed()) {
            // 已关注,询问取消?
            final ConfirmDialog.ConfirmDialogListener listener = new ConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onConfirm() {
                    // 取消
                    SocialRequests.followGroup(userId, group, callback);
                }

                @Override
                public void onCancel() {
                }
            };

            final ConfirmDialog dialog = new ConfirmDialog(this, "取消关注?", listener);
            dialog.show();
        } else {
            // 未关注,发送关注
            SocialRequests.followGroup(userId, group, callback);
        }
    }

    /**
     * In select mode the tap only marks the group in the list, so no details screen is opened
     * here.
     */
    @Override
    public void onGroupOpened(GroupBean group) {
        // 要跳到圈子详情
        if (!hasWorkNo()) {
            // 不需要新建作品,打开圈子详情
            GroupActivity.start(this, group.getGroupId(), null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over launch extras, so a recreated activity keeps the work
        // number it was started with.
        Bundle bundle = null != savedInstanceState ? savedInstanceState : getIntent().getExtras();

        readWorkNo(bundle);

        setContentView(R.layout.activity_groups);

        // Runs after setContentView so the groups_fragment container exists for the replace.
        showGroupsFragment();
    }

    @Override
    public void onFinishRequested() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Saved under the launch key so onCreate can read either bundle the same way.
        outState.putString("KEY_WORK_NO", workNo);

        super.onSaveInstanceState(outState);
    }

}
