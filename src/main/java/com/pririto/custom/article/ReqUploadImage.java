/*
 * Carries the work number, image hash and random value for an image upload request, and passes the
 * target url to RequestBase.
 */
package com.pririto.custom.article;

import com.pririto.custom.model.RequestBase;

public class ReqUploadImage extends RequestBase {
    String hash;
    String workno;
    String random;

    public ReqUploadImage(String url, String workno, String hash, String random) {
        super(url);
        this.workno = workno;
        this.hash = hash;
        this.random = random;
    }

    public String getHash() {
        return hash;
    }

    public String getRandom() {
        return random;
    }

    public String getWorkno() {
        return workno;
    }
}
