/*
 * Provides a comment input bar with a text field that accepts emoji, plus three bottom panels:
 * emoji, attach picture, and voice recorder. A single CommentStatus value decides which panel is
 * active. updateStatus resets every control through setDefault, then either shows the keyboard
 * (INIT) or hides it and adds the chosen panel after a short delay. Text with picked image paths
 * is sent as type 0, and a recorded audio file as type 1; both go to OnCommentSentListener. show
 * and hide toggle visibility and notify OnCommentBoxStateListener, and hiding while recording asks
 * for confirmation first. The box registers with EventBus only in the ADD_ITEM state, to receive
 * picked pictures.
 */
package com.iflytek.eclass.widget.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppUtils;
import com.iflytek.eclass.emoji.EmojiEditTextView;
import com.iflytek.eclass.emoji.Emojicon;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.utilities.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CommentBox extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener, RecordVoiceView.RecorderListener {

	private Context mContext;

	private ImageView mExpressionIcon, mAddIcon;
	private EmojiEditTextView mEmojiText;
	private ImageButton mVoiceIcon;
	private Button mSendBtn;
	private ChooseDialog mChooseDialog;
	private FrameLayout mButtomContainer;
	private RelativeLayout mImagePreviewLayout;

	private ExpressionView mExpressionView;
	private AddItemView mAddItemView;
	private RecordVoiceView mRecordVoiceView;

	private OnCommentSentListener mListener;
	private OnCommentBoxStateListener mStateListener;

	/**
	 * Which bottom panel is active; each panel button toggles between its own state and INIT.
	 */
	private CommentStatus mStatus = CommentStatus.INIT;
	/**
	 * Paths of the picked pictures; every path is sent, but only the first one is previewed.
	 */
	private ArrayList<String> imagePathList = new ArrayList<String>();

	/**
	 * Set by onRecordComplete and reset on cancel or hide; an empty path stops a type 1 send.
	 */
	private long recordAudioLength = 0L;
	private String recordAudioPath;

	public CommentBox(Context context) {
		super(context);
		init(context);
	}

	public CommentBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CommentBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.layout_comment_box, this);
		mContext = context;

		initView();
		// At construction the state is INIT, so the text field takes focus and the keyboard is
		// requested.
		updateStatus();
	}

	private void initView() {

		mExpressionIcon = (ImageView)findViewById(R.id.expression_show);
		mAddIcon = (ImageView)findViewById(R.id.add);
		mEmojiText = (EmojiEditTextView)findViewById(R.id.etComment);
		mVoiceIcon = (ImageButton)findViewById(R.id.recorder_btn);
		mSendBtn = (Button) findViewById(R.id.send_comment_btn);
		mButtomContainer = (FrameLayout)findViewById(R.id.bottom_container);
		mImagePreviewLayout = (RelativeLayout) findViewById(R.id.show_selelct_pic_layout);

		// The three panels are created once and reused; state changes only add them to the
		// container or remove them.
		mAddItemView = new AddItemView(mContext);
		mExpressionView = new ExpressionView(mContext);
		mExpressionView.setOnItemClickedListener(this);
		mRecordVoiceView = new RecordVoiceView(mContext);
		mRecordVoiceView.setRecordListener(this);

		mExpressionIcon.setOnClickListener(this);
		mAddIcon.setOnClickListener(this);
		mEmojiText.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mVoiceIcon.setOnClickListener(this);
		mImagePreviewLayout.setOnClickListener(this);

		mEmojiText.addTextChangedListener(mCommentTextWatcher);
	}

	/**
	 * setDefault runs first, so at most one panel is in the container after the switch. Only
	 * ADD_ITEM registers with EventBus; every other state unregisters.
	 */
	private void updateStatus() {
		setDefault();
		switch (mStatus) {
		case INIT:
			EventBus.getDefault().unregister(this);
			mEmojiText.requestFocus();
			Util.showKeyboardLayout(mEmojiText);
			break;
		case EXPRESSION:
			EventBus.getDefault().unregister(this);
			Util.hideKeyboardLayout(mEmojiText);
			Runnable showExpressionRunnable = new Runnable() {

				@Override
				public void run() {

					mExpressionIcon.setImageResource(R.drawable.input_keyboard);
					mButtomContainer.addView(mExpressionView);
				}
			};
			// The panel is added 100 ms after the keyboard is hidden. getHandler() is null until
			// the view is attached, so the non-INIT states need an attached view.
			getHandler().postDelayed(showExpressionRunnable, 100);
			break;
		case ADD_ITEM:
			EventBus.getDefault().register(this);
			Util.hideKeyboardLayout(mEmojiText);
			Runnable showAddItemRunnable = new Runnable() {

				@Override
				public void run() {

					mAddIcon.setImageResource(R.drawable.input_keyboard);
					mButtomContainer.addView(mAddItemView);
				}
			};
			getHandler().postDelayed(showAddItemRunnable, 100);
			break;
		case RECORDER:
			EventBus.getDefault().unregister(this);
			Util.hideKeyboardLayout(mEmojiText);
			Runnable showRecorderRunnable = new Runnable() {

				@Override
				public void run() {

					// While the recorder shows, the other inputs are disabled; the voice icon
					// stays enabled so that tapping it returns to INIT.
					mAddIcon.setEnabled(false);
					mExpressionIcon.setEnabled(false);
					mEmojiText.setEnabled(false);

					mVoiceIcon.setImageResource(R.drawable.input_keyboard);
					mButtomContainer.addView(mRecordVoiceView);
				}
			};
			getHandler().postDelayed(showRecorderRunnable, 100);
			break;
		}
	}

	private void setDefault() {
		mAddIcon.setEnabled(true);
		mExpressionIcon.setEnabled(true);
		mEmojiText.setEnabled(true);
		mVoiceIcon.setEnabled(true);
		mSendBtn.setEnabled(true);

		mExpressionIcon.setImageResource(R.drawable.input_smile_click);
		mAddIcon.setImageResource(R.drawable.input_add_attch_click);
		mVoiceIcon.setImageResource(R.drawable.input_ico_voice);

		// Removing all views and stopping the recorder on every state change means leaving
		// RECORDER always stops a recording in progress.
		mButtomContainer.removeAllViews();
		mRecordVoiceView.stop();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.expression_show:
			if (mStatus != CommentStatus.EXPRESSION) {
				mStatus = CommentStatus.EXPRESSION;
			} else {
				mStatus = CommentStatus.INIT;
			}
			updateStatus();
			break;
		case R.id.etComment:
			mStatus = CommentStatus.INIT;
			updateStatus();
			break;
		case R.id.send_comment_btn:
			// Blocks a second tap from sending twice; the button is re-enabled once sending returns.
			mSendBtn.setEnabled(false);
			sendComment(0);
			mSendBtn.setEnabled(true);
			break;
		// Tapping the preview discards the attached picture; the send button stays visible only if
		// text remains.
		case R.id.show_selelct_pic_layout:

			hideImagePreview();
			if (TextUtils.isEmpty(mEmojiText.getText().toString())) {
				showSendButton(false);
			} else {
				showSendButton(true);
			}
			break;
			
		case R.id.add:
			if (mStatus != CommentStatus.ADD_ITEM) {
				mStatus = CommentStatus.ADD_ITEM;
			} else {
				mStatus = CommentStatus.INIT;
			}
			updateStatus();
			break;
		case R.id.recorder_btn:
			if (mStatus != CommentStatus.RECORDER) {
				mStatus = CommentStatus.RECORDER;
			} else {
				mStatus = CommentStatus.INIT;
			}
			updateStatus();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int start = mEmojiText.getSelectionStart();
		int end = mEmojiText.getSelectionEnd();
		// A null tag marks the panel's delete item. It is sent as a delete key-down, so the field
		// erases just as it would for a real key.
		if (view.getTag() == null) {
			KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, 6);
			mEmojiText.dispatchKeyEvent(event);
		} else {
			Emojicon emojObj = (Emojicon) view.getTag();
			if (start < 0) {
				mEmojiText.append(emojObj.getEmoji());
			} else {
				// A selection can be reversed (start 5, end 3), so min and max give the range 3..5
				// that the emoji replaces; with no cursor (start < 0), the emoji is appended.
				mEmojiText.getText().replace(Math.min(start, end), Math.max(start, end), emojObj.getEmoji(), 0, emojObj.getEmoji().length());
			}
		}
	}

	// select images
	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
		case EventsConfig.INPUT_ADD_PIC_TAG:
			imagePathList.clear();
			ArrayList<String> picPathList = (ArrayList<String>) event.getData();
			if (!Util.isEmptyList(picPathList)) {
				imagePathList.addAll(picPathList);
				showImagePreview();
				showSendButton(true);
			}
			break;
		}
	}

	/**
	 * The send button and the voice button share one slot; exactly one of them is visible.
	 */
	private void showSendButton(boolean show) {
		if (show) {
			mSendBtn.setVisibility(View.VISIBLE);
			mVoiceIcon.setVisibility(View.GONE);
		} else {
			mSendBtn.setVisibility(View.GONE);
			mVoiceIcon.setVisibility(View.VISIBLE);
		}
	}

	private boolean isRecordingVoice() {
		// The voice icon is disabled from onRecordStart until onRecordSend or onRecordCancel, so
		// its state doubles as the recording flag.
		return !mVoiceIcon.isEnabled();
	}

	private TextWatcher mCommentTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Send stays available while there is text, or while there is no text but a picture is
			// still attached.
			if (!TextUtils.isEmpty(s.toString())) {
				showSendButton(true);
			} else {
				if (imagePathList.isEmpty())
					showSendButton(false);
				else
					showSendButton(true);
			}
		}

	};

	public boolean isDialogShowing() {
		return mChooseDialog != null && mChooseDialog.isShowing();
	}

	/**
	 * Does nothing when the box is already hidden; while recording, it asks before discarding.
	 */
	public void hide() {
		if (isShowing()) {
			if (isRecordingVoice()) {
				showExitDialog();
			} else {
				hideBox();
			}
		}
	}

	private void showExitDialog() {
		showChooseDialog(AppUtils.getString(R.string.group_remove_record), AppUtils.getString(R.string.cancel), AppUtils.getString(R.string.sure), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The left choice only closes the dialog and keeps recording; the right choice
				// also hides the box.
				DialogUtil.cancelDialog(mChooseDialog);
			}
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				DialogUtil.cancelDialog(mChooseDialog);
				hideBox();
			}
		});
	}

	protected void hideBox() {
		// Only INIT shows the keyboard; the other states hid it in updateStatus already.
		if (mStatus == CommentStatus.INIT)
			Util.hideKeyboardLayout(mEmojiText);

		mRecordVoiceView.stop();
		setVisibility(View.GONE);
		EventBus.getDefault().unregister(this);
		recordAudioLength = 0;
		// An empty path makes sendComment skip any later type 1 send.
		recordAudioPath = "";
		hideImagePreview();
		if (mStateListener != null)
			mStateListener.onHide(this);
	}

	public void show() {
		show(AppUtils.getString(R.string.group_fragment_comment));
	}

	public void show(String hint) {

		setVisibility(View.VISIBLE);
		mEmojiText.setHint(hint);
		// Every show starts in INIT, whatever panel was open before hiding.
		mStatus = CommentStatus.INIT;
		updateStatus();

		if (mStateListener != null)
			mStateListener.onShow(this);
	}

	private void showImagePreview() {
		ImageView imageView = (ImageView) mImagePreviewLayout.findViewById(R.id.show_selelct_pic_img);
		ImageLoader.getInstance().displayImage("file://" + imagePathList.get(0), imageView);
		mImagePreviewLayout.setVisibility(View.VISIBLE);
	}

	private void hideImagePreview() {
		// Clearing the paths here means a dismissed picture is never sent.
		mImagePreviewLayout.setVisibility(View.GONE);
		imagePathList.clear();
	}

	@Override
	public void onRecordStart() {
		mVoiceIcon.setEnabled(false);
	}

	@Override
	public void onRecordComplete(String filePath, long recordLength) {
		recordAudioLength = recordLength;
		recordAudioPath = filePath;
	}

	@Override
	public void onRecordSend() {
		// The voice icon is re-enabled before sending, which ends the recording state that
		// isRecordingVoice reports.
		mVoiceIcon.setEnabled(true);
		sendComment(1);
	}

	public void setOnCommentSentListener(OnCommentSentListener l) {
		mListener = l;
	}

	public void setOnCommentBoxStateListener(OnCommentBoxStateListener l) {
		mStateListener = l;
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public boolean isEditingComment() {
		return mStatus == CommentStatus.INIT;
	}

	public void setCommentText(String text) {
		mEmojiText.setText(text);
	}

	public enum CommentStatus {
		INIT, EXPRESSION, ADD_ITEM, RECORDER
	}

	/**
	 * type 0 is an image with a path only; type 1 is audio with a path and a duration in the
	 * recorder's units.
	 */
	public class CommentAttachInfo {
		public int type;
		public String path;
		public long duration;
	}

	public interface OnCommentSentListener {
		public void onCommentSent(int type, String content, ArrayList<CommentAttachInfo> attachInfoList);
	}

	public interface OnCommentBoxStateListener {
		public void onShow(CommentBox commentBox);

		public void onHide(CommentBox commentBox);
	}

	@Override
	public void onRecordCancel() {
		mVoiceIcon.setEnabled(true);
		recordAudioLength = 0;
		recordAudioPath = "";
	}

	/**
	 * With no listener set, nothing is sent and the input is kept. Type 0 sends the text and every
	 * image path, then clears both. Type 1 needs a recorded path and sends empty content.
	 */
	private void sendComment(int type) {
		if (mListener != null) {

			if (type == 0) {
				String commentStr = mEmojiText.getEditableText().toString();
				ArrayList<CommentAttachInfo> attachInfoList = new ArrayList<CommentAttachInfo>();
				for (int i = 0; i < imagePathList.size(); i++) {
					CommentAttachInfo info = new CommentAttachInfo();
					info.type = 0;
					info.path = imagePathList.get(i);
					attachInfoList.add(info);
				}
				mListener.onCommentSent(0, commentStr, attachInfoList);
				hideImagePreview();
				mEmojiText.setText("");
			} else if (type == 1 && !TextUtils.isEmpty(recordAudioPath)) {
				ArrayList<CommentAttachInfo> attachInfoList = new ArrayList<CommentAttachInfo>();
				CommentAttachInfo info = new CommentAttachInfo();
				info.type = 1;
				info.duration = recordAudioLength;
				info.path = recordAudioPath;
				attachInfoList.add(info);
				mListener.onCommentSent(1, "", attachInfoList);
				mEmojiText.setText("");
			}
		}
	}

	private void showChooseDialog(String title, String lefttext, String righttext, DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
		DialogUtil.cancelDialog(mChooseDialog);
		// The dialog is built once; later calls reuse it with the title and listeners it was first
		// created with.
		if (mChooseDialog == null)
			mChooseDialog = DialogUtil.createChooseDialog(mContext, title, lefttext, righttext, leftClickListener, rightClickListener);
		mChooseDialog.show();
	}

}
