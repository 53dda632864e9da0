/*
 * Stores one text payload per role in the AppsInfo table and reads it back. Each method opens a
 * DAO through LocalDbManager, so LocalDbManager.init must have run first.
 */
package com.iflytek.eclass.cache;

import com.iflytek.eclass.db.AppsInfo;
import com.iflytek.eclass.db.AppsInfoDao;
import com.iflytek.utilities.Util;

import java.util.List;

public class AppsInfoManager
{
    public static final String ROLE_TEACHER = "teacher";
    public static final String ROLE_STUDENT = "student";

    public static void saveData(String dataType, String data)
    {
        AppsInfoDao appsInfoDao = LocalDbManager.INSTANCE.getDaoSession().getAppsInfoDao();
        // Rows are matched on the role column, which holds the dataType passed in, such as
        // ROLE_TEACHER.
        List<AppsInfo> list = appsInfoDao.queryBuilder().where(AppsInfoDao.Properties.Role.eq(dataType)).build().list();
        if (Util.isEmptyList(list))
        {
            appsInfoDao.insert(new AppsInfo(dataType, data));
        }
        else
        {
            // Every row already stored for this role gets the new data, so duplicate rows stay
            // identical rather than being merged.
            for (int i = 0; i < list.size(); i++)
            {
                AppsInfo itemInfo = list.get(i);
                itemInfo.setData(data);
                appsInfoDao.update(itemInfo);
            }

        }
    }

    public static String getData(String dataType)
    {
        AppsInfoDao appsInfoDao = LocalDbManager.INSTANCE.getDaoSession().getAppsInfoDao();
        List<AppsInfo> list = appsInfoDao.queryBuilder().where(AppsInfoDao.Properties.Role.eq(dataType)).build().list();

        // With several rows for one role, the first one returned wins; with none, the result is
        // the empty string, never null.
        return !Util.isEmptyList(list) ? list.get(0).getData() : "";
    }

}
