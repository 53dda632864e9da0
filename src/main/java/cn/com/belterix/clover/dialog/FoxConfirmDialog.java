/*
 * Builds the whole confirm dialog in code as one vertical column: title, message, a hidden icon
 * row, a hidden input field, then a row of two equal-width buttons. The constructor fills the
 * title and message, and the setters return the dialog so calls can be chained before show.
 * Optional parts stay hidden until setHasIconLayoutVisbile or setEditTextVisbile turns them on.
 * The button listeners are read only when a button is clicked, so they can be set or replaced at
 * any time before then.
 */
package cn.com.belterix.clover.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirm dialog: a title, a message (or an icon with a description, or an input field) and
 * positive and negative buttons. A button click closes the dialog first and then runs its
 * listener, so a listener may show the dialog again.
 */
public class FoxConfirmDialog extends Dialog {

	private TextView tvTitle;
	private TextView tvContent;
	private LinearLayout iconLayout;
	private ImageView ivIcon;
	private TextView tvIconDescription;
	private EditText etInput;
	/** The column of the dialog's views, the buttons last. */
	protected final LinearLayout root;
	protected Button btnPositive;
	protected Button btnNegative;
	private DialogInterface.OnClickListener positiveListener;
	private DialogInterface.OnClickListener negativeListener;

	public FoxConfirmDialog(Context context, int titleResId, int contentResId) {
		// Resolves both string resources through the context and continues in the String
		// constructor.
		this(context, context.getString(titleResId), context.getString(contentResId));
	}

	public FoxConfirmDialog(Context context, String title, String content) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizes are given in dp and multiplied by the density; e.g. density 3 makes pad 48 px and
		// the 280dp minimum width 840 px.
		float dp = context.getResources().getDisplayMetrics().density;
		int pad = (int) (16 * dp);

		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth((int) (280 * dp));

		tvTitle = new TextView(context);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tvTitle.setTextColor(Color.BLACK);
		tvTitle.setPadding(pad, pad, pad, pad / 2);
		root.addView(tvTitle);

		tvContent = new TextView(context);
		tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		tvContent.setTextColor(Color.DKGRAY);
		tvContent.setPadding(pad, pad / 2, pad, pad);
		root.addView(tvContent);

		iconLayout = new LinearLayout(context);
		iconLayout.setGravity(Gravity.CENTER_VERTICAL);
		iconLayout.setPadding(pad, pad / 2, pad, pad);
		ivIcon = new ImageView(context);
		iconLayout.addView(ivIcon, new LinearLayout.LayoutParams((int) (48 * dp), (int) (48 * dp)));
		tvIconDescription = new TextView(context);
		tvIconDescription.setTextColor(Color.DKGRAY);
		tvIconDescription.setPadding(pad, 0, 0, 0);
		iconLayout.addView(tvIconDescription);
		// GONE takes the row out of the layout entirely until setHasIconLayoutVisbile shows it.
		iconLayout.setVisibility(View.GONE);
		root.addView(iconLayout);

		etInput = new EditText(context);
		// The input field likewise takes no space until setEditTextVisbile.
		etInput.setVisibility(View.GONE);
		LinearLayout.LayoutParams etParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		etParams.setMargins(pad, 0, pad, pad / 2);
		root.addView(etInput, etParams);

		LinearLayout buttons = new LinearLayout(context);
		btnNegative = new Button(context);
		btnNegative.setText(android.R.string.cancel);
		btnPositive = new Button(context);
		btnPositive.setText(android.R.string.ok);
		// Width 0 with weight 1 splits the row evenly: cancel on the left, OK on the right.
		buttons.addView(btnNegative, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(btnPositive, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);

		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (positiveListener != null) {
					positiveListener.onClick(FoxConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
				}
			}
		});
		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (negativeListener != null) {
					negativeListener.onClick(FoxConfirmDialog.this, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});

		setContentView(root);
		// Makes the window's own frame see-through so only the white column shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Runs after every view exists, because setTitle and setContent write into tvTitle and
		// tvContent.
		setTitle(title);
		setContent(content);
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
		// TextUtils.isEmpty treats null and zero-length text alike, so either removes the title
		// from the layout.
		tvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
	}

	public void setContent(CharSequence content) {
		tvContent.setText(content);
		// A message with no text is hidden the same way, leaving the title directly above the
		// buttons.
		tvContent.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
	}

	public FoxConfirmDialog setOnPositiveButtonClickListener(DialogInterface.OnClickListener listener) {
		// Only stores the listener; the button's click handler reads it after dismissing.
		positiveListener = listener;
		return this;
	}

	public FoxConfirmDialog setOnNegativeButtonClickListener(DialogInterface.OnClickListener listener) {
		negativeListener = listener;
		return this;
	}

	public FoxConfirmDialog setPositiveButtonText(int resId) {
		btnPositive.setText(resId);
		return this;
	}

	public FoxConfirmDialog setPositiveButtonText(String text) {
		btnPositive.setText(text);
		return this;
	}

	public FoxConfirmDialog setNegativeButtonText(int resId) {
		btnNegative.setText(resId);
		return this;
	}

	public FoxConfirmDialog setNegativeButtonText(String text) {
		btnNegative.setText(text);
		return this;
	}

	public void hideContentTextView() {
		// Hides the message even if it has text; a later setContent with text shows it again.
		tvContent.setVisibility(View.GONE);
	}

	/** Shows the row with an icon and its description. */
	public void setHasIconLayoutVisbile() {
		iconLayout.setVisibility(View.VISIBLE);
	}

	public ImageView getIconImageView() {
		return ivIcon;
	}

	public TextView getIconDescription() {
		return tvIconDescription;
	}

	/** Shows the input field and hands it back. */
	public EditText setEditTextVisbile() {
		// Returns the same EditText every time, so a caller can keep it and read its text when the
		// positive button fires.
		etInput.setVisibility(View.VISIBLE);
		return etInput;
	}

	public void setTextViewContentMinLines(int lines) {
		// Reserves height for at least this many lines even when the message is shorter.
		tvContent.setMinLines(lines);
	}
}
