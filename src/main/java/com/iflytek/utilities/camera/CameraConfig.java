/*
 * Defines two picture folders under AppConstants.PIC_PATH, one for raw camera or gallery images
 * and one for crop results. It also provides helpers that create these folders, copy a file into
 * them and empty them.
 */
package com.iflytek.utilities.camera;

import com.iflytek.eclass.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照、裁剪用的目录和文件操作
 */
public class CameraConfig {

    /** 拍照或从相册取来的原图 */
    public static final String TEMP_PIC_PATH = AppConstants.PIC_PATH + "camera_temp" + File.separator;
    /** 裁剪后的图片 */
    public static final String OUTPUT_PIC_PATH = AppConstants.PIC_PATH + "camera_output" + File.separator;

    /**
     * 建好两个目录
     */
    public static void init() {
        // mkdirs also creates missing parents; its result is ignored, so a folder that already
        // exists is fine.
        new File(TEMP_PIC_PATH).mkdirs();
        new File(OUTPUT_PIC_PATH).mkdirs();
    }

    /**
     * 复制文件；rewrite 为 false 时目标已存在则不复制
     */
    public static boolean copyfile(File from, File to, boolean rewrite) {
        // A missing, non-regular or unreadable source yields false before any folder or file is
        // touched.
        if (!from.exists() || !from.isFile() || !from.canRead()) {
            return false;
        }
        // With rewrite true an existing target is overwritten, since FileOutputStream truncates
        // it.
        if (to.exists() && !rewrite) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Any read or write failure returns false.
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * 删除文件，或目录中的所有文件（目录本身保留）
     */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isFile()) {
            file.delete();
            return;
        }
        // listFiles gives null when the directory cannot be read, in which case nothing is
        // deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Subdirectories are emptied first because File.delete removes only empty
                // directories; the loop then deletes the child itself, while the directory passed
                // in is kept.
                if (child.isDirectory()) {
                    delete(child);
                }
                child.delete();
            }
        }
    }
}
