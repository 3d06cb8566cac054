/*
 * Retrofit declarations for work calls: the detail request sends a JSON body, while delete and
 * template change send form fields from a map.
 */
package com.pririto.custom.server;

import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.model.ReqWork;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 作品API
 */
public interface WorksApi {

    /**
     * Uses the same path as the text album work lookup, but posts a JSON body and reads an article
     * model.
     */
    @POST("api/service/getworkinfo")
    Call<ResultData<ArticleModel>> getWorkDetail(@Body ReqWork req);

    @FormUrlEncoded
    @POST("api/service/delwork")
    Call<BaseResult> deleteWork(@FieldMap Map<String, Object> params);

    /**
     *  更换作品模板
     */
    @FormUrlEncoded
    @POST("api/service/modifyworktpl")
    Call<BaseResult> changeTemplate(@FieldMap Map<String, Object> params);
}
