/*
 * Builds the coupon-list request body on top of the common fields. The caller sets the mode and
 * the status, then fills the product list through getProducts before sending.
 */
package com.pririto.custom.model;

import com.pririto.custom.order.RequestPostage;

import java.util.ArrayList;
import java.util.List;

/**
 * Body of the coupon list request. usetype is the list mode (0 browse, 1 pick for the products
 * below, 2 used), status filters the coupons by state, and products are the order lines a picked
 * coupon must fit.
 */
public class RequestCoupons extends RequestBase {
    /**
     * Stays 0, browse mode, when neither setUseType nor setType is called.
     */
    private int usetype;
    private int status;
    /**
     * Final and created empty, so getProducts never returns null, and Gson sends an empty list
     * when no products are added.
     */
    private final List<RequestPostage.Product> attrlist = new ArrayList<>();

    public RequestCoupons(String userId) {
        super(userId);
    }

    public void setUseType(int useType) {
        this.usetype = useType;
    }

    /**
     * Same as setUseType.
     */
    public void setType(int type) {
        this.usetype = type;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the live list, so the caller adds the products to the request through it.
     */
    public List<RequestPostage.Product> getProducts() {
        return attrlist;
    }
}
