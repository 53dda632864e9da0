/*
 * Keeps a single splash screen record in the SplashInfo table: its display window, image URL and
 * size, plus the local path of the downloaded image. saveInfo replaces the record, getInfo and
 * getSplashImagePath read it, and saveSplashImagePath fills in the path afterwards.
 */
package com.iflytek.eclass.cache;

import com.iflytek.eclass.db.SplashInfo;
import com.iflytek.eclass.db.SplashInfoDao;
import com.iflytek.eclass.models.SplashInfoModel;
import com.iflytek.utilities.Util;

import java.util.List;

public class SplashInfoManager
{
    public static void saveInfo(SplashInfoModel model)
    {
        SplashInfoDao splashInfoDao = LocalDbManager.INSTANCE.getSplashInfoDao();

        SplashInfo info = new SplashInfo();
        info.setStartTime(model.startTime);
        info.setEndTime(model.endTime);
        info.setUrl(model.url);
        info.setSize(model.size);
        // The path starts empty for each new record, so a path saved for an earlier splash is not
        // carried over.
        info.setPath("");

        // Deleting all rows before the insert keeps the table to at most one record.
        splashInfoDao.deleteAll();
        splashInfoDao.insert(info);
    }

    public static SplashInfoModel getInfo()
    {
        SplashInfoDao splashInfoDao = LocalDbManager.INSTANCE.getSplashInfoDao();

        // Stays null when no record exists; the stored path is not copied into the model.
        SplashInfoModel ret = null;
        List<SplashInfo> list = splashInfoDao.queryBuilder().list();
        if(!Util.isEmptyList(list))
        {
            SplashInfo info = list.get(0);
            ret = new SplashInfoModel();
            ret.startTime = info.getStartTime();
            ret.endTime = info.getEndTime();
            ret.url = info.getUrl();
            ret.size = info.getSize();
        }

        return ret;
    }

    public static String getSplashImagePath()
    {
        SplashInfoDao splashInfoDao = LocalDbManager.INSTANCE.getSplashInfoDao();

        String ret = null;
        List<SplashInfo> list = splashInfoDao.queryBuilder().list();
        if(!Util.isEmptyList(list))
        {
            SplashInfo info = list.get(0);
            ret = info.getPath();
        }

        return ret;
    }

    public static void saveSplashImagePath(String path)
    {
        SplashInfoDao splashInfoDao = LocalDbManager.INSTANCE.getSplashInfoDao();

        List<SplashInfo> list = splashInfoDao.queryBuilder().list();
        // Without a saved record the path is dropped, so saveInfo must run first.
        if(!Util.isEmptyList(list))
        {
            SplashInfo info = list.get(0);
            info.setPath(path);
            splashInfoDao.update(info);
        }
    }
}
