/*
 * Models a homework list response: a code, plus a data block holding HomeworkBean entries and a
 * total count. Besides plain accessors, HomeworkBean derives the values HomeWorkAdapter binds to a
 * row. The icon and the button-or-text choice come from myType's app key, and the class name comes
 * from myClass. It also builds a start-to-deadline date range from createTime and deadLine, and a
 * colored commit/total count. myType and myClass stay null unless set, and each derived getter
 * falls back to a default in that case.
 */
package com.iflytek.clouddisk.bean.netbean;

import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.clouddisk.util.CommonUtil;
import com.iflytek.eclass.models.UserClazzModel;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkListResponse {
    private int code;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public HomeWorkListData getData() {
        return data;
    }

    public void setData(HomeWorkListData data) {
        this.data = data;
    }

    /**
     * Holds the homework entries under homeworkInfo and a separate total; nothing here checks that
     * total matches the list size.
     */
    public static class HomeWorkListData {
        private List<HomeworkBean> homeworkInfo;
        private int total;

        public List<HomeworkBean> getHomeworkInfo() {
            return homeworkInfo;
        }

        public void setHomeworkInfo(List<HomeworkBean> homeworkInfo) {
            this.homeworkInfo = homeworkInfo;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }

    private HomeWorkListData data;


    public static class HomeworkBean {
        private String homeworkId;
        private String teacherId;
        private String title;
        private String subject;
        private String createTime;
        private String deadLine;
        private String classId;
        /**
         * commit and total are the numerator and denominator shown by loadStatistic; commit 12 and
         * total 30 render as 12 followed by /30.
         */
        private int commit;
        private int total;
        private String appkey;
        /**
         * HomeWorkAdapter parses sourceId with Integer.parseInt to get the numeric homework id it
         * passes to the report screens.
         */
        private String sourceId;
        private String url;
        /**
         * HomeWorkAdapter compares type against the strings 1, 5 and 6 to choose the analysis view
         * over the report activity.
         */
        private String type;
        private List<String> sendStudents;
        private String sourceType;
        private String sourceData;
        /**
         * Supplies the app key read by getIconRes and getTextOrButton.
         */
        private AppListResponse.AppBean myType;
        /**
         * Supplies the class name for getclassName, and the class id, name and school id that
         * HomeWorkAdapter copies into a ClazzModel.
         */
        private UserClazzModel myClass;

        public String getHomeworkId() {
            return homeworkId;
        }

        public void setHomeworkId(String homeworkId) {
            this.homeworkId = homeworkId;
        }

        public String getTeacherId() {
            return teacherId;
        }

        public void setTeacherId(String teacherId) {
            this.teacherId = teacherId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubject() {
            return subject;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getDeadLine() {
            return deadLine;
        }

        public void setDeadLine(String deadLine) {
            this.deadLine = deadLine;
        }

        public String getClassId() {
            return classId;
        }

        public void setClassId(String classId) {
            this.classId = classId;
        }

        public int getCommit() {
            return commit;
        }

        public void setCommit(int commit) {
            this.commit = commit;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public String getAppkey() {
            return appkey;
        }

        public void setAppkey(String appkey) {
            this.appkey = appkey;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public List<String> getSendStudents() {
            return sendStudents;
        }

        public void setSendStudents(List<String> sendStudents) {
            this.sendStudents = sendStudents;
        }

        public String getSourceType() {
            return sourceType;
        }

        public void setSourceType(String sourceType) {
            this.sourceType = sourceType;
        }

        public String getSourceData() {
            return sourceData;
        }

        public void setSourceData(String sourceData) {
            this.sourceData = sourceData;
        }

        public AppListResponse.AppBean getMyType() {
            return myType;
        }

        public void setMyType(AppListResponse.AppBean myType) {
            this.myType = myType;
        }

        /**
         * Compares the app key against three fixed keys with exact, case-sensitive equals and
         * returns the matching drawable; a null myType, a null key or any other key falls back to
         * default_avatar.
         */
        public int getIconRes() {
            if (myType != null && myType.getAppKey() != null) {
                if (myType.getAppKey().equals("ca7e11c302a67d424685645b8b071bf1")) {
                    return R.drawable.wangpan_changyanzuoye;
                }
                if (myType.getAppKey().equals("e06school16")) {
                    return R.drawable.wangpan_yixuexiao;
                }
                if (myType.getAppKey().equals("a5bfbf45f9f5360e")) {
                    return R.drawable.wangpan_zhixue;
                }
            }
            return R.drawable.default_avatar;
        }

        /**
         * True only when myType's key equals the first key tested in getIconRes; HomeWorkAdapter
         * then shows the report button instead of the text label.
         */
        public boolean getTextOrButton() {
            if (myType != null && myType.getAppKey() != null && myType.getAppKey().equals("ca7e11c302a67d424685645b8b071bf1")) {
                return true;
            }
            return false;
        }

        public UserClazzModel getMyClass() {
            return myClass;
        }

        public void setMyClass(UserClazzModel myClass) {
            this.myClass = myClass;
        }

        /**
         * Never returns null, so the result can go straight onto a view; a missing class or class
         * name gives an empty string.
         */
        public String getclassName() {
            if (myClass == null || myClass.getClassName() == null) {
                return "";
            }
            return myClass.getClassName();
        }

        /**
         * Keeps only the part of each timestamp before its first space, swaps dashes for slashes
         * and joins start and end with a dash; a createTime shaped yyyy-MM-dd HH:mm:ss contributes
         * yyyy/MM/dd. A null createTime leaves just the leading dash, and a null deadLine puts 无
         * after it, so both null give -无.
         */
        public String getTimeText() {
            String result = "";
            if (createTime != null) {
                String st = createTime.substring(0, createTime.indexOf(" ")).replaceAll("-", "/");
                result = result + st + "-";
            } else {
                result = result + "-";
            }
            if (deadLine != null) {
                String et = deadLine.substring(0, deadLine.indexOf(" ")).replaceAll("-", "/");
                result = result + et;
            } else {
                result = result + "无";
            }
            return result;
        }

        /**
         * Builds two parallel lists, the text pieces and one color string per piece, and passes
         * them wrapped in an outer list to CommonUtil.renderTvColor: commit comes first with
         * ff872f, then a slash and total with 333333.
         */
        public void loadStatistic(TextView tv) {
            List<String> txtList = new ArrayList<String>();
            txtList.add("" + commit);
            txtList.add("/" + total);
            List<String> colorList = new ArrayList<String>();
            colorList.add("ff872f");
            colorList.add("333333");
            List<List<String>> arr = new ArrayList<List<String>>();
            arr.add(txtList);
            arr.add(colorList);
            CommonUtil.renderTvColor(tv, arr);
        }
    }
}
