/*
 * Holds one bitmap attached in the editor; the reference is stored as given.
 */
package com.iflytek.utilities.superEdit;

import android.graphics.Bitmap;

/**
 * 编辑框中附带的一张图片
 */
public class PicModel {

    private Bitmap pic;

    public PicModel(Bitmap pic) {
        this.pic = pic;
    }

    public Bitmap getPic() {
        return pic;
    }
}
