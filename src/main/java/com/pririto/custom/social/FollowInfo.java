/*
 * Holds the follow state and follower count sent back after a follow request, filled by Gson from
 * the followstatus and followcount keys. The groups screen treats any status above zero as
 * followed.
 */
package com.pririto.custom.social;

import com.google.gson.annotations.SerializedName;

public class FollowInfo {
    // 关注状态
    @SerializedName("followstatus")
    private int followStatus;

    // 关注数
    @SerializedName("followcount")
    private int followCount;

    public int getFollowStatus() {
        return followStatus;
    }

    public int getFollowCount() {
        return followCount;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public void setFollowCount(int followCount) {
        this.followCount = followCount;
    }
}
