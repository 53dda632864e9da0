package com.iflytek.eclass.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

/**
 * Finds the drawable of an emoji ("emoji_&lt;hex code point&gt;") and shows the emojis of a text
 * as those pictures.
 */
public class EmojiHandler {

	/** The drawable id of the emoji, or 0 when it has none. */
	public static int getEmojiResource(Context context, int codePoint) {
		return context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable",
				context.getPackageName());
	}

	/** The drawable id of the first code point of the text, or 0 when it has none. */
	public static int getEmojiResource(Context context, String emoji) {
		return getEmojiResource(context, emoji.codePointAt(0));
	}

	/**
	 * Puts an image span of emojiSize on each emoji in the text from index, for length chars (-1:
	 * to the end), replacing the spans set there before.
	 */
	public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize, int index, int length) {
		int end = (length < 0 || index + length > text.length()) ? text.length() : index + length;
		for (ImageSpan old : text.getSpans(index, end, EmojiSpan.class)) {
			text.removeSpan(old);
		}
		int i = index;
		while (i < end) {
			int codePoint = Character.codePointAt(text, i);
			int charCount = Character.charCount(codePoint);
			int resId = codePoint > 0xff ? getEmojiResource(context, codePoint) : 0;
			if (resId != 0) {
				Drawable drawable = context.getResources().getDrawable(resId);
				int size = emojiSize > 0 ? emojiSize : textSize;
				drawable.setBounds(0, 0, size, size);
				text.setSpan(new EmojiSpan(drawable), i, i + charCount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			i += charCount;
		}
	}

	private static class EmojiSpan extends ImageSpan {
		EmojiSpan(Drawable drawable) {
			super(drawable, ImageSpan.ALIGN_BOTTOM);
		}
	}
}
