/*
 * Holds the Gson-mapped group-list reply: recommended groups under the JSON key recommendlist and
 * the full group list under circlelist, each null when absent.
 */
package com.pririto.custom.social;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 圈子列表返回
 */
public class GroupListResponse {
    /**
     * 推荐圈子
     */
    @SerializedName("recommendlist")
    private List<GroupBean> recommendList;

    /**
     * 圈子列表
     */
    @SerializedName("circlelist")
    private List<GroupBean> circleList;

    public List<GroupBean> getRecommendList() {
        return recommendList;
    }

    public List<GroupBean> getCircleList() {
        return circleList;
    }
}
