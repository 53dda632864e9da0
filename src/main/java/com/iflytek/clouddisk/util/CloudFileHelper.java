/*
 * Keeps a map from cloud-disk file ids to full file names in the file preference store, plus a
 * numbered index of the ids so the map can be walked. It also builds the local paths where
 * downloaded files are saved. saveIdNameLink adds to the index and map, getFileNameById reads
 * names back, and updateFileIdNameLink rebuilds both from a list of records. Saved files are named
 * id.suffix inside a folder derived from the current host's id.
 */
package com.iflytek.clouddisk.util;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.manager.utils.Constants;

import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CloudFileHelper {

    //把所有保存到本地的文件的网盘id和文件名一一映射保存到本地，方便快速获取

    /**
     * 存放网盘id与文件名的映射关系，以便快速检索
     */
    public static void saveIdNameLink(String fId, String fFullname) {
        // Index layout: KEY_COUNT holds n, KEY_COUNT1..KEY_COUNTn hold ids, and each id key holds
        // its name. Example: saving a new id "a" when n is 0 sets n to 1 and KEY_COUNT1 to "a";
        // saving "a" again only overwrites its name.
        String fname = AppContext.getSpUtilForFile().getString(fId);
        if (fname == null || fname.equals("")) {
            //不含有相应的id值，以便把此id放入到关系集合中
            int count = AppContext.getSpUtilForFile().getInt(CloudFileHelper.KEY_COUNT);
            AppContext.getSpUtilForFile().put(CloudFileHelper.KEY_COUNT, ++count);
            AppContext.getSpUtilForFile().put(CloudFileHelper.KEY_COUNT + count, fId);
        }
        AppContext.getSpUtilForFile().put(fId, fFullname);
    }

    /**
     * Key of the id count and, with a 1-based number appended, prefix of the numbered id keys.
     */
    private static final String KEY_COUNT = "KEY_COUNT";

    /**
     * 清空文件id与名称的映射关系，只重新保存在result中仍存在的文件的映射
     */
    public static void updateFileIdNameLink(List<IflytekFileRecordWraper> result) {
        int count = AppContext.getSpUtilForFile().getInt(CloudFileHelper.KEY_COUNT);
        Map<String, String> map_fid_fname = new HashMap<String, String>();
        String key_for_fid;
        String fid, fname;
        // Only pairs with both a non-empty id and a non-empty name are carried over from the old
        // index.
        for (int i = 0; i < count; i++) {
            key_for_fid = CloudFileHelper.KEY_COUNT + (i + 1);
            fid = AppContext.getSpUtilForFile().getString(key_for_fid);
            if (fid != null && !fid.equals("")) {
                fname = AppContext.getSpUtilForFile().getString(fid);
                if (fname != null && !fname.equals("")) {
                    //既是有效的id，也是有效的名称
                    map_fid_fname.put(fid, fname);
                }
            }
        }
        // Wipes the whole file preference store, not just these keys, before rewriting.
        AppContext.getSpUtilForFile().clear();

        Map<String, String> map_fid_fname_still_exist = new HashMap<String, String>();
        if (map_fid_fname.size() > 0) {
            // A pair survives only when some record's file name equals its id, so an empty result
            // list removes every pair.
            for (IflytekFileRecordWraper bean : result) {
                for (String fid1 : map_fid_fname.keySet()) {
                    if (fid1.equals(bean.getFileName())) {
                        map_fid_fname_still_exist.put(fid1, map_fid_fname.get(fid1));
                        break;
                    }
                }
            }
        }

        // Survivors are renumbered from 1 in HashMap iteration order, so the old numbering is not
        // kept. With no survivors the store stays empty.
        int num = map_fid_fname_still_exist.size();
        if (num > 0) {
            AppContext.getSpUtilForFile().put(CloudFileHelper.KEY_COUNT, num);
            int index = 0;
            for (String fid2 : map_fid_fname_still_exist.keySet()) {
                AppContext.getSpUtilForFile().put(CloudFileHelper.KEY_COUNT + (++index), fid2);
                AppContext.getSpUtilForFile().put(fid2, map_fid_fname_still_exist.get(fid2));
            }
        }
    }


    /**
     * 用于获取文件的原始名称
     *
     * @return 如果可获取到名称，则返回真实名称；否则，返回id
     */
    public static String getFileNameById(String fileId) {
        String name = AppContext.getSpUtilForFile().getString(fileId);
        if (name == null || name.equals("")) {
            return fileId;
        } else return name;
    }

    /**
     * 判断文件是否已经保存到本地了
     */

    public static boolean isFileExist(String id, String suffix) {
        String filePath = CloudFileHelper.getFileSavedFullName(id, suffix);
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 获取保存到本地的文件的全名
     */
    public static String getFileSavedFullName(String id, String suffix) {
        // Example: id "42" and suffix "pdf" give <save folder>/42.pdf.
        return getFileSavePath() + File.separator + getFileSavedShortName(id, suffix);
    }

    /**
     * 获取保存到本地的文件的短名
     */
    public static String getFileSavedShortName(String id, String suffix) {
        return id + "." + suffix;
    }

    //    网盘文件本地保存路径
    public static String getFileSavePath() {
        // Recomputed on each call from the current host's id.
        return Constants.buildOnlineDiskFilePath(AppContext.getInstance().getHost().getId(), "3a388f0e");
    }
}
