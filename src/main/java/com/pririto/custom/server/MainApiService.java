/*
 * Declares most of the app's Retrofit endpoints: uploads, storage credentials, works, stows,
 * recycle bin, home pages, cart, orders, music, ads and version lookup. They use four encodings:
 * form-encoded @FieldMap POSTs, converter-serialized @Body POSTs, multipart uploads, and GETs with
 * @QueryMap query strings. Several GETs add a Cache-Control request header, so a configured HTTP
 * cache may answer from a stored copy within the stated age. Some paths are declared more than
 * once with different response types, so the method chosen decides how the same endpoint's reply
 * is parsed.
 */
package com.pririto.custom.server;

import com.pririto.custom.album.HotTag;
import com.pririto.custom.album.TagTemplateModel;
import com.pririto.custom.album.TemplateStowInfo;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.article.ReqSyncWork;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseRequest;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.card.ReqCreateCard;
import com.pririto.custom.cart.CartModel;
import com.pririto.custom.cart.RequestEditGoods;
import com.pririto.custom.cart.RequestRemoveGoods;
import com.pririto.custom.define.CouponModel;
import com.pririto.custom.define.Update;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.define.OssToken;
import com.pririto.custom.main.HotProducts;
import com.pririto.custom.main.MainPageModel;
import com.pririto.custom.main.OrderStateNum;
import com.pririto.custom.main.Promotion;
import com.pririto.custom.model.ReqWork;
import com.pririto.custom.model.RequestBase;
import com.pririto.custom.model.RequestCoupons;
import com.pririto.custom.order.OrderDetail;
import com.pririto.custom.order.RequestAddToCart;
import com.pririto.custom.order.RequestCartToOrder;
import com.pririto.custom.order.RequestOrder;
import com.pririto.custom.order.RequestOrders;
import com.pririto.custom.order.RequestPayCheck;
import com.pririto.custom.order.RequestPostage;
import com.pririto.custom.order.RequestSubmitOrder;
import com.pririto.custom.order.ResponseAddToCart;
import com.pririto.custom.order.ResponseEditOrder;
import com.pririto.custom.product.ProductDetail;
import com.pririto.custom.product.RequestAddStow;
import com.pririto.custom.qwcollage.QwCollageWork;
import com.pririto.custom.recyclebin.RecycleBinWork;
import com.pririto.custom.social.SocialWorksMode;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface MainApiService {
    /**
     * The generic BaseRequest goes in the body, and the payload comes back as a raw String inside
     * ResultData, left for the caller to parse.
     */
    @POST("api/service/v3/request")
    Call<ResultData<String>> sendV3Request(@Body BaseRequest req);


    @Multipart
    @POST("api/service/uploadtempphoto")
    Call<ResultData<ResUploadImage>> uploadTempPhoto(
            @PartMap() Map<String, RequestBody> params,
            @Part MultipartBody.Part file
    );

    /**
     * uploadworkcover, uploadworkphoto and uploadorderphoto use the same map-plus-one-file shape
     * as uploadTempPhoto; only the path differs.
     */
    @Multipart
    @POST("api/service/uploadworkcover")
    Call<ResultData<ResUploadImage>> uploadWorkCover(
            @PartMap() Map<String, RequestBody> params,
            @Part MultipartBody.Part file);


    @Multipart
    @POST("api/service/uploadworkphoto")
    Call<ResultData<ResUploadImage>> uploadWorkPhoto(
            @PartMap() Map<String, RequestBody> params,
            @Part MultipartBody.Part file);

    @Multipart
    @POST("api/service/uploadworkphoto")
    Call<ResultData<ResUploadImage>> uploadWorkPhotos(
            @Part("description") RequestBody description,
            @Part MultipartBody.Part file,
            @Part MultipartBody.Part file2);

    @Multipart
    @POST("api/service/uploadorderphoto")
    Call<ResultData<ResUploadImage>> uploadOrderPhoto(
            @PartMap() Map<String, RequestBody> params,
            @Part MultipartBody.Part file);


    /**
     * Returns an OssToken payload; no other method in this interface takes it, so its use lies
     * with the caller.
     */
    @FormUrlEncoded
    @POST("api/service/sts")
    Call<ResultData<OssToken>> getStsCredentials(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/push")
    Call<BaseResult> registerPush(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/getorderstatuscount")
    Call<ResultData<OrderStateNum>> getOrderStateCount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/AddWorkStow")
    Call<BaseResult> addWorkStow(@FieldMap Map<String, Object> params);

    /**
     *  精选热门作品
     */
    @FormUrlEncoded
    @POST("api/service/FirstPageHotWorks")
    Call<ResultList<SocialWorksMode>> getFirstPageHotWorks(@FieldMap Map<String, Object> params);

    /**
     *  社区搜索
     */
    @FormUrlEncoded
    @POST("api/service/SearchSocialWorks")
    Call<ResultList<SocialWorksMode>> searchSocialWorks(@FieldMap Map<String, Object> params);


    /**
     *  搜索模板
     */
    @FormUrlEncoded
    @POST("api/service/SearchTemplates")
    Call<ResultData<TagTemplateModel>> searchTemplates(@FieldMap Map<String, Object>params);

    /**
     *  热门标签
     */
    @FormUrlEncoded
    @POST("api/service/HotTags")
    Call<ResultData<HotTag>> getHotTags(@FieldMap Map<String, Object>params);

    /**
     * getworks is declared twice here and once in EcardApiService, and each declaration parses the
     * same reply into a different item type: WorksItem here, QwCollageWork below, ECardDetail
     * there.
     */
    @FormUrlEncoded
    @POST("api/service/getworks")
    Call<ResultList<WorksItem>> getWorks(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/getworks")
    Call<ResultList<QwCollageWork>> getCollageWorks(@FieldMap Map<String, Object> params);

    /**
     * userstows is declared three times here and once in EcardApiService, with SocialWorksMode,
     * plain String ids, MusicCategory.Music and FolderECard elements. The converter trusts the
     * declared type, so callers should use the method whose type fits what their parameters
     * request.
     */
    @FormUrlEncoded
    @POST("api/service/userstows")
    Call<ResultList<SocialWorksMode>> getStowedSocialWorks(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/userstows")
    Call<ResultList<String>> getStowedItemIds(@FieldMap Map<String, Object> params);

    /**
     * The template and music stow checks both reply with TemplateStowInfo.
     */
    @FormUrlEncoded
    @POST("api/service/IsTemplateStow")
    Call<ResultData<TemplateStowInfo>> checkTemplateStowed(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/IsMusicStow")
    Call<ResultData<TemplateStowInfo>> checkMusicStowed(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/userstows")
    Call<ResultList<MusicCategory.Music>> fetchStowedMusic(@FieldMap Map<String, Object> params);

    /**
     *  创建作品
     */
    @POST("api/service/makework")
    Call<ResultData<WorksItem>> createWork(@Body ReqCreateCard reqCreateCard);

    @POST("api/service/synwork")
    Call<ResultData<ArticleModel>> syncWork(@Body ReqSyncWork reqSyncWork);

    /**
     * Same makework path as createWork, but sends form fields instead of a serialized
     * ReqCreateCard; both parse the reply as WorksItem.
     */
    @FormUrlEncoded
    @POST("api/service/makework")
    Call<ResultData<WorksItem>> createWorkByForm(@FieldMap Map<String, Object> params);
    @FormUrlEncoded
    @POST("api/service/modifyworktpl")
    Call<BaseResult> modifyWorkTemplate(@FieldMap Map<String, Object> params);

    /**
     * Sends ReqWork as the body, whereas EcardApiService.getEcardWorkInfo posts form fields to the
     * same getworkinfo path and parses ECardDetail2.
     */
    @POST("api/service/getworkinfo")
    Call<ResultData<ArticleModel>> getWorkInfo(@Body ReqWork req);

    @FormUrlEncoded
    @POST("api/service/getsocialworkinfo")
    Call<ResultData<ArticleModel>> getSocialWorkInfo(@FieldMap Map<String, Object> params);

    /**
     * Sent as a GET with the map as the query string. The header lets a configured HTTP cache
     * reuse a reply up to 300 seconds (5 minutes) old, so an identical search repeated within that
     * window may not reach the server.
     */
    @GET("api/service/searchmusic")
    @Headers("Cache-Control: public, max-age=300")
    Call<ResultList<MusicCategory.Music>> searchMusic(@QueryMap Map<String, Object> paramsMap);

    @FormUrlEncoded
    @POST("api/service/DisabledMusicKeyWord")
    Call<ResultList<String>> getDisabledMusicKeywords(@FieldMap Map<String, Object> params);

    /* --------------------------------------------------------
       收藏
       --------------------------------------------------------*/
    @FormUrlEncoded
    @POST("api/service/AddMusicStow")
    Call<BaseResult> addMusicStow(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/AddTemplateStow")
    Call<BaseResult> addTemplateStow(@FieldMap Map<String, Object> params);

    /**
     * Takes a RequestAddStow body, unlike the form-encoded AddMusicStow and AddTemplateStow calls
     * above.
     */
    @POST("api/service/addstow")
    Call<BaseResult> addStow(@Body RequestAddStow params);

    /**
     * fetchProductDetail and getProductDetail hit the same product path. This one is a GET that
     * allows cached replies up to 1200 seconds (20 minutes) old; the form POST variant carries no
     * cache header.
     */
    @GET("api/service/product")
    @Headers("Cache-Control: public, max-age=1200")
    Call<ResultData<ProductDetail>> fetchProductDetail(@QueryMap Map<String, Object> params);


    /**
     * recyclebinadd, recyclebin, recyclebindelete and recyclebinrestore are all form POSTs
     * returning BaseResult, except the list call, which returns RecycleBinWork rows. deleteWork
     * uses its own delwork path.
     */
    @FormUrlEncoded
    @POST("api/service/recyclebinadd")
    Call<BaseResult> addToRecycleBin(@FieldMap Map<String, Object> params);
    /**
     * 删除作品
     */
    @FormUrlEncoded
    @POST("api/service/delwork")
    Call<BaseResult> deleteWork(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/product")
    Call<ResultData<ProductDetail>> getProductDetail(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/recyclebin")
    Call<ResultList<RecycleBinWork>> getRecycleBin(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/recyclebindelete")
    Call<BaseResult> deleteRecycleBinWork(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/recyclebinrestore")
    Call<BaseResult> restoreRecycleBinWork(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/firstpage")
    Call<ResultData<MainPageModel>> getFirstPage(@FieldMap Map<String, Object> params);

    /**
     * Allows a cached reply up to 600 seconds (10 minutes) old, unlike the uncached form POST
     * getFirstPage above.
     */
    @GET("api/service/mallfirstpage")
    @Headers("Cache-Control: public, max-age=600")
    Call<ResultData<HotProducts>> getMallFirstPage(@QueryMap Map<String, Object> paramsMap);

    @FormUrlEncoded
    @POST("api/service/SegmentPhoto")
    Call<ResultData<ResUploadImage>> segmentPhoto(@FieldMap Map<String, Object> params);


    @FormUrlEncoded
    @POST("api/service/expiredphotos")
    Call<ResultList<ResUploadImage>> getExpiredPhotos(@FieldMap Map<String, Object> params);
    /**
     * 购物车
     */
    @POST("api/service/addtocart")
    Call<ResultData<ResponseAddToCart>> addToCart(@Body RequestAddToCart params);

    /**
     * Every cart and order call from addToCart to checkPayment sends a typed request object as the
     * body, so the fields sent are fixed by each request class. clearInvalidCart and
     * removeFromCart share RequestRemoveGoods but post to different paths.
     */
    @POST("api/service/clearinvalidcart")
    Call<BaseResult> clearInvalidCart(@Body RequestRemoveGoods params);

    @POST("api/service/usercart")
    Call<ResultData<CartModel>> getUserCart(@Body RequestBase params);

    @POST("api/service/editcart")
    Call<BaseResult> editCart(@Body RequestEditGoods params);

    /**
     * submitorder takes RequestCartToOrder and makeorder takes RequestSubmitOrder; both reply with
     * an OrderDetail, as do orderinfo and paycheck.
     */
    @POST("api/service/submitorder")
    Call<ResultData<OrderDetail>> submitOrder(@Body RequestCartToOrder params);

    @POST("api/service/removefromcart")
    Call<BaseResult> removeFromCart(@Body RequestRemoveGoods params);


    /**
     * 订单
     */
    @POST("api/service/userorders")
    Call<ResultList<OrderDetail>> getUserOrders(@Body RequestOrders requestOrders);

    @POST("api/service/orderinfo")
    Call<ResultData<OrderDetail>> getOrderInfo(@Body RequestOrder requestOrder);

    @POST("api/service/couponlist")
    Call<ResultList<CouponModel>> getCouponList(@Body RequestCoupons requestCoupons);

    @POST("api/service/editorder")
    Call<ResultData<ResponseEditOrder>> editOrder(@Body RequestPostage requestPostage);

    @POST("api/service/makeorder")
    Call<ResultData<OrderDetail>> makeOrder(@Body RequestSubmitOrder requestSubmitOrder);

    @POST("api/service/paycheck")
    Call<ResultData<OrderDetail>> checkPayment(@Body RequestPayCheck requestPayCheck);


    @Streaming
    @GET
    Call<ResponseBody> downloadFile(@Url String fileUrl);

    /**
     * ============================== 背景音乐 ======================================
     */
    @GET("api/service/musiclist")
    @Headers("Cache-Control: public, max-age=3600")
    Call<ResultList<MusicCategory>> getSoundCategories(@QueryMap Map<String, Object> paramsMap);

    /**
     * Uses the fully qualified ThirdPartyAd type; like musiclist above, it lets a configured cache
     * reuse a reply up to 3600 seconds (one hour) old.
     */
    @GET("api/service/thirdad")
    @Headers("Cache-Control: public, max-age=3600")
    Call<ResultList<com.pririto.custom.model.ThirdPartyAd>> getThirdParty(@QueryMap Map<String, Object> paramsMap);

    /**
     * 营销接口
     */
    @FormUrlEncoded
    @POST("api/service/promotion")
    Call<ResultList<Promotion>> getPromotion(@FieldMap Map<String, Object> params);

    /**
     * The version check may be answered from a cache for up to 1200 seconds (20 minutes), so a
     * newly published version may not be seen until that window passes.
     */
    @GET("api/service/version")
    @Headers("Cache-Control: public, max-age=1200")
    Call<ResultData<Update>> getAppVersion(@QueryMap Map<String, Object> paramsMap);

}
