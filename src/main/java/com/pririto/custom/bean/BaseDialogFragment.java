/*
 * Base dialog fragment that subclasses extend by supplying a layout id and overriding empty hooks.
 * onCreate applies the MyDialog style and registers with EventBus, onCreateView inflates
 * getLayoutId() into rootView, and onViewCreated applies the status bar style and then runs
 * initView, initViews and initData in that order. onStart captures the dialog window and its safe
 * area insets, which onConfigurationChanged refreshes. An ImmersionHelper receives
 * activity-created, configuration, hidden and visibility callbacks and may run initImmersion
 * again. Loading covers go through the host when it is a BaseActivity, and toasts share one field
 * so a new message replaces the last.
 */
package com.pririto.custom.bean;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 描述：统一dialogfragment
 */
public abstract class BaseDialogFragment extends DialogFragment implements ImmersionOwner {
    /**
     * Host activity, assigned in onAttach and handed to MoneyFormatter.onViewDestroyed when the
     * view is torn down.
     */
    protected Activity activity;

    // 两次点击按钮之间的点击间隔不能少于600毫秒
    private static final int MIN_CLICK_DELAY_TIME = 600;
    /**
     * Time of the last accepted click in milliseconds; it starts at 0, so the first isFastClick
     * call is accepted.
     */
    private long lastClickTime;

    protected boolean loaded = false;

    /**
     * Created in the constructor and released in onDestroy; after release it no longer calls back
     * into this fragment.
     */
    private ImmersionHelper lazyHelper;
    /**
     * One toast shared by the short and long variants, so showing either cancels whichever is
     * still on screen.
     */
    private Toast toast;
    /**
     * Dialog window captured in onStart; it stays null until the first onStart.
     */
    protected Window window;
    /**
     * Read from window in onStart and again on each configuration change; unset before the first
     * onStart.
     */
    public Integer[] safeAreaInsets;

    /**
     * 是否在屏幕前（和Activity生命周期同步）
     */
    protected boolean resumed;
    /**
     * Inflated layout root, set in onCreateView.
     */
    protected View rootView;


    /**
     * ImmersionHelper requires its fragment to be an ImmersionOwner, which this class implements,
     * so the helper can be built here.
     */
    public BaseDialogFragment() {
        lazyHelper = new ImmersionHelper(this);
    }

    //是否需要登录
    public boolean isNeedLogin() {
        return false;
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
     * Returns true when called less than 600 ms after the last accepted click. Rejected clicks do
     * not move lastClickTime, so clicks at 1000, 1400 and 1700 ms give false, true, false:
     * 1400−1000=400 is under 600, while 1700−1000=700 is not.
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

    protected void initView() {

    }

    protected abstract int getLayoutId();

    protected void initViews(@NonNull View rootView) {

    }

    public void onBack() {
    }

    public void onRetry() {
    }

    protected void setLoading(boolean isLoading) {
        setLoadingMessage(isLoading, null);
    }

    /**
     * Does nothing unless the host is a BaseActivity. With isLoading true the cover is shown with
     * msg; with false it is removed and msg is ignored.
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
     * Skips null or empty text and hosts that are gone or finishing, checking isDestroyed only
     * when MoneyFormatter.canCheckDestroyed() allows it.
     */
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || (MoneyFormatter.canCheckDestroyed() && activity.isDestroyed())) {
            return;
        }


        // Cancel the previous toast so messages replace each other instead of queuing.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * A null argument shows a fixed error text; anything else is shown through its toString().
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
     * Returns quietly for a null view, a missing context or a missing input manager; any exception
     * is printed, not thrown.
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
     * Runs on the main thread for each posted MessageEvent while registered, between onCreate and
     * onDestroy; it logs the action before handing the event on.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void _onEventBus(MessageEvent event) {
        if (event == null) {
            return;
        }


        AppConstants2.logInfo("onEventBus", event.getAction());
        onEventMessage(event);
    }

    /**
     * 处理EventBus消息
     *
     * @param event EventBus消息
     */
    @SuppressWarnings("EmptyMethod")
    @CallSuper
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
     * 通知BaseActivity移除遮罩
     */
    protected void notifyBaseActivity() {
        final Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).removeCoverOnUi();
        }
    }

    /**
     * The login result comes back to this fragment's onActivityResult with reqcode as the request
     * code.
     */
    protected void openLoginForResult(int reqcode) {
        Intent intent =   LoginActivity.getLoginIntent(getContext());
        startActivityForResult(intent, reqcode);
    }

    protected void openLogin() {
        LoginActivity.startLogin(getContext());
    }

    protected void initData() {
        // TODO 请在子类中加载数据
    }

    protected boolean isImmersionNeeded() {
        return true;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks the activity as created in the helper, which then applies immersion if the
        // fragment is also visible.
        lazyHelper.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context must be an Activity, or this cast throws ClassCastException.
        activity = (Activity) context;

    }

    /**
     * 当activity配置发生变化时调用此方法
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Insets are recomputed from the window captured in onStart, since the configuration that
        // shaped them has changed.
        safeAreaInsets = MoneyFormatter.getSafeAreaInsets(window);
        lazyHelper.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built in onCreateDialog, so it is called here.
        setStyle(BaseDialogFragment.STYLE_NORMAL, R.style.MyDialog);
        // Paired with the unregister in onDestroy; _onEventBus supplies the @Subscribe method
        // EventBus requires of a subscriber.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Drops the helper's references, so later callbacks through it do nothing.
        lazyHelper.release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        MoneyFormatter.onViewDestroyed(activity);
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
        // The helper turns hidden into setUserVisibleHint(!hidden), which comes back through this
        // class's override and can rerun immersion.
        lazyHelper.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        // resumed is true only between onResume and onPause.
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog here is built with the MyDialog style set in onCreate.
        final Dialog dialog = getDialog();
        // 当点击dialog外面时消失
        dialog.setCanceledOnTouchOutside(true);

        window = dialog.getWindow();

        // The window exists by now, so insets are first read here.
        safeAreaInsets = MoneyFormatter.getSafeAreaInsets(window);
    }

    @CallSuper
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化沉浸式
        if (isImmersionNeeded()) {
            initImmersion();
        }
        // Subclass hooks run after immersion in a fixed order: initView, then initViews with the
        // inflated root, then initData.
        initView();

        initViews(view);
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every visibility change makes the helper recheck whether immersion should be applied.
        lazyHelper.onUserVisibleChanged(isVisibleToUser);
    }


}
