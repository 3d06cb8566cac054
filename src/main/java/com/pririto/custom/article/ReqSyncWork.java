/*
 * Builds the request data for syncing an article work. loadFromModel copies an ArticleModel's
 * title, work number, cover ids, music and draft sections into this object. Each SectionModel
 * becomes a Section holding an image id and text plus at most one Location or Video. Location and
 * Video implement Parcelable, and Location keeps its coordinates as strings. The request url is
 * handed to RequestBase.
 */
package com.pririto.custom.article;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.model.RequestBase;

import java.util.ArrayList;
import java.util.List;

public class ReqSyncWork extends RequestBase {
    /**
     * loadFromModel does not set this; only setCopyWorkno does.
     */
    @SerializedName("copy_workno")
    private String copyWorkno;


    /**
     * cover_ossfile: 预览封面的地址
     * cover_orig_ossfile: 原图封面的地址
     */
    @SerializedName("cover_ossfile")
    private String cover_ossfile;
    @SerializedName("cover_orig_ossfile")
    private String cover_orig_ossfile;

    /**
     * These fields have no SerializedName, so their field names act as the keys when Gson maps
     * them.
     */
    ArticleModel.WorkMusic music;
    List<Section> content;

    String workno; //作品编号
    String title; //作品标题
    long coverpicid; //封面id


    public ReqSyncWork(String url) {
        super(url);
    }

    public List<Section> getContent() {
        return content;
    }

    public String getCopyWorkno() {
        return copyWorkno;
    }

    public long getCoverpicid() {
        return coverpicid;
    }

    public ArticleModel.WorkMusic getMusic() {
        return music;
    }

    public String getTitle() {
        return title;
    }

    public String getWorkno() {
        return workno;
    }

    public void setContent(List<Section> content) {
        this.content = content;
    }

    public void setCopyWorkno(String copyWorkno) {
        this.copyWorkno = copyWorkno;
    }

    public void setCoverpicid(long coverpicid) {
        this.coverpicid = coverpicid;
    }

    /**
     * A null model changes nothing. Sections keep the draft order.
     */
    public void loadFromModel(ArticleModel model) {
        if (null == model)
            return;
        // When the model has no drafts, content keeps its earlier value instead of being cleared.
        if (null != model.getDraftContents()) {
            ArrayList<Section> list = new ArrayList<>();
            for (SectionModel draft : model.getDraftContents()) {
                list.add(new Section(draft));
            }
            this.content = list;
        }
        this.music = model.getMusic();
        this.title = model.getTitle();
        this.workno = model.getWorkNo();
        this.coverpicid = model.getCoverPicId();
        // Both cover keys are copied straight from the model, with no fallback between them.
        this.cover_ossfile = model.getCoverOssKey(); //封面的地址
        this.cover_orig_ossfile = model.getCoverOrigOssKey();
    }

    public void setMusic(ArticleModel.WorkMusic music) {
        this.music = music;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWorkno(String workno) {
        this.workno = workno;
    }

    /**
     * Coordinates are stored as strings, as in the sample loc value below.
     */
    public static class Location implements ApiBean, Parcelable {

        /**
         * `loc`  {"lat":"40.023","lng":"116.136","name":"位置名称"}
         */
        public String lat;
        public String lng;
        public String name;
        public String addr;
        /**
         * 缩略图
         */
        public String pic;

        @Override
        @NonNull
        public String toString() {
            return "Location{" +
                    "lat=" + lat +
                    ", lng=" + lng +
                    ", name='" + name + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order here must match the Parcel constructor: lat, lng, name, addr, pic.
            dest.writeString(this.lat);
            dest.writeString(this.lng);
            dest.writeString(this.name);
            dest.writeString(this.addr);
            dest.writeString(this.pic);
        }

        public Location(double lat, double lng, String name, String addr, String pic) {
            // String.valueOf turns 40.023 into "40.023".
            this.lat = String.valueOf(lat);
            this.lng = String.valueOf(lng);
            this.name = name;
            this.addr = addr;
            this.pic = pic;
        }

        /**
         * A null point leaves every field null. A point without a location keeps its name, address
         * and pic but leaves lat and lng null.
         */
        public Location(MapAddress.PoisBean mapAddress, String pic) {
            if (null == mapAddress)
                return;
            MapAddress.LocationBean loc = mapAddress.getLocation();
            if (null != loc) {
                this.lat = String.valueOf(loc.getLat());
                this.lng = String.valueOf(loc.getLng());
            }
            this.name = mapAddress.getTitle();
            this.addr = mapAddress.getAddress();
            this.pic = pic;
        }

        /**
         * Reads in the same order writeToParcel wrote.
         */
        protected Location(Parcel in) {
            this.lat = in.readString();
            this.lng = in.readString();
            this.name = in.readString();
            this.addr = in.readString();
            this.pic = in.readString();
        }

        public static final Creator<Location> CREATOR = new Creator<Location>() {
            @Override
            public Location createFromParcel(Parcel source) {
                return new Location(source);
            }

            @Override
            public Location[] newArray(int size) {
                return new Location[size];
            }
        };
    }

    public static class Video implements ApiBean, Parcelable {

        /**
         * 视频地址，腾讯视频则为 vid
         */
        public String url;
        public String pic;

        /**
         * 1.播放提供的地址
         * 2.腾讯视频
         */
        public int thirdtype;

        public Video(String url, String pic, int thirdtype) {
            this.url = url;
            this.pic = pic;
            this.thirdtype = thirdtype;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as url, pic, thirdtype, and read back in the same order by the Parcel
            // constructor.
            dest.writeString(this.url);
            dest.writeString(this.pic);
            dest.writeInt(this.thirdtype);
        }

        protected Video(Parcel in) {
            this.url = in.readString();
            this.pic = in.readString();
            this.thirdtype = in.readInt();
        }

        public static final Creator<Video> CREATOR = new Creator<Video>() {
            @Override
            public Video createFromParcel(Parcel source) {
                return new Video(source);
            }

            @Override
            public Video[] newArray(int size) {
                return new Video[size];
            }
        };
    }


    /**
     * img_id and text have no getters here, so they are only seen when the object is serialized.
     */
    public static class Section implements ApiBean {
        private long img_id;
        private String text;
        public Location loc;
        public Video video;

        public Section(@NonNull SectionModel model) {
            this.img_id = model.getImgId();
            this.text = model.getText();
            // Location is checked first, so a section that has both a location and a video keeps
            // only the location.
            if (model.hasLocation()) {
                // 图片优先用 oss 键值，如果没有才使用 远程url
                String pic_ossurl = model.getLocationPicOssKey();
                if(TextUtils.isEmpty(pic_ossurl))
                    pic_ossurl=model.getLocationPicUrl();

                this.loc = new Location(model.getLocationLat(),
                        model.getLocationLng(),
                        model.getLocationName(),
                        model.getLocationAddr(),
                        pic_ossurl);
            } else if (model.hasVideo()) {
                // The source type from the model is stored as thirdtype.
                this.video = new Video(model.getVideoUrl(), model.getVideoPicUrl(), model.getVideoSrcType());
            }
        }
    }

}
