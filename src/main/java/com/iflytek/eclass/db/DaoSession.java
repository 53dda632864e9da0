/*
 * Binds five greenDAO DAOs to one database for a single session. The constructor clones each
 * config from the master's map, so this session gets its own identity scope. It then builds each
 * DAO with that config and this session, and registers it under its entity class so the base
 * session can route generic entity calls. clear empties every identity scope and leaves the
 * database alone.
 */
package com.iflytek.eclass.db;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/** 
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Kept as fields so clear can reach each DAO's identity scope after construction.
     */
    private final DaoConfig errorLogInfoDaoConfig;
    private final DaoConfig splashInfoDaoConfig;
    private final DaoConfig userInfoDaoConfig;
    private final DaoConfig clazzsInfoDaoConfig;
    private final DaoConfig appsInfoDaoConfig;

    private final ErrorLogInfoDao errorLogInfoDao;
    private final SplashInfoDao splashInfoDao;
    private final UserInfoDao userInfoDao;
    private final ClazzsInfoDao clazzsInfoDao;
    private final AppsInfoDao appsInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);
        
        // Cloning keeps this session's cache apart from other sessions built from the same master.
        // If a class was never registered, get returns null and clone throws a
        // NullPointerException.
        errorLogInfoDaoConfig = daoConfigMap.get(ErrorLogInfoDao.class).clone();
        errorLogInfoDaoConfig.initIdentityScope(type);
        
        splashInfoDaoConfig = daoConfigMap.get(SplashInfoDao.class).clone();
        splashInfoDaoConfig.initIdentityScope(type);
        
        userInfoDaoConfig = daoConfigMap.get(UserInfoDao.class).clone();
        userInfoDaoConfig.initIdentityScope(type);
        
        clazzsInfoDaoConfig = daoConfigMap.get(ClazzsInfoDao.class).clone();
        clazzsInfoDaoConfig.initIdentityScope(type);
        
        appsInfoDaoConfig = daoConfigMap.get(AppsInfoDao.class).clone();
        appsInfoDaoConfig.initIdentityScope(type);
        
        // Each DAO is built only after all configs carry their identity scopes, and it receives
        // this session.
        errorLogInfoDao = new ErrorLogInfoDao(errorLogInfoDaoConfig, this);
        splashInfoDao = new SplashInfoDao(splashInfoDaoConfig, this);
        userInfoDao = new UserInfoDao(userInfoDaoConfig, this);
        clazzsInfoDao = new ClazzsInfoDao(clazzsInfoDaoConfig, this);
        appsInfoDao = new AppsInfoDao(appsInfoDaoConfig, this);

        // The base session's generic insert, load and delete methods use this class-to-DAO mapping
        // to find the right DAO for an entity.
        registerDao(ErrorLogInfo.class, errorLogInfoDao);
        registerDao(SplashInfo.class, splashInfoDao);
        registerDao(UserInfo.class, userInfoDao);
        registerDao(ClazzsInfo.class, clazzsInfoDao);
        registerDao(AppsInfo.class, appsInfoDao);
    }
    
    /**
     * Only cached entity instances are forgotten; the rows stay, and later loads build fresh
     * objects from the database.
     */
    public void clear() {
        errorLogInfoDaoConfig.getIdentityScope().clear();
        splashInfoDaoConfig.getIdentityScope().clear();
        userInfoDaoConfig.getIdentityScope().clear();
        clazzsInfoDaoConfig.getIdentityScope().clear();
        appsInfoDaoConfig.getIdentityScope().clear();
    }

    public ErrorLogInfoDao getErrorLogInfoDao() {
        return errorLogInfoDao;
    }

    public SplashInfoDao getSplashInfoDao() {
        return splashInfoDao;
    }

    public UserInfoDao getUserInfoDao() {
        return userInfoDao;
    }
    
    public ClazzsInfoDao getClazzsInfoDao() {
        return clazzsInfoDao;
    }

    public AppsInfoDao getAppsInfoDao() {
        return appsInfoDao;
    }
    
}
