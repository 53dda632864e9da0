/*
 * Writes objects with Java serialization to one file per key under the app's internal files
 * directory and reads them back. Write and read failures delete the file, so a damaged entry
 * disappears and does not break later reads.
 */
package com.tools;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存：每个键一个文件，内容是对象的序列化结果
 */
public class CacheUtils {

    private final File cacheDir;

    public CacheUtils(Context context) {
        // The directory is only created lazily by saveObject.
        cacheDir = new File(context.getFilesDir(), "object_cache");
    }

    private File fileOf(String key) {
        // The key is used directly as the file name, so it must be a valid single name. A key
        // containing "/" points into a subdirectory that is never created, and the save fails.
        return new File(cacheDir, key);
    }

    public boolean saveObject(Serializable object, String key) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            return false;
        }
        ObjectOutputStream out = null;
        try {
            // Writing again under the same key replaces the old file.
            out = new ObjectOutputStream(new FileOutputStream(fileOf(key)));
            out.writeObject(object);
            return true;
        } catch (IOException e) {
            // Removes a partly written file, for example after a NotSerializableException from a
            // nested field, so readObject never sees half an object.
            fileOf(key).delete();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * 读取缓存的对象；没有缓存或缓存已损坏时返回 null
     */
    public Serializable readObject(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            return (Serializable) in.readObject();
        } catch (Exception e) {
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    public boolean isExistDataCache(String key) {
        return fileOf(key).exists();
    }

    public boolean deleteCache(String key) {
        // Returns false when no file exists for the key.
        return fileOf(key).delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
