/*
 * Keeps text payloads in the ClazzsInfo table keyed by a data type and a user id, so classes,
 * subjects, add-ons and auth info are cached separately for each user. saveData inserts a row or
 * overwrites the existing one, and getData reads the first match.
 */
package com.iflytek.eclass.cache;

import com.iflytek.eclass.db.ClazzsInfo;
import com.iflytek.eclass.db.ClazzsInfoDao;
import com.iflytek.utilities.Util;

import java.util.List;

public class ClazzsInfoManager
{
    public static final String TYPE_CLAZZS = "type_clazzs";
    public static final String TYPE_SUBJECT = "type_subject";
    public static final String TYPE_ADDONS = "type_addons";
    public static final String TYPE_AUTH_INFO = "type_auth_info";

    public static void saveData(String dataType, String userId, String data)
    {
        ClazzsInfoDao clazzsInfoDao = LocalDbManager.INSTANCE.getDaoSession().getClazzsInfoDao();
        // Both conditions must match, so the same type saved for two users produces two separate
        // rows.
        List<ClazzsInfo> list = clazzsInfoDao.queryBuilder().where(ClazzsInfoDao.Properties.Type.eq(dataType), ClazzsInfoDao.Properties.UserId.eq(userId)).build().list();
        if (Util.isEmptyList(list))
        {
            clazzsInfoDao.insert(new ClazzsInfo(dataType, userId, data));
        }
        else
        {
            // All rows matching the pair receive the same data, which keeps any duplicates
            // identical.
            for (int i = 0; i < list.size(); i++)
            {
                ClazzsInfo itemInfo = list.get(i);
                itemInfo.setData(data);
                clazzsInfoDao.update(itemInfo);
            }

        }
    }

    public static String getData(String dataType, String userId)
    {
        String ret = "";
        ClazzsInfoDao clazzsInfoDao = LocalDbManager.INSTANCE.getDaoSession().getClazzsInfoDao();
        List<ClazzsInfo> list = clazzsInfoDao.queryBuilder().where(ClazzsInfoDao.Properties.Type.eq(dataType), ClazzsInfoDao.Properties.UserId.eq(userId)).build().list();
        if (!Util.isEmptyList(list))
        {
            ClazzsInfo info = list.get(0);
            ret = info.getData();
        }
        // Returns the empty string when nothing is stored for the pair.
        return ret;
    }
}
