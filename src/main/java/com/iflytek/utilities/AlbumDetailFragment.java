/*
 * Builds an image detail fragment whose URL argument turns absolute local paths into file URIs.
 */
package com.iflytek.utilities;

import android.os.Bundle;

/**
 * 相册大图页：本地图片也可显示（路径前补 file://），可缩放，点击关闭
 */
public class AlbumDetailFragment extends ImageDetailFragment {

    public static AlbumDetailFragment newInstance(String url) {
        AlbumDetailFragment f = new AlbumDetailFragment();
        Bundle args = new Bundle();
        args.putString(KEY_URL, toUri(url));
        f.setArguments(args);
        return f;
    }

    static String toUri(String url) {
        if (url != null && url.startsWith("/")) {
            return "file://" + url;
        }
        return url;
    }
}
