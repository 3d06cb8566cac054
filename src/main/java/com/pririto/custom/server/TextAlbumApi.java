package com.pririto.custom.server;

import com.pririto.custom.bean.ResultData;
import com.pririto.custom.textalbum.TemplateDetail;
import com.pririto.custom.textalbum.TextAlbumWork;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 文字相册API
 */
public interface TextAlbumApi {

    /**
     * 模板信息
     */
    @FormUrlEncoded
    @POST("api/service/TemplateInfo")
    Call<ResultData<TemplateDetail>> getTemplateInfo(@FieldMap Map<String, Object> params);

    /**
     * 作品信息: account params + workno.
     */
    @FormUrlEncoded
    @POST("api/service/getworkinfo")
    Call<ResultData<TextAlbumWork>> getWorkInfo(@FieldMap Map<String, Object> params);

    /**
     * 保存作品
     */
    @POST("api/service/synwork")
    Call<ResultData<TextAlbumWork>> syncWork(@Body TextAlbumWork work);
}
