package com.iflytek.eclass.utilities;

/**
 * Which textbook choice a category value belongs to: grade, volume or edition.
 */
public enum SelectEnum {
	GRADE, VOLUMN, VERSION
}
