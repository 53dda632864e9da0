/*
 * Defines the greenDAO schema for five tables: it creates, drops and migrates them on an SQLite
 * database and builds sessions over it. DevOpenHelper plugs into SQLiteOpenHelper. Its onCreate
 * builds every table, its onUpgrade runs the hand-written ALTER TABLE steps for known version
 * pairs and otherwise drops and recreates everything, and its onDowngrade always drops and
 * recreates. The constructor registers each DAO class, so newSession can hand their configs to a
 * DaoSession.
 */
package com.iflytek.eclass.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.eclass.utilities.LogUtil;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/** 
 * Master of DAO (schema version 1005): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, so changing it runs onUpgrade. Any jump other than 1003 to 1004,
     * 1004 to 1005 or 1003 to 1005 drops every table and its rows.
     */
    public static final int SCHEMA_VERSION = 1005;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // onCreate passes false here, while the upgrade steps pass true when they create the
        // tables added in 1004.
        ErrorLogInfoDao.createTable(db, ifNotExists);
        SplashInfoDao.createTable(db, ifNotExists);
        UserInfoDao.createTable(db, ifNotExists);
        ClazzsInfoDao.createTable(db, ifNotExists);
        AppsInfoDao.createTable(db, ifNotExists);
    }
    
    /**1003-1004
     * 升级需要在增加字段 中 在增加新的表
     * @param db
     * @param ifNotExists
     */
    public static void upgrade1003to1004(SQLiteDatabase db, boolean ifNotExists) {
       // SQLite rejects adding a column that already exists, so this step must only run against a
       // 1003 database.
       String  mMISSING_MOBILE      = "ALTER TABLE table_user_info ADD COLUMN \"MISSING_MOBILE\" INTEGER";
       String  mMISSING_SUBJECT     = "ALTER TABLE table_user_info ADD COLUMN \"MISSING_SUBJECT\" INTEGER";
       db.execSQL(mMISSING_MOBILE);
       db.execSQL(mMISSING_SUBJECT);        
       // These are the two tables this step adds; onUpgrade calls it with ifNotExists true.
       ClazzsInfoDao.createTable(db, ifNotExists);
       AppsInfoDao.createTable(db, ifNotExists);
    }
    
    /**1004-1005
     * 升级需要增加字段
     * @param db
     * @param ifNotExists
     */
    public static void upgrade1004to1005(SQLiteDatabase db, boolean ifNotExists) {
       // ADD COLUMN has no default, so rows that already exist read LOGIN_NAME as NULL.
       String  mLOGINNAME      = "ALTER TABLE table_user_info ADD COLUMN \"LOGIN_NAME\" TEXT";
       db.execSQL(mLOGINNAME);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Used by the onUpgrade fallback and by onDowngrade just before onCreate rebuilds the
        // schema, so every stored row is lost.
        ErrorLogInfoDao.dropTable(db, ifExists);
        SplashInfoDao.dropTable(db, ifExists);
        UserInfoDao.dropTable(db, ifExists);
        ClazzsInfoDao.dropTable(db, ifExists);
        AppsInfoDao.dropTable(db, ifExists);
    }
    
    /**
     * SQLiteOpenHelper compares SCHEMA_VERSION with the version stored in the database file to
     * choose between onCreate, onUpgrade and onDowngrade. The class stays abstract because
     * subclasses must supply onUpgrade.
     */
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
    
    /** Migrates 1003->1004, 1004->1005 and 1003->1005; any other upgrade drops all tables. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        	LogUtil.info("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
        	// Steps are chained, so a device going from 1003 straight to 1005 runs both migrations.
        	// Any other jump takes the else branch and loses all data.
        	if(oldVersion==1003&&(newVersion==1004||newVersion==1005)){
        	    upgrade1003to1004(db, true);
        	    if(newVersion==1005){
        	        upgrade1004to1005(db, true);
        	    }
        	}else if(oldVersion==1004&&newVersion==1005){
        	    upgrade1004to1005(db, true);
            }else{
        	    // For example, 1002 to 1005 or 1004 to 1006 lands here and wipes every table.
        	    dropAllTables(db, true);
        	    onCreate(db);
        	}
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtil.info("greenDAO", "Downgrading schema from version " + newVersion + " to " + oldVersion + " by dropping all tables");
            // Any downgrade throws away all rows and rebuilds the current schema.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * DaoSession looks up each of these five classes in daoConfigMap, so the two lists must stay
     * in step.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ErrorLogInfoDao.class);
        registerDaoClass(SplashInfoDao.class);
        registerDaoClass(UserInfoDao.class);
        registerDaoClass(ClazzsInfoDao.class);
        registerDaoClass(AppsInfoDao.class);
    }
    
    /**
     * The Session identity scope caches loaded entities per session, so repeated loads of one key
     * inside a session return the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
