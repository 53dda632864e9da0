/*
 * Writes bitmaps as JPEG files into the SDPATH folder on external storage and records each written
 * path in Bimp.pubPicPaths. It also builds the list of files to upload from the selected paths in
 * Bimp.drr. When the "upload_orgin" preference is true the originals are used as they are.
 * Otherwise GIFs from drr are kept as originals and the saved JPEG copies fill the rest, skipping
 * any copy whose name Bimp.records links to a kept GIF. fillListInDir wraps each of those files in
 * a FoxBitmap with a fresh id and a size in KB.
 */
package com.elrazo.multiselectalbum;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.com.belterix.clover.AppContext;

import com.iflytek.eclass.utilities.LogUtil;
import com.lidroid.xutils.util.LogUtils;
import com.media.FoxBitmap;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumFileUtils {

    // sd路径
    public static String SDPATH = Environment.getExternalStorageDirectory() + "/formats/";

    public static File saveBitmap(Bitmap bm, String picName) throws IOException {
        File file = null;
        try {
            // An empty name makes both calls refer to the SDPATH folder itself.
            if (!isFileExist("")) {
                createSDDir("");
            }

            String path = SDPATH + picName + ".JPEG";
            // The path is recorded before the write; a FileNotFoundException removes it again,
            // while other IOExceptions propagate to the caller.
            Bimp.pubPicPaths.add(path);
            file = new File(path);
            FileOutputStream out = new FileOutputStream(file);
            try {
                // JPEG at quality 90 regardless of the bitmap's source format.
                bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
            } finally {
                out.close();
            }

            LogUtils.e("已经保存");
        } catch (FileNotFoundException e) {
            Bimp.pubPicPaths.remove(SDPATH + picName + ".JPEG");

            e.printStackTrace();
        }
        // Returns null when the file could not be opened.
        return file;
    }

    /**
     * 在SD卡上创建文件夹
     *
     * @throws IOException
     */
    public static File createSDDir(String dirName) throws IOException {
        File dir = new File(SDPATH + dirName);
        // The folder is created only when storage is mounted; mkdir makes a single level, and the
        // File is returned either way.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtil.info("createSDDir:" + dir.getAbsolutePath());
            LogUtil.info("createSDDir:" + dir.mkdir());
        }
        return dir;
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName
     * @return
     */
    public static boolean isFileExist(String fileName) {
        File file = new File(SDPATH + fileName);
        file.isFile();
        return file.exists();
    }

    public static void delFile(String fileName) {
        File file = new File(SDPATH + fileName);
        // Only regular files are deleted; a directory of that name is left alone.
        if (file.isFile()) {
            file.delete();
        }
        file.exists();
    }

    private static String getFileNameNoExt(File file) {
        String fileName = file.getName();
        // Cuts at the first dot, so "a.b.gif" gives "a"; a name without a dot makes indexOf return
        // -1 and substring throw.
        return fileName.substring(0, fileName.indexOf("."));
    }

    public static List<File> fillListInDrr(AppContext appContext) {
        List<File> files = new ArrayList<File>();
        List<String> fileNames = new ArrayList<String>();
        // Unboxed in the if below, so the preference call must return a non-null value.
        Boolean isOriginal = AppContext.getSharedPreferenceUtils().getBoolean("upload_orgin");
        if (isOriginal) {//是否选择原图
            for (String path : Bimp.drr) {
                files.add(new File(path));
            }
        } else {
            //过滤出动画文件
            for (String path : Bimp.drr) {
                if (path != null && "gif".equals(FileUtils.getExt(path))) {
                    File file = new File(path);
                    if (file.exists()) {
                        files.add(file);
                        String srcName = getFileNameNoExt(file);//IMG_20151212
                        // records maps a source name to the timestamp name its JPEG copy was saved
                        // under, filled in GridAdapter.loading.
                        String savedName = Bimp.records.get(srcName);//1449885182939
                        fileNames.add(savedName);
                    }
                }
            }
            //放入缓存文件
            for (File file : AlbumFileUtils.listFiles()) {
                // Example: drr holds IMG_1.gif, records maps IMG_1 to 1449885182939, and
                // pubPicPaths holds 1449885182939.JPEG; that copy is skipped, so only the GIF is
                // uploaded.
                if (file != null && !fileNames.contains(AlbumFileUtils.getFileNameNoExt(file))) {
                    files.add(file);
                }
            }
        }
        return files;
    }

    public static List<FoxBitmap> fillListInDir(AppContext appContext) {
        List<FoxBitmap> bitmaps = new ArrayList<FoxBitmap>();
        // fillListInDrr runs twice here, and each call rebuilds its list from the current state.
        if (!CollectionUtils.isEmpty(fillListInDrr(appContext))) {
            for (File file : fillListInDrr(appContext)) {
                String picturePath = file.getPath();
                String pictureId = StringUtils.getUUID();
                String ext = FileUtils.getExt(picturePath);
                FoxBitmap foxBitmap = new FoxBitmap();
                // The id is a new UUID plus the original extension, so repeated calls give
                // different ids for the same file.
                foxBitmap.setId(pictureId + "." + ext);
                // Bytes to KB, rounded: 1536 bytes gives 1.5, which rounds to 2.
                foxBitmap.setSize(Math.round((float) file.length() / 1024));
                foxBitmap.setUri(picturePath);
                foxBitmap.obj = file.getName();
                bitmaps.add(foxBitmap);
            }
        }
        return bitmaps;
    }

    /**
     * 遍历缓存 返回文件列表
     */
    public static List<File> listFiles() {
        List<File> files = new ArrayList<File>();
        // Built from the recorded paths, not by scanning the folder, so only files saved through
        // saveBitmap are listed.
        for (String path : Bimp.pubPicPaths) {
            files.add(new File(path));
        }
        return files;
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath
     * @return
     */
    public static boolean fileIsExists(String filePath) {
        boolean rtn = false;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                rtn = true;
            }
        } catch (Exception e) {
        }
        return rtn;
    }
}
