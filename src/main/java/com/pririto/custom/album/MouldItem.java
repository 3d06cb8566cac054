/*
 * Describes one template as returned by the API. Gson fills the fields from the JSON keys in the
 * annotations, and Parcelable lets an item be written to and rebuilt from a Parcel. It holds
 * identifiers, thumbnail and play URLs, photo count limits, product and payment values, usage and
 * edit flags, a member level, a new-item marker, a list of member rights and a list of custom
 * properties. The nested VipPower type describes one member level's photo limit, and
 * getMaxPhotoCount reduces that list to the largest limit. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order.
 */
package com.pririto.custom.album;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.product.ProductDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板项
 */
public class MouldItem implements Parcelable, ApiBean {

    @SerializedName("tname")
    private String tname;

    // 会员权益
    public static class VipPower implements Parcelable {

        /**
         * One member right: a member level and the most photos that level allows. Both are written
         * and read in this order by writeToParcel and the Parcel constructor.
         */
        @SerializedName("memberlevel")
        private int memberLevel;

        @SerializedName("max_photocount")
        private int maxPhotoCount;

        public VipPower() {
            super();
        }

        public int getMaxPhotoCount() {
            return maxPhotoCount;
        }

        public int getMemberLevel() {
            return memberLevel;
        }

        public void setMaxPhotoCount(int maxPhotoCount) {
            this.maxPhotoCount = maxPhotoCount;
        }

        public void setMemberLevel(int memberLevel) {
            this.memberLevel = memberLevel;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor below.
            dest.writeInt(memberLevel);
            dest.writeInt(maxPhotoCount);
        }

        protected VipPower(Parcel in) {
            this.memberLevel = in.readInt();
            this.maxPhotoCount = in.readInt();
        }

        public static final Creator<VipPower> CREATOR = new Creator<VipPower>() {
            @Override
            public VipPower createFromParcel(Parcel source) {
                return new VipPower(source);
            }

            @Override
            public VipPower[] newArray(int size) {
                return new VipPower[size];
            }
        };
    }

    @SerializedName("templateno")
    private String templateno;

    @SerializedName("thumbpic")
    private String thumbpic;

    @SerializedName("thumbpic_square")
    private String thumbSquarePic;

    @SerializedName("playurl")
    private String playurl;

    // 最少照片数
    @SerializedName("mincount")
    private int mincount;

    // 最多照片数
    @SerializedName("maxcount")
    private int maxcount;

    @SerializedName("productid")
    private long productid;

    @SerializedName("paymode")
    private int payMode;

    // 使用次数
    @SerializedName("usedcount")
    private long usedcount;

    /**
     * Kept as the raw int from the JSON; getAllowEditText and setAllowEditText pass it through
     * unchanged.
     */
    @SerializedName("allow_edit_text")
    private int isEditText;

    /**
     * Member level of the template, filled from "memberlevel" and carried through the parcel.
     */
    @SerializedName("memberlevel")
    private int vipRank;

    // 0 不是新项，大于0，为最新项
    @SerializedName("is_new")
    private int newState;

    // 会员权益
    @SerializedName("member_rights_list")
    private List<VipPower> vipPowerList;

    /**
     * Custom properties. Only the first is exposed through getCustomProp, and setCustomProp keeps
     * at most one.
     */
    @SerializedName("custom_props")
    private List<ProductDetail.CustomProp> props;

    public MouldItem() {
    }

    public void setVipRank(int vipRank) {
        this.vipRank = vipRank;
    }

    /**
     * Returns the first property, or null when the list is missing or empty.
     */
    public ProductDetail.CustomProp getCustomProp() {
        if (null == props || props.isEmpty())
            return null;
        return props.get(0);
    }

    public String getTemplateNo() {
        return templateno;
    }

    public String getThumbPic() {
        return thumbpic;
    }

    public int getMaxCount() {
        return maxcount;
    }

    public int getMinCount() {
        return mincount;
    }

    public String getPlayUrl() {
        return playurl;
    }

    public String getTname() {
        return tname;
    }

    public int getPayMode() {
        return payMode;
    }

    public long getProductId() {
        return productid;
    }

    public String getThumbSquarePic() {
        return thumbSquarePic;
    }

    public long getUsedCount() {
        return usedcount;
    }

    /**
     * Returns the largest max_photocount across the member rights, or 0 when there are none; for
     * example, rights of 20 and 50 give 50. Because the result starts at 0, values of 0 or below
     * never raise it.
     */
    public int getMaxPhotoCount() {
        int result = 0;
        if (null != vipPowerList && !vipPowerList.isEmpty()) {
            for (VipPower vipPower : vipPowerList) {
                if (vipPower.getMaxPhotoCount() > result) {
                    result = vipPower.getMaxPhotoCount();
                }
            }
        }
        return result;
    }

    public int getAllowEditText() {
        return isEditText;
    }

    /**
     * Any positive is_new counts as new; 0 or a negative value does not.
     */
    public boolean isNew() {
        return newState > 0;
    }

    public int getVipRank() {
        return vipRank;
    }

    /**
     * Null clears the list when one exists. Any other value replaces the contents, so the list
     * then holds exactly that property.
     */
    public void setCustomProp(ProductDetail.CustomProp prop) {
        if (null == prop) {
            if (null != props) {
                props.clear();
            }
            return;
        }
        if (null == props) {
            props = new ArrayList<>();
        }
        props.clear();
        props.add(prop);
    }

    public void setTemplateNo(String template) {
        this.templateno = template;
    }

    public void setThumbPic(String thumbPic) {
        this.thumbpic = thumbPic;
    }

    public void setAllowEditText(int allow) {
        this.isEditText = allow;
    }

    public void setMaxCount(int maxCount) {
        this.maxcount = maxCount;
    }

    public void setMinCount(int minCount) {
        this.mincount = minCount;
    }

    public void setPlayUrl(String playURL) {
        this.playurl = playURL;
    }

    public void setTname(String templateName) {
        this.tname = templateName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match MouldItem(Parcel): the strings first, then the ints and longs, then
        // the two typed lists, and payMode last. Changing this order without the same change there
        // misreads every later field.
        dest.writeString(this.templateno);
        dest.writeString(this.tname);
        dest.writeString(this.thumbpic);
        dest.writeString(this.thumbSquarePic);
        dest.writeString(this.playurl);
        dest.writeInt(this.mincount);
        dest.writeInt(this.maxcount);
        dest.writeLong(this.productid);
        dest.writeLong(this.usedcount);
        dest.writeInt(this.isEditText);
        dest.writeInt(this.vipRank);
        dest.writeInt(this.newState);
        // writeTypedList also records a null list, which createTypedArrayList reads back as null.
        dest.writeTypedList(this.vipPowerList);
        dest.writeTypedList(this.props);
        dest.writeInt(this.payMode);
    }

    public void setPayMode(int payMode) {
        this.payMode = payMode;
    }

    public void setProductId(long productId) {
        this.productid = productId;
    }

    public void setUsedCount(long used) {
        this.usedcount = used;
    }

    protected MouldItem(Parcel in) {
        // Reads the fields in the order writeToParcel wrote them; the typed lists are rebuilt
        // through their element types' CREATOR objects.
        this.templateno = in.readString();
        this.tname = in.readString();
        this.thumbpic = in.readString();
        this.thumbSquarePic = in.readString();
        this.playurl = in.readString();
        this.mincount = in.readInt();
        this.maxcount = in.readInt();
        this.productid = in.readLong();
        this.usedcount = in.readLong();
        this.isEditText = in.readInt();
        this.vipRank = in.readInt();
        this.newState = in.readInt();
        this.vipPowerList = in.createTypedArrayList(VipPower.CREATOR);
        this.props = in.createTypedArrayList(ProductDetail.CustomProp.CREATOR);
        this.payMode = in.readInt();
    }

    /**
     * Required by Parcelable so a MouldItem can be recreated from a Parcel and arrays of it can be
     * allocated.
     */
    public static final Creator<MouldItem> CREATOR = new Creator<MouldItem>() {
        @Override
        public MouldItem createFromParcel(Parcel source) {
            return new MouldItem(source);
        }

        @Override
        public MouldItem[] newArray(int size) {
            return new MouldItem[size];
        }
    };
}
