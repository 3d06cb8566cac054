/*
 * Carries three lists filled by Gson from the banners, sub_banners and hotprods keys, and moves
 * them between components through a Parcel. The parcel stores no field names, so writeToParcel and
 * the Parcel constructor must handle the lists in the same order.
 */
package com.pririto.custom.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.model.HotItem;

import java.util.List;

public class HotProducts implements Parcelable {
    @SerializedName("banners")
    List<MainPageModel.MainBanner> banners;

    @SerializedName("sub_banners")
    List<MainPageModel.MainBanner> subBanners;

    @SerializedName("hotprods")
    List<HotItem> hotProducts;

    public HotProducts() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.banners);
        dest.writeTypedList(this.subBanners);
        dest.writeTypedList(this.hotProducts);
    }

    /**
     * Reads the lists in write order; a list written as null comes back as null rather than empty.
     */
    protected HotProducts(Parcel in) {
        this.banners = in.createTypedArrayList(MainPageModel.MainBanner.CREATOR);
        this.subBanners = in.createTypedArrayList(MainPageModel.MainBanner.CREATOR);
        this.hotProducts = in.createTypedArrayList(HotItem.CREATOR);
    }

    public static final Creator<HotProducts> CREATOR = new Creator<HotProducts>() {
        @Override
        public HotProducts createFromParcel(Parcel source) {
            return new HotProducts(source);
        }

        @Override
        public HotProducts[] newArray(int size) {
            return new HotProducts[size];
        }
    };
}
