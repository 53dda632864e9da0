/*
 * Models a response that groups stored files by category and reports storage capacity. SceneData
 * holds one SceneItem per category, each with a count and a file list, and getTotalRes adds those
 * counts together. Capacity keeps used and limit as longs and derives its display strings and
 * usage ratio from them on every call. FileInfo turns a creation time into a label; the time may
 * arrive as formatted text or as a number of seconds.
 */
package com.iflytek.clouddisk.bean.netbean;

import com.iflytek.clouddisk.util.CommonUtil;
import com.iflytek.eclass.utilities.LogUtil;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.List;

public class SceneResponse implements Serializable {
    private int code;
    private SceneData data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public SceneData getData() {
        return data;
    }

    public void setData(SceneData data) {
        this.data = data;
    }

    public static class SceneData {
        /**
         * Every category field may be null; getTotalRes skips any that are.
         */
        private SceneItem beike;

        public SceneItem getKtsl() {
            return ktsl;
        }

        public void setKtsl(SceneItem ktsl) {
            this.ktsl = ktsl;
        }
        private SceneItem ktsl;
        private SceneItem weike;
        private SceneItem zy;
        private SceneItem other;
        private Capacity capacity;

        public SceneItem getWeike() {
            return weike;
        }

        public void setWeike(SceneItem weike) {
            this.weike = weike;
        }

        public SceneItem getZy() {
            return zy;
        }

        public void setZy(SceneItem zy) {
            this.zy = zy;
        }

        public SceneItem getOther() {
            return other;
        }

        public void setOther(SceneItem other) {
            this.other = other;
        }

        public SceneItem getBeike() {
            return beike;
        }

        public void setBeike(SceneItem beike) {
            this.beike = beike;
        }

        public Capacity getCapacity() {
            return capacity;
        }

        public void setCapacity(Capacity capacity) {
            this.capacity = capacity;
        }

        private SceneItem exam;

        public SceneItem getExam() {
            return exam;
        }

        public void setExam(SceneItem exam) {
            this.exam = exam;
        }

        /**
         * Adds the total of each of the six category items, skipping null ones; beike 3 and zy 5
         * with the rest null give 8. Capacity is not counted, and the sum uses each item's
         * reported total, not its fileList size.
         */
        public int getTotalRes(){
            int res = 0;
            if(beike!=null) res+=beike.getTotal();
            if(weike!=null) res+=weike.getTotal();
            if(ktsl!=null) res+=ktsl.getTotal();
            if(zy!=null) res+=zy.getTotal();
            if(exam!=null) res+=exam.getTotal();
            if(other!=null) res+=other.getTotal();
            return res;
        }
    }

    public static class Capacity {
        private String createTime;
        private String dirId;
        private int initiated;
        private long limit;
        private String limitString;
        private String uid;
        private long used;
        private String usedString;
        private float usedRatio;

        /**
         * Computed from limit on every call; the limitString field is never read here.
         */
        public String getLimitString() {
            return CommonUtil.bytesToString(limit);
        }

        /**
         * Computed from used on every call; the usedString field is never read here.
         */
        public String getUsedString() {
            return CommonUtil.bytesToString(used);
        }

        /**
         * used is widened to double before dividing, so the result keeps its fraction instead of
         * truncating: used 250 and limit 1000 give 0.25. The usedRatio field is never read.
         */
        public float getUsedRatio() {
            return (float) (used*1.0)/limit;
        }

        public long getLimit() {
            return limit;
        }

        public void setLimit(long limit) {
            this.limit = limit;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getInitiated() {
            return initiated;
        }

        public void setInitiated(int initiated) {
            this.initiated = initiated;
        }

        public long getUsed() {
            return used;
        }

        public void setUsed(long used) {
            this.used = used;
        }


        public String getDirId() {
            return dirId;
        }

        public void setDirId(String dirId) {
            this.dirId = dirId;
        }
    }

    public static class SceneItem {
        private int total;
        private List<FileInfo> fileList;

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public List<FileInfo> getFileList() {
            return fileList;
        }

        public void setFileList(List<FileInfo> fileList) {
            this.fileList = fileList;
        }
    }

    public static class FileInfo {
        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        private String title;

        public String getCreateTime() {
            return createTime;
        }

        /**
         * A value containing both - and : is treated as text and cut at its last colon, dropping
         * the seconds, so a time part 08:15:30 becomes 08:15. Any other value is read as seconds
         * since the epoch, multiplied by 1000 into milliseconds and formatted as yyyy-MM-dd HH:mm
         * in the default time zone. A value that is not a number is logged and yields an empty
         * string, as does a null createTime.
         */
        public String getCreateTimeText() {
            String result = "";
            if (createTime != null) {
                if (createTime.contains("-") && createTime.contains(":")) {
                    result = createTime.substring(0, createTime.lastIndexOf(":"));
                } else {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    try {
                        long time = Long.parseLong(createTime)*(long)1000;
                        result = formatter.format(time);
                    } catch (Exception e) {
                        LogUtil.debug("getCreateTimeText",e.getMessage());
                    }
                }
            }
            return result;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        private String createTime;
    }
}
