package com.pririto.custom.server;

import com.pririto.custom.bean.ResultData;
import com.pririto.custom.order.SaleInfo;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 销售API
 */
public interface SaleApi {

    /**
     * 查询销售信息
     */
    @FormUrlEncoded
    @POST("api/service/saleinfo")
    Call<ResultData<SaleInfo>> getSaleInfo(@FieldMap Map<String, Object> params);
}
