package com.pririto.custom.order;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pririto.custom.account.Account;
import com.pririto.custom.account.LoginActivity;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.activity.ScoreActivity;
import com.pririto.custom.activity.WebViewActivity;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.cart.CartProduct;
import com.pririto.custom.define.App;
import com.pririto.custom.define.AppConstants2;
import com.pririto.custom.define.DataHelper;
import com.pririto.custom.main.CartFragment;
import com.pririto.custom.product.ProductDetailActivity;
import com.pririto.custom.server.MainApiService;
import com.pririto.custom.server.OkHttpUtil;
import com.pririto.custom.server.OrderApi;
import com.pririto.custom.upload.UploadService;
import com.pririto.custom.upload.UploadingActivity;
import com.pririto.custom.util.BroadcastHelper;
import com.pririto.custom.util.FormatUtils;
import com.pririto.custom.util.ImageOptions;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.view.ConfirmDialog;
import com.pririto.liuying.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import feature.FeatureGate;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DetailOrderActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG42 = "DetailOrderActivity";
    public static final int TODO_NONE = 0;
    public static final int TODO_PAY = 1;
    public static final int TODO_PAY_CHECK = 2;
    public static final int TODO_DELETE = 3;
    public static final int TODO_DELETE_RECEIPT = 4;
    public static final int TODO_UPLOAD = 5;
    public static final int TODO_COMMENT = 6;

    /**
     * Bundle keys shared by the start helpers, onSaveInstanceState and restoreInstanceState, so an
     * intent and a saved state are read by the same code.
     */
    private static final String ORDER_ID_KEY = "ORDER_ID_KEY";
    private static final String KEY_ORDER_ID_LIST = "KEY_ORDER_ID_LIST";
    private static final String KEY_TO_DO="KEY_TO_DO";
    private static final String KEY_BACK_TO_ORDER_LIST="KEY_BACK_TO_ORDER_LIST";
    private static final String KEY_IS_JUMPED="KEY_IS_JUMPED";
    private static final String KEY_ORDER_STATE="KEY_ORDER_STATE";

    /**
     * Request codes for startActivityForResult; onActivityResult tells the score screen apart from
     * the login screen with them.
     */
    private static final int REQUEST_SCORE=2;
    private static final int REQUEST_LOGIN=3;
    private static final int REQUEST_OTHER=4;

    /**
     * Message codes handled by onMessage; requestPayInfo puts the pay way in arg1 of
     * MSG_PAY_INFO_OK, and the failure codes may carry a server description in obj.
     */
    private static final int MSG_REFRESH_START=1;
    private static final int MSG_REFRESH_END=2;
    private static final int MSG_LOADING_SHOW=3;
    private static final int MSG_LOADING_HIDE=4;
    private static final int MSG_RELOAD=5;

    private static final int MSG_LOAD_OK=6;
    private static final int MSG_LOAD_FAIL=7;

    private static final int MSG_DELETE_OK=11;
    private static final int MSG_DELETE_FAIL=12;
    private static final int MSG_RECEIPT_OK = 21;
    private static final int MSG_RECEIPT_FAIL = 22;

    private static final int MSG_PAY_CHECK=31;
    private static final int MSG_PAY_FAIL=32;
    private static final int MSG_PAY_RECHECK=40;
    private static final int MSG_ALIPAY_OK = 101;
    private static final int MSG_ALIPAY_PENDING = 102;
    private static final int MSG_ALIPAY_FAIL = 103;
    private static final int MSG_PAY_NO_ERROR=111;
    private static final int MSG_PAY_INFO_OK=112;
    private static final int MSG_PAY_INFO_FAIL=113;

    private int payWay=0;// 0 -- alipay；1 -- wepay
    private String userToken="";
    private SharedPreferences prefs;

    /**
     * Zero when the screen was opened with orderIdList only; bindOrderDetail then takes the id
     * from the first suborder.
     */
    private long orderId=0;
    /**
     * Cart id of the first product of the first suborder, used to cancel that cart's pending
     * upload after a delete.
     */
    private long cartId=0;
    /**
     * Comma-separated order ids; when orderId is 0 the detail is fetched through the pay-check
     * endpoint with this list.
     */
    private String orderIdList;
    private int toDo=TODO_NONE;
    private int intentFrom;

    private int orderType = 0;// non-zero when the order has been commented
    /**
     * Status code of the first suborder from the latest bind; -1 until the first successful load.
     */
    private int orderState = -1;
    /**
     * The status seen on the first successful bind, kept so handleBackAction can report a change
     * to the caller.
     */
    private int originalOrderState = -1;
    private double totalPrice = 0;
    /**
     * Status-flow steps drawn by renderStates; replaced on each bind by the suborder's list, which
     * may be null.
     */
    private ArrayList<OrderDetail.State> states=new ArrayList<>();
    private OrderDetail orderDetail;
    private OrderDetail.Suborder suborder;


    /**
     * Busy flag shared by all requests: set when one starts and cleared by MSG_LOAD_OK,
     * MSG_LOAD_FAIL, MSG_LOADING_HIDE or the payment-info callback, so a second tap or refresh is
     * ignored meanwhile.
     */
    private boolean loading =false;
    private int mRefreshCount = 0;
    private boolean jumped = false;
    private boolean mBackToOrderList = false;

    BroadcastReceiver broadcastReceiver;
    private UploadService.LocalBinder uploadBinder;
    /**
     * Listener registered with the upload service while it is bound; every callback is empty, so
     * registering it has no effect on this screen.
     */
    private UploadService.CancelListener uploadListener=new UploadService.CancelListener() {

        @Override
        public void onAppState(App app, int uploaded, String err) {
        }

        @Override
        public void onAppCancel(String appId, long cartId, int reqId) {

        }

        @Override
        public void onAppDelete(String appId, long cartId , int state) {
        }
    };
    private ServiceConnection serviceConnection =new ServiceConnection(){

        // Keeps the binder for onDestroy and onDeleteSuccess, and clears the upload notification
        // tied to this order id when the service has nothing left to upload.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            uploadBinder=(UploadService.LocalBinder)(service);

            uploadBinder.getService().addCancelListener(uploadListener);

            if (!uploadBinder.getService().hasPendingWork()) {
                uploadBinder.getService().cancelNotification(String.valueOf(orderId), 0L);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so onDeleteSuccess and onDestroy skip service calls after the service goes
            // away.
            uploadBinder=null;
        }};

    private Handler handler = new ActivityPresenter(this);

    /**
     * Set by MSG_PAY_RECHECK and never cleared, so bindOrderDetail schedules at most one delayed
     * recheck for a pending payment.
     */
    private boolean payResultChecking;

    /**
     * Handles the order-state broadcast: only type 7 with a positive cart id, a success result and
     * a non-empty app id triggers a reload. The refresh flags are written with commit, which is
     * synchronous, so the order list sees them before the reload runs. Missing context, intent,
     * prefs or extras end the method quietly.
     */
    private void handleCreateResult(Context context, Intent intent)
    {
        if(intent==null || context==null || prefs ==null)
            return;
        Bundle extras = intent.getExtras();
        if(extras==null)
            return;

        int createType = extras.getInt("com.pririto.liuying.create_type");
        String createTarget=extras.getString("com.pririto.liuying.create_target");
        String createResult = extras.getString("com.pririto.liuying.create_result");
        String createAppId = extras.getString("com.pririto.liuying.create_appid");
        long createCartId = extras.getLong("com.pririto.liuying.create_cartid");
        Serializable createData = extras.getSerializable("com.pririto.liuying.create_data");

        AppConstants2.logError(TAG42,"onReceive, CREATE_TYPE:"+createType+" - CREATE_TARGET:"+
                createTarget+" - CREATE_RESULT:"+createResult+" - CREATE_APPID:"+createAppId+" - CREATE_CARTID:"+createCartId+" - CREATE_DATA:"+createData);

        switch (createType) {
            case 7:{
                if (createCartId <= 0) {
                    return;
                }
                if ("com.pririto.liuying.create_result_success".equals(createResult)) {

                    try{
                        if (!UploadService.isEmptyId(createAppId)) {
                            BApp.showSplashAd = true;

                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putBoolean("order_detail_need_refresh", true);
                            edit.putBoolean("orderlist_need_refresh", true);
                            edit.commit();
                            reloadOrder();
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Posts the receipt confirmation for this order; MSG_LOADING_SHOW both sets loading and shows
     * the cover, and the OK or FAIL reply hides it again through MSG_LOADING_HIDE.
     */
    private void requestConfirmReceipt(long orderno) {
        if(loading)
            return;
        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }
        loading =true;
        handler.sendEmptyMessage(MSG_LOADING_SHOW);

        final Map<String, Object> params = DataHelper.createAccountParams();
        params.put("orderkey", orderno);


        // Replies go to a new ActivityPresenter built on this activity instead of the handler
        // field; a failed body sends the server description, or null, in obj.
        final ActivityPresenter presenter = new ActivityPresenter(this);
        getPaymentApi().confirmOrder(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_RECEIPT_FAIL);
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                try{
                    BaseResult resultCls = response.body();
                    if(resultCls!=null && resultCls.isSuccess()){
                        presenter.sendEmptyMessage(MSG_RECEIPT_OK);
                    }else{
                        String desc = resultCls!=null?resultCls.getResultdesc():null;
                        presenter.sendMessage(presenter.obtainMessage(MSG_RECEIPT_FAIL, desc));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_RECEIPT_FAIL);
                }
            }
        });
    }
    /**
     * Same flow as requestConfirmReceipt, but against the delete endpoint, and the reply arrives
     * as MSG_DELETE_OK or MSG_DELETE_FAIL.
     */
    private void requestDeleteOrder(long orderno) {
        if(loading)
            return;
        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }
        loading =true;
        handler.sendEmptyMessage(MSG_LOADING_SHOW);

        final Map<String, Object> params = DataHelper.createAccountParams();
        params.put("orderkey", orderno);


        final ActivityPresenter presenter = new ActivityPresenter(this);

        getPaymentApi().deleteOrder(params).enqueue(new Callback<BaseResult>() {
            @Override
            public void onFailure(@NonNull Call<BaseResult> call, @NonNull Throwable t) {
                t.printStackTrace();
                presenter.sendEmptyMessage(MSG_DELETE_FAIL);
            }

            @Override
            public void onResponse(@NonNull Call<BaseResult> call, @NonNull Response<BaseResult> response) {
                try{
                    BaseResult resultCls = response.body();
                    if(resultCls!=null && resultCls.isSuccess()){
                        presenter.sendEmptyMessage(MSG_DELETE_OK);
                    }else{
                        String desc = resultCls!=null?resultCls.getResultdesc():null;
                        presenter.sendMessage(presenter.obtainMessage(MSG_DELETE_FAIL, desc));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    presenter.sendEmptyMessage(MSG_DELETE_FAIL);
                }
            }
        });
    }

    private void loadOrderDetail() {
		if(loading)
			return;
        if(orderId<=0||(2==toDo &&!TextUtils.isEmpty(orderIdList))){
            requestPayCheck(orderIdList);
            return;
        }
        if(TextUtils.isEmpty(userToken)){
            errorCover.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(MSG_REFRESH_END);
            return;
        }
        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            errorCover.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(MSG_REFRESH_END);
            return;
        }

        loading =true;
        if(refreshLayout!=null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

		final RequestOrder req=new RequestOrder(orderId, userToken);

        getOrderApi().getOrderInfo(req).enqueue(new Callback<ResultData<OrderDetail>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<OrderDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                handler.sendEmptyMessage(MSG_LOAD_FAIL);
                showShortToast("获取订单详情失败");
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<OrderDetail>> call, @NonNull Response<ResultData<OrderDetail>> response) {
                try{
                    ResultData<OrderDetail> resultData=response.body();
                    if(resultData==null){
                        showShortToast("获取订单详情失败");
                        handler.sendEmptyMessage(MSG_LOAD_FAIL);
                        return;
                    }

                    // A successful reply with no suborders counts as a failure, because
                    // bindOrderDetail reads the first suborder.
                    if(resultData.isSuccess() && resultData.data!=null){
                        if(resultData.data.getSuborders().isEmpty()){
                            showShortToast("获取订单详情失败!");
                            handler.sendEmptyMessage(MSG_LOAD_FAIL);
                            return;
                        }
                        // Payable orders are loaded again through the pay-check endpoint; loading
                        // is reset first because requestPayCheck returns at once while it is set.
                        if(resultData.data.isCanpay()){
                            loading =false;
                            requestPayCheck(String.valueOf(orderId));
                            return;
                        }else{
                            orderDetail=resultData.data;
                            handler.sendEmptyMessage(MSG_LOAD_OK);
                            return;
                        }
                    }
                    // A reply that is not a success shows the server description after the fixed
                    // failure text.
                    showShortToast("获取订单详情失败,".concat(resultData.getResultdesc()));
                    handler.sendEmptyMessage(MSG_LOAD_FAIL);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(MSG_LOAD_FAIL);
                    showShortToast("获取订单详情失败");
                }
            }
        });

	}

    private MainApiService orderApi;
    /**
     * Built once per activity instance and cached, so the Gson converter and OkHttp client are not
     * recreated on each request.
     */
    private MainApiService getOrderApi() {

        if (orderApi == null) {

            orderApi = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(MainApiService.class);
        }
        return orderApi;
    }

    private OrderApi paymentApi;
    /**
     * The same lazy pattern as getOrderApi, for the receipt, delete and prepay calls.
     */
    private OrderApi getPaymentApi() {

        if (paymentApi == null) {
            paymentApi = new Retrofit.Builder()
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(OkHttpUtil.getDefaultClient())
                    .build()
                    .create(OrderApi.class);
        }

        return paymentApi;
	}

	/**
	 * Loads the detail of one or more orders through the pay-check endpoint and takes the payable
	 * state from it. orderIdList2 is either this order's id or the comma-separated list from the
	 * intent.
	 */
	private void requestPayCheck(String orderIdList2) {
		if(loading)
			return;
		if(TextUtils.isEmpty(userToken)||TextUtils.isEmpty(orderIdList2)){
            errorCover.setVisibility(View.VISIBLE);
            handler.sendEmptyMessage(MSG_REFRESH_END);
			return;
		}
        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            handler.sendEmptyMessage(MSG_REFRESH_END);
            errorCover.setVisibility(View.VISIBLE);
            return;
        }

        loading =true;
        if(refreshLayout!=null && !refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }

		final RequestPayCheck req1=new RequestPayCheck(userToken, orderIdList2);

        getOrderApi().checkPayment(req1).enqueue(new Callback<ResultData<OrderDetail>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<OrderDetail>> call, @NonNull Throwable t) {
                t.printStackTrace();
                showShortToast("获取订单详情失败");
                handler.sendEmptyMessage(MSG_LOAD_FAIL);
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<OrderDetail>> call, @NonNull Response<ResultData<OrderDetail>> response) {
                try{
                    ResultData<OrderDetail> orderDetail2=response.body();

                    // Old detail and payParams are dropped before the reply is read, so after a
                    // failed check startPay asks for a refresh instead of paying with stale data.
                    orderDetail=null;
                    payParams=null;
                    if(orderDetail2==null){
                        showShortToast("获取订单详情失败");
                        handler.sendEmptyMessage(MSG_LOAD_FAIL);
                        return;
                    }
                    if(orderDetail2.isSuccess() && orderDetail2.data!=null){
                        orderDetail=orderDetail2.data;
                        handler.sendEmptyMessage(MSG_LOAD_OK);
                        return;
                    }
                    showShortToast("获取订单详情失败,".concat(orderDetail2.getResultdesc()));
                    handler.sendEmptyMessage(MSG_LOAD_FAIL);

                } catch (Exception e) {
                    e.printStackTrace();
                    showShortToast("获取订单详情失败");
                    handler.sendEmptyMessage(MSG_LOAD_FAIL);
                }
            }
        });
	}


    /**
     * Asks the server for a prepay record; type 0 calls the Alipay endpoint and any other value
     * the unified endpoint. The type travels in arg1 of MSG_PAY_INFO_OK so onMessage starts the
     * matching client. An empty orderNo or a busy flag ends the call with no message at all.
     */
    private void requestPayInfo(String orderNo, final int type) {
        if(loading ||TextUtils.isEmpty(orderNo)) {
            return;
        }
        if(!BApp.isNetworkAvailable()){
            showNoNetworkToast();
            return;
        }

        loading =true;
        Map<String,Object> vals= DataHelper.createAccountParams();
        vals.put("payno", orderNo);

        Call<ResultData<PrepayResponse>> call = type==0?getPaymentApi().createAlipayOrder(vals):getPaymentApi().createUnifiedOrder(vals);
        call.enqueue(new Callback<ResultData<PrepayResponse>>() {
            @Override
            public void onFailure(@NonNull Call<ResultData<PrepayResponse>> call, @NonNull Throwable t) {
                t.printStackTrace();
                // loading is cleared right here, so when the failure message arrives the end of
                // onMessage hides the loading cover.
                loading =false;
                Message.obtain(handler, MSG_PAY_INFO_FAIL).sendToTarget();
            }

            @Override
            public void onResponse(@NonNull Call<ResultData<PrepayResponse>> call, @NonNull Response<ResultData<PrepayResponse>> response) {
                loading =false;
                try{
                    ResultData<PrepayResponse> resultData = response.body();
                    if(resultData!=null && resultData.isSuccess() && resultData.data!= null){
                        Message.obtain(handler, MSG_PAY_INFO_OK, type, 0, resultData.data).sendToTarget();
                    }else{
                        String desc = resultData!=null?resultData.getResultdesc():null;
                        Message.obtain(handler, MSG_PAY_INFO_FAIL, desc).sendToTarget();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Message.obtain(handler, MSG_PAY_INFO_FAIL).sendToTarget();
                }
            }
        });
    }

    /**
     * Maps an order status to the order-list tab: 0, 1 and 2 give 1; 3 and 5 give 2; 6 gives 3; 7
     * gives 4 while uncommented and 0 once commented; any other status gives 0. For example status
     * 7 with commented true returns 0.
     */
    private static int toOrderType(int orderState, boolean commented){
        int orderType;
        switch (orderState){
            case 0:
            case 1:
            case 2:{
                orderType=1;
                break;
            }
            case 3:
            case 5:{
                orderType=2;
                break;
            }
            case 6:{
                orderType=3;
                break;
            }
            case 7:{
                if(commented){
                    orderType=0;
                }else{
                    orderType=4;
                }
                break;
            }
            default:
            {
                orderType=0;
                break;
            }
        }
        return orderType;
    }

    private void openOrders(int orderType) {
        OrdersActivity.start(this, orderType, 0);
    }

    /**
     * Payment data built by bindOrderDetail for payable orders with a positive total; null until
     * then, and reset by each pay check.
     */
    private PayHelper.OrderParams payParams;


    /**
     * Starts payment from payParams. It refuses when payParams is missing or when the first order
     * id still has a pay result pending. It shows the loading cover and schedules its removal
     * after 3 seconds, which also clears loading even if the prepay reply is still on its way.
     * Then it reads the checked radio button into payWay and requests the prepay record.
     */
    private void startPay(){
        if(payParams==null){
            showShortToast("请重新刷新订单");
            return;
        }
        if (!payParams.items.isEmpty() && PayHelper.hasPendingOrder(payParams.items.get(0))) {
            showShortToast("支付结果确认中,请下拉刷新订单!");
            return;
        }

        handler.sendEmptyMessage(MSG_LOADING_SHOW);
        handler.sendEmptyMessageDelayed(MSG_LOADING_HIDE, 3000);

        // When neither radio button is checked, payWay keeps its previous value.
        if(payWayGroup.getCheckedRadioButtonId()==alipayRadio.getId()) {
            payWay = 0;
        }else if(payWayGroup.getCheckedRadioButtonId()==wxPayRadio.getId()) {
            payWay = 1;
        }

        if(payParams==null|| TextUtils.isEmpty(payParams.orderNo)){
            showShortToast("数据错误,请下拉刷新订单");
            return;
        }
        final String orderNo = FormatUtils.nullToEmpty(payParams.orderNo);
        final String orderAmount=payParams.amount;
        final String orderBody=payParams.body;
        final String orderSubject=payParams.subject;
        PayHelper.PayCallback payCallback = new PayHelper.PayCallback() {
            @Override
            public void onSuccess() {
                Message.obtain(handler, MSG_ALIPAY_OK).sendToTarget();
            }

            @Override
            public void onPending() {
                Message.obtain(handler, MSG_ALIPAY_PENDING).sendToTarget();
            }

            @Override
            public void onError(String msg) {
                Message.obtain(handler, MSG_ALIPAY_FAIL, msg).sendToTarget();
            }
        };

        if (0==payWay) {
            requestPayInfo(payParams.orderNo, payWay);

        } else if ( 1==payWay) {
            // For WeChat Pay the order ids are stored in PayHelper.recentOrders before the prepay
            // request, replacing any earlier entries.
            PayHelper.recentOrders.clear();
            for (String orderId : payParams.items) {
                PayHelper.OrderEntry entry = new PayHelper.OrderEntry(orderId);
                PayHelper.recentOrders.add(entry);
            }
            requestPayInfo(payParams.orderNo, payWay);
        }

        // The chosen way is stored so onCreate preselects it next time when the pay-way feature is
        // enabled.
        prefs.edit().putInt("pay_way", payWay).apply();
    }

    /**
     * Hands the signed order string to PayHelper with this screen's callbacks; the cover is hidden
     * 2 seconds later whatever the outcome.
     */
    private void startAlipay(@NonNull String orderStr){
        PayHelper.payWithAlipay(1, this, orderStr, new PayHelper.PayCallback() {
            @Override
            public void onSuccess() {
                Message.obtain(handler, MSG_ALIPAY_OK).sendToTarget();
            }

            @Override
            public void onPending() {
                Message.obtain(handler, MSG_ALIPAY_PENDING).sendToTarget();
            }

            @Override
            public void onError(String msg) {
                Message.obtain(handler, MSG_ALIPAY_FAIL, msg).sendToTarget();
            }
        });
        handler.sendEmptyMessageDelayed(MSG_LOADING_HIDE, 2000);
    }

    /**
     * Passes only the prepay id to PayHelper; no result callback is given on this path.
     */
    private void startWxPay(@NonNull PrepayResponse response){
        PayHelper.payWithWeChat(0, this, response.getPrepayId());
    }

    private void reloadOrder(){
        handler.sendEmptyMessage(MSG_RELOAD);
    }

	/**
	 * Any earlier receiver is removed first, so at most one receiver from this screen listens for
	 * the order-state broadcast.
	 */
	private void registerReceiver(){
        unregisterReceiver();
		broadcastReceiver=new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				AppConstants2.logError(TAG42, "BroadcastReceiver");
                handleCreateResult(context, intent);
			}
		};
        BroadcastHelper.registerReceiver(this, broadcastReceiver, "com.pririto.liuying.order_state_broadcast");
	}
    /**
     * Deletes the order only after the user confirms in the dialog; cancel does nothing.
     */
    private void showDeleteDialog() {
        ConfirmDialog.ConfirmDialogListener confirmRealListener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                requestDeleteOrder(orderId);
            }

            @Override
            public void onCancel() {

            }
        };
        new ConfirmDialog(DetailOrderActivity.this, "删除后订单和红包无法恢复，是否删除?",
                "取消", "删除", confirmRealListener).show();
    }

	/**
	 * Requires a loaded detail; confirming in the dialog sends the receipt confirmation for
	 * orderId.
	 */
	private void showConfirmReceiptDialog() {
        if(orderDetail==null){
            showShortToast("获取订单详情失败!");
            return;
        }
        ConfirmDialog.ConfirmDialogListener confirmRealListener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                requestConfirmReceipt(orderId);
            }

            @Override
            public void onCancel() {

            }
        };
        new ConfirmDialog(DetailOrderActivity.this, "是否已经收货?"
                , "未收货", "已收货", confirmRealListener).show();
	}

    /**
     * Confirming the prompt opens the upload screen for this order.
     */
    private void showUploadDialog() {
        ConfirmDialog.ConfirmDialogListener confirmRealListener = new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                startUploading();
            }

            @Override
            public void onCancel() {

            }
        };
        new ConfirmDialog(DetailOrderActivity.this, "此订单照片未上传完毕，是否继续上传?",
                "暂停", "上传", confirmRealListener).show();
    }


	/**
	 * Opens the screen for one order; a null context or an id of 0 or less opens nothing. NEW_TASK
	 * lets a non-activity context start it, and CLEAR_TOP removes screens above an existing
	 * instance.
	 */
	public static void start(Context context, long orderid, int todo, int intentFrom, boolean backToList){
		if(context==null||orderid<=0)
			return;
		Intent intent=new Intent(context,DetailOrderActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		Bundle extras=new Bundle(4);
		extras.putLong(ORDER_ID_KEY, orderid);
		extras.putInt(KEY_TO_DO, todo);
        extras.putInt("INTENT_FROM", intentFrom);
        extras.putBoolean(KEY_BACK_TO_ORDER_LIST, backToList);

		intent.putExtras(extras);
		context.startActivity(intent);
	}

    /**
     * Opens the screen for a comma-separated id list with no single order id, so loading goes
     * through the pay-check endpoint; back always returns to the order list.
     */
    public static void startWithOrderIds(Context context, String orderIds, int todo){
        if(context==null||TextUtils.isEmpty(orderIds))
            return;
        Intent intent=new Intent(context,DetailOrderActivity.class);
        Bundle extras=new Bundle(4);
        extras.putInt(KEY_TO_DO, todo);
        extras.putBoolean(KEY_BACK_TO_ORDER_LIST, true);
        extras.putString(KEY_ORDER_ID_LIST, orderIds);

        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Builds the same intent as start without launching it, and returns null for a null context or
     * an id of 0 or less.
     */
    public static Intent buildIntent(Context context, long orderid, int todo, int intentFrom, boolean backToList){
        if(context==null||orderid<=0)
            return null;
        Intent intent=new Intent(context,DetailOrderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle extras=new Bundle(4);
        extras.putLong(ORDER_ID_KEY, orderid);
        extras.putInt(KEY_TO_DO, todo);
        extras.putInt("INTENT_FROM", intentFrom);
        extras.putBoolean(KEY_BACK_TO_ORDER_LIST, backToList);
        intent.putExtras(extras);
        return intent;
    }

    /**
     * The field is cleared only after a successful unregister; an exception leaves it set and is
     * only logged.
     */
    private void unregisterReceiver() {
        if(broadcastReceiver!=null){
            try {
                BroadcastHelper.unregisterReceiver(this, broadcastReceiver);
                broadcastReceiver = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void initTitleBar() {
        TextView title =(TextView)findViewById(R.id.tv_titlebar_title);
        TextView backBtn=(TextView)findViewById(R.id.btn_titlebar_back);

        title.setText("订单详情");
        backBtn.setOnClickListener(this);
    }
    private TextView receiveNameView;
    private TextView receivePhoneView;
    private TextView receiveAddressView;
    private View stateLayoutSpace;
    private LinearLayout stateLayout;
    private LinearLayout goodsLayout;
    private RadioGroup payWayGroup;
    private RadioButton alipayRadio;
    private RadioButton wxPayRadio;
    private TextView payWayText;
    private TextView orderNumberText;
    private TextView orderTimeText;
    private View stateEmptyView;
    private TextView orderStateText;
    private View logisticsLayout;
    private TextView logisticsText;
    private View payButton;
    private View seeLogisticsButton;
    private View confirmReceiptButton;
    private View uploadButton;
    private View commentButton;
    private View deleteOrderButton;
    private TextView couponText;
    private TextView couponPriceText;
    private TextView totalPriceText;
    private View loadingCover;
    private View errorCover;
    private View refreshButton;
    private SwipeRefreshLayout refreshLayout;

	/**
	 * Looks up every view once; onMessage, bindOrderDetail and the click handlers use these
	 * fields, so they must be set before the first message is handled.
	 */
	private void initViews() {
        receiveNameView = (TextView) findViewById(R.id.receivename);
        receivePhoneView = (TextView) findViewById(R.id.receivephone);
        receiveAddressView = (TextView) findViewById(R.id.receiveaddr);
        stateLayoutSpace = (View) findViewById(R.id.state_layout_space);
        stateLayout = (LinearLayout) findViewById(R.id.state_layout);
        goodsLayout = (LinearLayout) findViewById(R.id.goods_layout);
        payWayGroup = (RadioGroup) findViewById(R.id.radiogroupcostway);
        alipayRadio = (RadioButton) findViewById(R.id.radiobuttonalipay);
        wxPayRadio = (RadioButton) findViewById(R.id.radiobuttonwxpay);
        payWayText = (TextView) findViewById(R.id.payway);
        orderNumberText = (TextView) findViewById(R.id.ordernumber);
        orderTimeText = (TextView) findViewById(R.id.txt_time);
        stateEmptyView = (View) findViewById(R.id.state);
        orderStateText = (TextView) findViewById(R.id.orderstate);
        logisticsLayout = (View) findViewById(R.id.ll_logistics);
        logisticsText = (TextView) findViewById(R.id.txt_logistics);
        payButton = (View) findViewById(R.id.btn_pay);
        seeLogisticsButton = (View) findViewById(R.id.btn_see_logistics);
        confirmReceiptButton = (View) findViewById(R.id.btn_confirm_receipt);
        uploadButton = (View) findViewById(R.id.btn_upload);
        commentButton = (View) findViewById(R.id.btn_comment);
        deleteOrderButton = (View) findViewById(R.id.btn_delete_order);
        couponText = (TextView) findViewById(R.id.txt_coupon);
        couponPriceText = (TextView) findViewById(R.id.txt_coupon_price);
        totalPriceText = (TextView) findViewById(R.id.total_price_bottom);
        loadingCover = (View) findViewById(R.id.cover);
        errorCover = (View) findViewById(R.id.error_cover);
        refreshButton = (View) findViewById(R.id.btn_refresh);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_green_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_orange_dark);
        refreshLayout.setOnRefreshListener(this::onRefresh);
	}

    /**
     * Pull-to-refresh: without network it stops the spinner at once; otherwise it hides the error
     * cover and reloads, and loadOrderDetail ignores the pull while another request is running.
     */
    private void onRefresh() {
        if (!BApp.isNetworkAvailable()) {
            showNoNetworkToast();
            refreshLayout.setRefreshing(false);
        } else {
            errorCover.setVisibility(View.GONE);
            loadOrderDetail();
        }
    }

	/**
	 * With mBackToOrderList set, it opens the order list on the tab matching the current status
	 * and closes this screen. Otherwise it returns RESULT_OK with EXTRA_ORDER_TYPE only when the
	 * status changed since the first load; for example a move from 6 to 7 while uncommented
	 * reports tab 4.
	 */
	private void handleBackAction() {
		if (mBackToOrderList) {

            int orderType = toOrderType(orderState, this.orderType != 0);

            openOrders(orderType);

            finish();
        } else {
            if (originalOrderState != orderState) {
                int orderType = toOrderType(orderState, this.orderType != 0);
                Bundle extras = new Bundle(2);
                extras.putInt("EXTRA_ORDER_TYPE", orderType);
                Intent intent = new Intent();
                intent.putExtras(extras);
                setResult(RESULT_OK, intent);
            }
            finishToMainIfRoot();
            finish();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // After the score screen the order and the order list are marked for reload whatever the
        // result code.
        if(REQUEST_SCORE==requestCode){

            reloadOrder();

            BApp.showSplashAd = true;
            SharedPreferences.Editor edit= prefs.edit();
            edit.putBoolean("orderlist_need_refresh", true);
            edit.apply();

        }else if(REQUEST_LOGIN==requestCode){
            // A login that did not return RESULT_OK closes the screen, because every request needs
            // a user token.
            if(REQUEST_LOGIN==requestCode&&RESULT_OK!=resultCode){
                finish();
                return;
            }
            userToken=Account.getCurrentUserId();
            reloadOrder();
        }
		super.onActivityResult(requestCode, resultCode, data);
	}


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Repeated taps in quick succession are dropped, so a double tap does not open two dialogs
        // or start two payments.
        if (isRapidRepeat()) {
            return;
        }
        int id = v.getId();
        if(R.id.btn_titlebar_back == id){
            handleBackAction();
        }else if (R.id.btn_pay == id) {
            startPay();
        }
        else if (R.id.btn_confirm_receipt == id) {
            showConfirmReceiptDialog();
        }
        else if (R.id.btn_upload == id) {
            startUploading();
        }
        else if (R.id.btn_comment == id) {
            openComment();
        }
        else if (R.id.btn_see_logistics == id) {
            openLogistics();
        }
        else if (R.id.btn_delete_order == id) {
            showDeleteDialog();
        }
        else if (R.id.btn_refresh == id || R.id.btn_titlebar_next == id) {
            errorCover.setVisibility(View.GONE);
            handler.sendEmptyMessage(MSG_RELOAD);
        }
    }

    /**
     * Opens the score screen for the first product of the current suborder, named as title plus a
     * space plus its pvstr. With no products, a fixed name and product id 0 are used. The result
     * returns as REQUEST_SCORE.
     */
    private void openComment() {
        if(orderDetail==null||suborder==null){
            showShortToast("获取订单详情失败!");
            return;
        }
        String orderName;
        long productId;
        if(suborder.getProducts().isEmpty()){
            orderName="商品";
            productId=0;
        }else {
            CartProduct product0 = suborder.getProducts().get(0);
            orderName="".concat(product0.getTitle()).concat(" ").concat(product0.getPvstr());
            productId=product0.getProdid();
        }
        Intent intent = ScoreActivity.createIntent(this, false, orderId, orderName, productId);
        if(intent==null)
            return;
        startActivityForResult(intent, REQUEST_SCORE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConstants2.logError(TAG42, "onCreate");

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        Bundle instanceState = savedInstanceState != null ? savedInstanceState : getIntent().getExtras();
        restoreInstanceState(instanceState);

        // Without an order id or an id list there is nothing to load, so the screen closes before
        // any layout is set.
        if (orderId <= 0 && TextUtils.isEmpty(orderIdList)) {
            showShortToast("数据错误!");
            finish();
            return;
        }

        setContentView(R.layout.activity_detail_order);
        userToken = Account.getCurrentUserId();

        imageOptions = new ImageOptions.Builder()
                .setPlaceholderResId(R.drawable.ic_loading)
                .setFallbackResId(R.drawable.ic_loading)
                .setErrorResId(R.drawable.ic_loading)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setAllowHardware(true)
                .setCrossFade(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();

        initTitleBar();
        initViews();

        // With the feature off, Alipay is forced and the WeChat button is hidden but still takes
        // its space; with it on, the stored choice defaults to 1.
        if (FeatureGate.isPayWayEnabled()) {
            payWay = prefs.getInt("pay_way", 1);
            if (payWay == 0) {//alipay
                payWayGroup.check(alipayRadio.getId());
            } else {//wechat
                payWayGroup.check(wxPayRadio.getId());
            }
        } else {
            payWay = 0;
            payWayGroup.check(alipayRadio.getId());
            wxPayRadio.setVisibility(View.INVISIBLE);
        }

        payButton.setOnClickListener(this);
        seeLogisticsButton.setOnClickListener(this);
        confirmReceiptButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        deleteOrderButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);

        // Setting the flag here makes onResume, which runs right after onCreate, start the first
        // load.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("order_detail_need_refresh", true);
        edit.apply();

        // On a fresh start without a token, the login screen opens first; its result either closes
        // this screen or reloads with the new token.
        if (TextUtils.isEmpty(userToken) && (savedInstanceState == null)) {
            startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
        }

        registerReceiver();

    }

    private ImageOptions imageOptions;

    private void restoreInstanceState(Bundle instanceState) {
        if (instanceState == null) {
            return;
        }
        try {
            orderId = instanceState.getLong(ORDER_ID_KEY);
            mBackToOrderList = instanceState.getBoolean(KEY_BACK_TO_ORDER_LIST);
            orderIdList = instanceState.getString(KEY_ORDER_ID_LIST);
            toDo = instanceState.getInt(KEY_TO_DO);
            intentFrom = instanceState.getInt("INTENT_FROM");
            jumped = instanceState.getBoolean(KEY_IS_JUMPED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The listener is removed before unbinding while the binder is still valid; the receiver is
     * removed too so no broadcast reaches a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver();
        if(uploadBinder!=null) {
            uploadBinder.getService().removeCancelListener(uploadListener);
        }

        unbindSafely(serviceConnection);

        super.onDestroy();
    }

    /**
     * Consumes every back key-up and runs the back logic only when the inherited backPressed flag
     * was set; the flag is cleared on every key-up.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean pressed = backPressed;
        backPressed = false;
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (pressed) {
                handleBackAction();
            }

            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        AppConstants2.logError(TAG42, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        AppConstants2.logError(TAG42, "onPause");
        super.onPause();
    }

    /**
     * Reloads whenever the refresh flag is set; a missing flag counts as set. bindOrderDetail
     * clears it after a successful bind.
     */
    @Override
    protected void onResume() {
        AppConstants2.logError(TAG42, "onResume");
        super.onResume();

        SharedPreferences pref=prefs;
        if (pref.getBoolean("order_detail_need_refresh", true)) {
            handler.sendEmptyMessage(MSG_RELOAD);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBoolean(KEY_IS_JUMPED, jumped);
        outState.putBoolean(KEY_BACK_TO_ORDER_LIST, mBackToOrderList);
        outState.putLong(ORDER_ID_KEY, orderId);
        outState.putString(KEY_ORDER_ID_LIST, orderIdList);
        outState.putInt(KEY_TO_DO, toDo);
        outState.putInt("INTENT_FROM", intentFrom);
        outState.putBoolean(KEY_IS_JUMPED, jumped);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        bindUploadService(serviceConnection);
    }

    /**
     * Runs on the handler's thread and is the single place where request results change the UI.
     * After any message, the loading cover is hidden if loading is false, which covers cases such
     * as MSG_PAY_INFO_FAIL that do not hide it themselves.
     */
    @Override
    public void onMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_FAIL: {
                loading = false;
                handler.sendEmptyMessage(MSG_REFRESH_END);
                showLoadError();

                break;
            }
            case MSG_REFRESH_START: {
                if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(true);
                }
                break;
            }
            case MSG_REFRESH_END: {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                break;
            }
            case MSG_LOADING_SHOW: {
                loading = true;
                loadingCover.setVisibility(View.VISIBLE);
                break;
            }
            case MSG_LOADING_HIDE: {
                loading = false;
                loadingCover.setVisibility(View.GONE);
                break;
            }
            case MSG_RELOAD: {
                loadOrderDetail();
                break;
            }
            case MSG_LOAD_OK: {
                loading = false;
                handler.sendEmptyMessage(MSG_REFRESH_END);
                bindOrderDetail();
                break;
            }
            // Reloads once after a pending payment was detected; payResultChecking stops
            // bindOrderDetail from scheduling more rechecks.
            case MSG_PAY_RECHECK: {
                payResultChecking = true;
                loadOrderDetail();
                break;
            }
            case MSG_PAY_FAIL: {
                if (msg.obj == null || TextUtils.isEmpty((String) msg.obj)) {
                    showShortToast("支付失败!");
                } else {
                    showShortToast("支付失败! " + (String) msg.obj);
                }
                break;
            }
            // MSG_LOADING_HIDE is queued behind this message, so the screen may be finishing by
            // the time the cover is hidden.
            case MSG_DELETE_OK: {
                handler.sendEmptyMessage(MSG_LOADING_HIDE);

                onDeleteSuccess();
                break;
            }
            case MSG_RECEIPT_OK: {
                handler.sendEmptyMessage(MSG_LOADING_HIDE);

                onReceiptSuccess();
                break;
            }
            case MSG_DELETE_FAIL: {
                handler.sendEmptyMessage(MSG_LOADING_HIDE);
                showShortToast((String) msg.obj);

                break;
            }
            case MSG_RECEIPT_FAIL: {
                handler.sendEmptyMessage(MSG_LOADING_HIDE);
                if (msg.obj == null) {
                    showShortToast("出错了!");
                } else {
                    showShortToast((String) msg.obj);
                }

                break;
            }
            // A prepay record missing the string its pay way needs removes the cover and shows a
            // failure toast instead of starting a payment client.
            case MSG_PAY_INFO_OK: {
                PrepayResponse response = (PrepayResponse) msg.obj;
                if (response == null) {
                    removeCoverOnUi();
                    showLongToast("获取支付信息失败!");
                } else if (0 == msg.arg1 && !TextUtils.isEmpty(response.getPayStr())) {
                    startAlipay(response.getPayStr());
                } else if (1 == msg.arg1 && !TextUtils.isEmpty(response.getPrepayId())) {
                    startWxPay(response);
                } else {
                    removeCoverOnUi();
                    showLongToast("获取支付信息失败!");
                }
                break;
            }
            case MSG_PAY_INFO_FAIL: {
                String msgInfo;
                msgInfo = msg.obj == null ? "获取支付单号失败!" : (String) msg.obj;
                showShortToast(msgInfo);
                break;
            }
            case MSG_ALIPAY_OK: {
                prefs.edit().putLong("get_active_lasttime", 0L).apply();
                if (payParams != null) {
                    for (String orderId : payParams.items) {
                        PayHelper.pendingOrders.add(new PayHelper.OrderEntry(orderId));
                    }
                }
                this.toDo = TODO_NONE;
                handler.sendEmptyMessage(MSG_RELOAD);

                markRefreshNeeded();
                showShortToast("支付成功");
                HashMap<String, String> map = new HashMap<>();
                map.put("pay_tool_type", "alipay");
                AppConstants2.UmengEvents.onEvent(this, "pay_money", map, (int) totalPrice);
                break;
            }
            // A pending result only shows a toast and is reported under the same analytics event
            // as a failure.
            case MSG_ALIPAY_PENDING: {
                showShortToast("支付结果确认中");
                HashMap<String, String> map = new HashMap<>();
                map.put("pay_tool_type", "alipay");
                AppConstants2.UmengEvents.onEvent(this, "pay_fail", map, (int) totalPrice);
                break;
            }
            case MSG_ALIPAY_FAIL: {
                showShortToast("支付失败");
                HashMap<String, String> map = new HashMap<>();
                map.put("pay_tool_type", "alipay");
                AppConstants2.UmengEvents.onEvent(this, "pay_fail", map, (int) totalPrice);
                break;
            }
            default:
                break;
        }
        if (!loading) {
            loadingCover.setVisibility(View.GONE);
        }
    }

    private void showLoadError() {
        mRefreshCount++;
        errorCover.setVisibility(View.VISIBLE);
    }

    private void bindOrderDetail() {

        final OrderDetail orderDetail = this.orderDetail;
        if (orderDetail == null || orderDetail.getSuborders().isEmpty()) {
            showShortToast("获取订单详情失败!");
            return;
        }
        suborder = orderDetail.getSuborders().get(0);
        // Screens opened with an id list have orderId 0; taking it from the first suborder lets
        // delete, receipt and comment work afterwards.
        if (0L == orderId) {
            orderId = suborder.getOrderid();
        }
        if (suborder.getProducts().isEmpty()) {
            showShortToast("获取订单详情失败!");
            return;
        }
        cartId = suborder.getProducts().get(0).getCartid();

        orderState = suborder.getStatus();
        // Only the first bind sets originalOrderState, so later reloads keep the starting status
        // for handleBackAction.
        if (originalOrderState == -1) {
            originalOrderState = orderState;
        }
        states = suborder.getStatusflow();
        orderType = suborder.getIsCommented();

        bindAddress(orderDetail.getUsername(), orderDetail.getTel(), orderDetail.getArea(), orderDetail.getAddress());

        renderStates();

        goodsLayout.removeAllViews();

        for (OrderDetail.Suborder sub : orderDetail.getSuborders()) {
            new OrderPreviewHolder(goodsLayout, sub, imageOptions, false, productClickListener);
        }

        // Payable orders show the pay-way radio group; other orders show the static pay-way text
        // instead.
        if (orderDetail.isCanpay()) {
            payWayText.setVisibility(View.GONE);
            payWayGroup.setVisibility(View.VISIBLE);
        } else {
            payWayText.setVisibility(View.VISIBLE);
            payWayGroup.setVisibility(View.GONE);
        }


        // updateButtons runs before mRefreshCount is increased at the end, so on the first bind it
        // still sees a count of 0.
        updateButtons();

        if (orderDetail.getCouponmoney() > 0) {
            couponText.setText("- \u00A5" + MoneyFormatter.format(orderDetail.getCouponmoney()));
            couponPriceText.setText("已优惠 \u00A5" + MoneyFormatter.format(orderDetail.getCouponmoney()));
            couponPriceText.setVisibility(View.VISIBLE);
        } else {
            couponText.setText("");
            couponPriceText.setText("");
            couponPriceText.setVisibility(View.GONE);
        }

        totalPrice = orderDetail.getAmount();
        totalPriceText.setText("\u00A5" + MoneyFormatter.format(totalPrice));
        setTextOrEmpty(orderStateText, suborder.getStatusInfo());
        setTextOrEmpty(orderNumberText, suborder.getOrderno());
        setTextOrEmpty(orderTimeText, orderDetail.getCreated());

        if (!TextUtils.isEmpty(suborder.getPostername()) && !TextUtils.isEmpty(suborder.getWaycode())) {
            logisticsText.setText(suborder.getPostername() + " " + suborder.getWaycode());
            logisticsLayout.setVisibility(View.VISIBLE);
        } else {
            logisticsLayout.setVisibility(View.GONE);
        }

        if (orderDetail.isCanpay()) {
            long orderid2 = orderId > 0 ? orderId : 0;
            // A pending pay result for this order, or for the id list, schedules a single reload
            // one second later.
            if (PayHelper.hasPendingOrder(orderid2 > 0 ? String.valueOf(orderid2) : orderIdList)) {
                showShortToast("支付结果确认中,请下拉刷新订单!");
                if (!payResultChecking) {
                    handler.sendEmptyMessageDelayed(MSG_PAY_RECHECK, 1000);
                }
            }
            String prods = "";
            String prodsSimple = "";
            String plus = "";
            // Builds two order descriptions: prods, up to about 250 characters, and prodsSimple,
            // kept under 30 characters including a 7-character margin per item. Example: a first
            // item of 10 characters gives 0+7+10=17<30 and is added; a second of 15 gives
            // 11+7+15=33, so only the suffix is appended, once. The break leaves only the current
            // suborder's product loop, so later suborders are still scanned.
            for (OrderDetail.Suborder sub : orderDetail.getSuborders()) {
                for (CartProduct product : sub.getProducts()) {
                    String pvstr;
                    String pvs = product.getTitle();
                    if (TextUtils.isEmpty(pvs)) {
                        pvstr = product.getPvstrDisplay();
                        if (pvstr == null) {
                            pvstr = "";
                        }
                    } else {
                        pvstr = pvs.concat(product.getPhotoCountLabel());
                    }

                    if (product.getNumber() > 1) {
                        pvstr += " x " + product.getNumber();
                    }

                    if (prods.length() + pvstr.length() > 250) {
                        break;
                    } else {
                        prods += "," + pvstr;
                        if (prodsSimple.length() + 7 + pvstr.length() < 30) {
                            prodsSimple += "," + pvstr;
                        } else {
                            if (plus.length() == 0) {
                                plus = "等";
                                prodsSimple += plus;
                            }
                        }
                    }
                }
            }
            // Every item was added with a leading comma, so the first one is stripped.
            if (prods.startsWith(",")) {
                prods = prods.substring(1);
            }
            if (prodsSimple.startsWith(",")) {
                prodsSimple = prodsSimple.substring(1);
            }
            // With a total of 0 payParams stays null, and startPay then asks for a refresh.
            if (totalPrice > 0) {
                ArrayList<String> orderIds = new ArrayList<>();
                if (!TextUtils.isEmpty(orderIdList)) {
                    orderIds.add(orderIdList);
                    orderIds.addAll(Arrays.asList(orderIdList.split(",")));
                } else {
                    orderIds.add(String.valueOf(orderId));
                }
                payParams = new PayHelper.OrderParams(orderDetail.getPayno(), MoneyFormatter.format(totalPrice),
                        "【留影】- ".concat(prodsSimple),
                        prods,
                        orderIds);
            }
        }


        // Clearing the flag stops onResume from reloading again until a change marks it.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("order_detail_need_refresh", false);
        edit.apply();

        // The action runs only on the first successful bind with no earlier load error, and jumped
        // keeps it from running again after recreation.
        if (mRefreshCount == 0) {
            if (!jumped) {
                jumped = true;
                switch (toDo) {
                    case TODO_PAY:
                        startUploading();
                        break;
                    case TODO_PAY_CHECK:
                        startPay();
                        break;
                    case TODO_DELETE:
                        openLogistics();
                        break;
                    case TODO_DELETE_RECEIPT:
                        showConfirmReceiptDialog();
                        break;
                    case TODO_UPLOAD:
                        openComment();
                        break;
                    case TODO_COMMENT:
                        showDeleteDialog();
                        break;
                }

            }
        }

        // Increased on every bind, including those that had an action, so later reloads skip both
        // the action and the first-bind check in updateButtons.
        mRefreshCount++;
    }

    private OrderPreviewHolder.ProductClickListener productClickListener =new OrderPreviewHolder.ProductClickListener() {

        @Override
        public void onProductClick(CartProduct product) {
            openProduct(product);
        }
    };

    /**
     * Photo-print and book products open their work or image through the cart id and work URL;
     * other products open the product page only when they have a positive product id.
     */
    private void openProduct(CartProduct product) {
        if (product == null) {
            return;
        }
        String prodType = product.getProdtype();
        if (BApp.isPhotoPrintType(prodType) || BApp.isBookType(prodType)) {
            CartFragment.openWorkOrImage(this, prodType, product.getCartid(), product.getWorkurl());
        } else {
            if (product.getProdid() <= 0) {
                return;
            }
            ProductDetailActivity.start(this, product.getProdtype(), product.getProdid(), null, product.getTitle(), product.getPvmap(), 0);
        }
    }


    private void bindAddress(String username, String userTel, String area, String address) {

        setTextOrEmpty(receiveNameView, username);
        setTextOrEmpty(receivePhoneView, userTel);
        setTextOrEmpty(receiveAddressView, area.concat(address));
    }

    private void openLogistics() {
        if(orderDetail==null||suborder==null){
            showShortToast("获取订单详情失败!");
            return;
        }
        String waybillNo = suborder.getWaycode();
        String posterUrl = suborder.getPosterUrl();
        if (posterUrl == null || posterUrl.length() < 10) {
            if (TextUtils.isEmpty(waybillNo)) {
                showShortToast("暂无运单号");
                return;
            } else {
                String postercode = suborder.getPostercode();
                posterUrl = "https://m.kuaidi100.com/index_all.html?type=" + (postercode == null ? "" : postercode) + "&postid=" + waybillNo;
            }
        }
        String postername = suborder.getPostername();
        WebViewActivity.startWithShare(this, posterUrl, postername==null?"快递详情":postername, 1, waybillNo, null);
        jumped = true;
    }

    /**
     * Opens the upload screen for this order's first product type and cartId; it needs a loaded
     * detail with at least one product.
     */
    private void startUploading(){
        if(orderDetail==null||suborder==null||suborder.getProducts().isEmpty()){
            showShortToast("获取订单详情失败!");
            return;
        }
        String prodType=suborder.getProducts().get(0).getProdtype();
        UploadingActivity.startWithOptions(this, prodType, String.valueOf(orderId), cartId,false,true,false);

    }

    /**
     * Marks this screen and the order list for reload and resets stored values used elsewhere;
     * commit writes synchronously before the reload runs.
     */
    private void markRefreshNeeded() {
        BApp.showSplashAd = true;
        SharedPreferences.Editor edit= prefs.edit();
        edit.putBoolean("order_detail_need_refresh", true);
        edit.putBoolean("orderlist_need_refresh", true);
        edit.putBoolean("is_show_linghongbao", true);
        edit.putLong("get_active_lasttime", 0L);
        edit.commit();
    }
    /**
     * Draws the status flow as equal-width steps, each with a dot and a line on each side. A step
     * with flag 0 is gray; any other flag uses the accent color. An empty or null list hides the
     * row and shows the empty view.
     */
    private void renderStates() {
        stateLayout.removeAllViews();

        if (states == null) {
            stateLayoutSpace.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);
            stateEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        if (states.size() <= 0) {
            stateLayoutSpace.setVisibility(View.GONE);
            stateLayout.setVisibility(View.GONE);
            stateEmptyView.setVisibility(View.VISIBLE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(this);


        stateLayoutSpace.setVisibility(View.VISIBLE);
        stateLayout.setVisibility(View.VISIBLE);
        stateEmptyView.setVisibility(View.GONE);

        View view;
        OrderDetail.State state;

        int prevFlag = 0;
        int finishColorId = R.color.TextAccentPrimary;
        for (int i = 0; i < states.size(); i++) {

            state = states.get(i);

            view = inflater.inflate(R.layout.state_item, stateLayout, false);

            ImageView dot = (ImageView) view.findViewById(R.id.state_img);
            View divider_left = (View) view.findViewById(R.id.state_line_left);
            View divider_right = (View) view.findViewById(R.id.state_line_right);
            TextView titleView = (TextView) view.findViewById(R.id.state_title);
            TextView descView = (TextView) view.findViewById(R.id.state_desc);

            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));


            // For an unfinished step, the left line shows whether the previous step was finished:
            // with flags [1,1,0] the third step gets an accent left line and no right line.
            if (0 == state.flag) {
                if (i == 0) {
                    divider_left.setVisibility(View.GONE);
                    divider_left.setBackgroundResource(R.color.state_gray);
                    divider_right.setBackgroundResource(R.color.state_gray);
                } else if (i == (states.size() - 1)) {
                    divider_right.setVisibility(View.GONE);
                    if (0 == prevFlag) {
                        divider_left.setBackgroundResource(R.color.state_gray);
                    } else {
                        divider_left.setBackgroundResource(finishColorId);
                    }
                    divider_right.setBackgroundResource(R.color.state_gray);
                } else {
                    if (0 == prevFlag) {
                        divider_left.setBackgroundResource(R.color.state_gray);
                    } else {
                        divider_left.setBackgroundResource(finishColorId);
                    }
                    divider_right.setBackgroundResource(R.color.state_gray);
                }

                setTextOrEmpty(titleView, state.title);
                setTextOrEmpty(descView, state.desc);

                titleView.setTextColor(getResources().getColor(R.color.state_gray));
                descView.setTextColor(getResources().getColor(R.color.state_gray));

                dot.setImageResource(R.drawable.state_nofinish);
            } else {
                // The first step hides its left line and the last hides its right line; for
                // finished steps both lines end up accent-colored whatever the position.
                if (i == 0) {
                    divider_left.setVisibility(View.GONE);
                    divider_left.setBackgroundResource(finishColorId);
                    divider_right.setBackgroundResource(finishColorId);
                } else if (i == states.size() - 1) {
                    divider_right.setVisibility(View.GONE);
                    divider_left.setBackgroundResource(finishColorId);
                    divider_right.setBackgroundResource(finishColorId);
                } else {
                    divider_left.setBackgroundResource(finishColorId);
                    divider_right.setBackgroundResource(finishColorId);
                }

                titleView.setTextColor(getResources().getColor(finishColorId));
                descView.setTextColor(getResources().getColor(finishColorId));

                setTextOrEmpty(titleView, state.title);
                setTextOrEmpty(descView, state.desc);

                dot.setImageResource(R.drawable.state_finish);

                divider_left.setBackgroundResource(finishColorId);
                divider_right.setBackgroundResource(finishColorId);
            }

            // The previous flag chooses the left-line color of the next unfinished step.
            prevFlag = state.flag;

            stateLayout.addView(view);

        }
    }
    // 更新按钮状态
    private void updateButtons() {

        if (0 == orderState || 1 == orderState) {
            uploadButton.setVisibility(View.VISIBLE);

            if(!(0==mRefreshCount&&TODO_PAY==toDo)&&TODO_COMMENT!=toDo)
                showUploadDialog();
        }else {
            uploadButton.setVisibility(View.GONE);
        }

        if (2 == orderState) {
            payButton.setVisibility(View.VISIBLE);
        }else {
            payButton.setVisibility(View.GONE);
        }

        if (6 ==orderState || 7 == orderState) {
            seeLogisticsButton.setVisibility(View.VISIBLE);
        }else {
            seeLogisticsButton.setVisibility(View.GONE);
        }

        if (6 == orderState) {
            confirmReceiptButton.setVisibility(View.VISIBLE);
        }else {
            confirmReceiptButton.setVisibility(View.GONE);
        }

        // orderType holds the suborder's commented flag, so the comment button appears only for
        // status 7 while uncommented.
        if (7 == orderState && 0 == orderType) {
            commentButton.setVisibility(View.VISIBLE);
        }else {
            commentButton.setVisibility(View.GONE);
        }

        // Delete is hidden for statuses 3, 5 and 6, and for status 7 until the order is commented;
        // any other status allows it only when an order id is known.
        switch (orderState) {
            case 3:
            case 5:
            case 6:
            {
                deleteOrderButton.setVisibility(View.GONE);
                break;
            }
            case 7:{
                if(0==orderType){
                    deleteOrderButton.setVisibility(View.GONE);
                }else{
                    deleteOrderButton.setVisibility(View.VISIBLE);
                }

                break;
            }
            default:{
                if (orderId > 0) {
                    deleteOrderButton.setVisibility(View.VISIBLE);
                } else {
                    deleteOrderButton.setVisibility(View.GONE);
                }
                break;
            }
        }

    }

    /**
     * After a confirmed receipt the order reloads, the order list is marked for refresh, and the
     * score screen opens directly.
     */
    private void onReceiptSuccess(){
        showShortToast("成功");
        handler.sendEmptyMessage(MSG_RELOAD);

        BApp.showSplashAd = true;

        SharedPreferences.Editor etidtor = prefs.edit();
        etidtor.putBoolean("orderlist_need_refresh", true);
        etidtor.putLong("get_active_lasttime", 0L);
        etidtor.apply();

        openComment();
    }

    /**
     * The order-list flag is committed synchronously before the screen finishes; a pending upload
     * for this cart is cancelled so it does not keep uploading for a deleted order.
     */
    private void onDeleteSuccess(){
        showShortToast("删除订单成功");

        BApp.showSplashAd = true;

        SharedPreferences.Editor etidtor = prefs.edit();
        etidtor.putBoolean("orderlist_need_refresh", true);
        etidtor.commit();

        if (uploadBinder != null && uploadBinder.getService().hasPendingWork() && cartId > 0) {
            uploadBinder.getService().cancelCart(cartId);
        }

        finish();
    }
}
