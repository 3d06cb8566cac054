/*
 * Holds the parameters of a stow request: a category string, an add flag and an item id, with the
 * platform handed to RequestBase. Every field stays mutable through its setter.
 */
package com.pririto.custom.product;

import com.pririto.custom.model.RequestBase;

/**
 * 收藏请求参数
 */
public class RequestAddStow extends RequestBase {
    String cattype;					// 分类
    int isadd;						// 收藏状态
    long itemid;						// 收藏id

    public RequestAddStow(String cattype, int isadd, long productID, String platform){
        super(platform);
        this.cattype = cattype;
        this.isadd = isadd;
        // The constructor's productID argument is stored as itemid, which getItemid and setItemid
        // expose.
        this.itemid = productID;
    }

    public String getCattype() {
        return cattype;
    }

    public int getIsadd() {
        return isadd;
    }

    public long getItemid() {
        return itemid;
    }

    public void setCattype(String cattype) {
        this.cattype = cattype;
    }

    public void setIsadd(int isadd) {
        this.isadd = isadd;
    }

    public void setItemid(long itemid) {
        this.itemid = itemid;
    }
}
