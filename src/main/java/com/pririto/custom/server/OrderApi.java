package com.pririto.custom.server;

import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.NetImageItem;
import com.pririto.custom.order.OrderNotice;
import com.pririto.custom.order.PrepayResponse;
import com.pririto.custom.order.RequestPostage;
import com.pririto.custom.order.SaleInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 订单相关API
 */
public interface OrderApi {

    /**
     * 查询销售信息
     */
    @FormUrlEncoded
    @POST("api/service/saleinfo")
    Call<ResultData<SaleInfo>> getSaleInfo(@FieldMap Map<String, Object> requestParams);

    /**
     * 创建统一订单（返回预支付结果）
     */
    @FormUrlEncoded
    @POST("api/service/Unifiedorder")
    Call<ResultData<PrepayResponse>> createUnifiedOrder(
            @FieldMap Map<String, Object> requestParams);

    /**
     * 检查用户
     */
    @FormUrlEncoded
    @POST("api/service/usercheck")
    Call<BaseResult> checkUser(
            @FieldMap Map<String, Object> requestParams);

    /**
     * 新创建支付宝订单
     */
    @FormUrlEncoded
    @POST("api/service/AlipayOrder")
    Call<ResultData<PrepayResponse>> createAlipayOrder(
            @FieldMap Map<String, Object> requestParams);

    /**
     * 订单通知接口
     */
    @POST("api/service/ordernotice")
    Call<ResultData<OrderNotice>> getOrderNotice(@Body RequestPostage requestPostage);

    /**
     * 确认订单
     */
    @FormUrlEncoded
    @POST("api/service/confirmorder")
    Call<BaseResult> confirmOrder(@FieldMap Map<String, Object> requestParams);

    /**
     * 订单照片信息
     */
    @FormUrlEncoded
    @POST("api/service/orderphoto")
    Call<ResultList<NetImageItem>> getOrderPhotos(@FieldMap Map<String, Object> requestParams);

    /**
     * 删除订单
     */
    @FormUrlEncoded
    @POST("api/service/delorder")
    Call<BaseResult> deleteOrder(@FieldMap Map<String, Object> requestParams);
}
