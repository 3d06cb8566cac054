/*
 * Models a main page payload that Gson builds from JSON. It holds lists of banners, promotions,
 * custom products, channels and several template groups, plus five single banners, hot products
 * and a string list. Each nested bean and the outer model also implement Parcelable: every
 * writeToParcel writes fields in a fixed order, and the matching Parcel constructor reads them
 * back in that same order, so the model can move between Android components. After parsing,
 * removeAdBanners, removeHiddenCustoms and assignTemplateTypes prune or tag the lists in place.
 * Getters return the live lists, not copies.
 */
package com.pririto.custom.main;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.article.MusicCategory;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.common.CmdHelper;

import java.util.ArrayList;
import java.util.List;

public class MainPageModel  implements ApiBean, Parcelable {

    /**
     * One banner entry; its type string decides isAd, and its cmd is a nested Parcelable carried
     * along when the banner is parceled.
     */
    public static class MainBanner implements ApiBean, Parcelable {
        private String type;
        private String url;
        private String pic;
        private int width;
        private int height;

        private CmdHelper.CmdDetail cmd;

        public CmdHelper.CmdDetail getCmd() {
            return cmd;
        }

        public void setCmd(CmdHelper.CmdDetail cmd) {
            this.cmd = cmd;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }


        public String getPic() {
            return pic;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        /**
         * The literal is the receiver, so a null or missing type gives false instead of throwing,
         * and the match ignores case: "ad" and "AD" both count.
         */
        public boolean isAd() {
            return "ad".equalsIgnoreCase(type);
        }

        /**
         * Builds a new Gson on each call; malformed JSON makes Gson throw JsonSyntaxException
         * rather than return a partial banner.
         */
        public static MainBanner fromJson(String json) {
            return new Gson().fromJson(json, MainBanner.class);
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Parcel stores no field names, so the Parcel constructor must read type, url, pic,
            // width, height, cmd in exactly this order; swapping two writes would, for example,
            // put the url text into type.
            dest.writeString(this.type);
            dest.writeString(this.url);
            dest.writeString(this.pic);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeParcelable(this.cmd, flags);
        }

        public MainBanner() {
        }

        /**
         * Reached through CREATOR and mirrors writeToParcel step by step.
         */
        protected MainBanner(Parcel in) {
            this.type = in.readString();
            this.url = in.readString();
            this.pic = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            // The class loader lets the Parcel locate the nested cmd class when rebuilding it; a
            // cmd written as null reads back as null.
            this.cmd = in.readParcelable(CmdHelper.CmdDetail.class.getClassLoader());
        }

        /**
         * Android looks up this static field named CREATOR to rebuild banners, including inside
         * lists read by createTypedArrayList.
         */
        public static final Creator<MainBanner> CREATOR = new Creator<MainBanner>() {
            @Override
            public MainBanner createFromParcel(Parcel source) {
                return new MainBanner(source);
            }

            @Override
            public MainBanner[] newArray(int size) {
                return new MainBanner[size];
            }
        };
    }

    /**
     * A promotion entry laid out like MainBanner but without a type field, so it has no ad check.
     */
    public static class MainActive implements ApiBean, Parcelable {
        private String url;
        private String pic;
        private int width;
        private int height;

        private CmdHelper.CmdDetail cmd;

        public CmdHelper.CmdDetail getCmd() {
            return cmd;
        }

        public void setCmd(CmdHelper.CmdDetail cmd) {
            this.cmd = cmd;
        }

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }

        public static MainActive fromJson(String json) {
            return new Gson().fromJson(json, MainActive.class);
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is url, pic, width, height, cmd, and MainActive(Parcel) reads the same
            // sequence.
            dest.writeString(this.url);
            dest.writeString(this.pic);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeParcelable(this.cmd, flags);
        }

        public MainActive() {
        }

        protected MainActive(Parcel in) {
            this.url = in.readString();
            this.pic = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.cmd = in.readParcelable(CmdHelper.CmdDetail.class.getClassLoader());
        }

        public static final Creator<MainActive> CREATOR = new Creator<MainActive>() {
            @Override
            public MainActive createFromParcel(Parcel source) {
                return new MainActive(source);
            }

            @Override
            public MainActive[] newArray(int size) {
                return new MainActive[size];
            }
        };
    }

    /**
     * A custom product entry whose hide value, taken from the JSON key icon_hide, drives
     * removeHiddenCustoms.
     */
    public static class CustomProduct implements ApiBean, Parcelable {
        private long productid;
        private String prodtype;
        private String url;
        private String pic;
        private int width;
        private int height;
        private CmdHelper.CmdDetail cmd;
        /**
         * When the key is missing, hide stays 0, which keeps the product in the list during
         * removeHiddenCustoms.
         */
        @SerializedName("icon_hide")
        private int hide;

        public int getHide() {
            return hide;
        }

        public CmdHelper.CmdDetail getCmd() {
            return cmd;
        }

        public void setCmd(CmdHelper.CmdDetail cmd) {
            this.cmd = cmd;
        }

        public long getProductId() {
            return productid;
        }

        /**
         * Returns the same productid value as getProductId.
         */
        public long getProductIdValue() {
            return productid;
        }

        public String getPic() {
            return pic;
        }

        public String getProdtype() {
            return prodtype;
        }

        public String getUrl() {
            return url;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public static CustomProduct fromJson(String json) {
            return new Gson().fromJson(json, CustomProduct.class);
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setProdtype(String prodtype) {
            this.prodtype = prodtype;
        }

        public void setProductid(long productid) {
            this.productid = productid;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // productid goes first as a long and hide sits between height and cmd;
            // CustomProduct(Parcel) reads each value from the same slot.
            dest.writeLong(this.productid);
            dest.writeString(this.prodtype);
            dest.writeString(this.url);
            dest.writeString(this.pic);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeInt(this.hide);
            dest.writeParcelable(this.cmd, flags);
        }

        public CustomProduct() {
        }

        protected CustomProduct(Parcel in) {
            this.productid = in.readLong();
            this.prodtype = in.readString();
            this.url = in.readString();
            this.pic = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.hide = in.readInt();
            this.cmd = in.readParcelable(CmdHelper.CmdDetail.class.getClassLoader());
        }

        public static final Creator<CustomProduct> CREATOR = new Creator<CustomProduct>() {
            @Override
            public CustomProduct createFromParcel(Parcel source) {
                return new CustomProduct(source);
            }

            @Override
            public CustomProduct[] newArray(int size) {
                return new CustomProduct[size];
            }
        };
    }

    /**
     * A channel entry with a numeric itemid, a type and a title, and no cmd.
     */
    public static class MainChannel implements ApiBean, Parcelable {
        private long itemid;
        private String type;
        private String title;

        public long getItemid() {
            return itemid;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public static MainChannel fromJson(String json) {
            return new Gson().fromJson(json, MainChannel.class);
        }

        public void setItemid(long itemid) {
            this.itemid = itemid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is itemid, type, title, mirrored by MainChannel(Parcel).
            dest.writeLong(this.itemid);
            dest.writeString(this.type);
            dest.writeString(this.title);
        }

        public MainChannel() {
        }

        protected MainChannel(Parcel in) {
            this.itemid = in.readLong();
            this.type = in.readString();
            this.title = in.readString();
        }

        public static final Creator<MainChannel> CREATOR = new Creator<MainChannel>() {
            @Override
            public MainChannel createFromParcel(Parcel source) {
                return new MainChannel(source);
            }

            @Override
            public MainChannel[] newArray(int size) {
                return new MainChannel[size];
            }
        };
    }

    /**
     * A template bean shared by four of the model's lists. After assignTemplateTypes runs,
     * productType records which list an item belongs to. Unlike the beans above, it does not
     * implement ApiBean.
     */
    public static class AlbumTemplateBean implements Parcelable {

        @SerializedName("templateno")
        private String templateNo;
        @SerializedName("tname")
        private String templateName;
        @SerializedName("thumbpic")
        private String thumbPic;
        /**
         * A value that arrives in JSON under productType is overwritten by assignTemplateTypes for
         * items in the four album lists.
         */
        @SerializedName("productType")
        private String productType;
        @SerializedName("is_top")
        private int isTop;
        @SerializedName("memberlevel")
        private int memberLevel;
        @SerializedName("is_new")
        private int isNew;
        @SerializedName("playurl")
        private String playUrl;

        public String getPlayUrl() {
            return playUrl;
        }

        public String getProductType() {
            return productType;
        }

        public String getTemplateNo() {
            return templateNo;
        }

        public String getThumbPic() {
            return thumbPic;
        }

        public String getTemplateName() {
            return templateName;
        }

        public int getMemberLevel() {
            return memberLevel;
        }

        /**
         * Any positive stored value counts as true: 1 gives true, while 0 or -1 gives false.
         */
        public boolean isNew() {
            return isNew > 0;
        }

        public boolean isTop() {
            return isTop > 0;
        }

        public void setProductType(String productType) {
            this.productType = productType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order differs from the declaration order, with playUrl before productType;
            // the Parcel constructor follows this write order, not the field order.
            dest.writeString(this.templateNo);
            dest.writeString(this.templateName);
            dest.writeString(this.thumbPic);
            dest.writeString(this.playUrl);
            dest.writeString(this.productType);
            dest.writeInt(this.isTop);
            dest.writeInt(this.memberLevel);
            dest.writeInt(this.isNew);
        }

        public AlbumTemplateBean() {
        }

        protected AlbumTemplateBean(Parcel in) {
            this.templateNo = in.readString();
            this.templateName = in.readString();
            this.thumbPic = in.readString();
            this.playUrl = in.readString();
            this.productType = in.readString();
            this.isTop = in.readInt();
            this.memberLevel = in.readInt();
            this.isNew = in.readInt();
        }

        public static final Creator<AlbumTemplateBean> CREATOR = new Creator<AlbumTemplateBean>() {
            @Override
            public AlbumTemplateBean createFromParcel(Parcel source) {
                return new AlbumTemplateBean(source);
            }

            @Override
            public AlbumTemplateBean[] newArray(int size) {
                return new AlbumTemplateBean[size];
            }
        };
    }

    /**
     * An article template that carries a productId but has no productType or isNew;
     * assignTemplateTypes never touches it.
     */
    public static class ArticleTemplateBean implements Parcelable {
        @SerializedName("templateno")
        private String templateNo;
        @SerializedName("tname")
        private String templateName;
        @SerializedName("thumbpic")
        private String thumbPic;
        @SerializedName("playurl")
        private String playUrl;
        @SerializedName("productid")
        private long productId;
        @SerializedName("is_top")
        private int isTop;
        @SerializedName("memberlevel")
        private int memberLevel;

        public String getPlayUrl() {
            return playUrl;
        }

        public long getProductId() {
            return productId;
        }

        public String getTemplateNo() {
            return templateNo;
        }

        public String getThumbPic() {
            return thumbPic;
        }

        public String getTemplateName() {
            return templateName;
        }

        public int getMemberLevel() {
            return memberLevel;
        }

        /**
         * Only a positive is_top value counts as true.
         */
        public boolean isTop() {
            return isTop > 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is templateNo, templateName, thumbPic, playUrl, productId, isTop, memberLevel,
            // and the Parcel constructor reads the same sequence.
            dest.writeString(this.templateNo);
            dest.writeString(this.templateName);
            dest.writeString(this.thumbPic);
            dest.writeString(this.playUrl);
            dest.writeLong(this.productId);
            dest.writeInt(this.isTop);
            dest.writeInt(this.memberLevel);
        }

        public ArticleTemplateBean() {
        }

        protected ArticleTemplateBean(Parcel in) {
            this.templateNo = in.readString();
            this.templateName = in.readString();
            this.thumbPic = in.readString();
            this.playUrl = in.readString();
            this.productId = in.readLong();
            this.isTop = in.readInt();
            this.memberLevel = in.readInt();
        }

        public static final Creator<ArticleTemplateBean> CREATOR = new Creator<ArticleTemplateBean>() {
            @Override
            public ArticleTemplateBean createFromParcel(Parcel source) {
                return new ArticleTemplateBean(source);
            }

            @Override
            public ArticleTemplateBean[] newArray(int size) {
                return new ArticleTemplateBean[size];
            }
        };
    }

    /**
     * A hot product entry with a title, picture, url and productId.
     */
    public static class PhotoFrameBean implements Parcelable {
        @SerializedName("title")
        private String title;
        @SerializedName("pic")
        private String pic;
        @SerializedName("url")
        private String url;
        @SerializedName("productid")
        private long productId;

        public String getPic() {
            return pic;
        }

        public long getProductId() {
            return productId;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Order is title, pic, url, productId, mirrored by PhotoFrameBean(Parcel).
            dest.writeString(this.title);
            dest.writeString(this.pic);
            dest.writeString(this.url);
            dest.writeLong(this.productId);
        }

        public PhotoFrameBean() {
        }

        protected PhotoFrameBean(Parcel in) {
            this.title = in.readString();
            this.pic = in.readString();
            this.url = in.readString();
            this.productId = in.readLong();
        }

        public static final Creator<PhotoFrameBean> CREATOR = new Creator<PhotoFrameBean>() {
            @Override
            public PhotoFrameBean createFromParcel(Parcel source) {
                return new PhotoFrameBean(source);
            }

            @Override
            public PhotoFrameBean[] newArray(int size) {
                return new PhotoFrameBean[size];
            }
        };
    }

    /**
     * Lists start empty, so a payload that lacks a key still yields an empty list. An explicit
     * JSON null, or a null passed to a setter, leaves the field null, which is why the prune and
     * tag methods check for null.
     */
    @SerializedName("banners")
    private ArrayList<MainBanner> banners = new ArrayList<>();
    @SerializedName("promotions")
    private ArrayList<MainActive> promotions = new ArrayList<>();
    @SerializedName("customs")
    private ArrayList<CustomProduct> customs = new ArrayList<>();
    @SerializedName("cats")
    private ArrayList<MainChannel> cats = new ArrayList<>();
    /**
     * Each tpls_ key fills its own list; four of these lists share AlbumTemplateBean.
     */
    @SerializedName("tpls_musicalbum")
    private ArrayList<AlbumTemplateBean> musicAlbumTemplates = new ArrayList<>();
    /**
     * Unlike the other template lists, this list holds MusicCategory.Music items and is rebuilt
     * through Music.CREATOR.
     */
    @SerializedName("tpls_mvalbum")
    private ArrayList<MusicCategory.Music> mvTemplates = new ArrayList<>();
    @SerializedName("tpls_tuwen")
    private ArrayList<ArticleTemplateBean> articleTemplates = new ArrayList<>();
    @SerializedName("tpls_pb")
    private ArrayList<AlbumTemplateBean> booksTemplates = new ArrayList<>();
    @SerializedName("tpls_textalbum")
    private ArrayList<AlbumTemplateBean> textAlbumTemplates = new ArrayList<>();
    @SerializedName("tpls_qw")
    private ArrayList<AlbumTemplateBean> qwTemplates = new ArrayList<>();
    /**
     * The JSON key inner1 fills the field named inner, while inner2 to inner5 keep their numbers.
     * None of the five has an initializer, so a missing key leaves it null.
     */
    @SerializedName("inner1")
    private MainBanner inner;

    @SerializedName("inner2")
    private MainBanner inner2;

    @SerializedName("inner3")
    private MainBanner inner3;

    @SerializedName("inner4")
    private MainBanner inner4;

    @SerializedName("inner5")
    private MainBanner inner5;

    @SerializedName("hotprods")
    private ArrayList<PhotoFrameBean> hotProds = new ArrayList<>();
    /**
     * Filled from the JSON key sortdef and parceled as a plain string list.
     */
    @SerializedName("sortdef")
    private ArrayList<String> sort = new ArrayList<>();

    public MainBanner getInner() {
        return inner;
    }

    public MainBanner getInner2() {
        return inner2;
    }

    public MainBanner getInner3() {
        return inner3;
    }

    public MainBanner getInner4() {
        return inner4;
    }

    public MainBanner getInner5() {
        return inner5;
    }

    public ArrayList<AlbumTemplateBean> getTextAlbumTemplates() {
        return textAlbumTemplates;
    }

    public ArrayList<AlbumTemplateBean> getQwTemplates() {
        return qwTemplates;
    }

    public ArrayList<AlbumTemplateBean> getBooksTemplates() {
        return booksTemplates;
    }

    public ArrayList<ArticleTemplateBean> getArticleTemplates() {
        return articleTemplates;
    }

    public ArrayList<MusicCategory.Music> getMvTemplates() {
        return mvTemplates;
    }

    public ArrayList<AlbumTemplateBean> getMusicAlbumTemplates() {
        return musicAlbumTemplates;
    }

    /**
     * Returns the live list behind a List type, so edits made through it change the model.
     */
    public List<MainBanner> getBanners() {
        return banners;
    }

    public List<MainChannel> getCats() {
        return cats;
    }

    public ArrayList<PhotoFrameBean> getHotProds() {
        return hotProds;
    }

    public ArrayList<CustomProduct> getCustoms() {
        return customs;
    }

    public List<MainActive> getPromotions() {
        return promotions;
    }

    public ArrayList<String> getSort() {
        return sort;
    }

    /**
     * Ad banners are collected first and removed afterwards, because removing inside the for-each
     * loop would throw ConcurrentModificationException. MainBanner keeps Object equality, so
     * removeAll removes exactly the instances collected. Example: types "ad", "image", "Ad" leave
     * only the "image" banner.
     */
    public void removeAdBanners() {
        if (null != banners) {
            if (!banners.isEmpty()) {
                List<MainBanner> adbanners = new ArrayList<>();
                for (MainBanner banner : banners) {
                    if (banner.isAd()) {
                        adbanners.add(banner);
                    }
                }
                banners.removeAll(adbanners);
            }
        }
    }

    /**
     * Uses the same collect-then-remove pattern, with hide above zero marking a product as hidden.
     * Example: hide values 0, 1, 2 keep only the first product. An empty list loops zero times and
     * changes nothing.
     */
    public void removeHiddenCustoms() {
        if (null != customs) {
            List<CustomProduct> hiddenCustoms = new ArrayList<>();
            for (CustomProduct custom : customs) {
                if (custom.getHide() > 0) {
                    hiddenCustoms.add(custom);
                }
            }
            if (!hiddenCustoms.isEmpty()) {
                customs.removeAll(hiddenCustoms);
            }
        }
    }

    /**
     * The setters store the caller's list itself, so a later prune also changes that caller's
     * list.
     */
    public void setCustoms(ArrayList<CustomProduct> customs) {
        this.customs = customs;
    }

    public void setBanners(ArrayList<MainBanner> banners) {
        this.banners = banners;
    }

    public void setCats(ArrayList<MainChannel> cats) {
        this.cats = cats;
    }

    public void setPromotions(ArrayList<MainActive> promotions) {
        this.promotions = promotions;
    }

    /**
     * Returns the model exactly as parsed; no prune or tag method runs here, so a caller must
     * apply them to the result if wanted.
     */
    public static MainPageModel fromJson(String json) {
        return new Gson().fromJson(json, MainPageModel.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is ten typed lists, five single banners, hot products, then sort strings,
        // and MainPageModel(Parcel) reads it in the same order. A null list is written as a -1
        // length and reads back as null; a null banner reads back as null.
        dest.writeTypedList(this.banners);
        dest.writeTypedList(this.promotions);
        dest.writeTypedList(this.customs);
        dest.writeTypedList(this.cats);
        dest.writeTypedList(this.musicAlbumTemplates);
        dest.writeTypedList(this.mvTemplates);
        dest.writeTypedList(this.articleTemplates);
        dest.writeTypedList(this.booksTemplates);
        dest.writeTypedList(this.textAlbumTemplates);
        dest.writeTypedList(this.qwTemplates);
        dest.writeParcelable(this.inner, flags);
        dest.writeParcelable(this.inner2, flags);
        dest.writeParcelable(this.inner3, flags);
        dest.writeParcelable(this.inner4, flags);
        dest.writeParcelable(this.inner5, flags);
        dest.writeTypedList(this.hotProds);
        dest.writeStringList(this.sort);
    }

    /**
     * Stamps productType by list, overwriting any JSON value: musicalbum, textalbum, photobook and
     * qwvideo. Call it after fromJson. Because productType is parceled, the tags persist through
     * Parcel copies. articleTemplates and mvTemplates are left unchanged.
     */
    public void assignTemplateTypes() {
        if (null != musicAlbumTemplates ){
            for (AlbumTemplateBean musicAlbumTemplate : musicAlbumTemplates) {
                musicAlbumTemplate.setProductType("musicalbum");
            }
        }

        if (null != textAlbumTemplates ){
            for (AlbumTemplateBean musicAlbumTemplate : textAlbumTemplates) {
                musicAlbumTemplate.setProductType("textalbum");
            }
        }
        if (null != booksTemplates ){
            for (AlbumTemplateBean musicAlbumTemplate : booksTemplates) {
                musicAlbumTemplate.setProductType("photobook");
            }
        }
        if (null != qwTemplates ){
            for (AlbumTemplateBean musicAlbumTemplate : qwTemplates) {
                musicAlbumTemplate.setProductType("qwvideo");
            }
        }
    }

    /**
     * The static CREATOR that Android uses to rebuild the whole model from a Parcel.
     */
    public static final Parcelable.Creator<MainPageModel> CREATOR = new Parcelable.Creator<MainPageModel>() {
        @Override
        public MainPageModel createFromParcel(Parcel source) {
            return new MainPageModel(source);
        }

        @Override
        public MainPageModel[] newArray(int size) {
            return new MainPageModel[size];
        }
    };

    public MainPageModel() {
    }

    /**
     * Each createTypedArrayList replaces the initial empty list, so a list that was written as
     * null becomes null here instead of empty.
     */
    protected MainPageModel(Parcel in) {
        this.banners = in.createTypedArrayList(MainBanner.CREATOR);
        this.promotions = in.createTypedArrayList(MainActive.CREATOR);
        this.customs = in.createTypedArrayList(CustomProduct.CREATOR);
        this.cats = in.createTypedArrayList(MainChannel.CREATOR);
        this.musicAlbumTemplates = in.createTypedArrayList(AlbumTemplateBean.CREATOR);
        this.mvTemplates = in.createTypedArrayList(MusicCategory.Music.CREATOR);
        this.articleTemplates = in.createTypedArrayList(ArticleTemplateBean.CREATOR);
        this.booksTemplates = in.createTypedArrayList(AlbumTemplateBean.CREATOR);
        this.textAlbumTemplates = in.createTypedArrayList(AlbumTemplateBean.CREATOR);
        this.qwTemplates = in.createTypedArrayList(AlbumTemplateBean.CREATOR);
        this.inner = in.readParcelable(MainBanner.class.getClassLoader());
        this.inner2 = in.readParcelable(MainBanner.class.getClassLoader());
        this.inner3 = in.readParcelable(MainBanner.class.getClassLoader());
        this.inner4 = in.readParcelable(MainBanner.class.getClassLoader());
        this.inner5 = in.readParcelable(MainBanner.class.getClassLoader());
        this.hotProds = in.createTypedArrayList(PhotoFrameBean.CREATOR);
        this.sort = in.createStringArrayList();
    }
}
