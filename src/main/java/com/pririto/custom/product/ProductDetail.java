/*
 * Holds one product's detail as delivered in JSON, parsed with Gson and passed between Android
 * components as a Parcelable. The nested types model plain attributes, spec dimensions with their
 * selectable values, the link from a selection string to a concrete item, and per-selection
 * customisation limits stored as name/number pairs. A selection string, here called pv, is a
 * series of "propId:valueId" pairs joined by ";". Several lookups split it and compare its pairs
 * against sku_props, pv_map_sku_list or custom_props. parseJson fills each spec dimension's image
 * flag after Gson parsing, and each writeToParcel writes fields in exactly the order its Parcel
 * constructor reads them.
 */
package com.pririto.custom.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.album.MouldItem;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.model.Seller;
import com.pririto.custom.picker.CustomSize;
import com.pririto.custom.view.SkuSelectorView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商详
 */
public class ProductDetail implements Parcelable, ApiBean {

    /**
     * A plain attribute as a name/value string pair; either string stays null when its JSON key is
     * missing.
     */
    public static class ProductProp implements Parcelable, ApiBean {
        private String name;
        private String value;

        /**
         * Each call builds a fresh Gson. A null or empty JSON string makes Gson return null, which
         * is passed on unchanged.
         */
        public static ProductProp parseJson(String json) {
            return new Gson().fromJson(json, ProductProp.class);
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order name, then value, must match the Parcel constructor, because a Parcel
            // holds no field names.
            dest.writeString(this.name);
            dest.writeString(this.value);
        }

        public ProductProp() {
        }

        protected ProductProp(Parcel in) {
            this.name = in.readString();
            this.value = in.readString();
        }

        public static final Parcelable.Creator<ProductProp> CREATOR = new Parcelable.Creator<ProductProp>() {
            @Override
            public ProductProp createFromParcel(Parcel source) {
                return new ProductProp(source);
            }

            @Override
            public ProductProp[] newArray(int size) {
                return new ProductProp[size];
            }
        };
    }

    /**
     * One spec dimension, such as a colour list. prop_id is compared against the left side of a pv
     * pair, and the entries of values against the right side.
     */
    public static class SkuProp implements Parcelable, ApiBean {

        /**
         * One selectable choice within a spec dimension. value_id is the number that a pv pair's
         * right-hand side is compared with.
         */
        public static class SkuValue implements Parcelable, ApiBean {
            private long value_id;
            private String name;
            private String img_url;
            private String desc;

            public static SkuValue parseJson(String json) {
                return new Gson().fromJson(json, SkuValue.class);
            }

            public String getDesc() {
                return desc;
            }

            public String getImgUrl() {
                return img_url;
            }

            public String getName() {
                return name;
            }

            public long getValueId() {
                return value_id;
            }

            /**
             * Being transient, Gson neither reads nor writes this field, and writeToParcel leaves
             * it out. It is therefore false after parsing or unparcelling, and holds only what
             * setEnable stored on this instance.
             */
            private transient boolean enable;

            public boolean isEnable() {
                return enable;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public void setEnable(boolean enable) {
                this.enable = enable;
            }

            public void setImgUrl(String img_url) {
                this.img_url = img_url;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setValueId(long value_id) {
                this.value_id = value_id;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The order is value_id, name, desc, img_url, and the Parcel constructor reads
                // desc before img_url the same way. Changing only one side would swap those two
                // strings.
                dest.writeLong(this.value_id);
                dest.writeString(this.name);
                dest.writeString(this.desc);
                dest.writeString(this.img_url);
            }

            public SkuValue() {
            }

            protected SkuValue(Parcel in) {
                this.value_id = in.readLong();
                this.name = in.readString();
                this.desc = in.readString();
                this.img_url = in.readString();
            }

            public static final Parcelable.Creator<SkuValue> CREATOR = new Parcelable.Creator<SkuValue>() {
                @Override
                public SkuValue createFromParcel(Parcel source) {
                    return new SkuValue(source);
                }

                @Override
                public SkuValue[] newArray(int size) {
                    return new SkuValue[size];
                }
            };
        }

        private long prop_id;
        private String prop_name;
        public boolean isRelationImage;//某一规格属性是否有关联图
        /**
         * Both constructors create this list empty. findValue and updateRelationImageFlag still
         * check for null, since parsed JSON can hold null for the key.
         */
        private final List<SkuValue> values;

        public long getPropId() {
            return prop_id;
        }

        public String getPropName() {
            return prop_name;
        }

        /**
         * A linear scan that returns the first value whose id matches. It returns null when
         * nothing matches or the list is null or empty, so a duplicate id after the first is never
         * returned.
         */
        public SkuValue findValue(long valueId) {
            if (values != null && !values.isEmpty()) {
                for (SkuValue skuValue : values) {
                    if (skuValue.getValueId() == valueId) {
                        return skuValue;
                    }
                }
            }

            return null;
        }

        public List<SkuValue> getValues() {
            return values;
        }

        public void setPropId(long prop_id) {
            this.prop_id = prop_id;
        }

        public void setPropName(String prop_name) {
            this.prop_name = prop_name;
        }

        /**
         * Gson only copies fields and does not derive isRelationImage from values, so the flag is
         * recomputed right after parsing. A null parse result is returned as is.
         */
        public static SkuProp parseJson(String json) {
            SkuProp skuProp = new Gson().fromJson(json, SkuProp.class);

            if (skuProp != null) {
                skuProp.updateRelationImageFlag();
            }

            return skuProp;
        }

        /**
         * The flag is reset first, so a recomputation after values lose their images reports
         * false. It turns true at the first value with a non-empty img_url. For example, urls
         * null, "" and a real link give true on the third value.
         */
        public void updateRelationImageFlag() {
            this.isRelationImage = false;

            if (values == null) {
                return;
            }

            for (SkuValue value : values) {
                if (!TextUtils.isEmpty(value.getImgUrl())) {
                    this.isRelationImage = true;
                    break;
                }
            }

        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.prop_id);
            dest.writeString(this.prop_name);
            // The boolean travels as byte 1 or 0. The constructor treats any non-zero byte as
            // true, so the flag survives without a recomputation.
            dest.writeByte(this.isRelationImage ? (byte) 1 : (byte) 0);
            // writeList records each value with its class. The constructor reads them back with
            // SkuValue's class loader so the Parcelable CREATOR can be found.
            dest.writeList(this.values);
        }

        /**
         * Gson uses this no-argument constructor, so values starts empty rather than null when the
         * JSON leaves it out.
         */
        public SkuProp() {
            values = new ArrayList<>();
        }

        protected SkuProp(Parcel in) {
            this.prop_id = in.readLong();
            this.prop_name = in.readString();
            this.isRelationImage = in.readByte() != 0;
            // The list must exist before readList, because readList appends into the list it is
            // given.
            values = new ArrayList<>();
            in.readList(this.values, SkuValue.class.getClassLoader());
        }

        public static final Parcelable.Creator<SkuProp> CREATOR = new Parcelable.Creator<SkuProp>() {
            @Override
            public SkuProp createFromParcel(Parcel source) {
                return new SkuProp(source);
            }

            @Override
            public SkuProp[] newArray(int size) {
                return new SkuProp[size];
            }
        };

    }


    /**
     * Ties one full selection string to the concrete item it selects. hasPvMatch, findPvMapSku and
     * getSpuIdForPvs match pv tokens against this pv.
     */
    public static class PvMapSku implements Parcelable, ApiBean {
        private String pv;
        private SkuItemProp sku_item;

        public static PvMapSku parseJson(String json) {
            return new Gson().fromJson(json, PvMapSku.class);
        }

        public String getPv() {
            return pv;
        }

        public SkuItemProp getSkuItem() {
            return sku_item;
        }

        public void setPv(String pv) {
            this.pv = pv;
        }

        public void setSkuItem(SkuItemProp sku_item) {
            this.sku_item = sku_item;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.pv);
            // The item is written as a nested Parcelable and may be null. readParcelable gives
            // null back in that case, so getSkuItem can return null.
            dest.writeParcelable(this.sku_item, flags);
        }

        public PvMapSku() {
        }

        protected PvMapSku(Parcel in) {
            this.pv = in.readString();
            this.sku_item = in.readParcelable(SkuItemProp.class.getClassLoader());
        }

        public static final Parcelable.Creator<PvMapSku> CREATOR = new Parcelable.Creator<PvMapSku>() {
            @Override
            public PvMapSku createFromParcel(Parcel source) {
                return new PvMapSku(source);
            }

            @Override
            public PvMapSku[] newArray(int size) {
                return new PvMapSku[size];
            }
        };

        /**
         * The concrete item for a selection: its id, stock, price and parent product. The parent
         * product's JSON keys differ from the field names.
         */
        public static class SkuItemProp implements Parcelable, ApiBean {
            private long sku_id;
            private int quantity;
            private double price;
            /**
             * JSON key spu_prodid fills spuId. getSpuIdForPvs returns it as the product id for a
             * matched selection.
             */
            @SerializedName("spu_prodid")
            private long spuId;
            @SerializedName("spu_prodtitle")
            private String spuTitle;
            @SerializedName("spu_prodpic")
            private String spuPic;

            public static SkuItemProp parseJson(String json) {
                return new Gson().fromJson(json, SkuItemProp.class);
            }

            public double getPrice() {
                return price;
            }

            public int getQuantity() {
                return quantity;
            }

            public long getSkuId() {
                return sku_id;
            }

            public long getSpuId() {
                return spuId;
            }

            public String getSpuPic() {
                return spuPic;
            }

            public String getSpuTitle() {
                return spuTitle;
            }

            public void setPrice(double price) {
                this.price = price;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }

            public void setSkuId(long sku_id) {
                this.sku_id = sku_id;
            }

            public void setSpuId(long spuId) {
                this.spuId = spuId;
            }

            public void setSpuPic(String spuPic) {
                this.spuPic = spuPic;
            }

            public void setSpuTitle(String spuTitle) {
                this.spuTitle = spuTitle;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The Parcel constructor reads these six fields in this same order: long, int,
                // double, long, string, string.
                dest.writeLong(this.sku_id);
                dest.writeInt(this.quantity);
                dest.writeDouble(this.price);
                dest.writeLong(this.spuId);
                dest.writeString(this.spuTitle);
                dest.writeString(this.spuPic);
            }

            public SkuItemProp() {
            }

            protected SkuItemProp(Parcel in) {
                this.sku_id = in.readLong();
                this.quantity = in.readInt();
                this.price = in.readDouble();
                this.spuId = in.readLong();
                this.spuTitle = in.readString();
                this.spuPic = in.readString();
            }

            public static final Parcelable.Creator<SkuItemProp> CREATOR = new Parcelable.Creator<SkuItemProp>() {
                @Override
                public SkuItemProp createFromParcel(Parcel source) {
                    return new SkuItemProp(source);
                }

                @Override
                public SkuItemProp[] newArray(int size) {
                    return new SkuItemProp[size];
                }
            };
        }
    }

    /**
     * The customisation limits for one selection pv, and its sku_id. They are kept as a list of
     * PropPair named numbers, and the constants below are the names looked up in it. The class is
     * also Serializable alongside Parcelable.
     */
    public static class CustomProp implements Parcelable, Serializable, ApiBean {
        private String pv;
        private long sku_id;
        private List<PropPair> props;

        public static CustomProp objectFromData(String str) {
            return new Gson().fromJson(str, CustomProp.class);
        }

        /**
         * Passed unchanged to CustomSize as its last argument by parsSize.
         */
        public static final String IMG_ORIENTATION = "img_orientation";

        /**
         * 最小宽
         */
        public static final String IMG_MIN_WIDTH = "img_min_width";
        /**
         * 最小高
         */
        public static final String IMG_MIN_HEIGHT = "img_min_height";

        /**
         * 适中宽
         */
        public static final String IMG_MID_WIDTH = "img_mid_width";
        /**
         * 适中高
         */
        public static final String IMG_MID_HEIGHT = "img_mid_height";

        /**
         * 最大宽
         */
        public static final String IMG_MAX_WIDTH = "img_max_width";
        /**
         * 最大高
         */
        public static final String IMG_MAX_HEIGHT = "img_max_height";

        //最大数量
        public static final String IMG_MAX_COUNT = "img_max_count";
        public static final String TEXT_MAX_LENGTH = "text_max_length";
        public static final String TEXT_MAX_COUNT = "text_max_count";
        public static final String TEXT_MIN_LENGTH = "text_min_length";
        /**
         * IMG_MUST is read two ways. Its presence drives isImageCustomize, and its number is the
         * minimum count from getImageCountMin.
         */
        public static final String IMG_MUST = "img_must";

        public static final String TEXT_MUST = "text_must";

        public String getPv() {
            return pv;
        }

        public long getSku_id() {
            return sku_id;
        }

        /**
         * Returns the number in the first img_max_count pair. It returns -1 when props is null or
         * the key is absent, which keeps an absent key apart from a stored 0.
         */
        public int getImageCountMax() {
            if (props == null) {
                return -1;
            }
            for (PropPair propPair : props) {
                if (IMG_MAX_COUNT.equals(propPair.getProp_name())) {
                    return propPair.getProp_value();
                }
            }

            return -1;
        }

        /**
         * Returns the number in the first img_must pair, with the same -1 convention for a null
         * list or a missing key.
         */
        public int getImageCountMin() {
            if (props == null) {
                return -1;
            }
            for (PropPair propPair : props) {
                if (IMG_MUST.equals(propPair.getProp_name())) {
                    return propPair.getProp_value();
                }
            }
            return -1;
        }

        /**
         * 是否需要定制图片，否则任意导入
         */
        public boolean isImageCustomize() {
            // Only the key's presence counts here. A pair img_must with number 0 still returns
            // true.
            if (props == null) {
                return false;
            }
            for (PropPair propPair : props) {
                if (IMG_MUST.equals(propPair.getProp_name())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * 是否需要定制文字，否则自带文字
         */
        public boolean isTextCustomize() {
            // The same presence test as isImageCustomize, applied to text_must. The pair's number
            // is ignored.
            if (props == null) {
                return false;
            }
            for (PropPair propPair : props) {
                if (TEXT_MUST.equals(propPair.getProp_name())) {
                    return true;
                }
            }
            return false;
        }

        public List<PropPair> getProps() {
            return props;
        }

        public void setProps(List<PropPair> props) {
            this.props = props;
        }

        public void setPv(String pv) {
            this.pv = pv;
        }

        public void setSku_id(long value) {
            this.sku_id = value;
        }

        /**
         * Scans every pair and lets a later duplicate overwrite an earlier one. Names outside the
         * size keys are ignored, and each dimension left unset stays 0.
         */
        public CustomSize parsSize() {
            if (props == null) {
                return null;
            }

            int minWidth = 0, minHeight = 0;
            int midWidth = 0, midHeight = 0;
            int maxWidth = 0, maxHeight = 0;
            int orientation = 0;

            for (PropPair propPair : props) {
                // A switch on a null String throws NullPointerException, so pairs without a name
                // are skipped first.
                if (propPair.prop_name == null) continue;

                switch (propPair.prop_name) {
                    case CustomProp.IMG_MIN_HEIGHT:
                        minHeight = propPair.getProp_value();
                        break;
                    case CustomProp.IMG_MIN_WIDTH:
                        minWidth = propPair.getProp_value();
                        break;
                    case CustomProp.IMG_MID_HEIGHT:
                        midHeight = propPair.getProp_value();
                        break;
                    case CustomProp.IMG_MID_WIDTH:
                        midWidth = propPair.getProp_value();
                        break;
                    case CustomProp.IMG_MAX_HEIGHT:
                        maxHeight = propPair.getProp_value();
                        break;
                    case CustomProp.IMG_MAX_WIDTH:
                        maxWidth = propPair.getProp_value();
                        break;
                    // This is the last case, so the missing break lets nothing fall through.
                    case CustomProp.IMG_ORIENTATION:
                        orientation = propPair.getProp_value();
                }
            }

            // A size is built only when both maximum dimensions are positive. For example,
            // img_max_width 800 and img_max_height 600 alone give CustomSize(0,0,0,0,800,600,0),
            // while width 800 alone gives null.
            if (maxWidth > 0 && maxHeight > 0) {
                return new CustomSize(minWidth, minHeight, midWidth, midHeight, maxWidth, maxHeight, orientation);
            }

            return null;
        }

        /**
         * Sets img_must and img_max_count, changing existing pairs in place and appending missing
         * ones. props is created when null, so it is non-null afterwards. For example,
         * [img_must=1] with arguments (2, 5) becomes [img_must=2, img_max_count=5].
         */
        public void updateImageCount(int mustNum, int totalNum) {
            if (props == null) {
                props = new ArrayList<>();
            }

            boolean mustFound = false;
            boolean totalFound = false;

            for (PropPair propPair : props) {
                if (IMG_MUST.equals(propPair.getProp_name())) {
                    propPair.setProp_value(mustNum);
                    mustFound = true;
                } else if (IMG_MAX_COUNT.equals(propPair.getProp_name())) {
                    propPair.setProp_value(totalNum);
                    totalFound = true;
                }

                // The scan stops once both keys have been seen, so a duplicate pair later in the
                // list keeps its old number.
                if (mustFound && totalFound) break;
            }

            if (!mustFound) {
                PropPair p = new PropPair();
                p.prop_name = IMG_MUST;
                p.prop_value = mustNum;
                props.add(p);
            }

            if (!totalFound) {
                PropPair p = new PropPair();
                p.prop_name = IMG_MAX_COUNT;
                p.prop_value = totalNum;
                props.add(p);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.pv);
            dest.writeLong(this.sku_id);
            // writeTypedList stores the pairs without class names, and createTypedArrayList
            // rebuilds them through PropPair.CREATOR. A null list is written as null and read back
            // as null.
            dest.writeTypedList(this.props);
        }

        public CustomProp() {
        }

        protected CustomProp(Parcel in) {
            this.pv = in.readString();
            this.sku_id = in.readLong();
            this.props = in.createTypedArrayList(PropPair.CREATOR);
        }

        public static final Parcelable.Creator<CustomProp> CREATOR = new Parcelable.Creator<CustomProp>() {
            @Override
            public CustomProp createFromParcel(Parcel source) {
                return new CustomProp(source);
            }

            @Override
            public CustomProp[] newArray(int size) {
                return new CustomProp[size];
            }
        };
    }

    /**
     * 定制列表里的单个Item
     */
    public static class PropPair implements Parcelable, Serializable, ApiBean {
        /**
         * An entry keyed by one of CustomProp's constants. Every limit is an int, including flags
         * such as text_must.
         */
        private String prop_name;
        private int prop_value;

        public static PropPair objectFromData(String str) {
            return new Gson().fromJson(str, PropPair.class);
        }

        public String getProp_name() {
            return prop_name;
        }

        public int getProp_value() {
            return prop_value;
        }

        public void setProp_name(String value) {
            this.prop_name = value;
        }

        public void setProp_value(int value) {
            this.prop_value = value;
        }

        @Override
        public int describeContents() {
            return 0;

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.prop_name);
            dest.writeInt(this.prop_value);
        }

        public PropPair() {
        }

        /**
         * Lets code build a pair directly, as updateImageCount does field by field.
         */
        public PropPair(String name, int value) {
            prop_name = name;
            prop_value = value;
        }

        protected PropPair(Parcel in) {
            this.prop_name = in.readString();
            this.prop_value = in.readInt();
        }

        public static final Parcelable.Creator<PropPair> CREATOR = new Parcelable.Creator<PropPair>() {
            @Override
            public PropPair createFromParcel(Parcel source) {
                return new PropPair(source);
            }

            @Override
            public PropPair[] newArray(int size) {
                return new PropPair[size];
            }
        };
    }

    private String title;
    private String url;
    private String mainpic;
    private double price;
    private String price_range;
    private double post_fee;
    private int quantity;
    private String cattype;
    private String prodtype;

    //是否出售
    private boolean in_sale;

    //是否卖家自制0=没有，1=有
    private int is_self;

    //是否支持定制0=不支持，1=支持
    private int is_custom;

    /**
     * Any positive value counts as stowed for isStowed. 0 and negative values count as not stowed.
     */
    private int is_stowed;

    private long itemid;

    private long productid;

    /**
     * isShowSku treats any positive value as true, while getShowSku returns the raw number.
     */
    private int show_sku;

    /**
     * 最大图片支持数
     */
    private int max_pic_count;

    /**
     * 最大文字支持数
     */
    private int max_text_count;

    /**
     * v:v这里每个v是属性名，小v是值
     * 存在多个则用";" 分隔
     */
    private String pv_default;

    /**
     * The four lists are final and created in both constructors. They are still checked for null
     * before use, because parsed JSON can set them to null.
     */
    private final List<ProductProp> item_props;

    private final List<SkuProp> sku_props;

    private final List<PvMapSku> pv_map_sku_list;

    private final List<CustomProp> custom_props;

    //是否分规格
    private boolean sku_item;

    /**
     * Filled from the JSON key member_rights_list. getMaxVipPower scans it.
     */
    @SerializedName("member_rights_list")
    private List<MouldItem.VipPower> vipPowerList;

    private Seller seller;

    /**
     * Takes the largest getMaxPhotoCount over the list, starting from 0, so a negative count never
     * wins. For example, counts 3, 9 and 5 give 9, and a null or empty list gives 0.
     */
    public int getMaxVipPower() {
        int powerMax = 0;
        if (vipPowerList == null || vipPowerList.isEmpty()) {
            return powerMax;
        } else {
            for (MouldItem.VipPower vipPower : vipPowerList) {
                if (vipPower.getMaxPhotoCount() > powerMax) {
                    powerMax = vipPower.getMaxPhotoCount();
                }
            }
        }
        return powerMax;
    }

    /**
     * Requires exact string equality, unlike the pair-by-pair matching in hasPvMatch. For example,
     * "2:20;1:10" does not find a prop stored as "1:10;2:20". A null list or an empty pv gives
     * null.
     */
    public static CustomProp findCustomProp(List<CustomProp> list, String pv) {
        if (list != null && !TextUtils.isEmpty(pv)) {
            for (CustomProp customProp : list) {
                if (pv.equals(customProp.getPv())) {
                    return customProp;
                }
            }
        }
        return null;
    }

    public String getUrl() {
        return url;
    }

    public boolean isInSale() {
        return in_sale;
    }

    /**
     * Any positive is_custom counts as customisable.
     */
    public boolean isCustom() {
        return is_custom > 0;
    }

    public boolean isSelf() {
        return is_self > 0;
    }

    /**
     * True when pv is empty or holds only ";", meaning no spec is selected. Otherwise true when
     * some entry of pv_map_sku_list has every token of pv as one of its pairs, so a partial
     * selection can match.
     */
    public boolean hasPvMatch(String pv) {
        //无规格
        if (TextUtils.isEmpty(pv)) {
            return true;
        }

        if (pv_map_sku_list == null || pv_map_sku_list.isEmpty()) {
            return false;
        }

        // Interior empty tokens survive the split. In "1:10;;2:20" the middle token "" matches
        // every entry through pvHasToken.
        String[] pair = pv.split(";");

        if (pair.length <= 0) {
            return true;
        }

        // A token matches if it equals one pair of the entry's pv. Token order is not
        // checked, entries with a null pv are skipped, and the first matching entry wins.
        for (PvMapSku pvpair : pv_map_sku_list) {
            if (pvpair.getPv() == null) continue;

            boolean match = true;
            for (String token : pair) {
                if (!pvHasToken(pvpair.getPv(), token)) {
                    match = false;
                    break;
                }
            }

            if (match) {
                return true;
            }
        }

        return false;
    }

    public boolean isSkuItem() {
        return sku_item;
    }

    public boolean isStowed() {
        return is_stowed > 0;
    }

    public boolean isShowSku() {
        return show_sku > 0;
    }

    public void setCattype(String cattype) {
        this.cattype = cattype;
    }

    public void setInSale(boolean inSale) {
        this.in_sale = inSale;
    }

    public void setIsSelf(int is_self) {
        this.is_self = is_self;
    }

    public void setIsCustom(int is_custom) {
        this.is_custom = is_custom;
    }

    public void setItemid(long itemid) {
        this.itemid = itemid;
    }

    public void setMainpic(String mainpic) {
        this.mainpic = mainpic;
    }

    public void setMaxPicCount(int max_pic_count) {
        this.max_pic_count = max_pic_count;
    }

    public void setMaxTextCount(int max_text_count) {
        this.max_text_count = max_text_count;
    }

    public void setPostFee(double post_fee) {
        this.post_fee = post_fee;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceRange(String price_range) {
        this.price_range = price_range;
    }

    public void setProdtype(String prodtype) {
        this.prodtype = prodtype;
    }

    public void setProductid(long productid) {
        this.productid = productid;
    }

    public void setPvDefault(String pv_default) {
        this.pv_default = pv_default;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setSeller(Seller seller) {
        this.seller = seller;
    }

    public String getCattype() {
        return cattype;
    }

    public void setSkuItem(boolean sku_item) {
        this.sku_item = sku_item;
    }

    public List<CustomProp> getCustomProps() {
        return custom_props;
    }

    public void setIsStowed(int is_stowed) {
        this.is_stowed = is_stowed;
    }

    /**
     * Walks the pairs in pv order and returns the first resolved value that has a non-empty image
     * URL. Pairs that do not split into exactly two parts, fail to parse, or resolve to nothing
     * are skipped. For example, "1:10;2:20" where value 10 has no image returns value 20.
     */
    public SkuProp.SkuValue findSkuValue(String pv) {

        if (TextUtils.isEmpty(pv) || sku_props == null || sku_props.isEmpty()) {
            return null;
        }


        String[] pairList = pv.split(";");

        if (pairList.length <= 0) {
            return null;
        }

        for (String pair : pairList) {
            if (TextUtils.isEmpty(pair)) continue;
            String[] values = pair.split(":");
            if (values.length == 2) {
                // A parse failure is printed and the loop moves on to the next pair, so one bad
                // pair does not stop the search.
                try {
                    int opId = Integer.parseInt(values[0]);
                    int skuId = Integer.parseInt(values[1]);

                    SkuProp.SkuValue skuValue = findSkuValueById(opId, skuId);

                    if (skuValue == null) continue;

                    if (!TextUtils.isEmpty(skuValue.getImgUrl())) {
                        return skuValue;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public List<ProductProp> getItemProps() {
        return item_props;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getItemid() {
        return itemid;
    }

    /**
     * Refreshes every spec dimension's image flag. parseJson calls it, and objects changed later
     * need it again for the flags to stay accurate.
     */
    public void updateRelationImageFlags() {
        if (sku_props == null || sku_props.isEmpty()) return;

        for (SkuProp skuProp : sku_props) {
            skuProp.updateRelationImageFlag();
        }
    }

    public String getMainpic() {
        return mainpic;
    }

    public int getMaxPicCount() {
        return max_pic_count;
    }

    public int getMaxTextCount() {
        return max_text_count;
    }

    public double getPostFee() {
        return post_fee;
    }

    public double getPrice() {
        return price;
    }

    public String getPriceRange() {
        return price_range;
    }

    public String getProdtype() {
        return prodtype;
    }

    public long getProductid() {
        return productid;
    }

    /**
     * Looks up this product's own custom_props by exact pv string.
     */
    public CustomProp getCustomProp(String pv) {
        return findCustomProp(custom_props, pv);
    }

    /**
     * An empty token counts as present. Any other token must equal a whole ";"-separated pair, so
     * "1:1" does not match inside "1:10".
     */
    private static boolean pvHasToken(String pv, String token) {
        if (token.isEmpty()) {
            return true;
        }
        for (String part : pv.split(";")) {
            if (part.equals(token)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each token must equal one pair of the entry's pv, and an empty pv gives null here rather
     * than a match.
     */
    public PvMapSku findPvMapSku(String pv) {
        if (TextUtils.isEmpty(pv)) {
            return null;
        }

        if (pv_map_sku_list == null || pv_map_sku_list.isEmpty()) {
            return null;
        }

        String[] pair = pv.split(";");

        if (pair.length <= 0) {
            return null;
        }

        // Requires one token per spec dimension, so a partial selection gets null here, unlike in
        // hasPvMatch. With two sku_props, "1:10" gives null. "1:10;;2:20" splits into three tokens
        // and also gives null.
        if (sku_props.size() != pair.length) {
            return null;
        }

        for (PvMapSku pvpair : pv_map_sku_list) {
            if (pvpair.getPv() == null) continue;

            boolean match = true;
            for (String token : pair) {
                if (!pvHasToken(pvpair.getPv(), token)) {
                    match = false;
                    break;
                }
            }

            if (match) {
                return pvpair;
            }
        }

        return null;
    }

    public String getPvDefault() {
        return pv_default;
    }

    public List<PvMapSku> getPvMapSkuList() {
        return pv_map_sku_list;
    }

    public int getQuantity() {
        return quantity;
    }

    public Seller getSeller() {
        return seller;
    }

    public int getShowSku() {
        return show_sku;
    }

    /**
     * Builds "propName:valueName" segments joined by ",", in pv order. For example, "1:10;2:20"
     * with prop 1 Color/10 Red and prop 2 Size/20 L gives "Color:Red,Size:L". It returns null for
     * an empty pv or empty sku_props, and "" when no pair resolves.
     */
    public String buildSkuNames(String pv) {
        String skuDesc = null;

        if (sku_props != null && !sku_props.isEmpty() && !TextUtils.isEmpty(pv)) {
            String[] pairList = pv.split(";");

            if (pairList.length <= 0) {
                return null;
            }

            // Every pair is parsed first, and the names are resolved in a second pass. A malformed
            // pair is dropped without affecting the others.
            ArrayList<SkuSelectorView.SkuIdPair> skuIdPairs = new ArrayList<>(pairList.length);

            for (String pair : pairList) {
                if (TextUtils.isEmpty(pair)) continue;
                String[] values = pair.split(":");
                if (values.length == 2) {
                    try {
                        long opId = Long.parseLong(values[0]);
                        long skuId = Integer.parseInt(values[1]);

                        skuIdPairs.add(new SkuSelectorView.SkuIdPair(opId, skuId));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            skuDesc = "";

            for (SkuSelectorView.SkuIdPair skuIdPair : skuIdPairs) {
                for (SkuProp prop : sku_props) {
                    if (skuIdPair.propId == prop.prop_id) {
                        // Each segment starts with ",". A known prop with an unknown value id
                        // still adds "Name:" with no value name, and a pair whose prop id is
                        // unknown adds nothing.
                        skuDesc = skuDesc.concat(",").concat(prop.prop_name).concat(":");
                        if (prop.values == null) break;

                        for (SkuProp.SkuValue skuValue : prop.values) {
                            if (skuIdPair.valueId == skuValue.value_id) {
                                skuDesc = skuDesc.concat(skuValue.name);
                                break;
                            }
                        }

                        break;
                    }
                }

            }

            // Removes the single leading comma that the first segment brought, so ",Color:Red"
            // becomes "Color:Red".
            if (skuDesc.startsWith(",")) {
                skuDesc = skuDesc.substring(1, skuDesc.length());
            }
        }


        return skuDesc;
    }

    /**
     * Returns the parent product id for a selection, using the same token matching as hasPvMatch.
     * A partial pv therefore gets the first entry that contains all its pairs. It falls back to
     * productid for an empty pv, a missing list, no match, or a matched entry without an item.
     */
    public long getSpuIdForPvs(String pv) {
        if (TextUtils.isEmpty(pv)) {
            return productid;
        }

        if (pv_map_sku_list == null || pv_map_sku_list.isEmpty()) {
            return productid;
        }

        String[] pair = pv.split(";");

        if (pair.length <= 0) {
            return productid;
        }

        for (PvMapSku pvpair : pv_map_sku_list) {
            if (pvpair.getPv() == null) continue;

            boolean match = true;
            for (String token : pair) {
                if (!pvHasToken(pvpair.getPv(), token)) {
                    match = false;
                    break;
                }
            }

            if (match) {
                if (pvpair.sku_item == null) {
                    return productid;
                }
                // spuId is 0 when the item's JSON lacked spu_prodid, and that 0 is returned rather
                // than productid.
                return pvpair.sku_item.spuId;
            }
        }

        return productid;
    }

    public static ProductDetail parseJson(String json) {
        // Gson builds the object through the no-argument constructor, so lists missing from the
        // JSON stay empty rather than null.
        ProductDetail productDetail = new Gson().fromJson(json, ProductDetail.class);

        if (productDetail != null) {
            // Gson does not compute the image flags, so they are set here once, before any caller
            // reads isRelationImage.
            productDetail.updateRelationImageFlags();
        }

        return productDetail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor below reads these fields in this exact sequence. Adding or moving
        // a field means changing both sides together.
        dest.writeString(this.title);
        dest.writeString(this.prodtype);
        dest.writeInt(this.is_custom);
        dest.writeInt(this.is_self);
        dest.writeString(this.url);
        dest.writeString(this.mainpic);
        dest.writeParcelable(this.seller, flags);
        dest.writeByte(this.in_sale ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.price);
        dest.writeString(this.price_range);
        dest.writeDouble(this.post_fee);
        dest.writeInt(this.quantity);
        dest.writeByte(this.sku_item ? (byte) 1 : (byte) 0);
        dest.writeLong(this.productid);
        dest.writeString(this.pv_default);
        dest.writeString(this.cattype);
        dest.writeLong(this.itemid);
        dest.writeInt(this.is_stowed);
        dest.writeInt(this.max_pic_count);
        dest.writeInt(this.max_text_count);
        dest.writeInt(this.show_sku);
        dest.writeList(this.item_props);
        dest.writeList(this.sku_props);
        dest.writeList(this.pv_map_sku_list);
        dest.writeList(this.custom_props);
        dest.writeList(this.vipPowerList);
    }

    /**
     * Finds the first spec dimension with prop id opId, then its first value with id skuId. The
     * int arguments are widened to long for both comparisons. It returns null when either lookup
     * fails.
     */
    public SkuProp.SkuValue findSkuValueById(int opId, int skuId) {

        if (sku_props == null || sku_props.isEmpty()) {
            return null;
        }

        SkuProp skuProp = null;
        for (SkuProp it : sku_props) {
            if (it.getPropId() == opId) {
                skuProp = it;
                break;
            }
        }

        if (skuProp == null) {
            return null;
        }

        return skuProp.findValue(skuId);
    }

    /**
     * The lists start empty so callers and Gson see non-null lists when the JSON omits them.
     */
    public ProductDetail() {
        this.item_props = new ArrayList<>();
        this.sku_props = new ArrayList<>();
        this.pv_map_sku_list = new ArrayList<>();
        this.custom_props = new ArrayList<>();
        this.vipPowerList = new ArrayList<>();
    }

    /**
     * Reads fields in the order writeToParcel wrote them, and creates each list just before
     * readList fills it.
     */
    protected ProductDetail(Parcel in) {
        this.title = in.readString();
        this.prodtype = in.readString();
        this.is_custom = in.readInt();
        this.is_self = in.readInt();
        this.url = in.readString();
        this.mainpic = in.readString();
        this.seller = in.readParcelable(Seller.class.getClassLoader());
        this.in_sale = in.readByte() != 0;
        this.price = in.readDouble();
        this.price_range = in.readString();
        this.post_fee = in.readDouble();
        this.quantity = in.readInt();
        this.sku_item = in.readByte() != 0;
        this.productid = in.readLong();
        this.pv_default = in.readString();
        this.cattype = in.readString();
        this.itemid = in.readLong();
        this.is_stowed = in.readInt();
        this.max_pic_count = in.readInt();
        this.max_text_count = in.readInt();
        this.show_sku = in.readInt();
        this.item_props = new ArrayList<>();
        in.readList(this.item_props, ProductProp.class.getClassLoader());
        this.sku_props = new ArrayList<>();
        in.readList(this.sku_props, SkuProp.class.getClassLoader());
        this.pv_map_sku_list = new ArrayList<>();
        in.readList(this.pv_map_sku_list, PvMapSku.class.getClassLoader());
        this.custom_props = new ArrayList<>();
        in.readList(this.custom_props, CustomProp.class.getClassLoader());
        this.vipPowerList = new ArrayList<>();
        in.readList(this.vipPowerList, MouldItem.VipPower.class.getClassLoader());
    }

    public List<SkuProp> getSkuProps() {
        return sku_props;
    }

    /**
     * Lets Android rebuild a ProductDetail from a Parcel through the protected constructor.
     */
    public static final Creator<ProductDetail> CREATOR = new Creator<ProductDetail>() {
        @Override
        public ProductDetail createFromParcel(Parcel source) {
            return new ProductDetail(source);
        }

        @Override
        public ProductDetail[] newArray(int size) {
            return new ProductDetail[size];
        }
    };
}
