package com.iflytek.eclass.utilities;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text helpers of the eclass code.
 */
public class StringUtils {

	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1\\d{10}$");

	private static final Pattern METHOD_PATTERN = Pattern.compile("method=([^&]*)");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}

	public static boolean isEqual(String a, String b) {
		return TextUtils.equals(a, b);
	}

	/** An 11-digit mainland mobile number starting with 1. */
	public static boolean isMobileNumber(String mobile) {
		return mobile != null && MOBILE_PATTERN.matcher(mobile).matches();
	}

	/** The value of the "method=" part of an API URL, or "" when it has none. */
	public static String getMethodFromUrl(String url) {
		if (url == null) {
			return "";
		}
		Matcher matcher = METHOD_PATTERN.matcher(url);
		return matcher.find() ? matcher.group(1) : "";
	}

	/** The text with the span set on the first occurrence of clickText (none when it is absent). */
	public static SpannableStringBuilder getClickableText(String text, String clickText, ClickableSpan span) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		int start = text.indexOf(clickText);
		if (start >= 0) {
			builder.setSpan(span, start, start + clickText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
