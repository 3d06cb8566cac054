/*
 * Maps DraftModel objects to rows of the ARTICLE_DRAFT SQLite table through greenDAO's
 * AbstractDao, keyed by a Long held in the _id column. createTable and dropTable manage the
 * schema, whose 39 columns follow the ordinals declared in Properties. On insert or update,
 * AbstractDao calls one of the two bindValues overloads to copy getter results into one-based
 * statement slots. readEntity reverses that from a cursor starting at a given offset, so the slot
 * a getter writes and the offset its setter reads must stay paired. After an insert,
 * updateKeyAfterInsert stores the generated row id back on the entity.
 */
package com.pririto.custom.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pririto.custom.article.DraftModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "ARTICLE_DRAFT".
 */
public class ArticleDraftDao extends AbstractDao<DraftModel, Long> {

    /**
     * Same name as the literal quoted in createTable and dropTable; those methods do not read this
     * constant, so a rename has to touch all three places.
     */
    public static final String TABLENAME = "ARTICLE_DRAFT";

    /** Properties of entity DraftModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, property name, primary-key flag and column
         * name. The ordinal equals the column's position in createTable and, plus one, the bind
         * index in bindValues; for example Id has ordinal 0 and is bound at index 1. Id is the
         * only property flagged as primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property WorkNo = new Property(2, String.class, "workNo", false, "WORK_NO");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property ShareTitle = new Property(4, String.class, "shareTitle", false, "SHARE_TITLE");
        /**
         * Declared with primitive long, matching a NOT NULL INTEGER column; the eight
         * primitive-typed properties here (CoverPicId, PhotoCount, Status, Permission, ProductId,
         * Width, Height, MusicId) are always bound and never read back as null.
         */
        public final static Property CoverPicId = new Property(5, long.class, "coverPicId", false, "COVER_PIC_ID");
        public final static Property CoverPicLocal = new Property(6, String.class, "coverPicLocal", false, "COVER_PIC_LOCAL");
        public final static Property CoverPic = new Property(7, String.class, "coverPic", false, "COVER_PIC");
        public final static Property WorkUrl = new Property(8, String.class, "workUrl", false, "WORK_URL");
        public final static Property SharePic = new Property(9, String.class, "sharePic", false, "SHARE_PIC");
        public final static Property PhotoCount = new Property(10, int.class, "photoCount", false, "PHOTO_COUNT");
        public final static Property ShareUrl = new Property(11, String.class, "shareUrl", false, "SHARE_URL");
        public final static Property CreateTime = new Property(12, String.class, "createTime", false, "CREATE_TIME");
        public final static Property Status = new Property(13, int.class, "status", false, "STATUS");
        public final static Property Permission = new Property(14, int.class, "permission", false, "PERMISSION");
        public final static Property ProductType = new Property(15, String.class, "productType", false, "PRODUCT_TYPE");
        public final static Property ProductId = new Property(16, long.class, "productId", false, "PRODUCT_ID");
        public final static Property Width = new Property(17, int.class, "width", false, "WIDTH");
        public final static Property Height = new Property(18, int.class, "height", false, "HEIGHT");
        public final static Property MusicId = new Property(19, long.class, "musicId", false, "MUSIC_ID");
        public final static Property MusicTitle = new Property(20, String.class, "musicTitle", false, "MUSIC_TITLE");
        public final static Property MusicUrl = new Property(21, String.class, "musicUrl", false, "MUSIC_URL");
        public final static Property UserId = new Property(22, String.class, "userId", false, "USER_ID");
        public final static Property Time = new Property(23, String.class, "time", false, "TIME");
        public final static Property CoverOriginPicLocal = new Property(24, String.class, "coverOriginPicLocal", false, "COVER_ORIGIN_PIC_LOCAL");                   //本地原图封面
        public final static Property CoverOriginPic = new Property(25, String.class, "coverOriginPic", false, "COVER_ORIGIN_PIC");                                   //原图封面
        /**
         * Property name and column name diverge here (coverOrigOssKey against
         * COVER_ORIGIN_OSS_KEY), so hand-written SQL must use the column name given in this
         * declaration, not one derived from the property name.
         */
        public final static Property CoverOrigOssKey = new Property(26, String.class, "coverOrigOssKey", false, "COVER_ORIGIN_OSS_KEY");                             //原图封面oss key
        public final static Property CoverOssKey = new Property(27, String.class, "coverOssKey", false, "COVER_OSS_KEY");                                                                     //封面oss key

        public final static Property ContentDesc = new Property(28, String.class, "contentDesc", false, "CONTENT_DESC");           //作品正文

        /**
         * From here on, column names are lower or camel case, and some (xmsongid, kg_audio_id,
         * kg_hash) do not follow the property name at all; raw queries must use these column names
         * rather than the property names.
         */
        public final static Property SongXmId = new Property(29, String.class, "songXmId", false, "xmsongid");                      //音乐xmid
        public final static Property SongKgAudioId = new Property(30, String.class, "songKgAudioId", false, "kg_audio_id");        //音乐kg audio id
        public final static Property SongKgHash = new Property(31, String.class, "songKgHash", false, "kg_hash");                  //音乐kgaudio hash
        public final static Property SongName = new Property(32, String.class, "songName", false, "songName");            //音乐名称
        public final static Property SongSinger = new Property(33, String.class, "songSinger", false, "songSinger");      //音乐歌手
        public final static Property SongCover = new Property(34, String.class, "songCover", false, "songCover");         //音乐封面
        public final static Property SongDuration = new Property(35, String.class, "songDuration", false, "songDuration");          //音乐时长
        public final static Property SongFileSize = new Property(36, String.class, "songFileSize", false, "songFileSize");           //音乐文件大小
        public final static Property SongAlbumName = new Property(37, String.class, "songAlbumName", false, "songAlbumName");        //音乐专辑
        public final static Property SongPrivilegeType = new Property(38, String.class, "songPrivilegeType", false, "songPrivilegeType");        //音乐权限
    }


    /**
     * Constructor for use without a session; AbstractDao takes all table metadata from the
     * DaoConfig.
     */
    public ArticleDraftDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Session-aware variant; the ArticleDaoSession is passed to AbstractDao unchanged.
     */
    public ArticleDraftDao(DaoConfig config, ArticleDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "ARTICLE_DRAFT",
        // so running it against an existing schema does nothing; with false, an existing table
        // makes execSQL raise a SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here is the ordinal order in Properties and the offset order in both
        // readEntity methods, so adding a column in the middle would shift every later index in
        // all of them. The _id column is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns the
        // id when none is bound. The primitive-backed columns are NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_DRAFT\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT," + // 1: uuid
                "\"WORK_NO\" TEXT," + // 2: workNo
                "\"TITLE\" TEXT," + // 3: title
                "\"SHARE_TITLE\" TEXT," + // 4: shareTitle
                "\"COVER_PIC_ID\" INTEGER NOT NULL ," + // 5: coverPicId
                "\"COVER_PIC_LOCAL\" TEXT," + // 6: coverPicLocal
                "\"COVER_PIC\" TEXT," + // 7: coverPic
                "\"WORK_URL\" TEXT," + // 8: workUrl
                "\"SHARE_PIC\" TEXT," + // 9: sharePic
                "\"PHOTO_COUNT\" INTEGER NOT NULL ," + // 10: photoCount
                "\"SHARE_URL\" TEXT," + // 11: shareUrl
                "\"CREATE_TIME\" TEXT," + // 12: createTime
                "\"STATUS\" INTEGER NOT NULL ," + // 13: status
                "\"PERMISSION\" INTEGER NOT NULL ," + // 14: permission
                "\"PRODUCT_TYPE\" TEXT," + // 15: productType
                "\"PRODUCT_ID\" INTEGER NOT NULL ," + // 16: productId
                "\"WIDTH\" INTEGER NOT NULL ," + // 17: width
                "\"HEIGHT\" INTEGER NOT NULL ," + // 18: height
                "\"MUSIC_ID\" INTEGER NOT NULL ," + // 19: musicId
                "\"MUSIC_TITLE\" TEXT," + // 20: musicTitle
                "\"MUSIC_URL\" TEXT," + // 21: musicUrl
                "\"USER_ID\" TEXT," + // 22: userId
                "\"TIME\" TEXT," + // 23: time
                "\"COVER_ORIGIN_PIC_LOCAL\" TEXT," + // 24: coverOriginPicLocal
                "\"COVER_ORIGIN_PIC\" TEXT," + // 25: coverOriginPic
                "\"COVER_ORIGIN_OSS_KEY\" TEXT," + // 26: coverOrigOssKey
                "\"COVER_OSS_KEY\" TEXT," + // 27: coverOssKey
                "\"CONTENT_DESC\" TEXT," + // 28: contentDesc
                "\"xmsongid\" TEXT," + // 29: songXmId
                "\"kg_audio_id\" TEXT," + // 30: songKgAudioId
                "\"kg_hash\" TEXT," + // 31: songKgHash
                "\"songName\" TEXT," + // 32: songName
                "\"songSinger\" TEXT," + // 33: songSinger
                "\"songCover\" TEXT," + // 34: songCover
                "\"songDuration\" TEXT," + // 35: songDuration
                "\"songFileSize\" TEXT," + // 36: songFileSize
                "\"songAlbumName\" TEXT," + // 37: songAlbumName
                "\"songPrivilegeType\" TEXT);"); // 38: songPrivilegeType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, a missing table is ignored; without it, dropping an absent table
        // raises a SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_DRAFT\"";
        db.execSQL(sql);
    }

    /**
     * Copies one DraftModel into a greenDAO DatabaseStatement for insert or update. Bind indexes
     * are one-based, so index n fills the column with ordinal n-1. Each getter's index is mirrored
     * by the same-named setter in readEntity at offset n-1.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DraftModel entity) {
        // The statement is reused across entities; without clearing, a null field below would keep
        // the value bound for the previous entity instead of becoming SQL NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 as NULL, which lets AUTOINCREMENT choose the key;
        // updateKeyAfterInsert then writes that key back to the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Text fields are bound only when non-null, and a skipped slot stays NULL after
        // clearBindings. Index 2 receives getDescription, and readEntity restores it with
        // setDescription from offset 1.
        String uuid = entity.getDescription();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String workNo = entity.getWorkNo();
        if (workNo != null) {
            stmt.bindString(3, workNo);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        // Index 5 takes getSourceUrl, read back by setSourceUrl at offset 4.
        String shareTitle = entity.getSourceUrl();
        if (shareTitle != null) {
            stmt.bindString(5, shareTitle);
        }
        // Primitive getters are bound unconditionally because their columns are NOT NULL; index 6
        // pairs with setCoverPicId at offset 5.
        stmt.bindLong(6, entity.getCoverPicId());
 
        String coverPicLocal = entity.getCoverPicLocal();
        if (coverPicLocal != null) {
            stmt.bindString(7, coverPicLocal);
        }
 
        String coverPic = entity.getCoverPicUrl();
        if (coverPic != null) {
            stmt.bindString(8, coverPic);
        }
 
        String workUrl = entity.getShareUrl();
        if (workUrl != null) {
            stmt.bindString(9, workUrl);
        }
 
        String sharePic = entity.getOssKey();
        if (sharePic != null) {
            stmt.bindString(10, sharePic);
        }
        // Index 11 takes getStatus, which is read back through setStatus at offset 10. Every
        // getter and setter pair must keep this index-minus-one relation, or values land in the
        // wrong field after a reload.
        stmt.bindLong(11, entity.getStatus());
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(12, extra);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(13, content);
        }
        // Indexes 14 and 15 carry getMusicType and getLayoutType, paired with setMusicType at
        // offset 13 and setLayoutType at offset 14.
        stmt.bindLong(14, entity.getMusicType());
        stmt.bindLong(15, entity.getLayoutType());
 
        String productType = entity.getType();
        if (productType != null) {
            stmt.bindString(16, productType);
        }
        // getCreateTime is bound as a long at index 17 into a NOT NULL INTEGER column and restored
        // by setCreateTime through cursor.getLong at offset 16.
        stmt.bindLong(17, entity.getCreateTime());
        stmt.bindLong(18, entity.getWidth());
        stmt.bindLong(19, entity.getHeight());
        stmt.bindLong(20, entity.getMusicId());
 
        String musicTitle = entity.getMusicTitle();
        if (musicTitle != null) {
            stmt.bindString(21, musicTitle);
        }
 
        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(22, musicUrl);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(23, userId);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(24, time);
        }
 
        // Each remaining text getter fills the next index, up to 39; for example, getAudioUrl at
        // index 25 is read back by setAudioUrl at offset 24.
        String coverOriginPicLocal = entity.getAudioUrl();
        if (coverOriginPicLocal != null) {
            stmt.bindString(25, coverOriginPicLocal);
        }
 
        String coverOriginPic = entity.getVideoCoverUrl();
        if (coverOriginPic != null) {
            stmt.bindString(26, coverOriginPic);
        }
 
        String coverOrigOssKey = entity.getOrigImgUrl();
        if (coverOrigOssKey != null) {
            stmt.bindString(27, coverOrigOssKey);
        }
 
        String coverOssKey = entity.getPreviewUrl();
        if (coverOssKey != null) {
            stmt.bindString(28, coverOssKey);
        }
 
        // getThemeName at index 29 pairs with setThemeName at offset 28.
        String contentDesc = entity.getThemeName();
        if (contentDesc != null) {
            stmt.bindString(29, contentDesc);
        }
 
        // Indexes 30 to 38 take the music getters in order, from getMusicCover at 30 through
        // getMusicAlbumCover at 38; readEntity sets them from offsets 29 to 37 in the same
        // sequence.
        String songXmId = entity.getMusicCover();
        if (songXmId != null) {
            stmt.bindString(30, songXmId);
        }
 
        String songKgAudioId = entity.getMusicArtist();
        if (songKgAudioId != null) {
            stmt.bindString(31, songKgAudioId);
        }
 
        String songKgHash = entity.getMusicAlbum();
        if (songKgHash != null) {
            stmt.bindString(32, songKgHash);
        }
 
        String songName = entity.getMusicGenre();
        if (songName != null) {
            stmt.bindString(33, songName);
        }
 
        String songSinger = entity.getMusicSource();
        if (songSinger != null) {
            stmt.bindString(34, songSinger);
        }
 
        String songCover = entity.getMusicPreviewUrl();
        if (songCover != null) {
            stmt.bindString(35, songCover);
        }
 
        String songDuration = entity.getMusicLrc();
        if (songDuration != null) {
            stmt.bindString(36, songDuration);
        }
 
        String songFileSize = entity.getMusicSinger();
        if (songFileSize != null) {
            stmt.bindString(37, songFileSize);
        }
 
        String songAlbumName = entity.getMusicAlbumCover();
        if (songAlbumName != null) {
            stmt.bindString(38, songAlbumName);
        }
 
        // Index 39 is the last of the 39 columns. A new column needs a matching bind here, in the
        // SQLiteStatement overload, in createTable and in both readEntity methods.
        String songPrivilegeType = entity.getMusicDuration();
        if (songPrivilegeType != null) {
            stmt.bindString(39, songPrivilegeType);
        }
    }

    /**
     * Same bindings as the DatabaseStatement overload, but for Android's SQLiteStatement. The two
     * overloads must stay identical index for index, so that rows written through either statement
     * type read back the same.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DraftModel entity) {
        // Cleared for the same reason as in the other overload: stale bindings from a previous
        // entity would otherwise survive in null slots.
        stmt.clearBindings();
 
        // Left NULL when unset, so SQLite generates the key just as in the other overload.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uuid = entity.getDescription();
        if (uuid != null) {
            stmt.bindString(2, uuid);
        }
 
        String workNo = entity.getWorkNo();
        if (workNo != null) {
            stmt.bindString(3, workNo);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }
 
        String shareTitle = entity.getSourceUrl();
        if (shareTitle != null) {
            stmt.bindString(5, shareTitle);
        }
        stmt.bindLong(6, entity.getCoverPicId());
 
        String coverPicLocal = entity.getCoverPicLocal();
        if (coverPicLocal != null) {
            stmt.bindString(7, coverPicLocal);
        }

        String coverPic = entity.getCoverPicUrl();
        if (coverPic != null) {
            stmt.bindString(8, coverPic);
        }
 
        String workUrl = entity.getShareUrl();
        if (workUrl != null) {
            stmt.bindString(9, workUrl);
        }
 
        String sharePic = entity.getOssKey();
        if (sharePic != null) {
            stmt.bindString(10, sharePic);
        }
        stmt.bindLong(11, entity.getStatus());
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(12, extra);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(13, content);
        }
        stmt.bindLong(14, entity.getMusicType());
        stmt.bindLong(15, entity.getLayoutType());
 
        String productType = entity.getType();
        if (productType != null) {
            stmt.bindString(16, productType);
        }
        stmt.bindLong(17, entity.getCreateTime());
        stmt.bindLong(18, entity.getWidth());
        stmt.bindLong(19, entity.getHeight());
        stmt.bindLong(20, entity.getMusicId());
 
        String musicTitle = entity.getMusicTitle();
        if (musicTitle != null) {
            stmt.bindString(21, musicTitle);
        }
 
        String musicUrl = entity.getMusicUrl();
        if (musicUrl != null) {
            stmt.bindString(22, musicUrl);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(23, userId);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(24, time);
        }
 
        String coverOriginPicLocal = entity.getAudioUrl();
        if (coverOriginPicLocal != null) {
            stmt.bindString(25, coverOriginPicLocal);
        }
 
        String coverOriginPic = entity.getVideoCoverUrl();
        if (coverOriginPic != null) {
            stmt.bindString(26, coverOriginPic);
        }
 
        String coverOrigOssKey = entity.getOrigImgUrl();
        if (coverOrigOssKey != null) {
            stmt.bindString(27, coverOrigOssKey);
        }
 
        String coverOssKey = entity.getPreviewUrl();
        if (coverOssKey != null) {
            stmt.bindString(28, coverOssKey);
        }
 
        String contentDesc = entity.getThemeName();
        if (contentDesc != null) {
            stmt.bindString(29, contentDesc);
        }
 
        String songXmId = entity.getMusicCover();
        if (songXmId != null) {
            stmt.bindString(30, songXmId);
        }
 
        String songKgAudioId = entity.getMusicArtist();
        if (songKgAudioId != null) {
            stmt.bindString(31, songKgAudioId);
        }
 
        String songKgHash = entity.getMusicAlbum();
        if (songKgHash != null) {
            stmt.bindString(32, songKgHash);
        }
 
        String songName = entity.getMusicGenre();
        if (songName != null) {
            stmt.bindString(33, songName);
        }
 
        String songSinger = entity.getMusicSource();
        if (songSinger != null) {
            stmt.bindString(34, songSinger);
        }
 
        String songCover = entity.getMusicPreviewUrl();
        if (songCover != null) {
            stmt.bindString(35, songCover);
        }
 
        String songDuration = entity.getMusicLrc();
        if (songDuration != null) {
            stmt.bindString(36, songDuration);
        }
 
        String songFileSize = entity.getMusicSinger();
        if (songFileSize != null) {
            stmt.bindString(37, songFileSize);
        }
 
        String songAlbumName = entity.getMusicAlbumCover();
        if (songAlbumName != null) {
            stmt.bindString(38, songAlbumName);
        }
 
        String songPrivilegeType = entity.getMusicDuration();
        if (songPrivilegeType != null) {
            stmt.bindString(39, songPrivilegeType);
        }
    }

    /**
     * Reads only the primary key. offset is the index of this table's first column in the cursor;
     * it is non-zero when other columns come before it, and the key sits at offset + 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields null rather than 0, so a row without a key can be told apart from one
        // with id 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public DraftModel readEntity(Cursor cursor, int offset) {
        // Builds a new DraftModel by passing all 39 column values to its constructor, in column
        // order. Text and id columns map NULL to null, while the eight NOT NULL numeric columns
        // are read directly with getInt or getLong.
        DraftModel entity = new DraftModel(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // workNo
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // shareTitle
            cursor.getLong(offset + 5), // coverPicId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverPicLocal
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // coverPic
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // workUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // sharePic
            cursor.getInt(offset + 10), // photoCount
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // shareUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // createTime
            cursor.getInt(offset + 13), // status
            cursor.getInt(offset + 14), // permission
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // productType
            cursor.getLong(offset + 16), // productId
            cursor.getInt(offset + 17), // width
            cursor.getInt(offset + 18), // height
            cursor.getLong(offset + 19), // musicId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // musicTitle
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // musicUrl
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // userId
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // time
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // coverOriginPicLocal
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // coverOriginPic
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // coverOrigOssKey
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // coverOssKey
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // contentDesc
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // songXmId
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // songKgAudioId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // songKgHash
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // songName
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // songSinger
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // songCover
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // songDuration
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // songFileSize
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // songAlbumName
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38) // songPrivilegeType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DraftModel entity, int offset) {
        // Refreshes an existing DraftModel in place from the cursor, using the setter that pairs
        // with each getter in bindValues; the value written at bind index n comes back from offset
        // n-1.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Offset 1 goes to setDescription, matching getDescription bound at index 2.
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWorkNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSourceUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCoverPicId(cursor.getLong(offset + 5));
        entity.setCoverPicLocal(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCoverPicUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setShareUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOssKey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.getInt(offset + 10));
        entity.setExtra(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setContent(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMusicType(cursor.getInt(offset + 13));
        entity.setLayoutType(cursor.getInt(offset + 14));
        entity.setType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Offset 16 is read with getLong into setCreateTime, the inverse of bindLong(17,
        // getCreateTime()).
        entity.setCreateTime(cursor.getLong(offset + 16));
        entity.setWidth(cursor.getInt(offset + 17));
        entity.setHeight(cursor.getInt(offset + 18));
        entity.setMusicId(cursor.getLong(offset + 19));
        entity.setMusicTitle(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMusicUrl(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setUserId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setTime(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAudioUrl(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setVideoCoverUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setOrigImgUrl(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPreviewUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setThemeName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setMusicCover(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setMusicArtist(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setMusicAlbum(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setMusicGenre(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setMusicSource(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setMusicPreviewUrl(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setMusicLrc(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setMusicSinger(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setMusicAlbumCover(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        // Offset 38 is the last column, read into setMusicDuration as the inverse of the binding
        // at index 39.
        entity.setMusicDuration(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(DraftModel entity, long rowId) {
        // Called after an insert with the row id SQLite assigned. Storing it makes hasKey true and
        // lets later updates and deletes find this row. For example, inserting with a null id into
        // a table that has never held rows yields rowId 1, which is set on the entity and
        // returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(DraftModel entity) {
        // Accepts null: a null entity yields null, as does an entity that has not yet been given
        // an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(DraftModel entity) {
        // Unlike getKey, this dereferences entity directly, so callers must pass a non-null
        // entity. It returns true only once an id is set, either by the caller or by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /**
     * Returns true because DraftModel is changed in place through its setters, as
     * updateKeyAfterInsert and the three-argument readEntity do.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
