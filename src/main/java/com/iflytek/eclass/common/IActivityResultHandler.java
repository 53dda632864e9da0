package com.iflytek.eclass.common;

import android.content.Intent;

/**
 * Gets the result of an Activity started through IActivityResultCaller.launchActivityForResult.
 */
public interface IActivityResultHandler {

	/**
	 * 处理其他Activity执行完成后回调
	 * @param requestCode 请求码
	 * @param resultCode IResult
	 * @param data 如果处理成功，返回对应的数据
	 */
	void handleActivityResult(int requestCode,int resultCode,Intent data);
}
