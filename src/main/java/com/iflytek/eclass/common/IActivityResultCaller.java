package com.iflytek.eclass.common;

import android.content.Intent;

/**
 * Starts an Activity for a result and passes that result to every handler registered here.
 */
public interface IActivityResultCaller {

	/**
	 * 注册处理回调
	 * @param handler
	 */
	void registerActivityResultHandler(IActivityResultHandler handler);
	
	/**
	 * 删除注册的回调
	 * @param handler
	 */
	void unregisterActivityResultHandler(IActivityResultHandler handler);
	
	/**
	 * 开启其他Activity
	 * @param intent Intent
	 * @param requestCode 请求码
	 */
	void launchActivityForResult(Intent intent, int requestCode);
}
