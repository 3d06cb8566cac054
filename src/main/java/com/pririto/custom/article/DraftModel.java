/*
 * Holds one draft work as a flat bean: its identity and number, title and text, cover images,
 * share and storage keys, layout size and the chosen music with its metadata. A draft is built
 * empty with only its type preset, through the all-field constructor, or from an ArticleModel
 * through fillFromArticle. After that, the plain getters and setters read or change single fields.
 * No field is checked, so any string may be null and any number zero. fillFromArticle overwrites
 * most fields but leaves layoutType and extra as they were.
 */
package com.pririto.custom.article;

import androidx.annotation.NonNull;

import com.pririto.custom.util.TimeUtils;

/**
 * 作品草稿
 */
public class DraftModel {
    // 作品ID
    private Long id;
    // 作品描述
    private String description;
    // 作品流水号
    private String workNo;
    // 作品标题
    private String title;
    /**
     * fillFromArticle fills this from the article's getWorkUrl.
     */
    private String sourceUrl;
    // 作品封面图片服务器上ID
    private long coverPicId;
    // 作品封面本地路径
    private String coverPicLocal;
    // 作品封面图片
    private String coverPicUrl;
    // 分享地址
    private String shareUrl;
    // 作品对应的OSS的地址
    private String ossKey;
    /**
     * After fillFromArticle, status and musicType hold the same value, because both are taken from
     * the article's getStatus.
     */
    private int status;
    private String extra;
    // 作品内容
    private String content;
    private int musicType;
    private int layoutType;
    // 作品类型
    private String type;
    /**
     * Milliseconds that TimeUtils.parseTimeMillis derives from the article's create-time string;
     * the time field keeps that same string unparsed.
     */
    private long createTime;
    // 布局的宽高
    private int width;
    private int height;
    // 配音乐ID
    private long musicId;
    // 配音乐名称
    private String musicTitle;
    // 配音乐URL地址
    private String musicUrl;
    private String userId;
    private String time;

    /**
     * Shared by two accessor pairs, getThemeName/setThemeName and getThemeTitle/setThemeTitle,
     * which read and write this one field; fillFromArticle fills it from the article's getDesc.
     */
    private String themeName;
    // 音乐信息
    private String musicArtist;
    private String musicAlbum;
    private String musicGenre;
    private String musicCover;
    private String musicSource;
    private String musicPreviewUrl;
    private String musicLrc;
    private String musicSinger;
    private String musicAlbumCover;
    private String musicDuration;

    /**
     * In fillFromArticle these four take cover values: origImgUrl gets the original cover OSS key,
     * audioUrl the local original cover, videoCoverUrl the original cover picture, and previewUrl
     * the same cover OSS key that goes into ossKey.
     */
    private String origImgUrl;
    private String audioUrl;
    private String videoCoverUrl;
    private String previewUrl;

    /**
     * Only type gets a value here; every other field starts at null or zero.
     */
    public DraftModel() {
        this.type = "tuwen";
    }

    /**
     * Parameters after time come in a different order from the field declarations (audioUrl,
     * videoCoverUrl, origImgUrl, previewUrl, themeName, musicCover, ...), so callers must match
     * this list by name, not by field order. No value is checked or defaulted, so a null type
     * stays null.
     */
    public DraftModel(Long id, String description, String workNo, String title, String sourceUrl, long coverPicId, String coverPicLocal, String coverPicUrl, String shareUrl, String ossKey, int status, String extra, String content, int musicType, int layoutType, String type, long createTime, int width, int height, long musicId, String musicTitle, String musicUrl, String userId, String time, String audioUrl, String videoCoverUrl, String origImgUrl, String previewUrl, String themeName, String musicCover, String musicArtist, String musicAlbum, String musicGenre, String musicSource, String musicPreviewUrl, String musicLrc, String musicSinger, String musicAlbumCover, String musicDuration) {
        this.id = id;
        this.description = description;
        this.workNo = workNo;
        this.title = title;
        this.sourceUrl = sourceUrl;
        this.coverPicId = coverPicId;
        this.coverPicLocal = coverPicLocal;
        this.coverPicUrl = coverPicUrl;
        this.shareUrl = shareUrl;
        this.ossKey = ossKey;
        this.status = status;
        this.extra = extra;
        this.content = content;
        this.musicType = musicType;
        this.layoutType = layoutType;
        this.type = type;
        this.createTime = createTime;
        this.width = width;
        this.height = height;
        this.musicId = musicId;
        this.musicTitle = musicTitle;
        this.musicUrl = musicUrl;
        this.userId = userId;
        this.time = time;
        this.audioUrl = audioUrl;
        this.videoCoverUrl = videoCoverUrl;
        this.origImgUrl = origImgUrl;
        this.previewUrl = previewUrl;
        this.themeName = themeName;
        this.musicCover = musicCover;
        this.musicArtist = musicArtist;
        this.musicAlbum = musicAlbum;
        this.musicGenre = musicGenre;
        this.musicSource = musicSource;
        this.musicPreviewUrl = musicPreviewUrl;
        this.musicLrc = musicLrc;
        this.musicSinger = musicSinger;
        this.musicAlbumCover = musicAlbumCover;
        this.musicDuration = musicDuration;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public void setWorkNo(String workNo) {
        this.workNo = workNo;
    }

    public String getMusicAlbum() {
        return musicAlbum;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getMusicGenre() {
        return musicGenre;
    }

    /**
     * Copies an ArticleModel into this draft field by field, replacing the earlier values. A null
     * article leaves the draft unchanged. The mappings do not always pair same-named getters, so
     * the lines below are the reference for which article value ends up where.
     */
    public void fillFromArticle(ArticleModel article) {
        if (null == article) {
            return;
        }
        // The draft's id is the article's local database key, which ties the draft to its stored
        // row.
        this.id = article.getLocalDbKey();
        this.coverPicUrl = article.getCoverPic();
        this.coverPicId = article.getCoverPicId();
        this.coverPicLocal = article.getLocalCover();
        // content receives the article's create-time string, the same string that is later copied
        // into time.
        this.content = article.getCreateTime();

        this.height = article.getHeight();
        ArticleModel.WorkMusic music = article.getMusic();
        // When the article has no music, every music field is reset: musicId to 0 and the rest to
        // null. This clears values left by an earlier fill of the same object.
        if (null == music) {
            this.musicId = 0;
            this.musicTitle = null;
            this.musicUrl = null;
            this.musicCover = null;
            this.musicArtist = null;
            this.musicAlbum = null;
            this.musicGenre = null;
            this.musicSource = null;
            this.musicPreviewUrl = null;
            this.musicLrc = null;
            this.musicSinger = null;
            this.musicAlbumCover = null;
            this.musicDuration = null;
        } else {
            // Each metadata field takes the WorkMusic getter on its own line, not the one its name
            // suggests. For example, musicCover gets getSongId, musicLrc gets getDuration and
            // musicDuration gets getPrivilegeType. Code that reads these fields must follow this
            // mapping.
            this.musicId = music.music_id;
            this.musicTitle = music.getTitle();
            this.musicUrl = music.url;
            this.musicCover = music.getSongId();
            this.musicArtist = music.getKgAudioId();
            this.musicAlbum = music.getKgHash();
            this.musicGenre = music.getSongname();
            this.musicSource = music.getSinger();
            this.musicPreviewUrl = music.getCover();
            this.musicLrc = music.getDuration();
            this.musicSinger = music.getFilesize();
            this.musicAlbumCover = music.getAlbumName();
            this.musicDuration = music.getPrivilegeType();
        }

                this.status = article.getStatus();
        // The create-time string is read a second time here and converted to milliseconds, so
        // createTime and time come from the same source.
        this.createTime = TimeUtils.parseTimeMillis(article.getCreateTime());
        this.type = article.getProductType();
        this.ossKey = article.getCoverOssKey();
        this.sourceUrl = article.getWorkUrl();
                // musicType is set from the article's status, the same value assigned to status
                // just above.
                this.musicType = article.getStatus();
        this.title = article.getTitle();
        this.themeName = article.getDesc();
        // description holds the article's uuid, while the article's description text goes to
        // themeName.
        this.description = article.getUuid();
        this.width = article.getWidth();
        this.workNo = article.getWorkNo();
        this.shareUrl = article.getShareUrl();
        this.userId = article.getUserId();
        this.time = article.getCreateTime();
        this.videoCoverUrl = article.getCoverOriginPic();
        this.audioUrl = article.getLocalOriginCover();
        // previewUrl and ossKey both take getCoverOssKey, so after a fill they are equal.
        this.previewUrl = article.getCoverOssKey();
        this.origImgUrl = article.getCoverOrigOssKey();

    }

    public String getMusicDuration() {
        return musicDuration;
    }

    public String getMusicSource() {
        return musicSource;
    }

    public String getMusicCover() {
        return musicCover;
    }

    public int getMusicType() {
        return musicType;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public String getUserId() {
        return userId;
    }

    public String getDescription() {
        return description;
    }

    public int getWidth() {
        return width;
    }

    public String getWorkNo() {
        return workNo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }

    public void setOrigImgUrl(String origImgUrl) {
        this.origImgUrl = origImgUrl;
    }

    public void setVideoCoverUrl(String videoCoverUrl) {
        this.videoCoverUrl = videoCoverUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public void setCoverPicUrl(String coverPicUrl) {
        this.coverPicUrl = coverPicUrl;
    }

    public void setCoverPicId(long coverPicId) {
        this.coverPicId = coverPicId;
    }

    public void setCoverPicLocal(String coverPicLocal) {
        this.coverPicLocal = coverPicLocal;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Writes themeName; setThemeName does the same.
     */
    public void setThemeTitle(String themeTitle) {
        this.themeName = themeTitle;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setMusicId(long musicId) {
        this.musicId = musicId;
    }

    public String getOrigImgUrl() {
        return origImgUrl;
    }

    public void setMusicTitle(String musicTitle) {
        this.musicTitle = musicTitle;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCoverPicUrl() {
        return coverPicUrl;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCoverPicId() {
        return coverPicId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCoverPicLocal() {
        return coverPicLocal;
    }

    public void setOssKey(String ossKey) {
        this.ossKey = ossKey;
    }

    public String getContent() {
        return content;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Returns themeName, the same value as getThemeName.
     */
    public String getThemeTitle() {
        return themeName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public int getHeight() {
        return height;
    }

    public void setMusicAlbumCover(String musicAlbumCover) {
        this.musicAlbumCover = musicAlbumCover;
    }

    public Long getId() {
        return id;
    }

    public void setMusicPreviewUrl(String musicPreviewUrl) {
        this.musicPreviewUrl = musicPreviewUrl;
    }

    public long getMusicId() {
        return musicId;
    }

    public void setMusicLrc(String musicLrc) {
        this.musicLrc = musicLrc;
    }

    public String getMusicTitle() {
        return musicTitle;
    }

    public void setMusicSinger(String musicSinger) {
        this.musicSinger = musicSinger;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public void setMusicAlbum(String musicAlbum) {
        this.musicAlbum = musicAlbum;
    }

    public int getStatus() {
        return status;
    }

    public void setMusicGenre(String musicGenre) {
        this.musicGenre = musicGenre;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setMusicDuration(String musicDuration) {
        this.musicDuration = musicDuration;
    }

    public String getType() {
        return type;
    }

    public void setMusicSource(String musicSource) {
        this.musicSource = musicSource;
    }

    public String getOssKey() {
        return ossKey;
    }

    public void setMusicCover(String musicCover) {
        this.musicCover = musicCover;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    public String getExtra() {
        return extra;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMusicAlbumCover() {
        return musicAlbumCover;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMusicPreviewUrl() {
        return musicPreviewUrl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMusicLrc() {
        return musicLrc;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMusicSinger() {
        return musicSinger;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @NonNull
    @Override
    public String toString() {
        // Prints only the identity fields: cover id and local path, id, title, user, work number
        // and time. Null strings appear as the text null inside the quotes.
        return "Draft{" +
                "coverPicId=" + coverPicId +
                ", coverPicLocal='" + coverPicLocal + '\'' +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", userId='" + userId + '\'' +
                ", workNo='" + workNo + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

}
