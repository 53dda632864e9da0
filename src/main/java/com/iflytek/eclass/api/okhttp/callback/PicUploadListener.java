package com.iflytek.eclass.api.okhttp.callback;

/**
 * Base callback whose methods do nothing, so subclasses override only what they need.
 */
public class PicUploadListener
{
    public void onError(String errorTip)
    {
    }

    public void onSuccess()
    {
    }
}
