/*
 * Keeps a local SQLite record of apps and their image assets in two tables, app rows and asset
 * rows, joined by the appUuid column that both carry. getInstance must run first: it builds the
 * single helper, opens the writable database and stores it in the static field, and many methods
 * check that field and return -1, 0 or null while it is still null. An app row is found by its
 * cart id when that id is positive, otherwise by uuid, by app id, or by either of the two. Saving
 * an app replaces its asset rows, and the delete methods for one app remove cached temp files,
 * then asset rows, then the app row, inside one transaction. onCreate and onUpgrade keep the
 * schema in step with the version number passed to the constructor.
 */
package com.pririto.custom.define;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Rect;
import android.text.TextUtils;

import com.pririto.custom.activity.BApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The constructor is private, so the class is only reached through getInstance. Its static helpers
 * share the static database field rather than an instance field, so every caller works on the one
 * open connection.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Tag passed to AppLog and FeatureConfig when logging from this class.
     */
    private static final String logTag = "o";
    /**
     * Prefix put in front of the tag and messages written by dumpDbInfo.
     */
    private static final String logSeparator = "---------------";

    /**
     * Must match the table name written literally in createAppTableSql; renaming one without the
     * other breaks every query.
     */
    private static final String appTableName = "local_app_data";
    /**
     * Must match the table name written literally in createAssetTableSql.
     */
    private static final String assetTableName = "local_asset_data";

    /**
     * Autoincrement primary key in both tables; purgeFinishedApps deletes app rows by it and
     * idFromCursor reads it.
     */
    private static final String idColumn = "_id";
    /**
     * Present in both tables: in asset rows it names the app row the asset belongs to, and every
     * asset lookup and delete is keyed on it.
     */
    private static final String appUuidColumn = "appUuid";
    private static final String appStatusColumn = "appStatus";
    private static final String userIdColumn = "userID";
    private static final String appIdColumn = "appID";
    private static final String cartIdColumn = "cartID";
    private static final String appTypeColumn = "appType";
    /**
     * The column names here differ from the App fields they hold: appName stores the upload mode,
     * appIcon the app address, appIconUrl the order description and androidUrl the user operation,
     * as the insert, update and read code all map them.
     */
    private static final String appNameColumn = "appName";
    private static final String appIconColumn = "appIcon";
    private static final String appIconUrlColumn = "appIconUrl";
    private static final String androidUrlColumn = "androidUrl";

    /**
     * The asset's own uuid; updateAssetRow and updateAssetStatus select the row to change by it.
     */
    private static final String uuidColumn = "uuid";
    private static final String statusColumn = "status";
    /**
     * Holds the asset's index value, not a thumbnail value; insertAssets writes getIndex() here
     * and assetsFromCursor passes it back to setIndex.
     */
    private static final String miniThumbMagicColumn = "mini_thumb_magic";
    private static final String sdcardPathColumn = "sdcardPath";
    /**
     * Name shared by both tables: it is the url column of an app row and the picture url of an
     * asset row.
     */
    private static final String urlColumn = "url";
    private static final String smallUrlColumn = "url_small";
    private static final String videoColumn = "video";
    private static final String photoIdColumn = "photoid";
    private static final String typeColumn = "type";
    private static final String dataColumn = "data";
    private static final String srcWidthColumn = "asset_srcWidth";
    private static final String srcHeightColumn = "asset_srcHeight";
    /**
     * Despite the name, insertAssets writes the asset's long side here, and the next column gets
     * its short side; assetsFromCursor feeds these two back into the Asset constructor.
     */
    private static final String minWidthColumn = "asset_minWidth";
    private static final String assetMinHeightColumn = "asset_minHeight";
    private static final String cropRectLeftColumn = "asset_cropRectLeft";
    private static final String cropRectTopColumn = "asset_cropRectTop";
    private static final String cropRectRightColumn = "asset_cropRectRight";
    private static final String cropRectBottomColumn = "asset_cropRectBottom";
    private static final String printNumColumn = "asset_printNum";
    private static final String brightnessColumn = "asset_brightness";
    private static final String contrastColumn = "asset_contrast";
    private static final String rotateColumn = "asset_rotate";
    private static final String printLayoutColumn = "asset_printlayout";
    private static final String tranXColumn = "asset_tranx";
    private static final String tranYColumn = "asset_trany";
    private static final String scaleColumn = "asset_scale";
    private static final String dateFlagColumn = "asset_date_flag";
    private static final String dateStrColumn = "asset_date_str";
    private static final String animateColumn = "asset_animate";
    private static final String mimeColumn = "asset_mime";

    /**
     * Each of these is a threshold in onUpgrade: the block for a step runs when the stored version
     * is below it. The first three steps are written there as the literals 8, 9 and 10.
     */
    private static final int versionAndroidUrlReset = 8;
    private static final int versionPrintSettingsAdded = 9;
    private static final int versionCartIdAdded = 10;
    private static final int versionTranXAdded = 170425;
    private static final int versionDateAdded = 170824;
    /**
     * Equals the version passed to super in the constructor, so it is the newest step; a later
     * schema change needs a higher threshold here and the same number in the constructor.
     */
    private static final int versionAnimateAdded = 200312;

    /**
     * Apart from _id and cartID the columns have no declared type, so SQLite keeps each value in
     * the type it was inserted with. cartID defaults to 0, the value that sends lookups down the
     * uuid and app id paths.
     */
    private static final String createAppTableSql = "create table local_app_data(_id integer primary key autoincrement, appUuid, appStatus, userID, appID, appType, appName, appIcon, appIconUrl, url,androidUrl,data,cartID LONG DEFAULT 0)";

    /**
     * Already holds every column that onUpgrade adds, so a fresh install goes straight to the
     * current schema without running any upgrade step; a new column must be added both here and as
     * a new onUpgrade block.
     */
    private static final String createAssetTableSql = "create table local_asset_data(_id integer primary key autoincrement , uuid, appUuid, status, mini_thumb_magic, sdcardPath, url, url_small, video, photoid, type, data,  asset_srcWidth, asset_srcHeight, asset_minWidth, asset_minHeight, asset_cropRectLeft, asset_cropRectTop, asset_cropRectRight, asset_cropRectBottom, asset_printNum, asset_brightness, asset_contrast, asset_rotate, asset_printlayout, asset_tranx, asset_trany, asset_scale FLOAT DEFAULT 1 , asset_date_flag INTEGER DEFAULT 0 , asset_date_str TEXT , asset_animate INTEGER DEFAULT 0 ,asset_mime TEXT )";


    /**
     * Set once by getInstance and null before that; all static helpers read it, which is why they
     * check for null first.
     */
    private static SQLiteDatabase database;
    /**
     * Upserts an app and replaces its assets. With a positive cart id the existing row is looked
     * up by cart id, otherwise by uuid or app id; a found row is rewritten, its asset rows keyed
     * by the uuid argument are deleted and the given assets inserted. Otherwise a new row is
     * inserted. The result is the new row id for an insert, but for an existing row it is the
     * number of rows updateAppRows changed, not a row id. It is synchronized on the class.
     */
    private static synchronized long insertAppData(String uuid, String status, String userid, String appid, long cartId, String productType, String uploadMode, String appAddr, String orderDesc, String url, String userOperation, ArrayList<Asset> appImages) {
    	if( database==null ) return -1;

    	long rowId = -1;

        // A positive cart id takes priority, so an app with a cart id is matched by it alone, even
        // when its uuid or app id match another row.
        if (0 < cartId) {
        	boolean appExists = false;
        	Cursor cursor = queryAppRowsByCartId(cartId);
        	if( cursor!=null ){
        		if( cursor.moveToFirst() ) {
        			appExists = true;

        			// rowId now holds an update count, e.g. 1 when one row matched, and that count
        			// is what the method returns below.
        			rowId = updateAppRows(uuid,status, userid, appid, cartId, productType,uploadMode,appAddr,orderDesc,url, userOperation);

        			// the row stays; its photos give way to the ones saved now
        			database.delete(assetTableName, appUuidColumn + "=?", new String[]{uuid});

        			// Each new asset row takes its appUuid from the Asset itself, not from the
        			// uuid argument, so the assets must already carry the app's uuid to be found
        			// later.
        			insertAssets(appImages);
        		}
        		cursor.close();
        	}
        	// Returns here so the insert below only runs when no row matched.
        	if(appExists){
        		return rowId;
        	}
        }else{
        	boolean appExists = false;
        	// Returns null when both uuid and appid are null, which leads straight to the insert.
        	Cursor cursor = queryAppRows(uuid, appid);
        	if( cursor!=null ){
        		if( cursor.moveToFirst() ) {
        			appExists = true;

        			rowId = updateAppRows(uuid,status, userid, appid, cartId, productType,uploadMode,appAddr,orderDesc,url, userOperation);

        			database.delete(assetTableName, appUuidColumn + "=?", new String[]{uuid});

        			insertAssets(appImages);
        		}
        		cursor.close();
        	}
        	if(appExists){
        		return rowId;
        	}
        }

        // No row matched: all eleven app fields are written into a new row.
        ContentValues values = new ContentValues();
        values.put(appUuidColumn, uuid);
        values.put(appStatusColumn, status);
        values.put(userIdColumn, userid);
        values.put(appIdColumn, appid);
        values.put(cartIdColumn, cartId);
        values.put(appTypeColumn, productType);
        values.put(appNameColumn, uploadMode);
        values.put(appIconColumn, appAddr);
        values.put(appIconUrlColumn, orderDesc);
        values.put(urlColumn, url);
        values.put(androidUrlColumn, userOperation);

        // SQLiteDatabase.insert returns -1 on failure instead of throwing, hence the check below.
        rowId = database.insert(appTableName, null, values);
        if (-1 == rowId) {
            AppLog.error(logTag, "DB insertAppData Faild:" + rowId);
        }else{
    		// Assets are only written once the app row exists, so a failed app insert leaves no
    		// orphan asset rows.
    		insertAssets(appImages);
    	}

        return rowId;
    }

    /**
     * Writes one asset row per list entry, all in one transaction: setTransactionSuccessful is
     * reached only after the loop, so an exception from any insert rolls back every row of the
     * batch. Does nothing for a null or empty list.
     */
    private static void insertAssets(ArrayList<Asset> appImages) {
    	if( database==null ) return;
		if( appImages==null || appImages.isEmpty() ) return;

    	ContentValues values;

		database.beginTransaction();
		try {
	    	for (Asset asset: appImages) {
	            values = new ContentValues();

	            values.put(uuidColumn, asset.getAssetuuid());
	            values.put(appUuidColumn, asset.getAppuuid());
	            // Status is stored as the decimal string of the int field; assetsFromCursor reads
	            // it back with Integer.parseInt.
	            values.put(statusColumn, String.valueOf(asset.status));

	            values.put(miniThumbMagicColumn, asset.getIndex());

	            values.put(sdcardPathColumn, asset.file());
	            values.put(urlColumn, asset.getPic());
	            values.put(smallUrlColumn, asset.getSmallpic());
	            values.put(videoColumn, asset.getVideo());
	            values.put(photoIdColumn, asset.getPhotoid());
	            values.put(typeColumn, asset.getType());
	            values.put(srcWidthColumn, asset.getSrcWidth());
	            values.put(srcHeightColumn, asset.getSrcHeight());
	            // Long side into the minWidth column and short side into the minHeight column, the
	            // pair the Asset constructor expects back.
	            values.put(minWidthColumn, asset.getLongSide());
	            values.put(assetMinHeightColumn, asset.getShortSide());

	            values.put(cropRectLeftColumn, asset.getCropRectLeft());
	            values.put(cropRectTopColumn, asset.getCropRectTop());
	            values.put(cropRectRightColumn, asset.getCropRectRight());
	            values.put(cropRectBottomColumn, asset.getCropRectBottom());

	            values.put(printNumColumn, asset.getPrintNum());
	            values.put(brightnessColumn, asset.getBrightness());
	            values.put(contrastColumn, asset.getContrast());
	            values.put(rotateColumn, asset.getRotate());
	            values.put(printLayoutColumn, asset.getPrintLayout());

	            // The pan and zoom values are read straight from the asset's public fields.
	            values.put(tranXColumn, asset.tranX);
	            values.put(tranYColumn, asset.tranY);
	            values.put(scaleColumn, asset.scale);

	            values.put(dateFlagColumn, asset.getDateFlag());
	            values.put(dateStrColumn, asset.getDateStr());

	            // Stored as 1 or 0; assetsFromCursor turns any value above 0 back into true.
	            values.put(animateColumn, asset.isAnimate() ? 1 : 0);
	            values.put(mimeColumn, asset.getMime());

	            database.insert(assetTableName, null, values);
	    	}
	    	database.setTransactionSuccessful();
		}finally {
			database.endTransaction();
		}

    }

	/**
	 * Writes one log line per sqlite_master entry of the given database, then for the table it
	 * names runs a select to read its column names and logs them. Unlike dumpDbInfo it works on
	 * the database passed in, not the static field.
	 */
	public static void dumpDbStructure(SQLiteDatabase db) {
        String strTableStruct = "select type, name, tbl_name from sqlite_master order by type";
        Cursor tableCursor = db.rawQuery(strTableStruct, null);
        // An empty sqlite_master means no tables yet; the cursor is closed before returning.
        if (!tableCursor.moveToFirst()) {
                AppLog.writeLog("showDBStructure null\n");
                tableCursor.close();
                return;
        }
        int nType = tableCursor.getColumnIndex("type");
        int nName = tableCursor.getColumnIndex("name");
        int nTblName = tableCursor.getColumnIndex("tbl_name");
        // The query selects only type, name and tbl_name, so the rootpage and sql indexes come
        // back -1 and those fields print as empty strings.
        int nRootpage = tableCursor.getColumnIndex("rootpage");
        int nSql = tableCursor.getColumnIndex("sql");
        do {
                String strType = (-1 != nType) ? tableCursor.getString(nType) : "";
                String strName = (-1 != nName) ? tableCursor.getString(nName) : "";
                String strTblName = (-1 != nTblName) ? tableCursor.getString(nTblName) : "";
                String strRootPg = (-1 != nRootpage) ? tableCursor.getString(nRootpage) : "";
                String strSql = (-1 != nSql) ? tableCursor.getString(nSql) : "";

                String strTList = "DBStructure type:" + strType + " name:" + strName
                                + " tbl_name:" + strTblName + " rootpage:" + strRootPg + " sql:" + strSql;
                AppLog.writeLog(strTList + "\n");

                // A table name cannot be a bound parameter, so it is formatted into the SQL; it
                // comes from sqlite_master itself.
                String strFieldsName = String.format("select * from %s", strTblName);
                Cursor c = db.rawQuery(strFieldsName, null);
                if (c != null) {
                        // Column count and names come from the cursor's metadata, so no row is
                        // read and an empty table still lists its columns.
                        int cCols = c.getColumnCount();
                        strFieldsName = "";
                        for (int j = 0; j < cCols; j++) {
                        	// Columns are numbered from 1, e.g. "1:_id 2:appUuid 3:appStatus ".
                        	strFieldsName += (j + 1) + ":" + c.getColumnName(j) + " ";
                        }
                        c.close();
                        c = null;
                        strFieldsName = "DBStructure tbl_name:" + strTblName + ", columnNames="
                                        + strFieldsName;
                        AppLog.writeLog(strFieldsName + "\n");
                }

        } while (tableCursor.moveToNext());
        tableCursor.close();
    }

    /**
     * Rewrites every app column, including the cart id, of the rows chosen by the same priority as
     * the lookups: cart id when positive, then uuid alone when appid is empty, appid alone when
     * uuid is empty, else either. Returns the number of rows changed, or -1 when the database is
     * not open or nothing can identify a row.
     */
    private static int updateAppRows(String uuid, String status, String userid,
                                     String appid, long cartId, String productType, String uploadMode, String appAddr, String orderDesc, String url, String userOperation) {
        if( database==null ) return -1;

        // With no uuid, no appid and no positive cart id there is no where clause to build.
        if (appid == null && uuid == null && 0 >= cartId) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put(appUuidColumn, uuid);
        values.put(appStatusColumn, status);
        values.put(userIdColumn, userid);
        values.put(appIdColumn, appid);
        values.put(cartIdColumn, cartId);
        values.put(appTypeColumn, productType);
        values.put(appNameColumn, uploadMode);
        values.put(appIconColumn, appAddr);
        values.put(appIconUrlColumn, orderDesc);
        values.put(urlColumn, url);
        values.put(androidUrlColumn, userOperation);

        // Example: cartId 0, appid "" and uuid "u1" skip this branch and the next test matches
        // rows whose appUuid is "u1".
        if (0 < cartId) {
            return database.update(appTableName, values, cartIdColumn + "=?",
                    new String[]{String.valueOf(cartId)});
        } else if (TextUtils.isEmpty(appid)) {
            return database.update(appTableName, values, appUuidColumn + "=?",
                    new String[]{uuid});
        } else if (TextUtils.isEmpty(uuid)) {
            return database.update(appTableName, values, appIdColumn + "=?",
                    new String[]{appid});
        } else {
            // The or clause can match and overwrite two different rows, one by uuid and one by app
            // id.
            return database.update(appTableName, values, appUuidColumn + "=? or "
                            + appIdColumn + "=?",
                    new String[]{uuid, appid});
        }
    }

    /**
     * Rewrites one asset row selected by its own uuid. Most values arrive as already-converted
     * strings from updateAsset; the editing fields are read from the Asset itself. cropRect is
     * dereferenced, so it must not be null once uuid is non-null.
     */
    private static int updateAssetRow(String uuid, String appUuid, String status, String index, String sdcard,
                                      String url, String small, String video, String photoId, String type, String srcWidth, String srcHeight,
                                      String minWidth, String minHeight, Rect cropRect, String printNum, Asset asset) {

        if( database==null ) return -1;
        // Checked before cropRect is touched, so a null uuid returns -1 even with a null rect.
        if (uuid == null) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put(uuidColumn, uuid);
        values.put(appUuidColumn, appUuid);
        values.put(statusColumn, status);

        values.put(miniThumbMagicColumn, index);

        values.put(sdcardPathColumn, sdcard);
        values.put(urlColumn, url);
        values.put(smallUrlColumn, small);
        values.put(videoColumn, video);
        values.put(photoIdColumn, photoId);
        values.put(typeColumn, type);
        values.put(srcWidthColumn, srcWidth);
        values.put(srcHeightColumn, srcHeight);
        values.put(minWidthColumn, minWidth);
        values.put(assetMinHeightColumn, minHeight);
        // The crop rectangle is split into four integer columns that assetsFromCursor reads back
        // in the same left, top, right, bottom order.
        values.put(cropRectLeftColumn, cropRect.left);
        values.put(cropRectTopColumn, cropRect.top);
        values.put(cropRectRightColumn, cropRect.right);
        values.put(cropRectBottomColumn, cropRect.bottom);
        values.put(printNumColumn, printNum);

        values.put(brightnessColumn, asset.getBrightness());
        values.put(contrastColumn, asset.getContrast());
        values.put(rotateColumn, asset.getRotate());
        values.put(printLayoutColumn, asset.getPrintLayout());

        values.put(tranXColumn, asset.tranX);
        values.put(tranYColumn, asset.tranY);
        values.put(scaleColumn, asset.scale);

        values.put(dateFlagColumn, asset.getDateFlag());
        values.put(dateStrColumn, asset.getDateStr());
        values.put(animateColumn, asset.isAnimate() ? 1 : 0);
        values.put(mimeColumn, asset.getMime());
        return database.update(assetTableName, values, uuidColumn + "=?",
                new String[]{uuid});
    }

    /**
     * Has an empty body; dumpDbInfo calls it after its dump.
     */
    private void releaseCache(){

	}

	/**
	 * Has an empty body; dumpDbInfo calls it last.
	 */
	private void releaseResources(){


	}

	/**
	 * Builds an App from the first row of the cursor only, or returns null when the cursor is null
	 * or empty. The cursor is left open; callers close it.
	 */
	private static App appFromCursor(Cursor cursor) {
        if( cursor==null ) return null;

        int idxAppUuid, idxAppStatus, idxUserId, idxAppId, idxCartId, idxProductType, idxUploadMode, idxAppAddr, idxOrderDesc, idxUrl, idxUserOperation;

        App app = null;

        // Column indexes are looked up by name, so the code does not depend on column order, which
        // differs between fresh and upgraded tables.
        if( cursor.moveToFirst() ) {
            idxAppUuid = cursor.getColumnIndex(appUuidColumn);
            idxAppStatus = cursor.getColumnIndex(appStatusColumn);
            idxUserId = cursor.getColumnIndex(userIdColumn);
            idxAppId = cursor.getColumnIndex(appIdColumn);
            idxCartId = cursor.getColumnIndex(cartIdColumn);
            idxProductType = cursor.getColumnIndex(appTypeColumn);

            idxUploadMode = cursor.getColumnIndex(appNameColumn);
            idxAppAddr = cursor.getColumnIndex(appIconColumn);
            idxOrderDesc = cursor.getColumnIndex(appIconUrlColumn);

            idxUrl = cursor.getColumnIndex(urlColumn);
            idxUserOperation = cursor.getColumnIndex(androidUrlColumn);

            app = new App();
            app.setAppAddr(cursor.getString(idxAppAddr));

            app.setUuid(cursor.getString(idxAppUuid));
            app.setStatus(cursor.getString(idxAppStatus));
            app.setUserid(cursor.getString(idxUserId));
            app.setAppid(cursor.getString(idxAppId));
            // Read as a long; rows from before the cart id upgrade hold its default 0.
            app.setCartId(cursor.getLong(idxCartId));
            app.setProductType(cursor.getString(idxProductType));
            app.setUploadMode(cursor.getString(idxUploadMode));
            app.setAppAddr(cursor.getString(idxAppAddr));
            app.setOrderDesc(cursor.getString(idxOrderDesc));
            app.setUrl(cursor.getString(idxUrl));
            app.setUserOperation(cursor.getString(idxUserOperation));
        }
        return app;
    }

    /**
     * Deletes app rows only, not their assets, using the same cart id, uuid, app id priority as
     * updateAppRows. Returns the number of rows removed.
     */
    private static int deleteAppRows(String appid, String uuid, long cartId) {
        if (0 < cartId) {
            return database.delete(appTableName, cartIdColumn + "=?",
                    new String[]{String.valueOf(cartId)});
        }
        if (TextUtils.isEmpty(appid)) {
            return database.delete(appTableName, appUuidColumn + "=?",
                    new String[]{uuid});
        } else if (TextUtils.isEmpty(uuid)) {
            return database.delete(appTableName, appIdColumn + "=?",
                    new String[]{appid});
        } else {
            return database.delete(appTableName, appUuidColumn + "=? or " + appIdColumn + "=?",
                    new String[]{uuid, appid});
        }
    }

    /**
     * Returns a cursor over every app row; the caller must close it.
     */
    private Cursor queryAllAppRows() {
        if( database==null ) return null;

    	Cursor cursor = database.rawQuery("select * from " + appTableName, null);
        return cursor;
    }

    /**
     * Selects app rows by uuid, by app id, or by either, depending on which is empty; null when
     * both are null. Example: uuid "u1" and appid "a9" give "appUuid=? or appID=?", which may
     * return two rows, and callers only read the first. The caller closes the cursor.
     */
    private static Cursor queryAppRows(String uuid, String appid) {
        if( database==null ) return null;

        if( appid==null && uuid==null ) return null;

        if (TextUtils.isEmpty(appid)) {
            return database.rawQuery("select * from " + appTableName + " where " + appUuidColumn + "=?",
                    new String[]{uuid});
        } else if (TextUtils.isEmpty(uuid)) {
            return database.rawQuery("select * from " + appTableName + " where " + appIdColumn + "=?",
                    new String[]{appid});
        } else {
            return database.rawQuery("select * from " + appTableName + " where " + appUuidColumn + "=? or " + appIdColumn + "=?",
                    new String[]{uuid, appid});
        }

    }

	/**
	 * Builds the cache path of an asset's temp file, e.g. asset uuid "x" gives processCacheDir +
	 * separator + "u_a_x.tmp"; the delete methods remove files at this path.
	 */
	public static String assetTempPath(String assetuuid) {
		 StringBuilder sb = new StringBuilder();
		 sb.append(BApp.processCacheDir);sb.append(File.separator);
		 sb.append("u_a_");sb.append(assetuuid);sb.append(".tmp");
		return sb.toString();
	}


    /**
     * Selects all columns of the app rows with the given cart id; null when the database is not
     * open or the id is not positive, so callers can pass any id. The caller closes the cursor.
     */
    private static Cursor queryAppRowsByCartId(long cartId) {
    	Cursor cursor = null;

        if( database==null ) return cursor;
        if (0 >= cartId) return cursor;
        String[] columns = null;
        String selection = cartIdColumn + "=?";
        String[] selectionArgs = new String[]{Long.toString(cartId)};
        String sortOrder = null;
        String groupBy = null;
        String having = null;
        String limit = null;
        cursor = database.query(appTableName, columns, selection, selectionArgs, groupBy, having, sortOrder, limit);
        return cursor;
    }

    /**
     * Returns the _id of the cursor's first row, or -1 when the cursor is null or empty; the
     * cursor is not closed here.
     */
    public int idFromCursor(Cursor cursor) {
    	int id = -1;
        if( cursor==null ) return id;

        if( cursor.moveToFirst() ) {
        	id = cursor.getInt(cursor.getColumnIndex(idColumn));
        }

        return id;
    }

    /**
     * Opens app.db3 at version 200312; SQLiteOpenHelper runs onCreate for a new file or onUpgrade
     * for an older version when the database is first opened.
     */
    private AppDatabaseHelper(Context context) {
        super(context, "app.db3", null, 200312);
    }

    /**
     * The one helper, created on the first getInstance call.
     */
    private static AppDatabaseHelper instance = null;

    /**
     * Synchronized so two threads cannot build two helpers. Only the application context is kept,
     * so the singleton does not hold the caller's context; later calls ignore their argument and
     * return the same helper.
     */
    public static synchronized AppDatabaseHelper getInstance(Context context) {

        if (instance == null) {

            instance = new AppDatabaseHelper(context.getApplicationContext());

            // onCreate or onUpgrade runs inside this call, before the static field is set and any
            // helper can use it.
            database = instance.getWritableDatabase();

        }

        /**
         *  * instance 为空则新建一个DataBaseHelper所以多次调用getInstance
         * 并不会出错，永远都操作的是一个数据库对象
         */
        return instance;

    }

	/**
	 * Sets the given status on every app row whose status is one of the five listed codes, and
	 * puts asset rows with status 1 or 4 back to 0. Returns 0 after the updates, or -1 when the
	 * database is not open or the status is empty.
	 */
	public int resetStatuses(String status) {
    	if( database==null ) return -1;
    	if( TextUtils.isEmpty(status) ) return -1;

		int rows = 0;

		ContentValues values = new ContentValues();

        values.put(appStatusColumn, status);
        rows = database.update(appTableName, values, appStatusColumn + " IN (?,?,?,?,?)",
                new String[]{"0", "3002", "3004", "3010", "3011"});


        values = new ContentValues();

        values.put(statusColumn, 0);
        // The bound values are text, the same string form insertAssets writes to the status
        // column, so the IN test can match those rows.
        rows = database.update(assetTableName, values, statusColumn + " IN (?,?)",
                new String[]{String.valueOf(1),String.valueOf(4)});

        return 0;
	}

	/**
	 * Unpacks the App into insertAppData, so app must not be null; the return value follows
	 * insertAppData.
	 */
	public long insertApp(App app) {
		return insertAppData(app.getUuid(),app.getStatus(), app.getUserid(), app.getAppid(), app.getCartId(), app.getProductType(),
                app.getUploadMode(), app.getAppAddr(),app.getOrderDesc(),app.getUrl(),app.getUserOperation(),app.appImages);
    }

    /**
     * Looks up by cart id when positive, else by uuid or app id, and reports whether any row
     * matched; the cursor is closed on both paths. A null cursor, as when the database is not
     * open, gives false.
     */
    public boolean appExists(String uuid, String appid, long cartId) {
        Cursor cursor;
        if (0 < cartId) {
            cursor = queryAppRowsByCartId(cartId);
        } else {
            cursor = queryAppRows(uuid, appid);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Creates both tables on a new database. An SQLException is printed rather than thrown, so the
     * open still completes.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	try {
			db.execSQL(createAppTableSql);
			db.execSQL(createAssetTableSql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }

    /**
     * Brings an older schema up to date one step at a time. Each block runs when the stored
     * version is below its threshold, in ascending order, so steps add up. Example: oldVersion 9
     * runs the cart id, pan and zoom, date and animate blocks; oldVersion 170824 runs only the
     * animate block.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int nVersionOld = oldVersion;
        int nVersionNew = newVersion;
        AppLog.info(logTag, "--------SQLiteDatabase onUpdate Called--------" + nVersionOld + "--->" + nVersionNew);
        // Every app row gets "0" in the androidUrl column, which holds the user operation.
        if (8 > oldVersion) {
            ContentValues values = new ContentValues();
            values.put(androidUrlColumn, "0");
            db.update(appTableName, values, null, null);
        }

        if (9 > oldVersion) {
            // The defaults give assets already stored a print count of 1, layout 1 and zero
            // brightness, contrast and rotation.
            db.execSQL("alter table " + assetTableName + " add COLUMN " + printNumColumn + " INTEGER DEFAULT 1");
            db.execSQL("alter table " + assetTableName + " add COLUMN " + brightnessColumn + " FLOAT DEFAULT 0");
            db.execSQL("alter table " + assetTableName + " add COLUMN " + contrastColumn + " FLOAT DEFAULT 0");

            db.execSQL("alter table " + assetTableName + " add COLUMN " + rotateColumn + " FLOAT DEFAULT 0");
            db.execSQL("alter table " + assetTableName + " add COLUMN " + printLayoutColumn + " INTEGER DEFAULT 1");
        }

        if(10>oldVersion){
        	// Existing app rows get cart id 0, so they keep being found by uuid or app id.
        	db.execSQL( "alter table " + appTableName + " add COLUMN " + cartIdColumn +" LONG DEFAULT 0" );
        }

        if (versionTranXAdded>oldVersion) {
            db.execSQL("alter table " + assetTableName + " add COLUMN " + tranXColumn + " FLOAT DEFAULT 0");
            db.execSQL("alter table " + assetTableName + " add COLUMN " + tranYColumn + " FLOAT DEFAULT 0");
            // Scale defaults to 1 while the offsets default to 0.
            db.execSQL("alter table " + assetTableName + " add COLUMN " + scaleColumn + " FLOAT DEFAULT 1");
        }

        if (versionDateAdded>oldVersion) {
            db.execSQL("alter table " + assetTableName + " add COLUMN " + dateFlagColumn + " INTEGER DEFAULT 0");
            db.execSQL("alter table " + assetTableName + " add COLUMN " + dateStrColumn + " TEXT");
        }

        if (versionAnimateAdded>oldVersion) {
            db.execSQL("alter table " + assetTableName + " add COLUMN " + animateColumn + " INTEGER DEFAULT 0");
            db.execSQL("alter table " + assetTableName + " add COLUMN " + mimeColumn + " TEXT");
        }
    }


    /**
     * Same lookup order as appExists; builds an App from the first matching row and closes the
     * cursor on both paths. Returns null when nothing matched or the database is not open.
     */
    public App getApp(String uuid, String appid, long cartId) {
        Cursor cursor = null;

        if (0 < cartId) {
            cursor = queryAppRowsByCartId(cartId);
        } else {
            cursor = queryAppRows(uuid, appid);
        }

        if (cursor != null) {
            int idxAppUuid, idxAppStatus, idxUserId, idxAppId, idxCartId, idxProductType, idxUploadMode,
            idxAppAddr, idxOrderDesc, idxUrl, idxUserOperation;
            if (cursor.moveToFirst()) {
                idxAppUuid = cursor.getColumnIndex(appUuidColumn);
                idxAppStatus = cursor.getColumnIndex(appStatusColumn);
                idxUserId = cursor.getColumnIndex(userIdColumn);
                idxAppId = cursor.getColumnIndex(appIdColumn);
                idxCartId = cursor.getColumnIndex(cartIdColumn);
                idxProductType = cursor.getColumnIndex(appTypeColumn);
                idxUploadMode = cursor.getColumnIndex(appNameColumn);
                idxAppAddr = cursor.getColumnIndex(appIconColumn);
                idxOrderDesc = cursor.getColumnIndex(appIconUrlColumn);
                idxUrl = cursor.getColumnIndex(urlColumn);
                idxUserOperation = cursor.getColumnIndex(androidUrlColumn);

                App app = new App();
                app.setAppAddr(cursor.getString(idxAppAddr));

                app.setUuid(cursor.getString(idxAppUuid));
                app.setStatus(cursor.getString(idxAppStatus));
                app.setUserid(cursor.getString(idxUserId));
                app.setAppid(cursor.getString(idxAppId));
                app.setCartId(cursor.getLong(idxCartId));

                app.setProductType(cursor.getString(idxProductType));
                app.setUploadMode(cursor.getString(idxUploadMode));
                app.setAppAddr(cursor.getString(idxAppAddr));
                app.setOrderDesc(cursor.getString(idxOrderDesc));
                app.setUrl(cursor.getString(idxUrl));
                app.setUserOperation(cursor.getString(idxUserOperation));

                cursor.close();


                return app;
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Returns the first app row whose status equals the given string exactly, or null when none
     * matches. Any exception is printed and also yields null.
     */
    public App getAppByStatus(String status) {
        if( database==null ) return null;
        if( status==null ) return null;

    	App app = null;
        try {
	    	Cursor cursor = database.rawQuery("select * from " + appTableName + " where " + appStatusColumn + "=?",
	                new String[]{status});
	        if (cursor != null) {
	            app = appFromCursor(cursor);
	            cursor.close();
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }finally{

        }
        return app;
    }

    /**
     * 由uuid或appid查出app的status,找不到时返回null
     *
     * @param uuid
     * @param appid
     * @return
     */
    public String getAppStatus(String uuid, String appid){
        // Cart id plays no part here; with both ids given, the first of up to two matching rows
        // supplies the status.
        Cursor cursor = queryAppRows(uuid,appid);
        if( cursor!=null ){
            if( cursor.moveToFirst() ) {
            	String status = cursor.getString(cursor.getColumnIndex(appStatusColumn));
                cursor.close();
            	return status;
            }
            cursor.close();
        }
        return null;
    }

	/**
	 * Returns every app row with the given status, or null when none matches, because
	 * appsFromCursor gives null for an empty cursor.
	 */
	public ArrayList<App> getAppsByStatus(String status) {
		if( database==null ) return null;
        if( status==null ) return null;

    	ArrayList<App> apps = null;
        try {
	    	Cursor cursor = database.rawQuery("select * from " + appTableName + " where " + appStatusColumn + "=?",
	                new String[]{status});
	        if (cursor != null) {
	            apps = appsFromCursor(cursor);
	            cursor.close();
	        }
        }catch(Exception e){
        	e.printStackTrace();
        }finally{

        }
        return apps;
	}

    /**
     * A cart id of 0 or less returns null, because the query helper gives a null cursor for it.
     */
    public App getAppByCartId(long cartId) {
    	App app = null;

        Cursor cursor = queryAppRowsByCartId(cartId);
        if( cursor!=null ){
            app = appFromCursor(cursor);
            cursor.close();
        }

        return app;
    }

    /**
     * Finds the first app row with this cart id, then loads the asset rows that carry its appUuid.
     * Both queries run in one transaction. Returns null when the database is not open, the id is
     * not positive or no asset is found.
     */
    public ArrayList<Asset> getAssetsByCartId(long cartId) {
        if( database==null ) return null;
        if( 0 >= cartId ) return null;

        ArrayList<Asset> assets = null;

        Cursor cursor = null;
        
        database.beginTransaction();

        try {
	        cursor = database.rawQuery("select * from " + appTableName + " where " + cartIdColumn + "=?",
	                new String[]{String.valueOf(cartId)});
 
	        assets = new ArrayList<Asset>();
	        ArrayList<Asset> listTmp = null;
	        
	        if( cursor!=null ){
	            // Only the first matching app row is used, so assets of any further row with the
	            // same cart id are not included.
	            if( cursor.moveToFirst() ) {
	        		int idxAppUuid = cursor.getColumnIndex(appUuidColumn);
	        		String appUuid = cursor.getString(idxAppUuid);
	                if( appUuid!=null ) {
	                    Cursor appCursor = database.query(assetTableName, null, appUuidColumn + "=?", new String[]{appUuid},
	                            null, null, null);
	                    listTmp =assetsFromCursor(appCursor);
	                    if( listTmp!=null && !listTmp.isEmpty() ){
	                    	assets.addAll(listTmp);
		                }
	                    if( appCursor!=null ) appCursor.close();
	                }
	            }
	        }

	        if( cursor!=null )
	        	cursor.close();
	        	
	        // Cleared so the finally block does not close the same cursor a second time.
	        cursor = null;

	        // an empty result is reported as null
	        if( assets.isEmpty() )
	        	assets = null;

	        database.setTransactionSuccessful();
        }catch(Exception e){
        	e.printStackTrace();
        }finally{
        	if(cursor!=null)
        		cursor.close();
        	database.endTransaction();
        }

        return assets;
    }

    // null when no asset is found
    public ArrayList<Asset> getAssetsByApp(String uuid, String appid) {
        // After the lookup, the uuid parameter is replaced by the matched row's appUuid, so assets
        // follow the row found even when it was matched by app id alone.
        if( database==null ) return null;

        if( appid==null && uuid==null ) return null;
        ArrayList<Asset> assets = null;
        
        Cursor cursor = null;

        database.beginTransaction();
        try {
            if (TextUtils.isEmpty(appid)) {
                cursor = database.rawQuery("select * from " + appTableName + " where " + appUuidColumn + "=?",
                        new String[]{uuid});
            } else if (TextUtils.isEmpty(uuid)) {
                cursor = database.rawQuery("select * from " + appTableName + " where " + appIdColumn + "=?",
                        new String[]{appid});
            } else {
                cursor = database.rawQuery("select * from " + appTableName + " where " + appUuidColumn + "=? or " + appIdColumn + "=?",
                        new String[]{uuid, appid});
            }
            assets = new ArrayList<Asset>();
            ArrayList<Asset> listTmp = null;
            Cursor appCursor;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Reads the first row only; with an or match, that row alone decides which
                    // assets are returned.
                    uuid = cursor.getString(cursor.getColumnIndex(appUuidColumn));
                    if (uuid != null) {
                        appCursor = database.query(assetTableName, null, appUuidColumn + "=?", new String[]{uuid},
                                null, null, null);
                        listTmp = assetsFromCursor(appCursor);
                        if (listTmp != null && !listTmp.isEmpty()) {
	                    	assets.addAll(listTmp);
		                }                        
                        if (appCursor != null) appCursor.close();
                    }
                }

            }

            if(cursor!=null)
            	cursor.close();

            cursor = null;

            if (assets.isEmpty())
            	assets = null;

            database.setTransactionSuccessful();
	    }catch(Exception e){
	    	e.printStackTrace();
	    }finally{
	    	if( cursor!= null ) cursor.close();
	    	database.endTransaction();
	    }

        return assets;
    }

    /**
     * Rewrites the app's row from its fields; returns the number of rows changed or -1, as
     * updateAppRows does.
     */
    public int updateApp(App app) {
        return updateAppRows(app.getUuid(),app.getStatus(),app.getUserid(), app.getAppid(), app.getCartId(), app.getProductType(),app.getUploadMode(),app.getAppAddr(),app.getOrderDesc(),app.getUrl(),app.getUserOperation());
    }

    // sets the status of the app matched by cart id, uuid or app id; 0 when nothing can be matched
    public int updateAppStatus(String uuid, String appid, long cartId, String status) {
        // Returns 0 here, where most other methods return -1, so 0 covers both no database and no
        // matching row.
        if( database==null ) return 0;
        if( appid==null && uuid==null && 0 >= cartId ) return 0;
        if( TextUtils.isEmpty(status) ) return 0;

        ContentValues values = new ContentValues();
        values.put(appStatusColumn, status);

        if (0 < cartId) {
            return database.update(appTableName, values, cartIdColumn + "=?",
                    new String[]{String.valueOf(cartId)});
        } else if (TextUtils.isEmpty(appid)) {
            return database.update(appTableName, values, appUuidColumn + "=?",
                    new String[]{uuid});
        } else if (TextUtils.isEmpty(uuid)) {
            return database.update(appTableName, values, appIdColumn + "=?",
                    new String[]{appid});
        } else {
            return database.update(appTableName, values, appUuidColumn + "=? or " + appIdColumn + "=?",
                    new String[]{uuid, appid});
        }
    }

    /**
     * Converts the asset's numeric fields to strings for updateAssetRow and passes the asset for
     * the rest. Synchronized on the helper instance; returns the number of rows changed or -1.
     */
    public synchronized int updateAsset(Asset asset) {
        if( database==null ) return -1;
        if( asset==null ) return -1;

    	return updateAssetRow(asset.getAssetuuid(),asset.getAppuuid(),String.valueOf(asset.status),asset.getIndex(),asset.file(),asset.getPic(),asset.getSmallpic(),asset.getVideo(),asset.getPhotoid(),asset.getType(),String.valueOf(asset.getSrcWidth()),String.valueOf(asset.getSrcHeight()),
                String.valueOf(asset.getLongSide()), String.valueOf(asset.getShortSide()), asset.getCropRect(), String.valueOf(asset.getPrintNum()),asset );
    }

    /**
     * Writes the status string as given to the asset row with this uuid; returns rows changed, or
     * -1 when the database is not open or uuid is null.
     */
    public int updateAssetStatus(String uuid, String status) {
        if( database==null ) return -1;
        if( uuid==null ) return -1;

    	ContentValues values = new ContentValues();
        values.put(statusColumn, status);

        return database.update(assetTableName, values, uuidColumn + "=?",
                    new String[]{uuid});
    }

	/**
	 * Stores the asset's int status in its decimal string form, the same form insertAssets writes.
	 */
	public synchronized int updateAssetStatusFor(Asset asset) {
        if( asset==null ) return -1;
        return updateAssetStatus(asset.getAssetuuid(), String.valueOf(asset.status));
	}

	/**
	 * Has an empty body.
	 */
	public void releaseSchema() {


	}

	/**
	 * Has an empty body.
	 */
	public void releaseListeners() {


	}

    /**
     * Same dump as dumpDbStructure, but on the static database and through FeatureConfig.logError.
     * It reads the field without checking it, so getInstance must have run first.
     */
    public void dumpDbInfo(){
        String str = "select type, name, tbl_name from sqlite_master order by type";
        Cursor cursor = database.rawQuery(str,null);
        if( !cursor.moveToFirst() ) {//如果为空
            cursor.close();
            return;
        }
        int nType = cursor.getColumnIndex("type");
        int nName = cursor.getColumnIndex("name");
        int nTbName = cursor.getColumnIndex("tbl_name");
        int nRootpage = cursor.getColumnIndex("rootpage");
        int nSql = cursor.getColumnIndex("sql");
        do{
            String strType = (-1!=nType)?cursor.getString(nType):"";
            String strName = (-1!=nName)?cursor.getString(nName):"";
            String strTbName = (-1!=nTbName)?cursor.getString(nTbName):"";
            String strPage = (-1!=nRootpage)?cursor.getString(nRootpage):"";

            String strSql = (-1!=nSql)?cursor.getString(nSql):"";
            String msg = "type:" + strType + " name:" + strName + " tbl_name:" + strTbName
                            + " rootpage:" + strPage + " sql:" + strSql;
            FeatureConfig.logError(logSeparator + "showDBinfo", msg);
            // Only the cursor's metadata is read, giving the column names of the table named by
            // this entry.
            String sFName = String.format("select * from %s", strTbName);
            Cursor c = database.rawQuery(sFName, null);
            if (c != null) {
                int cCols = c.getColumnCount();
                sFName = "";
                for (int j = 0; j < cCols; j++) {
                	sFName += (j + 1) + ":" + c.getColumnName(j) + " ";
                }
                c.close();
                c = null;
                String str1 = logSeparator + "tbl_name:" + strTbName + ", columnNames=" + sFName;
                FeatureConfig.logError(logSeparator + "showDBinfo", str1);
            }
        }while(cursor.moveToNext());

        cursor.close();
        releaseCache();
        releaseResources();
    }

    /**
     * Despite the name it saves an App. An existing row is looked up by cart id when positive,
     * else by app id alone; if found, it is removed with its assets and temp files and the app is
     * inserted fresh. Example: cart id 0, app id "a1", stored under uuid "old", loses that row and
     * its assets, then gets a new row under the App's uuid. Either way the App's uuid is returned.
     */
    public String addNewAsset(App newAsset) {
        FeatureConfig.logError(logTag,"addNewAsset");
        if (newAsset == null || database == null) return null;

        Cursor existing = null;

        if (0 < newAsset.getCartId()) {
            existing = queryAppRowsByCartId(newAsset.getCartId());
        } else {
            existing = queryAppRows(null, newAsset.getAppid());
        }
        if (existing != null) {
            if (existing.moveToFirst()) {
                // Closed before the delete, which opens its own cursors and transaction.
                existing.close();

                if (0 < newAsset.getCartId()) {
                    deleteAppsByCartId(newAsset.getCartId());
                } else {
                    deleteAppAndAssets(null, newAsset.getAppid());
                }

                insertApp(newAsset);
                return newAsset.getUuid();
            }
            existing.close();
        }

        insertApp(newAsset);
        return newAsset.getUuid();
    }

	/**
	 * Deletes every row of both tables and returns the sum of the two counts, or -1 when the
	 * database is not open. Exceptions are printed rather than thrown.
	 */
	public int deleteAll() {
        if( database==null ) return -1;

		int nTotal = -1,delApps = -1, delAssets = -1;
		try {
			delApps = database.delete(appTableName, null, null);
			delAssets = database.delete(assetTableName, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		nTotal = delApps + delAssets;
		return nTotal;
	}

    /**
     * Builds one App per row from the first to the last; null when the cursor is null or empty.
     * The cursor is left open for the caller to close.
     */
    public ArrayList<App> appsFromCursor(Cursor cursor) {
        if( cursor==null ) return null;

        int idxAppUuid, idxAppStatus, idxUserId, idxAppId, idxCartId, idxProductType, idxUploadMode, idxAppAddr, idxOrderDesc, idxUrl, idxUserOperation;

        ArrayList<App> apps = null;

        App app;

        if ( cursor.moveToFirst() ) {
            apps = new ArrayList<App>();
            idxAppUuid = cursor.getColumnIndex(appUuidColumn);
            idxAppStatus = cursor.getColumnIndex(appStatusColumn);
            idxUserId = cursor.getColumnIndex(userIdColumn);
            idxAppId = cursor.getColumnIndex(appIdColumn);
            idxCartId = cursor.getColumnIndex(cartIdColumn);
            idxProductType = cursor.getColumnIndex(appTypeColumn);

            idxUploadMode = cursor.getColumnIndex(appNameColumn);
            idxAppAddr = cursor.getColumnIndex(appIconColumn);
            idxOrderDesc = cursor.getColumnIndex(appIconUrlColumn);
            idxUrl = cursor.getColumnIndex(urlColumn);
            idxUserOperation = cursor.getColumnIndex(androidUrlColumn);
            do{
                app = new App();
                app.setAppAddr(cursor.getString(idxAppAddr));

                app.setUuid(cursor.getString(idxAppUuid));
                app.setStatus(cursor.getString(idxAppStatus));
                app.setUserid(cursor.getString(idxUserId));
                app.setAppid(cursor.getString(idxAppId));
                app.setCartId(cursor.getLong(idxCartId));

                app.setProductType(cursor.getString(idxProductType));
                app.setUploadMode(cursor.getString(idxUploadMode));
                app.setAppAddr(cursor.getString(idxAppAddr));
                app.setOrderDesc(cursor.getString(idxOrderDesc));
                app.setUrl(cursor.getString(idxUrl));
                app.setUserOperation(cursor.getString(idxUserOperation));
                apps.add(app);
            }while( cursor.moveToNext() );
        }

        return apps;
    }

    /**
     * Builds one Asset per row; null when the cursor is null or empty. Several columns are parsed
     * with Integer.parseInt, so they must hold numeric text. getString returns an integer value as
     * its decimal text, so rows written with ints by insertAssets and with strings by
     * updateAssetRow both parse.
     */
    public ArrayList<Asset> assetsFromCursor(Cursor cursor) {
        if( cursor==null ) return null;

        ArrayList<Asset> assets = null;

        if ( cursor.moveToFirst() ) {

            assets = new ArrayList<Asset>();
        	int idxAssetUuid = cursor.getColumnIndex(uuidColumn);
        	int idxAppUuid = cursor.getColumnIndex(appUuidColumn);
            int idxStatus = cursor.getColumnIndex(statusColumn);
            int idxIndex = cursor.getColumnIndex(miniThumbMagicColumn);
            int idxSdcard = cursor.getColumnIndex(sdcardPathColumn);
            
        	int idxPic = cursor.getColumnIndex(urlColumn);
        	int idxSmall = cursor.getColumnIndex(smallUrlColumn);
        	int idxVideo = cursor.getColumnIndex(videoColumn);
        	int idxPhotoId = cursor.getColumnIndex(photoIdColumn);
        	int idxType = cursor.getColumnIndex(typeColumn);
        	
        	int idxPrintNum = cursor.getColumnIndex(printNumColumn);
        	int idxBrightness = cursor.getColumnIndex(brightnessColumn);
        	int idxContrast = cursor.getColumnIndex(contrastColumn);
        	int idxRotate = cursor.getColumnIndex(rotateColumn);
        	int idxPrintLayout = cursor.getColumnIndex(printLayoutColumn);

        	int idxSrcWidth = cursor.getColumnIndex(srcWidthColumn);
        	int idxSrcHeight = cursor.getColumnIndex(srcHeightColumn);
        	int idxMinWidth = cursor.getColumnIndex(minWidthColumn);
        	int idxMinHeight = cursor.getColumnIndex(assetMinHeightColumn);

        	int idxCropLeft = cursor.getColumnIndex(cropRectLeftColumn);
        	int idxCropTop = cursor.getColumnIndex(cropRectTopColumn);
        	int idxCropRight = cursor.getColumnIndex(cropRectRightColumn);
        	int idxCropBottom = cursor.getColumnIndex(cropRectBottomColumn);

            int idxTranX = cursor.getColumnIndex(tranXColumn);
            int idxTranY = cursor.getColumnIndex(tranYColumn);
            int idxScale = cursor.getColumnIndex(scaleColumn);

            int idxDateFlag = cursor.getColumnIndex(dateFlagColumn);
            int idxDateStr = cursor.getColumnIndex(dateStrColumn);
            int idxAnimate = cursor.getColumnIndex(animateColumn);
            int idxMime = cursor.getColumnIndex(mimeColumn);

            do{
                // The long and short sides stored in the min columns feed the constructor; the
                // source size is set separately below.
                int srcWidth = Integer.parseInt(cursor.getString(idxMinWidth));
                int srcHeight = Integer.parseInt(cursor.getString(idxMinHeight));
                String sdcardPath = cursor.getString(idxSdcard);
                Asset a = new Asset(sdcardPath, srcWidth, srcHeight);


                // Turns the stored string back into the int status field, e.g. "4" gives 4.
                a.status = Integer.parseInt(cursor.getString(idxStatus));
                a.setAssetuuid(cursor.getString(idxAssetUuid));
                a.setAppuuid(cursor.getString(idxAppUuid));
                a.setIndex(cursor.getString(idxIndex));

                // Every asset loaded from the database starts out selected.
                a.isSeleted=true;
                a.setPic(cursor.getString(idxPic));
                a.setSmallpic(cursor.getString(idxSmall));
                a.setVideo(cursor.getString(idxVideo));
                a.setPhotoid(cursor.getString(idxPhotoId));
                a.setType(cursor.getString(idxType));



                a.setSrcWidth(Integer.parseInt(cursor.getString(idxSrcWidth)));
                a.setSrcHeight(Integer.parseInt(cursor.getString(idxSrcHeight)));
                a.setCropRect(Integer.parseInt(cursor.getString(idxCropLeft)), Integer.parseInt(cursor.getString(idxCropTop)),
                				Integer.parseInt(cursor.getString(idxCropRight)), Integer.parseInt(cursor.getString(idxCropBottom)));

                // getInt also converts numeric text, so a print count stored as "2" by
                // updateAssetRow reads back as 2.
                int inIdxPrintNum = cursor.getInt(idxPrintNum);
				a.setPrintNum(inIdxPrintNum );

				a.setBrightness(cursor.getFloat(idxBrightness));
				a.setContrast(cursor.getFloat( idxContrast));
				a.setRotate(cursor.getFloat(idxRotate));

				a.setPrintLayout(cursor.getInt(idxPrintLayout));


                a.tranX = cursor.getFloat(idxTranX);
                a.tranY = cursor.getFloat(idxTranY);
                a.scale = cursor.getFloat(idxScale);


                a.setDateFlag(cursor.getInt(idxDateFlag));
                a.setDateStr(cursor.getString(idxDateStr));
                // Any stored value above 0 means animated.
                a.setAnimate(cursor.getInt(idxAnimate)>0);
                a.setMime(cursor.getString(idxMime));


                assets.add(a);
            }while( cursor.moveToNext() );
        }

        return assets;
    }

	/**
	 * Removes one app and its assets in a transaction. It finds the app row as queryAppRows does,
	 * loads its assets to delete their temp files, deletes asset rows keyed by the matched row's
	 * appUuid, then the app rows. Returns the number of app rows deleted, or -1 when the database
	 * is not open or both ids are null.
	 */
	public int deleteAppAndAssets(String uuid, String id) {
        if( database==null ) return -1;

        if (id == null && uuid == null) return -1;
    	int nCount = 0;
    	database.beginTransaction();

    	try {
            Cursor cursor;
            if (TextUtils.isEmpty(id)) {
                cursor = database.rawQuery("select * from " + appTableName + " where " + appUuidColumn + "=?", new String[]{uuid});
            } else if (TextUtils.isEmpty(uuid)) {
                cursor = database.rawQuery("select * from " + appTableName + " where " + appIdColumn + "=?", new String[]{id});
            } else {
                cursor = database.rawQuery("select * from " + appTableName + " where " + appUuidColumn + "=? or " + appIdColumn + "=?", new String[]{uuid, id});
            }

            // getAssetsByApp opens its own transaction inside this one and ends it before the
            // deletes below.
            ArrayList<Asset> assets = getAssetsByApp(uuid, id);
            if (assets != null) {
			    for (Asset asset: assets) {
				    // Only assets in status 0, 1, 4 or -1 get their temp file removed; files of
				    // assets in any other status are left in place.
				    switch (asset.status) {
					    case 0:
					    case 1:
					    case 4:
					    case -1:
						    final File downloadFile = new File(assetTempPath(asset.getAssetuuid()));
						    // The result is ignored, so a missing file does not stop the delete.
						    downloadFile.delete();
						    break;
					    default: break;
				    }
		    	}
            }

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Asset rows are deleted for the first matched row only, while the app delete
                    // below can remove a second row matched through the or clause.
                    String appUuid = cursor.getString(cursor.getColumnIndex(appUuidColumn));
                    if (appUuid != null) {
                        database.delete(assetTableName, appUuidColumn + "=?", new String[]{appUuid});
                    }
                }
                cursor.close();
            }

            if (TextUtils.isEmpty(id)) {
                nCount = database.delete(appTableName, appUuidColumn + "=?", new String[]{uuid});
            } else if (TextUtils.isEmpty(uuid)) {
                nCount = database.delete(appTableName, appIdColumn + "=?", new String[]{id});
            } else {
                nCount = database.delete(appTableName, appUuidColumn + "=? or " + appIdColumn + "=?", new String[]{uuid, id});
            }

		    // File deletions above happen outside the database, so they stand even if the
		    // transaction is rolled back.
		    database.setTransactionSuccessful();
	    }finally{
	    	database.endTransaction();
	    }
    	return nCount;
	}


	/**
	 * Same steps as deleteAppAndAssets, keyed by cart id: remove temp files, then the first
	 * matched row's assets, then every app row with this id. Returns the rows deleted, or -1 when
	 * the database is not open or the id is not positive.
	 */
	public int deleteAppsByCartId(long cartId) {

        if( database==null ) return -1;
        if( 0 >= cartId ) return -1;

    	int rows = 0;
    	database.beginTransaction();

    	try {
            Cursor cursor = database.rawQuery("select * from " + appTableName + " where " + cartIdColumn + "=?", new String[]{String.valueOf(cartId)});

            ArrayList<Asset> assets = getAssetsByCartId(cartId);
            if (assets != null) {
			    for (Asset asset: assets) {
				    switch (asset.status) {
					    case 0:
					    case 1:
					    case 4:
					    case -1:
						    final File downloadFile = new File(assetTempPath(asset.getAssetuuid()));
						    downloadFile.delete();
						    break;
					    default: break;
				    }
		    	}
            }

            String uuid;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uuid = cursor.getString(cursor.getColumnIndex(appUuidColumn));
                    if (uuid != null) {
                        database.delete(assetTableName, appUuidColumn + "=?", new String[]{uuid});
                    }
                }
                cursor.close();
            }

            // Deletes every app row with this cart id, even though assets were only removed for
            // the first one.
            rows = database.delete(appTableName, cartIdColumn + "=?", new String[]{String.valueOf(cartId)});

		    database.setTransactionSuccessful();
	    }finally{
	    	database.endTransaction();
	    }
    	return rows;
	}



    /**
     * Deletes app rows whose status is 7 or 3009, with their assets, in batches of 2 << 10 = 2048
     * rows, one transaction per batch. Example: 5000 such rows take passes of 2048, 2048 and 904;
     * the last pass is short, so the loop stops. Exactly 2048 rows take a second, empty pass.
     * Returns the total removed, or -1 when the database is not open or the final delete fails.
     */
    public int purgeFinishedApps() {
        if( database==null ) return -1;
        int nCount = -1;

        boolean bHasMoreData = true;
        Cursor cursor = null;
        String uuid = null;
        int nDeleted = 0;
        do {
			bHasMoreData = false;
			int nPass = 0;
	    	database.beginTransaction();
	    	try {

				cursor =database.query(
						appTableName,
						new String[]{idColumn, appUuidColumn},
						appStatusColumn + "=? or " + appStatusColumn + "=?",
						new String[]{"7", "3009"},
						null, null, null, String.valueOf(2<<10) );

	    		if( cursor!=null ){
	    			// A full batch suggests more rows remain; a short one ends the loop.
	    			bHasMoreData = (cursor.getCount()>=(2<<10));
		            while (cursor.moveToNext()) {
		                uuid = cursor.getString(cursor.getColumnIndex(appUuidColumn));
		                if (uuid != null) {
		                    database.delete(assetTableName, appUuidColumn + "=?", new String[]{uuid});
		                }
		                // Deleting by _id removes exactly the row just read, and the count of rows
		                // removed adds up in nPass.
		                nPass += database.delete(appTableName, idColumn + "=?",
		                        new String[]{cursor.getString(cursor.getColumnIndex(idColumn))});
		            }
		            cursor.close();
	    		}

	    		database.setTransactionSuccessful();
	    		// Only a batch that reaches this point is counted; an exception ends the loop with
	    		// that batch rolled back.
	    		nDeleted += nPass;

	    	}catch(Exception e){
	    		e.printStackTrace();
	    		bHasMoreData = false;
	    	}finally{
		    	database.endTransaction();
		    }
        }while(bHasMoreData);
        // Each batch deletes its app rows after their assets; any rows left over are deleted
        // here. An exception here leaves nCount at -1.
        try {
			nCount = nDeleted + database.delete(appTableName, appStatusColumn + "=? or " + appStatusColumn + "=?", new String[]{"7", "3009"});
		} catch (Exception e) {
			e.printStackTrace();
		}

        return nCount;
    }

	/**
	 * Returns every app row, or null when the table is empty or the database is not open; the
	 * cursor is closed here.
	 */
	public ArrayList<App> getAllApps() {
		if( database==null ) return null;

		ArrayList<App> apps = null;

		Cursor curApp = queryAllAppRows();
		apps = appsFromCursor(curApp);

		if( curApp!=null )
			curApp.close();

		return apps;

	}

	/**
	 * Turns the object into bytes with Java serialization. Returns null for a null object, or when
	 * writing fails, e.g. when it holds a field that cannot be serialized. The flush before
	 * toByteArray makes sure buffered output is included, and both streams are closed by
	 * try-with-resources.
	 */
	public byte[] serialize(Serializable obj) {//序列化
        byte[] buffer = null;
        if (null == obj) {
                return buffer;
        }

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()){
                try (ObjectOutputStream oos = new ObjectOutputStream(baos)){
                        oos.writeObject(obj);
                        oos.flush();
                        buffer = baos.toByteArray();
                }
        }catch(Exception e){
                e.printStackTrace();
        }
        return buffer;
    }

}
