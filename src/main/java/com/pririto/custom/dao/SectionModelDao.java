/*
 * Maps SectionModel objects to rows of the ARTICLE_SECTION table for greenDAO. Properties names
 * the 29 columns with their ordinals, and createTable and dropTable manage the table and its
 * unique UUID index. The two bindValues overloads copy an entity into an insert or update
 * statement, while the readEntity overloads and readKey turn a cursor row back into an entity or a
 * key. All of these share the column positions: Property ordinal n is cursor column offset+n and
 * statement parameter n+1. Adding or reordering a column therefore means changing every one of
 * them together.
 */
package com.pririto.custom.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.pririto.custom.article.SectionModel;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 文稿子段落
 */
public class SectionModelDao extends AbstractDao<SectionModel, Long> {

    /**
     * greenDAO's DaoConfig reads this field by reflection to name the table in the statements it
     * builds, so it must match the name used in createTable and dropTable.
     */
    public static final String TABLENAME = "ARTICLE_SECTION";

    /**
     * Properties of entity SectionModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fourth argument, true, marks Id as the primary key; its ordinal 0 is the column that
         * readKey reads at offset+0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uuid = new Property(1, String.class, "uuid", false, "UUID");
        public final static Property WorkNo = new Property(2, String.class, "workNo", false, "WORK_NO");
        public final static Property Text = new Property(3, String.class, "text", false, "TEXT");
        /**
         * The style flags are primitive int, matching NOT NULL INTEGER columns, so the entity
         * cannot hold null for them and they are bound without a null check.
         */
        public final static Property Text_bold = new Property(4, int.class, "text_bold", false, "TEXT_BOLD");
        public final static Property Text_large = new Property(5, int.class, "text_large", false, "TEXT_LARGE");
        public final static Property Text_align = new Property(6, int.class, "text_align", false, "TEXT_ALIGN");
        public final static Property Text_color = new Property(7, int.class, "text_color", false, "TEXT_COLOR");
        public final static Property Img_id = new Property(8, long.class, "img_id", false, "IMG_ID");
        public final static Property Img_url = new Property(9, String.class, "img_url", false, "IMG_URL");
        public final static Property Img_hash = new Property(10, String.class, "img_hash", false, "IMG_HASH");
        public final static Property Img_local = new Property(11, String.class, "img_local", false, "IMG_LOCAL");
        public final static Property Img_cache = new Property(12, String.class, "img_cache", false, "IMG_CACHE");
        public final static Property State = new Property(13, int.class, "state", false, "STATE");
        public final static Property Local_index = new Property(14, int.class, "local_index", false, "LOCAL_INDEX");
        /**
         * The link to the owning row is stored as a plain long column; the table declares no
         * foreign key, so nothing in SQL checks it.
         */
        public final static Property Parent_key = new Property(15, long.class, "parent_key", false, "PARENT_KEY");
        public final static Property Orig_img_url = new Property(16, String.class, "orig_img_url", false, "ORIG_IMG_URL");
        /**
         * Coordinates are primitive doubles stored in NOT NULL REAL columns, so every row holds a
         * number here even when no location was set.
         */
        public final static Property LocationLat = new Property(17, double.class, "locationLat", false, "LOCATION_LAT");
        public final static Property LocationLng = new Property(18, double.class, "locationLng", false, "LOCATION_LNG");
        public final static Property LocationName = new Property(19, String.class, "locationName", false, "LOCATION_NAME");
        public final static Property LocationAddr = new Property(20, String.class, "locationAddr", false, "LOCATION_ADDR");
        public final static Property LocationPicFile = new Property(21, String.class, "locationPicFile", false, "LOCATION_PIC_FILE");
        /**
         * The column name is LOCATION_PIC_OSSKEY, with no underscore before KEY; raw SQL must use
         * this exact spelling.
         */
        public final static Property LocationPicOssKey = new Property(22, String.class, "locationPicOssKey", false, "LOCATION_PIC_OSSKEY");
        public final static Property LocationPicUrl = new Property(23, String.class, "locationPicUrl", false, "LOCATION_PIC_URL");
        public final static Property VideoPicFile = new Property(24, String.class, "videoPicFile", false, "VIDEO_PIC_FILE");
        public final static Property VideoPicUrl = new Property(25, String.class, "videoPicUrl", false, "VIDEO_PIC_URL");
        public final static Property VideoFile = new Property(26, String.class, "videoFile", false, "VIDEO_FILE");
        public final static Property VideoUrl = new Property(27, String.class, "videoUrl", false, "VIDEO_URL");
        /**
         * The last ordinal is 28, so the table has 29 columns and insert statements take 29
         * parameters.
         */
        public final static Property VideoSrcType = new Property(28, int.class, "videoSrcType", false, "VIDEO_SRC_TYPE");
    }


    /**
     * Builds the DAO without a session, so it is not reachable through ArticleDaoSession's getters
     * or entity-class lookup.
     */
    public SectionModelDao(DaoConfig config) {
        super(config);
    }

    public SectionModelDao(DaoConfig config, ArticleDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // The same prefix is reused for both the table and the index, so a repeated call with
        // ifNotExists true skips both instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order here must match the Properties ordinals and the positions used by
        // bindValues and readEntity. _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns
        // it when it is bound as NULL and never reuses an id freed by deletion.
        db.execSQL("CREATE TABLE " + constraint + "\"ARTICLE_SECTION\" (" +//
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UUID\" TEXT NOT NULL ," + // 1: uuid
                "\"WORK_NO\" TEXT," + // 2: workNo
                "\"TEXT\" TEXT," + // 3: text
                "\"TEXT_BOLD\" INTEGER NOT NULL ," + // 4: text_bold
                "\"TEXT_LARGE\" INTEGER NOT NULL ," + // 5: text_large
                "\"TEXT_ALIGN\" INTEGER NOT NULL ," + // 6: text_align
                "\"TEXT_COLOR\" INTEGER NOT NULL ," + // 7: text_color
                "\"IMG_ID\" INTEGER NOT NULL ," + // 8: img_id
                "\"IMG_URL\" TEXT," + // 9: img_url
                "\"IMG_HASH\" TEXT," + // 10: img_hash
                "\"IMG_LOCAL\" TEXT," + // 11: img_local
                "\"IMG_CACHE\" TEXT," + // 12: img_cache
                "\"STATE\" INTEGER NOT NULL ," + // 13: state
                "\"LOCAL_INDEX\" INTEGER NOT NULL ," + // 14: local_index
                "\"PARENT_KEY\" INTEGER NOT NULL ," + // 15: parent_key
                "\"ORIG_IMG_URL\" TEXT," + // 16: orig_img_url
                "\"LOCATION_LAT\" REAL NOT NULL ," + // 17: locationLat
                "\"LOCATION_LNG\" REAL NOT NULL ," + // 18: locationLng
                "\"LOCATION_NAME\" TEXT," + // 19: locationName
                "\"LOCATION_ADDR\" TEXT," + // 20: locationAddr
                "\"LOCATION_PIC_FILE\" TEXT," + // 21: locationPicFile
                "\"LOCATION_PIC_OSSKEY\" TEXT," + // 22: locationPicOssKey
                "\"LOCATION_PIC_URL\" TEXT," + // 23: locationPicUrl
                "\"VIDEO_PIC_FILE\" TEXT," + // 24: videoPicFile
                "\"VIDEO_PIC_URL\" TEXT," + // 25: videoPicUrl
                "\"VIDEO_FILE\" TEXT," + // 26: videoFile
                "\"VIDEO_URL\" TEXT," + // 27: videoUrl
                "\"VIDEO_SRC_TYPE\" INTEGER NOT NULL );"); // 28: videoSrcType
        // The unique index on UUID makes a plain insert of a second row with an existing uuid fail
        // with a constraint error, while an INSERT OR REPLACE removes the older row instead.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_ARTICLE_SECTION_UUID ON \"ARTICLE_SECTION\"" +
                " (\"UUID\" ASC);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping the table also removes its UUID index, so no separate DROP INDEX is needed.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ARTICLE_SECTION\"";
        db.execSQL(sql);
    }

    /**
     * Copies one entity into a greenDAO insert or update statement, with parameters numbered from
     * 1 in column order.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SectionModel entity) {
        // Clearing first matters because greenDAO reuses statements: a nullable value skipped
        // below would otherwise keep the previous entity's binding instead of becoming NULL.
        stmt.clearBindings();

        // A null id is left unbound, so it stays NULL and SQLite generates the key; a set id is
        // written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // uuid is bound without a null check, and its column is NOT NULL, so callers must set it
        // before inserting or updating.
        stmt.bindString(2, entity.getUuid());

        String workNo = entity.getWorkNo();
        if (workNo != null) {
            stmt.bindString(3, workNo);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        // Primitive fields have no null case and are bound directly. Each parameter number is the
        // Properties ordinal plus one, e.g. Text_bold with ordinal 4 goes to parameter 5.
        stmt.bindLong(5, entity.getTextBold());
        stmt.bindLong(6, entity.getTextLarge());
        stmt.bindLong(7, entity.getTextAlign());
        stmt.bindLong(8, entity.getTextColor());
        stmt.bindLong(9, entity.getImgId());

        String img_url = entity.getImgUrl();
        if (img_url != null) {
            stmt.bindString(10, img_url);
        }

        String img_hash = entity.getImgHash();
        if (img_hash != null) {
            stmt.bindString(11, img_hash);
        }

        String img_local = entity.getImgLocal();
        if (img_local != null) {
            stmt.bindString(12, img_local);
        }

        String img_cache = entity.getImgCache();
        if (img_cache != null) {
            stmt.bindString(13, img_cache);
        }

        stmt.bindLong(14, entity.getState());
        stmt.bindLong(15, entity.getLocalIndex());
        // parent_key is bound unconditionally as a long; see the Parent_key property for how
        // little the table enforces about it.
        stmt.bindLong(16, entity.getParentKey());

        String orig_img_url = entity.getOrigImgUrl();
        if (orig_img_url != null) {
            stmt.bindString(17, orig_img_url);
        }

        // Coordinates go through bindDouble into the REAL columns on every write, whether or not
        // the section has a location.
        stmt.bindDouble(18, entity.getLocationLat());
        stmt.bindDouble(19, entity.getLocationLng());
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(20, locationName);
        }
        String locationAddr = entity.getLocationAddr();
        if (locationAddr != null) {
            stmt.bindString(21, locationAddr);
        }
        String locationPicFile = entity.getLocationPicFile();
        if (locationPicFile != null) {
            stmt.bindString(22, locationPicFile);
        }
        String locationPicOssKey = entity.getLocationPicOssKey();
        if (locationPicOssKey != null) {
            stmt.bindString(23, locationPicOssKey);
        }
        String locationPicUrl = entity.getLocationPicUrl();
        if (locationPicUrl != null) {
            stmt.bindString(24, locationPicUrl);
        }
        String videoPicFile = entity.getVideoPicFile();
        if (videoPicFile != null) {
            stmt.bindString(25, videoPicFile);
        }
        String videoPicUrl = entity.getVideoPicUrl();
        if (videoPicUrl != null) {
            stmt.bindString(26, videoPicUrl);
        }
        String videoFile = entity.getVideoFile();
        if (videoFile != null) {
            stmt.bindString(27, videoFile);
        }
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(28, videoUrl);
        }
        // Parameter 29 is VIDEO_SRC_TYPE, ordinal 28, the last column of the table.
        stmt.bindLong(29, entity.getVideoSrcType());
    }

    /**
     * Same bindings as the SQLiteStatement overload above, but for greenDAO's DatabaseStatement
     * wrapper. The two must stay in step, or rows written through one path would differ from rows
     * written through the other.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SectionModel entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getUuid());

        String workNo = entity.getWorkNo();
        if (workNo != null) {
            stmt.bindString(3, workNo);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(4, text);
        }
        stmt.bindLong(5, entity.getTextBold());
        stmt.bindLong(6, entity.getTextLarge());
        stmt.bindLong(7, entity.getTextAlign());
        stmt.bindLong(8, entity.getTextColor());
        stmt.bindLong(9, entity.getImgId());

        String img_url = entity.getImgUrl();
        if (img_url != null) {
            stmt.bindString(10, img_url);
        }

        String img_hash = entity.getImgHash();
        if (img_hash != null) {
            stmt.bindString(11, img_hash);
        }

        String img_local = entity.getImgLocal();
        if (img_local != null) {
            stmt.bindString(12, img_local);
        }

        String img_cache = entity.getImgCache();
        if (img_cache != null) {
            stmt.bindString(13, img_cache);
        }

        stmt.bindLong(14, entity.getState());
        stmt.bindLong(15, entity.getLocalIndex());
        stmt.bindLong(16, entity.getParentKey());

        String orig_img_url = entity.getOrigImgUrl();
        if (orig_img_url != null) {
            stmt.bindString(17, orig_img_url);
        }

        stmt.bindDouble(18, entity.getLocationLat());
        stmt.bindDouble(19, entity.getLocationLng());
        String locationName = entity.getLocationName();
        if (locationName != null) {
            stmt.bindString(20, locationName);
        }
        String locationAddr = entity.getLocationAddr();
        if (locationAddr != null) {
            stmt.bindString(21, locationAddr);
        }
        String locationPicFile = entity.getLocationPicFile();
        if (locationPicFile != null) {
            stmt.bindString(22, locationPicFile);
        }
        String locationPicOssKey = entity.getLocationPicOssKey();
        if (locationPicOssKey != null) {
            stmt.bindString(23, locationPicOssKey);
        }
        String locationPicUrl = entity.getLocationPicUrl();
        if (locationPicUrl != null) {
            stmt.bindString(24, locationPicUrl);
        }
        String videoPicFile = entity.getVideoPicFile();
        if (videoPicFile != null) {
            stmt.bindString(25, videoPicFile);
        }
        String videoPicUrl = entity.getVideoPicUrl();
        if (videoPicUrl != null) {
            stmt.bindString(26, videoPicUrl);
        }
        String videoFile = entity.getVideoFile();
        if (videoFile != null) {
            stmt.bindString(27, videoFile);
        }
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(28, videoUrl);
        }
        stmt.bindLong(29, entity.getVideoSrcType());
    }

    @Override
    public Long getKey(SectionModel entity) {
        // A null entity yields a null key instead of an exception, so callers can ask for the key
        // of a missing object.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SectionModel entity) {
        // Unlike getKey, this reads from entity directly, so it needs a non-null argument; an
        // entity whose id is null counts as having no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returns true, marking SectionModel as an updateable entity for greenDAO.
        return true;
    }

    @Override
    public SectionModel readEntity(Cursor cursor, int offset) {
        // offset is the entity's first column in the cursor, non-zero when several entities share
        // one row, and column offset+n holds Property ordinal n. Nullable columns go through
        // isNull so that NULL becomes a Java null, while primitive columns are read directly.
        // Values are passed in column order, which must match SectionModel's constructor
        // parameters.
        SectionModel entity = new SectionModel( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.getString(offset + 1), // uuid
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // workNo
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // text
                cursor.getInt(offset + 4), // text_bold
                cursor.getInt(offset + 5), // text_large
                cursor.getInt(offset + 6), // text_align
                cursor.getInt(offset + 7), // text_color
                cursor.getLong(offset + 8), // img_id
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // img_url
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // img_hash
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // img_local
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // img_cache
                cursor.getInt(offset + 13), // state
                cursor.getInt(offset + 14), // local_index
                cursor.getLong(offset + 15), // parent_key
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // orig_img_url
                cursor.getDouble(offset + 17), // locationLat
                cursor.getDouble(offset + 18), // locationLng
                cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // locationName
                cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // locationAddr
                cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // locationPicFile
                cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // locationPicOssKey
                cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // locationPicUrl
                cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // videoPicFile
                cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // videoPicUrl
                cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // videoFile
                cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // videoUrl
                cursor.getInt(offset + 28)  // videoSrcType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SectionModel entity, int offset) {
        // Fills an existing object instead of creating one, using the same column positions as the
        // constructor form above, so every field is overwritten, id included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // uuid skips the isNull check because its column is NOT NULL.
        entity.setUuid(cursor.getString(offset + 1));
        entity.setWorkNo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setText(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTextBold(cursor.getInt(offset + 4));
        entity.setTextLarge(cursor.getInt(offset + 5));
        entity.setTextAlign(cursor.getInt(offset + 6));
        entity.setTextColor(cursor.getInt(offset + 7));
        entity.setImgId(cursor.getLong(offset + 8));
        entity.setImgUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImgHash(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setImgLocal(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setImgCache(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        // State, index and parent key are primitive, read straight from their NOT NULL INTEGER
        // columns.
        entity.setState(cursor.getInt(offset + 13));
        entity.setLocalIndex(cursor.getInt(offset + 14));
        entity.setParentKey(cursor.getLong(offset + 15));
        entity.setOrigImgUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));

        // Coordinates are read as doubles from NOT NULL REAL columns, so no null case is needed.
        entity.setLocationLat(cursor.getDouble(offset + 17));
        entity.setLocationLng(cursor.getDouble(offset + 18));
        entity.setLocationName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setLocationAddr(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setLocationPicFile(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setLocationPicOssKey(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setLocationPicUrl(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setVideoPicFile(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setVideoPicUrl(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setVideoFile(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setVideoUrl(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // The last read is videoSrcType at offset+28, matching parameter 29 in bindValues.
        entity.setVideoSrcType(cursor.getInt(offset + 28));
    }

    @Override
    protected final Long updateKeyAfterInsert(SectionModel entity, long rowId) {
        // After an insert, the SQLite row id becomes the entity id, which is the same value
        // because _id is INTEGER PRIMARY KEY. For example, inserting with a null id into a table
        // whose largest id ever used is 6 gives rowId 7, which is set on the entity and returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at offset+0 and returns null for NULL, so keys can come from a
        // cursor without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

}
