package com.iflytek.eclass.utilities;

import android.util.Log;

import com.iflytek.eclass.mvc.EClassApplication;

/**
 * 项目Log日志工具类。
 * 
 */
public class LogUtil {
	
	/**
	 * Tag used by the one-argument overloads.
	 */
	private static String DEFAULT_TAG = "DEFAULT_TAG";
	
	/**
	 * 记录Debug Log。
	 * 
	 * @param text 文本信息
	 */
	public static void debug(String text){
		debug(DEFAULT_TAG, text);
	}
	
	/**
	 * 记录Info Log。
	 * 
	 * @param text 文本信息
	 */
	public static void info(String text){
		info(DEFAULT_TAG, text);
	}
	
	/**
	 * 记录Error Log。
	 * 
	 * @param text 文本信息
	 */
	public static void error(String text){
		error(DEFAULT_TAG, text);
	}


    public static void createEventLog(){
            // On Android, frames 0 to 2 are the VM stack call, Thread.getStackTrace and this
            // method, so index 3 is whoever called createEventLog. Wrapping this call in another
            // helper would report the wrapper instead.
            StackTraceElement st = Thread.currentThread().getStackTrace()[3];
            String s = "file: "+st.getFileName()+", line: "+st.getLineNumber();
            Log.i("点击事件","------------------>" + s);
    }
	
	/**
	 * 记录Debug Log。
	 * 
	 * @param tag
	 * @param text
	 */
	public static void debug(String tag, String text){
		// Null text is logged as "null", so the Log call never gets a null message.
		String str = safeString(text);
		Log.d(tag, str);
		// EClassApplication must already exist. The file line takes the form "tag, text".
		LogToFileUtil.debug(EClassApplication.getApplication().getClass(), tag + ", " + str);
	}
	
	/**
	 * 记录Info Log。
	 * 
	 * @param tag
	 * @param text
	 */
	public static void info(String tag, String text){
		String str = safeString(text);
		Log.i(tag, str);
		LogToFileUtil.info(EClassApplication.getApplication().getClass(), tag + ", " + str);
	}
	
	/**
	 * 记录Error Log。
	 * 
	 * @param tag
	 * @param text
	 */
	public static void error(String tag, String text){
		String str = safeString(text);
		Log.e(tag, str);
		LogToFileUtil.error(EClassApplication.getApplication().getClass(), tag + ", " + str);
	}
	
	/**
	 * 记录Debug Log。
	 * 
	 * @param tag
	 * @param method
	 * @param text
	 */
	public static void debug(String tag, String method, String text){
		String m = safeString(method);
		String str = safeString(text);
		Log.d(tag, "method: " + m + ", " + str);
		LogToFileUtil.debug(EClassApplication.getApplication().getClass(), tag + ", method: " + m + ", " + str);
	}
	
	/**
	 * 记录Info Log。
	 * 
	 * @param tag
	 * @param method
	 * @param text
	 */
	public static void info(String tag, String method, String text){
		String m = safeString(method);
		String str = safeString(text);
		Log.i(tag, "method: " + m + ", " + str);
		LogToFileUtil.info(EClassApplication.getApplication().getClass(), tag + ", method: " + m + ", " + str);
	}
	
	/**
	 * 记录Error Log。
	 * 
	 * @param tag
	 * @param method
	 * @param text
	 */
	public static void error(String tag, String method, String text){
		String m = safeString(method);
		String str = safeString(text);
		Log.e(tag, "method: " + m + ", " + str);
		LogToFileUtil.error(EClassApplication.getApplication().getClass(), tag + ", method: " + m + ", " + str);
	}
	
	/**
	 * Never returns null. A null input becomes the four-character string "null".
	 */
	public static String safeString(String text){
		return text == null ? "null" : text;
	}
}
