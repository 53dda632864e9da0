/*
 * A TextView that renders emoji, @-tags and bracketed face codes such as [smile] as images.
 * setText turns any non-empty text into a span builder, adds emoji spans, keeps the caller's
 * spans, marks @-tags and converts <br> to line breaks. setHtmlText instead parses HTML and swaps
 * face codes for drawables found by reflection on R.drawable. Sizes come from the Emojicon
 * styleable at construction, and the static getExpression applies emoji and face-code handling to
 * any Spanned. hasFocusable always returns false.
 */
package com.iflytek.utilities.superEdit;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.AtTagHelper;

import com.iflytek.eclass.emoji.EmojiHandler;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.utilities.Util;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanTextViewNonTouch extends TextView {
	/**
	 * These sizing fields are static, so the most recently constructed view sets them for
	 * getExpression. Each view keeps its own copy below for setText.
	 */
	private static int mEmojiconSize;
	private static int mEmojiconTextSize;
	private static int mTextStart = 0;
	private static int mTextLength = -1;
	private int mViewEmojiconSize;
	private int mViewEmojiconTextSize;
	private int mViewTextStart;
	private int mViewTextLength;
	private PopupWindow popWindow;
	/**
	 * The converted HTML last passed to setHtmlText and returned by getHtmlText; it is null until
	 * then.
	 */
	private String oraginaltext;
	private Context context;

	public SpanTextViewNonTouch(Context context) {
		super(context);
		this.context = context;
		init(null);
	}

	public SpanTextViewNonTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(attrs);
	}

	public SpanTextViewNonTouch(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(attrs);
	}

	private void init(AttributeSet attrs) {
		// The emoji text size always follows the current text size. The emoji size, start and
		// length come from attrs when given, with defaults of the text size, 0 and -1. When attrs
		// is null, mTextStart and mTextLength keep whatever an earlier view set.
		mEmojiconTextSize = (int) getTextSize();
		if (attrs == null) {
			mEmojiconSize = (int) getTextSize();
		} else {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.Emojicon);
			mEmojiconSize = (int) a.getDimension(0,
					getTextSize());
			mTextStart = a.getInteger(1, 0);
			mTextLength = a.getInteger(2, -1);
			a.recycle();
		}
		mViewEmojiconSize = mEmojiconSize;
		mViewEmojiconTextSize = mEmojiconTextSize;
		mViewTextStart = mTextStart;
		mViewTextLength = mTextLength;
	}

	public void setHtmlText(CharSequence text) {
		String html = null;
		try{
			html = Util.Str2Unicode(text.toString());
			oraginaltext = html;
			// The image getter and tag handler run during parsing; face codes left in the text as
			// [name] are turned into images afterwards by getpic.
			Spanned spanned = Html.fromHtml(html, new MyImageGetter(context, this), new MyTagHandler(context,html));
			spanned = getpic(spanned);
			super.setText(spanned);
		}catch(Exception e){
			// On any failure the converted text is shown without spans; html is still null here if
			// the conversion itself threw.
			super.setText(html);
		}
		GroupUtil.startLink(context, this);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if(!TextUtils.isEmpty(text)) {
			String str = Util.Str2Unicode(text.toString());
			SpannableStringBuilder builder = new SpannableStringBuilder(str);
			EmojiHandler.addEmojis(getContext(), builder, mViewEmojiconSize, mViewEmojiconTextSize, mViewTextStart, mViewTextLength);
			SpannableStringBuilder builderSource = new SpannableStringBuilder(text);
			// Spans already on the caller's text are copied to the same offsets in the converted
			// builder.
			TextUtils.copySpansFrom(builderSource, 0, builderSource.length(), Object.class, builder, 0);
			AtTagHelper.gatherAtTags(str, builder);
			text = builder;
			if (text.toString().contains("<br>")) {
				String destArraay[] = { "\n" };
				String sourceArray[] = { "<br>" };
				// The loop runs once per case-insensitive match of <br> in str, as counted by
				// subCounter, and each pass calls TextUtils.replace on the current text.
				for (int i = 0; i < subCounter(str, "<br>"); i++) {
					text = TextUtils.replace(text, sourceArray, destArraay);
				}
			}
		}
		super.setText(text, type);
	}

	public String getHtmlText(){
		return oraginaltext;
	}


	private SpannableString getpic(Spanned spanned) {
		SpannableString ss = new SpannableString(spanned);
		Pattern p = null;
		try {
			// A lazy match, so "[a][b]" yields two tokens instead of one spanning both.
			p = Pattern.compile("\\[.*?\\]");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Matcher m = p.matcher(spanned);
		while (m.find()) {
			Pattern pattern1 = Pattern
					.compile("\\[");
			Matcher matcher1 = pattern1.matcher(m.group());
			Pattern pattern2 = Pattern
					.compile("\\]");
			Matcher matcher2 = pattern2.matcher(matcher1.replaceAll(""));
			// Brackets are stripped and a prefix is added, so [smile] looks up the drawable field
			// thumb_smile.
			String filename = "thumb_" + matcher2.replaceAll("");
			try {
				// An unknown name throws and is ignored, leaving the bracketed text as plain
				// characters.
				Field field = R.drawable.class.getDeclaredField(filename);
				int resourceId = Integer.parseInt(field.get(null).toString());
				Drawable faceDraw = context.getResources().getDrawable(resourceId);
				// Every face image is drawn as a square with sides of R.dimen.expression.
				faceDraw.setBounds(0, 0, (int)getResources().getDimension(R.dimen.expression), (int)getResources().getDimension(R.dimen.expression));
				ImageSpan span = new ImageSpan(faceDraw);
				ss.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			} catch (Exception e) {
			}
		}
		return ss;
	}

	@Override
	public boolean hasFocusable() {
		// Reports that the view holds nothing focusable, so containers that consult hasFocusable
		// treat it as non-focusable.
		return false;
	}
	
	public static SpannableString getExpression(Spanned spanned, Context context) {

		SpannableString ss = new SpannableString(spanned);
		// Before any view has been constructed, both emoji sizes here are 0.
		EmojiHandler.addEmojis(context, ss, mEmojiconSize, mEmojiconTextSize, mTextStart, mTextLength);
		Pattern p = null;
		try {
			p = Pattern.compile("\\[.*?\\]");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Matcher m = p.matcher(spanned);
		while (m.find()) {
			Pattern pattern1 = Pattern
					.compile("\\[");
			Matcher matcher1 = pattern1.matcher(m.group());
			Pattern pattern2 = Pattern
					.compile("\\]");
			Matcher matcher2 = pattern2.matcher(matcher1.replaceAll(""));
			String filename = "thumb_" + matcher2.replaceAll("");
			try {
				Field field = R.drawable.class.getDeclaredField(filename);
				int resourceId = Integer.parseInt(field.get(null).toString());
				Drawable faceDraw = context.getResources().getDrawable(resourceId);
				faceDraw.setBounds(0, 0, (int)context.getResources().getDimension(R.dimen.expression), (int)context.getResources().getDimension(R.dimen.expression));
				ImageSpan span = new ImageSpan(faceDraw);
				ss.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
			} catch (Exception e) {
			}
		}
		return ss;

	}
	
	/**
	 * Counts case-insensitive and possibly overlapping matches by testing every start index:
	 * ("a<BR>b<br>", "<br>") gives 2, and a needle longer than str1 gives 0.
	 */
	private int subCounter(String str1, String str2) {
		int counter = 0;
		for (int i = 0; i <= str1.length() - str2.length(); i++) {
			if (str1.substring(i, str2.length() + i).equalsIgnoreCase(str2))
				counter++;
		}
		return counter;
	}
}
