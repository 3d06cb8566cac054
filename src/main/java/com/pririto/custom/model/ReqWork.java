/*
 * Adds the work number to the common request body; Gson sends it under the key workno.
 */
package com.pririto.custom.model;

/**
 * Body of a request about one work: the user id and the work number.
 */
public class ReqWork extends RequestBase {
    private String workno;

    public ReqWork(String userId, String workNo) {
        super(userId);
        this.workno = workNo;
    }

    public String getWorkno() {
        return workno;
    }
}
