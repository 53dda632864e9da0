/*
 * Shows the "add attachment" panel used inside CommentBox: tapping its text opens AlbumView as a
 * new activity, passing a source code and a maximum selection count as extras. CommentBox receives
 * the chosen pictures through an EventBus event, and it listens for that only while this panel is
 * shown.
 */
package com.iflytek.eclass.widget.comment;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.views.AlbumView;

public class AddItemView extends LinearLayout implements View.OnClickListener{
	
	private Context mContext;
	
	public AddItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public AddItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AddItemView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// The layout is inflated before the lookup below, because findViewById only finds views
		// that are already attached to this layout.
		inflate(context, R.layout.layout_comment_box_add ,this);
		
		mContext = context;
		
		((TextView) findViewById(R.id.add_pic_text)).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(mContext, AlbumView.class);
		// The extras are read by AlbumView; this view passes them on without interpreting them.
		intent.putExtra("from", 13);
		intent.putExtra("maxnum", 1);
		mContext.startActivity(intent);
	}
}
