/*
 * Checks camera availability by opening the default camera and releasing it at once.
 */
package com.iflytek.utilities.shooting;

import android.hardware.Camera;

/**
 * 摄像头能否使用（有摄像头且有权限、没有被占用）
 */
public class MediaCheckUtil {

    @SuppressWarnings("deprecation")
    public static boolean isCameraCanUse() {
        Camera camera = null;
        try {
            // Camera.open returns null when there is no back-facing camera and throws when the
            // camera is busy or not permitted; both cases count as unusable.
            camera = Camera.open();
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
