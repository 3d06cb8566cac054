/*
 * Holds one article work on top of the WorksItem fields: the owning user id, template id, cover
 * picture id, a list of ArticleSection content, background music as a WorkMusic, and a uuid.
 * populateFrom fills the model from a saved DraftModel, including a new WorkMusic built from the
 * draft's music fields. buildDraftContents turns the content sections into SectionModel entries
 * kept in draftContents. WorkMusic is both a Gson-mapped bean and a Parcelable, so the same music
 * data can come from JSON or be passed in a Parcel.
 */
package com.pririto.custom.article;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.pririto.custom.bean.ApiBean;
import com.pririto.custom.define.WorksItem;
import com.pririto.custom.util.MoneyFormatter;

import java.util.ArrayList;
import java.util.List;

public class ArticleModel extends WorksItem {
    private String userid;
    private int templateid;
    private long coverpicid;
    private List<ArticleSection> content;
    private WorkMusic music;
    /**
     * Each new instance gets a fresh id from MoneyFormatter.newUuid; populateFrom and setUuid
     * overwrite it.
     */
    private String uuid = MoneyFormatter.newUuid();

    /**
     * Starts as an empty list, so getDraftContents returns non-null before buildDraftContents
     * runs, unless setDraftContents later stores null.
     */
    private List<SectionModel> draftContents = new ArrayList<>();

    public void setMusic(WorkMusic music) {
        this.music = music;
    }

    public void setTemplateId(int templateid) {
        this.templateid = templateid;
    }

    public void setUserId(String userid) {
        this.userid = userid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * draft 2 article
     *
     * @param draft model
     * @return this, or null when draft is null
     */
    public ArticleModel populateFrom(DraftModel draft) {
        // A null draft returns null rather than this, and nothing on the model is changed, so
        // callers that chain on the result must check it.
        if (draft == null) {
            return null;
        }
        // The local database key comes from the draft id, and uuid is taken from the draft's
        // description, replacing the one generated at construction.
        setLocalDbKey(draft.getId());
        this.uuid = draft.getDescription();
        // The music starts from the draft's music id, title and URL, and the four-argument
        // constructor puts the draft's music cover into songId. Each of the nine static setters
        // then fills one kg field from one draft getter. That pairing decides what a reloaded
        // draft restores into the music, so it has to stay in step with the code that stores music
        // into the draft.
        WorkMusic music = new WorkMusic(draft.getMusicId(), draft.getMusicTitle(), draft.getMusicUrl(), draft.getMusicCover());
        WorkMusic.setKgAudioId(music, draft.getMusicArtist());
        WorkMusic.setKgHash(music, draft.getMusicAlbum());
        WorkMusic.setSongname(music, draft.getMusicGenre());
        WorkMusic.setSinger(music, draft.getMusicSource());
        WorkMusic.setCover(music, draft.getMusicPreviewUrl());
        WorkMusic.setDuration(music, draft.getMusicLrc());
        WorkMusic.setFilesize(music, draft.getMusicSinger());
        WorkMusic.setAlbumName(music, draft.getMusicAlbumCover());
        WorkMusic.setPrivilegeType(music, draft.getMusicDuration());
        this.music = music;

        this.coverpicid = draft.getCoverPicId();
        // templateid is reset to 0 rather than read from the draft, so a model rebuilt from a
        // draft carries template 0 until setTemplateId is called.
        this.templateid = 0;
        this.userid = draft.getUserId();
        setLocalCover(draft.getCoverPicLocal());
        // Each WorksItem field is filled from one fixed draft getter: create time from getContent,
        // description from getThemeTitle, status from getMusicType, and so on. The draft title
        // feeds both the title and the share title.
        setCreateTime(draft.getContent());
        setTitle(draft.getTitle());
        setShareTitle(draft.getTitle());
        setDesc(draft.getThemeTitle());
        setCoverPic(draft.getCoverPicUrl());
        setWorkNo(draft.getWorkNo());
        setLocalOriginCover(draft.getAudioUrl());
        setCoverOriginPic(draft.getVideoCoverUrl());
        setStatus(draft.getMusicType());
        setCoverOssKey(draft.getPreviewUrl());
        setCoverOrigOssKey(draft.getOrigImgUrl());
        return this;
    }

    /**
     * Rebuilds draftContents from scratch on each call, wrapping every ArticleSection in a new
     * SectionModel in the same order. Null or empty content leaves an empty list, never null. For
     * example, three sections give three SectionModels, and a second call replaces the list rather
     * than appending to it.
     */
    public void buildDraftContents() {
        draftContents = new ArrayList<>();
        if (this.content == null || this.content.isEmpty()) return;
        for (ArticleSection sec : content) {
            final SectionModel secModel = new SectionModel(sec);
            draftContents.add(secModel);
        }
    }

    public List<SectionModel> getDraftContents() {
        return this.draftContents;
    }

    public long getCoverPicId() {
        return coverpicid;
    }

    public WorkMusic getMusic() {
        return music;
    }

    public int getTemplateId() {
        return templateid;
    }

    public String getUserId() {
        return userid;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Stores the given list as is, so later changes to it show through getDraftContents, and a
     * null argument makes getDraftContents return null.
     */
    public void setDraftContents(ArrayList<SectionModel> draftContents) {
        this.draftContents = draftContents;
    }

    public void setCoverPicId(long coverpicid) {
        this.coverpicid = coverpicid;
    }

    /*
    kg_audio_id	string	酷狗音频id
	kg_hash	string	酷狗音频hash值
	songname	string	音乐名称
	singer	string	歌手名称
	cover	string	音乐封面
	duration	string	播放时长
	filesize	string	文件大小
	album	string	音乐专辑名称
    *
    * */
    public static class WorkMusic implements Parcelable, ApiBean {
        /**
         * Music attached to a work: an id, title and URL, the xmsongid song id, and the kg fields,
         * each mapped by Gson under its annotated name. The same thirteen fields are written to
         * and read from a Parcel in one fixed order.
         */
        long music_id;
        String title;
        String url;

        @SerializedName("xmsongid")
        String songId;

        // 酷狗音乐
        @SerializedName("kg_audio_id")
        private String kgAudioId;

        @SerializedName("kg_hash")
        private String kgHash;

        @SerializedName("songname")
        private String songname;

        @SerializedName("singer")
        private String singer;

        @SerializedName("cover")
        private String cover;

        @SerializedName("duration")
        private String duration;

        @SerializedName("filesize")
        private String filesize;

        @SerializedName("album")
        private String albumName;

        @SerializedName("privilegeType")
        private String privilegeType;

        /**
         * Copies a MusicCategory.Music, with both title and songname taken from m.getTitle(). With
         * a null argument every field keeps its default, so music_id stays 0, unlike the copy
         * constructor, which sets -1.
         */
        public WorkMusic(MusicCategory.Music m) {
            if (m != null) {
                music_id = m.getId();
                title = m.getTitle();
                url = m.getUrl();
                songId = m.getSongId();
                kgAudioId = m.getKgAudioId();
                kgHash = m.getKgHash();
                songname = m.getTitle();
                singer = m.getSinger();
                cover = m.getCover();
                duration = m.getDuration();
                filesize = m.getFilesize();
                albumName = m.getAlbumName();
                privilegeType = m.getPrivilegeType();
            }
        }

        /**
         * Sets only the four basic fields; the kg fields stay null until setters fill them.
         */
        public WorkMusic(long musicId, String title, String url, String songId) {
            this.music_id = musicId;
            this.title = title;
            this.url = url;
            this.songId = songId;
        }

        /**
         * Field-by-field copy of another WorkMusic. A null source leaves every string null and
         * sets music_id to -1, which lets callers tell it apart from a real id.
         */
        public WorkMusic(WorkMusic c) {
            if (c != null) {
                this.music_id = c.music_id;
                this.title = c.title;
                this.url = c.url;
                this.songId = c.songId;
                this.kgAudioId = c.kgAudioId;
                this.kgHash = c.kgHash;
                this.songname = c.songname;
                this.singer = c.singer;
                this.cover = c.cover;
                this.duration = c.duration;
                this.filesize = c.filesize;
                this.albumName = c.albumName;
                this.privilegeType = c.privilegeType;

            } else {
                this.music_id = -1;
            }
        }

        /**
         * Fills only the kg fields; music_id stays 0, and title, url and songId stay null.
         */
        public WorkMusic(String kgAudioId, String kgHash, String songname, String singer, String cover, String duration, String filesize, String albumName, String privilegeType) {
            this.kgAudioId = kgAudioId;
            this.kgHash = kgHash;
            this.songname = songname;
            this.singer = singer;
            this.cover = cover;
            this.duration = duration;
            this.filesize = filesize;
            this.albumName = albumName;
            this.privilegeType = privilegeType;
        }


        /**
         * Package-level static setters that populateFrom uses to write a field of a given
         * instance. The value goes into the field named by the method, whatever the parameter is
         * called.
         */
        static void setAlbumName(WorkMusic music, String artist) {
            music.albumName = artist;
        }

        static void setCover(WorkMusic music, String previewUrl) {
            music.cover = previewUrl;
        }

        static void setDuration(WorkMusic music, String lrcUrl) {
            music.duration = lrcUrl;
        }

        static void setFilesize(WorkMusic music, String singer) {
            music.filesize = singer;
        }

        static void setKgAudioId(WorkMusic music, String musicArtist) {
            music.kgAudioId = musicArtist;
        }

        static void setKgHash(WorkMusic music, String musicAlbum) {
            music.kgHash = musicAlbum;
        }

        static void setPrivilegeType(WorkMusic music, String duration) {
            music.privilegeType = duration;
        }

        static void setSinger(WorkMusic music, String musicSource) {
            music.singer = musicSource;
        }

        static void setSongname(WorkMusic music, String musicGenre) {
            music.songname = musicGenre;
        }

        public void setKgAudioId(String kgAudioId) {
            this.kgAudioId = kgAudioId;
        }

        public void setKgHash(String kgHash) {
            this.kgHash = kgHash;
        }

        public void setMusicId(long music_id) {
            this.music_id = music_id;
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

        public void setSongname(String songname) {
            this.songname = songname;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAlbumName() {
            return albumName;
        }

        public String getCover() {
            return cover;
        }

        public String getDuration() {
            return duration;
        }

        public String getFilesize() {
            return filesize;
        }

        public String getKgAudioId() {
            return kgAudioId;
        }

        public String getKgHash() {
            return kgHash;
        }

        public long getMusicId() {
            return music_id;
        }

        public String getPrivilegeType() {
            return privilegeType;
        }

        public String getSinger() {
            return singer;
        }

        public String getSongId() {
            return songId;
        }

        public String getSongname() {
            return songname;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public void setAlbumName(String albumName) {
            this.albumName = albumName;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setFilesize(String filesize) {
            this.filesize = filesize;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order has to match the Parcel constructor exactly: one long, then twelve
            // strings. A new field must be added at the same position in both methods.
            dest.writeLong(this.music_id);
            dest.writeString(this.title);
            dest.writeString(this.url);
            dest.writeString(this.songId);
            dest.writeString(this.kgAudioId);
            dest.writeString(this.kgHash);
            dest.writeString(this.songname);
            dest.writeString(this.singer);
            dest.writeString(this.cover);
            dest.writeString(this.duration);
            dest.writeString(this.filesize);
            dest.writeString(this.albumName);
            dest.writeString(this.privilegeType);
        }

        protected WorkMusic(Parcel in) {
            // Reads back in the order writeToParcel wrote; any mismatch would shift every later
            // string into the wrong field.
            this.music_id = in.readLong();
            this.title = in.readString();
            this.url = in.readString();
            this.songId = in.readString();
            this.kgAudioId = in.readString();
            this.kgHash = in.readString();
            this.songname = in.readString();
            this.singer = in.readString();
            this.cover = in.readString();
            this.duration = in.readString();
            this.filesize = in.readString();
            this.albumName = in.readString();
            this.privilegeType = in.readString();
        }

        /**
         * Android looks up this static CREATOR to rebuild WorkMusic from a Parcel and to allocate
         * typed arrays.
         */
        public static final Creator<WorkMusic> CREATOR = new Creator<WorkMusic>() {
            @Override
            public WorkMusic createFromParcel(Parcel source) {
                return new WorkMusic(source);
            }

            @Override
            public WorkMusic[] newArray(int size) {
                return new WorkMusic[size];
            }
        };
    }
}
