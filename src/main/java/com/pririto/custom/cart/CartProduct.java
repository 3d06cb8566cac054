/*
 * Holds one cart row as parsed by Gson, with setters and getters over the raw fields. Besides
 * holding data, it decides whether the row can be ordered, recomputes its price from count and
 * unit price, and builds display strings for its options and photo count. Selection state is not
 * declared here and comes from BaseState.
 */
package com.pririto.custom.cart;

import com.google.gson.Gson;
import com.pririto.custom.activity.BApp;
import com.pririto.custom.model.BaseState;
import com.pririto.custom.util.MoneyFormatter;

public class CartProduct extends BaseState
{
    /**
     * Field names double as JSON keys, the underscored ones included, so renaming a field changes
     * what Gson reads.
     */
    private long cartid;
    private String coverpic;
    private String createtime;
    private double eachprice;
    private boolean in_sale;
    private boolean is_custom;
    private int number;
    private int photocount;
    private double price;
    private String prod_detail;
    private long prodid;
    private String prodtype;
    private String pvmap;
    private String pvstr;
    private int quantity;
    private double singleprice;
    private String title;
    /**
     * Only the value 2 is checked, in isReadyToOrder.
     */
    private int uploadstatus;
    private String workurl;


    /**
     * Each call makes a new Gson; a malformed string makes Gson throw.
     */
    public static CartProduct fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, CartProduct.class);
    }

    public boolean isReadyToOrder() {
        // 非自定义产品可直接下单，自定义产品需 uploadstatus 为 2
        return !is_custom || 2 == uploadstatus;
    }


    public void setCartid(long cartid) {
        this.cartid = cartid;
    }

    public void setCoverpic(String coverpic) {
        this.coverpic = coverpic;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setEachprice(double eachprice) {
        this.eachprice = eachprice;
    }

    public void setInSale(boolean in_sale) {
        this.in_sale = in_sale;
    }

    public void setCustom(boolean custom) {
        is_custom = custom;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPhotocount(int photocount) {
        this.photocount = photocount;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setProdDetail(String prod_detail) {
        this.prod_detail = prod_detail;
    }

    public void setProdid(long prodid) {
        this.prodid = prodid;
    }

    public void setProdtype(String prodtype) {
        this.prodtype = prodtype;
    }

    public void setPvmap(String pvmap) {
        this.pvmap = pvmap;
    }

    public void setPvstr(String pvstr) {
        this.pvstr = pvstr;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSingleprice(double singleprice) {
        this.singleprice = singleprice;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUploadstatus(int uploadstatus) {
        this.uploadstatus = uploadstatus;
    }

    public void setWorkurl(String workurl) {
        this.workurl = workurl;
    }

    /**
     * Overwrites the stored price with number times eachprice, rounded; for example, 3 × 12.5
     * gives 37.5.
     */
    public double recalcPrice() {
        price = MoneyFormatter.round(number * eachprice);
        return price;
    }


    /**
     * Copies every field declared here, eachprice included; state held by BaseState is left as it
     * is.
     */
    public void copyFrom(CartProduct o) {
        cartid = o.cartid ;
        coverpic = o.coverpic ;
        createtime = o.createtime;
        in_sale = o.in_sale;
        is_custom = o.is_custom;
        number = o.number;
        photocount = o.photocount;
        price = o.price ;
        prod_detail = o.prod_detail;
        prodid = o.prodid;
        prodtype =  o.prodtype;
        pvmap = o.pvmap;
        pvstr = o.pvstr;
        quantity = o.quantity;
        singleprice = o.singleprice;
        eachprice = o.eachprice;
        title = o.title;
        uploadstatus = o.uploadstatus;
        workurl = o.workurl;
    }

    public long getCartid() {
        return cartid;
    }

    /**
     * Only photo-print product types get a label; a count of 20 gives " (20张)", and every other
     * type gives an empty string.
     */
    public String getPhotoCountLabel() {
        if (BApp.isPhotoPrintType(prodtype)) {
            return " (" + photocount + "张)";
        } else {
            return "";
        }
    }

    public String getCoverpic() {
        return coverpic;
    }

    public String getCreatetime() {
        return createtime;
    }

    public double getEachprice() {
        return eachprice;
    }

    public int getNumber() {
        return number;
    }

    public int getPhotocount() {
        return photocount;
    }

    public double getPrice() {
        return price;
    }

    public String getProdDetail() {
        return prod_detail;
    }

    public long getProdid() {
        return prodid;
    }

    public String getProdtype() {
        return prodtype;
    }

    public String getPvmap() {
        return pvmap;
    }

    public String getPvstr() {
        return pvstr;
    }

    /**
     * A null pvstr counts as empty, so the result may be just the photo label, or nothing.
     */
    public String getPvstrDisplay() {
        return (null == pvstr ? "" : pvstr).concat(getPhotoCountLabel());
    }

    public int getQuantity() {
        return quantity;
    }

    public double getSinglePrice() {
        return singleprice;
    }

    public String getTitle() {
        return title;
    }

    public int getUploadstatus() {
        return uploadstatus;
    }

    public String getWorkurl() {
        return workurl;
    }

    public boolean isInSale() {
        return in_sale;
    }


    public boolean isCustom() {
        return is_custom;
    }

}
