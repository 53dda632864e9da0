/*
 * Gives one session over the three-table schema its own DAOs. Each config is cloned from the
 * master's map before its identity scope is set, so sessions do not share caches. Each DAO is
 * registered under its entity class for the base session's generic methods. clear empties the
 * three caches and nothing else.
 */
package com.iflytek.eclass.db.upload;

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
public class EclassDaoSession extends AbstractDaoSession {

    /**
     * Held as fields so clear can reach each identity scope later.
     */
    private final DaoConfig uploadFailInfoDaoConfig;
    private final DaoConfig tweetInfoDaoConfig;
    private final DaoConfig homeworkInfoDaoConfig;

    private final UploadFailInfoDao uploadFailInfoDao;
    private final TweetInfoDao tweetInfoDao;
    private final HomeworkInfoDao homeworkInfoDao;

    public EclassDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, 
    		DaoConfig>daoConfigMap) {
        super(db);
        
        // A class missing from the map makes get return null, and clone then throws a
        // NullPointerException.
        uploadFailInfoDaoConfig = daoConfigMap.get(UploadFailInfoDao.class).clone();
        uploadFailInfoDaoConfig.initIdentityScope(type);
        
        tweetInfoDaoConfig = daoConfigMap.get(TweetInfoDao.class).clone();
        tweetInfoDaoConfig.initIdentityScope(type);
        homeworkInfoDaoConfig = daoConfigMap.get(HomeworkInfoDao.class).clone();
        homeworkInfoDaoConfig.initIdentityScope(type);
        
        uploadFailInfoDao = new UploadFailInfoDao(uploadFailInfoDaoConfig, this);
        tweetInfoDao = new TweetInfoDao(tweetInfoDaoConfig, this);
        homeworkInfoDao = new HomeworkInfoDao(homeworkInfoDaoConfig, this);

        // This mapping lets the base session's generic methods find the DAO for an entity class.
        registerDao(UploadFailInfo.class, uploadFailInfoDao);
        registerDao(TweetInfo.class, tweetInfoDao);
        registerDao(HomeworkInfo.class, homeworkInfoDao);
    }
    
    /**
     * Database rows are untouched; only cached entity instances are dropped.
     */
    public void clear() {
        uploadFailInfoDaoConfig.getIdentityScope().clear();
        tweetInfoDaoConfig.getIdentityScope().clear();
        homeworkInfoDaoConfig.getIdentityScope().clear();
    }

    public UploadFailInfoDao getUploadFailInfoDao() {
        return uploadFailInfoDao;
    }

    public TweetInfoDao getTweetInfoDao() {
        return tweetInfoDao;
    }

    public HomeworkInfoDao getHomeworkInfoDao() {
        return homeworkInfoDao;
    }
    
}
