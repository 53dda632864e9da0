/*
 * Maps school subject codes, which are strings of two or three digits, to their Chinese subject
 * names, and tests a code for the Chinese or English subject.
 */
package com.iflytek.eclass.common;

import java.util.HashMap;
import java.util.Map;

public class ConstUtil {

    /**
     * The constant is on the left, so a null subject returns false, and the leading zero matters:
     * "1" does not match.
     */
    public static boolean isSubjectChinese(String subject){
        return "01".equals(subject);
    }

    public static boolean isSubjectEnglish(String subject){
        return "03".equals(subject);
    }

	/**
	 * Builds a new HashMap on every call, so callers can change the result without affecting one
	 * another; an unknown code simply has no entry.
	 */
	public static Map<String,String> getSubjectAlphabet() {
        Map<String,String> alphabet = new HashMap<String, String>();
        alphabet.put("00","其他");
        alphabet.put("01","语文");
        alphabet.put("02","数学");
        alphabet.put("03","英语");
        alphabet.put("04","音乐");
        alphabet.put("05","物理");
        alphabet.put("06","化学");
        alphabet.put("07","品德与生活");
        alphabet.put("08","历史与社会");
        alphabet.put("09","美术");
        alphabet.put("10","品德与社会");
        alphabet.put("101","综合实践活动");
        alphabet.put("102","通用技术");
        alphabet.put("103","思想政治");
        alphabet.put("11","思想品德");
        alphabet.put("110","阅读");
        alphabet.put("111","心理健康教育");
        alphabet.put("113","体育");
        alphabet.put("12","历史");
        alphabet.put("121","技术");
        alphabet.put("125","综合实践");
        alphabet.put("128","藏语");
        alphabet.put("13","生物");
        alphabet.put("14","地理");
        alphabet.put("16","汉语");
        alphabet.put("19","科学");
        alphabet.put("25","体育与健康");
        alphabet.put("26","信息技术");
        return alphabet;
	}
}
