/*
 * Describes one paragraph of a work: its text and style flags, an image (server ID, URL, hash,
 * local and cached paths), an optional map location with its picture, and an optional video.
 * Instances come from JSON via Gson, from a local path and text, from a server ArticleSection, as
 * a partial copy of another section, or from the all-field constructor. They pass between Android
 * components as a Parcelable. Every construction path that is not given a uuid makes a fresh one,
 * so two sections share a uuid only when one was copied, parcelled or read from JSON carrying it.
 */
package com.pririto.custom.article;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.util.MoneyFormatter;

import java.util.UUID;

/**
 * 作品内容段落
 */
public class SectionModel implements Parcelable, ApiBean {
    // 字段名称与JSON字段对应，不能任意改变字段名称！！！！
    // 段落ID
    private Long id;
    // 段落ID，自动生成
    private String uuid;
    // 所属作品流水号
    private String workNo;
    // 段落文字内容
    private String text;
    // 文字是否加粗
    private int text_bold;
    // 文字是否加大
    private int text_large;
    // 文字对齐方式
    private int text_align;
    // 文字颜色
    private int text_color;
    // 图片服务器上ID
    private long img_id;
    // 图片对应URL地址
    private String img_url;
    // 图片HASH
    private String img_hash;
    // 图片对应的本地路径
    private String img_local;
    // 图片处理后本地缓存路径
    private String img_cache;

    // 段落状态
    private int state;
    // 本地图片索引
    private int local_index;
    // 所属父项的key
    private long parent_key;
    // 图片原图片地址
    private String orig_img_url;

    // 位置信息
    private double locationLat;
    /**
     * The two coordinates also mark whether a location exists: when both are exactly 0, the
     * section counts as having none (see hasLocation).
     */
    private double locationLng;
    private String locationName;
    private String locationAddr;
    // 本地位置图片文件
    private String locationPicFile;
    // 位置图片在OSS上的路径
    private String locationPicOssKey;
    // 位置图片的网络地址
    private String locationPicUrl;

    // 视频信息
    private String videoFile;
    private String videoUrl;
    private String videoPicFile;
    private String videoPicUrl;
    /**
     * The ArticleSection constructor fills this from the server video's thirdtype; otherwise it
     * stays 0 unless set.
     */
    private int videoSrcType;

    public int getVideoSrcType() {
        return videoSrcType;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getWorkNo() {
        return workNo;
    }

    /**
     * True when either coordinate is non-zero. Example: lat 0 and lng 113.2 gives true, while
     * exactly (0, 0) counts as no location, even though it is a real point.
     */
    public boolean hasLocation() {
        return 0 != locationLat || 0 != locationLng;
    }

    /**
     * Treats null and empty text as the same. Example: "" against null gives true, and "a" against
     * null gives false. A null section is never the same. Otherwise the comparison is exact and
     * case-sensitive.
     */
    public boolean isSameText(SectionModel sec) {
        if (sec == null)
            return false;

        if (TextUtils.isEmpty(text)) {
            return TextUtils.isEmpty(sec.text);
        }
        else {
            return text.equals(sec.text);
        }
    }

    /**
     * Either a remote URL or a local file is enough for the section to count as having a video.
     */
    public boolean hasVideo() {
        return !TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(videoFile);
    }

    /**
     * Gson also calls this no-argument constructor when parsing. A uuid made here survives only if
     * the JSON has no uuid of its own.
     */
    public SectionModel() {
        this.uuid = MoneyFormatter.encode(UUID.randomUUID().toString());
    }

    /**
     * A new Gson instance is created on each call, and JSON keys map to the field names as
     * declared, which is why those names must not change.
     */
    public static SectionModel fromJson(String jsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(jsonStr, SectionModel.class);
    }

    /**
     * Copies only the identity, text, style, image, state, index, parent and original-image
     * fields. Location and video fields stay at 0 or null in the copy, and the uuid is shared with
     * the source. A null source gives an empty section with a fresh uuid.
     */
    public SectionModel(SectionModel section) {
        if (null==section) {
            this.uuid = MoneyFormatter.encode(UUID.randomUUID().toString());
            return;
        }

        this.id = section.id;
        this.uuid = section.uuid;
        this.workNo = section.workNo;
        this.text = section.text;
        this.text_bold = section.text_bold;
        this.text_large = section.text_large;
        this.text_align = section.text_align;
        this.text_color = section.text_color;
        this.img_id = section.img_id;
        this.img_url = section.img_url;
        this.img_hash = section.img_hash;
        this.img_local = section.img_local;
        this.state = section.state;
        this.local_index = section.local_index;
        this.img_cache = section.img_cache;
        this.parent_key = section.parent_key;
        this.orig_img_url = section.orig_img_url;
    }

    /**
     * For a section created from a local image: index is stored as local_index, and nothing else
     * besides the new uuid is set.
     */
    public SectionModel(String localPath, int index, String text) {
        this.uuid = MoneyFormatter.encode(UUID.randomUUID().toString());
        this.img_local = localPath;
        this.local_index = index;
        this.text = text;
    }

    /**
     * Builds a new local section from server data with a fresh uuid. Text, image and
     * original-image values are copied, and location and video are copied when present.
     */
    public SectionModel(ArticleSection article) {
        this.uuid = MoneyFormatter.encode(UUID.randomUUID().toString());
        this.text = article.getText();
        this.img_id = article.getImgId();
        this.img_url = article.getImgUrl();
        this.orig_img_url = article.getOrigImgUrl();

        ReqSyncWork.Location loc = article.getLoc();
        if (loc != null) {
            // An empty coordinate string becomes 0. A non-numeric string makes Double.parseDouble
            // throw NumberFormatException, which leaves the constructor.
            this.locationLat = TextUtils.isEmpty(loc.lat) ? 0 : Double.parseDouble(loc.lat);
            this.locationLng = TextUtils.isEmpty(loc.lng) ? 0 : Double.parseDouble(loc.lng);
            this.locationName = loc.name;
            this.locationAddr = loc.addr;
            this.locationPicUrl = loc.pic;
        }

        // Without a server video object, the video fields stay null and the source type stays 0.
        ReqSyncWork.Video video = article.getVideo();
        if (video != null) {
            this.videoUrl = video.url;
            this.videoPicUrl = video.pic;
            this.videoSrcType = video.thirdtype;
        }
    }

    public Long getId() {
        return id;
    }

    public String getImgCache() {
        return img_cache;
    }

    public String getImgHash() {
        return img_hash;
    }

    public long getImgId() {
        return img_id;
    }

    public String getImgLocal() {
        return img_local;
    }

    public String getImgUrl() {
        return img_url;
    }

    public int getLocalIndex() {
        return local_index;
    }

    public String getLocationAddr() {
        return locationAddr;
    }

    public double getLocationLat() {
        return locationLat;
    }

    public double getLocationLng() {
        return locationLng;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getLocationPicFile() {
        return locationPicFile;
    }

    public String getLocationPicOssKey() {
        return locationPicOssKey;
    }

    public String getLocationPicUrl() {
        return locationPicUrl;
    }

    public String getOrigImgUrl() {
        return orig_img_url;
    }

    public long getParentKey() {
        return parent_key;
    }

    public int getState() {
        return state;
    }

    public String getText() {
        return text;
    }

    public int getTextAlign() {
        return text_align;
    }

    public int getTextBold() {
        return text_bold;
    }

    public int getTextColor() {
        return text_color;
    }

    public int getTextLarge() {
        return text_large;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImgCache(String imgCache) {
        this.img_cache = imgCache;
    }

    public void setImgHash(String imgHash) {
        this.img_hash = imgHash;
    }

    public void setImgId(long imgId) {
        this.img_id = imgId;
    }


    public void setImgLocal(String imgLocal) {
        this.img_local = imgLocal;
    }


    public void setImgUrl(String imgUrl) {
        this.img_url = imgUrl;
    }


    public void setLocalIndex(int localIndex) {
        this.local_index = localIndex;
    }


    public void setLocationAddr(String locationAddr) {
        this.locationAddr = locationAddr;
    }


    public void setLocationLat(double locationLat) {
        this.locationLat = locationLat;
    }


    public void setLocationLng(double locationLng) {
        this.locationLng = locationLng;
    }


    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }


    public void setLocationPicFile(String locationPicFile) {
        this.locationPicFile = locationPicFile;
    }


    public void setLocationPicOssKey(String locationPicOssKey) {
        this.locationPicOssKey = locationPicOssKey;
    }


    public void setLocationPicUrl(String locationPicUrl) {
        this.locationPicUrl = locationPicUrl;
    }


    public void setOrigImgUrl(String origImgUrl) {
        this.orig_img_url = origImgUrl;
    }


    public void setParentKey(long parentKey) {
        this.parent_key = parentKey;
    }


    public void setState(int state) {
        this.state = state;
    }


    public void setText(String text) {
        this.text = text;
    }


    public void setTextAlign(int textAlign) {
        this.text_align = textAlign;
    }


    public void setTextBold(int textBold) {
        this.text_bold = textBold;
    }


    public void setTextColor(int textColor) {
        this.text_color = textColor;
    }


    public void setTextLarge(int textLarge) {
        this.text_large = textLarge;
    }


    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public String getVideoPicFile() {
        return videoPicFile;
    }

    public String getVideoPicUrl() {
        return videoPicUrl;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public void setVideoPicFile(String videoPicFile) {
        this.videoPicFile = videoPicFile;
    }

    public void setVideoPicUrl(String videoPicUrl) {
        this.videoPicUrl = videoPicUrl;
    }

    public void setVideoSrcType(int videoSrcType) {
        this.videoSrcType = videoSrcType;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }

    /**
     * Null img_url prints as empty quotes, while the other null fields print as the text null.
     */
    @NonNull
    @Override
    public String toString() {
        return "SectionModel{" +
                " id='" + id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", img_url='" + (img_url == null ? "" : img_url) + '\'' +
                ", img_local='" + img_local + '\'' +
                ", img_id='" + img_id + '\'' +
                '}';
    }

    /**
     * The video parameters come in the order picture file, picture URL, file, URL, which differs
     * from the field and parcel order. Callers must pass them by this list.
     */
    public SectionModel(Long id, String uuid, String workNo, String text, int text_bold, int text_large, int text_align, int text_color, long img_id, String img_url, String img_hash, String img_local, String img_cache, int state, int local_index, long parent_key, String orig_img_url, double locationLat, double locationLng, String locationName, String locationAddr, String locationPicFile, String locationPicOssKey, String locationPicUrl, String videoPicFile, String videoPicUrl, String videoFile, String videoUrl, int videoSrcType) {

        this.id = id;
        this.uuid = uuid;
        this.workNo = workNo;
        this.text = text;
        this.text_bold = text_bold;
        this.text_large = text_large;
        this.text_align = text_align;
        this.text_color = text_color;
        this.img_id = img_id;
        this.img_url = img_url;
        this.img_hash = img_hash;
        this.img_local = img_local;
        this.img_cache = img_cache;
        this.state = state;
        this.local_index = local_index;
        this.parent_key = parent_key;
        this.orig_img_url = orig_img_url;

        this.locationLat = locationLat;
        this.locationLng = locationLng;
        this.locationName = locationName;
        this.locationAddr = locationAddr;
        this.locationPicFile = locationPicFile;
        this.locationPicOssKey = locationPicOssKey;
        this.locationPicUrl = locationPicUrl;

        this.videoPicFile = videoPicFile;
        this.videoPicUrl = videoPicUrl;
        this.videoFile = videoFile;
        this.videoUrl = videoUrl;
        this.videoSrcType = videoSrcType;
    }

    /**
     * Returns 0 because the parcel holds only plain values and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields are written in a fixed order that the Parcel constructor reads back one by one.
     * Adding, removing or reordering a field here needs the same change there, or every later
     * value shifts into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used because id is a nullable Long, and this keeps a null id through the
        // round trip, which a plain writeLong could not.
        dest.writeValue(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.workNo);
        dest.writeString(this.text);
        dest.writeInt(this.text_bold);
        dest.writeInt(this.text_large);
        dest.writeInt(this.text_align);
        dest.writeInt(this.text_color);
        dest.writeLong(this.img_id);
        dest.writeString(this.img_url);
        dest.writeString(this.img_hash);
        dest.writeString(this.img_local);
        dest.writeString(this.img_cache);
        dest.writeInt(this.state);
        dest.writeInt(this.local_index);
        dest.writeLong(this.parent_key);
        dest.writeString(this.orig_img_url);
        dest.writeDouble(this.locationLat);
        dest.writeDouble(this.locationLng);
        dest.writeString(this.locationName);
        dest.writeString(this.locationAddr);
        dest.writeString(this.locationPicFile);
        dest.writeString(this.locationPicOssKey);
        dest.writeString(this.locationPicUrl);
        dest.writeString(this.videoFile);
        dest.writeString(this.videoUrl);
        dest.writeString(this.videoPicFile);
        dest.writeString(this.videoPicUrl);
        dest.writeInt(this.videoSrcType);
    }

    /**
     * Reads exactly in writeToParcel's order. The uuid comes from the parcel, so no new one is
     * generated.
     */
    protected SectionModel(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.uuid = in.readString();
        this.workNo = in.readString();
        this.text = in.readString();
        this.text_bold = in.readInt();
        this.text_large = in.readInt();
        this.text_align = in.readInt();
        this.text_color = in.readInt();
        this.img_id = in.readLong();
        this.img_url = in.readString();
        this.img_hash = in.readString();
        this.img_local = in.readString();
        this.img_cache = in.readString();
        this.state = in.readInt();
        this.local_index = in.readInt();
        this.parent_key = in.readLong();
        this.orig_img_url = in.readString();
        this.locationLat = in.readDouble();
        this.locationLng = in.readDouble();
        this.locationName = in.readString();
        this.locationAddr = in.readString();
        this.locationPicFile = in.readString();
        this.locationPicOssKey = in.readString();
        this.locationPicUrl = in.readString();
        this.videoFile = in.readString();
        this.videoUrl = in.readString();
        this.videoPicFile = in.readString();
        this.videoPicUrl = in.readString();
        this.videoSrcType = in.readInt();
    }

    /**
     * Android's Parcelable contract needs this static CREATOR to rebuild sections, including
     * arrays of a given size, from a parcel.
     */
    public static final Creator<SectionModel> CREATOR = new Creator<SectionModel>() {
        @Override
        public SectionModel createFromParcel(Parcel source) {
            return new SectionModel(source);
        }

        @Override
        public SectionModel[] newArray(int size) {
            return new SectionModel[size];
        }
    };
}
