/*
 * Request body for an order list. The session goes to RequestBase, custom fills customstatus, and
 * orderkey and count are copied as given.
 */
package com.pririto.custom.order;

import com.pririto.custom.model.RequestBase;

public class RequestOrders extends RequestBase
{
    int count;
    int customstatus;
    long orderkey;

    public RequestOrders(String session, int custom, long orderkey, int count)
    {
        super(session);
        this.count=count;
        this.customstatus=custom;
        this.orderkey=orderkey;
    }
}
