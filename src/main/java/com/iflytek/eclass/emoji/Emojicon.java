package com.iflytek.eclass.emoji;

/**
 * One emoji of the emoji keyboard: its text, and its code point when it was built from one.
 */
public class Emojicon {

	private int codePoint;

	private String emoji;

	public Emojicon(String emoji) {
		this.emoji = emoji;
	}

	public static Emojicon fromCodePoint(int codePoint) {
		Emojicon emojicon = new Emojicon(new String(Character.toChars(codePoint)));
		emojicon.codePoint = codePoint;
		return emojicon;
	}

	public int getCodePoint() {
		return codePoint;
	}

	public String getEmoji() {
		return emoji;
	}
}
