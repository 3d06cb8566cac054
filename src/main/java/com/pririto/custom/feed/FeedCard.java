/*
 * Models one feed message that Gson parses from the JSON keys given in @SerializedName. Nested
 * types hold the message content with its reply reference, the interaction data, and a quoted
 * comment or work. The nested types expose package-private static accessors, which FeedCard's
 * derived getters chain to walk nested parts. Those getters return an empty string, 0 or null when
 * a part is missing, so callers need not check each level. Each parse method builds a fresh Gson
 * and maps a JSON string onto one of these types.
 */
package com.pririto.custom.feed;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.common.CmdHelper;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.social.AuthorBean;

public class FeedCard {

    @SerializedName("msgid")
    private long msgId;

    @SerializedName("msgtype")
    private int msgType;

    @SerializedName("createtime")
    private String createTime;

    @SerializedName("updatetime")
    private long updateTime;

    /**
     * Unlike the other fields it is public, so it can be written directly as well as through
     * setAction.
     */
    @SerializedName("action")
    public int action;


    @SerializedName("cmd")
    private CmdHelper.CmdDetail cmd;

    @SerializedName("from_user")
    private AuthorBean fromUser;

    @SerializedName("interact")
    private Interact interact;

    @SerializedName("content")
    private CommentContent content;

    @SerializedName("quote")
    private Quote quote;

    public static class CommentContent {

        @SerializedName("desc")
        private String description;

        @SerializedName("reply")
        private Reply reply;

        /**
         * These static accessors take the instance as an argument and read its field directly;
         * FeedCard's derived getters chain them.
         */
        static Reply replyOf(CommentContent self) {
            return self.reply;
        }

        static String descriptionOf(CommentContent self) {
            return self.description;
        }

        // 便捷方法：从JSON字符串解析
        public static CommentContent parse(String json) {
            // Gson throws JsonSyntaxException on malformed input, and fields absent from the JSON
            // keep their Java defaults.
            Gson gson = new Gson();
            return gson.fromJson(json, CommentContent.class);
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Reply getReply() {
            return reply;
        }

        public void setReply(Reply reply) {
            this.reply = reply;
        }
    }

    public static class Reply {

        /**
         * The ids are int here; getReplyCommentId and getReplyReplyId widen them to long.
         */
        @SerializedName("replyid")
        private int replyId;

        @SerializedName("commentid")
        private int commentId;

        /**
         * isDeleted counts any positive value as deleted; 0 and negative values are not deleted.
         */
        @SerializedName("isdel")
        private int deletedFlag;

        static int commentIdOf(Reply self) {
            return self.commentId;
        }

        static int replyIdOf(Reply self) {
            return self.replyId;
        }

        static int deletedFlagOf(Reply self) {
            return self.deletedFlag;
        }

        // 便捷方法：从JSON字符串解析
        public static Reply parse(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, Reply.class);
        }

        public int getCommentId() {
            return commentId;
        }

        public void setCommentId(int commentId) {
            this.commentId = commentId;
        }

        public int getDeletedFlag() {
            return deletedFlag;
        }

        public void setDeletedFlag(int deletedFlag) {
            this.deletedFlag = deletedFlag;
        }

        public int getReplyId() {
            return replyId;
        }

        public void setReplyId(int replyId) {
            this.replyId = replyId;
        }

        public boolean isDeleted() {
            return deletedFlag > 0;
        }
    }

    public static class Interact {

        @SerializedName("workid")
        private long workId;

        @SerializedName("workno")
        private String workNo;

        @SerializedName("workurl")
        private String workUrl;

        /**
         * isStowed counts any positive status as stowed.
         */
        @SerializedName("stowstatus")
        private int stowStatus;

        // 便捷方法：从JSON字符串解析
        public static Interact parse(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, Interact.class);
        }

        public int getStowStatus() {
            return stowStatus;
        }

        public void setStowStatus(int stowStatus) {
            this.stowStatus = stowStatus;
        }

        public long getWorkId() {
            return workId;
        }

        public void setWorkId(long workId) {
            this.workId = workId;
        }

        public String getWorkNo() {
            return workNo;
        }

        public void setWorkNo(String workNo) {
            this.workNo = workNo;
        }

        public String getWorkUrl() {
            return workUrl;
        }

        public void setWorkUrl(String workUrl) {
            this.workUrl = workUrl;
        }

        public boolean isStowed() {
            return stowStatus > 0;
        }
    }

    public static class Quote {

        @SerializedName("comment")
        private Comment comment;

        @SerializedName("work")
        private WorksItem work;

        static Comment commentOf(Quote self) {
            return self.comment;
        }

        static WorksItem workOf(Quote self) {
            return self.work;
        }

        // 便捷方法：从JSON字符串解析
        public static Quote parse(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, Quote.class);
        }

        public Comment getComment() {
            return comment;
        }

        public void setComment(Comment comment) {
            this.comment = comment;
        }

        public WorksItem getWork() {
            return work;
        }

        public void setWork(WorksItem work) {
            this.work = work;
        }
    }

    /**
     * The quoted comment; only its text and its deletion flag are mapped.
     */
    public static class Comment {

        @SerializedName("desc")
        private String description;

        @SerializedName("isdel")
        private int deletedFlag;

        static String descriptionOf(Comment self) {
            return self.description;
        }

        static int deletedFlagOf(Comment self) {
            return self.deletedFlag;
        }

        // 便捷方法：从JSON字符串解析
        public static Comment parse(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, Comment.class);
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getDeletedFlag() {
            return deletedFlag;
        }

        public void setDeletedFlag(int deletedFlag) {
            this.deletedFlag = deletedFlag;
        }

        public boolean isDeleted() {
            return deletedFlag > 0;
        }
    }

    // 便捷方法：从JSON字符串解析
    public static FeedCard parse(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, FeedCard.class);
    }

    public int getAction() {
        return action;
    }

    public CmdHelper.CmdDetail getCmd() {
        return cmd;
    }

    public CommentContent getContent() {
        return content;
    }

    /**
     * Returns an empty string both when content is missing and when its desc is absent, so callers
     * need no null check.
     */
    public String getContentDesc() {
        if(null == content) {
            return "";
        }
        return (CommentContent.descriptionOf(content) != null) ? CommentContent.descriptionOf(content) : "";
    }

    public String getCreateTime() {
        return createTime;
    }

    public AuthorBean getFromUser() {
        return fromUser;
    }

    public long getMsgId() {
        return msgId;
    }

    public Interact getInteract() {
        return interact;
    }

    public Quote getQuote() {
        return quote;
    }

    public String getQuoteCommentDesc() {
        if(null == quote) {
            return "";
        }

        // Needs both the quote and its comment to be present, and the description to be non-null;
        // otherwise returns an empty string.
        return (Quote.commentOf(quote) != null && Comment.descriptionOf(Quote.commentOf(quote)) != null)
                ? Comment.descriptionOf(Quote.commentOf(quote)) : "";
    }

    /**
     * Returns 0 when content or its reply is missing; otherwise the reply's int id is widened to
     * long.
     */
    public long getReplyCommentId() {
        if(null == content) {
            return 0;
        }

        return (CommentContent.replyOf(content) != null) ? Reply.commentIdOf(CommentContent.replyOf(content)) : 0;
    }

    public long getReplyReplyId() {
        if(null == content) {
            return 0;
        }

        return (CommentContent.replyOf(content) != null) ? Reply.replyIdOf(CommentContent.replyOf(content)) : 0;
    }

    public int getMsgType() {
        return msgType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * True only when msgType equals 3.
     */
    public boolean isWorkMessage() {
        return 3 == msgType;
    }

    /**
     * True only when a sender is present and its user type equals 4.
     */
    public boolean isFromTopAuthor() {
        return null != fromUser && 4 == fromUser.getUserType();
    }
    /**
     * True when content is missing, when it has no reply, or when that reply's deleted flag is
     * positive. Only a present reply that is not deleted makes it false.
     */
    public boolean isContentHidden() {
        return null == content || (null == CommentContent.replyOf(content)
                || 0 < Reply.deletedFlagOf(CommentContent.replyOf(content)));
    }

    /**
     * Returns true when there is no quote, no quoted work, or the work reports itself as deleted.
     * It returns false only for a quoted work that is present and not deleted.
     */
    public boolean isQuoteWorkVisible() {
        return (null == quote ||  (null == Quote.workOf(quote) ||  Quote.workOf(quote).isDeleted()));
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCmd(CmdHelper.CmdDetail cmd) {
        this.cmd = cmd;
    }

    public void setContent(CommentContent content) {
        this.content = content;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFromUser(AuthorBean fromUser) {
        this.fromUser = fromUser;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setInteract(Interact interact) {
        this.interact = interact;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Each sender getter returns an empty string when fromUser is missing, and otherwise returns
     * the AuthorBean field read in its body.
     */
    public String getFromUserId() {
        return (fromUser == null) ? "" : fromUser.getFacePic();
    }

    public String getFromUserName() {
        return (fromUser == null) ? "" : fromUser.getCompany();
    }

    public String getFromUserPhoto() {
        return (fromUser == null) ? "" : fromUser.getJobTitle();
    }

    public String getFromUserBio() {
        return (fromUser == null) ? "" : fromUser.getNickName();
    }

    public String getFromUserLocation() {
      return (fromUser == null) ? "" : fromUser.getOpenUid();
    }

    public boolean hasQuoteComment() {
        return null != quote && null != Quote.commentOf(quote);
    }

    /**
     * False when the quote or its comment is missing, so a missing comment is not reported as
     * deleted.
     */
    public boolean isQuoteCommentDeleted() {
        return  null != quote && Quote.commentOf(quote) != null && Comment.deletedFlagOf(Quote.commentOf(quote)) > 0;
    }

    /**
     * The quoted-work getters return null when the quote or its work is missing. Cover and title
     * instead fall back to an empty string, and title also turns a null title into an empty
     * string.
     */
    public String getQuoteWorkNo() {
        return (quote != null && Quote.workOf(quote) != null) ? Quote.workOf(quote).getAuthorId() : null;
    }

    public String getQuoteWorkUrl() {
        return (quote != null && Quote.workOf(quote) != null) ? Quote.workOf(quote).getWorkNo() : null;
    }

    public String getQuoteWorkCover() {
        return (quote != null && Quote.workOf(quote) != null) ? Quote.workOf(quote).getCoverPic() : "";
    }

    public String getQuoteWorkAuthor() {
        return (quote != null && Quote.workOf(quote) != null) ? Quote.workOf(quote).getSocialUrl() : null;
    }

    public String getQuoteWorkTitle() {
        return (quote != null && Quote.workOf(quote) != null && Quote.workOf(quote).getTitle() != null) ?  Quote.workOf(quote).getTitle() : "";
    }
}
