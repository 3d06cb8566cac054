/*
 * Confirmation screen shown before an order is placed for the selected cart items. onCreate
 * requires a logged-in user and a valid submit intent, then builds one row holder per seller
 * group, loads the price locally and asks the server for the order notice and coupon count.
 * Choosing an address triggers a postage request whose per-seller prices are written into the cart
 * model. Network callbacks post the message codes that onMessage switches on, and onMessage
 * updates the shared totals, flags and views. Submission is allowed only after postage and price
 * are both marked loaded; a successful order opens the order detail screen and finishes this one.
 */
package com.pririto.custom.order;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.gyf.immersionbar.ImmersionBar;
import com.pririto.custom.account.Account;
import com.pririto.custom.account.AccountManager;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.CouponsActivity;
import com.pririto.custom.address.AddrListActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.cart.CartManager;
import com.pririto.custom.cart.CartModel;
import com.pririto.custom.cart.CartProduct;
import com.pririto.custom.cart.CartProductAssemble;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.CouponModel;
import com.pririto.custom.define.GuideTipPrefs;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.main.MainActivity;
import com.pririto.custom.model.RequestCoupons;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.liuying.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 下单前准备界面
 */

public class PreviewCartOrderActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Bundle key for the submit type; start() writes 3, and readSubmitIntent rejects any other
	 * value.
	 */
	private static final String SUBMIT_TYPE_KEY = "KEY_SUBMIT_TYPE";

    /**
     * Shows and hides the pull-to-refresh spinner.
     */
    private static final int MSG_REFRESH_START = 1;
    private static final int MSG_REFRESH_END = 2;
    
    /**
     * Shows and hides the full-screen cover that blocks touches while an order request is in
     * flight.
     */
    private static final int MSG_SHOW_COVER = 3;
    private static final int MSG_HIDE_COVER = 4;

    /**
     * Posted by loadPrice; the loaded case recomputes the payable amount.
     */
    private static final int MSG_PRICE_LOADED = 8;
    private static final int MSG_PRICE_FAILED = 9;

    /**
     * Posted by the postage callbacks after the stale-result checks pass.
     */
    private static final int MSG_POSTAGE_LOADED = 10;
    private static final int MSG_POSTAGE_FAILED = 11;

    /**
     * Passed to PreviewOrderActivity.fetchPostage as the notice codes; onMessage has a case only
     * for MSG_NOTICE_SHOW, so the hide code changes nothing here.
     */
    private static final int MSG_NOTICE_SHOW = 51;
    private static final int MSG_NOTICE_HIDE = 52;

    /**
     * MSG_COUPON_COUNT carries the number of valid coupons in arg1.
     */
    private static final int MSG_COUPON_COUNT = 41;
    private static final int MSG_COUPON_FAILED = 42;

    private final static String TAG = PreviewCartOrderActivity.class.getSimpleName();
    
    /**
     * Request codes that onActivityResult uses to tell the address picker, coupon picker and login
     * screen apart.
     */
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_COUPON = 2;
    private static final int REQUEST_LOGIN = 3241;

    private static final int RESULT_OK_CODE = 3;


    /**
     * Receives every message code above; network callbacks go through it instead of touching views
     * directly.
     */
    private final Handler handler = new ActivityPresenter(this);

    private SharedPreferences preferences;

    /**
     * 收货地址选择区域
     */
    private View selectAddressView;
    private TextView receiverNameText;
    private TextView receiverPhoneText;
    private TextView receiverAddressText;
    private TextView noSelectAddressText;
    // 优惠券
    private View couponsLayout;
    private TextView couponCountText; // 数量
    private ImageView couponArrowImage;// 箭头
    private TextView couponPriceText;// 已优惠金额
    private TextView totalPriceText;// 总价

    private LinearLayout cartListLayout;
    //下单通知
    private TextView orderNoticeText;
    // 提交订单按钮
    private View submitButton;

    private ArrayList<OrderPreviewHolder> assembleViews = new ArrayList<>();

    // 拦截遮罩
    private View coverView;

    private InputMethodManager inputMethodManager;

    private SwipeRefreshLayout swipeRefreshLayout;

    private ImageOptions imageOptions;

    /**
     * Starts empty and is filled from Account in onCreate, ensureLoggedIn or after a login result.
     */
    private String userId = "";
    /**
     * 优惠券号码
     */
    private String couponSn = "";
    /**
     * 选择的优惠券号
     */
    private String selectedCouponSn = "";
    /**
     * 优惠券面额
     */
    private double couponMoney = 0.00D;
    /**
     * 优惠券下限
     */
    private double couponAmountLower = 0.00D;
    /**
     * 已优惠金额
     */
    private double appliedCouponMoney = 0.00D;
    /**
     * 总价
     */
    private double payableAmount = 0.00D;
    /**
     * Set by computePayable; openCoupons refuses to open the picker while it is 0.
     */
    private double productAmount = 0.00D;

    private int couponCount;

    /**
     * Holds the product total plus shipping once computePayable has run; loadPrice writes the cart
     * grand total here first, and computePayable overwrites it.
     */
    private double postageAmount = 0.00D;


    /**
     * The loaded flags gate submitOrder; the loading flags stop overlapping requests and keep the
     * spinner up until both are false.
     */
    private boolean priceLoaded = false;
    private boolean postageLoaded = false;
    private boolean postageLoading = false;
    private boolean priceLoading = false;

    /**
     * True from the moment the order request is sent until its callback runs; blocks clicks and
     * repeat submissions.
     */
    private boolean submitting;

    /**
     * 0 until an address is picked; submitOrder and reloadPostageAndPrice need a value above 0.
     */
    private int addressId;

    private CartModel cartModel;
    private RequestCartToOrder cartToOrderRequest;

    /**
     * 提交信息
     */
    private int submitType;
    private OrderDetail orderDetail;

    /**
     * Does nothing without a context or a cart model, so the screen is never opened with an empty
     * cart manager.
     */
    public static void start(Context context) {
        if (context == null) {
            return;
        }
        CartModel cartModel = CartManager.getInstance().getCartModel();
        if (cartModel == null) {
            return;
        }
        Intent intent = new Intent(context, PreviewCartOrderActivity.class);
        Bundle b = new Bundle(1);
        b.putInt(SUBMIT_TYPE_KEY, 3);
        intent.putExtras(b);
        context.startActivity(intent);
    }

	@Override
	public void setupStatusBar() {
		// White status bar with dark icons; keyboardEnable lets the layout adjust when the
		// keyboard opens.
		ImmersionBar immersionBar = ImmersionBar.with(this);
		immersionBar.statusBarColor(R.color.white);
		immersionBar.statusBarDarkFont(true);
		immersionBar.fitsSystemWindows(true);
		immersionBar.keyboardEnable(true);
		immersionBar.init();
	}

    @Override
    public void onMessage(Message msg) {
        // Every case runs on the handler, so state written here is read consistently by
        // computePayable and refreshPriceViews.
        switch (msg.what) {
            case MSG_REFRESH_START: { //开始刷新
                if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(true);
                }
                break;
            }
            case MSG_REFRESH_END: { //刷新结束
            	// The spinner stops only when neither postage nor price is loading, so the first
            	// of two parallel loads to finish does not hide it early.
            	if(!postageLoading && !priceLoading){
            		if (swipeRefreshLayout != null) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
            	}
                break;
            }
            case MSG_SHOW_COVER: {
                coverView.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_HIDE_COVER: {
                coverView.setVisibility(View.GONE);
                break;
            }
            case MSG_COUPON_COUNT: {
                couponCount = msg.arg1;
                // A count of 0 always shows the no-coupon text; a positive count is shown only
                // when no coupon is applied, because refreshPriceViews puts the discount in the
                // same text view.
                if (couponCount <= 0) {
                    couponCountText.setText("无可用红包");
                    couponArrowImage.setVisibility(View.VISIBLE);
                } else {
                    if (appliedCouponMoney <= 0D) {
                        couponCountText.setText(String.valueOf(couponCount) + "张");
                        couponArrowImage.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            case MSG_COUPON_FAILED: {
                // Clears the count text only if no discount is shown there; the arrow stays
                // visible so the picker can still be opened.
                if (appliedCouponMoney <= 0D) {
                    couponCountText.setText("");
                }
                couponArrowImage.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_NOTICE_SHOW: {
                OrderNotice notice = (OrderNotice) msg.obj;
                // Shows the notice only when it exists, has text and reports itself as shown;
                // otherwise the text view keeps its layout value.
                if (notice != null && !TextUtils.isEmpty(notice.desc) && notice.isShown()) {
                    orderNoticeText.setText(notice.desc);
                }
                break;
            }
            case MSG_PRICE_LOADED: {
                // priceLoaded is set after the totals and views are refreshed.
                computePayable();
                refreshPriceViews();
                priceLoaded = true;
                break;
            }
            case MSG_PRICE_FAILED: {
                priceLoaded = false;
                break;
            }
            case MSG_POSTAGE_LOADED: { //运费更新成功
                // Each holder redraws so the per-seller postage written into the assemblies by
                // loadPostage appears in its row.
                for (OrderPreviewHolder assembleHolder : assembleViews) {
                    assembleHolder.refresh();
                }
                postageLoaded = true;
                computePayable();
                refreshPriceViews();
                break;
            }
            case MSG_POSTAGE_FAILED: { //失败
                // postageLoaded stays false, so submitOrder will request postage again before
                // sending.
                showShortToast("获取邮费失败!");
                postageLoaded = false;
                break;
            }
        }
    }

    /**
     * Returns true only when the intent carries submit type 3 and the cart manager yields a
     * non-null filtered model; submitType is stored even when the check fails, and any exception
     * counts as failure.
     */
    private boolean readSubmitIntent() {
        Intent intent = getIntent();
        Bundle bundle;
        try {
            bundle = intent.getExtras();
            int submitType = -1;
            if (bundle != null) {
                submitType = bundle.getInt(SUBMIT_TYPE_KEY, -1);
            }
            this.submitType = submitType;
            if(3 != submitType){
            	return false;
            }
            if(CartManager.getInstance().getCartModel() == null){
            	return false;
            }
            
            // Every later total, product list and order request is built from this filtered model.
            this.cartModel = CartManager.getInstance().getCartModel().filterSelected();

            if (cartModel == null) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private void initTitleBar() {
        View btnBack = (TextView) findViewById(R.id.btn_titlebar_back);
        TextView titleText = (TextView) findViewById(R.id.tv_titlebar_title);
        btnBack.setOnClickListener(this);
        titleText.setText("确认订单");
    }
    
    /**
     * Must run after readSubmitIntent and after imageOptions is built, because it iterates
     * cartModel's assemblies and hands imageOptions to each holder.
     */
    private void initViews() {
        ScrollView scrollViewContent = (ScrollView) findViewById(R.id.scroll_view_content);
        // The scroll view takes focus before its children, so a touch pulls focus away from any
        // input field and the focus listener below hides the keyboard.
        scrollViewContent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        scrollViewContent.setFocusable(true);
        scrollViewContent.setFocusableInTouchMode(true);
        scrollViewContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch to the scroll view, so scrolling still works.
                return false;
            }
        });
        scrollViewContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    }
                }
            }
        });

        selectAddressView = findViewById(R.id.selectaddr);

        receiverNameText = (TextView) findViewById(R.id.recivename);
        receiverPhoneText = (TextView) findViewById(R.id.recivephone);
        receiverAddressText = (TextView) findViewById(R.id.reciveaddr);

        noSelectAddressText = (TextView) findViewById(R.id.noselecttext);
        couponCountText = (TextView) findViewById(R.id.cyq_num);
        couponArrowImage = (ImageView) findViewById(R.id.cyq_rightimg);

        coverView = findViewById(R.id.cover);

        cartListLayout = (LinearLayout) findViewById(R.id.ll_carts);
        
        // One holder per seller group; the list is kept so MSG_POSTAGE_LOADED can refresh every
        // row.
        for (CartProductAssemble assemble : cartModel.getAssemblies()) {
            OrderPreviewHolder holder = new OrderPreviewHolder(cartListLayout,
                    assemble, imageOptions);
            assembleViews.add(holder);
        }

        submitButton = findViewById(R.id.btn_submit);
        // 下单提示
        orderNoticeText = (TextView) findViewById(R.id.order_notice);
        couponsLayout = findViewById(R.id.coupons_layout);

        couponPriceText = (TextView) findViewById(R.id.txt_coupon_price);
        totalPriceText = (TextView) findViewById(R.id.total_price_bottom);

        // Hidden until refreshPriceViews finds a discount above 0.
        couponPriceText.setVisibility(View.GONE);
        
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_green_dark, android.R.color.holo_blue_dark,
				android.R.color.holo_orange_dark);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without network the spinner is stopped at once, since no load will send
				// MSG_REFRESH_END.
				if (!BApp.isNetworkAvailable()) {
					showNoNetworkToast();
					swipeRefreshLayout.setRefreshing(false);
					return;
				}
				reloadPostageAndPrice();
			}
		});
    }
    
    /**
     * With a discount, the coupon row shows "- ¥amount" and hides the arrow; without one it shows
     * the coupon count, or the no-coupon text when the count is 0.
     */
    private void refreshPriceViews() {
        totalPriceText.setText("¥" + MoneyFormatter.format(payableAmount));

        if (appliedCouponMoney > 0D) {
            couponPriceText.setText("已优惠 ¥" + MoneyFormatter.format(appliedCouponMoney));
            couponPriceText.setVisibility(View.VISIBLE);
            couponCountText.setText("- ¥" + MoneyFormatter.format(appliedCouponMoney));
            couponArrowImage.setVisibility(View.GONE);
        } else {
            couponPriceText.setVisibility(View.GONE);
            couponPriceText.setText("");
            if (couponCount > 0) {
                couponCountText.setText(String.valueOf(couponCount) + "张");
            } else {
                couponCountText.setText("无可用红包");
            }
            couponArrowImage.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Example: products 120, shipping 10, threshold 100, coupon 20 gives a subtotal of 130,
     * payable 110 and applied 20. With products 80 and the same coupon, payable is 90 and the
     * coupon is dropped. The toast appears only if a coupon number was set. Without any coupon
     * both threshold and money are 0, so payable equals the subtotal.
     */
    private void computePayable() {
        if (cartModel != null) {
            productAmount = cartModel.getProductTotal();
            postageAmount = MoneyFormatter.round(productAmount + cartModel.getShippingTotal());
            if (productAmount < couponAmountLower) {
                if (!TextUtils.isEmpty(couponSn)) {
                    showShortToast("商品金额不满，红包无法使用");
                }
                payableAmount = postageAmount;
                couponSn = null;
                appliedCouponMoney = 0.0D;
            } else {
                payableAmount = MoneyFormatter.round(postageAmount - couponMoney);
                appliedCouponMoney = couponMoney;
                couponSn = selectedCouponSn;
            }
            // Clamps the case where the coupon exceeds the subtotal, e.g. a 50 coupon on 30 gives
            // 0 instead of -20.
            if (payableAmount < 0D) {
                payableAmount = 0D;
            }
        } else {
            showShortToast("没有找到商品!");
        }
    }

    /**
     * Refuses while either load is in flight; postage is requested only once an address is chosen,
     * while the price always reloads.
     */
    private void reloadPostageAndPrice() {
        if (priceLoading || postageLoading) {
            showShortToast("正在刷新，请稍后");
            return;
        }
        loadPrice();
        int addressId = this.addressId;
		if(addressId > 0){
			loadPostage(addressId);
		}
	}

    /**
     * The address id and the cart specs are captured here; each callback clears postageLoading and
     * ends the spinner first, then discards the result if the address or the cart quantities have
     * changed since.
     */
    private void loadPostage(final int addrId) {
        if (postageLoading) {
            return;
        }

        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            handler.sendEmptyMessage(MSG_REFRESH_END);
            return;
        }

        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            handler.sendEmptyMessage(MSG_REFRESH_START);
        }

        postageLoaded = false;
        postageLoading = true;
        RequestPostage requestPostage = new RequestPostage(userId);
        requestPostage.setAddressId(addrId);
        requestPostage.getProducts().addAll(buildPostageProducts());

        // Fingerprint of cart ids and quantities at request time, compared with the current one in
        // the callbacks.
        final String specs = getProductSpecs();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://lyapi.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService service = retrofit.create(MainApiService.class);
        Call<ResultData<ResponseEditOrder>> call = service.editOrder(requestPostage);
        call.enqueue(new Callback<ResultData<ResponseEditOrder>>() {

            @Override
            public void onFailure(@NonNull Call<ResultData<ResponseEditOrder>> call, @NonNull Throwable t) {
                t.printStackTrace();

                postageLoading = false;
                handler.sendEmptyMessage(MSG_REFRESH_END);

                if (addrId != PreviewCartOrderActivity.this.addressId) {
                    return;
                }

                String currSpecs = getProductSpecs();
                if (!specs.equals(currSpecs)) {
                    return;
                }

                handler.sendEmptyMessage(MSG_POSTAGE_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<ResponseEditOrder>> call,
                                   @NonNull Response<ResultData<ResponseEditOrder>> response) {
                postageLoading = false;
                handler.sendEmptyMessage(MSG_REFRESH_END);

                if (addrId != PreviewCartOrderActivity.this.addressId) {
                    return;
                }

                String currSpecs = getProductSpecs();
                if (!specs.equals(currSpecs)) {
                    return;
                }

                try {
                    ResultData<ResponseEditOrder> result = response.body();
                    if (result != null && result.isSuccess() && result.data != null) {
                        ResponseEditOrder editOrder = result.data;

                        if (editOrder.getPostList() != null && !editOrder.getPostList().isEmpty()) {
                            // Each seller group takes the postage whose seller id matches; a group
                            // with no match gets 0. For example, with sellers 7 and 9 and a list
                            // holding only seller 7, seller 9 gets postage 0. A null or empty list
                            // leaves earlier postage values unchanged.
                            for (CartProductAssemble cartProductAssemble : cartModel.getAssemblies()) {
                                boolean matched = false;
                                for (ResponseEditOrder.PostageBean postageBean : editOrder.getPostList()) {
                                    if (cartProductAssemble.getSeller().getId() == postageBean.getSellerId()) {
                                        cartProductAssemble.setPostPrice(postageBean.getPostPrice());
                                        matched = true;
                                        break;
                                    }
                                }
                                if (!matched) {
                                    cartProductAssemble.setPostPrice(0.00D);
                                }
                            }
                        }

                        //这里获取优惠
                        if (editOrder.getCouponList() != null) {
                            // Only coupons that report themselves valid are counted; a null coupon
                            // list is treated like a failed count.
                            int count = 0;
                            for (CouponModel coupon : editOrder.getCouponList()) {
                                if (coupon.isValid()) {
                                    count++;
                                }
                            }
                            handler.sendMessage(handler.obtainMessage(MSG_COUPON_COUNT, count, 0));
                        } else {
                            handler.sendEmptyMessage(MSG_COUPON_FAILED);
                        }

                        editOrder.getCouponSel();

                        // Runs before MSG_POSTAGE_LOADED is posted, and that message's handling
                        // recomputes the totals from the cart model.
                        cartModel.refreshState();
                        handler.sendEmptyMessage(MSG_POSTAGE_LOADED);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //其他情况 显示失败
                handler.sendEmptyMessage(MSG_POSTAGE_FAILED);
            }
        });
    }

    /**
     * Skipped without a user id or cart; the request carries the same product list as the postage
     * request.
     */
    private void loadCouponCount() {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        if (cartModel == null) {
            return;
        }

        RequestCoupons requestCoupons = new RequestCoupons(userId);
        requestCoupons.setType(1);
        requestCoupons.getProducts().addAll(buildPostageProducts());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://lyapi.example/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpUtil.getDefaultClient())
                .build();
        MainApiService apiService = retrofit.create(MainApiService.class);
        Call<ResultList<CouponModel>> call = apiService.getCouponList(requestCoupons);
        call.enqueue(new Callback<ResultList<CouponModel>>() {

            @Override
            public void onFailure(@NonNull Call<ResultList<CouponModel>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_COUPON_FAILED);
            }

            @Override
            public void onResponse(@NonNull Call<ResultList<CouponModel>> call,
                                   @NonNull Response<ResultList<CouponModel>> response) {
                try {
                    ResultList<CouponModel> result = response.body();
                    // Counts only valid coupons; anything else, including a parse exception, posts
                    // MSG_COUPON_FAILED.
                    if (result != null && result.isSuccess() && result.list != null) {
                        int count = 0;
                        for (CouponModel coupon : result.list) {
                            if (coupon.isValid()) {
                                count++;
                            }
                        }
                        handler.sendMessage(handler.obtainMessage(MSG_COUPON_COUNT, count, 0));
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(MSG_COUPON_FAILED);
            }
        });
    }

    /**
     * Computes locally with no request, so priceLoading is cleared and the spinner end is posted
     * right away; the totals are recomputed once MSG_PRICE_LOADED is handled.
     */
    private void loadPrice() {
        priceLoading = false;
        handler.sendEmptyMessage(MSG_REFRESH_END);

        if (cartModel != null) {
            postageAmount = cartModel.getGrandTotal();
            handler.sendEmptyMessage(MSG_PRICE_LOADED);
        } else {
            handler.sendEmptyMessage(MSG_PRICE_FAILED);
        }
	}

	/**
	 * Passes the current address id so the picker knows the present selection.
	 */
	private void openAddressList() {
        startActivityForResult(AddrListActivity.createIntent(this, REQUEST_ADDRESS, addressId),
                REQUEST_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (requestCode == REQUEST_ADDRESS) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }

                // The id is stored before the text check, while the labels and the postage reload
                // happen only when both area and address are non-empty.
                addressId = bundle.getInt("addrid");
                String area = bundle.getString("area");
                String name = bundle.getString("name");
                String address = bundle.getString("addr");
                String phone = bundle.getString("phone");

                if (TextUtils.isEmpty(area) || TextUtils.isEmpty(address)) {
                    return;
                }

                noSelectAddressText.setVisibility(View.GONE);

                receiverNameText.setText(name);
                receiverPhoneText.setText(phone);
                receiverAddressText.setText(area + address);
                loadPostage(addressId);
            }
        } else if (requestCode == REQUEST_COUPON) { //优惠券
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                // Both coupon fields take the picked number; computePayable may then clear
                // couponSn if the product amount is under the threshold.
                couponSn = selectedCouponSn = bundle.getString("sn");
                couponAmountLower = bundle.getDouble("amountlower");
                couponMoney = bundle.getDouble("money");
                appliedCouponMoney = couponMoney;
                computePayable();
                refreshPriceViews();
            }
        } else if (requestCode == REQUEST_LOGIN) {
            if (resultCode == RESULT_OK) {
                // Only the user id is refreshed; nothing reloads after login.
                userId = Account.getCurrentUserId();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        // Each branch below is ignored while an order is being submitted and first asks for login
        // when no user id is known.
        if (isRapidRepeat()) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.btn_titlebar_back) {
            finish();
        } else if (viewId == R.id.btn_submit) {
            if (submitting) {
                return;
            }

            if (!ensureLoggedIn()) {
                return;
            }
             
            submitOrder();
        } else if (viewId == R.id.selectaddr) {
            if (submitting) {
                return;
            }

            if (!ensureLoggedIn()) {
                return;
            }

            openAddressList();
        } else if (viewId == R.id.coupons_layout) {
            if (submitting) {
                return;
            }

            if (!ensureLoggedIn()) {
                return;
            }

            openCoupons();
        }
    }

    /**
     * Checks run in order: cart present, address chosen (opens the picker), postage loaded (starts
     * a load), price loaded (reloads), then the order request. Only the last step sends anything,
     * so the user may need to tap again.
     */
    private void submitOrder() {
        if (submitting) {
            return;
        }

        CartModel cartModelFiltered = cartModel;
        if (null == cartModelFiltered) {
            showShortToast("数据错误!");
            return;
        }

		if (addressId <= 0) {
			showShortToast("请选择收货地址");
			if (!ensureLoggedIn()) {
				return;
			}
			openAddressList();
			return;
		}

        // 下单先要取出当前运费
        if (!postageLoaded) {
            showShortToast("运费刷新中，请稍侯");
            loadPostage(addressId);
            return;
        }

        //这里必须要保证价格拿到了
        if (!priceLoaded) {
            showShortToast("价格获取中,请稍候");
            loadPrice();
            return;
        }

        //进入下单
        cartToOrderRequest = cartModelFiltered.toOrder(userId);
        if (cartToOrderRequest == null) {
            showShortToast("数据错误!");
            return;
        }

        // A new UUID per submission, set along with the address id and the possibly null coupon
        // number.
        cartToOrderRequest.setRandom(MoneyFormatter.newUuid());
        cartToOrderRequest.setAddressid(addressId);
        cartToOrderRequest.setCoupons(couponSn);

        //防用户连续下单
        submitting = true;
        handler.sendEmptyMessage(MSG_SHOW_COVER);

        // Gson uses a 12-hour hour field with no AM/PM marker when reading dates in the response.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://lyapi.example/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(OkHttpUtil.getDefaultClient())
                .build();

        //这里发送提交
        MainApiService apiService = retrofit.create(MainApiService.class);
        Call<ResultData<OrderDetail>> call = apiService.submitOrder(cartToOrderRequest);
        call.enqueue(new Callback<ResultData<OrderDetail>>() {

            @Override
            public void onFailure(@NonNull Call<ResultData<OrderDetail>> call,
                                  @NonNull Throwable t) {
                t.printStackTrace();
                showShortToast("下单失败");
                submitting = false;
                handler.sendEmptyMessage(MSG_HIDE_COVER);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<OrderDetail>> call,
                                   @NonNull Response<ResultData<OrderDetail>> response) {
                // Cleared first, so every outcome below allows another submit.
                submitting = false;
                try {
                    ResultData<OrderDetail> result = response.body();
                    if (result == null) {
                        showShortToast("下单失败");
                        handler.sendEmptyMessage(MSG_HIDE_COVER);
                        return;
                    }

                    // Hides the cover on failure, but control still continues below;
                    // finishOrderSuccess navigates only when data holds suborders.
                    if (!result.isSuccess() || result.data == null) {
                        showShortToast("下单失败,".concat(result.getResultdesc()));
                        handler.sendEmptyMessage(MSG_HIDE_COVER);
                    }

                    //如果下单成功，保存状态
                    if(result.isSuccess()){
                        GuideTipPrefs.getInstance().setTipNewOrderMessage(true);
                        MessageEvent.postAction("AddOrder");
                    }

                    orderDetail = result.data;

                    saveRefreshFlags();
                    finishOrderSuccess();
                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast("下单失败");
                    handler.sendEmptyMessage(MSG_HIDE_COVER);
                }

            }
        });
    }

    /**
     * Needs a non-empty product id list and a product amount above 0; a missing phone number only
     * warns and the picker still opens.
     */
    private void openCoupons() {
        if (cartModel == null) {
            return;
        }
        String productIds = getProductIds();
        if (TextUtils.isEmpty(productIds)) {
            return;
        }

        String phone = AccountManager.getInstance().getPhone();
        if (TextUtils.isEmpty(phone)) {
            showLongToast("您未绑定手机，无法继续领取红包，请尽快绑定");
        }

        // 请求优惠券
        if (productAmount > 0) {
            startActivityForResult(CouponsActivity.createIntent(this, buildPostageProducts(), 1, productAmount), REQUEST_COUPON);
        } else {
            showShortToast("请先下拉刷新订单");
        }
    }

    /**
     * Joins distinct product ids with commas in first-seen order, e.g. ids 5, 8, 5 give "5,8"; a
     * cart with no products gives "".
     */
    @SuppressWarnings("StringBuilderReplaceableByString")
    private String getProductIds() {
        if (cartModel == null) {
            return null;
        }
        ArrayList<String> used = new ArrayList<>();
        for (CartProductAssemble assemble : cartModel.getAssemblies()) {
            for (CartProduct product : assemble.getProducts()) {
                String prodId = String.valueOf(product.getProdid());
                if (!used.contains(prodId)) {
                    used.add(prodId);
                }
            }
        }
        String ret = "";
        for (String id : used) {
            ret += "," + id;
        }
        if (ret.startsWith(",")) {
            ret = ret.substring(1);
        }
        return ret;
    }

    @SuppressWarnings("StringBuilderReplaceableByString")
    private ArrayList<RequestPostage.Product> buildPostageProducts() {
        ArrayList<RequestPostage.Product> products = new ArrayList<RequestPostage.Product>();
        if (cartModel == null) {
            return products;
        }
        for (CartProductAssemble assemble : cartModel.getAssemblies()) {
            for (CartProduct cp : assemble.getProducts()) {

                RequestPostage.Product product = new RequestPostage.Product();
                product.setProductId(cp.getProdid());
                product.setPvmap(cp.getPvmap());
                product.setNumber(cp.getNumber());
                if(BApp.isPhotoPrintType(cp.getProdtype())){
                    product.setPhotoCount(cp.getPhotocount());
                }else{
                    product.setPhotoCount(0);
                }
                products.add(product);
            }
        }
        return products;
    }

    /**
     * Builds "cartid:number;" per product, e.g. "12:2;15:1;", so a change in any quantity makes a
     * pending postage result stale.
     */
    private String getProductSpecs() {
        if (cartModel == null) {
            return "";
        }
        StringBuilder specs = new StringBuilder();
        for (CartProductAssemble assemble : cartModel.getAssemblies()) {
            for (CartProduct cp : assemble.getProducts()) {
                specs.append(cp.getCartid()).append(":")
                        .append(cp.getNumber()).append(";");
            }
        }
        return specs.toString();
    }


    private void exit() {
        finish();
    }

    
    /**
     * commit writes synchronously; the three flags tell the order detail, order list and cart
     * screens to reload, and exceptions are only logged.
     */
    private void saveRefreshFlags() {
        try {
            BApp.showSplashAd = true;
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("order_detail_need_refresh", true);
            editor.putBoolean("orderlist_need_refresh", true);
            editor.putBoolean("shopping_need_refresh", true);
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendExitAlbumBroadcast() {
        BroadcastHelper.sendAction(this,
                BroadcastHelper.LocalAction.EXIT_ALBUM);
    }

    private void sendExitLomoBroadcast() {
        BroadcastHelper.sendAction(PreviewCartOrderActivity.this,
                BroadcastHelper.LocalAction.EXIT_LOMO);
    }

    private void sendExitPageBroadcast() {
        BroadcastHelper.sendAction(PreviewCartOrderActivity.this,
                BroadcastHelper.LocalAction.EXIT_PAGE);
    }

    /**
     * Joins suborder ids with commas, e.g. 31 and 32 give "31,32", opens the detail screen,
     * broadcasts the page, Lomo and album exits, selects the main screen's fourth tab, then
     * finishes. With no order data or no suborders, only the cover is hidden.
     */
    private void finishOrderSuccess() {
        coverView.setVisibility(View.GONE);

        if (orderDetail != null && !orderDetail.getSuborders().isEmpty()) {
            String orderIds = "";
            for(OrderDetail.Suborder order : orderDetail.getSuborders()){
                orderIds += "," + order.getOrderid();
            }
            if(orderIds.startsWith(",")){
                orderIds = orderIds.substring(1);
            }
            try {
                DetailOrderActivity.startWithOrderIds(this, orderIds, 2);
            }catch(Exception e){
                e.printStackTrace();
            }
            sendExitPageBroadcast();
            sendExitLomoBroadcast();
            sendExitAlbumBroadcast();
            MainActivity.currentTab = MainActivity.FOURTH_TAB;
            showShortToast("提交订单成功，请尽快付款");
            finish();
        }
    }

    /**
     * Falls back to Account when the cached id is empty; still empty means a toast, the login
     * screen for REQUEST_LOGIN, and false.
     */
    private boolean ensureLoggedIn(){
        if(TextUtils.isEmpty(userId)) {
            userId = Account.getCurrentUserId();
        }
		if (TextUtils.isEmpty(userId)) {
			showLongToast("请先登录");
            startActivityForResult(LoginActivity.getLoginIntent(this), REQUEST_LOGIN);
			return false;
		}
		return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no extras and no saved state there is no submit type, so the screen closes before
        // any views are built.
        if(savedInstanceState == null && this.getIntent().getExtras() == null){
            showShortToast("数据错误!");
            finish();
            return;
        }


        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        userId = Account.getCurrentUserId();
        if (TextUtils.isEmpty(userId)) {
            showShortToast("请先登录!");
            finish();
            return;
        }

        // Runs before setContentView because initViews iterates the cart model this sets.
        if (!readSubmitIntent()) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        setContentView(R.layout.activity_preview_cart_order);

        imageOptions = new ImageOptions.Builder()
				.setUseMemoryCache(true)
				.setUseDiskCache(true)
				.setAllowHardware(true)
				.setCrossFade(true)
				.setBitmapConfig(Bitmap.Config.RGB_565)
				.build();
        
        initTitleBar();

        initViews();

        selectAddressView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        couponsLayout.setOnClickListener(this);

        loadPrice();

        // Asks for the order notice with the cart's products; the result comes back as
        // MSG_NOTICE_SHOW or MSG_NOTICE_HIDE.
        PreviewOrderActivity.fetchPostage(handler, MSG_NOTICE_SHOW, MSG_NOTICE_HIDE,
                new RequestPostage(userId).addProducts(buildPostageProducts()));

        // 获取优惠券
        loadCouponCount();

        ensureLoggedIn();

        // Obtained last; the focus listener checks it for null in case focus moves earlier.
        inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

    }


    @Override
    protected void onPause() {
        AppConstants2.logError(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AppConstants2.logError(TAG, "onDestroy");
        super.onDestroy();
    }

	@Override
	protected void onResume() {
		super.onResume();
        AppConstants2.logError(TAG, "onResume");
    }

	@Override
	public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
		boolean oldBackPressed = backPressed;
		backPressed = false;
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (oldBackPressed) {
				finish();
			}
            return true;
		}
		return super.onKeyUp(keyCode, event);
	}
    
}
