/*
 * Deletes directory trees, sums the size of the configured external cache paths, and tests
 * preference file names against the current user and a fixed list, all on behalf of
 * CacheDataManager.
 */
package com.iflytek.eclass.cache;

import android.support.annotation.NonNull;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.FileUtil;

import java.io.File;

/**
 * 处理Cache的大小以及删除操作，辅助管理
 */
public class CacheDataOperation
{
    //删除数据
    public static void deleteFilesByDirectory(@NonNull File directory)
    {
        // A null, missing or non-directory argument is a no-op; the directory itself is kept and
        // only its contents go.
        if (directory != null && directory.exists() && directory.isDirectory())
        {
            for (File item : directory.listFiles())
            {
                if (item.isDirectory())
                {
                    // Children are emptied first because File.delete fails on a directory that
                    // still has entries.
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }


    public static long getCacheFilesSize()
    {
        File file;
        long size = 0;
        for (String filePath : CacheConstants.EXTERNAL_CACHE_FILES)
        {
            file = new File(filePath);
            // The total is a plain sum in bytes across every path in
            // CacheConstants.EXTERNAL_CACHE_FILES.
            size += FileUtil.getDirSize(file);
        }
        return size;
    }


    public static boolean isCurrentUserCache(EClassApplication context, String name)
    {
        boolean result;
        // Matches the preference file that Android names after the user id; for example, user 42
        // gives 42.xml.
        String str = context.getCurrentUser().getUserId() + ".xml";
        result = str.equals(name);
        return result;
    }


    public static boolean isContactFragmentCache(EClassApplication context, String name)
    {
        boolean result = false;
        for (String str : CacheConstants.SHAREDPREF_CACHE_FILES)
        {
            if (str.equals(name))
            {
                result = true;
                break;
            }
        }
        return result;
    }


    public static boolean isContactByUserCache(EClassApplication context, String name)
    {
        boolean result;
        String str = context.getCurrentUser().getUserId() + "_contact_class.xml";
        result = str.equals(name);
        return result;
    }
}
