/*
 * Activity that creates a new class album or edits an existing one, chosen by whether an
 * AlbumModel arrives under the "album" extra. In edit mode the fields are prefilled and the class
 * picker is hidden. In create mode, teachers pick a class from a dialog whose list FindClassesTask
 * loads on the first tap, and other roles get the first class from AppContext. The header's commit
 * button copies the text fields into name and description, then validates them with isCanCreate.
 * It sends editClassAlbum or createClassAlbum, and the HTTP callbacks end in postEdit or
 * postCreate, which broadcast "cn.com.belterix.Album_create" within this package and finish on
 * success.
 */
package cn.com.belterix.clover.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.ClassModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindClassesTask;
import cn.com.belterix.clover.album.task.TaskManager;
import cn.com.belterix.clover.dialog.AlbumDialog;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.network.DataProvider;
import com.torrevio.view.BaseActivity;
import com.loopj.android.http.TextHttpResponseHandler;
import com.elrazo.multiselectalbum.LoadingWindow;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassPictureCreate extends BaseActivity{

	private HeaderView headerView;
	/**
	 * The header's operate view, relabelled and reused as the submit button.
	 */
	private TextView commitButton;	
	
	@Bind(R.id.widget_class_pics_create_name)
	EditText nameEditText;
	@Bind(R.id.widget_class_pics_create_desc)
	EditText desceEditText;
	@Bind(R.id.widget_class_pics_create_class)
	TextView classButton;
	@Bind(R.id.widget_class_pics_create_class_ll)
	View classLayout;
	
	private EClassApplication app;	
	AlbumDialog albumDialog;
	/**
	 * Cached classes for the picker. Row positions in the dialog match indexes here because
	 * getClassnames walks this list in order.
	 */
	List<ClassModel> listModels = new ArrayList<ClassModel>();
	private TaskManager taskManager;
	private FindClassesTask findClassesTask;
	private LoadingWindow loadingWindow;
	private AppContext appContext;
	/**
	 * An empty string means no class is chosen, and isCanCreate rejects that in create mode.
	 */
	private String classId;
	private String name;
	private String description;
	private AlbumModel albumModel;
	/**
	 * The same key is used to read the incoming album and to put the edited album on the
	 * broadcast.
	 */
	private final String ALBUM = "album";
	/**
	 * Written into the edited model in postEdit before it is broadcast.
	 */
	private String power =  "3";	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (EClassApplication) getApplication();
		taskManager = TaskManager.getInstance();
		appContext = (AppContext) getApplication();
		classId = "";
		setContentView(R.layout.class_pics_create);
		init(savedInstanceState);
	}
	
	private void init(Bundle savedInstanceState){
		headerView = new HeaderView(this, ViewType.TWEET_WEIKE);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.album_creates);
		commitButton = headerView.getOperateTextView();
		commitButton.setVisibility(View.VISIBLE);
		commitButton.setText(R.string.class_picture_over);
		// Both listeners are set before the edit branch, so a disabled or hidden classLayout
		// simply never fires.
		classLayout.setOnClickListener(classNameClickListener);
		commitButton.setOnClickListener(createAlbumClickListener);
		if(getIntent().getSerializableExtra(ALBUM)!=null){
			headerView.setTitle(R.string.class_album_edit);
			albumModel = (AlbumModel)getIntent().getSerializableExtra(ALBUM);
			classLayout.setEnabled(false);
			classButton.setText(albumModel.getClassFullName());
			nameEditText.setText(albumModel.getName());
			desceEditText.setText(albumModel.getDescription());
			try {
				// Seeds the text fields' state from the model. The commit listener overwrites both
				// values from the EditTexts before they are sent.
				name = new String(albumModel.getName().getBytes("UTF-8"));
				description = new String(albumModel.getDescription().getBytes("UTF-8"));
			} catch (UnsupportedEncodingException e) {
				LogUtil.debug(MYTAG, e.getMessage()+"");
			}
			// Makes isCanCreate skip the class check, since an edited album keeps its class.
			isEditMode = true;
			classLayout.setVisibility(View.GONE);
		}else if(!"teacher".equals(appContext.getHost().getRole())){
			// non-teachers create albums for their own (first) class
			classLayout.setVisibility(View.GONE);
			classId = appContext.getClassList().get(0).getClassId();
		}
	}
	
	
	/**
	 * Called from both editAlbum callbacks. It always dismisses the loader and re-enables the
	 * button first, so a failed edit can be retried.
	 */
	private void postEdit(boolean success){
		hindLoadWindow();
		commitButton.setClickable(true);
		if(success){
			FoxToast.showToast(this ,R.string.class_picture_edit_suc, Toast.LENGTH_LONG);
			Intent intent = new Intent();
			// These copy the submitted values into albumModel, so receivers of the broadcast get
			// the album as edited.
			albumModel.setPower(power);
			albumModel.setDescription(description);
			albumModel.setName(name);
			// Broadcasts the updated model with broadCast set to 1; creation sends 0 and no model.
			// editAlbum sent both the name and the description typed here.
			intent.putExtra(ALBUM, albumModel);
			intent.setAction("cn.com.belterix.Album_create");
			intent.putExtra("broadCast", 1);
			intent.setPackage(appContext.getPackageName());
			sendBroadcast(intent);
			finish();
		}else{
			FoxToast.showWarning(this, R.string.class_picture_edit_fail, Toast.LENGTH_LONG);
		}	
	}
	
	/**
	 * Counts as success only when "code" is 0 and "data" is true. A missing key or non-JSON body
	 * raises JSONException and is treated as a failure.
	 */
	private void editAlbum(int albumId,String albumName,String albumDescription){
		DataProvider.editClassAlbum(app, this, "编辑班级相册", albumId,albumName, albumDescription, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.info("编辑班级相册", responseString+"");
				postEdit(false);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtil.info("编辑班级相册", responseString+"");
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int code = jsonObject.getInt("code");
					boolean data = jsonObject.getBoolean("data");
					if(code == 0 && data){
						postEdit(true);
					}else{
						postEdit(false);
					}
				} catch (JSONException e) {
					LogUtil.info("编辑班级相册", e.getMessage());
					postEdit(false);
				}
			}
		});
	}
	
	/**
	 * The create counterpart of postEdit. On failure the screen stays open with its input intact.
	 */
	private void postCreate(boolean success){
		hindLoadWindow();
		commitButton.setClickable(true);
		if(success){
		FoxToast.showToast(this ,R.string.class_picture_create_success, 100);
		sendBroadCast();
		finish();
		}else{
			FoxToast.showWarning(this, R.string.class_picture_create_fail, 100);
		}
	}
	
	/**
	 * Unlike editAlbum, success here needs only "code" equal to 0, and "data" is not read.
	 */
	private void createAlbum(String classId,String albumName,String albumDescription){
		DataProvider.createClassAlbum(app, this, "创建班级相册", classId, albumName, albumDescription, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				LogUtil.info("创建班级相册", responseString+"");
				postCreate(false);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				LogUtil.info("创建班级相册", responseString+"");
				try {
					JSONObject jsonObject = new JSONObject(responseString);
					int code = jsonObject.getInt("code");
					if(code == 0){
						postCreate(true);
					}else{
						postCreate(false);
					}
				} catch (JSONException e) {
					LogUtil.info("创建班级相册", e.getMessage());
					postCreate(false);
				}
			}
		});
	}
	
	/**
	 * Builds the labels by concatenating level and name with no separator. For example, "Grade 1"
	 * and "Class 2" become "Grade 1Class 2", the same text later shown on classButton.
	 */
	private List<String> getClassnames(){
		List<String> className = new ArrayList<String>();
		for (int i = 0; i < listModels.size(); i++) {
			className.add(listModels.get(i).getLevel()+listModels.get(i).getName());
		}
		return className;
	}

	/**
	 * A name that is empty fails with the class_album_input warning. In create mode a valid name
	 * with classId "" fails with class_picture_classname. In edit mode any non-empty name passes.
	 */
	private Boolean isCanCreate() {

		Boolean b ;

		if (!"".equals(name) && !StringUtils.isEmpty(name)) {
			if (isEditMode) {
				b = true;
			} else {
				if (classId == null || classId.equals("")) {
					FoxToast.showWarning(this, R.string.class_picture_classname, Toast.LENGTH_SHORT);
					 b = false;
				} else {
					b = true;
				}
			}
		} else {
			FoxToast.showWarning(this, R.string.class_album_input, Toast.LENGTH_SHORT);
			b = false;
		}
		return b;
	}
	
	private void sendBroadCast(){
		Intent intent = new Intent();
		intent.putExtra("broadCast", 0);
		intent.setAction("cn.com.belterix.Album_create");
		// setPackage limits delivery to receivers in this app.
		intent.setPackage(this.getPackageName());
		sendBroadcast(intent);
	}
	
	private void initClassTask(){
		findClassesTask = new FindClassesTask(this);
        // Registering with the shared TaskManager lets onDestroy's cancelAll stop this task.
        taskManager.addObserver(findClassesTask);
        findClassesTask.setTaskListener(classTaskListener);
        findClassesTask.execute(new String[]{"",""});
	} 
	private void showClassNameWindow(){
		albumDialog = new AlbumDialog(this);
		albumDialog.setTitle(getString(R.string.album_class));
		albumDialog.setAdapter(getClassnames());
		albumDialog.setListViewItemListern(itemClickListener);
		albumDialog.show();
	}
	
	/**
	 * Each call replaces the reference, so hindLoadWindow dismisses only the most recent window.
	 */
	private void showLoadWindow(View v){
		loadingWindow = new LoadingWindow(this, v);
		loadingWindow.show();
	}
	
	private void hindLoadWindow(){
		// There is no window until the first showLoadWindow, so loadingWindow can still be null
		// here.
		if(loadingWindow!=null){
			loadingWindow.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}
	
	private View.OnClickListener classNameClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The first tap loads classes and shows a loader. Once the cache is filled, later taps
			// open the dialog at once.
			if(CollectionUtils.isEmpty(listModels)){
				showLoadWindow(v);
				initClassTask();
			}else{
				showClassNameWindow();
			}
		}
	};
	
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			classButton.setText(listModels.get(position).getLevel()+listModels.get(position).getName());
			albumDialog.dismiss();
			// Teachers' picks store getXjClassId as a string, whereas the non-teacher path in init
			// stores getClassId.
			classId = listModels.get(position).getXjClassId()+"";
		}
	};
	
	private View.OnClickListener createAlbumClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			name = nameEditText.getText().toString();
			description = desceEditText.getText().toString();
			if(isCanCreate()){
				showLoadWindow(v);
				// Blocks double submission until postEdit or postCreate re-enables the button.
				commitButton.setClickable(false);
				if(albumModel!=null){
					// The model's id is narrowed to int for editClassAlbum.
					editAlbum((int)albumModel.getId(), name, description);
				}else{
					createAlbum(classId, name, description);
				}
			}
		}
	};
	
	private boolean isEditMode = false;	
	/**
	 * On success it merges results into listModels, skipping entries that equals already finds,
	 * and then opens the picker. An empty result shows the no-power warning and leaves the cache
	 * empty, so the next tap runs the task again.
	 */
	private BaseTask.TaskListener<List<ClassModel>> classTaskListener = new BaseTask.TaskListener<List<ClassModel>>() {
		
		@Override
		public void onSucess(List<ClassModel> result) {
			hindLoadWindow();
			if (CollectionUtils.isEmpty(result)) {
				FoxToast.showWarning(ClassPictureCreate.this, R.string.class_picture_no_power, Toast.LENGTH_LONG);
			}else{
				for (ClassModel m : result) {
					if(!listModels.contains(m)){
						listModels.add(m);
					}
				}
				showClassNameWindow();
			}
		}
		
		@Override
		public void onFailed(AlbumConnectException exception) {
			// listModels is untouched on failure, so tapping the class row again retries the load.
			FoxToast.showException(ClassPictureCreate.this, exception.getCause().getMessage(), 5000);
    		hindLoadWindow();
		}
	};
}
