/*
 * Request for turning cart entries into an order, carrying an address id, a unique code, a cart id
 * list, coupons and one CartsBean per seller. It can be built from a session id, from JSON or from
 * a Parcel. Writing to and reading from a Parcel must visit the fields in the same order: first
 * RequestBase's part, then addressid, random, cartidlist and coupons, and last the seller list.
 */
package com.pririto.custom.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.model.RequestBase;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class RequestCartToOrder extends RequestBase implements Parcelable
{
    /**
     * 收货地址id
     */
    private int addressid;

    /**
     * 唯一码
     */
    private String random;

    /**
     * 购物车Id
     */
	private String cartidlist;

    /**
     * 优惠券
     */
    private String coupons;


    /**
     * 商家id，邮费，金额
     */
    private List<CartsBean> seller_carts = new ArrayList<>();

    /**
     * Per-seller amounts sent with the order. The no-arg constructor lets Gson run field setup.
     * The Parcel constructor and writeToParcel must keep the order sellerid, prodprice, postprice,
     * amount, desc.
     */
    public static class CartsBean implements Parcelable,ApiBean {
        /**
         * 商家id
         */
        private int sellerid;

        /**
         * 商品原价
         */
        private double prodprice;

        /**
         * 邮费
         */
        private double postprice;

        /**
         * 总价
         */
        private double amount;

        /**
         * 备注信息
         */
        private String desc;

        /**
         * Reads the five fields in exactly the order writeToParcel writes them; reordering one
         * side alone shifts every later value.
         */
        protected CartsBean(Parcel in) {
            sellerid = in.readInt();
            prodprice = in.readDouble();
            postprice = in.readDouble();
            amount = in.readDouble();
            desc = in.readString();
        }

        /**
         * Used by Parcel readers, including readList in the outer class, to rebuild CartsBean
         * objects.
         */
        public static final Creator<CartsBean> CREATOR = new Creator<CartsBean>() {
            @Override
            public CartsBean createFromParcel(Parcel in) {
                return new CartsBean(in);
            }

            @Override
            public CartsBean[] newArray(int size) {
                return new CartsBean[size];
            }
        };

        public CartsBean(){
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.sellerid);
            dest.writeDouble(this.prodprice);
            dest.writeDouble(this.postprice);
            dest.writeDouble(this.amount);
            dest.writeString(this.desc);
        }

        public static CartsBean fromJson(String json) {
            return new Gson().fromJson(json, CartsBean.class);
        }

        public double getAmount() {
            return amount;
        }

        public String getDesc() {
            return desc;
        }

        public double getPostprice() {
            return postprice;
        }

        public double getProdprice() {
            return prodprice;
        }

        public int getSellerid() {
            return sellerid;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setPostprice(double postprice) {
            this.postprice = postprice;
        }

        public void setProdprice(double prodprice) {
            this.prodprice = prodprice;
        }

        public void setSellerid(int sellerid) {
            this.sellerid = sellerid;
        }

    }

    /**
     * Sets only the session part. seller_carts starts empty through its initializer, and every
     * other field keeps its default.
     */
    public RequestCartToOrder(String sessionId){
        super(sessionId);
    }

    /**
     * There is no no-arg constructor, so Gson creates the object without running constructors or
     * initializers; seller_carts is set to an empty list here when the JSON does not contain it.
     */
    public static RequestCartToOrder fromJson(String json) {
        RequestCartToOrder request = new Gson().fromJson(json, RequestCartToOrder.class);
        // Gson returns null for null or empty input, hence the check before touching the list.
        if (request != null && request.seller_carts == null) {
            request.seller_carts = new ArrayList<>();
        }
        return request;
    }

    public int getAddressid() {
        return addressid;
    }

    public String getCartidlist() {
        return cartidlist;
    }

    public String getCoupons() {
        return coupons;
    }

    public String getRandom() {
        return random;
    }

    /**
     * Returns the live list; since there is no setter, callers add sellers by adding to it.
     */
    public List<CartsBean> getSellerCarts() {
        return this.seller_carts;
    }

    public void setAddressid(int addressid) {
        this.addressid = addressid;
    }

    public void setCartidlist(String cartidlist) {
        this.cartidlist = cartidlist;
    }

    public void setCoupons(String coupons) {
        this.coupons = coupons;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeInt(this.addressid);
        dest.writeString(this.random);
        dest.writeString(this.cartidlist);
        dest.writeString(this.coupons);
        // writeList stores each CartsBean together with its class name, which is why the reader
        // passes CartsBean's class loader.
        dest.writeList(this.seller_carts);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected RequestCartToOrder(Parcel in) {
        super(in);
        this.addressid = in.readInt();
        this.random = in.readString();
        this.cartidlist = in.readString();
        this.coupons = in.readString();
        // readList appends into the list made by the field initializer, which has already run and
        // is still empty when this constructor body executes.
        in.readList(this.seller_carts,CartsBean.class.getClassLoader());
    }

    /**
     * Entry point Android uses to rebuild the request from a Parcel; it delegates to the protected
     * constructor.
     */
    public static final Parcelable.Creator<RequestCartToOrder> CREATOR = new Parcelable.Creator<RequestCartToOrder>() {
        @Override
        public RequestCartToOrder createFromParcel(Parcel source) {
            return new RequestCartToOrder(source);
        }

        @Override
        public RequestCartToOrder[] newArray(int size) {
            return new RequestCartToOrder[size];
        }
    };
}
