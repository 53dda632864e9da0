/*
 * Creates and drops the three tables of a second greenDAO schema, registers their DAO classes and
 * builds EclassDaoSession objects over the database. EclassDevOpenHelper handles versions: a fresh
 * database gets every table, while any upgrade or downgrade drops all tables and recreates them,
 * losing the stored rows. This SCHEMA_VERSION is counted separately from DaoMaster's.
 */
package com.iflytek.eclass.db.upload;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.eclass.utilities.LogUtil;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1001): knows all DAOs.
*/
public class EclassDaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so raising it triggers onUpgrade, which here empties all three
     * tables.
     */
    public static final int SCHEMA_VERSION = 1001;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // onCreate passes false. A table added to this schema must appear here, in dropAllTables
        // and in the constructor.
        UploadFailInfoDao.createTable(db, ifNotExists);
        TweetInfoDao.createTable(db, ifNotExists);
        HomeworkInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UploadFailInfoDao.dropTable(db, ifExists);
        TweetInfoDao.dropTable(db, ifExists);
        HomeworkInfoDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtil.info("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class EclassDevOpenHelper extends OpenHelper {
        public EclassDevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	LogUtil.info("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // There is no migration path, so any version change, for example 1001 to 1002, deletes
            // every row before onCreate rebuilds the tables.
            dropAllTables(db, true);
            onCreate(db);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.info("greenDAO", "onDowngrade schema from version " + newVersion + " to " + oldVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * These three registrations must match the three lookups in the EclassDaoSession constructor.
     */
    public EclassDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(UploadFailInfoDao.class);
        registerDaoClass(TweetInfoDao.class);
        registerDaoClass(HomeworkInfoDao.class);
    }
    
    /**
     * Uses the Session identity scope, which keeps one cache of loaded entities per session.
     */
    public EclassDaoSession newSession() {
        return new EclassDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public EclassDaoSession newSession(IdentityScopeType type) {
        return new EclassDaoSession(db, type, daoConfigMap);
    }
    
}
