/*
 * Base fragment for screens, sharing most behaviour with BaseDialogFragment but with no
 * onCreateView override, so subclasses build their own view. It registers with EventBus in
 * onCreate and unregisters in onDestroy, forwarding non-null MessageEvents to onEventMessage on
 * the main thread. An ImmersionHelper gets activity-created, configuration, hidden and visibility
 * callbacks and calls initImmersion once the activity exists and the fragment is visible. An empty
 * onMessage lets a WeakHandler deliver messages, and loading covers and permission requests go
 * through the host BaseActivity.
 */
package com.pririto.custom.bean;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements MessageReceiver, ImmersionOwner {

    protected boolean loaded = false;

    /**
     * Built in the constructor and released in onDestroy; once released it no longer calls back
     * here.
     */
    private ImmersionHelper lazyHelper;
    /**
     * Shared by showToast and showLongToast so a new message cancels the one on screen.
     */
    private Toast toast;

    /**
     * 是否在屏幕前（和Activity生命周期同步）
     */
    protected boolean resumed;

    // 两次点击按钮之间的点击间隔不能少于600毫秒
    private static final int MIN_CLICK_DELAY_TIME = 600;
    /**
     * Time of the last accepted click; it starts at 0, so the first click passes.
     */
    private long lastClickTime;


    public BaseFragment() {
        lazyHelper = new ImmersionHelper(this);
    }

    //是否可以按BACK键退出应用或前一个页面
    public boolean isInterceptBackPressed() {

        return false;
    }

    //@param keyCode 表示按下的键码，如KeyEvent.KEYCODE_VOLUME_UP为一个音量+按键
//@param event 表示事件的具体信息，如事件产生的时间、按键产生的重复次数等
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * At 5000 ms and then 5599 ms the second call returns true (599 is under 600) and keeps 5000
     * as the reference; a call at 5600 ms returns false and becomes the new reference.
     */
    protected boolean isFastClick() {
        boolean flag;
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = false;
        } else {
            flag = true;
        }
        if (!flag) {
            lastClickTime = curClickTime;
        }
        return flag;
    }


    public void onBack() {
    }

    public void onRetry() {
    }

    protected void setLoading(boolean isLoading) {
        setLoadingMessage(isLoading, null);
    }

    /**
     * Does nothing unless the host is a BaseActivity; false removes the cover and ignores msg.
     */
    protected void setLoadingMessage(boolean isLoading, String msg) {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            if (isLoading) {
                ((BaseActivity) activity).showCoverWithTip(isLoading, msg);
            } else {
                ((BaseActivity) activity).removeCoverOnUi();
            }
        }

    }

    protected void hideLoading() {
        setLoading(false);
    }

    /**
     * Skips empty text and absent or finishing hosts; isDestroyed is checked only where
     * MoneyFormatter.canCheckDestroyed() permits.
     */
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || (MoneyFormatter.canCheckDestroyed() && activity.isDestroyed())) {
            return;
        }

        // Cancel the old toast so messages replace rather than queue.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * null shows a fixed error text, anything else its toString().
     */
    public void showError(Object t) {
        if (t == null) {
            showToast("出错了!");
        } else {
            showToast(t.toString());
        }
    }

    public void showLongToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || (MoneyFormatter.canCheckDestroyed() && activity.isDestroyed())) {
            return;
        }
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(activity, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    protected void showNetworkError() {
        showToast("无法连接到网络!");
    }

    /**
     * Returns quietly on a null view, context or input manager; exceptions are printed, not
     * thrown.
     */
    public void hideKeyboard(View view) {
        if (view == null) return;
        try {

            Context context = getContext();
            if (context == null) return;

            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) return;

            imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty by default; subclasses override it to handle messages a WeakHandler delivers to them.
     */
    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Main-thread subscriber active between onCreate and onDestroy; unlike the dialog base it
     * forwards without logging.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void _onEventBus(MessageEvent event) {
        if (event == null) {
            return;
        }

        onEventMessage(event);
    }

    /**
     * 处理EventBus消息
     *
     * @param event EventBus消息
     */
    @SuppressWarnings("EmptyMethod")
    protected void onEventMessage(@NonNull MessageEvent event) {

    }

    /**
     * 是否使用沉浸状态栏
     *
     * @return 是否使用沉浸状态栏
     */
    @Override
    public boolean isImmersionEnabled() {
        return true;
    }

    /**
     * 沉浸式状态栏初始化
     */
    @Override
    public void initImmersion() {
        //设置共同沉浸式样式
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).fitsSystemWindows(true).init();
    }

    /**
     * Only removes the cover, and only when the host is a BaseActivity.
     */
    protected void notifyBaseActivity() {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeCoverOnUi();
        }

    }

    protected void openLogin() {

        LoginActivity.startLogin(getContext());
    }

    /**
     * The result returns to this fragment's onActivityResult under reqcode.
     */
    protected void openLoginForResult(int reqcode) {
        Intent intent = LoginActivity.getLoginIntent(getContext());
        startActivityForResult(intent, reqcode);
    }

    //是否需要登录
    public boolean isNeedLogin() {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyHelper.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // No insets are kept here, unlike the dialog base; the helper only rechecks immersion.
        lazyHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy; _onEventBus is the required @Subscribe method.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Drops the helper's references to this fragment.
        lazyHelper.release();
    }

    /**
     * 通过此方法可以监听Fragment的显示与隐藏
     *
     * @param hidden false：Fragment显示
     *               true：Fragment隐藏。
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The helper maps hidden to setUserVisibleHint(!hidden), which reaches the helper again
        // through this class's override.
        lazyHelper.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each visibility change makes the helper recheck immersion.
        lazyHelper.onUserVisibleChanged(isVisibleToUser);
    }

    /**
     * Delegates to BaseActivity's static helper with this fragment, the permissions, the tip and
     * the callback, which reports the outcome.
     */
    protected void requestPermissions(@NonNull String[] permissions, @NonNull String tip, @NonNull BaseActivity.PermissionCallback callback) {
        BaseActivity.requestPermissionsFromFragment(this, permissions, tip, callback);
    }

}
