/*
 * Records request errors in the local ErrorLogInfo table and exports them for upload. insert
 * stores one entry per failure with the user id, the URL, the method parsed from it, app info and
 * a time in seconds. dumpLogs gathers a user's entries together with those stored under UID_EMPTY
 * and writes them as a JSON file once there are enough; deleteLogs removes that same pair of
 * groups.
 */
package com.iflytek.eclass.cache;

import com.google.gson.Gson;
import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.db.ErrorLogInfo;
import com.iflytek.eclass.db.ErrorLogInfoDao;
import com.iflytek.eclass.utilities.AppInfoUtil;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.StringUtils;
import com.iflytek.utilities.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ErrorLogManager
{
    /**
     * Entries logged with this id are included in every user's dump and delete.
     */
    public static final String UID_EMPTY = "";
    /**
     * Threshold for dumpLogs: below 20 combined entries nothing is written unless isDumpAll is
     * set.
     */
    public static final int MAX_LOG_NUM = 20;

    public static long insert(String uid, String url, String msg)
    {
        ErrorLogInfoDao errlogDao = LocalDbManager.INSTANCE.getErrorLogInfoDao();
        ErrorLogInfo info = new ErrorLogInfo();
        info.setUid(uid);
        info.setUrl(url);
        info.setMsg(msg);

        String method = StringUtils.getMethodFromUrl(url);
        info.setMethod(method);
        // ct is always written as "1" here, one per stored entry.
        info.setCt("1");
        info.setInfo(AppInfoUtil.getShortAppInfoForLog().toJson().toString());
        // Seconds since the epoch, not milliseconds.
        info.setTime(System.currentTimeMillis() / 1000);
        return errlogDao.insert(info);
    }

    public static String dumpLogs(String uid, boolean isDumpAll)
    {
        ErrorLogInfoDao errlogDao = LocalDbManager.INSTANCE.getErrorLogInfoDao();
        List<ErrorLogInfo> logs1 = errlogDao.queryBuilder().where(ErrorLogInfoDao.Properties.Uid.eq(uid)).build().list();
        List<ErrorLogInfo> logs2 = errlogDao.queryBuilder().where(ErrorLogInfoDao.Properties.Uid.eq(UID_EMPTY)).build().list();
        if (Util.isEmptyList(logs1) && Util.isEmptyList(logs2))
            return null;

        List<ErrorLogInfo> logs = new ArrayList<ErrorLogInfo>();
        if (!Util.isEmptyList(logs1))
        {
            logs.addAll(logs1);
        }
        if (!Util.isEmptyList(logs2))
        {
            logs.addAll(logs2);
        }

        boolean isUpload = true;
        // Example: 12 user entries plus 3 anonymous ones give 15, so with isDumpAll false the
        // method returns null; with 20 or more it writes the file.
        if (!isDumpAll && logs.size() < MAX_LOG_NUM)
        {
            isUpload = false;
        }

        if (isUpload)
        {
            Gson gson = new Gson();
            String info = gson.toJson(logs);

            // The file is named after the current second, so a second dump within the same second
            // replaces the earlier file.
            String filePath = AppConstants.CACHE_TEMP_FILE_PATH + System.currentTimeMillis() / 1000 + ".txt";
            try
            {
                if (FileUtil.isFileExist(filePath))
                    FileUtil.delete(new File(filePath));

                File file = new File(filePath);
                file.createNewFile();
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write(info);
                fileWriter.flush();
                fileWriter.close();
                // The path is returned only after a successful write; an IOException falls through
                // to null, and the stored entries are left in the table.
                return filePath;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void deleteLogs(String uid)
    {
        ErrorLogInfoDao errlogDao = LocalDbManager.INSTANCE.getErrorLogInfoDao();

        errlogDao.queryBuilder().where(ErrorLogInfoDao.Properties.Uid.eq(uid)).buildDelete().executeDeleteWithoutDetachingEntities();
        errlogDao.queryBuilder().where(ErrorLogInfoDao.Properties.Uid.eq(UID_EMPTY)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
