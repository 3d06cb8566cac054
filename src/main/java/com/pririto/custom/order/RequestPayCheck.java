/*
 * Request body holding a session id, passed to RequestBase, and an order id list string.
 */
package com.pririto.custom.order;

import com.pririto.custom.model.RequestBase;

public class RequestPayCheck extends RequestBase
{
    String orderidlist;

    public RequestPayCheck(String sessionId,String orderidlist)
    {
        super(sessionId);
        this.orderidlist=orderidlist;
    }
}
