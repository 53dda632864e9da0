/*
 * Clears app data on disk and reports the cache size, leaving the recursive deletes, size sums and
 * file-name tests to CacheDataOperation. A lazily created single instance holds the application
 * object, which supplies every directory used. cleanApplicationData wipes the internal cache and
 * files, the external cache, all shared preferences and any extra paths given. cleanSafeCache
 * removes only the external cache paths listed in CacheConstants and the per-user preference
 * files, leaving other preferences and databases in place.
 */
package com.iflytek.eclass.cache;

import android.support.annotation.NonNull;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.FileUtil;
import com.iflytek.eclass.utilities.LogUtil;

import java.io.File;

public class CacheDataManager
{
    private static CacheDataManager mInstance;
    private EClassApplication mContext;
    private static final String TAG = "CacheDataManager";

    //单例模式
    public static CacheDataManager getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new CacheDataManager();
        }
        return mInstance;
    }

    private CacheDataManager()
    {
        mContext = EClassApplication.getApplication();
    }


    /**
     * 手动清理应用程序私有包名下cache目录及files目录
     * <p/>
     * String = /data/data/com.abc/cache/
     */
    public void cleanInternalCache()
    {
        LogUtil.debug(TAG, "cleanInternalCache", "");
        // Only the contents go; the cache and files directories themselves remain, since
        // deleteFilesByDirectory keeps the directory it is given.
        CacheDataOperation.deleteFilesByDirectory(mContext.getCacheDir());
        CacheDataOperation.deleteFilesByDirectory(mContext.getFilesDir());
    }


    public void cleanDataBases()
    {
    }


    public void cleanDataBaseByName(@NonNull String dbName)
    {

    }


    /**
     * 清除SharedPreference
     * <p/>
     * /data/data/com.abc/shared_prefs/
     */
    public void cleanSharedPreference()
    {
        // The preferences directory is built from a string resource prefix plus the package name,
        // and every preference file in it is removed, including the default preferences that
        // SettingsManager uses.
        CacheDataOperation.deleteFilesByDirectory(new File(mContext.getResources().getString(R.string._data_data_) + mContext.getPackageName() + "/shared_prefs"));
    }


    /**
     * 清空文件
     * <p/>
     * /data/data/com.abc/files/
     */
    public void cleanInternalFiles()
    {
        CacheDataOperation.deleteFilesByDirectory(mContext.getFilesDir());
    }


    /**
     * 清除外部cache下的数据
     */
    public void cleanExternalCache()
    {
        // Skipped when external storage is not mounted, so nothing is touched on devices without
        // it.
        if (FileUtil.isSdcardMounted())
        {
            CacheDataOperation.deleteFilesByDirectory(mContext.getExternalCacheDir());
        }
    }


    /**
     * 清除自定义路径下的文件，使用需小心，请不要误删
     */
    public void cleanCustomCache(@NonNull File file)
    {
        CacheDataOperation.deleteFilesByDirectory(file);
    }


    public void cleanCustomCache(@NonNull String filePath)
    {
        CacheDataOperation.deleteFilesByDirectory(new File(filePath));
    }


    /**
     * 清除本应用所有的数据
     */
    public void cleanApplicationData(@NonNull String... filepath)
    {
        // Internal cache, files, external cache and preferences are cleared in that order before
        // the caller's paths; an empty varargs list just skips the loop.
        cleanInternalCache();
        cleanInternalFiles();
        cleanExternalCache();
        cleanSharedPreference();
        for (String item : filepath)
        {
            cleanCustomCache(item);
        }
    }


    /**
     * 清除缓存时，不包括SharedPreference及数据库
     */
    public void cleanExternalAllCache(@NonNull String... filepath)
    {
        cleanExternalCache();
        for (String item : filepath)
        {
            cleanCustomCache(item);
        }
    }


    private void cleanCustomSharedFiles()
    {
        File dirFile = new File(mContext.getResources().getString(R.string._data_data_) + mContext.getPackageName() + "/shared_prefs/");
        File[] files = dirFile.listFiles();
        // A missing or unreadable directory gives null from listFiles and an empty one gives zero
        // entries; both end the method.
        if (files == null || files.length <= 0)
            return;
        String name;
        for (File file : files)
        {
            name = file.getName();
            LogUtil.error(TAG, "name:" + name + "|size:" + file.length());
            // For current user id 42, this deletes 42.xml (the per-user file that
            // GroupCacheManager writes) and 42_contact_class.xml, plus any name listed in
            // CacheConstants.SHAREDPREF_CACHE_FILES.
            if (CacheDataOperation.isContactByUserCache(mContext, name) || CacheDataOperation.isContactFragmentCache(mContext, name) || CacheDataOperation.isCurrentUserCache(mContext, name))
            {
                FileUtil.delete(file);
            }
        }
    }


    /**
     * 清除缓存中安全的数据，即非关键数据
     */
    public void cleanSafeCache()
    {
        cleanExternalAllCache(CacheConstants.EXTERNAL_CACHE_FILES);
        cleanCustomSharedFiles();
    }


    public void cleanSafeCache(CleanCacheCompleteInterface interfaces)
    {
        cleanSafeCache();
        // The cleanup runs synchronously on the caller's thread, so onComplete fires only after
        // every delete has been attempted.
        interfaces.onComplete();
    }


    /**
     * 获取缓存大小
     */
    public String getExternFileSize()
    {
        LogUtil.debug(TAG, FileUtil.formatFileSize(CacheDataOperation.getCacheFilesSize()));
        long cacheFilesSize = CacheDataOperation.getCacheFilesSize();
        // A zero total returns the literal "0B" instead of going through formatFileSize.
        if (cacheFilesSize == 0)
        {
            return "0B";
        }
        else
        {
            return FileUtil.formatFileSize(cacheFilesSize);
        }
    }


    /**
     * 清理缓存完成时回调
     */
    public interface CleanCacheCompleteInterface
    {
        void onComplete();
    }
}
