/*
 * Request body with a session id, passed to RequestBase, and one order key.
 */
package com.pririto.custom.order;

import com.pririto.custom.model.RequestBase;

public class RequestOrder extends RequestBase
{
    long orderkey;

    public RequestOrder(long id,String sessionId)
    {
        super(sessionId);
        this.orderkey=id;
    }
}
