/*
 * Declares the Retrofit endpoints for background music: category lists, template music, searches
 * and uploading a user's own track. GET calls send their map as query parameters, and form-encoded
 * POSTs send it as fields. The upload is multipart. Lists come back wrapped in ResultList and
 * single tracks in ResultData. The GET endpoints add a Cache-Control header so that an HTTP cache
 * on the client may reuse responses.
 */
package com.pririto.custom.server;

import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * 音乐相关API
 */
public interface MusicApi {

    /**
     * max-age=600 lets a cached category list be reused for 600 seconds, i.e. 10 minutes.
     */
    @GET("api/service/musiclist")
    @Headers("Cache-Control: public, max-age=600")
    Call<ResultList<MusicCategory>> fetchMusicList(@QueryMap Map<String, Object> params);
    
    
    @FormUrlEncoded
    @POST("api/service/templateMusic")
    Call<ResultData<MusicCategory.Music>> fetchTemplateMusic(
            @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/preuploadusermusic")
    Call<ResultData<MusicCategory.Music>> preUploadUserMusic(
            @FieldMap Map<String, Object> params);

    /**
     * Each RequestBody in partParams becomes a named form part, and requestFile carries the file
     * as its own part.
     */
    @Multipart
    @POST("api/service/uploadusermusic")
    Call<ResultData<MusicCategory.Music>> uploadUserMusic(
            @PartMap Map<String, RequestBody> partParams,
            @Part MultipartBody.Part requestFile);

    /**
     * 搜索音乐
     */
    @GET("api/service/SearchMusic")
    @Headers("Cache-Control: public, max-age=300")
    Call<ResultList<MusicCategory.Music>> searchMusic(@QueryMap Map<String, Object> params);

    /**
     * Same 600-second cache lifetime as fetchMusicList; the searches below use 300 seconds, i.e. 5
     * minutes.
     */
    @GET("api/service/MvMusicList")
    @Headers("Cache-Control: public, max-age=600")
    Call<ResultList<MusicCategory>> fetchMvMusicList(@QueryMap Map<String, Object> params);
    
    @GET("api/service/SearchXmMusic")
    @Headers("Cache-Control: public, max-age=300")
    Call<ResultList<MusicCategory.Music>> searchXmMusic(@QueryMap Map<String, Object> params);
}
