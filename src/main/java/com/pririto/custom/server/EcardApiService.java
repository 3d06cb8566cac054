/*
 * Declares Retrofit endpoints for e-card works, card exchange, card search and per-work like,
 * visitor and stow lists. Retrofit builds the implementation, and each method only returns a Call
 * that does nothing until it is executed or enqueued. Every method here is a POST. Most send
 * form-encoded @FieldMap fields, while the two SynEcardWork calls and SynTuwenWork send a request
 * object through the body converter. Replies are parsed into ResultData for one object, ResultList
 * for a list, or BaseResult when no payload type is declared.
 */
package com.pririto.custom.server;

import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.ReqSyncWork;
import com.pririto.custom.article.ResUploadImage;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.ecard.ECardDetail;
import com.pririto.custom.ecard.ECardTemplate;
import com.pririto.custom.ecard.FolderECard;
import com.pririto.custom.ecard.ReqModifyECard;
import com.pririto.custom.ecard.ECardDetail2;
import com.pririto.custom.main.MainPageModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface EcardApiService {

    /**
     *  获取作品详情
     */
    @FormUrlEncoded
    @POST("api/service/getsocialworkinfo")
    Call<ResultData<ECardDetail>> getSocialWorkInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("api/service/worksetting")
    Call<BaseResult> saveWorkSetting(@FieldMap Map<String, Object> params);

    /**
     * Returns the exchanged card as a single FolderECard, the same type the list endpoints below
     * use for each row.
     */
    @FormUrlEncoded
    @POST("api/service/ExchangeCard")
    Call<ResultData<FolderECard>> exchangeCard(@FieldMap Map<String, Object> params);

    /**
     *  获取作品列表
     */
    @FormUrlEncoded
    @POST("api/service/getworks")
    Call<ResultList<ECardDetail>> getEcardWorks(@FieldMap Map<String,Object> params);


    @FormUrlEncoded
    @POST("api/service/banners")
    Call<ResultList<MainPageModel.MainBanner>> getBanners(@FieldMap Map<String,Object> params);

    /**
     * The ReqSyncWork object is serialized whole by the converter, so the field names sent come
     * from that class rather than from a caller-built map.
     */
    @POST("api/service/SynTuwenWork")
    Call<ResultData<ArticleModel>> syncTuwenWork(@Body ReqSyncWork reqSyncWork);

    @POST("api/service/SynEcardWork")
    Call<ResultData<ECardDetail>> syncEcardWork(@Body ReqModifyECard reqModifyECard);

    @FormUrlEncoded
    @POST("api/service/SearchCard")
    Call<ResultList<FolderECard>> searchCards(@FieldMap Map<String,Object> params);

    /**
     * Same path and body type as syncEcardWork; only the reply is parsed into ECardDetail2, so the
     * method chosen decides which model the caller gets.
     */
    @POST("api/service/SynEcardWork")
    Call<ResultData<ECardDetail2>> syncEcardWorkV240(@Body ReqModifyECard reqModifyECard);
    @FormUrlEncoded
    @POST("api/service/userstows")
    Call<ResultList<FolderECard>> getStowedCards(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/service/EcardConfig")
    Call<ResultData<ECardTemplate>> getEcardTemplateInfo(@FieldMap Map<String,Object> params);

    /**
     * WorkLikes, WorkVisitors and WorkStows share the FolderECard row type and form-field style;
     * only the path differs.
     */
    @FormUrlEncoded
    @POST("api/service/WorkLikes")
    Call<ResultList<FolderECard>> getWorkLikes(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/service/WorkVisitors")
    Call<ResultList<FolderECard>> getWorkVisitors(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/service/WorkStows")
    Call<ResultList<FolderECard>> getWorkStows(@FieldMap Map<String,Object> params);
    /**
     *  获取作品信息
     */
    @FormUrlEncoded
    @POST("api/service/getworkinfo")
    Call<ResultData<ECardDetail2>> getEcardWorkInfo(@FieldMap Map<String,Object> params);

    /**
     * Sends form fields only, no file, yet the reply is parsed into the same ResUploadImage type
     * that the multipart upload calls return.
     */
    @FormUrlEncoded
    @POST("api/service/UploadCallBack")
    Call<ResultData<ResUploadImage>> reportUploadCallback(@FieldMap Map<String,Object> params);

}
