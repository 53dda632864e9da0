/*
 * Network request failures, each constant showing its own toast with the application context and a
 * string resource; NO_NET uses ToastUtil's notice toast and the other three its error toast.
 * showHttpFailureToast picks one of the two connection constants from a status code.
 */
package com.iflytek.eclass.utilities;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;

/**
 * 服务器请求网络相关的错误。
 * 
 */
public enum NetAlertEnum {
	
	// 无网络
	NO_NET {
		@Override
		public void showToast() {
			ToastUtil.showNoticeToast(EClassApplication.getApplication(), R.string.info_nonet);
		}
	},
	
	// 连接超时
	CONNECT_TIMEOUT{
		@Override
		public void showToast() {
			ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.info_connect_time_out);
		}
		
	},
	
	// 连接异常
	CONNECT_FAILURE{
		@Override
		public void showToast() {
			ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.info_connect_exception);
		}
		
	},
	
	// 响应数据格式错误
	RESPONSE_INCORRECT{
		@Override
		public void showToast() {
			ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.info_data_parse_error);
		}
	};
	
	public abstract void showToast();
	
	public static void showHttpFailureToast(int statusCode){
		// Status 0 counts as a timeout; any other code, such as 404 or 500, shows the
		// connection-failure toast.
		if (statusCode == 0) {// 连接超时
			CONNECT_TIMEOUT.showToast();
		} else {// 连接异常
			CONNECT_FAILURE.showToast();
		}
	}
}
