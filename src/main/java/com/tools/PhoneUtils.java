/*
 * Reads a photo's EXIF orientation tag and turns it into a rotation in degrees.
 */
package com.tools;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * 手机相关工具
 */
public class PhoneUtils {

    /**
     * 照片的 EXIF 旋转角度
     */
    public static int readPictureDegree(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored orientations (flip, transpose, transverse) and a missing tag all yield
                // 0, so only pure rotations are reported.
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file or a file without EXIF data is treated as unrotated.
            return 0;
        }
    }
}
