/*
 * Sets up a greenDAO schema with two tables, one for ArticleDraftDao and the ARTICLE_SECTION table
 * of SectionModelDao, and hands out sessions over it. createSession opens the named database
 * through DroppingOpenHelper. That helper creates both tables on first open and drops and
 * recreates them when the stored version is older than SCHEMA_VERSION. It then wraps the database
 * in an ArticleDaoMaster that registers both DAO classes and returns a session built from their
 * configs.
 */
package com.pririto.custom.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

 public class ArticleDaoMaster extends AbstractDaoMaster {
    /**
     * Version stored in the database file. Raising it makes DroppingOpenHelper.onUpgrade drop and
     * recreate both tables on the next open, so existing rows are lost.
     */
    public static final int SCHEMA_VERSION = 210319;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        ArticleDraftDao.createTable(db, ifNotExists);
        SectionModelDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        ArticleDraftDao.dropTable(db, ifExists);
        SectionModelDao.dropTable(db, ifExists);
    }
    
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {
        public SchemaOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because the open helper calls onCreate only when the file has
            // no schema yet, so the plain CREATE statements are used.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and recreates them. */
    public static class DroppingOpenHelper extends SchemaOpenHelper {
        public DroppingOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DroppingOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so the drop does not fail on a table that was never created;
            // onCreate then rebuilds both tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public ArticleDaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public ArticleDaoMaster(Database db) {
        // Registering puts a DaoConfig for each DAO class into daoConfigMap, which each new
        // session later clones.
        super(db, SCHEMA_VERSION);
        registerDaoClass(ArticleDraftDao.class);
        registerDaoClass(SectionModelDao.class);
    }
    
    @Override
    public ArticleDaoSession newSession() {
        // The default scope is IdentityScopeType.Session, so within one session, loading the same
        // key returns the cached object.
        return new ArticleDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public ArticleDaoSession newSession(IdentityScopeType type) {
        return new ArticleDaoSession(db, type, daoConfigMap);
    }

    public static ArticleDaoSession createSession(Context context, String dbName) {
        DroppingOpenHelper helper=new DroppingOpenHelper(context,dbName);
        // Opening for writing runs onCreate or onUpgrade as the stored version requires, before
        // any DAO touches the tables.
        Database db=helper.getWritableDb();
        ArticleDaoMaster master=new ArticleDaoMaster(db);
        // Each call builds a new helper and master, so repeated calls yield separate sessions with
        // separate identity caches.
        return master.newSession();
    }

}
