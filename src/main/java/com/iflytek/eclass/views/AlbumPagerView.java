/*
 * A full-screen image pager for choosing, reviewing or removing album images. onCreate reads the
 * intent extras and copies models from AlbumListModel into a local list, either every image or
 * only the current selection. It binds that list to the pager through ImagePagerAdapter, which
 * builds one AlbumDetailFragment per file path. The select button edits the shared selection in
 * AlbumListModel.getList(). The finish button passes the selected paths on according to "from": as
 * a result intent, as an EventBus event, or by starting another activity, in most branches after
 * posting DESTROY_ALBUMVIEW. The activity registers with EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.events.MultimediaEvents;
import com.iflytek.eclass.models.AlbumListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.AlbumDetailFragment;
import com.iflytek.utilities.HackyViewPager;
import com.iflytek.utilities.camera.CropImagesActivity;
import com.iflytek.utilities.scansdcard.LocalFileModel;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class AlbumPagerView extends FragmentActivity {

	/**
	 * Bundle key written by onSaveInstanceState and read back in onCreate, so a recreated activity
	 * reopens on the page it was showing.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	public static final String EXTRA_IMAGE_ARRAYS = "image_arrays";
	private final String TAG = "AlbumPagerView";
	private HackyViewPager mPager;
	private TextView indicator;
	/**
	 * Opening page index, taken from the EXTRA_IMAGE_INDEX extra (default 0) unless saved state
	 * overrides it.
	 */
	private int pagerPosition = 0;
	/**
	 * The models shown in the pager. addAll copies references, so setSelect on an item here
	 * changes the same object that AlbumListModel holds.
	 */
	private ArrayList<LocalFileModel> list = new ArrayList<LocalFileModel>();
	private Button finish;
	private Button delete;
	private EClassApplication app;
	/**
	 * Caller kind, compared with AlbumView constants to pick which buttons show and what the
	 * finish button does.
	 */
	private int from;
	/**
	 * Cap on selection size, 9 when the "maxnum" extra is absent; the select button refuses to add
	 * once the shared selection reaches it.
	 */
	private int imageMaxNum;
	private ImageView select;
	/**
	 * Index into list of the page on screen, kept current by onPageSelected and clamped by the
	 * delete button.
	 */
	private int curPage = 0;
	/**
	 * Compared with AlbumView.FROM_PREVIEW to choose which AlbumListModel list feeds the pager; -1
	 * when the extra is absent.
	 */
	private int preview= -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_detail_pager);
		// Registration is paired with unregister in onDestroy; onEventMainThread is the subscriber
		// method it finds.
		EventBus.getDefault().register(this);
		app = (EClassApplication) getApplicationContext();
		// Requires the application's current user to be non-null at this point.
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		from = getIntent().getIntExtra("from", 0);
		imageMaxNum = getIntent().getIntExtra("maxnum", 9);
		preview = getIntent().getIntExtra("preview", -1);
		pagerPosition = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);
		select = (ImageView) findViewById(R.id.select);
		finish = (Button) findViewById(R.id.finish);
		delete = (Button) findViewById(R.id.delete);
		// Only FROM_POSTVIEW shows delete instead of select and finish. Any value not listed here is
		// logged and keeps the layout's default visibility.
		if(from == AlbumView.FROM_AVATARCUT || from == AlbumView.FROM_ARCHIVECUT || from == AlbumView.FROM_SENDCAM
				|| from == AlbumView.FROM_INPUT || from == AlbumView.FROM_INPUT_DETAIL || from == AlbumView.FROM_HOMEWORK 
				|| from == AlbumView.FROM_HOMEWORK_NEW || from == AlbumView.FROM_AUDIORECORD
				|| from == AlbumView.FROM_HOMEWORK_CARD || from == AlbumView.FROM_WRONG_QUESTION_ANS || from == AlbumView.FROM_WRONG_QUESTION_CONTENT
				){
			select.setVisibility(View.VISIBLE);
			finish.setVisibility(View.VISIBLE);
			delete.setVisibility(View.GONE);
		}
		else if(from == AlbumView.FROM_POSTVIEW){
			select.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
		}
		else{
			LogUtil.error(TAG, "oncreate from error");
		}
		
		
		// FROM_PREVIEW pages through every image; any other value pages only through the current
		// selection.
		if(preview == AlbumView.FROM_PREVIEW){
			if(AlbumListModel.getAllImageData()!=null)
				list.addAll(AlbumListModel.getAllImageData());
		}
		else{
			if(AlbumListModel.getList()!=null)
				list.addAll(AlbumListModel.getList());
		}
		
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(
				getSupportFragmentManager(), list);
		mPager.setAdapter(mAdapter);
		
		
		indicator = (TextView) findViewById(R.id.indicator);
		// The indicator text is 1-based and starts at page 1 with the adapter's count, e.g. "1" of
		// 5 for five images.
		CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
		indicator.setText(text);
		// 更新下标
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				curPage = position;
				if(list.get(curPage).isSelect()){
					select.setImageResource(R.drawable.send_hook_selected);
				}else{
					select.setImageResource(R.drawable.send_hook_normal);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// A saved position takes precedence over the intent's starting index.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		curPage = pagerPosition;
		mPager.setCurrentItem(pagerPosition);
		
		// Sets the tick image for the opening page, matching what onPageSelected does for later
		// pages.
		if(list !=null){
			if(list.get(curPage).isSelect()){
				select.setImageResource(R.drawable.send_hook_selected);
			}else{
				select.setImageResource(R.drawable.send_hook_normal);
			}
		}
		updateCompleteBtn();

	}
	
	
	/**
	 * Builds the finish label from the shared selection size, e.g. 3 selected with a cap of 9
	 * gives "完成(3/9)". A null or empty selection gives the plain label and disables the button.
	 * Re-enabling is done only by the select handler.
	 */
	private void updateCompleteBtn() {
		if(AlbumListModel.getList()!=null && AlbumListModel.getList().size() > 0){
			finish.setText(String.format("完成(%d/%d)", AlbumListModel.getList().size(), imageMaxNum));
		}else{
			finish.setText("完成");
			finish.setEnabled(false);
		}
	}
	
	/**
	 * Consumes only the back key. It returns false for every other key, so those keys get default
	 * handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For FROM_POSTVIEW, returns every path still in list after deletions, whether selected or
			// not, and posts DESTROY_ALBUMVIEW before closing.
			if(from == AlbumView.FROM_POSTVIEW){
				EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
				Intent intent = new Intent();
				ArrayList<String> urls = new ArrayList<String>();
				for(LocalFileModel file:list){
					urls.add(file.getFilePath());
				}
				intent.putExtra("urls", urls);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			else{
				finish();
			}
			flag = true;
		}
		return flag;
	}

	/**
	 * Dispatches on the clicked view's id.
	 */
	public void buttonClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Here back returns only the selected paths from AlbumListModel, whereas the back key
			// returns every path still in the local list.
			if(from == AlbumView.FROM_POSTVIEW){
				Intent intent = new Intent();
				ArrayList<String> urls = new ArrayList<String>();
				for(LocalFileModel file:AlbumListModel.getList()){
					if(file.isSelect())
						urls.add(file.getFilePath());
				}
				intent.putExtra("urls", urls);
				setResult(Activity.RESULT_OK, intent);
				EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
				finish();
			}
			else{
				finish();
			}
			break;
		case R.id.finish:
			
			// With nothing selected, the screen closes without setting a result.
			if(AlbumListModel.getList()==null||(AlbumListModel.getList()!=null&&AlbumListModel.getList().size()==0)){
				finish();
				break;
			}
			else{
				// The loop leaves url holding the last path in the selection, e.g. selection [a,
				// b] sends b; the select flag is not checked.
				if(from == AlbumView.FROM_AVATARCUT){
					EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
					Intent intent = new Intent(AlbumPagerView.this , AvatarView.class);
					String url = "";
					for(LocalFileModel file:AlbumListModel.getList()){
						url = file.getFilePath();
					}
					intent.putExtra("from", from);
					intent.putExtra("url", url);
					
					startActivity(intent);
					finish();
				}
				else if(from == AlbumView.FROM_ARCHIVECUT){
					EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
					Intent intent = new Intent(AlbumPagerView.this , AvatarView.class);
					String url = "";
					for(LocalFileModel file:AlbumListModel.getList()){
						url = file.getFilePath();
					}
					intent.putExtra("url", url);
					intent.putExtra("from", from);
					
					startActivity(intent);
					finish();
				}
				else if(from == AlbumView.FROM_POSTVIEW){
					EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
					Intent intent = new Intent();
					ArrayList<String> urls = new ArrayList<String>();
					for(LocalFileModel file:AlbumListModel.getList()){
						if(file.isSelect())
							urls.add(file.getFilePath());
					}
					intent.putExtra("urls", urls);
					intent.putExtra("from", from);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				else if(from == AlbumView.FROM_INPUT){
					EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
					ArrayList<String> urls = new ArrayList<String>();
					for(LocalFileModel file:AlbumListModel.getList()){
						if(file.isSelect())
							urls.add(file.getFilePath());
					}
					EventBus.getDefault().post(new BaseEvents(EventsConfig.INPUT_ADD_PIC, urls));
					finish();
				}
				else if(from == AlbumView.FROM_INPUT_TAG){
					EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
					ArrayList<String> urls = new ArrayList<String>();
					for(LocalFileModel file:AlbumListModel.getList()){
						if(file.isSelect())
							urls.add(file.getFilePath());
					}
					EventBus.getDefault().post(new BaseEvents(EventsConfig.INPUT_ADD_PIC_TAG, urls));
					finish();
				}
				else if(from == AlbumView.FROM_INPUT_DETAIL){
					EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
					ArrayList<String> urls = new ArrayList<String>();
					for(LocalFileModel file:AlbumListModel.getList()){
						if(file.isSelect())
							urls.add(file.getFilePath());
					}
					EventBus.getDefault().post(new BaseEvents(EventsConfig.INPUT_ADD_PIC_DETAIL, urls));
					finish();
				}
				else if(from == AlbumView.FROM_HOMEWORK || from == AlbumView.FROM_HOMEWORK_NEW){
					Intent intent = new Intent();
					if(from == AlbumView.FROM_HOMEWORK){
						intent.setClass(this, HomeworkArrangeView.class);
					}else{
						intent.setClass(this, HomeworkTeacherArrangeView.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ArrayList<String> urls = new ArrayList<String>();
					for(LocalFileModel file:AlbumListModel.getList()){
						if(file.isSelect())
							urls.add(file.getFilePath());
					}
					intent.putStringArrayListExtra("urls", urls);
					intent.putExtra("from_type", "from_album");
					startActivity(intent);
				}
				else if(from == AlbumView.FROM_HOMEWORK_COMMIT){
					Intent intent = new Intent(this, HomeworkCommitView.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					ArrayList<String> urls = new ArrayList<String>();
					for(LocalFileModel file:AlbumListModel.getList()){
						if(file.isSelect())
							urls.add(file.getFilePath());
					}
					intent.putStringArrayListExtra("urls", urls);
					intent.putExtra("from_type", "from_album");
					startActivity(intent);
				}
				else if(from == AlbumView.FROM_SEND_NOTICE){
					commonStartActivity(HomepageSendNoticeActivity.class);
				}
				else if(from == AlbumView.FROM_SEND_SHARE){
					commonStartActivity(HomepageSendShareActivity.class);
				}
				else if(from == AlbumView.FROM_ADD_GROWTH){
					commonStartActivity(AddGrowthView.class);
				}
				else if(from == AlbumView.FROM_AUDIORECORD){
					toAudioRecord();
				}
				else if(from == AlbumView.FROM_HOMEWORK_CARD){
					toHomeworkCard();
				}
				else if(from == AlbumView.FROM_WRONG_QUESTION_ANS || from == AlbumView.FROM_WRONG_QUESTION_CONTENT){
					EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
					Intent data = new Intent(this, CropImagesActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					for(LocalFileModel file:AlbumListModel.getList()){
						if(file.isSelect())
							urls.add(file.getFilePath());
					}
					data.putExtra("from", from);
					data.putStringArrayListExtra("tempFilePath", urls);
					startActivity(data);
					finish();
				}
			}
			break;
		// Toggles the current page in the shared selection, then enables finish only when at least
		// one selected item remains.
		case R.id.select:
			//判断是否选中
			if(list.get(curPage).isSelect()){
				list.get(curPage).setSelect(false);
				AlbumListModel.getList().remove(list.get(curPage));
				select.setImageResource(R.drawable.send_hook_normal);
				// Counts selected items left in the shared selection after the removal.
				int num = 0;
				for(LocalFileModel tempData:AlbumListModel.getList()){
					if(tempData.isSelect()){
						num++;
					}
				}
				if(num==0){
					finish.setEnabled(false);
				}else{
					finish.setEnabled(true);
				}
				
			}else{
				// The cap test compares for equality, e.g. with imageMaxNum 9 and 9 already
				// chosen, a toast appears and nothing changes.
				if(AlbumListModel.getList()!=null&&AlbumListModel.getList().size() == imageMaxNum){
					ToastUtil.showNoticeToast(AlbumPagerView.this, getResources().getString(R.string.send_select_toast, imageMaxNum));
					break;
				}
				list.get(curPage).setSelect(true);
				select.setImageResource(R.drawable.send_hook_selected);
				int num = 0;
				// Scans the whole pager list, not just the current page. contains() keeps an item
				// from entering the shared selection twice.
				for(LocalFileModel tempData:list){
					if(tempData.isSelect()){
						if(!AlbumListModel.getList().contains(tempData))
							AlbumListModel.getList().add(tempData);
						num++;
					}
				}
				if(num==0){
					finish.setEnabled(false);
				}else{
					finish.setEnabled(true);
				}
			}
			// Refreshes the finish label after either branch.
			updateCompleteBtn();
			break;
		// Deleting clears the item's select flag and removes it from the local list only. An
		// emptied list sets an empty "urls" result and finishes.
		case R.id.delete:   
			try {
				if (list.get(curPage) != null) {
					list.get(curPage).setSelect(false);
				}
				list.remove(curPage);
				if (list.size() == 0) {
					Intent intent = new Intent();
					ArrayList<String> urls = new ArrayList<String>();
					intent.putExtra("urls", urls);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				// Keeps curPage in range after removal. For example, with three items on the last
				// page (index 2), the size drops to 2 and curPage becomes 1.
				if (curPage >= list.size()) {
					curPage--;
				}
				// A fresh adapter makes the pager rebuild its pages from the shortened list. Any
				// exception in this case is swallowed.
				ImagePagerAdapter mAdapter = new ImagePagerAdapter(
						getSupportFragmentManager(), list);
				mPager.setAdapter(mAdapter);
				
				CharSequence text = getString(R.string.viewpager_indicator,
						curPage + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
				mPager.setCurrentItem(curPage);
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends only the last path as the AUDIO_RECORD_ADD_PIC payload.
	 */
	private void toAudioRecord() {
		EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
		// Only the last path survives the loop, e.g. [a, b] yields b; the select flag is not
		// checked here.
		String url = "";
		for(LocalFileModel file:AlbumListModel.getList()){
			url = file.getFilePath();
		}
		EventBus.getDefault().post(new BaseEvents(EventsConfig.AUDIO_RECORD_ADD_PIC, url));
		finish();
	}

	/**
	 * Collects the selected paths before posting, then closes the screen.
	 */
	private void toHomeworkCard() {
		ArrayList<String> urls = new ArrayList<String>();
		for(LocalFileModel file:AlbumListModel.getList()){
			if(file.isSelect())
				urls.add(file.getFilePath());
		}
		// Here the paths travel in DESTROY_ALBUMVIEW itself, not in a separate event.
		EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW, urls));
		finish();
	}

	/**
	 * Shared hand-off for the notice, share and growth screens. It posts DESTROY_ALBUMVIEW and
	 * collects the selected paths. It then starts the given activity with CLEAR_TOP, "urls" and
	 * "from_type" = "from_album", and finishes.
	 */
	private <T> void commonStartActivity(Class<T> activity) {
		EventBus.getDefault().post(new BaseEvents(EventsConfig.DESTROY_ALBUMVIEW));
		ArrayList<String> urls = new ArrayList<String>();
		for(LocalFileModel file:AlbumListModel.getList()){
			if(file.isSelect())
				urls.add(file.getFilePath());
		}
		Intent intent = new Intent(this, activity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putStringArrayListExtra("urls", urls);
		intent.putExtra("from_type", "from_album");
		startActivity(intent);
		finish();
	}

	/**
	 * Pages over the list it is given, holding the same list object the activity edits.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<LocalFileModel> fileList;

		public ImagePagerAdapter(FragmentManager fm,
				ArrayList<LocalFileModel> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null list yields zero pages.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			// If the position cannot be read, the exception is printed and the fragment is built
			// with an empty path.
			String url = "";
			try{
				url = fileList.get(position).getFilePath();
			}
			catch(Exception e){
				e.printStackTrace();
			}
			return AlbumDetailFragment.newInstance(url);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the page on screen so onCreate can restore it.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
	
	/**
	 * Gives the activity an EventBus subscriber method for MultimediaEvents on the main thread.
	 * The body is empty, so these events are received and ignored.
	 */
	public void onEventMainThread(MultimediaEvents events) {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so the bus stops delivering to this finished
		// activity.
		EventBus.getDefault().unregister(this);
	}

}
