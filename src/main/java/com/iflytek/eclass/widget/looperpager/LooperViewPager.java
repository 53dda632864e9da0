/*
 * Auto-scrolls a ViewPager every 5000 ms and turns short taps into item clicks. LoopTask posts
 * itself on a Handler and, on each run, advances the pager by one page and reposts. startLoop and
 * stopLoop forward to it only when the adapter has more than one page. onTouchEvent compares the
 * down and up x positions to tell a tap from a swipe. It then reports the tapped item through
 * getRealItem, which maps the current item through the LooperPagerAdapter.
 */
package com.iflytek.eclass.widget.looperpager;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

public class LooperViewPager extends ViewPager {
	
	
	public LooperViewPager(Context context) {
		super(context);
	}
	
	public LooperViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private LoopTask mLoopTask = new LoopTask(this);
	private LooperPagerAdapter pagerAdapter;
	
	public interface OnItemClickListener{
		void onItemClick(int position);
	}
	
	private OnItemClickListener onItemClickListener;
	
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	/**
	 * The adapter must be set before this is called, because the page count is read from
	 * pagerAdapter.
	 */
	public void startLoop(){
		if(pagerAdapter.getCount() > 1){
			mLoopTask.startLoop();
		}
	}
	
	public void stopLoop(){
		if(pagerAdapter.getCount() > 1){
			mLoopTask.stopLoop();
		}
	}
	
	@Override
	public void setAdapter(PagerAdapter adapter) {
		// Adapters of any other type are ignored, so neither the pager nor pagerAdapter changes.
		if(adapter instanceof LooperPagerAdapter){
			this.pagerAdapter = (LooperPagerAdapter) adapter;
			super.setAdapter(adapter);
		}
	}
	
	private float oldX = 0.0f; 
	private float newX = 0.0f;
	private static final float sens = 5.0f;
	public boolean onTouchEvent(MotionEvent ev) {
		if(onItemClickListener != null){
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				oldX = ev.getX();
				break;
			case MotionEvent.ACTION_UP:
				newX = ev.getX();
				// A tap is a horizontal move under 5 px; for example, down at 100 and up at 103 is
				// a click, while up at 110 is a swipe.
				if(Math.abs(oldX - newX) < sens){
					onItemClickListener.onItemClick(getRealItem());
				}
				oldX = 0.0f;
				newX = 0.0f;
				break;
			}
		}
		// Every event still reaches ViewPager, so swiping works whether or not a click was
		// reported.
		return super.onTouchEvent(ev);
	}
	
	private int getRealItem(){
		return pagerAdapter!= null? pagerAdapter.getRealPosition(super.getCurrentItem()) : 0;
	}
	
	static class  LoopTask implements Runnable{
		static final int STOPPED  = 0x02;
		static final int RUNNING  = 0x01;
		static final int INTERVAL = 5000;
		int status;
		int page = 1;
		Handler handler = new Handler();
		/**
		 * Holding the pager weakly means that once the pager is collected, run stops reposting and
		 * the loop ends by itself.
		 */
		WeakReference<LooperViewPager> pagerRef;
		
		LoopTask(LooperViewPager pager){
			pagerRef = new WeakReference<LooperViewPager>(pager);
		}
		
		@Override
		public void run() {
			// Removing pending copies first leaves at most one queued post of this task.
			handler.removeCallbacks(this);
			LooperViewPager pager = pagerRef.get();
			if(pager != null){
				// Each tick, which comes every 5000 ms, moves to the page after the current one.
				page = pager.getCurrentItem() + 1;
				pager.setCurrentItem(page);
				handler.postDelayed(this, INTERVAL);
			}
		}
		
		void startLoop(){
			// status starts at 0, which is neither constant, so the first call always posts.
			if(status != RUNNING){
				handler.postDelayed(this, INTERVAL);
				status = RUNNING;
			}
		}
		void stopLoop(){
			if(status == RUNNING){
				handler.removeCallbacks(this);
				status = STOPPED;
			}
		}
	}
}
