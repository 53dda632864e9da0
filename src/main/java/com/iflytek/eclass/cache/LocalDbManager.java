/*
 * Opens the local greenDAO database once and hands out DAO sessions over it to the cache managers.
 * init must be called before any getter, because the fields stay null until then.
 */
package com.iflytek.eclass.cache;

import android.database.sqlite.SQLiteDatabase;

import com.iflytek.eclass.db.DaoMaster;
import com.iflytek.eclass.db.DaoSession;
import com.iflytek.eclass.db.ErrorLogInfoDao;
import com.iflytek.eclass.db.SplashInfoDao;
import com.iflytek.eclass.mvc.EClassApplication;

/**
 * Description:<br>
 * <p/>
 * 本地轻量级数据库 使用greenDao
 **/
public enum LocalDbManager
{
    INSTANCE;

    private SQLiteDatabase mDatabase;
    private DaoMaster.DevOpenHelper mOpenHelper;

    public void init()
    {
        mOpenHelper = new DaoMaster.DevOpenHelper(EClassApplication.getApplication(), "local_eclass.db", null);
        // The same writable handle is kept for the whole process and shared by every session
        // created below.
        mDatabase = mOpenHelper.getWritableDatabase();
    }

    public SQLiteDatabase getWritableDatabase()
    {
        return mDatabase;
    }

    public final DaoSession getDaoSession()
    {
        // Each call builds a new DaoMaster and session, so entity caches are not shared between
        // calls.
        DaoMaster daoMaster = new DaoMaster(mDatabase);
        return daoMaster.newSession();
    }

    public ErrorLogInfoDao getErrorLogInfoDao()
    {
        return getDaoSession().getErrorLogInfoDao();
    }

    public SplashInfoDao getSplashInfoDao()
    {
        return getDaoSession().getSplashInfoDao();
    }
}
