/*
 * Plain holder for app update data: five strings (an index URL, a date, an MD5 string, a
 * description and a download URL) and two int versions. Its only methods are getters and setters,
 * with no parsing or checks.
 */
package com.pririto.custom.define;

import com.pririto.custom.bean.ApiBean;

public class Update implements ApiBean {

    /**
     * Accessor names differ from these field names (for example getAndroidMd5 reads android_md5),
     * and reflection over fields sees only the field names.
     */
    private String indexurl,date,android_md5,androiddesc, androidurl;
    
    /**
     * Both ints default to 0 until set.
     */
    private int androidversion,androidminversion;
    
    public String getAndroidDesc() {
        return androiddesc;
    }

    public String getAndroidMd5() {
        return android_md5;
    }

    public int getAndroidMinVersion() {
        return androidminversion;
    }

    public String getAndroidUrl() {
        return androidurl;
    }

    public int getAndroidVersion() {
        return androidversion;
    }

    public String getDate() {
        return date;
    }

    public String getIndexUrl() {
        return indexurl;
    }

    public void setAndroidDesc(String androiddesc) {
        this.androiddesc = androiddesc;
    }

    public void setAndroidMd5(String android_md5) {
        this.android_md5 = android_md5;
    }

    public void setAndroidMinVersion(int androidminversion) {
        this.androidminversion = androidminversion;
    }

    public void setAndroidUrl(String androidurl) {
        this.androidurl = androidurl;
    }

    public void setAndroidVersion(int androidversion) {
        this.androidversion = androidversion;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setIndexUrl(String indexurl) {
        this.indexurl = indexurl;
    }
    
}
