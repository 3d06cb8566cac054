/*
 * Pairs a work's sale details (price, SKU and pv strings) with the product detail it belongs to,
 * mapped from the JSON keys "worksaleinfo" and "prodinfo". The getters read through whichever part
 * holds the value and return a default instead of failing when that part is null, so callers need
 * no null checks on the parts. The class is Parcelable, writing both parts as nested parcelables,
 * and WorksSaleInfo writes its own fields in a fixed order that its Parcel constructor mirrors.
 * isAvailable decides usability only from the product detail.
 */
package com.pririto.custom.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.product.ProductDetail;

/**
 * 作品销售信息及其商品详情
 */
public class SaleInfo implements Parcelable {

    @SerializedName(value = "worksaleinfo")
    public WorksSaleInfo worksSaleInfo;
    @SerializedName(value = "prodinfo")
    public ProductDetail prodInfo;

    public SaleInfo() {
        super();
    }

    /**
     * True only when the product detail is present and reports isCustom; worksSaleInfo is not
     * checked.
     */
    public boolean isAvailable() {
        if (prodInfo == null) return false;

        return prodInfo.isCustom();
    }

    /**
     * These getters return a neutral value when prodInfo is missing: 0, "" or null. Image URL and title
     * give "". Label and seller nickname give null.
     */
    public long getProductId() {
        if (prodInfo == null) return 0;

        return prodInfo.getProductid();
    }

    public String getProductImageUrl() {
        if (prodInfo == null) return "";

        return prodInfo.getMainpic();
    }

    public String getProductTitle() {
        if (prodInfo == null) return "";

        return prodInfo.getTitle();
    }

    public String getProductLabel() {
        if (prodInfo == null) return null;

        return prodInfo.getProdtype();
    }

    public int getProductQuantity() {
        if (prodInfo == null) return 0;

        return prodInfo.getQuantity();
    }

    /**
     * Returns null when either the product detail or its seller is missing.
     */
    public String getSellerNickname() {
        if (prodInfo == null || prodInfo.getSeller() == null) return null;

        return prodInfo.getSeller().getNickname();
    }

    /**
     * The works getters fall back when worksSaleInfo is missing: pvMap and pvStr give null, and
     * eachPrice gives 0.
     */
    public String getWorksPvMap() {
        if (worksSaleInfo == null) return null;

        return worksSaleInfo.pvMap;
    }

    public String getWorksPvStr() {
        if (worksSaleInfo == null) return null;

        return worksSaleInfo.pvStr;
    }

    public double getWorksEachPrice() {
        if (worksSaleInfo == null) return 0;

        return worksSaleInfo.eachPrice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also accepts null, and the matching readParcelable then returns null, so
        // a missing part stays missing after a round trip.
        dest.writeParcelable(this.worksSaleInfo, flags);
        dest.writeParcelable(this.prodInfo, flags);
    }

    protected SaleInfo(Parcel in) {
        // Reads in the same order as writeToParcel; each class's loader is used to find that
        // type's CREATOR.
        this.worksSaleInfo = in.readParcelable(WorksSaleInfo.class.getClassLoader());
        this.prodInfo = in.readParcelable(ProductDetail.class.getClassLoader());
    }

    public static final Creator<SaleInfo> CREATOR = new Creator<SaleInfo>() {
        @Override
        public SaleInfo createFromParcel(Parcel source) {
            return new SaleInfo(source);
        }

        @Override
        public SaleInfo[] newArray(int size) {
            return new SaleInfo[size];
        }
    };

    /**
     * The sale details of a work: unit and single price, pv strings, SKU id and quantity, mapped
     * from the lowercase JSON keys.
     */
    public static class WorksSaleInfo implements Parcelable {
        @SerializedName(value = "eachprice")
        public double eachPrice;

        @SerializedName(value = "pvstr")
        public String pvStr;
        @SerializedName(value = "pvmap")
        public String pvMap;
        @SerializedName(value = "singleprice")
        public double singlePrice;
        @SerializedName(value = "skuid")
        public long skuId;
        @SerializedName(value = "quantity")
        public int quantity;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order differs from the field declaration order: skuId, pvMap, pvStr,
            // singlePrice, eachPrice, quantity. The Parcel constructor must keep this exact order.
            dest.writeLong(this.skuId);
            dest.writeString(this.pvMap);
            dest.writeString(this.pvStr);
            dest.writeDouble(this.singlePrice);
            dest.writeDouble(this.eachPrice);
            dest.writeInt(this.quantity);
        }

        /**
         * Gson and callers create instances through this no-argument constructor.
         */
        public WorksSaleInfo() {
        }

        /**
         * Mirrors the write order; swapping singlePrice and eachPrice here would silently exchange
         * the two prices.
         */
        protected WorksSaleInfo(Parcel in) {
            this.skuId = in.readLong();
            this.pvMap = in.readString();
            this.pvStr = in.readString();
            this.singlePrice = in.readDouble();
            this.eachPrice = in.readDouble();
            this.quantity = in.readInt();
        }

        public static final Creator<WorksSaleInfo> CREATOR = new Creator<WorksSaleInfo>() {
            @Override
            public WorksSaleInfo createFromParcel(Parcel source) {
                return new WorksSaleInfo(source);
            }

            @Override
            public WorksSaleInfo[] newArray(int size) {
                return new WorksSaleInfo[size];
            }
        };
    }
}
