/*
 * Holds one comment from a feed together with its nested replies, filled either from server JSON
 * through Gson or from an Android Parcel when passed between components. Gson maps the snake-case
 * keys in the SerializedName annotations onto the fields. Reply carries the same author, time,
 * like and permission fields for a single answer, and FeedComment embeds a list of them plus the
 * related work. The convenience getters read through the optional from/to authors and fall back to
 * an empty string when an author is absent.
 */
package com.pririto.custom.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.social.AuthorBean;

import java.util.List;

public class FeedComment implements Parcelable {
	/**
	 * A single answer under a comment, parceled on its own and also as an element of the enclosing
	 * comment's typed reply list, so its Parcel constructor must stay in step with writeToParcel.
	 */
	public static class Reply implements Parcelable {
		@SerializedName("commentid")
		private long commentId = 0;
		@SerializedName("replyid")
		private long replyId = 0;
		@SerializedName("replytype")
		private String replyType;
		@SerializedName("content")
		private String content;
		@SerializedName("from_user")
		private AuthorBean fromUser;
		@SerializedName("to_user")
		private AuthorBean toUser;
		@SerializedName("createtime")
		private String createTime;
		@SerializedName("likecount")
		private int likeCount = 0;
		@SerializedName("likestatus")
		private int likeStatus = 0;
		/**
		 * 1=可以删除
		 * */
		@SerializedName("opright")
		private int opRight = 0;

		/**
		 * Builds a fresh Gson per call. Because Reply has a no-arg constructor, fields missing
		 * from the JSON keep their initialisers: ids, counts and opRight stay 0, and strings and
		 * authors stay null.
		 */
		public static Reply fromJson(String json){
			Gson gson = new Gson();
			return gson.fromJson(json, Reply.class);
		}

		/**
		 * Tests only the lowest bit of opRight and ignores the others. For example, 3 (binary 11)
		 * gives true and 2 (binary 10) gives false.
		 */
		public boolean canDelete() {
			return (opRight & 1) != 0;
		}

		public long getCommentId() {
			return commentId;
		}

		public String getContent() {
			return content;
		}

		public String getCreateTime() {
			return createTime;
		}

		/**
		 * Returns the sender's open uid; getFromUserId below returns the nickname and
		 * getFromUserAvatar the face picture. Each gives an empty string when fromUser is missing.
		 */
		public String getFromUserName() {
			return fromUser == null ? "" : fromUser.getOpenUid();
		}

		public AuthorBean getFromUser() {
			return fromUser;
		}

		public String getFromUserAvatar() {
			return fromUser == null ? "" : fromUser.getFacePic();
		}

		public String getFromUserId() {
			return fromUser == null ? "" : fromUser.getNickName();
		}

		public int getLikeCount() {
			return likeCount;
		}

		public int getLikeStatus() {
			return likeStatus;
		}

		public int getOpRight() {
			return opRight;
		}

		public long getReplyId() {
			return replyId;
		}

		public String getReplyType() {
			return replyType;
		}

		/**
		 * Returns the recipient's nickname, whereas FeedComment.getToUserName reads the open uid.
		 */
		public String getToUserName() {
			return toUser == null ? "" : toUser.getNickName();
		}

		/**
		 * True only when fromUser is present and its user type is exactly 4; a missing author
		 * counts as false.
		 */
		public boolean isFromUserVip() {
			return fromUser != null && 4 == fromUser.getUserType();
		}

		/**
		 * Returns this so the id setters can be chained, e.g. new
		 * Reply().setCommentId(c).setReplyId(r).
		 */
		public Reply setCommentId(long commentId) {
			this.commentId = commentId;
			return this;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}

		public void setLikeCount(int likeCount) {
			this.likeCount = likeCount;
		}

		public void setLikeStatus(int likeStatus) {
			this.likeStatus = likeStatus;
		}

		public void setOpRight(int opRight) {
			this.opRight = opRight;
		}

		public Reply setReplyId(long replyId) {
			this.replyId = replyId;
			return this;
		}

		public void setReplyType(String replyType) {
			this.replyType = replyType;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// This field order is the wire format. The Parcel constructor must read the same types
			// in the same order, or every later field is read from the wrong position.
			dest.writeLong(this.commentId);
			dest.writeLong(this.replyId);
			dest.writeString(this.replyType);
			dest.writeString(this.content);
			dest.writeParcelable(this.fromUser, flags);
			dest.writeParcelable(this.toUser, flags);
			dest.writeString(this.createTime);
			dest.writeInt(this.likeCount);
			dest.writeInt(this.likeStatus);
			dest.writeInt(this.opRight);
		}

		public Reply() {
		}

		protected Reply(Parcel in) {
			this.commentId = in.readLong();
			this.replyId = in.readLong();
			this.replyType = in.readString();
			this.content = in.readString();
			// Authors may be null. writeParcelable records the null and readParcelable then
			// returns null, so the null-safe getters still apply after unparceling.
			this.fromUser = in.readParcelable(AuthorBean.class.getClassLoader());
			this.toUser = in.readParcelable(AuthorBean.class.getClassLoader());
			this.createTime = in.readString();
			this.likeCount = in.readInt();
			this.likeStatus = in.readInt();
			this.opRight = in.readInt();
		}

		public static final Parcelable.Creator<Reply> CREATOR = new Parcelable.Creator<Reply>() {
			@Override
			public Reply createFromParcel(Parcel source) {
				return new Reply(source);
			}

			@Override
			public Reply[] newArray(int size) {
				return new Reply[size];
			}
		};
	}
	@SerializedName("commentid")
	private long commentId;
	@SerializedName("content")
	private String content;
	@SerializedName("from_user")
	private AuthorBean fromUser;
	@SerializedName("to_user")
	private AuthorBean toUser;
	@SerializedName("createtime")
	private String createTime;
	@SerializedName("updatetime")
    private long updateTime = 0;
	@SerializedName("likecount")
	private int likeCount;
	@SerializedName("replycount")
    private int replyCount;
	@SerializedName("likestatus")
	private int likeStatus = 0;
	/**
	 * Null when the JSON has no replylist. replyCount is a separate server value and is not
	 * derived from this list's size.
	 */
	@SerializedName("replylist")
	private List<Reply> replyList;
	@SerializedName("work")
	private WorksItem work;
	/**
	 * 1=可以删除
	 * */
	@SerializedName("opright")
	private int opRight = 0;

	/**
	 * Uses the same Gson mapping as Reply.fromJson, and nested replylist entries and the work are
	 * built through their own classes. The no-arg constructor lets initialisers such as
	 * updateTime, likeStatus and opRight stay 0 for absent keys.
	 */
	public static FeedComment fromJson(String json){
    	Gson gson = new Gson();
        return gson.fromJson(json, FeedComment.class);
	}

	public FeedComment() {
	}

	public void setReplyList(List<Reply> replyList) {
		this.replyList = replyList;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	/**
	 * Overwrites the recipient author's open uid in place, which is what getToUserName then
	 * returns. The AuthorBean instance itself changes, so any other holder of it sees the new
	 * value. Does nothing when there is no recipient.
	 */
	public void setToUserAlias(String toUserAlias) {
		if(toUser != null){
			toUser.setOpenUid(toUserAlias);
		}
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public void setWork(WorksItem work) {
		this.work = work;
	}

	/**
	 * Same lowest-bit test on opRight as Reply.canDelete.
	 */
	public boolean canDelete() {
		return (opRight & 1) != 0;
	}

	public long getCommentId() {
		return commentId;
	}

	public String getContent() {
		return content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public AuthorBean getFromUser() {
		return fromUser;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getLikeStatus() {
		return likeStatus;
	}

	public String getFromUserName() {
		return fromUser == null ? "" : fromUser.getOpenUid();
	}

	public int getOpRight() {
		return opRight;
	}

	public List<Reply> getReplyList() {
		return replyList;
	}

	public int getReplyCount() {
		return replyCount;
	}

	/**
	 * Returns the recipient's open uid; getToUserId returns the nickname and getToUserAvatar the
	 * face picture, each empty when toUser is null.
	 */
	public String getToUserName() {
		return toUser == null ? "" : toUser.getOpenUid();
	}

	public String getToUserAvatar() {
		return toUser == null ? "" : toUser.getFacePic();
	}

	public String getToUserId() {
		return toUser == null ? "" : toUser.getNickName();
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getFromUserAvatar() {
		return fromUser == null ? "" : fromUser.getFacePic();
	}

	public String getFromUserId() {
		return fromUser == null ? "" : fromUser.getNickName();
	}

	public WorksItem getWork() {
		return work;
	}

	public boolean isFromUserVip() {
		return fromUser != null && 4 == fromUser.getUserType();
	}

	public FeedComment setCommentId(long commentId) {
		this.commentId = commentId;
		return this;
	}

	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor. The reply list goes through writeTypedList,
		// which stores each Reply with its own writeToParcel.
		dest.writeLong(this.commentId);
		dest.writeString(this.content);
		dest.writeParcelable(this.fromUser, flags);
		dest.writeParcelable(this.toUser, flags);
		dest.writeString(this.createTime);
		dest.writeLong(this.updateTime);
		dest.writeInt(this.likeCount);
		dest.writeInt(this.replyCount);
		dest.writeInt(this.likeStatus);
		dest.writeTypedList(this.replyList);
		dest.writeParcelable(this.work, flags);
		dest.writeInt(this.opRight);
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public void setLikeStatus(int likeStatus) {
		this.likeStatus = likeStatus;
	}

	public void setOpRight(int opRight) {
		this.opRight = opRight;
	}

	protected FeedComment(Parcel in) {
		this.commentId = in.readLong();
		this.content = in.readString();
		this.fromUser = in.readParcelable(AuthorBean.class.getClassLoader());
		this.toUser = in.readParcelable(AuthorBean.class.getClassLoader());
		this.createTime = in.readString();
		this.updateTime = in.readLong();
		this.likeCount = in.readInt();
		this.replyCount = in.readInt();
		this.likeStatus = in.readInt();
		// createTypedArrayList rebuilds each reply with Reply.CREATOR; a null list written by
		// writeTypedList comes back as null.
		this.replyList = in.createTypedArrayList(Reply.CREATOR);
		// WorksItem's class loader is passed so the nested Parcelable class can be resolved.
		this.work = in.readParcelable(WorksItem.class.getClassLoader());
		this.opRight = in.readInt();
	}

	public static final Creator<FeedComment> CREATOR = new Creator<FeedComment>() {
		@Override
		public FeedComment createFromParcel(Parcel source) {
			return new FeedComment(source);
		}

		@Override
		public FeedComment[] newArray(int size) {
			return new FeedComment[size];
		}
	};
}
