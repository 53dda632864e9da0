/*
 * Shows notices one per page in a ViewPager and lets the user delete the current one when viewing
 * their own notices. The intent picks the mode: a non-empty "id" extra shows a single notice
 * fetched by id, otherwise the list shared through AppContext is copied in. When the pager settles
 * on the last page, the next page of 15 notices is fetched in the background and added to both the
 * local and the shared list. Deleting removes the item from the shared list, drops the
 * notification cache and closes the screen.
 */
package cn.com.belterix.clover.view;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.DefaultFeedListener;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.clover.view.fragment.NoticeDetailFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.service.TweetService;

import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.torrevio.view.BaseActivity;
import com.tools.CacheUtils;
import com.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class NoticeDetailView extends BaseActivity{
	@Bind(R.id.pager)
	ViewPager mPager;
	NoticePagerAdapter mAdapter;
	
	/**
	 * Size of noticeItems at the last sync; refresh compares it with the shared list to decide
	 * whether to recopy.
	 */
	int dataSize;
	/**
	 * One-based start position from the intent; the pager opens at page curPos - 1, and only that
	 * page's fragment gets the delete callback.
	 */
	int curPos;
	/**
	 * Local copy backing the adapter; getCount and getItem read it, so it must change only on the
	 * UI thread before notifyDataSetChanged.
	 */
	List<TweetItem> noticeItems = new ArrayList<TweetItem>();
	AppContext appContext;
	
	//弹出菜单
	BottomPopuWindow mWindpw;
	/**
	 * Cleared once a fetched page holds fewer than 15 items, which stops further loadMore calls.
	 */
	boolean isExistMoreData;
	/**
	 * Last page number loaded; it is incremented and rolled back inside doInBackground, off the UI
	 * thread.
	 */
	volatile int currentPage;
	Pager<TweetItem> pager;
	BaseTask<Void, List<TweetItem>> mTask;
	HeaderView header;

	private ChooseDialog mChooseDialog;
	private MenuDialog mMenuDialog;
	
	private TweetService tweetService;
	
	boolean isMyPub;
	/**
	 * An empty string selects list mode; any other value is the id of the single notice to fetch.
	 */
	String id = "" ;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext=AppContext.getInstance();
		setContentView(R.layout.notice_detail_pager);
		tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		header = new HeaderView(this);
		header.onCreate(savedInstanceState);
		header.setTitle(R.string.from_notification);
		Intent i = getIntent();
		curPos = i.getIntExtra("position", 0);
		isExistMoreData = i.getBooleanExtra("isExistMoreData", false);
		currentPage = i.getIntExtra("currentPage", 1);
		isMyPub = i.getBooleanExtra("isMyPub", false);
		id = i.getExtras().getString("id", "");
		// With an explicit id the pager shows one item holding that id, until the notice is loaded by it.
		if(!"".equals(id)){
			TweetItem ti = new TweetItem();
			ti.setId(id);
			noticeItems.add(ti);
			loadNotice();
		}else{
			List<TweetItem> temp = AppContext.getInstance().getNoticeItems();
			// Nothing to page through, so the screen closes before the adapter is created.
			if(CollectionUtils.isEmpty(temp)){
				finish();
				return;
			}
			// Copies the references into a separate list; refresh and taskListener keep it in step
			// with the shared list.
			noticeItems.addAll(temp);
		}
		mAdapter = new NoticePagerAdapter(getSupportFragmentManager());
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new MyOnPageChangeListener());
		// Converts the one-based extra to a page index, e.g. position 3 opens page 2.
		mPager.setCurrentItem(curPos - 1);
		dataSize = noticeItems.size();
		// Only the user's own notices offer the menu button that leads to deletion.
		if(isMyPub){
			header.getRivPlus().setVisibility(View.VISIBLE);
			header.getRivPlus().setImageResource(R.drawable.point_more);
			header.getRivPlus().setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showOperate();
				}
			});
		}
	}
	
	
	/**
	 * Runs tweetService.loadNotice in the background. On failure it publishes the error as
	 * progress and returns null.
	 */
	private void loadNotice() {
		BaseTask<Void, TweetItem> task = new BaseTask<Void, TweetItem>() {
			@Override
			protected TweetItem doInBackground(Void... params) {
				try {
					return tweetService.loadNotice(appContext.getHost().getId(), id, NoticeDetailView.this);
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
				}
				return null;
			}
		};
		task.setTaskListener(new BaseTask.TaskListener<TweetItem>() {
			@Override
			public void onSucess(TweetItem result) {
				// Replaces the id-only placeholder at index 0 with the loaded notice.
				noticeItems.set(0, result);
				// A fresh adapter is set because FragmentStatePagerAdapter's default
				// getItemPosition keeps existing fragments, so notifyDataSetChanged would leave
				// the placeholder's page on screen.
				mAdapter = new NoticePagerAdapter(getSupportFragmentManager());
				mPager.setAdapter(mAdapter);
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showWarning(NoticeDetailView.this, exception.getMessage(), Toast.LENGTH_SHORT);
			}
		});
		task.execute();
	}

	/**
	 * Sends the delete request for the item's id in the background; a thrown error is published as
	 * a message and the result stays null.
	 */
	private void deleteNotice(final TweetItem item) {
		BaseTask<String, Result> deleteTask = new BaseTask<String, Result>() {

			@Override
			protected Result doInBackground(String... params) {
				Result result = null;
				try {
					result = tweetService.deleteNotice(
							AppContext.getInstance().getHost().getId(),
							params[0], NoticeDetailView.this);
				} catch (Exception e) {
					this.publishProgress(e.getMessage());
				}
				return result;
			}
		};

		deleteTask.setTaskListener(new BaseTask.TaskListener<Result>() {

			@Override
			public void onSucess(Result result) {
				// On success the callback removes the item from the shared list and finishes the
				// activity, then the cached notification list is deleted.
				if (result.isSuccess()) {
					deletedCallBack.onDeleted(item);
					CacheUtils cacheUtilsForTweet = appContext.getCacheUtils();
					cacheUtilsForTweet.deleteCache(appContext.getNotificationTweetCacheName());
				} else {
					FoxToast.showWarning(NoticeDetailView.this, result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {

			}
		});
		deleteTask.setFeedListener(new DefaultFeedListener(mPager));
		deleteTask.execute(item.getId());
	}
	
	/**
	 * Two-step confirmation: a Delete/Cancel menu, then a choice dialog naming the current
	 * notice's title. The item to delete is read from the pager's current page when the user
	 * confirms.
	 */
	private void showOperate() {
		showMenuDialog(getResources().getString(R.string.delete), getResources()
				.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String homeworkTips = getResources()
								.getString(R.string.delete_notice_tips,
										noticeItems.get(mPager.getCurrentItem()).getTitle());
						showChooseDialog(
								homeworkTips,
								getResources().getString(R.string.cancel),
								getResources().getString(R.string.sure),
								
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										DialogUtil
												.cancelDialog(mChooseDialog);
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										deleteNotice(noticeItems
												.get(mPager.getCurrentItem()));
										DialogUtil
												.cancelDialog(mChooseDialog);
									}

								});
						// Closes the menu after the confirmation dialog has been opened.
						DialogUtil.cancelDialog(mMenuDialog);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogUtil.cancelDialog(mMenuDialog);
					}
				});
	}
	
	private void showMenuDialog(String button1Text, String button2Text,
			DialogInterface.OnClickListener button1ClickListener,
			DialogInterface.OnClickListener button2ClickListener) {
		// Cancels any earlier menu first, so the field always refers to the only open one, which
		// onDestroy can then cancel.
		DialogUtil.cancelDialog(mMenuDialog);
		mMenuDialog = DialogUtil.createMenuDialog(this, button1Text,
				button2Text, button1ClickListener, button2ClickListener,
				null);
		mMenuDialog.show();
	}
	
	private void showChooseDialog(String title, String lefttext,
			String righttext,
			DialogInterface.OnClickListener leftClickListener,
			DialogInterface.OnClickListener rightClickListener) {
		// Same rule as the menu: one confirmation dialog at a time, held in mChooseDialog.
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = DialogUtil.createChooseDialog(this, title,
				lefttext, righttext, leftClickListener, rightClickListener);
		mChooseDialog.show();
	}
	/**
	 * Resyncs only when the shared list's size differs from dataSize. A same-size change is not
	 * picked up, and a null shared list is ignored.
	 */
	public void refresh(){
		if(null == appContext.getNoticeItems()){
			return;
		}
		if(appContext.getNoticeItems().size() != dataSize ){
			dataSize = appContext.getNoticeItems().size();
			noticeItems.clear();
			noticeItems.addAll(appContext.getNoticeItems());
			mAdapter.notifyDataSetChanged();
		}
	}
	
	private void loadMore() {
		if (isExistMoreData) {
			// At most one page request runs at a time; repeated scroll events while one is running
			// are dropped.
			if (null == mTask || mTask.getStatus() != AsyncTask.Status.RUNNING) {
				mTask = new BaseTask<Void, List<TweetItem>>() {
					@Override
					protected List<TweetItem> doInBackground(Void... params) {
						if(pager == null){
							// Page size 15 matches the last-page test in taskListener.
							// Pre-increment means a start page of 1 requests page 2 first.
							pager = new Pager<TweetItem>(15, ++currentPage);
						}else{
							pager.setCurrentPage(++currentPage);
						}
						try {
							// The service's return value is not used; the fetched items are read
							// back through pager.getContent().
							tweetService.loadSimpleNoticeList(
									appContext.getHost().getId(), pager,
									isMyPub , NoticeDetailView.this);
						} catch (HttpException e) {
							// Rolls the page number back so the next attempt asks for the same
							// page again.
							--currentPage;
							publishProgress(new AlbumConnectException(e.getMessage()));
						}

						return pager.getContent();
					}
					
				};
				mTask.setFeedListener(new DefaultFeedListener(mPager));
				mTask.setTaskListener(taskListener);
				
				mTask.execute();
			}
		}
	}
	
	BaseTask.TaskListener<List<TweetItem>> taskListener = new BaseTask.TaskListener<List<TweetItem>>() {
		@Override
		public void onSucess(List<TweetItem> result) {
			// A short page marks the end, e.g. 7 items: the toast shows and loading stops, but the
			// 7 items are still appended below.
			if (15 > result.size()) {
				isExistMoreData = false;
				FoxToast.showToast(NoticeDetailView.this, R.string.no_more_data_msg, Toast.LENGTH_SHORT);
			}

			// The old size is the index of the first new item, so the pager jumps to it when
			// anything arrived.
			int size = noticeItems.size();
			noticeItems.addAll(result);
			// Keeps the shared list in step so other screens reading it see the added notices.
			appContext.getNoticeItems().addAll(result);
			mAdapter.notifyDataSetChanged();
			if (result.size() > 0) {
				mPager.setCurrentItem(size);
			}
		}

		@Override
		public void onFailed(AlbumConnectException exception) {
			FoxToast.showWarning(NoticeDetailView.this, exception.getMessage(), Toast.LENGTH_SHORT);
		}
	};
	
	/**
	 * Cancels open dialogs so they do not outlive the activity's window.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtil.cancelDialog(mMenuDialog);
		mMenuDialog = null;
		DialogUtil.cancelDialog(mChooseDialog);
		mChooseDialog = null;
	}
	
	class NoticePagerAdapter extends FragmentStatePagerAdapter{

		public NoticePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {

			final TweetItem item = noticeItems.get(position);
			// Only the page the screen opened on gets the delete callback; other pages get null.
			boolean isCurrItem = position == curPos -1;
			return isCurrItem ? NoticeDetailFragment.newInstance(item,deletedCallBack) : NoticeDetailFragment.newInstance(item,null);
		}

		@Override
		public int getCount() {
			return noticeItems.size();
		}

	}
	
	/**
	 * Removes the deleted item from the shared list when that list exists, then closes the screen.
	 */
	private NoticeDetailFragment.NoticeDeletedCallBack deletedCallBack = new NoticeDetailFragment.NoticeDeletedCallBack() {
		
		@Override
		public void onDeleted(final TweetItem deletedItem) {
			if (appContext.getNoticeItems() != null) {
				appContext.getNoticeItems().remove(deletedItem);
			}
			finish();
		}
	};
	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * Index of the last selected page, updated by onPageSelected.
		 */
		int curIndex;
		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// A zero pixel offset means the pager is resting exactly on a page. If that page is
			// the last one, loadMore fetches the next batch.
			if(positionOffsetPixels == 0){
				if(curIndex == noticeItems.size() - 1){
					loadMore();
				}
			}
		}

		@Override
		public void onPageSelected(int position) {
			curIndex = position;
		}
		
	}
}
