/*
 * Screen that collects up to nine pictures into the shared Bimp selection, optional text of at
 * most 300 characters with emoticons, and then uploads them. The model field picks the path taken
 * by the header button: MODEL_PIC sends the album id, text and files through
 * FindUploadPicturesTask and broadcasts the updated album, while MODEL_FILE turns every selected
 * path into a ClassFileDTO for the remote manager and opens the download list. When the
 * KEY_UPLOAD_CLASS_PIC_TYPE_TEACHER_FILE extra is set, the text area is hidden and a class picker
 * fills classList, from which the target class ids are derived. Leaving the screen or destroying
 * it clears the Bimp selection, so a later screen starts empty.
 */
package com.iflytek.eclass.views;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ListDialogAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.UploadPicturesModle;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindUploadPicturesTask;
import cn.com.belterix.clover.album.task.GetClassOfTeacherTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.dialog.classFileDialog;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.clover.service.ClassFileTaskService;
import cn.com.belterix.clover.widget.BottomPopuWindow;
import cn.com.belterix.clover.widget.EmotionSelector;
import cn.com.belterix.clover.widget.EmotionSelector.EmotionActionListener;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.iflytek.utilities.ClassAlbumUploadHelper;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 发布图片
 */
public class JXTPublishPicture extends InsideActivity {

	@Bind(R.id.edit_space)
	LinearLayout edit_space;
	
	@Bind(R.id.view_note_publish_emotion)
	RotateImageView rivEmotion;
	
	@Bind(R.id.view_note_publish_keyboard)
	RotateImageView rivKeyboard;
	
	@Bind(R.id.view_note_publish_words)
	EditText etWords;

	@Bind(R.id.picModel)
	RadioButton picModel;
	@Bind(R.id.fileModel)
	RadioButton fileModel;
	/**
	 * Values stored in model; pululishClickListener takes the album upload only when model equals
	 * MODEL_PIC and the file upload for anything else.
	 */
	static final int MODEL_PIC = 0;
	static final int MODEL_FILE = 1;

	@Bind(R.id.noScrollgridview) GridView photoGrid;
	/**
	 * Renders the current picture selection in photoGrid; update() is called again whenever the
	 * selection may have changed, such as after the camera returns or in onNewIntent.
	 */
	private GridAdapter adapter;
	@Bind(R.id.view_note_publish_words_left) Button btnClearWords;
	/*
	 * image
	 */
	private String path = "";

	private EmotionSelector emotionSelector;
	private InputMethodManager imm;

	@Bind(R.id.view_note_publish_voice) LinearLayout uptoLinearLayout;
	@Bind(R.id.view_note_publish_voice_tag) TextView uptoTextView;
	private final String ALBUM = "album";
	String classId;

	private FoxConfirmDialog dialogClearWordsWarning;

	private FoxConfirmDialog dialogDeleteWarning;
	@Bind(R.id.modelGroup) RadioGroup modelGroups;
	private LoadingWindow loadingWindow;
	AlbumModel albumModel;

	private List<AlbumModel> albumModels = new ArrayList<AlbumModel>();
	private HeaderView headerView;
	private FindUploadPicturesTask findUploadPicturesTask;
	private TaskManager taskManager;

	AlbumDialog albumDialog;
	/**
	 * 切换上传模式
	 */
	int model;
	
	/**
	 * True when the starting intent asks for the class-file layout; onCreate then hides edit_space
	 * and shows the class picker, and upLoadFiles takes classId from the picker instead of from
	 * the intent.
	 */
	private boolean hide_ui = false;
	/**
	 * Refreshes the grid first because the selection can change while another screen is on top.
	 * When an albumModel_new extra is present it becomes the upload target; students and parents
	 * see the class level and name passed in the starting intent, other roles see the album's own
	 * class full name.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		adapter.update();
		if (intent.getSerializableExtra("albumModel_new") != null) {
			albumModel = (AlbumModel) intent
					.getSerializableExtra("albumModel_new");
			if("student".equals(appContext.getHost().getRole()) || "parent".equals(appContext.getHost().getRole()))
				uptoTextView.setText(studentClassLevel + studentClassName + " >> "
						+ albumModel.getName());
			else{
				uptoTextView.setText(albumModel.getClassFullName() + " >> "
						+ albumModel.getName());
			}
		}
		
	}

	/**
	 * A successful camera result appends the captured path only while fewer than nine entries are
	 * selected: with 8 entries the photo becomes the ninth, with 9 it is dropped. The path comes
	 * from the field set by startActionCamera.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == UIhelper.REQUEST_CAMERA) {
				if (Bimp.drr.size() < 9) {
					Bimp.drr.add(path);
					Bimp.oriCameraPaths.add(path);
					adapter.update();
				}
			}
		} else {
			// When the result is not RESULT_OK and the result code equals
			// RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM, the model extra becomes the target album and
			// its label is shown.
			if (resultCode == RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM) {
				albumModel = (AlbumModel) data.getSerializableExtra("model");
				uptoTextView.setText(albumModel.getClassFullName() + " >> "
						+ albumModel.getName());
			}
		}
	}
	
	public static final int RERUESTCODE_FROM_CHOOSE_CLASS_ALBUM = 24;
	/**
	 * Keeps the output path returned by UIhelper so onActivityResult can add that file to the
	 * selection once the camera returns.
	 */
	private void startActionCamera() {
		path = UIhelper.startActionCamera(this,
				"start_from_upload");
	} 

	private void startTakePicture() {
		UIhelper.startTakePicture(this, "start_from_upload");
	}

	/**
	 * appContext is assigned here before the role checks further down read it, and the listeners
	 * are wired before the radio buttons are checked, so that checking them reaches the group
	 * listener.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		setContentView(R.layout.jxt_publish_picture);
		appContext = (AppContext) getApplicationContext();
		taskManager = TaskManager.getInstance();

		classId = getIntent().getStringExtra(
				"key_class_id");
		
		studentClassName = getIntent().getStringExtra("studentClassName");
		studentClassLevel = getIntent().getStringExtra("studentClassLevel");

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
		headerView.getOperateTextView().setOnClickListener(
				pululishClickListener);
		headerView.setTitle(R.string.publish_photo_title);

		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(photoItemClickListener);
		
		// Shows the remaining characters out of 300, e.g. 12 typed characters give 288. The
		// LengthFilter below caps the text at the same 300, so the count never goes below zero.
		btnClearWords.setText(getString(R.string.view_note_publish_words_left, 
				300 - etWords.getText().toString().length()));
		btnClearWords.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				if(!StringUtils.isEmpty(etWords.getText().toString()))
					dialogClearWordsWarning.show();
			}
		});
		InputFilter[] filters = new InputFilter[1];  
        filters[0] = new InputFilter.LengthFilter(300);  
        etWords.setFilters(filters);  
        
		// Only onTextChanged does work: it recomputes the remaining-characters label after each
		// edit, including edits from emoticon insertion and deletion.
		etWords.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence text, int start, int before,
					int count) {
				btnClearWords.setText(getString(R.string.view_note_publish_words_left, 
						300 - etWords.getText().toString().length()));
			}

			public void beforeTextChanged(CharSequence text, int start,
					int count, int after) {

			}

			public void afterTextChanged(Editable editable) {
				editable.length();
			}
		});
		etWords.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) {
				hideEmotion();
			}
		});
		etWords.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) hideEmotion();
			}
		});
		
		// Confirmation shown by the clear button; confirming empties etWords, which in turn resets
		// the counter through the TextWatcher.
		dialogClearWordsWarning = new FoxConfirmDialog(this, R.string.view_note_publish_words_clear_title, R.string.view_note_publish_words_clear_content);
		dialogClearWordsWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				etWords.setText("");//清除文本框
			}
		})
		.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialogClearWordsWarning.hide();  
			}
		})
		.setPositiveButtonText(R.string.confirm)
		.setNegativeButtonText(R.string.cancel);
		
		//关闭前warning
		dialogDeleteWarning = new FoxConfirmDialog(this, R.string.sys_exit_title, R.string.view_tweet_publish_back_warning);
		// Confirming the exit warning discards the shared picture selection before finishing, so
		// the next upload screen does not inherit it.
		dialogDeleteWarning.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				Bimp.destory();
				finish();
			}
		})
		.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				dialogDeleteWarning.hide();  
			}
		});
		
		// Only teachers get the mode switch: picture mode shows the album row, file mode hides it.
		// For other roles updateArea is hidden and no listener is attached.
		if(appContext.getHost().isTeacher()) {
			modelGroups.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int id) {
					switch (id) {
					case R.id.picModel:
						uptoLinearLayout.setVisibility(View.VISIBLE);
						headerView.setTitle(R.string.upload_picture);
						model = MODEL_PIC;
						break;
					case R.id.fileModel:
						uptoLinearLayout.setVisibility(View.GONE);
						headerView.setTitle(R.string.upload_file);
						model = MODEL_FILE;
						break;
					}
				}
			});
		}else {
			updateArea.setVisibility(View.GONE);
		}
		// For teachers, checking fileModel fires the group listener, which sets model to
		// MODEL_FILE and hides the album row. For other roles nothing reacts, so model keeps its
		// default 0, which is MODEL_PIC. picModel is hidden, so this group shows no picture-mode
		// option.
		fileModel.setChecked(true);
		picModel.setChecked(false);
		fileModel.setVisibility(View.VISIBLE);
		picModel.setVisibility(View.GONE);
		
		hide_ui = getIntent().getBooleanExtra(
				"KEY_UPLOAD_CLASS_PIC_TYPE_TEACHER_FILE",
				false);
		
		if (hide_ui) {
			edit_space.setVisibility(View.GONE);
			initClassSelect();
		} else {
			selectClassName.setVisibility(View.GONE);
		}
	}
	
	@Bind(R.id.updateArea) View updateArea;
	@Bind(R.id.class_name) View selectClassName;
	@Bind(R.id.class_file_classname) TextView name;
	private String studentClassName;
	private String studentClassLevel;
	
	/**
	 * The first tap has no classes yet, so it shows a loading window and calls loadClassrooms;
	 * later taps reopen the dialog over the cached classList. The adapter is built over the same
	 * classList instance, so the clear and addAll done in loadClassrooms reach it without a new
	 * adapter.
	 */
	private void initClassSelect() {
		selectClassName.setVisibility(View.VISIBLE);
		selectClassName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!CollectionUtils.isEmpty(classList)) {
					adtClass.setTag();
					adtClass.notifyDataSetChanged();
					dialogClass.show();
				} else {
					loadingWindow = new LoadingWindow(JXTPublishPicture.this, v);
					loadingWindow.show();
					loadClassrooms();
				}
			}

		});
		adtClass = new ListDialogAdapter(classList, true,
				JXTPublishPicture.this);
		dialogClass = new classFileDialog(this, adtClass);
		dialogClass.setOnItemClickListener(dialogItemClickListener);
		// On confirm the chosen classes are written into name through getClassName; on cancel the
		// adapter restores its tags before they are cleared.
		dialogClass
				.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						adtClass.clearTag();
						name.setText(getClassName());
					}
				});
		dialogClass
				.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						adtClass.setCancleTag();
						adtClass.clearTag();
					}
				});
	}

	private List<TagItem> classList = new ArrayList<TagItem>();
	private ListDialogAdapter adtClass;

	/**
	 * Joins the titles of the selected classes with "、" and drops the trailing separator, e.g.
	 * selected A and B give "A、B". With no classes loaded, or none selected, it returns the
	 * select-class prompt.
	 */
	private String getClassName() {
		if (CollectionUtils.isEmpty(classList))
			return getString(R.string.classfile_select_class);

		StringBuffer className = new StringBuffer();
		for (TagItem s : classList) {
			if (s.isSelected()) {
				className.append(s.getTitle()).append("、");
			}
		}
		int end = className.lastIndexOf("、");
		if (end > -1)
			className = new StringBuffer(className.substring(0, end));

		String classNameW = "";
		if (!StringUtils.isEmpty(className.toString()))
			classNameW = className.toString();
		else
			classNameW = getString(R.string.classfile_select_class);

		return classNameW;
	}

	private classFileDialog dialogClass;

	/**
	 * A task still RUNNING is cancelled before a new one starts, so only the latest result fills
	 * the list. An empty success only dismisses the loading window and leaves classList and the
	 * dialog untouched; a failure also shows a network-error toast.
	 */
	private void loadClassrooms() {
		if (loadClassTask != null
				&& loadClassTask.getStatus() == AsyncTask.Status.RUNNING) {
			loadClassTask.cancel(true);
		}

		loadClassTask = new GetClassOfTeacherTask(JXTPublishPicture.this);
		loadClassTask
				.setTaskListener(new BaseTask.TaskListener<List<TagItem>>() {
					public void onSucess(List<TagItem> success) {
						loadingWindow.dismiss();
						if (success.size() == 0) {
							return;
						}
						classList.clear();
						classList.addAll(success);
						dialogClass.notifyDataSetChanged();

						adtClass.setTag();

						dialogClass.show();
					}

					public void onFailed(AlbumConnectException e) {
						loadingWindow.dismiss();
						FoxToast.showException(getApplicationContext(),
								R.string.ex_network_error, Toast.LENGTH_SHORT);
					}
				});
		loadClassTask.execute();
	}

	/**
	 * Toggles the tapped class's selected flag; getClassName and getClassIds read these flags
	 * later.
	 */
	private OnItemClickListener dialogItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (classList.get(position).isSelected()) {
				classList.get(position).setSelected(false);
			} else {
				classList.get(position).setSelected(true);
			}

			dialogClass.notifyDataSetChanged();
		}
	};

	private EmotionActionListener emotionActionListener = new EmotionActionListener() {
		@Override
		public void onEmotionSelect(SpannableString emotion) {
			// Inserts the emoticon span at the cursor position instead of appending it to the end
			// of the text.
			etWords.getText().insert(etWords.getSelectionStart(),
					emotion);
		}
		
		// Removes one character before the cursor, or a whole bracketed code when the remainder of
		// the text from the character before the cursor is exactly "]". Example: text "ab[smile]"
		// with the cursor at 9: substring(8) is "]" and the last "[" is at 2, so delete(2, 9)
		// leaves "ab". With the cursor at 0 nothing is deleted.
		@Override
		public void onEmotionDelete() {
			int selection = etWords.getSelectionStart();
			String text = etWords.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection-1);
				if ("]".equals(text2) && text.lastIndexOf("[") > -1) {
					int start = text.lastIndexOf("[");
					int end = selection;
					etWords.getText().delete(start, end);
					return;
				}
				etWords.getText().delete(selection - 1, selection);
			}
		}
		
		@Override
		public void onBlankEmotionSelect() {
			
		}
	};
	
	/**
	 * Swaps the icons, hides the soft keyboard and opens the emoticon panel, so the panel and the
	 * keyboard are not shown together; KeyboardListener does the reverse.
	 */
	private OnClickListener EmotionListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showEmotion();
			imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			emotionSelector.show();
		}
	};
	
	private OnClickListener KeyboardListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			hideEmotion();
			imm.showSoftInput(etWords, 0);
			emotionSelector.hide();
		}
	};

	/**
	 * The cell at position Bimp.bmp.size(), the one after the last picture, opens the capture
	 * menu, and any other cell opens PhotoActivity with that index as ID. With 3 pictures,
	 * positions 0 to 2 open the preview and position 3 opens the menu. The popup window is created
	 * on first use and reused afterwards.
	 */
	private OnItemClickListener photoItemClickListener = new OnItemClickListener() {
		private BottomPopuWindow window;
		
		private OnItemClickListener popItemClickListener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 starts the camera and position 1 the picture picker, matching the
				// order of R.array.takePicOps; the window is dismissed in every case.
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
		
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			imm.hideSoftInputFromWindow(etWords.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			hideEmotion();
			
			if (position == Bimp.bmp.size()) {
				if(window == null) {
					window = new BottomPopuWindow(JXTPublishPicture.this, view);
					List<String> ops = Arrays.asList(getResources().getStringArray(R.array.takePicOps));
					window.setInitAdapter(ops);
					window.setListViewItemListener(popItemClickListener);
				}
				window.show();
			} else {
				Intent intent = new Intent(JXTPublishPicture.this,
						PhotoActivity.class);
				intent.putExtra("ID", position);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Finishes straight away only when no picture is selected and no text is typed; otherwise it
	 * asks first through the exit warning. It returns true in both cases.
	 */
	private HeaderView.OnButtonClickListener backClickListener = new HeaderView.OnButtonClickListener() {
		@Override public boolean onClick(View view) {
			if(Bimp.drr.size() <= 0 && etWords.length() <= 0) {
				finish();
			} else {
				dialogDeleteWarning.show();
			}
			return true;
		}
	};
	
	/**
	 * Sets the upload target from albumModels at the tapped position and shows its class and album
	 * name.
	 */
	private AdapterView.OnItemClickListener itemPopClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			albumDialog.dismiss();

			albumModel = albumModels.get(position);
			uptoTextView.setText(albumModels.get(position).getClassFullName()
					+ ">>" + albumModels.get(position).getName());
		}
	};
	
	/**
	 * Picture mode first checks isCanpublish and then passes the album id, the text and the Files
	 * built from the Bimp selection to initUploadTask; every other model value goes to
	 * upLoadFiles.
	 */
	private OnClickListener pululishClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (model == MODEL_PIC) {
				if (!isCanpublish())
					return;
				loadingWindow = new LoadingWindow(JXTPublishPicture.this, v);
				loadingWindow.show();
				initUploadTask(String.valueOf(albumModel.getId()), etWords
						.getText().toString(), AlbumFileUtils
						.fillListInDrr(appContext));
			} else {

				upLoadFiles();
			}
			

		}
	};

	/**
	 * Checks the album before the pictures, so with neither chosen only the album warning appears.
	 * On success the upload button is disabled to block a second concurrent upload;
	 * uploadTaskListener turns it back on in both outcomes.
	 */
	private boolean isCanpublish() {
		if (albumModel == null) {
			FoxToast.showWarning(JXTPublishPicture.this,
					R.string.class_album_select, Toast.LENGTH_LONG);
		} else if (CollectionUtils.isEmpty(Bimp.bmp)) {
			FoxToast.showWarning(JXTPublishPicture.this,
					R.string.class_picture_selectno, Toast.LENGTH_LONG);
		} else {
			headerView.getOperateTextView().setEnabled(false);
			return true;
		}
		return false;
	}

	/**
	 * Each call creates a new task, with its listener set before execute.
	 */
	private void initUploadTask(String albumId, String descript,
			List<File> pictures) {

		findUploadPicturesTask = new FindUploadPicturesTask(
				JXTPublishPicture.this);
		findUploadPicturesTask.setTaskListener(uploadTaskListener);
		findUploadPicturesTask.execute(albumId, descript, pictures);
	}

	private ClassAlbumUploadHelper.Listener listener = new ClassAlbumUploadHelper.Listener() {
		@Override
		public void done(List<File> failed) {
			int failedSize = failed.size();
			if (failedSize == 0) {
				FoxToast.showToast(JXTPublishPicture.this,
						R.string.class_pictures_upload_suc, Toast.LENGTH_LONG);
			} else {
				FoxToast.showToast(JXTPublishPicture.this,
						"有" + failedSize + "张图片上传失败，是否继续上传？",
						Toast.LENGTH_LONG);
			}
		}
	};

	private BaseTask.TaskListener<UploadPicturesModle> uploadTaskListener = new BaseTask.TaskListener<UploadPicturesModle>() {

		// Dismisses the loading window and turns the button back on before handling the result.
		// Only a successful result is broadcast and closes the screen; otherwise the server
		// message is shown and the user can retry.
		@Override
		public void onSucess(UploadPicturesModle success) {
			loadingWindow.dismiss();
			headerView.getOperateTextView().setEnabled(true);
			if (success.isSuccess()) {
				FoxToast.showToast(JXTPublishPicture.this,
						R.string.class_pictures_upload_suc, Toast.LENGTH_LONG);
				broadCast(success);
				
			} else {
				FoxToast.showToast(JXTPublishPicture.this,
						success.getMessage(), Toast.LENGTH_LONG);

			}

		}

		// Updates the album to reflect the upload: resourceId becomes the largest returned id and
		// count grows by the number of ids. Example: ids "5", "12", "7" and count "10" give
		// resourceId "12" and count "13". The broadcast is limited to this app's package.
		private void broadCast(UploadPicturesModle success) {
			long maxId = 0;
			for (int i = 0; i < success.getResourceIds().size(); i++) {
				if (Long.valueOf(success.getResourceIds().get(i)) > maxId) {
					maxId = Long.valueOf(success.getResourceIds().get(i));
				}
			}
			int num = Integer.valueOf(albumModel.getCount())
					+ success.getResourceIds().size();
			albumModel.setCount(String.valueOf(num));
			albumModel.setResourceId(String.valueOf(maxId));

			Intent intent = new Intent();
			intent.putExtra("broadCast", 3);
			intent.putExtra("album", albumModel);
			intent.setAction("cn.com.belterix.Album_create");
			intent.setPackage(getPackageName());
			sendBroadcast(intent);

			finish();
		}

		// Turns the upload button back on so the user can retry after a failed request.
		public void onFailed(AlbumConnectException e) {
			headerView.getOperateTextView().setEnabled(true);
			FoxToast.showWarning(JXTPublishPicture.this,
					R.string.class_pictures_upload_fail, Toast.LENGTH_LONG);
			loadingWindow.dismiss();
		}
	};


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

	/**
	 * Back first closes an open emoticon panel, then asks for confirmation if pictures are
	 * selected. Unlike the header back button, typed text alone does not trigger the warning here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(emotionSelector.isVisible()) {
				hideEmotion();
				return true;
			}
			if(Bimp.drr.size() > 0) {
				dialogDeleteWarning.show();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Clears the shared selection and cancels every task held by TaskManager, so no task result
	 * arrives after the screen is gone.
	 */
	protected void onDestroy() {
		super.onDestroy();
		Bimp.destory();
		taskManager.cancelAll();
		if (dialogClass != null) {
			dialogClass.dismiss();
			dialogClass = null;
		}
	}

	private BaseTask<Void, List<TagItem>> loadClassTask;
	private AppContext appContext;

	private boolean isCanUpload() {
		if (Bimp.drr.size() == 0) {
			FoxToast.showWarning(JXTPublishPicture.this,
					R.string.classfile_select_no, Toast.LENGTH_SHORT);
			return false;
		}

		return true;
	}

	/**
	 * Returns the selected class ids joined with ",", e.g. ids 4 and 9 selected out of three give
	 * "4,9". When no class or every class is selected it returns "", as it does for an empty
	 * classList.
	 */
	private String getClassIds() {
		StringBuffer classId = new StringBuffer();
		int index = 0;
		for (TagItem s : classList) {
			if (s.isSelected()) {
				classId.append(s.getId()).append(",");
				index++;
			}
		}

		if (index == classList.size() || index == 0)
			return "";

		int end = classId.lastIndexOf(",");
		if (end > -1)
			classId = new StringBuffer(classId.substring(0, end));

		String classIdS = "";
		if (!StringUtils.isEmpty(classId.toString()))
			classIdS = classId.toString();

		return classIdS;
	}

	/**
	 * Every selected path becomes a separate upload request under mode id 0, the same id passed to
	 * continueLoad and to the download-list screen opened afterwards. Nothing is sent when the
	 * selection is empty.
	 */
	private void upLoadFiles() {
		if (isCanUpload()) {
			int modeId = 0;
			ClassFileTaskService.continueLoad(modeId);

			for (String path : Bimp.drr) {

				ClassFileDTO classFileDTO = new ClassFileDTO();
				classFileDTO.setModelId(modeId);

				Map<String, Object> params = new HashMap<String, Object>();
				params.put(
						"uid",
						AppContext.getInstance().getHost().getId());

				// The class ids are recomputed for each path, but the selection does not change
				// inside the loop, so every file gets the same value.
				if (hide_ui) {
					classId = getClassIds();
				}

				params.put("classIds", classId);

				classFileDTO.setUrl(Constants.buildUpLoadFileUrl(
						SettingManager.getBaseUrl(), AppContext.getInstance()
								.getHost().getId()));

				classFileDTO.setFilePath(path);
				classFileDTO.setAction("upload");

				// Splits the path at its last "/" and last "." into name and suffix, e.g.
				// "/sdcard/a/photo.jpg" gives "photo" and "jpg".
				String nameString = path.substring(path.lastIndexOf("/") + 1,
						path.lastIndexOf("."));
				classFileDTO.setResName(nameString);
				classFileDTO.setSuffix(path.substring(path.lastIndexOf(".") + 1));
				// A fresh random UUID identifies each request, so two selections of the same path
				// still produce separate entries.
				UUID uuid = UUID.randomUUID();
				classFileDTO.setId(uuid.toString());
				classFileDTO.setFileType(1);
				classFileDTO.setUid(AppContext.getInstance().getHost().getId());
				File file = new File(path);
				// The size is set only for a path that exists on disk; otherwise the DTO keeps
				// whatever default it has.
				if (file.exists()) {
					classFileDTO.setSize(file.length());
				}
				classFileDTO.setParamas(params);
				AppContext.getInstance().getRemoteManager()
						.remoteLoad(classFileDTO);

			}

			UIhelper.gotoClassFilesDown(this, modeId);
			finish();
		}
	}
}
