/*
 * Static logging entry points that LogUtil calls with a caller class and text, alongside a
 * file-logging switch set to false, a logs directory under AppConstants.CACHE_PATH and a constant
 * of 50.
 */
package com.iflytek.eclass.utilities;

import com.iflytek.eclass.AppConstants;

import java.io.File;

/**
 * 记录日志到本地
 * 
 */
public class LogToFileUtil {
	//记录日志到本地开关
	private static final boolean isLogToFile = false;
	//日志存放路径
    private static final String LOG_PATH = AppConstants.CACHE_PATH + ".Eclass" + File.separator + "logs" + File.separator;
    private static final int LOG_NUM_RESERVED = 50;
	
	public static void init(){
	}
	
	public static void clearOldFiles(){
	}
	
	public static void info(Class<?> clazz, String text){
	}
	
	public static void debug(Class<?> clazz, String text){
	}
	
	public static void error(Class<?> clazz, String text){
	}
}
