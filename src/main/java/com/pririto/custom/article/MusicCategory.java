/*
 * Defines the music category and song models that Gson fills from JSON and that the music adapter
 * lists. A category holds an id, a title and a song list. Negative ids mark built-in categories:
 * -2 for favourites and -3 for local music, made by createFavorites and createLocal and recognised
 * by isFavorites and isLocal. Music carries both general fields and a set of kg fields. It can be
 * built from a work's saved music, from kg data or from id, title, url and songId, and it
 * implements Parcelable so it can be passed through Android Parcels. getUniqueKey joins id, songId
 * and kgAudioId into one string.
 */
package com.pririto.custom.article;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;

import java.util.ArrayList;
import java.util.List;

public class MusicCategory implements ApiBean {

    /**
     * Music.isNoMusic tests for this id, and the adapter's NO_MUSIC entry is built with it.
     */
    public static final long MUSIC_ID_NO = -1;
    /**
     * 收藏
     */
    public static final long MUSIC_ID_LOCAL = -2;

    @SerializedName("id")
    private long id;

    @SerializedName("title")
    private String title;

    /**
     * Stays null when the JSON has no music_list. getMusicCount handles that, but getMusicList
     * returns the null as is.
     */
    @SerializedName("music_list")
    private List<Music> music_list;

    public MusicCategory() {
    }

    public static class Music implements ApiBean, Parcelable {
        @SerializedName("id")
        private long id;
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;
        @SerializedName("singer")
        private String singer;
        @SerializedName("cover")
        private String cover;
        @SerializedName("default_cover")
        private String defaultCover;
        @SerializedName("duration")
        private String duration;
        /**
         * isTop treats any positive value as pinned.
         */
        @SerializedName("is_top")
        private int showTop;
        @SerializedName("mv_previewurl")
        private String previewUrl;

        @SerializedName("xmsongid")
        private String songId;

        /**
         * "is_new":1
         */
        @SerializedName("is_new")
        private int newMusic;
        /**
         * Read and written with the other fields, but none of the shown constructors set it.
         */
        @SerializedName("templateno")
        private String templateNo;

        //=====================================
        // kg music
        /**
         * 酷狗数据，字符串类型的 音频id
         */
        @SerializedName("kg_audio_id")
        private String kgAudioId;
        @SerializedName("kg_hash")
        private String kgHash;
        @SerializedName("filesize")
        private String filesize;
        @SerializedName("privilegeType")
        private String privilegeType;
        /**
         * 所属专辑名
         */
        @SerializedName("album")
        private String albumName;
        //=====================================

        @SerializedName("createtime")
        private String createtime; // 收藏时的创建时间

        /**
         * These two fields have no SerializedName, so Gson uses the field names as keys. They are
         * not written to the Parcel, so after a Parcel round trip they come back as null and 0.
         */
        public String dbdata;
        public long dbid;

        public Music() {
        }

        /**
         * A null argument leaves every field at its default: id 0 and all strings null.
         */
        public Music(ArticleModel.WorkMusic workmusic) {
            super();
            if (workmusic == null)
                return;
            this.id = workmusic.music_id;
            this.title = workmusic.title;
            this.url = workmusic.url;
            this.songId = workmusic.songId;
            this.kgAudioId = workmusic.getKgAudioId();
            this.kgHash = workmusic.getKgHash();
            this.singer = workmusic.getSinger();
            this.cover = workmusic.getCover();
            this.duration = workmusic.getDuration();
            this.filesize = workmusic.getFilesize();
            this.privilegeType = workmusic.getPrivilegeType();
            this.albumName = workmusic.getAlbumName();
        }
        /**
         * The id stays 0, and url and songId stay null. Every "{size}" in the cover url is
         * replaced with 400, and a null cover stays null.
         */
        public Music(String kgAudioId, String kgHash,
                     String title, String singer, String coverUrl, String duration,
                     String filesize, String privilegeType, String albumName) {
            super();
            this.kgAudioId = kgAudioId;
            this.kgHash = kgHash;
            this.title = title;
            this.singer = singer;
            //酷狗的cover 是这种模式 http://imge.zaltatro.com/stdmusic/{size}/20170512/20170512182944523417.jpg
            // imge.zaltatro.com/stdmusic/400/20170512/20170512182944523417.jpg
            this.cover = null == coverUrl ? coverUrl : coverUrl.replace("{size}", "400");
            this.duration = duration;
            this.filesize = filesize;
            this.privilegeType = privilegeType;
            this.albumName = albumName;
        }

        /**
         * Used for the no-music entry and the adapter's current-song copy. All other fields stay
         * at their defaults.
         */
        public Music(long id, String title, String url, String songId) {
            super();
            this.id = id;
            this.title = title;
            this.url = url;
            this.songId = songId;
        }

        /**
         * Null parts become empty strings, so id 5 with songId "1_x" and no kg id gives "5-1_x-".
         * A null part and an empty one give the same key.
         */
        public static String buildKey(long id, String songId, String kgAudioId) {
            return id + "-" + (songId == null ? "" : songId) + "-" + (kgAudioId == null ? "" : kgAudioId);
        }

        /**
         * A new Gson is made on each call. Malformed JSON throws Gson's JsonSyntaxException.
         */
        public static Music fromJson(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, Music.class);
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public void setDefaultCover(String defaultCover) {
            this.defaultCover = defaultCover;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setFilesize(String filesize) {
            this.filesize = filesize;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setKgAudioId(String kgAudioId) {
            this.kgAudioId = kgAudioId;
        }

        public void setKgHash(String kgHash) {
            this.kgHash = kgHash;
        }

        public void setPrivilegeType(String privilegeType) {
            this.privilegeType = privilegeType;
        }

        public void setSinger(String singer) {
            this.singer = singer;
        }

        public void setSongId(String songId) {
            this.songId = songId;
        }

        public void setTemplateNo(String templateNo) {
            this.templateNo = templateNo;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * 生成 唯一键
         */
        public String getUniqueKey() {
            return buildKey(id, songId, kgAudioId);
        }

        public String getAlbumName() {
            return albumName;
        }

        public String getCover() {
            return cover;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getDefaultCover() {
            return defaultCover;
        }

        public String getDuration() {
            return duration;
        }

        public String getFilesize() {
            return filesize;
        }

        public long getId() {
            return id;
        }

        public String getKgAudioId() {
            return kgAudioId;
        }

        public String getKgHash() {
            return kgHash;
        }

        public int getNewMusic() {
            return newMusic;
        }

        public String getPreviewUrl() {
            return previewUrl;
        }

        public String getPrivilegeType() {
            return privilegeType;
        }

        /**
         * An empty or non-integer value gives 0. For example, "8" gives 8, while "abc" and "1.5"
         * both give 0.
         */
        public int getPrivilegeValue() {
            if (TextUtils.isEmpty(privilegeType))
                return 0;
            try {
                return Integer.parseInt(privilegeType);
            } catch (Exception ex) {
                return 0;
            }
        }

        public String getSinger() {
            return singer;
        }

        public String getSongId() {
            return songId;
        }

        public String getTemplateNo() {
            return templateNo;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        /**
         * True only when both kgAudioId and kgHash are non-empty.
         */
        public boolean hasKgIds() {
            return !TextUtils.isEmpty(kgAudioId) && !TextUtils.isEmpty(kgHash);
        }

        /**
         * True only for ids below -2. For example, -3 is true, while -2, -1 and 0 are all false.
         */
        public boolean isLocal() {
            return MUSIC_ID_LOCAL > id;
        }

        @NonNull
        @Override
        public String toString() {
            // Lists only id, title, songId and kgAudioId.
            return "Music{" +
                    "id=" + id +
                    ", title='" + title + '\'' +
                    ", songId='" + songId + '\'' +
                    ", kgAudioId='" + kgAudioId + '\'' +
                    '}';
        }

        public boolean isNoMusic() {
            // True only for the id -1.
            return MUSIC_ID_NO == id;
        }

        public boolean isTop() {
            return showTop > 0;
        }

        /**
         * 是否含有songId，是否是平台音乐
         * 目前是1_xxx 开头的
         */
        public boolean isPlatformSong() {
            return !TextUtils.isEmpty(this.songId) && this.songId.startsWith("1_");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes 18 fields. The order and types must match the Parcel constructor read for read,
         * or every field after the first mismatch is read wrong.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.title);
            dest.writeString(this.url);
            dest.writeString(this.singer);
            dest.writeString(this.cover);
            dest.writeString(this.defaultCover);
            dest.writeString(this.duration);
            dest.writeInt(this.showTop);
            dest.writeString(this.previewUrl);
            dest.writeString(this.songId);
            dest.writeInt(this.newMusic);
            dest.writeString(this.templateNo);
            dest.writeString(this.kgAudioId);
            dest.writeString(this.kgHash);
            dest.writeString(this.filesize);
            dest.writeString(this.privilegeType);
            dest.writeString(this.albumName);
            dest.writeString(this.createtime);
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        /**
         * Reads in exactly the order writeToParcel wrote.
         */
        protected Music(Parcel in) {
            this.id = in.readLong();
            this.title = in.readString();
            this.url = in.readString();
            this.singer = in.readString();
            this.cover = in.readString();
            this.defaultCover = in.readString();
            this.duration = in.readString();
            this.showTop = in.readInt();
            this.previewUrl = in.readString();
            this.songId = in.readString();
            this.newMusic = in.readInt();
            this.templateNo = in.readString();
            this.kgAudioId = in.readString();
            this.kgHash = in.readString();
            this.filesize = in.readString();
            this.privilegeType = in.readString();
            this.albumName = in.readString();
            this.createtime = in.readString();
        }

        /**
         * Parcel uses this to rebuild Music objects and arrays.
         */
        public static final Creator<Music> CREATOR = new Creator<Music>() {
            @Override
            public Music createFromParcel(Parcel source) {
                return new Music(source);
            }

            @Override
            public Music[] newArray(int size) {
                return new Music[size];
            }
        };
    }


    /**
     * Gson fills the nested Music entries of music_list the same way.
     */
    public static MusicCategory fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, MusicCategory.class);
    }

    @NonNull
    public static MusicCategory createFavorites() {
        MusicCategory category = new MusicCategory();
        category.id = MUSIC_ID_LOCAL;
        category.title = "收藏";
        category.music_list = new ArrayList<>();
        return category;
    }

    @NonNull
    public static MusicCategory createLocal() {
        MusicCategory category = new MusicCategory();
        // The same -3 literal is what isLocal compares against.
        category.id = -3;
        category.title = "本地音乐";
        category.music_list = new ArrayList<>();
        return category;
    }

    public long getId() {
        return id;
    }

    /**
     * Returns 0 when the list is null.
     */
    public int getMusicCount() {
        if (music_list == null)
            return 0;
        return music_list.size();
    }

    public List<Music> getMusicList() {
        return music_list;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFavorites() {
        return MUSIC_ID_LOCAL == id;
    }

    public boolean isHot() {
        // Decided by the exact title text only, not by id.
        return "热门".equals(title);
    }

    public boolean isLocal() {
        return -3 == id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMusicList(List<Music> music_list) {
        this.music_list = music_list;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores the given list reference as is, so the adapter's shared static categories share their
     * lists.
     */
    public MusicCategory(long id, String title, List<Music> music_list) {
        this.id = id;
        this.title = title;
        this.music_list = music_list;
    }
}
