/*
 * Extracts a zip file into a directory, entry by entry, through one reused buffer. The whole
 * operation stops with false at the first I/O error or at any entry whose path would land outside
 * the target.
 */
package com.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 压缩包工具
 */
public class ZipUtils {

    /**
     * 把 zip 文件解压到目录 destDir；成功返回 true
     */
    public static boolean unZip(String zipFile, String destDir) {
        File dest = new File(destDir);
        if (!dest.exists() && !dest.mkdirs()) {
            return false;
        }
        ZipInputStream zip = null;
        try {
            // The trailing separator stops a sibling such as "/data/destX" from passing the prefix
            // check against "/data/dest".
            String destPath = dest.getCanonicalPath() + File.separator;
            zip = new ZipInputStream(new FileInputStream(zipFile));
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // 不允许解压到目标目录之外
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    // Stops at the first such entry and returns false. Entries already written
                    // stay on disk.
                    return false;
                }
                if (entry.isDirectory()) {
                    // Directory entries only create folders. File entries also create their
                    // parents below, because archives need not list directories before their
                    // files.
                    file.mkdirs();
                    continue;
                }
                File parent = file.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                // An existing file at that path is overwritten.
                OutputStream out = new FileOutputStream(file);
                try {
                    copy(zip, out, buffer);
                } finally {
                    out.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static void copy(InputStream in, OutputStream out, byte[] buffer) throws IOException {
        int n;
        // ZipInputStream.read returns -1 at the end of the current entry, which ends this loop
        // without reading into the next entry.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
