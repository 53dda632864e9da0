/*
 * Reports true when a list is null or holds no elements.
 */
package com.iflytek.eclass.databody;

import java.util.List;

public class ListUtils {
	public static <V> boolean isEmpty(List<V> sourceList) {
		if (null == sourceList || sourceList.size() == 0) {
			return true;
		} else {
			return false;
		}
	}
}
