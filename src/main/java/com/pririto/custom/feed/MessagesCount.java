package com.pririto.custom.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessagesCount implements Parcelable {
    public static class MessageBean implements Parcelable {
        @SerializedName("unread_count")
        public int unreadCount;
        @SerializedName("desc")
        public String description;
        @SerializedName("createtime")
        public String createTime;
        @SerializedName("msgtype")
        public int msgType;

        public MessageBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.unreadCount);
            dest.writeString(this.description);
            dest.writeString(this.createTime);
            dest.writeInt(this.msgType);
        }

        protected MessageBean(Parcel in) {
            this.unreadCount = in.readInt();
            this.description = in.readString();
            this.createTime = in.readString();
            this.msgType = in.readInt();
        }

        public static final Creator<MessageBean> CREATOR = new Creator<MessageBean>() {
            @Override
            public MessageBean createFromParcel(Parcel source) {
                return new MessageBean(source);
            }

            @Override
            public MessageBean[] newArray(int size) {
                return new MessageBean[size];
            }
        };
    }
    public static class MessageUser implements Parcelable {
        @SerializedName("unread_count")
        public int unreadCount;
        @SerializedName("desc")
        public String description;
        @SerializedName("createtime")
        public String createTime;
        @SerializedName("name")
        public String name;
        @SerializedName("pic")
        public String picUrl;
        @SerializedName("chaturl")
        public String chatUrl;

        public MessageUser() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.unreadCount);
            dest.writeString(this.description);
            dest.writeString(this.createTime);
            dest.writeString(this.name);
            dest.writeString(this.picUrl);
            dest.writeString(this.chatUrl);
        }

        protected MessageUser(Parcel in) {
            this.unreadCount = in.readInt();
            this.description = in.readString();
            this.createTime = in.readString();
            this.name = in.readString();
            this.picUrl = in.readString();
            this.chatUrl = in.readString();
        }

        public static final Creator<MessageUser> CREATOR = new Creator<MessageUser>() {
            @Override
            public MessageUser createFromParcel(Parcel source) {
                return new MessageUser(source);
            }

            @Override
            public MessageUser[] newArray(int size) {
                return new MessageUser[size];
            }
        };
    }

    @SerializedName("guest")
    public List<MessageUser> guestUsers;
    @SerializedName("like")
    public MessageBean likeMessage;
    @SerializedName("follow")
    public MessageBean followMessage;
    @SerializedName("share")
    public MessageBean shareMessage;
    @SerializedName("comment")
    public MessageBean commentMessage;
    @SerializedName("interact")
    public MessageBean interactMessage;
    @SerializedName("system")
    public MessageBean systemMessage;
    @SerializedName("reward")
    public MessageBean rewardMessage;

    public List<MessageUser> getGuestUsers() {
        return guestUsers;
    }

    public int getCommentCount() {
        return commentMessage == null ? 0 : commentMessage.unreadCount;
    }

    public int getFollowCount() {
        return followMessage == null ? 0 : followMessage.unreadCount;
    }

    public int getShareCount() {
        return shareMessage == null ? 0 : shareMessage.unreadCount;
    }

    public int getInteractCount() {
        return interactMessage == null ? 0 : interactMessage.unreadCount;
    }

    public int getLikeCount() {
        return likeMessage == null ? 0 : likeMessage.unreadCount;
    }

    public int getRewardCount() {
        return rewardMessage == null ? 0 : rewardMessage.unreadCount;
    }

    public int getSystemCount() {
        return systemMessage == null ? 0 : systemMessage.unreadCount;
    }

    public int getTotalCount() {
        int result = 0;
        result += getLikeCount();
        result += getShareCount();
        result += getCommentCount();
        result += getInteractCount();
        result += getSystemCount();
        if (guestUsers != null) {
            for (MessageUser user : guestUsers) {
                result += user.unreadCount;
            }
        }
        return result;
    }

    public MessagesCount() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.guestUsers);
        dest.writeParcelable(this.likeMessage, flags);
        dest.writeParcelable(this.followMessage, flags);
        dest.writeParcelable(this.shareMessage, flags);
        dest.writeParcelable(this.commentMessage, flags);
        dest.writeParcelable(this.interactMessage, flags);
        dest.writeParcelable(this.systemMessage, flags);
        dest.writeParcelable(this.rewardMessage, flags);
    }

    protected MessagesCount(Parcel in) {
        this.guestUsers = in.createTypedArrayList(MessageUser.CREATOR);
        this.likeMessage = in.readParcelable(MessageBean.class.getClassLoader());
        this.followMessage = in.readParcelable(MessageBean.class.getClassLoader());
        this.shareMessage = in.readParcelable(MessageBean.class.getClassLoader());
        this.commentMessage = in.readParcelable(MessageBean.class.getClassLoader());
        this.interactMessage = in.readParcelable(MessageBean.class.getClassLoader());
        this.systemMessage = in.readParcelable(MessageBean.class.getClassLoader());
        this.rewardMessage = in.readParcelable(MessageBean.class.getClassLoader());
    }

    public static final Creator<MessagesCount> CREATOR = new Creator<MessagesCount>() {
        @Override
        public MessagesCount createFromParcel(Parcel source) {
            return new MessagesCount(source);
        }

        @Override
        public MessagesCount[] newArray(int size) {
            return new MessagesCount[size];
        }
    };
}
