/*
 * Runs a single form that publishes a class notice, a note or a homework item, picked by the
 * key_tweet_type extra that onCreate reads into viewType. Slow work runs as Runnables on the
 * application executor: loading receiver, subject, course and classroom tags, and publishing.
 * Those Runnables report back only through tweetPubHandler, where MyHandler turns message codes
 * into dialog refreshes, toasts and finishing the activity. Dialogs, delete-key listeners and
 * fragment or activity results all read and reset the same selection state (selectedReceiverMap,
 * selectedClassrooms, gradeList and the tag lists). The Send button publishes only for the
 * notification type, and the server's answer to queryMsgSet decides whether an SMS request follows
 * the publish.
 */
package cn.com.belterix.clover.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.EmojiFilter2;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.AdminPublishNoticeDialog;
import cn.com.belterix.clover.dialog.DateTimeDialog;
import cn.com.belterix.clover.dialog.DateTimeDialog.DateTimeChange;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.FoxListViewDialog;
import cn.com.belterix.clover.manager.tweet.TagService;
import cn.com.belterix.clover.manager.tweet.TagServiceImpl;
import cn.com.belterix.clover.media.FleafMediaPlayer;
import cn.com.belterix.clover.model.ClassNoticeReceiver;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.view.fragment.MediaRecordFragment;
import cn.com.belterix.clover.view.fragment.SNoticeReceiversFragment;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.TweetPlayView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tag;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.network.DataProvider;
import com.torrevio.view.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.media.FoxAudio;
import com.media.FoxBitmap;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.tools.BitmapUtils;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布通知、笔记或作业
 */
public class TweetPubView  extends BaseActivity implements SNoticeReceiversFragment.onSelectedListener, MediaRecordFragment.MediaRecordListener {

	public static final String TAG = "Clover-TweetPubView";

	/**
	 * Message codes that MyHandler switches on. Worker Runnables and validation code send them so
	 * that every UI change happens on the main thread. Negative codes mark error, warning and
	 * empty-data results.
	 */
	public static final int VIEW_STATE_LOAD_GRADE_LIST_SUCCESS = 0;
	public static final int VIEW_STATE_LOAD_SUBJECTS_SUCCESS = 1;
	public static final int VIEW_STATE_LOAD_COURSES_SUCCESS = 2;
	public static final int VIEW_STATE_LOAD_CLASSROOM_SUCCESS = 3;
	private static final int VIEW_STATE_PUBLISH_WOKE_SUCCESS = 4;
	public static final int VIEW_STATE_TWEET_PUBLISH_SUCCESS = 10;
	public static final int VIEW_STATE_TWEET_ERROR = -2;
	public static final int VIEW_STATE_WARNING = -1;
	public static final int VIEW_STATE_LOAD_DATA_EMPTY = -3;
	public static final int VIEW_STATE_IMAGE_DONE = 20;
	
	/**
	 * Receipt flag passed to publishNotification. cbChecked switches it between these two strings,
	 * and it starts as HAS_NO_RECEIPT.
	 */
	private static final String HAS_RECEIPT = "1";
	private static final String HAS_NO_RECEIPT = "0";

	/**
	 * Request code for NoticesContactsActivity. onActivityResult reads the chosen receivers only
	 * when this code comes back with RESULT_OK.
	 */
	public static final int LOAD_CONSTANTS_REQUEST_CODE = 10000;

	/**
	 * Id of a pseudo receiver, the all-certified-teachers entry, which adminLoadNotificaTask puts
	 * at the head of the grade list. AdminPublishNotification turns it into a boolean flag and
	 * does not send it as a receiver id.
	 */
	public static final String CERTIFIED_TEACHER = "certified_teachers";

	/**
	 * Set once in onCreate from the launch extras. It decides which rows are visible, which
	 * back-button check runs, which lists exist and whether Send publishes.
	 */
	private ViewType viewType;
	
	/**
	 * Overlay used both for the startup wait on queryMsgSet and while a publish is running.
	 */
	@Bind(R.id.loading_box)
	View vLoading;

	@Bind(R.id.loading)
	ImageView ivLoading;
	
	@Bind(R.id.view_tweet_publish_pictures)
	GridView gvPictures;
	
	@Bind(R.id.cb_checked)
	CheckBox cbChecked;
	
	@Bind(R.id.view_tweet_publish_scrollview)
	ScrollView scrollContent;
	
	@Bind(R.id.view_tweet_publish_admin)
    LinearLayout adminLayout;
	
	@Bind(R.id.view_tweet_publish_admin_input)
	EditText adminEditText;
	
	@Bind(R.id.view_tweet_publish_title_input)
	EditText etTitle;
	
	@Bind(R.id.view_tweet_publish_content_input)
	EditText etContent;
	
	@Bind(R.id.view_tweet_publish_subject_input)
	EditText etSubject;
	
	@Bind(R.id.view_tweet_publish_classroom_input)
	EditText etClassroom;
	
	@Bind(R.id.view_tweet_publish_course_input)
	EditText etCourse;

	/**
	 * Receiver input row. flushReceiverEditBox hides it after every refresh, and the chosen
	 * receivers are shown in tvReceiverCount.
	 */
	@Bind(R.id.view_tweet_publish_receiver_input)
	AutoCompleteTextView actvReceiver;
	
	@Bind(R.id.view_tweet_publish_classroom_add)
	RotateImageView rivClassroomAdd;
	
	@Bind(R.id.view_tweet_publish_course_add)
	RotateImageView rivCourseAdd;
	
	@Bind(R.id.view_tweet_publish_receiver_add)
	View rivReceiverAdd;
	
	@Bind(R.id.view_tweet_publish_subject_add)
	RotateImageView rivSubjectAdd;
	
	@Bind(R.id.view_tweet_publish_receiver)
	LinearLayout llReceiver;
	
	@Bind(R.id.view_tweet_publish_subject)
	LinearLayout llSubject;
	
	@Bind(R.id.view_tweet_publish_course)
	LinearLayout llCourse;
	
	@Bind(R.id.view_tweet_publish_classroom)
	LinearLayout llClassroom;
	
	@Bind(R.id.view_tweet_publish_title)
	LinearLayout llTitle;
	
	@Bind(R.id.view_tweet_publish_content)
	LinearLayout llContent;
	
	/**
	 * Player for the recorded clip. addVoiceToNote binds it to mVoiceItem and shows it, and its
	 * delete listener hides it again.
	 */
	@Bind(R.id.view_note_publish_voice_record)
	TweetPlayView vVoice;
	
	@Bind(R.id.msg_notice_checked)
	CheckBox msg_notice_checked;
	
	/**
	 * Shows the notice characters left. In notification mode, clicking it offers to clear the
	 * content when there is any.
	 */
	@Bind(R.id.view_note_publish_words_left)
	Button btnWords;

	@Bind(R.id.rtl_msg_notice)
	RelativeLayout rtl_msg_notice;
	/**
	 * When checked, the notice is scheduled for the time in timerText. preparePublish and
	 * getDateLine both read that text.
	 */
	@Bind(R.id.view_settings_timer)
	CheckBox timerSetting;
	@Bind(R.id.send_timer)
	View timerLayout;
	@Bind(R.id.timer_text)
	TextView timerText;
    @Bind(R.id.tv_choose_count)
    TextView tvReceiverCount;
    @Bind(R.id.tv_publish_admin)
    TextView tvPublishAdmin;
    @Bind(R.id.icon_pic)
    View picAction;
    @Bind(R.id.icon_recorder)
    View recordAcion;
    @Bind(R.id.receiver_ll)
    View receiverView;

	/**
	 * Set only by queryMsgSet's reply. It controls whether the SMS row is shown, whether the
	 * no-phone warning can appear and whether sendMsg runs after a publish.
	 */
	private boolean showMsgLayout = false;
	private Animation animCircle;
	
	private AppContext appContext;
	
	private SettingManager setting;
	private InputMethodManager imm;

    /**
     * Tags returned by NoticesContactsActivity. They are handed back on the next open as
     * hasSelectedItems so that earlier choices come up preselected.
     */
    private ArrayList<Tag> cacheTagList;

    /**
     * True when the launch extra hasSchoolNotice is set or the host is an admin. It selects the
     * receiver picker, the publish path, the sender-name row and the config keys that onDestroy
     * removes.
     */
    private boolean isAdmin = false;

    /**
     * A new one is created each time the admin receiver picker opens. MyHandler calls loadComplete
     * on it for the grade-list success and empty codes, so it must be set before
     * adminLoadNotificaTask reports.
     */
    private SNoticeReceiversFragment sNoticeFragment;
	
	/**
	 * Runs on the executor. The server is asked for receiver tags only when the app-wide grade
	 * cache is empty, otherwise the cache is reused. Fetched items get their title from their name
	 * and are enabled, then the disabled certified-teacher entry is put at index 0 and all of them
	 * are cached.
	 */
	private Runnable adminLoadNotificaTask = new Runnable() {
		
		@Override
		public void run() {
			if (CollectionUtils.isEmpty(appContext.getGradeList())) {
				List<TagItem> tagItems = new ArrayList<TagItem>();
				try {
					tagItems = tagService.adiminLoadNotifacationTags(appContext.getHost().getId(), TweetPubView.this,  1);
				} catch (HttpException e) {
					// A network error returns before anything is copied into gradeList. The
					// warning message also runs onTweetPublishedFailed, which restores the header
					// and hides the overlay.
					sendWarningMessage(e.getMessage());
					e.printStackTrace();
					return;
				}
				// An empty result sends VIEW_STATE_LOAD_DATA_EMPTY without a dialog. In admin
				// notification mode MyHandler answers it by calling loadComplete on the fragment.
				if (CollectionUtils.isEmpty(tagItems)) {
					sendWarningMessage(getString(R.string.ex_tweet_receivers_not_found));
					sendAdminEmptyDataHandler();
					return;
				}
				for (TagItem item : tagItems) {
					item.setTitle(item.getName());
					item.setEnabled(true);
				}
				
				// For example, two fetched grades become a three-item list: the certified entry
				// first, then both grades in server order.
				TagItem certifiedTag = new TagItem(CERTIFIED_TEACHER, getString(R.string.all_certified_teachers));
				certifiedTag.setEnabled(false);
				tagItems.add(0, certifiedTag);
				appContext.getGradeList().addAll(tagItems);
			}
			// gradeList backs the picker's list, so it changes on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gradeList.clear();
					gradeList.addAll(appContext.getGradeList());
				}
			});
			// The copy above and this message are both queued on the main looper from this one
			// thread, so gradeList is already filled when loadComplete runs.
			tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_GRADE_LIST_SUCCESS);
		}
	};
	
	
	/**
	 * Fills subjectList from the app-wide subject cache and fetches that cache first when it is
	 * empty. After an HttpException, tags stays null and takes the empty branch below, which warns
	 * a second time and dismisses dialogSubject.
	 */
	private Runnable loadSubjectsTask = new Runnable() {
		
		@Override
		public void run() {
			if (CollectionUtils.isEmpty(appContext.getSubjectList())) {
				List<TagItem> tagItems = new ArrayList<TagItem>();
				List<Tag> tags = null;
				try {
					tags = tagService.loadSubjectTags(appContext.getHost().getId(), TweetPubView.this);
				} catch (HttpException e1) {
					sendWarningMessage(e1.getMessage());
				}
				
				if (CollectionUtils.isEmpty(tags)) {
					sendWarningMessage(getString(R.string.ex_tweet_courses_not_found));
					// Passing dialogSubject lets MyHandler dismiss the empty dialog outside admin
					// notification mode.
					sendEmptyDataHandler(dialogSubject);
					return;
				}
				for (Tag tag : tags) {
					tagItems.add(new TagItem(tag));
				}
				appContext.getSubjectList().addAll(tagItems);
			}
			// The cached subjects fill this form's list too, on the UI thread as it backs the dialog.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					subjectList.clear();
					subjectList.addAll(appContext.getSubjectList());
				}
			});
			// MyHandler answers with dialogSubject.flush(), which runs after the list copy queued
			// above.
			tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_SUBJECTS_SUCCESS);
		}
	};
	
	/**
	 * Courses are cached only in this activity's courseList, not app-wide. A non-empty list is
	 * reused, and the subject dialog clears the list when a different subject is picked, so a
	 * fetch always uses the current selectedSubject.
	 */
	private Runnable loadCoursesTask = new Runnable() {
		
		@Override
		public void run() {
			if (CollectionUtils.isEmpty(courseList)) {
				List<TagItem> tagItems = new ArrayList<TagItem>();
				List<Tag> tags = null;
				try {
					// selectedSubject is non-null here, because rivCourseAdd only calls
					// loadCourses after a subject is chosen.
					tags = tagService.loadCourseTags(appContext.getHost().getId(), selectedSubject.getId(), TweetPubView.this);
				} catch (HttpException e) {
					sendWarningMessage(e.getMessage());
					return;
				}
				
				if (!CollectionUtils.isEmpty(tags)) {
					for (Tag tag : tags) {
						tagItems.add(new TagItem(tag));
					}
					// The dialog may be showing, so its list changes on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							courseList.clear();
							courseList.addAll(tagItems);
							dialogCourse.flush();
							// Puts the check mark back on the course chosen earlier.
							// currentCourseIndex is -1 until a course is picked and is reset to -1
							// when the subject changes.
							if (currentCourseIndex != -1) {
								courseList.get(currentCourseIndex).setSelected(true);
							}
						}
					});
					tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_COURSES_SUCCESS);
				} else {
					sendWarningMessage(getString(R.string.ex_tweet_courses_not_found));
					sendEmptyDataHandler(dialogCourse);
				}
			} else {
				// A cached list skips the request but still sends the success code, so the dialog
				// that loadCourses put into its loading view is flushed.
				tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_COURSES_SUCCESS);
			}
		}
	};
	
	/**
	 * Same pattern as loadCoursesTask, keyed on selectedCourse. rivClassroomAdd only starts it
	 * after a course is chosen, and the course dialog clears classroomList when the course
	 * changes.
	 */
	private Runnable loadClassroomsTask = new Runnable() {
		
		@Override
		public void run() {
			if (CollectionUtils.isEmpty(classroomList)) {
				List<TagItem> tagItems = new ArrayList<TagItem>();
				List<Tag> tags = null;
				try {
					tags = tagService.loadCourseClassrooms(appContext.getHost().getId(), selectedCourse.getId(), TweetPubView.this);
				} catch (HttpException e) {
					sendWarningMessage(e.getMessage());
					return;
				}
				if (!CollectionUtils.isEmpty(tags)) {
					for (Tag tag : tags) {
						tagItems.add(new TagItem(tag));
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							classroomList.clear();
							classroomList.addAll(tagItems);
						}
					});
					tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_CLASSROOM_SUCCESS);
				} else {
					sendWarningMessage(getString(R.string.ex_tweet_classrooms_not_found));
					sendEmptyDataHandler(dialogClassroom);
				}
			} else {
				tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_CLASSROOM_SUCCESS);
			}
		}
	};
	
	/**
	 * Builds and sends a non-admin notice on the executor. Each selected receiver tag adds its id
	 * and its getNum() to totalCount. For example, classes of 30 and 25 give 55, which is stored
	 * as both the total and the unread count.
	 */
	private Runnable publishNotificationTask = new Runnable() {
		
		@Override
		public void run() {
			// 重新抽取接收者
			int totalCount = 0; //接收人总数
			List<String> receiverIds = new ArrayList<String>();
			for (String key : selectedReceiverMap.keySet()) {
				TagItem tagItem = selectedReceiverMap.get(key);
					receiverIds.add(tagItem.getId());
				totalCount += tagItem.getNum();
			}
			
			TweetItem notification = createTweet();
			notification.setType("class");
			notification.setTotalCount(totalCount);
			notification.setNotReadCount(totalCount);
			
			long time;
			// With the timer on, the local item is marked unsent and dated at the scheduled time,
			// with getDateLine's seconds multiplied by 1000 to get milliseconds. Otherwise it is
			// dated now.
			if(timerSetting.isChecked()) {
				notification.setHasSent(false);
				time = getDateLine() * 1000;
			} else {
				time = System.currentTimeMillis();
			}
			Date date = new Date(time);
			notification.setCreateDate(date);
			
			String notificationId = null;
			try {
				// The server gets the schedule in seconds, or 0 for an immediate send. The id it
				// returns is stored on the local item that observers receive.
				notificationId = tweetService.publishNotification(appContext.getHost().getId(), receipt, timerSetting.isChecked() ? getDateLine() : 0,
										   notification, receiverIds, TweetPubView.this);
				notification.setId(notificationId);
			} catch (HttpException e) {
				sendWarningMessage(e.getMessage());
				return;
			}
			appContext.getSettingManager().setRefreshTag(1);
			// arg1 carries noticeType. MyHandler passes msg.obj to MsgObservable only while this
			// matches the activity's noticeType.
			Message msg = tweetPubHandler.obtainMessage(VIEW_STATE_TWEET_PUBLISH_SUCCESS, noticeType, -1);
			msg.obj = notification;
			tweetPubHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Admin publish task that carries the sender name typed in adminEditText, capped at 8
	 * characters by the filter set in onCreate. The roles buffer left by onFinishSelected goes to
	 * the server as a string.
	 */
	private class AdminPublishNotification implements Runnable {
		String senderName;
		
		private AdminPublishNotification(String senderName) {
			this.senderName = senderName;
		}

		@Override
		public void run() {
			// 重新抽取接收者
			boolean hasCerfTeacher = false;
			List<String> receiverIds = new ArrayList<String>();
			for (String key : selectedReceiverMap.keySet()) {
				TagItem tagItem = selectedReceiverMap.get(key);
				// The certified-teacher pseudo entry is sent as the hasCerfTeacher flag, and every
				// other selected tag is sent as a receiver id.
				if (CERTIFIED_TEACHER.equals(tagItem.getId())) {
					hasCerfTeacher = true;
				} else {
					receiverIds.add(tagItem.getId());
				}
			}
			
			// Unlike the non-admin path, this item keeps createTweet's defaults: the current time
			// as its date, marked as sent, no counts and no server id.
			TweetItem notification = createTweet();
			try {
				tweetService.adminPublishNotification(appContext.getHost().getId(), hasCerfTeacher, timerSetting.isChecked() ? getDateLine() : 0,
										   notification, receiverIds, senderName, roles.toString(), TweetPubView.this);
			} catch (HttpException e) {
				sendWarningMessage(e.getMessage());
				return;
			}
			appContext.getSettingManager().setRefreshTag(1);
			Message msg = tweetPubHandler.obtainMessage(VIEW_STATE_TWEET_PUBLISH_SUCCESS, noticeType, -1);
			msg.obj = notification;
			tweetPubHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Grid adapter over Bimp's shared picture lists. update() rereads them after a picture is
	 * added or the activity gets a new intent.
	 */
	private GridAdapter adtPicture;

	/**
	 * gradeList is created only for notification mode. subjectList, courseList and classroomList
	 * are created only for homework mode. Code that uses a list must therefore only be reachable
	 * in the matching mode.
	 */
	private List<TagItem> gradeList;
	private List<TagItem> subjectList;
	private List<TagItem> courseList;
	private List<TagItem> classroomList;
	
	/**
	 * currentSubject is the item just clicked. lastSelectedSubject is the one confirmed before it,
	 * and the two are compared to decide whether course and classroom choices must be reset.
	 */
	private TagItem currentSubject;
	protected TagItem lastSelectedSubject;
	
	private TagService tagService;
	private TweetService tweetService;
	
	private Context context;
	
	private HeaderView headerView;
	private TextView tvSend;
	private FoxConfirmDialog dialogDeleteWarning;
	private FoxConfirmDialog dialogClearWordsWarning;
	private FoxListViewDialog dialogCourse;
	private FoxListViewDialog dialogSubject;
	
	private FoxListViewDialog dialogClassroom;
	
	private String receipt = HAS_NO_RECEIPT;
	private ChooseDialog chooseDialog;

	/**
	 * Chosen receivers keyed by tag id, in insertion order. onFinishSelected and onActivityResult
	 * rebuild it, the delete key clears it, and onDestroy sets it to null, which is why callers
	 * check for null.
	 */
	private LinkedHashMap<String, TagItem> selectedReceiverMap = new LinkedHashMap<String, TagItem>();
	/**
	 * Receivers with their mobiles, as returned by NoticesContactsActivity. They feed the no-phone
	 * check and the SMS mobile list.
	 */
	private ArrayList<ClassNoticeReceiver> selectedReceivers = new ArrayList<ClassNoticeReceiver>();

	private ListDialogAdapter adtCourse;
	private ListDialogAdapter adtSubject;
	private ListDialogAdapter adtClassroom;
	private ListDialogAdapter adtReceiver;
	
	private TagItem selectedSubject;
	private TagItem selectedCourse;
	/**
	 * Position of the chosen course in courseList, or -1 when no course is chosen.
	 */
	private int currentCourseIndex = -1;
	/**
	 * Chosen classrooms keyed by id. The classroom dialog's positive button rebuilds it, and
	 * flushClassroomsEditBox draws one chip per entry.
	 */
	private LinkedHashMap<String, TagItem> selectedClassrooms = new LinkedHashMap<String, TagItem>();
	
	
	/**
	 * Path of the latest recording. startRecord deletes the file at this path before a new
	 * recording, and the clip's delete button deletes it too.
	 */
	private String attachmentPath;
	private long mediaLength;
	/**
	 * path holds the camera output path that startActionCamera returns, and onActivityResult reads
	 * it when the camera comes back.
	 */
	private String path, voiceId;
	private TweetItem mVoiceItem;
	private BottomPopuWindow window;
	
	/**
	 * A null value means there is no voice attachment. hasVoice, the discard checks and
	 * createTweet all depend on it.
	 */
	private FoxAudio voice = null;
	
	/**
	 * Builds the bottom menu once and reuses it afterwards. Position 0 starts the camera, position
	 * 1 the album picker, and any other position only closes the menu.
	 */
	private void showPicSelecter() {
	    if(window==null) {
	        window = new BottomPopuWindow(this, gvPictures);
	        List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
	        window.setInitAdapter(ops);
	        window.setListViewItemListener(new OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent,
                        View view, int position, long id) {
                    switch (position) {
                    case 0:
                        startActionCamera();
                        break;
                    case 1:
                        startTakePicture();
                        break;
                    default:
                        break;
                    }
                    window.dismiss();
                }
            });
	    }
	    
	    window.show();
	    // Hides the soft keyboard so it does not cover the popup.
	    imm.hideSoftInputFromWindow(picAction.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * The returned path must be kept, because the REQUEST_CAMERA branch of onActivityResult adds
	 * the picture from this field.
	 */
	private void startActionCamera() {
	    path = UIhelper.startActionCamera(this, "start_from_tweet");
	}

	private void startTakePicture() {
	    UIhelper.startTakePicture(this, "start_from_tweet");
	}

    /**
     * Called by MediaRecordFragment when a recording ends. The path and length are stored first,
     * because addVoiceToNote reads them from the fields.
     */
    @Override
    public void onRecordSuccess(String id, String path, long length) {
        attachmentPath = path;
        mediaLength = length;

        addVoiceToNote();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.view_tweet_publish);
		
		appContext = (AppContext) getApplication();
		context = this;
		tagService = new TagServiceImpl();
		tweetService = (TweetService) BeanFactoryProxy.getBean("tweetService");
		
		animCircle = AnimationUtils.loadAnimation(appContext, R.anim.circle);
		
		setting = appContext.getSettingManager();

        // Either the launch extra or the host's admin flag switches the form to the admin paths.
        isAdmin = getIntent().getBooleanExtra("hasSchoolNotice", false) || appContext.getHost().isAdmin();
		
		imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);

		// getExtras() is used without a null check, so the activity must be started with extras
		// that contain key_tweet_type.
		viewType = (ViewType) getIntent().getExtras().get("key_tweet_type");
		
		RelativeLayout rtl_reply = (RelativeLayout) findViewById(R.id.rtl_reply);
		// Admins get no receipt row, so their notices keep receipt at HAS_NO_RECEIPT, and the
		// label above the sender-name field changes.
		if (isAdmin) {
			rtl_reply.setVisibility(View.GONE);
			tvPublishAdmin.setText(R.string.view_tweet_publisher);
		} else {
			rtl_reply.setVisibility(View.VISIBLE);
			tvPublishAdmin.setText(R.string.view_tweet_publish_admin);
		}
		// HeaderView is built from viewType, so viewType must be read first. tvSend is its operate
		// text view, reused as the Send button.
		headerView = new HeaderView(this, viewType);
		headerView.onCreate(savedInstanceState);
		tvSend = headerView.getOperateTextView();
		tvSend.setVisibility(View.VISIBLE);
		if(ViewType.TWEET_PUB_NOTIFACATION == viewType) {
			tvSend.setText(R.string.publish_operate_text);
			// The counter starts at the full limit. For a limit of 200 it shows 200 before any
			// typing.
			btnWords.setText(getString(R.string.view_note_publish_words_left, setting.getNoticeContentLimit()));
			btnWords.setVisibility(View.VISIBLE);
		} else {
			tvSend.setText(R.string.headerview_right_tv_send);
			btnWords.setVisibility(View.GONE);
		}
		// Checks twice: first on the raw text, then again after filt has stripped disallowed
		// characters and written the result back. A title made only of emoji passes the first
		// check, becomes empty after filt, and fails the second. Only the notification type goes
		// on to preparePublish and a publish call.
		tvSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!StringUtils.isValidInput(etTitle.getText().toString())) {  //标题不能为空
					sendErrorMessage(getString(R.string.ex_tweet_title_not_found));
				} else if (ViewType.TWEET_PUB_NOTIFACATION == viewType && !StringUtils.isValidInput(etContent.getText().toString())) { //内容不能为空
					sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
				} else if (!StringUtils.isValidInput(etContent.getText().toString()) && !hasVoice() && !hasPicture()) { //内容不能为空
					sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
				} else {
					String title = etTitle.getText().toString();
					title = filt(title);
					etTitle.setText(title+"");
					
					String content = etContent.getText().toString();
					content=filt(content);
					etContent.setText(content+"");
					
					if (!StringUtils.isValidInput(etTitle.getText().toString())) {  //标题不能为空
						sendErrorMessage(getString(R.string.ex_tweet_title_not_found));
					} else if (ViewType.TWEET_PUB_NOTIFACATION == viewType && !StringUtils.isValidInput(etContent.getText().toString())) { //内容不能为空
						sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
					} else if (!StringUtils.isValidInput(etContent.getText().toString()) && !hasVoice() && !hasPicture()) { //内容不能为空
						sendErrorMessage(getString(R.string.ex_tweet_content_not_found));
					} else if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
                        // preparePublish rejects a missing or past schedule time. After that,
                        // admins publish under the typed sender name and everyone else through the
                        // SMS-aware path.
                        if (preparePublish()) {
                            if (isAdmin) {
                                adminPublishNotification(adminEditText.getText().toString());
                            } else {
                                publishNotification();
                            }
                        }
                    }
				}
			}
		});

        //管理员输入名称不能大于8
        InputFilter[] filters = {new InputFilter.LengthFilter(8)};
        // The admin sender name is limited to 8 characters and passed on as senderName.
        adminEditText.setFilters(filters);
		
		// initTitle needs both headerView and viewType, which are set above.
		initTitle();

		// Discard dialog used by the back key and the header back button. Confirming clears Bimp's
		// picture state, deletes the recorded file when a voice clip exists, and finishes.
		// Cancelling only hides the dialog.
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bimp.destory();
				if(hasVoice())
					FileUtils.deleteFile(voice.getUri());
				finish();
			}
		}).
		setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();
			}
		})
		.setPositiveButtonText(R.string.sys_exit_now)
		.setNegativeButtonText(R.string.sys_continue_edit);
		
		// The empty listener takes the taps on the overlay, so the form underneath cannot be used
		// while it shows.
		vLoading.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		
		adtPicture = new GridAdapter(this, 0);
		gvPictures.setAdapter(adtPicture);
		gvPictures.setOnItemClickListener(picsItemListener);
		
		// initView uses headerView, setting and viewType, so it must run after they are set.
		initView();
		
		cbChecked.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					receipt = HAS_RECEIPT;
				} else {
					receipt = HAS_NO_RECEIPT;
				}
			}
		});
		picAction.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showPicSelecter();
            }
        });
		recordAcion.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                startRecord();
            }
        });
        
        // Clearing voice makes hasVoice false, so publishing and the discard checks ignore the
        // deleted clip.
        vVoice.setOnDeleteListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FileUtils.deleteFile(attachmentPath);
                voice = null;
                vVoice.setVisibility(View.GONE);
            }
        });

        // The time row is visible only while the timer box is checked.
        timerSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timerSetting.isChecked()) {
                    timerLayout.setVisibility(View.VISIBLE);
                } else {
                    timerLayout.setVisibility(View.GONE);
                }
            }
        });
        timerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(timerSetting.isChecked())
                    showDatePicker();
            }
        });

		// The SMS row stays hidden and the overlay spins until queryMsgSet's reply goes through
		// adjustMsgNoticeUI.
		rtl_msg_notice.setVisibility(View.GONE);
		showLoading(true);
		queryMsgSet();
	}

	/**
	 * Ends the startup wait. Each time the SMS row is shown, its checkbox starts unchecked.
	 */
	private void adjustMsgNoticeUI() {
		showLoading(false);
		if(showMsgLayout) {
			rtl_msg_notice.setVisibility(View.VISIBLE);
			msg_notice_checked.setChecked(false);
		} else {
			rtl_msg_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks the server whether to offer SMS notification. A code of 1 or 2 shows the row. Any other
	 * code, unparsable JSON or a failed request hides it, and every outcome ends the loading
	 * overlay.
	 */
	private void queryMsgSet() {
		DataProvider.queryMsgSet(TweetPubView.this, "查询是否显示短信通知UI", new TextHttpResponseHandler() {
			private void handleResult(boolean showUI) {
				showMsgLayout = showUI;
				adjustMsgNoticeUI();
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				LogUtil.debug("查询是否显示短信通知UI", ""+responseString);
				try {
					JSONObject json = new JSONObject(responseString);
					int code = json.getInt("code");
					if(code == 1 || code == 2) {
						handleResult(true);
					} else {
						handleResult(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handleResult(false);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
				LogUtil.debug("查询是否显示短信通知UI", ""+responseString);
				handleResult(false);
			}
		});
	}

    /**
     * Deletes the previous recording file before the recorder fragment opens, so at most one
     * recording file is kept. The FoxAudio object itself is kept and refilled by addVoiceToNote.
     */
    private void startRecord() {
        imm.hideSoftInputFromWindow(picAction.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if(attachmentPath != null) {
            FileUtils.deleteFile(attachmentPath);
        }
        MediaRecordFragment fragment = new MediaRecordFragment();
        UIhelper.addFragmentToStack(this, fragment);
    }

    /**
     * Only checks when the timer is on. Empty timer text fails, and so does a parsed time earlier
     * than now. Text that does not parse passes this check, and getDateLine then turns it into 0.
     */
    private boolean preparePublish() {
        if (timerSetting.isChecked()) {
            if (TextUtils.isEmpty(timerText.getText())) {
                sendErrorMessage(getString(R.string.set_pub_notice_time));
                return false;
            }
            Date sendDate = DateUtils.generateDateFrom(timerText.getText().toString());
            if (sendDate != null && sendDate.getTime() < System.currentTimeMillis()) {
                sendErrorMessage(getString(R.string.invalid_pub_notice_time));
                return false;
            }
        }
        return true;
    }

    /**
     * The dialog reports the chosen time as a string and writes it into timerText. preparePublish
     * and getDateLine parse it later with DateUtils.generateDateFrom.
     */
    private void showDatePicker() {
        DateTimeDialog dateTimeDialog = new DateTimeDialog(this);
        dateTimeDialog.init();
        dateTimeDialog.setOnDateTimeChanged(new DateTimeChange() {
            @Override
            public void onDateTimeChange(String dateTime) {
                timerText.setText(dateTime);
            }
        });
    }

    /**
     * Reuses one FoxAudio object across recordings and creates it, with the amr suffix, only the
     * first time. Name, length, size, uri and duration are overwritten from the latest recording.
     */
    private void addVoiceToNote() {
        if(voice == null) {
            voice = new FoxAudio();
            voice.setSuffix("amr");
        }
        voice.obj = getString(R.string.sys_voice_from_android, appContext.getDevicesInfo())+"." + voice.getSuffix();
        voice.setLength(mediaLength);
        
        File file = new File(attachmentPath);
        // File size in KB, rounded. For example, a 5632-byte file gives 5.5, which rounds to 6.
        float voiceSize = Math.round(file.length()/(float)1024);
        voice.setSize(voiceSize);
        voice.setUri(attachmentPath);
        // Duration is the length multiplied by 1000. For example, a length of 12 gives 12000.
        voice.setDuration(mediaLength*1000);
        
        //播放该录音
        mVoiceItem = new TweetItem();
        // The clip is wrapped in a TweetItem because TweetPlayView binds to items, not to the bare
        // audio.
        mVoiceItem.setId(voice.getId());
        mVoiceItem.setVoice(voice);
        vVoice.bindListener(mVoiceItem);
        vVoice.setVisibility(View.VISIBLE);
    }

    /**
     * Created while the activity is constructed, on the main thread, so every message sent from a
     * worker is handled on the UI thread.
     */
    private Handler tweetPubHandler = new MyHandler(this);

	/**
	 * Holds the activity through a WeakReference, so messages still queued from worker tasks do
	 * not keep a finished activity alive. A message that arrives after it was collected is dropped.
	 */
	static class MyHandler extends Handler {
	    WeakReference<TweetPubView> reference;
	    public MyHandler(TweetPubView activity) {
	        reference = new WeakReference<>(activity);
	    }
	    
	    @Override
	    public void handleMessage(Message msg) {
	        TweetPubView activity = reference.get();
	        if (activity == null) {
	            return;
	        }
            switch (msg.what) {
                case VIEW_STATE_LOAD_SUBJECTS_SUCCESS:
                    activity.dialogSubject.flush();
                    break;
                case VIEW_STATE_LOAD_COURSES_SUCCESS:
                    activity.dialogCourse.flush();
                    break;
                case VIEW_STATE_LOAD_CLASSROOM_SUCCESS:
                    activity.flushClassroomDialog();
                    break;
                case VIEW_STATE_TWEET_PUBLISH_SUCCESS:
                    // A notice published under a different noticeType still finishes the form but
                    // is not passed to the observers.
                    if(activity.noticeType == msg.arg1)
                        MsgObservable.getInstance().sendObjectResult(msg.obj);
                    activity.onTweetPublishedSuccess();
                    break;

                case VIEW_STATE_TWEET_ERROR:
                    String errorMsg = (String) msg.obj;
                    activity.onTweetPublishedFailed();
                    FoxToast.showException(activity, errorMsg, Toast.LENGTH_SHORT);
                    break;
                case VIEW_STATE_WARNING:
                    String message = (String) msg.obj;
                    activity.onTweetPublishedFailed();
                    activity.showWarningMessage(message);
                    break;
                case VIEW_STATE_LOAD_GRADE_LIST_SUCCESS:
                    // Only admin notification mode has a receiver fragment waiting on this load.
                    // In other modes the code is ignored.
                    if (activity.isAdmin && activity.viewType == ViewType.TWEET_PUB_NOTIFACATION) {
                        activity.sNoticeFragment.loadComplete();
                    }

                    break;
                // In admin notification mode the message carries no dialog. Otherwise msg.obj is
                // the empty dialog passed by sendEmptyDataHandler, which is dismissed.
                case VIEW_STATE_LOAD_DATA_EMPTY:
                    if (activity.isAdmin && activity.viewType == ViewType.TWEET_PUB_NOTIFACATION) {
                        activity.sNoticeFragment.loadComplete();
                    } else {
                        FoxListViewDialog dialog = (FoxListViewDialog) msg.obj;
                        dialog.dismiss();
                    }

                    break;
                case VIEW_STATE_PUBLISH_WOKE_SUCCESS:
                    activity.onHomeWorkSuccess();
                    break;
                case VIEW_STATE_IMAGE_DONE:
                    activity.showPictureGridView();
                    activity.hidePictureProcessingView();
                    break;

                default:
                    break;
            }
	        // The base handleMessage runs after every case and does nothing further here.
	        super.handleMessage(msg);
	    }
	};
	
	/*作业发布成功*/
	private void onHomeWorkSuccess() {
		FoxToast.showToast(this, R.string.view_tweet_publish_send_success, Toast.LENGTH_SHORT);
		initGradeList();
		finish();
		Intent intent = new Intent().setAction("cn.com.belterix.homework.HAS_NEW");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * Sets up the rows, lists and listeners for the current viewType. Each mode registers its own
	 * header back check that decides when to show the discard dialog.
	 */
	private void initView() {
		if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
            gradeList = new ArrayList<TagItem>();
			llReceiver.setVisibility(View.VISIBLE);
			llTitle.setVisibility(View.VISIBLE);
			
			InputFilter[] titleFilters = new InputFilter[1];
        	final int titleLimit = setting.getNoticeTitleLimit();
        	titleFilters[0] = new InputFilter.LengthFilter(titleLimit);
			// The limit is appended to the existing hint, and the LengthFilter enforces it. For
			// example, a limit of 20 adds a "20"-style suffix built from format_text_limit.
			etTitle.setHint(etTitle.getHint() + getString(R.string.format_text_limit, titleLimit));
			etTitle.setFilters(titleFilters);
			
			InputFilter[] filters = new InputFilter[1];
			final int contentLimit = setting.getNoticeContentLimit();
        	filters[0] = new InputFilter.LengthFilter(contentLimit);
			etContent.setHint(etContent.getHint() + getString(R.string.format_text_limit, contentLimit));
			etContent.setFilters(filters);
			
			/*内容改变监听器*/
			etContent.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Remaining characters are the limit minus the current length. For example, a
					// limit of 200 with 35 characters typed shows 165.
					btnWords.setText(getString(R.string.view_note_publish_words_left, contentLimit  - etContent.getText().toString().length()));
				}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				}
				@Override
				public void afterTextChanged(Editable s) {
					
				}
				
			});
			
			btnWords.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!StringUtils.isEmpty(etContent.getText().toString())) {
						showClearWordsDialog();
					}
				}
			});
			
			// Built over gradeList so the delete-key handler can uncheck receivers. The admin
			// picker fragment gets the same gradeList instance.
			adtReceiver = new ListDialogAdapter(gradeList, true, this);
            if (isAdmin) {
                adminLayout.setVisibility(View.VISIBLE);
                // Starts the background load before the fragment is pushed. The task refills the
                // shared gradeList on the UI thread and then tells the fragment through
                // loadComplete.
                OnClickListener addListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adminLoadNotificationReceivers();
                        sNoticeFragment = new SNoticeReceiversFragment();
                        sNoticeFragment.setGradeList(gradeList);
                        sNoticeFragment.setOnSelectedListener(TweetPubView.this);
                        UIhelper.addFragmentToStack(TweetPubView.this, sNoticeFragment);
                    }
                };
                rivReceiverAdd.setOnClickListener(addListener);
                receiverView.setOnClickListener(addListener);
            } else {
                OnClickListener addListener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the contacts picker with the previous selection, if any. The
                        // result comes back under LOAD_CONSTANTS_REQUEST_CODE.
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), NoticesContactsActivity.class);
                        if (!CollectionUtils.isEmpty(cacheTagList)) {
                            intent.putExtra("hasSelectedItems", cacheTagList);
                        }
                        startActivityForResult(intent, LOAD_CONSTANTS_REQUEST_CODE);
                    }
                };
                rivReceiverAdd.setOnClickListener(addListener);
                receiverView.setOnClickListener(addListener);
                // Only non-admins get the delete-key binding on the receiver box.
                bindingEditboxDeleteEvent(actvReceiver, adtReceiver);
            }

			headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

				@Override
				public boolean onClick(View view) {
					int id = view.getId();
					// Returning true consumes the header back press when anything would be lost,
					// so the discard dialog decides. Returning false lets HeaderView go back as
					// usual.
					if (id == R.id.widget_header_back) {
						stopAudio();
						if ((selectedReceiverMap != null && selectedReceiverMap.size() > 0) || !StringUtils.isEmpty(etTitle.getText().toString()) || !StringUtils.isEmpty(etContent.getText().toString()) 
								|| !StringUtils.isEmpty(etSubject.getText().toString()) || !StringUtils.isEmpty(etClassroom.getText().toString()) 
								|| !StringUtils.isEmpty(etCourse.getText().toString()) || hasPicture() || hasVoice()) {
							dialogDeleteWarning.show();
							return true;
						}
					}
					return false;
				}
			});
			
			
			// Hides the keyboard on any touch of the scroll area. Returning false keeps the touch
			// going so scrolling still works.
			scrollContent.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v , MotionEvent event) {
				    imm.hideSoftInputFromWindow(etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					return false;
				}
			});
		} else if (viewType == ViewType.TWEET_PUB_NOTE) {
			
			// In note mode, only content, pictures or a voice clip count as unsaved input for the
			// discard dialog.
			headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {
				@Override
				public boolean onClick(View view) {
					int id = view.getId();
					boolean back = false;
					if (id == R.id.widget_header_back && (!StringUtils.isEmpty(etContent.getText().toString()) || hasPicture() || hasVoice())) {
						dialogDeleteWarning.show();
						back = true;
					}
					return back;
				}
			});
		} else if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
			// Homework mode shows the subject, course and classroom chain. Each level needs the
			// one above it, and changing a level resets the levels below.
			llSubject.setVisibility(View.VISIBLE);
			llCourse.setVisibility(View.VISIBLE);
			llClassroom.setVisibility(View.VISIBLE);
			llTitle.setVisibility(View.VISIBLE);
			subjectList = new ArrayList<TagItem>();
			
			adtSubject = new ListDialogAdapter(subjectList, false, this, false);
			dialogSubject = new FoxListViewDialog(this,
										   R.string.view_tweet_publish_subject_select, adtSubject);
			
			rivSubjectAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog opens at once. The list fills on the executor, and MyHandler
					// flushes the dialog when it is done.
					loadSubjects();
					dialogSubject.show();
				}
			});
			
			dialogSubject.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					TagItem subject = subjectList.get(position);
					
					currentSubject = subject;
					// Picking a different subject than the last one picked, also after the box was
					// cleared, clears the loaded courses and classrooms together with the chosen
					// course and classrooms.
					if (lastSelectedSubject != null && !currentSubject.getId().equals(lastSelectedSubject.getId())) {
						if (!CollectionUtils.isEmpty(courseList)) {
							courseList.clear();
							selectedCourse = null;
							dialogCourse.flush();
						}
						
						if (!CollectionUtils.isEmpty(classroomList)) {
							classroomList.clear();
							selectedClassrooms.clear();
							dialogClassroom.flush();
						}
					}
					
					// This compares references. Picking the same TagItem again keeps the chosen
					// course. Any other item, even one with the same id, resets the course and its
					// index and redraws the boxes.
					selectedSubject = currentSubject;
					
					if (selectedSubject != lastSelectedSubject) {
						selectedCourse = null;
						currentCourseIndex = -1;
						flushView("");
						lastSelectedSubject = selectedSubject;
					}
					dialogSubject.dismiss();
				}
			});
			
			bindingEditboxDeleteEvent(etSubject, adtSubject);
			
			courseList = new ArrayList<TagItem>();
			adtCourse = new ListDialogAdapter(courseList, false, this, false);
			dialogCourse = new FoxListViewDialog(this,
											 R.string.view_tweet_publish_course_select, adtCourse);
			
			rivCourseAdd.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A course list depends on a subject, so without a subject no course is
					// loaded.
					if (selectedSubject == null) {
						sendErrorMessage(getString(R.string.ex_tweet_subject_not_found));
					} else {
						// The dialog is flushed and the load started before it is shown, and
						// loadCourses puts the dialog into its loading view.
						dialogCourse.flush();
						loadCourses();
						dialogCourse.show();
					}
				}
			});
			
			dialogCourse.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A different course, or any course picked while none is chosen, clears the
					// loaded classrooms and the chosen ones.
					currentCourseIndex = position;
					if (selectedCourse == null || !courseList.get(currentCourseIndex).getId().equals(selectedCourse.getId())) {
						// Picking a different course, or one after the course box was cleared,
						// clears the loaded classrooms and the chosen ones.
						if (!CollectionUtils.isEmpty(classroomList)) {
							classroomList.clear();
							selectedClassrooms.clear();
							dialogClassroom.flush();
						}
					}
					if(currentCourseIndex != -1) {
						selectedCourse = courseList.get(currentCourseIndex);
					}
					
					flushView("");
					dialogCourse.dismiss();
				}
			});
			
			bindingEditboxDeleteEvent(etCourse, adtCourse);
			
			headerView.setOnButtonClickListener(new HeaderView.OnButtonClickListener() {

				@Override
				public boolean onClick(View view) {
					int id = view.getId();
					boolean back = false;
					// In homework mode the discard check also counts the chosen subject and
					// course, but not the classroom box.
					if (id == R.id.widget_header_back && (!StringUtils.isEmpty(etTitle.getText().toString()) 
							|| selectedSubject != null 
							|| selectedCourse != null 
							|| !StringUtils.isEmpty(etContent.getText().toString())
							|| hasPicture() || hasVoice())){
						dialogDeleteWarning.show();
						back = true;
					}
					return back;
				}
			});
			
			classroomList = new ArrayList<TagItem>();
			// The classroom dialog allows several choices. Clicks only toggle check marks, and the
			// positive button commits them.
			adtClassroom = new ListDialogAdapter(classroomList, true, this);
			dialogClassroom = new FoxListViewDialog(this,
										  R.string.view_tweet_publish_classroom_select, adtClassroom);
			
			bindingEditboxDeleteEvent(etClassroom, adtClassroom);
			
			rivClassroomAdd.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedCourse == null) {
						sendErrorMessage(getString(R.string.ex_tweet_course_not_found));
					} else {
						loadClassrooms();
						dialogClassroom.show();
					}
				}
			});
			
			dialogClassroom.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Rebuilds the chosen set from the check marks. For example, with three
					// classrooms of which two are checked, the set holds those two, in list order.
					selectedClassrooms.clear();
					for (TagItem tagItem : classroomList) {
						if (tagItem.isSelected()) {
							selectedClassrooms.put(tagItem.getId(), tagItem);
						}
					}
					flushClassroomsEditBox();
				}
			}).setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Puts back the check marks of classrooms confirmed earlier that were
					// unchecked during this visit to the dialog.
					for (String key : selectedClassrooms.keySet()) {
						TagItem tagItem = selectedClassrooms.get(key);
						if (!tagItem.isSelected()) {
							tagItem.setSelected(true);
						}
					}
				}
			}).setOnDialogDisplayListener(new FoxListViewDialog.OnDialogDisplayListener() {
				
				@Override
				public void onDialogShow() {
					
				}
				
				@Override
				public void onDialogHide() {
					// Every hide redraws all three boxes from the selection state, whichever
					// button closed the dialog.
					flushView("");
				}
			});
			
			dialogClassroom.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
										int position, long id) {
					// Flips the clicked classroom's check mark, then flushes so the dialog shows
					// the change.
					TagItem tagItem = classroomList.get(position);
					
					if (tagItem.isSelected()) {
						tagItem.setSelected(false);
					} else {
						tagItem.setSelected(true);
					}
					
					dialogClassroom.flush();
				}
			});
			
		}
		
	}
	
	private void adminLoadNotificationReceivers() {
		appContext.getExecutor().execute(adminLoadNotificaTask);
	}
	
	/**
	 * The dialog travels in msg.obj so MyHandler can dismiss it on the UI thread.
	 */
	private void sendEmptyDataHandler(FoxListViewDialog dialog) {
		Message msg = new Message();
		msg.obj = dialog;
		msg.what = VIEW_STATE_LOAD_DATA_EMPTY;
		tweetPubHandler.sendMessage(msg);
	}

	private void sendAdminEmptyDataHandler() {
        tweetPubHandler.sendEmptyMessage(VIEW_STATE_LOAD_DATA_EMPTY);
	}
	
	private void loadSubjects() {
		appContext.getExecutor().execute(loadSubjectsTask);
	}
	
	/**
	 * The loading view is shown before the task runs, and the task's success or empty message
	 * flushes or dismisses the dialog.
	 */
	private void loadCourses() {
		dialogCourse.showLoadingView();
		appContext.getExecutor().execute(loadCoursesTask);
	}
	
	private void loadClassrooms() {
		appContext.getExecutor().execute(loadClassroomsTask);
	}
	
	private void flushClassroomDialog() {
		dialogClassroom.flush();
	}
	
	/**
	 * In modes where the list was never created, and whenever it has no items, the dialog is not
	 * touched.
	 */
	private void initClassroomDialog() {
		if (!CollectionUtils.isEmpty(classroomList)) {
			for (TagItem item : classroomList) {
				item.setSelected(false);
			}
			dialogClassroom.flush();
		}
	}
	
	private void initCourseDialog() {
		if (!CollectionUtils.isEmpty(courseList)) {
			for (TagItem item : courseList) {
				item.setSelected(false);
			}
			dialogCourse.flush();
		}
	}
	
	private void initSubjectDialog() {
		if (!CollectionUtils.isEmpty(subjectList)) {
			for (TagItem item : subjectList) {
				item.setSelected(false);
			}
			dialogSubject.flush();
		}
	}
	
	/**
	 * Any delete-key press clears the whole box, not just one character, and unchecks every item
	 * in its adapter. Returns false so the key event still reaches the view.
	 */
	private void bindingEditboxDeleteEvent(final EditText editText, final ListDialogAdapter listDialogAdapter) {
		editText.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DEL:
						editText.setText("");
						for (TagItem tagItem : listDialogAdapter.getTagItems()) {
							if (tagItem.isSelected()) {
								tagItem.setSelected(false);
							}
						}

                        // v is the view this listener was attached to, so comparing it with each
                        // field tells which box was cleared.
                        if (v.equals(actvReceiver)) {
                            selectedReceiverMap.clear();
                        }

						// Clearing the subject also clears the course and classroom levels below
						// it, both their boxes and their dialog check marks.
						if (v.equals(etSubject)) {
							etCourse.setText("");
							etClassroom.setText("");
							selectedSubject = null;
							selectedCourse = null;
							selectedClassrooms.clear();
							initSubjectDialog();
							initCourseDialog();
							initClassroomDialog();
						}
						
						// Clearing the course keeps the subject but resets the classrooms.
						if (v.equals(etCourse)) {
							etClassroom.setText("");
							selectedCourse = null;
							selectedClassrooms.clear();
							initCourseDialog();
							initClassroomDialog();
						}
						
						if (v.equals(etClassroom)) {
							selectedClassrooms.clear();
							initClassroomDialog();
						}
						break;
                    default:
                        break;
					}
				}
				return false;
			}
		});
	}
	
	/**
	 * receiverStr is only used in notification mode. Homework mode redraws all three chip boxes,
	 * and note mode has nothing to redraw.
	 */
	private void flushView(final String receiverStr) {
		if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
			flushReceiverEditBox(receiverStr);
		} else if (viewType == ViewType.TWEET_PUB_NOTE) {
		} else if (viewType == ViewType.TWEET_PUB_HOMEWORK) {
			flushSubjectEditBox();
			flushCourseEditBox();
			flushClassroomsEditBox();
		}
	}
	
	/**
	 * Non-admins see a headcount: the getNum() values of the chosen tags are added up, so tags of
	 * 30 and 25 show 55 followed by the people suffix. Admins see only the first chosen entry,
	 * with its grade name in front when it is a class, followed by receiverStr. An empty map
	 * leaves the text unchanged.
	 */
	private void flushReceiverEditBox(final String receiverStr) {
        LogUtil.info("-----------------------" + selectedReceiverMap.size());
        if(!isAdmin && viewType == ViewType.TWEET_PUB_NOTIFACATION) {
            int count = 0;
            for(Tag tag : selectedReceiverMap.values()) {
                count += tag.getNum();
            }
            tvReceiverCount.setText(count + "人");
        } else {
            Iterator<String> iterator;
            if (selectedReceiverMap != null) {
                iterator = selectedReceiverMap.keySet().iterator();
                if (iterator.hasNext()) {
                    String key = iterator.next();
                    TagItem tagItem = selectedReceiverMap.get(key);
                    String str;
                    if (tagItem.getGradeName() == null) {
                        str = tagItem.getTitle() + receiverStr;
                    } else {
                        str = tagItem.getGradeName() + tagItem.getTitle() + receiverStr;
                    }
                    tvReceiverCount.setText(str);
                }
            }
        }
        actvReceiver.setVisibility(View.GONE);
	}
	
	/**
	 * Each chip box is emptied and then rebuilt from the selection state, so it always shows
	 * exactly the current choice.
	 */
	private void flushSubjectEditBox() {
		etSubject.setText("");
		if (selectedSubject != null) {
			attachTagToEditbox(selectedSubject.getId(), selectedSubject.getTitle(), etSubject);
		}
	}
	
	private void flushCourseEditBox() {
		etCourse.setText("");
		if (selectedCourse != null) {
			attachTagToEditbox(selectedCourse.getId(), selectedCourse.getTitle(), etCourse);
		}
	}
	
	private void flushClassroomsEditBox() {
		etClassroom.setText("");
		if (selectedClassrooms != null) {
			for (String key : selectedClassrooms.keySet()) {
				TagItem tagItem = selectedClassrooms.get(key);
				attachTagToEditbox(tagItem.getId(), tagItem.getTitle(), etClassroom);
			}
		}
	}
	
    /**
     * Holds the last tag view inflated by attachTagToEditbox.
     */
    private TextView tvTag;

	/**
	 * Draws the item_ellipse_tag layout into a bitmap and covers the whole inserted title with one
	 * ImageSpan, so it shows as a chip. The box text still holds the title itself, which is why
	 * the emptiness checks see chip boxes as filled.
	 */
	private void attachTagToEditbox(final String id, final String textStr, EditText editText) {
		SpannableString ss = new SpannableString(textStr);
		tvTag = (TextView)getLayoutInflater().inflate(R.layout.item_ellipse_tag, null);
		tvTag.setText(textStr);
		tvTag.setTag(id);
		Bitmap bmpTag = BitmapUtils.convertViewToBitmap(tvTag);
		Drawable d = BitmapUtils.bitmapToDrawable(bmpTag);
		d.setBounds(0, 0, bmpTag.getWidth(), bmpTag.getHeight());
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
		
		ss.setSpan(span, 0, textStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The chip goes in at the cursor, so several classrooms appear one after another in
		// selectedClassrooms order.
		editText.getText().insert(editText.getSelectionStart(), ss);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the shared player so a clip does not keep playing after the form leaves the
		// screen.
		stopAudio();
	}
	
	private void stopAudio(){
		if(getMediaPlayerInstance().isPlaying()){
			getMediaPlayerInstance().stop();
		}
	}
	
	/**
	 * The player belongs to the application, so stopAudio also stops any clip that another screen
	 * started.
	 */
	private FleafMediaPlayer<TweetItem> getMediaPlayerInstance(){
		return AppContext.getInstance().getOpenMediaPlayer();
	}
	
	private OnItemClickListener picsItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cell after the last picture is the add button. With 3 pictures, position 3 opens
			// the picture menu and positions 0 to 2 open the viewer at that index.
			if (position == Bimp.bmp.size()) {
				showPicSelecter();
			}else{
				UIhelper.lookPictureAtIndex(TweetPubView.this, position);
			}
		}
	};

    private void showPictureGridView() {
        if (gvPictures.getVisibility() != View.VISIBLE) {
            gvPictures.setVisibility(View.VISIBLE);

        }
        // Scrolls to the bottom so the picture grid is visible after it changes.
        scrollContent.fullScroll(ScrollView.FOCUS_DOWN);
    }

    /**
     * 刷新已选图片
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent to this running activity refreshes the grid from Bimp's lists.
        adtPicture.update();
        showPictureGridView();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK){
			switch (requestCode) {
			case UIhelper.REQUEST_CAMERA:
				// The camera result uses the path stored by startActionCamera.
				if(!StringUtils.isEmpty(path)){
					addPictureToTweet(path);
                    showPictureGridView();
				}
				break;
            case LOAD_CONSTANTS_REQUEST_CODE:
                if(data != null){
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // The returned tags replace gradeList completely, and only items whose
                        // isSelected() is true go into the receiver map. The extras must hold both
                        // CacheTagList and selectedReceivers.
                        cacheTagList = (ArrayList<Tag>) extras.getSerializable("CacheTagList");
                        gradeList.clear();
                        selectedReceivers.clear();
                        selectedReceivers.addAll((ArrayList<ClassNoticeReceiver>) extras.getSerializable("selectedReceivers"));
                        for (Tag t : cacheTagList) {
                            gradeList.add(new TagItem(t, true));
                        }

                        selectedReceiverMap.clear();
                        for (TagItem tagItem : gradeList) {
                            if (tagItem.isSelected()) {
                                selectedReceiverMap.put(tagItem.getId(), tagItem);
                            }
                        }
                        flushReceiverEditBox("");
                    }
                }
            break;
			default:
				break;
			}
		}
		
	}

	private void addPictureToTweet(String path) {
		// At most 9 pictures are kept. With 9 already in Bimp.drr, the new path is dropped and a
		// limit toast is shown.
		if (Bimp.drr.size() < 9) {  //最多9张图片
			Bimp.drr.add(path);
			adtPicture.update();
		} else {
			FoxToast.showToast(this, R.string.share_picture_count_limit, Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * Removes every run of characters outside the kept set: digits, ASCII letters, the CJK unified
	 * ideographs range, newline and the listed ASCII and full-width punctuation. For example,
	 * "Hi😀!" becomes "Hi!" and "A-1" becomes "A1".
	 */
	private String filt(String content) {
		String emojiClearRegexStr = "[^0-9a-zA-Z\u4e00-\u9fa5.~! @#$%^&*()+=|\':;\',\\[\\].<>/?~！@#￥%……&*（）——+|｛｝{}‘；：”“’。，、？\n]+";
		return content.replaceAll(emojiClearRegexStr,"");
	}
	
	/**
	 * Builds the item that is sent to the server from the filtered title and content. Its pictures
	 * are read from the album directory, and the current voice object is attached.
	 */
	private TweetItem createTweet() {
		TweetItem tweet = new TweetItem();
		tweet.setCreateDate(new Date());
		tweet.setOwenerName(appContext.getHost().getName());
        tweet.setTitle(filt(etTitle.getText().toString()));
        tweet.setWords(filt(etContent.getText().toString()));
		tweet.setHasSent(true);
		List<FoxBitmap> bitmaps = AlbumFileUtils.fillListInDir(appContext);
		tweet.setPictures(bitmaps);
		tweet.setUid(appContext.getHost().getId());
		tweet.setVoice(voice);
		// Only teacher hosts with classrooms chosen get a class-name string. Two classrooms give
		// "Class 1,Class 2", and the last comma is cut off.
		if (appContext.getHost().isTeacher() 
				&& selectedClassrooms != null && selectedClassrooms.size() > 0) {
			String classesName = "";
			for (String key : selectedClassrooms.keySet()) {
				classesName += selectedClassrooms.get(key).getTitle() + ",";
			}
			classesName = classesName.substring(0, classesName.length()-1);
			tweet.setClassesName(classesName);
		}
		return tweet;
	}
	
	
	/**
	 * Counts Bimp.bmp, the same list the grid click handler counts.
	 */
	private boolean hasPicture() {
		return Bimp.bmp.size() > 0 ? true : false;
	}
	
	private boolean hasVoice() {
		return voice != null ? true : false;
	}
	
	/**
	 * Hides the back button and changes the header title while the publish runs.
	 * onTweetPublishedFailed and hidePictureProcessingView put them back.
	 */
	private void showPublishView() {
		headerView.setTitle(R.string.view_tweet_publish_sending);
		headerView.getRivBack().setVisibility(View.GONE);
		vLoading.setVisibility(View.VISIBLE);
		ivLoading.startAnimation(animCircle);
	}

	private void showLoading(boolean show) {
		if(show) {
			vLoading.setVisibility(View.VISIBLE);
			ivLoading.startAnimation(animCircle);
		} else {
			vLoading.setVisibility(View.GONE);
			ivLoading.clearAnimation();
		}
	}
	
	private void hidePictureProcessingView() {
		initTitle();
		vLoading.setVisibility(View.GONE);
		ivLoading.clearAnimation();
		headerView.getRivBack().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Rejects a title longer than 20 characters, then requires at least one receiver. When SMS is
	 * on and some receiver has no mobile, a confirm dialog that cannot be cancelled and is built
	 * only once asks first, and its second button publishes.
	 */
	private void publishNotification() {
		if (etTitle.getText().toString().length() > 20) {
			sendErrorMessage(getResources().getString(R.string.ex_class_notice_too_long));
		} else if (selectedReceiverMap != null && selectedReceiverMap.size() > 0) {
			if (chooseDialog == null) {
				chooseDialog = DialogUtil.createChooseDialog(context, "部分接收人无手机号，是否继续发布？", "否", "是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						chooseDialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						chooseDialog.dismiss();
						publish();
					}
				});
				chooseDialog.setCancelable(false);
			}
			if(showMsgLayout && msg_notice_checked.isChecked() && isSomeOneHasNoPhone()) {
				chooseDialog.show();
			} else {
				publish();
			}
		} else {
			sendErrorMessage(getResources().getString(R.string.ex_tweet_receiver_not_found));
		}
	}

	/*判断接受人中是否有人没有手机*/
	private boolean isSomeOneHasNoPhone() {
		boolean result = false;
		for (ClassNoticeReceiver receiver : selectedReceivers) {
			if (receiver.getMobile() == null || receiver.getMobile().equals("")) { 
				result = true;
				break;
			}
		} 
		return  result;
	}
	
	/**
	 * The overlay is shown before the task starts, and the handler's success or failure path hides
	 * or replaces it.
	 */
	private void publish() {
		showPublishView();
		appContext.getExecutor().execute(publishNotificationTask);
	}
	
	/**
	 * Returns seconds since the epoch, or 0 when the text is the "immediate" string, does not parse,
	 * or the parsed time is not after now.
	 */
	private long getDateLine() {
		long dateline = 0;
		String timeString = timerText.getText().toString();
		if(!getString(R.string.immediate).equals(timeString)) {
			Date date = DateUtils.generateDateFrom(timeString);
			long time = date == null ? 0 : date.getTime();
			// For example, a time 90 seconds in the future gives its epoch milliseconds divided by
			// 1000, with the fraction dropped.
			if(time > System.currentTimeMillis())
				dateline = time / 1000;
		}
		return dateline;
	}
	
	/**
	 * Same length and receiver checks as the non-admin path. The confirm dialog appears only when
	 * the fragment reported that all receivers were chosen and the
	 * key_disable_admin_pub_notice_dialog preference is not set.
	 */
	private void adminPublishNotification(final String senderName) {
		if (etTitle.getText().toString().length() > 20) {
			sendErrorMessage(getResources().getString(R.string.ex_class_notice_too_long));
		} else if (selectedReceiverMap != null && selectedReceiverMap.size() > 0) {
			if (!isSelectAll || AppContext.getSharedPreferenceUtils().getBoolean("key_disable_admin_pub_notice_dialog", false)) {
				adminPubNotice(senderName);
			} else {
				showAdminPubNoticeDialog(senderName);
			}
		} else {
			sendErrorMessage(getResources().getString(R.string.ex_tweet_receiver_not_found));
		}

	}

	private void adminPubNotice(String senderName) {
		showPublishView();
		appContext.getExecutor().execute(new AdminPublishNotification(senderName));
	}

	private void showAdminPubNoticeDialog(final String senderName) {
		AdminPublishNoticeDialog dialog = new AdminPublishNoticeDialog(this);
		dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adminPubNotice(senderName);
			}
		});
		// With no negative listener, the dialog's cancel button publishes nothing.
		dialog.setOnNegativeButtonClickListener(null);
		dialog.show();
	}
	
	/**
	 * Finishing waits for the SMS result when the row is shown and checked. Otherwise the publish
	 * counts as complete right away.
	 */
	private void onTweetPublishedSuccess() {
		if(showMsgLayout && msg_notice_checked.isChecked()) {
			sendMsg();
		} else {
			postPublish(true);
		}
	}

	/**
	 * On success, receiver checks and the receiver list are reset before finishing. On failure the
	 * notice is already published, and only the SMS step is offered again.
	 */
	private void postPublish(boolean success) {
		if(success) {
			ToastUtil.showHookToast(this, R.string.view_tweet_publish_send_success);
			initGradeList();
			selectedReceivers.clear();
			finish();
		} else {
			ivLoading.clearAnimation();
			vLoading.setVisibility(View.GONE);
			// Built once and cached in smsRetryDialog. The first button treats the publish as done and
			// finishes; the second shows the spinner again and resends the SMS.
			if (smsRetryDialog == null) {
				smsRetryDialog = DialogUtil.createChooseDialog(this, "短信通知请求失败，是否重试？", "否", "是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						smsRetryDialog.dismiss();
						postPublish(true);
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						smsRetryDialog.dismiss();
						vLoading.setVisibility(View.VISIBLE);
						ivLoading.startAnimation(animCircle);
						sendMsg();
					}
				});
				smsRetryDialog.setCancelable(false);
			}
			smsRetryDialog.show();
		}
	}

	ChooseDialog smsRetryDialog;
	/*发送短信通知*/
	private void sendMsg() {
		MsgModel model = new MsgModel();
		model.setMobile(getMobiles());
		model.setTemplateid(11144L);
		MsgModel.TemplateParams t = new MsgModel.TemplateParams();
		String content = etTitle.getText().toString() + "\n" + etContent.getText().toString();
		content = filt(content);
		t.setContent(content + "");
		t.setTeacher(appContext.getHost().getName());
		model.setTemplateparams(t);

		String json = new Gson().toJson(model);

		DataProvider.sendMsg(this, "设置发送短信", json, new TextHttpResponseHandler() {
			private void handleResult(boolean success) {
				postPublish(success);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String responseString) {
				LogUtil.debug("设置发送短信", ""+responseString);
				if (responseString == null) {
					handleResult(false);
					return;
				}
				try {
					JSONObject json = new JSONObject(responseString);
					String data = json.getString("data");
					if("succeed".equals(data)) {
						handleResult(true);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				handleResult(false);
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String responseString, Throwable arg3) {
				LogUtil.debug("设置发送短信", ""+responseString);
				handleResult(false);
			}
		});
	}

	/**
	 * Joins the mobiles with commas and skips null values and values of one character or less.
	 * Mobiles A and B give "A,B", and no usable mobiles give an empty string.
	 */
	private String getMobiles() {
		String result = "";
		for (ClassNoticeReceiver receiver : selectedReceivers) {
			String mobile = receiver.getMobile();
			if(mobile != null && mobile.length() > 1)
				result += mobile + ",";
		} 
		if(result.length() > 1) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * Runs for both error and warning messages, including validation errors, and puts the header
	 * and overlay back to their idle state.
	 */
	private void onTweetPublishedFailed() {
		initTitle();
		headerView.getRivBack().setVisibility(View.VISIBLE);
		ivLoading.clearAnimation();
		vLoading.setVisibility(View.GONE);
	}

	private void initTitle(){
		if (viewType == ViewType.TWEET_PUB_NOTIFACATION) {
			headerView.setTitle(R.string.view_tweet_publish_title_notifacation);
		} else if (viewType == ViewType.TWEET_PUB_NOTE) {
			headerView.setTitle(R.string.view_tweet_publish_title_note);
		} else if(viewType == ViewType.TWEET_PUB_HOMEWORK) {
			headerView.setTitle(R.string.view_tweet_publish_title_homework);
		}
	}
	
	private void initGradeList() {
		if (!CollectionUtils.isEmpty(gradeList)) {
			for (TagItem item : gradeList) {
				item.setSelected(false);
			}
		}
	}
	
	/**
	 * Goes through the handler, so both worker threads and UI listeners can call it. When called
	 * from the UI thread, the toast appears after the current event finishes.
	 */
	private void sendErrorMessage(String message) {
		Message msg = new Message();
		msg.what = VIEW_STATE_TWEET_ERROR;
		msg.obj = message;
		tweetPubHandler.sendMessage(msg);
	}
	
	private void sendWarningMessage(String message) {
		Message msg = new Message();
		msg.what = VIEW_STATE_WARNING;
		msg.obj = message;
		tweetPubHandler.sendMessage(msg);
	}
	
	private void showWarningMessage(String message) {
		FoxToast.showWarning(TweetPubView.this, message, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Clears the app-wide subject and grade caches so the next form fetches fresh lists. Picture
	 * state in Bimp and the receiver checkbox configs, stored under view ids as strings, are
	 * removed too. Which config keys go depends on isAdmin.
	 */
	@Override
	protected void onDestroy() {
		vVoice.unbindListener();
		if(dialogCourse != null) {
			dialogCourse.dismiss();
			dialogCourse = null;
		}
		
		if(dialogDeleteWarning != null) {
			dialogDeleteWarning.dismiss();
			dialogDeleteWarning = null;
		}
		
		if(dialogSubject != null) {
			dialogSubject.dismiss();
			dialogSubject = null;
		}
		
		if(dialogClassroom != null) {
			dialogClassroom.dismiss();
			dialogClassroom = null;
		}
		
		if(appContext.getSubjectList() != null) {
			appContext.getSubjectList().clear();
		}
		
		if(appContext.getGradeList() != null) {
			appContext.getGradeList().clear();
		}
		
		if(courseList != null) {
			courseList.clear();
		}
		
		if(classroomList != null) {
			classroomList.clear();
		}
		
		selectedClassrooms = null;
		selectedCourse = null;
		selectedReceiverMap = null;
		selectedSubject = null;
		Bimp.destory();

		SettingManager setting = AppContext.getInstance().getSettingManager();
		if (isAdmin) {
			setting.removeConfigs(String.valueOf(R.id.notifacation_receiver_checkbox_teacher),
					String.valueOf(R.id.notifacation_receiver_checkbox_parent),
					String.valueOf(R.id.notifacation_receiver_checkbox_student),
					String.valueOf(R.id.all_receiver_checkbox),
					String.valueOf(R.id.all_receiver_role_checkbox),
					String.valueOf(R.id.all_receiver_grade_checkbox));
		} else {
			setting.removeConfigs(String.valueOf(R.id.teacher_check),
					String.valueOf(R.id.student_check),
					String.valueOf(R.id.parent_check),
					String.valueOf(R.id.all_receiver_checkbox));
		}

		super.onDestroy();
	}

	/**
	 * The back key first closes an open fragment such as the recorder or the receiver picker. Next
	 * it shows the discard dialog when anything was entered, and otherwise it leaves as usual.
	 * Other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopAudio();
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			// 有打开的Fragment时先关闭它
			if (fragment != null) {
				getSupportFragmentManager().popBackStack();
			} else if ((selectedReceiverMap != null && selectedReceiverMap.size() > 0) || !StringUtils.isEmpty(etTitle.getText().toString())
					|| !StringUtils.isEmpty(etContent.getText().toString()) 
					|| !StringUtils.isEmpty(etSubject.getText().toString()) 
					|| !StringUtils.isEmpty(etClassroom.getText().toString()) 
					|| !StringUtils.isEmpty(etCourse.getText().toString()) 
					|| hasPicture() || hasVoice()) {
				dialogDeleteWarning.show();
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

    /**
     * Role buffer set by onFinishSelected and sent by AdminPublishNotification. noticeType goes
     * with the success message and is checked before the item is passed to the observers.
     */
    private StringBuffer roles = new StringBuffer();
    private int noticeType = 1;

    /**
     * Rebuilds the receiver map from gradeList. A selected grade goes in whole. Otherwise each
     * checked class inside that grade is added as a new TagItem that carries the grade name, keyed
     * by the class id.
     */
    @Override
    public void onFinishSelected(StringBuffer roles, String receivers, boolean isAll) {
        this.roles = roles;
        isSelectAll = isAll;

        selectedReceiverMap.clear();
        for (TagItem tagItem : gradeList) {
            if (tagItem.isSelected()) {
                selectedReceiverMap.put(tagItem.getId(), tagItem);
            } else {
                if (tagItem == null || tagItem.getClazzs() == null) {
                    continue;
                } else {
                    for (ClassNoticeReceiver childItem : tagItem.getClazzs()) {
                        if (childItem.isChecked()) {
                            TagItem tmpTagItem = new TagItem(childItem.getId(), childItem.getName());
                            tmpTagItem.setGradeName(tagItem.getName());
                            selectedReceiverMap.put(childItem.getId(), tmpTagItem);
                        }
                    }
                }
            }
        }
        flushView(receivers);
    }

	/**
	 * Gson serializes this class for the SMS request, so renaming a field changes the JSON key the
	 * server receives.
	 */
	public static class MsgModel {
		private String mobile;
		private long templateid;
		private TemplateParams templateparams;

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public long getTemplateid() {
			return templateid;
		}

		public void setTemplateid(long templateid) {
			this.templateid = templateid;
		}

		public TemplateParams getTemplateparams() {
			return templateparams;
		}

		public void setTemplateparams(TemplateParams templateparams) {
			this.templateparams = templateparams;
		}


		public static class TemplateParams{
			private String content;
			private String teacher;

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getTeacher() {
				return teacher;
			}

			public void setTeacher(String teacher) {
				this.teacher = teacher;
			}
		}
	}

	/**
	 * Set by onFinishSelected. It decides whether adminPublishNotification can show the confirm
	 * dialog.
	 */
	private boolean isSelectAll = false;
    private EmojiFilter2 filter2 = new EmojiFilter2();

	/**
	 * A new dialog is built on each click. Clearing the text fires the TextWatcher, so the counter
	 * goes back to the full limit.
	 */
	private void showClearWordsDialog() {
		dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title,
														  R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etContent.setText("");
			}
		}).
		setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();
			}
		})
		.setPositiveButtonText(R.string.confirm)
		.setNegativeButtonText(R.string.cancel);
		dialogClearWordsWarning.show();
	}
}
