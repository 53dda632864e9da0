package com.iflytek.eclass.emoji;

/**
 * The emojis of the emoji keyboard, in the order they are shown. Each has a drawable
 * "emoji_&lt;hex code point&gt;" (see EmojiHandler).
 */
public class EmojiData {

	public static final Emojicon[] DATA = new Emojicon[] {
		Emojicon.fromCodePoint(0x1f604),
		Emojicon.fromCodePoint(0x1f603),
		Emojicon.fromCodePoint(0x1f60a),
		Emojicon.fromCodePoint(0x1f609),
		Emojicon.fromCodePoint(0x1f60d),
		Emojicon.fromCodePoint(0x1f618),
		Emojicon.fromCodePoint(0x1f61c),
		Emojicon.fromCodePoint(0x1f622),
	};
}
