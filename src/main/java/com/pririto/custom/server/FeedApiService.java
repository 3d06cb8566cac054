/*
 * Declares Retrofit POST endpoints for work comments, replies, likes and the message list and
 * count. Each one sends form-encoded @FieldMap parameters and returns a Call that runs only when
 * executed or enqueued. Single results arrive in ResultData, lists in ResultList, and deletion
 * returns a bare BaseResult.
 */
package com.pririto.custom.server;

import com.pririto.custom.activity.CommentModel;
import com.pririto.custom.bean.BaseResult;
import com.pririto.custom.bean.ResultData;
import com.pririto.custom.bean.ResultList;
import com.pririto.custom.feed.FeedComment;
import com.pririto.custom.feed.MessagesCount;
import com.pririto.custom.feed.FeedCard;
import com.pririto.custom.feed.CommentLikeState;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedApiService {

    @FormUrlEncoded
    @POST("api/service/commentinfo")
    Call<ResultData<FeedComment>> getCommentInfo(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/service/workcomments")
    Call<ResultList<FeedComment>> getWorkComments(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/service/addworkcomment")
    Call<ResultData<FeedComment>> addComment(@FieldMap Map<String,Object> params);

    /**
     * Posts to the same addworkcomment path as addComment but parses the reply into
     * FeedComment.Reply, so the caller must choose the method that matches the kind of entry it
     * adds.
     */
    @FormUrlEncoded
    @POST("api/service/addworkcomment")
    Call<ResultData<FeedComment.Reply>> addReply(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/service/delcomment")
    Call<BaseResult> deleteComment(@FieldMap Map<String,Object> params);

    /**
     * The ResultData payload is the resulting CommentLikeState.
     */
    @FormUrlEncoded
    @POST("api/service/addlike")
    Call<ResultData<CommentLikeState>> addLike(@FieldMap Map<String,Object> params);

    /**
     * Message list rows are parsed as FeedCard, the same row type getWorkLikes below uses.
     */
    @FormUrlEncoded
    @POST("api/service/msglist")
    Call<ResultList<FeedCard>> getMessageList(@FieldMap Map<String,Object> params);


    /**
     * Differs only in letter case from EcardApiService's WorkLikes path and is parsed as
     * FeedCard.
     */
    @FormUrlEncoded
    @POST("api/service/worklikes")
    Call<ResultList<FeedCard>> getWorkLikes(@FieldMap Map<String,Object> params);

    @FormUrlEncoded
    @POST("api/service/msgcount")
    Call<ResultData<MessagesCount>> getMessageCount(@FieldMap Map<String,Object> params);

    /***
     *
     *  获取评论
     */
    @FormUrlEncoded
    @POST("api/service/comment")
    Call<ResultList<CommentModel>> getComments(@FieldMap Map<String,Object> params);
}
