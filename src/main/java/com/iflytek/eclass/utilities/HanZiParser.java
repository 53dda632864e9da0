package com.iflytek.eclass.utilities;

import android.icu.text.Transliterator;

/**
 * Spells Chinese text in pinyin, for sorting and grouping names by their first letter.
 */
public class HanZiParser {

	private final Transliterator mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");

	/** The pinyin of the text, syllables run together ("张三" gives "zhangsan"); "" for null. */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		return mTransliterator.transliterate(chs).replace(" ", "");
	}
}
