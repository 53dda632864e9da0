/*
 * Five enum constants, one for each state a transfer task can report.
 */
package cn.com.belterix.clover.utils.upload;

/**
 * 传输任务的状态
 */
public enum OperatingStatus {
    PENDING, RUNNING, FINISHED, ERRED, CANCELED
}
