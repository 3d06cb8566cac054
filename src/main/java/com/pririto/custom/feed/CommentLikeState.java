/*
 * Holds the like state of one comment or reply as decoded by Gson, with each field mapped to a
 * lowercase JSON key; plain getters and setters read and replace each value.
 */
package com.pririto.custom.feed;

import com.google.gson.annotations.SerializedName;

/**
 * @类说明：点赞状态
 */
public class CommentLikeState {
    @SerializedName("commentid")
    private long commentId;

    @SerializedName("replyid")
    private long replyId;

    @SerializedName("likecount")
    private int likeCount;

    /**
     * Kept as a raw int; this class gives its values no meaning, so callers decide how to read
     * them.
     */
    @SerializedName("likestatus")
    private int likeStatus;

    public long getCommentId() {
        return commentId;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public long getReplyId() {
        return replyId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }
}
