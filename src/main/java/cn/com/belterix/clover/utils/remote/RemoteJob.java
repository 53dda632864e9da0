/*
 * Tracks one transfer: the file description, its percentage and its state, which RemoteManager
 * updates from its worker thread.
 */
package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * 一个文件的下载或上传任务
 */
public class RemoteJob {

    private final ClassFileDTO classFile;
    /**
     * volatile because the worker thread writes these fields and the main thread reads them, with
     * no lock in between.
     */
    private volatile int progress;
    private volatile OperatingStatus status = OperatingStatus.PENDING;

    /**
     * Package-private, like the setters, so only code in this package creates jobs or changes
     * them.
     */
    RemoteJob(ClassFileDTO classFile) {
        this.classFile = classFile;
    }

    public ClassFileDTO getClassFile() {
        return classFile;
    }

    /** 0 到 100 */
    public int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        this.progress = progress;
    }

    public OperatingStatus getStatus() {
        return status;
    }

    void setStatus(OperatingStatus status) {
        this.status = status;
    }
}
