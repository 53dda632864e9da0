/*
 * Builds an image detail fragment for a question image, storing the converted URL and the save
 * flag in its arguments.
 */
package com.iflytek.utilities;

import android.os.Bundle;

/**
 * 题目图片的大图页；canImageSave 为 true 时长按可保存
 */
public class AlbumDetailFragmentQuestion extends ImageDetailFragment {

    public static AlbumDetailFragmentQuestion newInstance(String url, boolean canImageSave) {
        AlbumDetailFragmentQuestion f = new AlbumDetailFragmentQuestion();
        Bundle args = new Bundle();
        args.putString(KEY_URL, AlbumDetailFragment.toUri(url));
        args.putBoolean(KEY_CANSAVE, canImageSave);
        f.setArguments(args);
        return f;
    }
}
