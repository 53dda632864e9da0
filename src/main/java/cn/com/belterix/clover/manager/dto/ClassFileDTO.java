/*
 * Carries one class file's server metadata together with the local state of its download or upload
 * task, such as the URL, save location, local source file and task kind. It is Serializable so the
 * whole object can be passed or stored in one piece. The upload form parameters are transient and
 * are dropped from that serialized form.
 */
package cn.com.belterix.clover.manager.dto;

import java.io.Serializable;
import java.util.Map;

/**
 * 班级文件及其传输任务（下载或上传）
 */
public class ClassFileDTO implements Serializable {

    /**
     * Fixed version id, so serialized copies stay readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /** 文件 id */
    private String id;
    /** 上传者 */
    private String uid;
    /** 文件名（不含扩展名） */
    private String resName;
    /** 文件全名（云盘下载时带入） */
    private String name;
    /** 扩展名 */
    private String suffix;
    /** 大小（字节） */
    private long size;
    /** 1 图片 */
    private int fileType;
    /** 上传时间（秒） */
    private long dateline;
    private int status;
    /** 0 未下载，1 已下载，2 下载中 */
    private int notityStatus;
    /** 下载或上传地址 */
    private String url;
    /** 下载保存目录 */
    private String savePath;
    /** 下载保存的文件名 */
    private String saveName;
    /** 上传的本地文件 */
    private String filePath;
    /** "download" 或 "upload" */
    private String action;
    /** 所属模块，用来分组查询传输任务 */
    private int modelId;
    /** 上传时附带的表单参数 */
    private transient Map<String, Object> paramas;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getResName() {
        return resName;
    }

    public void setResName(String resName) {
        this.resName = resName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Size in bytes, held as a long so files over 2 GB fit.
     */
    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Upload time in seconds, so multiply by 1000 before building a java.util.Date, which takes
     * milliseconds.
     */
    public long getDateline() {
        return dateline;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getNotityStatus() {
        return notityStatus;
    }

    public void setNotityStatus(int notityStatus) {
        this.notityStatus = notityStatus;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    /**
     * Returns null on an instance restored from Java serialization, because the field is
     * transient; code that needs the parameters must set them again on such a copy.
     */
    public Map<String, Object> getParamas() {
        return paramas;
    }

    public void setParamas(Map<String, Object> paramas) {
        this.paramas = paramas;
    }
}
