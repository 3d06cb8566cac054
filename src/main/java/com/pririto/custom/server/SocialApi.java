/*
 * Declares the Retrofit endpoints for the social features: works, authors, fans and followings,
 * circles, sharing and following. Every call but one is a form-encoded POST whose map becomes form
 * fields. syncMusicAlbumWork instead sends a ReqSyncWork object as the request body through the
 * client's converter. Results that are lists come wrapped in ResultList and single objects in
 * ResultData. Actions that report only a status return BaseResult.
 */
package com.pririto.custom.server;

import com.pririto.custom.album.SimilarTemplate;
import com.pririto.custom.article.ArticleModel;
import com.pririto.custom.article.ReqSyncWork;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.social.AuthorBean;
import com.pririto.custom.social.FollowInfo;
import com.pririto.custom.social.GroupBean;
import com.pririto.custom.social.GroupListResponse;
import com.pririto.custom.social.SocialWorksMode;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 社交功能相关API
 */
public interface SocialApi {

    /**
     * Returns one SocialWorksMode inside ResultData.
     */
    @FormUrlEncoded
    @POST("api/service/getsocialworkinfo")
    Call<ResultData<SocialWorksMode>> getSocialWorkInfo(
            @FieldMap Map<String, Object> requestParams);
    /**
     * Fans and followings share the AuthorBean shape, so a list screen can bind either result the
     * same way.
     */
    @FormUrlEncoded
    @POST("api/service/UserFans")
    Call<ResultList<AuthorBean>> getUserFans(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/UserFollowings")
    Call<ResultList<AuthorBean>> getUserFollowings(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/SearchUser")
    Call<ResultList<AuthorBean>> searchUser(
            @FieldMap Map<String, Object> requestParams);

    /**
     * All circles arrive as a flat ResultList. The user's own circles below arrive as one
     * GroupListResponse object inside ResultData.
     */
    @FormUrlEncoded
    @POST("api/service/AllCircles")
    Call<ResultList<GroupBean>> getAllCircles(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/UserCircles")
    Call<ResultData<GroupListResponse>> getUserCircles(
            @FieldMap Map<String, Object> requestParams);

    /**
     * Returns only a status through BaseResult, with no payload.
     */
    @FormUrlEncoded
    @POST("api/service/ContributeWork")
    Call<BaseResult> contributeWork(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/CircleInfo")
    Call<ResultData<GroupBean>> getCircleInfo(
            @FieldMap Map<String, Object> requestParams);

    /**
     * Copying a work answers with a SimilarTemplate instead of a work model.
     */
    @FormUrlEncoded
    @POST("api/service/CopyWork")
    Call<ResultData<SimilarTemplate>> copyWork(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/HotWorks")
    Call<ResultList<SocialWorksMode>> getHotWorks(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/FollowingWorks")
    Call<ResultList<SocialWorksMode>> getFollowingWorks(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/CircleWorks")
    Call<ResultList<SocialWorksMode>> getCircleWorks(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/AuthorInfo")
    Call<ResultData<AuthorBean>> getAuthorInfo(
            @FieldMap Map<String, Object> requestParams);

    @FormUrlEncoded
    @POST("api/service/AuthorWorks")
    Call<ResultList<SocialWorksMode>> getAuthorWorks(
            @FieldMap Map<String, Object> requestParams);


    /**
     * Returns only a status through BaseResult.
     */
    @FormUrlEncoded
    @POST("api/service/AddShare")
    Call<BaseResult> addShare(
            @FieldMap Map<String, Object> requestParams);

    /**
     * The FollowInfo in the response describes the follow state after the call.
     */
    @FormUrlEncoded
    @POST("api/service/AddFollow")
    Call<ResultData<FollowInfo>> addFollow(
            @FieldMap Map<String, Object> requestParams);

    @POST("api/service/SynMusicAlbumWork")
    Call<ResultData<ArticleModel>> syncMusicAlbumWork(
            @Body ReqSyncWork reqSyncWork);
}
