/*
 * Declares template, work-setting and photo-book endpoints, plus two calls to an external map web
 * service. Seven methods are GETs on the single gettemplates path. Each parses the reply into a
 * different model and carries its own cache allowance, so the method chosen fixes both the result
 * type and how stale a cached copy may be.
 */
package com.pririto.custom.server;

import com.pririto.custom.album.MouldItem;
import com.pririto.custom.album.TemplateListResponse;
import com.pririto.custom.album.MouldList;
import com.pririto.custom.article.ArticleTemplates;
import com.pririto.custom.article.MapAddress;
import com.pririto.custom.article.MapSearch;
import com.pririto.custom.article.ArticleInfo;
import com.pririto.custom.article.ArticleNotice;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.book.BookPageAdapter;
import com.pririto.custom.book.ProductInfo;
import com.pririto.custom.book.PhotoBook;
import com.pririto.custom.collage.CollageTemplateGroup;
import com.pririto.custom.model.TemplateNetModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public interface TemplateApiService {
    /**
     * 600 seconds is 10 minutes; getLetterTemplates and getTemplateList2 on the same path allow
     * 3600 seconds, one hour.
     */
    @GET("api/service/gettemplates")
    @Headers("Cache-Control: public, max-age=600")
    Call<ResultList<ArticleTemplates>> getTemplateList(@QueryMap Map<String, Object> paramsMap);

    @GET("api/service/gettemplates")
    @Headers("Cache-Control: public, max-age=3600")
    Call<ResultList<TemplateNetModel>> getLetterTemplates(@QueryMap Map<String, Object> paramsMap);

    /**
     * TemplateInfo is declared twice, parsed into TemplateNetModel here and into MouldItem in
     * getMouldInfo.
     */
    @FormUrlEncoded
    @POST("api/service/TemplateInfo")
    Call<ResultData<TemplateNetModel>> getTemplateInfo(@FieldMap Map<String, Object> params);

    @GET("api/service/gettemplates")
    @Headers("Cache-Control: public, max-age=600")
    Call<ResultData<TemplateListResponse>> getTemplateListV2(@QueryMap Map<String, Object> paramsMap);

    @FormUrlEncoded
    @POST("api/service/TemplateInfo")
    Call<ResultData<MouldItem>> getMouldInfo(@FieldMap Map<String, Object> params);

    @GET("api/service/gettemplates")
    @Headers("Cache-Control: public, max-age=600")
    Call<ResultList<CollageTemplateGroup>> getCollageTemplate(@QueryMap Map<String, Object> paramsMap);

    @GET("https://apis.map.qq.com/ws/place/v1/search")
    Call<MapSearch> searchMapAddress(@QueryMap Map<String, Object> paramsMap);

    /**
     * Also bypasses the base URL; the reply is parsed straight into MapAddress.
     */
    @GET("https://apis.map.qq.com/ws/geocoder/v1")
    Call<MapAddress> getMapAddress(@QueryMap Map<String, Object> paramsMap);

    @GET("api/service/gettemplates")
    @Headers("Cache-Control: public, max-age=3600")
    Call<ResultList<TemplateNetModel>> getTemplateList2(@QueryMap Map<String, Object> paramsMap);

    @GET("api/service/recommendworks")
    @Headers("Cache-Control: public, max-age=600")
    Call<ResultList<ArticleInfo>> getRecommendList(@QueryMap Map<String, Object> paramsMap);

    @GET("api/service/gettemplates")
    @Headers("Cache-Control: public, max-age=600")
    Call<ResultData<MouldList>> getTemplateList3(@QueryMap Map<String, Object> paramsMap);

    /**
     * 36000 seconds is ten hours, the longest cache allowance in these interfaces.
     */
    @GET("api/service/badwords")
    @Headers("Cache-Control: public, max-age=36000")
    Call<ResultData<ArticleNotice>> getArticleNoticeData(@QueryMap Map<String, Object> paramsMap);

    /**
     * Same worksetting path and signature as EcardApiService.saveWorkSetting.
     */
    @FormUrlEncoded
    @POST("api/service/worksetting")
    Call<BaseResult> saveWorkSetting(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/modifywork")
    Call<BaseResult> modifyWork(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/getworkphotos")
    Call<ResultList<BookPageAdapter.BookPage>> getWorkPhotos(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/showmakeworktip")
    Call<ResultData<ProductInfo>> showMakeWorkTip(@FieldMap Map<String, Object> params);

    /**
     * Sends the whole PhotoBook as the body through the converter rather than as form fields.
     */
    @POST("api/service/ReplacePbPhoto")
    Call<BaseResult> replacePbPhoto(@Body PhotoBook photoBook);

    /**
     * Only BaseResult is declared, so no payload type comes back with the result.
     */
    @FormUrlEncoded
    @POST("api/service/workcheck")
    Call<BaseResult> workCheck(@FieldMap Map<String,Object> params);


}
