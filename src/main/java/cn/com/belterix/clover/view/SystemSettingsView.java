/*
 * Settings screen that shows the size of the app's external cache folder, lets the user clear it,
 * opens the sub-settings screens and logs the user out. onCreate registers the screen with the
 * shared MsgObservable, builds the header, shows the current language, starts a background size
 * count and wires the click listeners, and onDestroy unregisters it. Disk work runs on the app
 * executor and reports back through a handler that holds the activity only weakly. The screen
 * closes itself on an observable update of 136, on an OK result from account management, or after
 * logout.
 */
package cn.com.belterix.clover.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.MsgObservable;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppChatService;
import cn.com.belterix.clover.service.xmpp.XmppConnectTool;
import cn.com.belterix.clover.widget.HeaderView;

import com.iflytek.eclass.utilities.LogUtil;
import com.torrevio.view.BaseActivity;
import com.lidroid.xutils.db.DbException;
import com.lidroid.xutils.db.DbManager;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class SystemSettingsView extends BaseActivity implements Observer {

	/**
	 * Message code shared by loadCacheSize, which posts the counted byte total, and MyHandler,
	 * which displays it.
	 */
	private static final int LOAD_FILE_SIZE = 1;
	//custom view
	private HeaderView headerView;
    @Bind(R.id.view_settings_cache_size)
    TextView tvCacheSize;
    @Bind(R.id.ll_clear_cache)
    LinearLayout llClearCache;
    @Bind(R.id.view_settings_new_msg_remind)
    Button btnNewMsgRemind;
    @Bind(R.id.view_settings_account_manager)
    Button btnAccountManager;
    @Bind(R.id.view_settings_about_fleaf)
    LinearLayout llSettingAboutFleaf;
    @Bind(R.id.view_settings_feedback)
    LinearLayout llSettingFeedback;
    @Bind(R.id.view_settings_my_account)
    Button btnSettingMyAccount;
    @Bind(R.id.view_settings_offline)
    Button btnOffline;
    @Bind(R.id.view_settings_language)
    LinearLayout llsettingLanguage;//语言切换按钮
    @Bind(R.id.view_settings_language_tv)
    TextView tvLanguage;
    String userName;
    //class value
    private String cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Clover/";
    private AppContext appContext;
    
    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread that
     * creates the activity and runs handleMessage there.
     */
    private MyHandler handler = new MyHandler(this);
    
    /**
     * Static nested class, so it holds no implicit reference to the activity, and the weak
     * reference lets the activity be collected while a message is still queued.
     */
    static class MyHandler extends Handler {
    	WeakReference<SystemSettingsView> reference;
    	public MyHandler(SystemSettingsView activity) {
    		reference = new WeakReference<SystemSettingsView>(activity);
    	}
    	@Override
    	public void handleMessage(Message msg) {
    		SystemSettingsView activity = reference.get();
    		// The activity was already collected, so the queued size is dropped.
    		if (activity == null) {
    			return;
    		}
    		switch (msg.what) {
			case LOAD_FILE_SIZE:
				// obj holds the boxed Long that loadCacheSize stored from its long total, and
				// formatFileSize turns it into readable text.
				long fileSize = (Long) msg.obj;
				activity.tvCacheSize.setText(FileUtils.formatFileSize(fileSize));
				break;

			default:
				break;
			}
    	}
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//观察
		MsgObservable.getInstance().addObserver(this);
		setContentView(R.layout.view_system_settings);
		appContext = (AppContext) getApplication();
		headerView = new HeaderView(this);
		headerView.onCreate(savedInstanceState);
		headerView.setTitle(R.string.action_settings);
		headerView.getRivBack().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after setContentView because both calls touch views from the layout.
		setLangageName();
		loadCacheSize();
		
		setListeners();
	}

	private void setListeners() {
		// new msg remind
        btnNewMsgRemind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, SettingsMessageView.class);
				startActivity(intent);
			}
        });
        // clear cache
        llClearCache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The image loader's disk cache is cleared as soon as the row is tapped, before
				// the confirm dialog appears, so choosing the negative button does not undo it.
				ImageLoader.getInstance().clearDiskCache();
				
				final FoxConfirmDialog dialog = new FoxConfirmDialog(
						SystemSettingsView.this, 
						getString(R.string.notice_msg), 
						getString(R.string.view_system_settings_clear_cache));
				dialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletion runs on the executor and removes only subfolders not named
						// "crash", while top-level files stay; with Clover/images, Clover/crash
						// and Clover/a.log, only images is deleted.
						appContext.getExecutor().execute(new Runnable() {
							@Override
							public void run() {
								File file = new File(cachePath);
								if(file.exists() && file.isDirectory()) {
									File[] files = file.listFiles();
									for(File f : files) {
										LogUtil.error("JF", f.getName());
										if(!f.isFile() && !f.getName().equals("crash"))
											//删除除 crash 以外的子目录
											FileUtils.deleteDir(f);
									}
								}
							}
						});
						// The label is set straight to zero rather than recounted.
						tvCacheSize.setText("0 B");
						dialog.dismiss();
					}
				});
				dialog.setOnNegativeButtonClickListener(null);
				dialog.setCancelable(false);
				dialog.show();
			}
		});
        // For the JXT build the language row is hidden, though its listener below is still
        // attached.
        if(Constants.SCHOOL_TYPE== CustomVersion.JXT){
        	llsettingLanguage.setVisibility(View.GONE);
		}
        //系统语言切换
        llsettingLanguage.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			Intent intent = new Intent(SystemSettingsView.this, SettingLanguage.class);
    			startActivity(intent);
    		}
    	});
        
        btnAccountManager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, SettingsAccountsView.class);
				// Request code 1 is checked in onActivityResult, where an OK result from the
				// accounts screen also closes this screen.
				startActivityForResult(intent, 1);
			}
		});
        
        llSettingFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, FleafChatView.class);
				// Feedback opens a chat with a fixed contact id and display name.
				intent.putExtra("key_contact_id", "10");
				intent.putExtra("key_contact_name", "系统管理员");
				startActivity(intent);
			}
		});
        //关于飞象号
        llSettingAboutFleaf.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SystemSettingsView.this, AboutfleafView.class);
				startActivity(intent);
			}
		});
        //log out of this account
        btnOffline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingManager setting = appContext.getSettingManager();
				// Login name and stored password are read before any data is cleared, then passed
				// to the login screen as extras.
				userName = setting.getLoginName(appContext.getHost().getId());
				final String pwd = setting.getString("key_password");

				Intent msgIntent = new Intent(SystemSettingsView.this, XmppChatService.class);
				appContext.stopService(msgIntent);
				
				// A DbException while clearing the current user's records is ignored, and logout
				// continues.
				try{
					DbManager.clearCurUserRecord(SystemSettingsView.this, appContext.getHost().getId());
				}catch(DbException  e){
				}
				
				appContext.clearAllContextData();
				// Closing the connection and removing the account run on the executor; if the
				// removal throws, the error is logged and the broadcast, login screen launch and
				// finish still happen.
				appContext.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						XmppConnectTool.getInstance( appContext).closeConnection();
						//删除数据
						try {
							appContext.removeDefaultAccount();
						}catch(Exception e) {
							LogUtils.e("delete tb_account error:" + e.getMessage());
							e.printStackTrace();
						}

						Intent intent = new Intent("action.main.logout");
						// setPackage limits the logout broadcast to receivers inside this app.
						intent.setPackage(getPackageName());
						sendBroadcast(intent);
						intent = new Intent(SystemSettingsView.this, LoginView.class);
						intent.putExtra("key_username", userName);
						intent.putExtra("key_password", pwd);
						startActivity(intent);
						finish();
					}
				});
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK finishes the screen; any other result leaves it open.
		if(resultCode==Activity.RESULT_OK&&requestCode==1) {
			finish();
		}
	}

	private void loadCacheSize() {
		appContext.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				File fileDir = new File(cachePath);
				
				// If getDirSize throws, 0 is reported; the message is sent in every case, so the
				// label always gets a value.
				long cacheSize = 0l;
				try {
					cacheSize = FileUtils.getDirSize(fileDir);
				} catch (IOException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.what = LOAD_FILE_SIZE;
				msg.obj = cacheSize;
				// Goes through the handler so the TextView is changed on the handler's thread
				// rather than the executor thread.
				handler.sendMessage(msg);
			}
		});
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Only an Integer payload equal to 136 closes the screen; any other notification is
		// ignored.
		if(data instanceof Integer) {
			if((Integer) data == 136) {
				finish();
			}
		}
	}

	private void setLangageName() {
		// Compares the app language with the codes of Locale.ENGLISH ("en") and Locale.CHINESE
		// ("zh"); any other value leaves the label as the layout set it.
		if(Locale.ENGLISH.getLanguage().equals(appContext.language)) {
			tvLanguage.setText(getString(R.string.view_settings_language_en));
		} else if(Locale.CHINESE.getLanguage().equals(appContext.language)) {
			tvLanguage.setText(getString(R.string.view_settings_language_ch));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets the shared observable drop its reference to this finished activity.
		MsgObservable.getInstance().deleteObserver(this);
	}
}
