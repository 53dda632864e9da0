package com.iflytek.eclass.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.com.belterix.clover.R;

/**
 * An EditText that shows the emojis typed or picked as their pictures (R.styleable.Emojicon:
 * emojiconSize, default the text size).
 */
public class EmojiEditTextView extends EditText {

	private int mEmojiconSize;

	public EmojiEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Emojicon);
		mEmojiconSize = (int) a.getDimension(0, getTextSize());
		a.recycle();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		if (getText() != null) {
			EmojiHandler.addEmojis(getContext(), getText(), mEmojiconSize, (int) getTextSize(), 0, -1);
		}
	}
}
