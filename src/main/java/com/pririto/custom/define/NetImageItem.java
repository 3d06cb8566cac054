/*
 * Holds one network image record: an id, two image URL strings, pixel dimensions and a date
 * string, each reachable through a getter and setter pair. It is Serializable and marked as an
 * ApiBean.
 */
package com.pririto.custom.define;

import com.pririto.custom.bean.ApiBean;

import java.io.Serializable;

public class NetImageItem implements Serializable,ApiBean {

    private static final long serialVersionUID = 1L;

    private long photoid;

    private String pic;

    private String smallpic; // 小图URL

    private int width;

    private int height;

    private String date;

    /**
     * Package-private, so only code in this package can create items; every argument goes through
     * the matching setter, so any check later added to a setter also applies here.
     */
    NetImageItem(long photoid, String pic, String smallpic, int width, int height, String date) {
        setPhotoid(photoid);
        setPic(pic);
        setSmallpic(smallpic);
        setWidth(width);
        setHeight(height);
        setDate(date);
    }

    public String getDate() {
        return date;
    }

    public int getHeight() {
        return height;
    }

    public long getPhotoid() {
        return photoid;
    }

    public String getPic() {
        return pic;
    }

    public String getSmallpic() {
        return smallpic;
    }

    public int getWidth() {
        return width;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setPhotoid(long photoid) {
        this.photoid = photoid;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setSmallpic(String smallpic) {
        this.smallpic = smallpic;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
