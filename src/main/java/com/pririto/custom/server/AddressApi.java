package com.pririto.custom.server;

import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.define.Addr;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 收货地址API
 */
public interface AddressApi {

    @FormUrlEncoded
    @POST("api/service/getaddress")
    Call<ResultList<Addr>> getAddressList(@FieldMap Map<String, Object> params);

    /**
     * Same request as getAddressList.
     */
    @FormUrlEncoded
    @POST("api/service/getaddress")
    Call<ResultList<Addr>> getAddresses(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/addaddress")
    Call<ResultData<Addr>> addAddress(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/editaddress")
    Call<BaseResult> updateAddress(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/deladdress")
    Call<BaseResult> deleteAddress(@FieldMap Map<String, Object> params);
}
