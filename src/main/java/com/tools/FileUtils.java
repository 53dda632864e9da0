/*
 * Static helpers for file names, extensions and sizes, for recursive delete and size totals, and
 * for opening a file in another app. Every open path follows the same chain: getExt feeds
 * getMimeType, and startView wraps the file in a FileProvider uri for an ACTION_VIEW intent. The
 * extension lists drive the isX checks, and the playable lists are subsets of the audio and video
 * lists.
 */
package com.tools;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * Entries are lowercase, and every isX check lowercases its argument, so "JPG" also matches.
     */
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> AUDIOS = Arrays.asList("mp3", "amr", "aac", "wav", "wma", "ogg", "m4a", "spx", "flac", "mid");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "avi", "rmvb", "rm", "mkv", "flv", "wmv", "mov", "mpg", "mpeg", "m4v", "ts", "webm");
    private static final List<String> DOCUMENTS = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "wps", "rtf");
    /** 本机播放器能直接播放的格式 */
    private static final List<String> PLAYABLE_AUDIOS = Arrays.asList("mp3", "amr", "aac", "wav", "ogg", "m4a", "flac", "mid");
    private static final List<String> PLAYABLE_VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm", "m4v", "ts");

    /**
     * 文件大小的可读格式，如 1.5M
     */
    public static String formatFileSize(long size) {
        // "#.##" shows at most two decimals and drops trailing zeros: 1536 gives "1.5K", 1048576
        // gives "1M" and 1023 gives "1023B". The decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "G";
    }

    public static boolean isFileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * 扩展名（不含"."，小写）；没有扩展名时为""
     */
    public static String getExt(String name) {
        if (name == null) {
            return "";
        }
        // The query string is dropped first, so "x.PDF?v=2" gives "pdf".
        int q = name.indexOf('?');
        if (q >= 0) {
            name = name.substring(0, q);
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        // A dot before the last slash belongs to a directory: "a.b/file" gives "". Only "/" counts
        // as a separator, and ".bashrc" gives "bashrc".
        if (dot < 0 || dot < slash) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    /** The file's name without its extension: "d1015.pdf" gives "d1015"; callers add the extension themselves. */
    public static String getFileName(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps names such as ".nomedia" whole instead of returning "".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    public static boolean isImage(String ext) {
        return ext != null && IMAGES.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isAudio(String ext) {
        return ext != null && AUDIOS.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isVideo(String ext) {
        return ext != null && VIDEOS.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isDocument(String ext) {
        return ext != null && DOCUMENTS.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isAudioCanPlay(String ext) {
        return ext != null && PLAYABLE_AUDIOS.contains(ext.toLowerCase(Locale.US));
    }

    public static boolean isVideoCanPlay(String ext) {
        return ext != null && PLAYABLE_VIDEOS.contains(ext.toLowerCase(Locale.US));
    }

    /**
     * 用系统中能打开该类型的应用打开文件
     */
    public static void openFile(String path, Context context) throws FileNotFoundException {
        File file = new File(path);
        // Unlike openLocalFile, a missing file is reported to the caller as an exception instead
        // of a toast.
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        startView(context, file, getMimeType(path));
    }

    public static void openLocalFile(String path, Context context) {
        openLocalFile(path, null, context);
    }

    /**
     * 打开本地文件；mimeType 为空时按扩展名判断
     */
    public static void openLocalFile(String path, String mimeType, Context context) {
        // An empty or null path, as well as a missing file, shows the "file not found" toast and
        // returns.
        if (!isFileExist(path)) {
            Toast.makeText(context, "文件不存在", Toast.LENGTH_SHORT).show();
            return;
        }
        startView(context, new File(path), TextUtils.isEmpty(mimeType) ? getMimeType(path) : mimeType);
    }

    private static String getMimeType(String path) {
        String ext = getExt(path);
        // apk is mapped by hand so that the package installer is offered.
        if ("apk".equals(ext)) {
            return "application/vnd.android.package-archive";
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mime == null ? "*/*" : mime;
    }

    private static void startView(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the viewer. The read grant lets the receiving
        // app open the content uri.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority packageName + ".fileprovider" must match a FileProvider declared in the
        // manifest. getUriForFile throws IllegalArgumentException for a file outside that
        // provider's configured paths.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean deleteFile(String path) {
        // File.delete removes a directory only when it is empty; use deleteDir for trees.
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static boolean deleteDir(String path) {
        return !TextUtils.isEmpty(path) && deleteDir(new File(path));
    }

    /**
     * 删除文件或目录（含其下所有内容）
     */
    public static boolean deleteDir(File dir) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            // Children are deleted first because File.delete fails on a non-empty directory. The
            // children's results are ignored, and only the directory's own delete decides the
            // return value.
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    /**
     * 目录（或文件）占用的字节数
     */
    public static long getDirSize(File dir) throws IOException {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A plain file returns its length directly, so the method also works when given a single
        // file.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] children = dir.listFiles();
        // listFiles returns null when the directory cannot be read, and that directory then counts
        // as 0.
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }
}
