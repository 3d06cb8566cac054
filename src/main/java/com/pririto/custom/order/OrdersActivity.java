/*
 * Shows the signed-in user's orders in a five-page ViewPager, with one OrderListFragment per order
 * type and a row of tab labels whose colour and underline follow the selected page. The starting
 * page comes from the EXTRA_ORDER_TYPE extra, converted to a page index by the adapter. Tab clicks
 * and swipes both go through the pager, and onPageSelected keeps currentTab and the highlight in
 * step. Registered RefreshListener objects are called in three cases: when an order type comes
 * back through onActivityResult, when onResume finds the orderlist_need_refresh preference true,
 * and when an ACTION_UPDATE_ORDERS broadcast arrives.
 */
package com.pririto.custom.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.MyTaoBaoActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.liuying.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class OrdersActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = OrdersActivity.class.getSimpleName();

    /**
     * Bundle key for the saved page. onSaveInstanceState writes an order type under it and
     * onCreate reads it back into currentTab, which lines up because types 0 to 4 equal their page
     * indexes.
     */
    private static final String KEY_CURRENT_TAB = "KEY_CURRENT_TAB";

    /**
     * Read both from the launching intent and from results returned for REQUEST_ORDER_TYPE. A
     * missing value reads as 0, which is TYPE_ALL.
     */
    public static final String EXTRA_ORDER_TYPE="EXTRA_ORDER_TYPE";

    public static final int REQUEST_ORDER_TYPE=1;

    /**
     * Broadcast action that makes the receiver registered in onCreate call every refresh listener.
     */
    public static final String ACTION_UPDATE_ORDERS="UPDATE_ORDERS_ACTION";

    @IntDef({TYPE_ALL, TYPE_WAIT_PAY, TYPE_WAIT_DELIVER, TYPE_WAIT_RECEIVE, TYPE_WAIT_COMMENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrderType {
    }

    public static final int TYPE_ALL = 0;
    public static final int TYPE_WAIT_PAY = 1;
    public static final int TYPE_WAIT_DELIVER = 2;
    public static final int TYPE_WAIT_RECEIVE = 3;
    public static final int TYPE_WAIT_COMMENT = 4;
    private String accountId;

    private TextView titleView;
    private View backButton;
    private TextView nextButton;

    private TextView allText;
    private TextView waitPayText;
    private TextView waitDeliverText;
    private TextView waitReceiveText;
    private TextView waitCommentText;

    private View allLine;
    private View waitPayLine;
    private View waitDeliverLine;
    private View waitReceiveLine;
    private View waitCommentLine;

    private ViewPager viewPager;
    private OrdersPagerAdapter pagerAdapter;
    /**
     * Default shared preferences, holding the orderlist_need_refresh flag that onCreate writes and
     * onResume reads.
     */
    private SharedPreferences preferences;
    private int normalColor;
    private int accentColor;

    private static class OrdersPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Page titles in page order: index i titles the page whose order type is toOrderType(i).
         */
        public static final String[] TITLES = {"全部", "待付款", "待发货",
                "待收货", "待评价"};

        public OrdersPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Maps a page index to an order type. Index 0 and any index outside 1 to 4 give TYPE_ALL;
         * for example, index 3 returns TYPE_WAIT_RECEIVE and index 9 returns TYPE_ALL.
         */
        public int toOrderType(int index) {
            switch (index) {
                case 1:
                    return TYPE_WAIT_PAY;
                case 2:
                    return TYPE_WAIT_DELIVER;
                case 3:
                    return TYPE_WAIT_RECEIVE;
                case 4:
                    return TYPE_WAIT_COMMENT;
                default:
                    return TYPE_ALL;
            }
        }

        /**
         * Inverse of toOrderType for the five known types. Any other value, such as 7, maps to the
         * first page.
         */
        public int toTabIndex(int orderType) {
            switch (orderType) {
                case TYPE_WAIT_PAY:
                    return 1;
                case TYPE_WAIT_DELIVER:
                    return 2;
                case TYPE_WAIT_RECEIVE:
                    return 3;
                case TYPE_WAIT_COMMENT:
                    return 4;
                default:
                    return 0;
            }
        }

        @Override
        public int getCount() {
            // The page count is tied to TITLES, so adding a title adds a page and needs matching
            // cases in both mapping methods and in highlightTab.
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new list fragment for the page's order type each time the adapter asks for
            // one.
            return OrderListFragment.newInstance(toOrderType(position));
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps any position inside the array; position 7 would show TITLES[2].
            return TITLES[position % TITLES.length];
        }

    }

    public interface RefreshListener {
        void refresh();
    }

    /**
     * Called by notifyRefresh and by the broadcast receiver through for-each loops, so a listener
     * that adds or removes listeners inside refresh() triggers a ConcurrentModificationException.
     */
    private ArrayList<RefreshListener> refreshListeners = new ArrayList<>();

    /**
     * Opens MyTaoBaoActivity. A failure to start it is printed and shown as a short toast instead
     * of ending the screen.
     */
    private void openTaobaoOrders() {
        try {
            startActivity(new Intent(this, MyTaoBaoActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
            showShortToast("打开出错");
        }
    }

    /**
     * Calls BaseActivity's finishToMainIfRoot before finishing; both the title back button and the
     * back key end up here.
     */
    private void exitScreen() {
        finishToMainIfRoot();
        finish();
    }

    private void notifyRefresh(){
        for (RefreshListener listener:this.refreshListeners) {
            listener.refresh();
        }
    }

    @Override
    public boolean shouldSetStatusBar() {
        return false;
    }

    @Override
    public void onMessage(Message msg) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for REQUEST_ORDER_TYPE that carry RESULT_OK and extras are handled. They
        // move the pager to the returned type's page and refresh every listener, and every result
        // still reaches the superclass.
        if (requestCode == REQUEST_ORDER_TYPE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if(bundle!=null) {
                    orderType = bundle.getInt(EXTRA_ORDER_TYPE);
                    int updateTab=pagerAdapter.toTabIndex(orderType);
                    viewPager.setCurrentItem(updateTab);

                    notifyRefresh();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // isRapidRepeat() drops repeated taps; the same check guards tab clicks.
        if (isRapidRepeat()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.btn_titlebar_back) {
            exitScreen();
            return;
        }

        if (i == R.id.btn_titlebar_next) {
            openTaobaoOrders();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        accountId = Account.getCurrentUserId();
        // Without a signed-in user the activity finishes before any view is set up, which leaves
        // viewPager and refreshReceiver null when onDestroy runs.
        if (TextUtils.isEmpty(accountId)) {
            finish();
            return;
        }

        // After recreation the saved value goes into currentTab. Otherwise the type comes from the
        // launching intent and stays TYPE_ALL when the extras or the key are missing.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(KEY_CURRENT_TAB);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                orderType = bundle.getInt(EXTRA_ORDER_TYPE);
            }
        }

        setContentView(R.layout.activity_order);
        normalColor = getResources().getColor(R.color.normal_text_black);
        accentColor = getResources().getColor(R.color.TextAccentPrimary);
        titleView = (TextView) findViewById(R.id.tv_titlebar_title);
        titleView.setText("订单");
        this.backButton = findViewById(R.id.btn_titlebar_back);
        this.nextButton = (TextView) findViewById(R.id.btn_titlebar_next);
        this.nextButton.setText("淘宝订单");
        // The button is hidden at start even though its click listener is set.
        this.nextButton.setVisibility(View.INVISIBLE);
        this.nextButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        {
            View all = findViewById(R.id.all_layout);
            View waitPay = findViewById(R.id.wait_pay_layout);
            View waitDeliver = findViewById(R.id.wait_deliver_layout);
            View waitReceive = findViewById(R.id.wait_receive_layout);
            View waitComment = findViewById(R.id.wait_comment_layout);
            all.setOnClickListener(tabClickListener);
            waitPay.setOnClickListener(tabClickListener);
            waitDeliver.setOnClickListener(tabClickListener);
            waitReceive.setOnClickListener(tabClickListener);
            waitComment.setOnClickListener(tabClickListener);

            allText = (TextView) findViewById(R.id.all_text);
            waitPayText = (TextView) findViewById(R.id.wait_pay_text);
            waitDeliverText = (TextView) findViewById(R.id.wait_deliver_text);
            waitReceiveText = (TextView) findViewById(R.id.wait_receive_text);
            waitCommentText = (TextView) findViewById(R.id.wait_comment_text);
            allLine = findViewById(R.id.all_line);
            waitPayLine = findViewById(R.id.wait_pay_line);
            waitDeliverLine = findViewById(R.id.wait_deliver_line);
            waitReceiveLine = findViewById(R.id.wait_receive_line);
            waitCommentLine = findViewById(R.id.wait_comment_line);
        }

        this.viewPager = (ViewPager) findViewById(R.id.id_pager);
        this.viewPager.addOnPageChangeListener(pageChangeListener);
        this.pagerAdapter = new OrdersPagerAdapter(getSupportFragmentManager());
        // Converts the requested order type to its page; for example, TYPE_WAIT_DELIVER gives page
        // 2.
        int updateTab=pagerAdapter.toTabIndex(orderType);

        this.viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(updateTab);

        // Writes false with a synchronous commit, so the flag is already false when onResume reads
        // it right after creation.
        SharedPreferences.Editor ed=preferences.edit();
        ed.putBoolean("orderlist_need_refresh",false);
        ed.commit();

        // Registered last; onDestroy unregisters the same receiver object.
        registerRefreshReceiver();
    }

    @Override
    protected void onDestroy() {
        BroadcastHelper.unregisterReceiver(this,refreshReceiver);
        // viewPager is null when onCreate returned early for a missing user.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The flag is cleared on every key-up. A back key-up is always consumed, and it exits only
        // when backPressed was set beforehand.
        boolean isPressed = backPressed;
        backPressed = false;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (isPressed) {
                exitScreen();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing flag counts as true, but onCreate writes false, so listeners run here only
        // after the flag has been stored as true elsewhere. This method never clears it.
        boolean def=true;
        if(preferences.getBoolean("orderlist_need_refresh",def)){
            notifyRefresh();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // pagerAdapter is null when onCreate finished early, and then orderType is saved
        // unchanged. For example, on page 3 the stored value is TYPE_WAIT_RECEIVE, which is 3.
        if (pagerAdapter != null) {
            orderType = pagerAdapter.toOrderType(currentTab);
        }
        outState.putInt(KEY_CURRENT_TAB, orderType);
        super.onSaveInstanceState(outState);
    }

    /**
     * Index of the page last reported by onPageSelected, or the value restored in onCreate.
     */
    private int currentTab = 0;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            AppConstants2.logInfo(TAG, "onPageSelected:" + position);
            // Reads the pager's current item rather than the position argument, then highlights
            // the tab for that page's order type.
            currentTab = viewPager.getCurrentItem();
            highlightTab(pagerAdapter.toOrderType(currentTab));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (isRapidRepeat()) {
                return;
            }

            // Tab layouts map to fixed page indexes 0 to 4 in TITLES order. The highlight changes
            // later, through onPageSelected, not here.
            int id = view.getId();
            if (id == R.id.all_layout) {
                viewPager.setCurrentItem(0);
            } else if (id == R.id.wait_pay_layout) {
                viewPager.setCurrentItem(1);
            } else if (id == R.id.wait_deliver_layout) {
                viewPager.setCurrentItem(2);
            } else if (id == R.id.wait_receive_layout) {
                viewPager.setCurrentItem(3);
            } else if (id == R.id.wait_comment_layout) {
                viewPager.setCurrentItem(4);
            }
        }

    };

    /**
     * Resets all five labels to the normal colour and hides every underline, then accents exactly
     * one tab. An unknown type highlights the first tab, matching toTabIndex.
     */
    private void highlightTab(@OrderType int orderType) {
        allText.setTextColor(normalColor);
        waitPayText.setTextColor(normalColor);
        waitDeliverText.setTextColor(normalColor);
        waitReceiveText.setTextColor(normalColor);
        waitCommentText.setTextColor(normalColor);

        allLine.setVisibility(View.INVISIBLE);
        waitPayLine.setVisibility(View.INVISIBLE);
        waitDeliverLine.setVisibility(View.INVISIBLE);
        waitReceiveLine.setVisibility(View.INVISIBLE);
        waitCommentLine.setVisibility(View.INVISIBLE);

        switch (orderType) {
            case TYPE_ALL: {
                allText.setTextColor(accentColor);
                allLine.setVisibility(View.VISIBLE);
                break;
            }
            case TYPE_WAIT_PAY: {
                waitPayText.setTextColor(accentColor);
                waitPayLine.setVisibility(View.VISIBLE);
                break;
            }
            case TYPE_WAIT_DELIVER: {
                waitDeliverText.setTextColor(accentColor);
                waitDeliverLine.setVisibility(View.VISIBLE);
                break;
            }
            case TYPE_WAIT_RECEIVE: {
                waitReceiveText.setTextColor(accentColor);
                waitReceiveLine.setVisibility(View.VISIBLE);
                break;
            }
            case TYPE_WAIT_COMMENT: {
                waitCommentText.setTextColor(accentColor);
                waitCommentLine.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                allText.setTextColor(accentColor);
                allLine.setVisibility(View.VISIBLE);
                break;
            }
        }
    }

    /**
     * Null and listeners already present by equals are ignored, so each listener is called at most
     * once per refresh.
     */
    public void addRefreshListener(RefreshListener listener){
        if(null==listener){
            return;
        }

        if (!this.refreshListeners.contains(listener)) {
            this.refreshListeners.add(listener);
        }
    }

    /**
     * Removes one matching listener; removing one that is not present changes nothing.
     */
    public void removeRefreshListener(RefreshListener listener) {
        this.refreshListeners.remove(listener);
    }

    /**
     * Requested order type. It is set from the intent or a returned result, and overwritten from
     * currentTab when state is saved.
     */
    private int orderType = TYPE_ALL;
    /**
     * A null context is ignored. NEW_TASK lets a non-activity context start the screen, and
     * CLEAR_TOP clears the activities above an existing instance in its task. The order type and
     * the source value travel as extras.
     */
    public static void start(Context ctx, @OrderType int orderType, int from) {
        if (null == ctx) {
            return;
        }

        Intent intent = new Intent(ctx, OrdersActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Bundle b=new Bundle(2);
        b.putInt(EXTRA_ORDER_TYPE,orderType);
        b.putInt("INTENT_FROM",from);
        intent.putExtras(b);
        ctx.startActivity(intent);
    }

    /**
     * Created in registerRefreshReceiver; it stays null if onCreate finishes before registering.
     */
    protected BroadcastReceiver refreshReceiver = null;
    private void registerRefreshReceiver(){
        this.refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Runs the same loop as notifyRefresh for each ACTION_UPDATE_ORDERS broadcast.
                for (RefreshListener listener:refreshListeners) {
                    listener.refresh();
                }
            }
        };

        BroadcastHelper.registerReceiver(this, refreshReceiver, ACTION_UPDATE_ORDERS);
    }
}
