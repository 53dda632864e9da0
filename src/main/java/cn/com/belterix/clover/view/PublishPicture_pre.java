/*
 * Screen for publishing pictures with a short text to a class album. Selected photos live in the
 * static lists of Bimp: the grid adapter shows them, and both onDestroy and the discard dialog
 * clear them. The target album comes from the launching intent, a new intent, the ChooseClassAlbum
 * result or the album dialog. The header's upload button first checks that an album and pictures
 * exist, then runs an upload task. On success, its listener raises the album's count and latest
 * resource id, broadcasts the album and finishes. Listeners are built in the constructor, so they
 * exist before onCreate wires them to views.
 */
package cn.com.belterix.clover.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.UploadPicturesModle;
import cn.com.belterix.clover.album.task.BaseTask.TaskListener;
import cn.com.belterix.clover.album.task.FindPowerAlbumTask;
import cn.com.belterix.clover.album.task.FindUploadPicturesTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.EmotionSelector.EmotionActionListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.HeaderView.OnButtonClickListener;

import com.torrevio.view.BaseActivity;
import com.elrazo.multiselectalbum.AlbumFileUtils;
import com.elrazo.multiselectalbum.Bimp;
import com.elrazo.multiselectalbum.GridAdapter;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.elrazo.multiselectalbum.PhotoActivity;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 发布图片
 */
public class PublishPicture_pre extends BaseActivity {
	/**
	 * Path returned when the camera is launched. onActivityResult adds it to the picture lists
	 * after a RESULT_OK camera result, so it must hold the most recent launch's path.
	 */
	private String path = "";
	@Bind(R.id.view_note_publish_emotion)
	RotateImageView rivEmotion;
	@Bind(R.id.view_note_publish_keyboard)
	RotateImageView rivKeyboard;
	@Bind(R.id.view_note_publish_words)
	EditText etWords;
	@Bind(R.id.noScrollgridview)
	GridView photoGrid;
	@Bind(R.id.view_note_publish_words_left)
	Button btnClearWords;

	private EmotionSelector emotionSelector;
	private FindPowerAlbumTask findPowerAlbumTask;
	private TaskManager taskManager;
	/**
	 * Intent extra key used twice: to read a preselected album in onCreate, and to attach the
	 * updated album to the broadcast after upload.
	 */
	private final String ALBUM = "album";
	// 选择班级相册
	public static final int RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM = 0x18;

	//返回弹出框 ,确认信息
	private FoxConfirmDialog dialogClearWordsWarning;
	private FoxConfirmDialog dialogDeleteWarning;
	private InputMethodManager imm;
	private GridAdapter adapter;
	private HeaderView headerView;
	private LoadingWindow loadingWindow;
	@Bind(R.id.view_note_publish_voice_tag)
	TextView uptoTextView;
	@Bind(R.id.view_note_publish_voice_arrow)
	ImageView arrowImageView;
	@Bind(R.id.view_note_publish_voice)
	LinearLayout uptoLinearLayout;
	/**
	 * Album the pictures go to. It is null until set from the launching intent, a new intent, the
	 * chooser result or the album dialog, and isCanpublish refuses to upload while it is null.
	 */
	AlbumModel albumModel;
	private AppContext appContext;
	/**
	 * Albums gathered by the album task listener. An album equal to one already present is not
	 * added again.
	 */
	private List<AlbumModel> albumModels = new ArrayList<AlbumModel>();
	AlbumDialog albumDialog;

	/**
	 * Opens the emotion panel, swaps the emotion icon for the keyboard icon, and hides the soft
	 * keyboard so both are not on screen together.
	 */
	private OnClickListener  EmotionListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showEmotion();
			// 隐藏输入法
			imm.hideSoftInputFromWindow(etWords.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			emotionSelector.show();
		}
	};

	/**
	 * Reverse of EmotionListener: restores the emotion icon, closes the panel and asks the input
	 * method to show the keyboard for etWords.
	 */
	private OnClickListener  KeyboardListener  = new OnClickListener() {

		@Override
		public void onClick(View v) {
			hideEmotion();
			// 显示输入法
			imm.showSoftInput(etWords, 0);
			emotionSelector.hide();
		}
	};
	private OnClickListener pululishClickListener;

	private FindUploadPicturesTask findUploadPicturesTask;

	private EmotionActionListener emotionActionListener = new EmotionActionListener() {

		@Override
		public void onEmotionSelect(SpannableString emotion) {
			// Inserts at the selection start, so with a selection the selected text is kept and
			// the emotion goes in front of it.
			etWords.getText().insert(etWords.getSelectionStart(), emotion);
		}

		// 删除光标前的整个表情标签或单个字符
		@Override
		public void onEmotionDelete() {
			int pos = etWords.getSelectionStart();
			String text = etWords.getText().toString();
			if (pos > 0) {
				// backword is the one character just before the cursor; pos > 0 makes pos - 1 a
				// valid index.
				String backword = text.substring(pos - 1, pos);
				// Searches backward for the nearest '['. Example: text "hi[smile]" with the cursor
				// at 9 gives backword "]" and start 2, so delete(2, 9) removes "[smile]" in one
				// step.
				int start = text.lastIndexOf("[", pos - 1);
				if ("]".equals(backword) && start >= 0) {
					int end = pos;
					etWords.getText().delete(start, end);
				} else {
					// With no closing bracket, or no '[' before the cursor, only one character is
					// removed. At pos 0 nothing happens.
					etWords.getText().delete(pos - 1, pos);
				}
			}
		}

		@Override
		public void onBlankEmotionSelect() {

		}
	};


	//跳转到详细
	private OnItemClickListener  photoItemClickListener = new OnItemClickListener() {

		// Pop-up is created on the first tap of the add cell and reused afterwards.
		BottomPopuWindow window;
		private OnItemClickListener popItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 of the pop-up opens the camera and row 1 the picture picker, following the
				// order of the takePicOps array. Any other row only closes the window.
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
		};

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			imm.hideSoftInputFromWindow(etWords.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			hideEmotion();
			// A position equal to Bimp.bmp.size() lies past the last selected bitmap and is
			// treated as the add cell. Smaller positions go to PhotoActivity as the ID extra.
			if (position == Bimp.bmp.size()) {
				// 照相或者从手机相册取照片
				if (window == null) {
					window = new BottomPopuWindow(PublishPicture_pre.this, view);
					List<String> ops = Arrays.asList(getResources()
							.getStringArray(R.array.takePicOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
			} else {
				Intent intent = new Intent(PublishPicture_pre.this,
						PhotoActivity.class);
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		}
	};

	//返回
	private OnButtonClickListener backClickListener = new OnButtonClickListener() {

		@Override
		public boolean onClick(View view) {
			// Finishes at once only when Bimp.drr is empty and the text is empty; otherwise it
			// asks before discarding. Returning true marks the click as handled.
			if (Bimp.drr.size() <= 0 && etWords.length() <= 0) {
				finish();
			} else {
				dialogDeleteWarning.show();
			}
			return true;
		}
	};

	private OnClickListener clickListener;

	private OnItemClickListener  itemPopClickListener;

	private TaskListener<List<AlbumModel>> albumTaskListener;

	private TaskListener<UploadPicturesModle> uploadTaskListener;

	@Override
	protected void onNewIntent(Intent intent) {
		// The grid is refreshed from Bimp for every new intent. The album label changes only if
		// the intent carries albumModel_new.
		adapter.update();
		if (intent.getSerializableExtra("albumModel_new") != null) {
			albumModel = (AlbumModel) intent
					.getSerializableExtra("albumModel_new");
			// Students see only the album name. Other roles see the class name and the album name
			// joined by " >> ".
			if ("student".equals(appContext.getHost().getRole())) {
				uptoTextView.setText(albumModel.getName());
			} else {
				uptoTextView.setText(albumModel.getClassFullName() + " >> "
						+ albumModel.getName());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Handles two kinds of result. A camera shot arrives as RESULT_OK with REQUEST_CAMERA. A
		// chosen album arrives with the result code RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM and its
		// album in the model extra.
		if (resultCode == RESULT_OK) {
			// 拍照后的回调
			if (requestCode == UIhelper.REQUEST_CAMERA) {
				// At most nine paths are kept, so a shot taken with nine already selected is not
				// added. Each accepted path goes into both drr and oriCameraPaths.
				if (Bimp.drr.size() < 9) {
					Bimp.drr.add(path);
					Bimp.oriCameraPaths.add(path);
					adapter.update();
				}
			}
		} else if (resultCode == RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM) {
			albumModel = (AlbumModel) data.getSerializableExtra("model");
			uptoTextView.setText(albumModel.getClassFullName() + " >> "
					+ albumModel.getName());

		}
	}

	private void startActionCamera() {
		path = UIhelper.startActionCamera(PublishPicture_pre.this,"start_from_pub");
	}

	private void startTakePicture() {
		UIhelper.startTakePicture(PublishPicture_pre.this,"start_from_pub");
	}

	/**
	 * Registers the album task with the shared TaskManager before running it, so cancelAll in
	 * onDestroy reaches it. Its results go to albumTaskListener.
	 */
	private void initAlbumTask() {
		findPowerAlbumTask = new FindPowerAlbumTask(this);
		taskManager.addObserver(findPowerAlbumTask);
		findPowerAlbumTask.setTaskListener(albumTaskListener);
		findPowerAlbumTask.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.publish_picture);
		// Opens the picture picker as soon as the layout is set, before the rest of the screen is
		// wired.
		startTakePicture();
		appContext = (AppContext) getApplicationContext();
		taskManager = TaskManager.getInstance();
		// A caller-supplied album fixes the target: the label shows it, the arrow is hidden and
		// the row stops responding. Without one, tapping the row opens ChooseClassAlbum for a
		// result.
		albumModel = (AlbumModel) getIntent().getSerializableExtra(ALBUM);
		if (albumModel != null) {
			String upto;
			// Example: class "Class 3" and album "Trip" give "Class 3>>Trip"; with a null class
			// name, only "Trip" is shown.
			upto = albumModel.getClassFullName() == null ? albumModel.getName()
					: albumModel.getClassFullName() + ">>"
							+ albumModel.getName();
			uptoTextView.setText(upto);
			arrowImageView.setVisibility(View.GONE);
			uptoLinearLayout.setClickable(false);
		} else {
			// 首先选择班级相册
			uptoLinearLayout.setOnClickListener(clickListener);
		}

		rivEmotion.setOnClickListener(EmotionListener);
		rivKeyboard.setOnClickListener(KeyboardListener);
		emotionSelector = new EmotionSelector(this);
		emotionSelector.onCreate(savedInstanceState);
		emotionSelector.setEmotionActionListener(emotionActionListener);
		headerView = new HeaderView(this);
		headerView.setOnButtonClickListener(backClickListener);
		headerView.onCreate(savedInstanceState);
		headerView.getOperateTextView().setVisibility(View.VISIBLE);
		headerView.getOperateTextView().setText(R.string.headerview_upload_text);
		headerView.getOperateTextView().setOnClickListener(pululishClickListener);
		headerView.setTitle(R.string.publish_photo_title);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(photoItemClickListener);
		// Label shows 300 minus the current text length. The TextWatcher below recomputes it on
		// every change.
		btnClearWords.setText(getString(R.string.view_note_publish_words_left, 300 - etWords.getText().toString().length()));
		btnClearWords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The clear dialog is shown only when there is text to clear.
				if (!StringUtils.isEmpty(etWords.getText().toString())) {
					dialogClearWordsWarning.show();
				}
			}
		});
		// LengthFilter caps the text at the same 300 used for the characters-left label.
		InputFilter[] filters = {new InputFilter.LengthFilter(300)};
		etWords.setFilters(filters);
		etWords.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				btnClearWords.setText(getString(R.string.view_note_publish_words_left, 300 - etWords.getText().toString().length()));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				s.length();
			}
		});
		// Tapping or focusing the text box closes the emotion panel.
		etWords.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideEmotion();
			}
		});

		etWords.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hideEmotion();
				}
			}
		});

		// The positive button empties etWords, which also resets the counter through the
		// TextWatcher.
		dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				etWords.setText("");
			}
		}).setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogClearWordsWarning.hide();
					}
				}).setPositiveButtonText(R.string.confirm)
				.setNegativeButtonText(R.string.cancel);
		//返回时图片尚未发送提示
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		// The positive button clears the static picture state in Bimp before finishing, so the
		// discarded selection is not left behind in those lists.
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bimp.destory();
				finish();
			}
		}).setOnNegativeButtonClickListener(
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialogDeleteWarning.hide();
					}
				});

	}

	private void showEmotion() {
		emotionSelector.show();
		rivEmotion.setVisibility(View.GONE);
		rivKeyboard.setVisibility(View.VISIBLE);
	}

	private void hideEmotion() {
		emotionSelector.hide();
		rivEmotion.setVisibility(View.VISIBLE);
		rivKeyboard.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emotion panel and consumes the key. Otherwise the confirm
		// dialog appears when pictures are selected and consumes the key as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (emotionSelector.isVisible()) {
				hideEmotion();
				return true;
			} else {
				if (Bimp.drr.size() > 0) {
					dialogDeleteWarning.show();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Clears the picture state in Bimp and cancels every task registered with TaskManager.
		Bimp.destory();
		taskManager.cancelAll();
	}

	/**
	 * Builds the dialog labels as class name + ">>" + album name, leaving out albums whose uid is
	 * "-1".
	 */
	private List<String> getClassnames() {
		List<String> className = new ArrayList<String>();
		for(int i=0;i<albumModels.size();i++){
			if(!"-1".equals(albumModels.get(i).getUid())){
			className.add(albumModels.get(i).getClassFullName() + ">>"
					+ albumModels.get(i).getName());
			}
		}
		return className;
	}

	/**
	 * A new AlbumDialog is made on each call and filled from getClassnames. Row taps go to
	 * itemPopClickListener.
	 */
	private void selectAlbum() {
		albumDialog=new AlbumDialog(PublishPicture_pre.this);
		albumDialog.setTitle(R.string.class_album_select);
		albumDialog.setAdapter(getClassnames());
		albumDialog.setListViewItemListern(itemPopClickListener);
		albumDialog.show();

	}

	/**
	 * These listeners refer to this activity's fields and methods. They are created here so
	 * onCreate and the tasks can use them.
	 */
	public PublishPicture_pre() {
		clickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PublishPicture_pre.this,ChooseClassAlbum.class);
				startActivityForResult(intent, RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM);
			}
		};
		pululishClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// isCanpublish also disables the upload button, and both upload callbacks enable
				// it again. The task receives the album id, the text and the file list from
				// AlbumFileUtils.fillListInDrr.
				if (isCanpublish()) {
					loadingWindow = new LoadingWindow(PublishPicture_pre.this, v);
					loadingWindow.show();
					initUploadTask(String.valueOf(albumModel.getId()),etWords.getText().toString(),AlbumFileUtils.fillListInDrr(appContext));
				}
			}
		};
		itemPopClickListener=new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				albumDialog.dismiss();
				// The tapped row position is used directly as an index into albumModels.
				albumModel = albumModels.get(position);
				uptoTextView.setText(albumModels.get(position).getClassFullName()
						+ ">>" + albumModels.get(position).getName());

			}
		};
		albumTaskListener=            new TaskListener<List<AlbumModel>>() {
			@Override
			public void onSucess(List<AlbumModel> result) {
				loadingWindow.dismiss();
				if (!CollectionUtils.isEmpty(result)) {
					for (AlbumModel album : result) {
						// contains uses AlbumModel equality, so repeated loads do not add the same
						// album twice.
						if (!albumModels.contains(album)) {
							albumModels.add(album);
						}
					}
					selectAlbum();
				} else {
					FoxToast.showToast(PublishPicture_pre.this,R.string.class_pictures_nopicture, Toast.LENGTH_LONG);
				}
			}
			@Override
			public void onFailed(AlbumConnectException exception) {
				loadingWindow.dismiss();
				// The warning shows the message of the exception's cause.
				FoxToast.showWarning(PublishPicture_pre.this, exception.getCause()
						.getMessage(), 1);
			}
		};
		uploadTaskListener =new TaskListener<UploadPicturesModle>() {

			@Override
			public void onSucess(final UploadPicturesModle result) {
				loadingWindow.dismiss();
				headerView.getOperateTextView().setEnabled(true);
				// A successful result updates and broadcasts the album, which also finishes the
				// screen. An unsuccessful one shows the returned message and leaves the screen
				// open.
				if(result.isSuccess()){
					FoxToast.showToast(PublishPicture_pre.this,R.string.class_pictures_upload_suc, Toast.LENGTH_LONG);
					broadCast(result);
				}else{
					FoxToast.showToast(PublishPicture_pre.this, result.getMessage(), Toast.LENGTH_LONG);
				}
			}

			// Finds the largest returned resource id and the new count, stores both on albumModel
			// and broadcasts it only within this package. Example: count "5" with ids "12", "40",
			// "31" gives count 8 and resource id 40.
			private void broadCast(UploadPicturesModle result) {
				long maxId = 0;
				for (int i = 0; i < result.getResourceIds().size(); i++) {
					if (Long.valueOf(result.getResourceIds().get(i)) > maxId) {
						maxId = Long.valueOf(result.getResourceIds().get(i));
					}
				}
				int count = 0;
				// A missing or non-numeric count is treated as 0.
				if (!StringUtils.isEmpty(albumModel.getCount())) {
					try {
						count = Integer.valueOf(albumModel.getCount());
					} catch (Exception e) {
					}
				}
				count = count + result.getResourceIds().size();
				albumModel.setCount(String.valueOf(count));
				albumModel.setResourceId(String.valueOf(maxId));
				Intent intent = new Intent();
				intent.putExtra("broadCast", 3);
				intent.putExtra(ALBUM, albumModel);
				intent.setAction("cn.com.belterix.Album_create");
				intent.setPackage(getPackageName());
				sendBroadcast(intent);
				finish();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				headerView.getOperateTextView().setEnabled(true);
				FoxToast.showWarning(PublishPicture_pre.this ,R.string.class_pictures_upload_fail, Toast.LENGTH_LONG);
				loadingWindow.dismiss();
			}
		};
	}
	/**
	 * Checks the album first, then the selected bitmaps, and warns about the first one missing.
	 * Only when both exist does it disable the upload button and return true.
	 */
	private boolean isCanpublish() {
		boolean isCan = false;
		if (albumModel == null) {
			FoxToast.showWarning(this, R.string.class_album_select, Toast.LENGTH_LONG);
		} else if (CollectionUtils.isEmpty(Bimp.bmp)) {
			FoxToast.showWarning(this, R.string.class_picture_selectno, Toast.LENGTH_LONG);
		} else {
			headerView.getOperateTextView().setEnabled(false);
			isCan = true;
		}
		return isCan;
	}
	/**
	 * Passes the album id, description and files in that order. The result reaches
	 * uploadTaskListener.
	 */
	private void initUploadTask(String albumId,String desc,List<File> files) {
		findUploadPicturesTask = new FindUploadPicturesTask(this);
		findUploadPicturesTask.setTaskListener(uploadTaskListener);
		findUploadPicturesTask.execute(albumId, desc, files);

	}
}
