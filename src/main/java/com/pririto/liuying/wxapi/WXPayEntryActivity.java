/*
 * Shows the outcome of a WeChat payment. onCreate builds the IWXAPI and passes it the launching
 * intent, and onNewIntent passes on each later one; the SDK then reports back through onResp.
 * onResp switches static BApp flags, then handles only pay responses. Success records orders,
 * posts WePaySuccess and may finish; cancel and error write a message into the result view and
 * post their own event. The static PayHelper.recentOrders list is cleared on every non-success pay
 * response.
 */
package com.pririto.liuying.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.pririto.custom.activity.BApp;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.define.AppLog;
import com.pririto.custom.define.FeatureConfig;
import com.pririto.custom.define.MessageEvent;
import com.pririto.custom.order.PayHelper;
import com.pririto.liuying.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private static final String TAG = WXPayEntryActivity.class.getSimpleName();

    /**
     * Created in onCreate; onNewIntent uses it without a null check.
     */
    private IWXAPI wxApi;
    /**
     * Holds cancel and error text only; the success path never writes it.
     */
    private TextView resultText;

    private SharedPreferences prefs;

    private void initTitleBar() {
        View back = findViewById(R.id.btn_titlebar_back);
        TextView title = findViewById(R.id.tv_titlebar_title);
        back.setOnClickListener(v -> WXPayEntryActivity.this.onBackClicked(v));
        title.setText("支付结果");
    }
    private void initResultView() {
        resultText = findViewById(R.id.show_text);
    }
    // 处理后退按钮
    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onMessage(Message msg) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay_entry);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both init calls must follow setContentView, or findViewById finds no views.
        initTitleBar();
        initResultView();

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // prefs and resultText are assigned above, so any callback from this call can use them.
        wxApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, not the launching one.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Runs before the null check, so the flags change even for a null response.
        if(PayHelper.isWeChatType()){
            BApp.enableTencent = true;
            BApp.enableUmeng = false;
        }

        if (null == resp) {
            return;
        }

        AppLog.d(TAG, "onPayFinish, errCode:" + resp.errCode);
        String result = "";
        // Responses that are not pay responses are ignored and leave the view unchanged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case 0:
                    // Success copies recentOrders into pendingOrders, then clears recentOrders.
                    if(PayHelper.isAlipayType()) {
                        PayHelper.pendingOrders.addAll(PayHelper.recentOrders);
                        // 支付成功, 自动刷新订单数据
                        try {
                            BApp.showSplashAd = true;
                            // commit writes synchronously, so these flags are stored before finish
                            // is called.
                            prefs.edit().putBoolean("order_detail_need_refresh", true)
                                    .putBoolean("orderlist_need_refresh", true)
                                    .putBoolean("is_show_linghongbao", true)
                                    .commit();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                        PayHelper.recentOrders.clear();
                        finish();
                    } else if(PayHelper.isWeChatType()) {
                        BApp.enableUmeng = true;
                        BApp.lastLaunchTime = System.currentTimeMillis();
                        FeatureConfig.UmengEvents.onEvent(this, "vip_buy_success");
                        finish();
                    }
                    // If neither pay type matches, this event is still posted, but the activity
                    // stays open and shows no text.
                    MessageEvent.postAction("WePaySuccess");
                    return;
                case -2:
                    result = "支付取消";
                    MessageEvent.postAction("WePayCancel");
                    break;

                case -1:
                    result = "支付出错:" + resp.errStr;
                    AppLog.e(TAG, result);
                    MessageEvent.postAction("WePayFail");
                    break;
            }
            // Reached for cancel, error and any other code; for other codes result stays empty, so
            // the view is blanked.
            PayHelper.recentOrders.clear();
            resultText.setText(result);
        }
    }

}
