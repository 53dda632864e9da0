/*
 * Lets the user crop an image file into a square avatar and upload it to the server. onCreate
 * decodes the file named by the "url" extra, shrinking large images and turning rotated ones
 * upright, and shows it in the crop view. Tapping save clips the image, writes it to a temp JPEG
 * and checks offline and network state. It then uploads the file on a background thread, which
 * reports back to the UI through mHandler with MSG_SUCCESS, MSG_FAILURE and MSG_CANCLEDIALOG. The
 * "from" extra decides whose avatar is changed, and after a failure resetSaveState brings back the
 * crop screen for another try.
 */
package com.iflytek.eclass.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.controllers.SettingsController;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.ClipImageView;
import com.iflytek.utilities.ClipView;
import com.iflytek.utilities.Util;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 头像裁剪类
 */
public class AvatarView extends InsideActivity {
    /**
     * 操作成功
     */
    private static final int MSG_SUCCESS = 0;
    /**
     * 操作失败
     */
    private static final int MSG_FAILURE = 1;
    /** 关闭对话框 */
    private static final int MSG_CANCLEDIALOG = 2;
    /**
     * Value of the "from" intent extra, 0 when absent. Both the request builder and the success
     * branch compare it with AlbumView.FROM_ARCHIVECUT and FROM_AVATARCUT.
     */
    private int from = 0;
    private TextView save;
    /**
     * Source image path from the "url" extra. It is read only in onCreate; the upload uses a
     * separate temp JPEG.
     */
    private String filepath = "";
    private ImageView avatar;
    /**
     * Holds the clipped result once save is tapped, and onDestroy recycles it. It stays null until
     * then.
     */
    private Bitmap bitmap = null;
    private ClipView clipview;
    private ClipImageView src_pic;
    /**
     * Guards against starting a second upload. It is null until the first save and set back to
     * null only by MSG_FAILURE.
     */
    private Thread postThread;
    
    /**
     * 默认生成图片的宽
     */
    private static final int DEFAULT_WIDTH = 600;
    
    /**
     * 默认生成图片的高
     */
    private static final int DEFAULT_HEIGHT = 600;
    
        
    /**
     * Replaced by showLoadingDialog. It is cancelled by each handler message and again in
     * onDestroy.
     */
    private LoadingDialog mLoadingDialog;
    
    /** 进入相册图片的缩小比例 */
    private int sampleSize = 1;

    /**
     * Application object, used for the current and student users and for access tokens.
     */
    private EClassApplication app;
    
    private final String TAG = "AvatarView";
    
    /**
     * 根据传入的路径得到缩小后某个尺寸的一个bitmap
     * @param imageFilePath 图片路径
     * @param bmpFactoryOptions 解码参数，解码后带有图片的宽和高
     * @return 解码得到的bitmap
     */
    private Bitmap getBitMapFromPath(String imageFilePath, BitmapFactory.Options bmpFactoryOptions) {

        // 获取这个图片的宽和高
        bmpFactoryOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this pass only fills outWidth and outHeight and allocates
        // no pixels.
        BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);

        // 计算缩放比：像素数超过200万时按比例缩小
        if (bmpFactoryOptions.outHeight * bmpFactoryOptions.outWidth > 2000000) {
            // inSampleSize applies per side, so the square root of the pixel ratio is used:
            // 3000x1000 gives sqrt(1.5), rounded up to 2. 4000x3000 gives sqrt(6), rounded up to 3.
            bmpFactoryOptions.inSampleSize = (int) Math.ceil(Math.sqrt(bmpFactoryOptions.outHeight
                    * bmpFactoryOptions.outWidth
                    / 2E06F));
        } else {
            // At or under 2,000,000 pixels the image is decoded at full size. For example,
            // 1600x1200 is 1,920,000 pixels, so the sample size is 1.
            bmpFactoryOptions.inSampleSize = 1;
        }

        // Must be cleared before the real decode, or decodeFile would again return no bitmap.
        bmpFactoryOptions.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(imageFilePath, bmpFactoryOptions);
        return bmp;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.avatar_view);
        
        app = (EClassApplication) getApplicationContext();
        // Tags analytics with the current user's ID. This call expects a current user to be set.
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        // Registration lets onEventMainThread receive bus events. onDestroy undoes it.
        EventBus.getDefault().register(this);
        
        // If the extra is missing, filepath is null and the toString call below throws inside the
        // try. The error is logged and the crop view stays empty.
        filepath = getIntent().getStringExtra("url");
        
        save = (TextView) findViewById(R.id.save);
        avatar = (ImageView) findViewById(R.id.avatar);
        clipview = (ClipView) findViewById(R.id.clipview);
        src_pic = (ClipImageView) findViewById(R.id.src_pic);

        try {
            // Only FROM_ARCHIVECUT (student user) and FROM_AVATARCUT (current user) are handled
            // further down. Any other value sends no userId and updates no cached avatar.
            from = getIntent().getIntExtra("from", 0);
        } catch (Exception e) {
        }
        try {
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            Bitmap bitmap = getBitMapFromPath(filepath.toString(),
                    bmpFactoryOptions);
            // Rotation in degrees reported for the file. Only a positive value leads to a rotated
            // copy.
            int rotate = Util.getBitmapDegree(filepath.toString());
            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.setRotate(rotate);
                
                // After the full decode, outWidth and outHeight hold the sampled size, so this
                // rectangle covers the whole decoded bitmap.
                Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight,
                        matrix, true);
                // The unrotated bitmap is recycled only when a rotated copy exists to replace it.
                if (rotateBitmap != null) {
                    bitmap.recycle();
                    bitmap = rotateBitmap;
                }
            }
            clipview.setStart(1);
            src_pic.setImageBitmap(bitmap);
        } catch (Exception e) {
            LogUtil.error(TAG, "get bitmap error");
        }
    }
    
    /** 多线程对UI的操作 */
    private Handler mHandler = new Handler() {
        // The handler is created during activity construction on the main thread, so these cases
        // run on the UI thread and may touch views and dialogs.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS: {// 上传成功
                    DialogUtil.cancelDialog(mLoadingDialog);
                    ToastUtil.showHookToast(AvatarView.this,
                            getResources().getString(R.string.setting_avatar_edit_success)
                    );
                    try {
                        // Broadcasts REFRESH_AVATAR so other screens reload the avatar. If posting
                        // throws, the ImageLoader memory and disk caches are cleared before the
                        // event is posted again.
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_AVATAR));
                    } catch (Exception e) {
                        ImageLoader.getInstance().clearMemoryCache();
                        ImageLoader.getInstance().clearDiskCache();
                        EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_AVATAR));
                        e.printStackTrace();
                    }
                    finish();
                    break;
                }
                case MSG_FAILURE: {// 上传失败
                    DialogUtil.cancelDialog(mLoadingDialog);
                    ToastUtil.showErrorToast(AvatarView.this,
                            getResources().getString(R.string.setting_avatar_edit_fail));
                    // Clearing the thread reference is what lets the next tap on save start a new
                    // upload.
                    postThread = null;
                    resetSaveState();
                    break;
                }
                case MSG_CANCLEDIALOG: {// 关闭对话框
                    DialogUtil.cancelDialog(mLoadingDialog);
                    break;
                }
            }
        }
    };
    
    public void buttonClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
                break;
            }
            case R.id.save: {
                // Disabled until resetSaveState runs, so repeated taps cannot clip and write again
                // while one save is in progress.
                save.setEnabled(false);
                // The clipped bitmap replaces the crop views on screen and is the image compressed
                // to the temp file below.
                bitmap = src_pic.clip();

                avatar.setVisibility(View.VISIBLE);
                src_pic.setVisibility(View.GONE);
                clipview.setVisibility(View.GONE);

                avatar.setImageBitmap(bitmap);

                // 将bitmap写到临时文件
                File temp = new File(AppConstants.CACHE_TEMP_FILE_PATH);
                // Creates the cache directory when it does not exist, so the file below can be
                // written.
                if (!temp.exists() && !temp.isDirectory()) {
                    temp.mkdirs();
                }

                final File myCaptureFile = new File(
                        AppConstants.CACHE_TEMP_FILE_PATH + "temp.jpg");
                // If a directory sits at the temp.jpg path, it is removed so a regular file can
                // take its place.
                if (myCaptureFile.exists() && myCaptureFile.isDirectory()) {
                    myCaptureFile.delete();
                }
                try {
                    // A failure here is ignored, because FileOutputStream below creates or
                    // truncates the file on its own.
                    myCaptureFile.createNewFile();
                } catch (Exception e1) {
                }

                try {
                    BufferedOutputStream bos = new BufferedOutputStream(
                            new FileOutputStream(myCaptureFile));
                    // JPEG at quality 80. Every save overwrites the same temp.jpg.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                    bos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                // An offline-login session is logged out and the screen is left before any upload
                // starts.
                if (EClassApplication.getApplication().checkOfflineStatus()) {
                    ToastUtil.showNoticeToast(this, R.string.msg_online_logout);
                    EClassApplication.getApplication().logout(this);
                    return;
                }

                // With no network, the crop screen comes back so the user can retry. The temp file
                // has already been written.
                if (!Util.isNetOn()) {// 判断网络不通
                    NetAlertEnum.NO_NET.showToast();
                    resetSaveState();
                    return;
                }

                /** 请求参数拼装 */
                final Map<String, Object> params = new HashMap<String, Object>();
                params.put("method", "jx.user.update");
                // FROM_ARCHIVECUT uploads for the student user and FROM_AVATARCUT for the current
                // user. Any other value sends no userId.
                if (from == AlbumView.FROM_ARCHIVECUT) {
                    params.put("userId",
                            app.getStudentUser().getUserId());
                } else if (from == AlbumView.FROM_AVATARCUT) {
                    params.put("userId",
                            app.getCurrentUser().getUserId());
                }
                params.put("key", "avatar");
                // The loading dialog is shown before the thread check, so a tap with a live
                // postThread still shows it.
                showLoadingDialog(getString(R.string.setting_avatar_editing));

                // After a successful run postThread stays non-null, so later taps start no new
                // upload. A failed upload clears it so the upload can be tried again.
                if (postThread == null) {
                    postThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The URL without a token is first passed to app.getToken. The request
                            // URL is then built again with "&access_token=" and the token
                            // appended.
                            String url = UrlConfig.getUrl(params);
                            if (app.getToken(url) == null){
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showErrorToast(AvatarView.this, getResources().getString(R.string.info_token_fail));
                                        DialogUtil.cancelDialog(mLoadingDialog);
                                    }
                                });
                            } else {
                                url = UrlConfig.getUrl(params)
                                        + "&access_token=" + app.getToken(url);
                                // The response body is used as a string. The temp file is sent by
                                // its path.
                                String result = Util.uploadAvatar(
                                        url, new File(myCaptureFile.getPath()));
                                try {
                                    // The "return" field decides the outcome. The string "false"
                                    // means failure; any other value is stored as the middle
                                    // avatar of the chosen user and passed to
                                    // SettingsController.updateMyAvatar.
                                    JSONObject json = new JSONObject(result);
                                    if (result.equals("")
                                            || "false".equals(json.getString("return"))) {
                                        mHandler.obtainMessage(MSG_FAILURE)
                                                .sendToTarget();
                                    } else {
                                        if (from == AlbumView.FROM_ARCHIVECUT) {
                                            app.getStudentUser()
                                                    .getAvatar()
                                                    .setMiddle(
                                                            json.getString("return"));
                                            SettingsController.INSTANCE
                                                    .updateMyAvatar(json.getString("return"));
                                        } else if (from == AlbumView.FROM_AVATARCUT) {
                                            app.getCurrentUser()
                                                    .getAvatar()
                                                    .setMiddle(
                                                            json.getString("return"));
                                            SettingsController.INSTANCE
                                                    .updateMyAvatar(json.getString("return"));
                                        }

                                        mHandler.obtainMessage(MSG_SUCCESS)
                                                .sendToTarget();
                                    }
                                } catch (Exception e) {
                                    // A parse error or a missing "return" key is reported as a
                                    // failure.
                                    mHandler.obtainMessage(MSG_FAILURE)
                                            .sendToTarget();
                                } finally {
                                    // Queued after the result message. The handler handles
                                    // messages in order, so the dialog is cancelled a second time
                                    // after the success or failure case has run.
                                    mHandler.obtainMessage(
                                            MSG_CANCLEDIALOG).sendToTarget();
                                }
                            }
                        }
                    });
                    postThread.start();
                }
                break;
            }
        }

    }
    
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and consumes the key. Every other key returns false and is not
        // passed to the superclass.
        boolean flag = false;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            flag = true;
        }
        
        return flag;
    }
    
    @Override
    protected void onDestroy() {
        try {
            // Before any save, bitmap is null, and the exception is swallowed here.
            bitmap.recycle();
        } catch (Exception e) {
        }
        super.onDestroy();
        DialogUtil.cancelDialog(mLoadingDialog);
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * No event type is handled. Every event falls into the empty default case.
     */
    public void onEventMainThread(BaseEvents e) {
        switch (e.getType()) {
            default: {
                // do nothing
                break;
            }
        }
    };
    
    /**
     * 显示数据加载对话框
     * @param text
     *            提示语句
     */
    private void showLoadingDialog(String text) {
        // The previous dialog is cancelled first, so at most one loading dialog is shown.
        DialogUtil.cancelDialog(mLoadingDialog);
        mLoadingDialog = DialogUtil.createLoadingDialog(this, text);
        mLoadingDialog.show();
    }

    /** 恢复裁剪界面，允许再次保存 */
    private void resetSaveState() {
        // Undoes the save-tap changes: re-enables save, hides the preview and shows the crop views
        // again.
        save.setEnabled(true);
        avatar.setVisibility(View.GONE);
        src_pic.setVisibility(View.VISIBLE);
        clipview.setVisibility(View.VISIBLE);
    }
}
