/*
 * Bottom attachment bar for a compose screen. It inflates a layout holding picture, recorder and
 * video buttons plus an SMS reminder row, and it hides the video button when the TweetAttachType
 * attribute asks for that. The host must call initData with its activity before any button
 * responds, because the click listeners that open the album, recorder and camera screens are
 * attached only there. btnDimmed and resetAllBtn switch the three buttons together. hideVideo,
 * setDefaultTime and setMsgTime drive the reminder label, and getTime reads that label back.
 */
package com.iflytek.eclass.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.PicModel;
import com.iflytek.eclass.utilities.DateUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.eclass.views.HomepageSendNoticeActivity;
import com.iflytek.eclass.views.MediaRecordView;
import com.iflytek.eclass.views.ShootingView;
import com.iflytek.utilities.shooting.MediaCheckUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BottomCommentView extends LinearLayout {
	
	private Context mContext;
	private ImageView mPicImg;
	private ImageView mRecorderImg;
	private ImageView mVideoImg;
	private LinearLayout mMessageLay;
	
	public ImageView mTimeImg;
	public TextView mTime;
	
	/**
	 * Shared with the host through getmPiclist and setmPiclist; its size decides whether, and with
	 * what limit, the album screen gets a maxnum extra.
	 */
	public ArrayList<PicModel> mPiclist = new ArrayList<PicModel>();
	
	private Activity mActivity;
	
	private static final int ALL_TYPE = 1;
	private static final int WITHOUT_VIDEO_TYPE = 0;
	
	/**
	 * Holds the value read from the TweetAttachType attribute: 1 keeps every button, 0 hides the
	 * video button, and any other value changes nothing.
	 */
	public int mAttachType = ALL_TYPE;
	
	/**
	 * The click listeners don't read this field; initData's parameter of the same name shadows it,
	 * and that parameter is what the album intent carries.
	 */
	public int from = 0;
	
	public BottomCommentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context, attrs);
	}

	public BottomCommentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context, attrs);
	}
	
	private void initView(Context context, AttributeSet attrs) {
		inflate(context, R.layout.bottom_comment_lay, this);
		
		mPicImg = (ImageView) findViewById(R.id.img_pic);
		mRecorderImg = (ImageView) findViewById(R.id.img_recorder);
		mVideoImg = (ImageView) findViewById(R.id.img_video);
		
		mMessageLay = (LinearLayout) findViewById(R.id.img_message);
		mTime = (TextView)findViewById(R.id.send_notice_time);
		mTimeImg = (ImageView) findViewById(R.id.notice_time_img);
		
		hideAttachIcon(attrs);
		
	}
	
	private void hideAttachIcon(AttributeSet attrs) {
		TypedArray typeArray = getContext().obtainStyledAttributes(attrs,
	    		R.styleable.TweetAttachType);
		
		// Reads index 0 of the TweetAttachType styleable. A view declared without the attribute
		// falls back to 1, so all buttons stay visible.
		mAttachType = typeArray.getInt(0, ALL_TYPE);
		
		typeArray.recycle();
		
		switch (mAttachType) {
		case ALL_TYPE: {
			break;
		}
		
		case WITHOUT_VIDEO_TYPE: {
			mVideoImg.setVisibility(View.GONE);
			break;
		}
		
		default:
			break;
		}
	}
	
	/**
	 * Must run before any button responds. Setting a click listener also makes a view clickable,
	 * so calling this after btnDimmed re-enables clicks while the grey icons remain.
	 */
	public void initData(Activity activity, final int from) {
		mActivity = activity;
		mPicImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AlbumView.class);
				intent.putExtra("from", from);
				// A limit is passed only when pictures exist: with 3 entries the album gets maxnum
				// 9 - 3 + 1 = 7, and with none the extra is absent.
				if (mPiclist.size() > 0)
						intent.putExtra("maxnum", 9 - mPiclist.size() + 1);
				
				mActivity.startActivity(intent);
			}
		});
		
		mRecorderImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both capture screens are started for a result with request code 0 and from value
				// 7, so what they return arrives in the host activity's onActivityResult.
				Intent intent = new Intent(mContext, MediaRecordView.class);
				intent.putExtra("from", 7);
				mActivity.startActivityForResult(intent, 0);
			}
		});
		
		mVideoImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Camera availability is checked first; when it fails, a toast shows the
				// permission message and nothing is launched.
				if(MediaCheckUtil.isCameraCanUse())
				{
					Intent intent = new Intent(mContext, ShootingView.class);
					intent.putExtra("from", 7);
					mActivity.startActivityForResult(intent, 0);
				}
				else
				{
					String  errorStr = mContext.getResources().getString(R.string.record_movie_no_permission);
					ToastUtil.showErrorToast(mContext,errorStr);
				}
			
			}
		});
		
		// Assumes the view's context is a HomepageSendNoticeActivity; hosted by any other
		// activity, this cast throws ClassCastException on tap.
		mMessageLay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((HomepageSendNoticeActivity)mContext).setMessageTime();
			}
		});
	}

	public ArrayList<PicModel> getmPiclist() {
		return mPiclist;
	}

	public void setmPiclist(ArrayList<PicModel> mPiclist) {
		this.mPiclist = mPiclist;
	}
	
	/**
	 * Greys all three buttons and blocks their clicks; resetAllBtn restores the selector icons and
	 * clickability.
	 */
	public void btnDimmed() {
		mRecorderImg.setClickable(false);
		mRecorderImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_recorder_dis));
		mVideoImg.setClickable(false);
		mVideoImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_vedio_dis));
		mPicImg.setClickable(false);
		mPicImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_dis));
	}
	
	public void resetAllBtn() {
		mRecorderImg.setClickable(true);
		mRecorderImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_recorder_selector));
		mPicImg.setClickable(true);
		mPicImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_pic_selector));
		mVideoImg.setClickable(true);
		mVideoImg.setImageDrawable(getResources().getDrawable(R.drawable.ico_video_selector));
	}
	
	/**
	 * Hides the video button and shows the reminder row only when isAuthInfoSms is true, then
	 * fills in a default reminder time either way.
	 */
	public void hideVideo(boolean isAuthInfoSms) {
		mVideoImg.setVisibility(View.GONE);
		if(isAuthInfoSms){
			mMessageLay.setVisibility(View.VISIBLE);
		}else{
			mMessageLay.setVisibility(View.GONE);
		}
		setDefaultTime();
	}
	
	/**
	 * Builds the current day in yyyy-MM-dd form followed by 20:00. When DateUtil.beyondCurrTime
	 * returns true for that string, the label says today 20:00, otherwise tomorrow 20:00. If the
	 * check throws, the label is left as it was.
	 */
	public void setDefaultTime(){
		Date now = new Date(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = sdf.format(now) + " 20:00";
		try {
			if(DateUtil.beyondCurrTime(timeStr)){
				setMsgTime("今日20:00");
			} else {
				setMsgTime("明日20:00");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the same check as setDefaultTime but returns the result instead of setting the label;
	 * if the check throws, it answers true.
	 */
	public boolean isTodayTime(){
		Date now = new Date(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = sdf.format(now) + " 20:00";
		boolean isToay = true ;
		try {
			if(DateUtil.beyondCurrTime(timeStr)){
				isToay = true ;
			} else {
				isToay = false ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isToay ;
	}
	
	public void hideMessage(){
		mMessageLay.setVisibility(View.GONE);
	}

	/**
	 * Null or empty text restores the placeholder string, grey colour and unselected icon. Any
	 * other text gets the SMS reminder suffix, the banner colour and the selected icon.
	 */
	public void setMsgTime(String time){
		if(TextUtils.isEmpty(time)){
			mTime.setText(getResources().getString(R.string.homepage_send_message_time));
			mTime.setTextColor(getResources().getColor(R.color.color_999));
			mTimeImg.setBackgroundResource(R.drawable.ico_message_selector);
		}else{
			mTime.setText(time + "短信提醒");
			mTime.setTextColor(getResources().getColor(R.color.banner_color));
			mTimeImg.setBackgroundResource(R.drawable.ico_message_selected);
		}
	}
	
	/**
	 * Returns what the label shows. After an empty setMsgTime this is the placeholder string
	 * rather than an empty one; otherwise it includes the reminder suffix.
	 */
	public String getTime(){
		return mTime.getText().toString();
	}
	
	public void hideCamera() {
		mVideoImg.setVisibility(View.GONE);
	}
	
	public void showCamera() {
		mVideoImg.setVisibility(View.VISIBLE);
	}
	
	
}
