/*
 * Callback interface that receives a RemoteManager together with its new OperatingStatus.
 */
package cn.com.belterix.clover.utils.remote;

import cn.com.belterix.clover.utils.upload.OperatingStatus;

/**
 * 传输任务状态变化的回调（在主线程调用）
 */
public interface RemotoObserver {
    void onRemoteStatusChanged(RemoteManager manager, OperatingStatus status);
}
