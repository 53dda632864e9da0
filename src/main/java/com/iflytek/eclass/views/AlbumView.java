/*
 * Lets the user pick up to maxNum images from device storage, or take a photo, and hands the
 * chosen paths to whichever screen the FROM extra names. onCreate reads the MAXNUM and FROM
 * extras, resets the shared selection in AlbumListModel and posts SEARCH_PICTURE. onEventAsync
 * gathers the images and onEventMainThread fills imageList, putting an empty entry at index 0.
 * Taps go through itemSelectedChanged, which keeps each LocalFileModel's select flag and the
 * AlbumListModel list in step. The finish button and the camera result both end in next, which
 * branches on from to set a result, post an EventBus event or start another activity.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AppConstants;
import com.iflytek.eclass.adapters.AlbumAdapter;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.events.MultimediaEvents;
import com.iflytek.eclass.models.AlbumListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.SDCardUtil;
import com.iflytek.utilities.camera.CropImagesActivity;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.iflytek.utilities.scansdcard.SDCardOperateUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * imageList holds the grid data, and AlbumListModel.getList() holds the current selection. The
 * selection stores the same LocalFileModel objects as imageList, so a select flag changed through
 * either list is seen by both.
 */
public class AlbumView extends AlbumBaseActivity
{
    /**
     * Shared with the adapter by reference, so changes here show up only after
     * adapter.notifyDataSetChanged(). After a scan, index 0 holds an empty LocalFileModel ahead of
     * the scanned images.
     */
    private ArrayList<LocalFileModel> imageList = new ArrayList<LocalFileModel>();
    private AlbumAdapter adapter;
    private GridView gridview;
    private Button previewButton;
    private Button finishButton;
    /**
     * Cap on how many images can be selected. It defaults to 9, the MAXNUM extra can override it,
     * and onCreate forces it to 1 for audio-record, avatar and archive modes.
     */
    private int maxNum = 9;
    private EClassApplication app;
    public static final String MAXNUM = "maxnum";
    public static final String FROM = "from";
    public static final String PREVIEW = "preview";
    /**
     * Launch mode read from the FROM extra. It decides what happens when the cap is reached and
     * which branch of buttonClick and next runs.
     */
    private int from = FROM_SENDCAM;
    /**
     * Mode codes sent in the FROM extra. Every branch compares them with ==, so each value must
     * stay distinct. FROM_PREVIEW is sent under the PREVIEW key, not under FROM.
     */
    public static final int FROM_SENDCAM = 0;
    public static final int FROM_AUDIORECORD = 1;
    public static final int FROM_AVATARCUT = 3;
    public static final int FROM_ARCHIVECUT = 4;
    public static final int FROM_HOMEWORK = 7;
    public static final int FROM_HOMEWORK_CARD = 9;
    public static final int FROM_SEND_NOTICE = 10;
    public static final int FROM_SEND_SHARE = 11;
    public static final int FROM_ADD_GROWTH = 12;
    public static final int FROM_INPUT_TAG = 13;
    public static final int FROM_WRONG_QUESTION_CONTENT = 15;
    public static final int FROM_WRONG_QUESTION_ANS = 16;
    public static final int FROM_PREVIEW=14;
    private final String TAG = "AlbumView";
    /**
     * Request codes for startActivityForResult. This class starts only PHOTO_REQUEST_CAMERA, and
     * onActivityResult acts only on that code.
     */
    public static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    public static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    public static final int PHOTO_REQUEST_CUT = 3;
    public static final int CALL_CAMERAUTIL = 4;
    /**
     * Target file for the camera capture. The same path is also stored in default shared
     * preferences under "AlbumViewPath".
     */
    private String tempFilePath = "";

    public static final int FROM_HOMEWORK_COMMIT = 8;
    public static final int FROM_INPUT_DETAIL = 6;
    public static final int FROM_INPUT = 5;
    public static final int FROM_POSTVIEW = 2;/* 发表界面 */
    public static final int FROM_HOMEWORK_NEW = 17;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_view);
        // Registration must happen before the SEARCH_PICTURE post at the end of onCreate, or
        // onEventAsync would never see it. It is undone in onDestroy.
        EventBus.getDefault().register(this);
        
        // The cast needs the application class to be EClassApplication. A current user must
        // already be set, because its id is read without a null check.
        app = (EClassApplication) getApplicationContext();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());

        // Makes sure the folder exists before callCamera builds a capture path inside it.
        File root = new File(AppConstants.PIC_PATH);
        if (!root.exists() && !root.isDirectory())
        {
            root.mkdirs();
        }

        try
        {
            // getIntExtra returns 9 when the caller sent no MAXNUM extra.
            maxNum = getIntent().getIntExtra(MAXNUM, 9);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            from = getIntent().getIntExtra(FROM, FROM_SENDCAM);
            // With maxNum at 1, a second tap in itemSelectedChanged replaces the picked image
            // instead of showing the limit toast.
            if (from == FROM_AUDIORECORD || from == FROM_AVATARCUT
                    || from == FROM_ARCHIVECUT)
            {
                maxNum = 1;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Starts each visit with an empty shared selection so picks from an earlier album session
        // do not carry over. This must happen before any tap reaches itemSelectedChanged.
        AlbumListModel.setList(new ArrayList<LocalFileModel>());
        gridview = (GridView) findViewById(R.id.gridview);
        previewButton = (Button) findViewById(R.id.preview);
        finishButton = (Button) findViewById(R.id.finish);
        // The adapter gets the imageList reference itself, not a copy made here.
        adapter = new AlbumAdapter(imageList, this);
        gridview.setAdapter(adapter);
        // 获取sd卡可用容量
        SDCardUtil.getSDAvailableSize();
        // 遍历sdcard
        SDCardOperateUtil.allScan(this);

        // Starts the image scan. onEventAsync loads the images off the main thread and posts the
        // result as SEARCH_PICTURE_SUCCESS, which onEventMainThread turns into grid data.
        EventBus.getDefault().post(
                new MultimediaEvents(EventsConfig.SEARCH_PICTURE));
    }

    /**
     * 调用相机
     */
    public void callCamera()
    {
        // The file name is the current time in milliseconds, giving PIC_PATH + millis + ".jpg".
        // The path is saved with commit(), which writes synchronously, so it is stored before the
        // camera activity starts.
        tempFilePath = AppConstants.PIC_PATH + System.currentTimeMillis()
                + ".jpg";
        PreferenceManager.getDefaultSharedPreferences(AlbumView.this).edit()
                .putString("AlbumViewPath", tempFilePath).commit();
        File file = new File(tempFilePath);
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        // EXTRA_OUTPUT tells the camera app to write the full image to this file. The
        // PHOTO_REQUEST_CAMERA request code routes the reply back to onActivityResult.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled result skips all handling, including the super call.
        if (resultCode != RESULT_CANCELED)
        {
            switch (requestCode)
            {
                case PHOTO_REQUEST_GALLERY:
                    break;
                case PHOTO_REQUEST_CAMERA:
                    // The Runnable is invoked through run(), so its body executes on the calling
                    // thread and finishes before the break below.
                    Thread thread = new Thread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            try
                            {
                                Thread.sleep(500);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            String str = "";
                            // Reads the capture path back from preferences rather than from the
                            // field.
                            tempFilePath = PreferenceManager
                                    .getDefaultSharedPreferences(AlbumView.this)
                                    .getString("AlbumViewPath", "");

                            File file = new File(tempFilePath);
                            // File.length() is 0 for a missing file as well as an empty one.
                            // Either case falls through to the media-store lookup.
                            if (file.length() != 0)
                            {
                                str = tempFilePath;
                                // 通知图库更新
                                Intent scannerIntent = new Intent(
                                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                // Asks the media scanner to index the new photo so it appears in
                                // the system gallery.
                                Uri uri = Uri.parse("file://" + str);
                                scannerIntent.setData(uri);
                                sendBroadcast(scannerIntent);

                            }
                            else
                            {
                                str = "";
                                // Fallback: sorting by DATE_MODIFIED descending makes the first
                                // row the newest image in external storage. The break means only
                                // that first row's DATA path is taken and broadcast.
                                Cursor cursor = getContentResolver().query(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        null,
                                        null,
                                        null,
                                        MediaStore.MediaColumns.DATE_MODIFIED
                                                + " desc");

                                while (cursor.moveToNext())
                                {
                                    int keyIndex = cursor
                                            .getColumnIndex(MediaStore.MediaColumns.DATA);
                                    str = cursor.getString(keyIndex);

                                    // 通知图库更新
                                    Intent scannerIntent = new Intent(
                                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    Uri uri = Uri.parse("file://" + str);
                                    scannerIntent.setData(uri);
                                    sendBroadcast(scannerIntent);
                                    break;
                                }

                                cursor.close();
                                file = new File(str);
                                // If the fallback file is also missing or empty, the album closes
                                // without returning any path.
                                if (file.length() != 0)
                                {

                                }
                                else
                                {
                                    LogUtil.error(TAG,
                                            "onActivityResult get photo error");
                                    finish();
                                    return;
                                }
                            }

                            if (str != null && str.length() > 0)
                            {
                                // Type 1 tells next to send this single camera path instead of the
                                // album selection.
                                next(str, 1);
                            }

                        }
                    });
                    thread.run();
                    break;

                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void ClearSelectedNum()
    {
        // Empties only the shared selection. The isSelect flags on imageList entries keep their
        // values.
        AlbumListModel.getList().clear();
    }

    /**
     * 选择状态改变时
     */
    public void itemSelectedChanged(int position, View view)
    {
        // Position -1 skips the toggle and only refreshes the buttons; onResume uses this.
        // Otherwise view's parent must be a RelativeLayout cell that holds the mask and select
        // ImageViews.
        if (position != -1)
        {
            if (imageList.get(position).isSelect()) // 如果已经选中,点击后不选中
            {
                imageList.get(position).setSelect(false);
                ((ImageView) ((RelativeLayout) view.getParent())
                        .findViewById(R.id.mask)).setVisibility(View.GONE);
                ((ImageView) ((RelativeLayout) view.getParent())
                        .findViewById(R.id.select))
                        .setBackgroundResource(R.drawable.send_hook_normal);
                // Removes the same object that was added, so the entry leaves the selection list.
                AlbumListModel.getList().remove(imageList.get(position));
            }
            else
            {
                // With maxNum 9 and 9 already picked, size() is 9, which is not below 9, so a 10th
                // tap goes to the branch below.
                if (AlbumListModel.getList().size() < maxNum)
                {
                    imageList.get(position).setSelect(true);
                    ((ImageView) ((RelativeLayout) view.getParent())
                            .findViewById(R.id.mask)).setVisibility(View.VISIBLE);
                    ((ImageView) ((RelativeLayout) view.getParent())
                            .findViewById(R.id.select))
                            .setBackgroundResource(R.drawable.send_hook_selected);
                    AlbumListModel.getList().add(imageList.get(position));

                }
                else
                {
                    // 底图上传或者头像上传
                    if (from == FROM_AVATARCUT || from == FROM_AUDIORECORD
                            || from == FROM_ARCHIVECUT)
                    {
                        // Single-image swap: the cap is 1, so the one selected entry is unflagged
                        // and the list is cleared before the tapped image is added. For example,
                        // with A selected, tapping B leaves [B]. notifyDataSetChanged redraws A's
                        // cell, whose view is not at hand here.
                        AlbumListModel.getList().get(0).setSelect(false);
                        AlbumListModel.getList().clear();
                        imageList.get(position).setSelect(true);
                        adapter.notifyDataSetChanged();
                        AlbumListModel.getList().add(imageList.get(position));

                    }
                    else
                    {
                        // In multi-image modes, the selection stays as it is and the toast shows
                        // the cap.
                        ToastUtil.showNoticeToast(
                                this,
                                getResources().getString(
                                        R.string.send_select_toast, maxNum));
                    }
                }
            }
        }
        // Runs on every call, so the button labels and enabled state always match the selection
        // size.
        hasImageData();
    }

    /**
     * index is only compared with -1. Any other value adds the PREVIEW extra, and num is sent as
     * "image_index". The preview button passes (0, -1), so it starts at image 0 without a PREVIEW
     * extra.
     */
    public void previewImpl(int num, int index)
    {
        Intent in = new Intent(AlbumView.this, AlbumPagerView.class);
        in.putExtra(FROM, from);
        in.putExtra(MAXNUM, maxNum);
        if (index!=-1)
        {
            in.putExtra(PREVIEW, FROM_PREVIEW);
        }
        in.putExtra("image_index", num);
        startActivity(in);
    }

    public void buttonClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
            case R.id.preview:
                previewImpl(0,-1);
                break;
            case R.id.finish:
                // Audio-record, avatar, archive and homework modes pass a path taken from the
                // selection. The other modes pass "" and let next read AlbumListModel itself. In
                // homework mode, next with type 0 ignores url and rebuilds the list anyway.
                if (from == FROM_SENDCAM)
                {
                    next("", 0);
                }
                else if (from == FROM_AUDIORECORD)
                {
                    String url = "";
                    // The loop leaves url holding the last selected entry's path. With maxNum at 1
                    // that is the only one, and with an empty selection url stays "".
                    for (LocalFileModel bean : AlbumListModel.getList())
                    {
                        url = bean.getFilePath();
                    }
                    next(url, 0);
                }
                else if (from == FROM_INPUT)
                {
                    next("", 0);
                }
                else if (from == FROM_INPUT_DETAIL)
                {
                    next("", 0);
                }
                else if (from == FROM_INPUT_TAG)
                {
                    next("", 0);
                }
                else if (from == FROM_AVATARCUT)
                {
                    String url = "";
                    for (LocalFileModel bean : AlbumListModel.getList())
                    {
                        url = bean.getFilePath();
                    }
                    next(url, 0);
                }
                else if (from == FROM_ARCHIVECUT)
                {
                    String url = "";
                    for (LocalFileModel bean : AlbumListModel.getList())
                    {
                        url = bean.getFilePath();
                    }
                    next(url, 0);
                }
                else if (from == FROM_HOMEWORK
                        || from == FROM_HOMEWORK_COMMIT
                        || from == FROM_HOMEWORK_NEW)
                {
                    String url = "";
                    for (LocalFileModel bean : AlbumListModel.getList())
                    {
                        url = bean.getFilePath();
                    }
                    next(url, 0);
                }
                else if (from == FROM_HOMEWORK_CARD)
                {
                    next("", 0);
                }
                else if (from == FROM_SEND_NOTICE)
                {
                    next("", 0);
                }
                else if (from == FROM_SEND_SHARE)
                {
                    next("", 0);
                }
                else if (from == FROM_ADD_GROWTH)
                {
                    next("", 0);
                }
                else if (from == FROM_WRONG_QUESTION_CONTENT
                        || from == FROM_WRONG_QUESTION_ANS)
                {
                    next("", 0);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean b = false;
        // Back closes the album without setting a result. Every other key returns false, meaning
        // it is reported as unhandled, and super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
            b = true;
        }
        return b;
    }

    /**
     * type 0 sends the album selection and type 1 sends the single camera path in url. Each branch
     * ends by closing this activity, either directly or through commonStartActivity.
     */
    public void next(String url, int type)
    {
        if (from == FROM_AUDIORECORD)
        {
            // Audio record gets the single path back as the "url" extra with RESULT_OK.
            Intent data = new Intent();
            data.putExtra("url", url);
            this.setResult(RESULT_OK, data);
            finish();
        }
        else if (from == FROM_AVATARCUT)
        {
            // Avatar and archive modes open AvatarView with the chosen path and the mode, then
            // close the album so back does not return here.
            Intent in = new Intent(AlbumView.this, AvatarView.class);
            in.putExtra(FROM, from);
            in.putExtra("url", url);
            startActivity(in);
            finish();
        }
        else if (from == FROM_ARCHIVECUT)
        {
            Intent in = new Intent(AlbumView.this, AvatarView.class);
            in.putExtra(FROM, from);
            in.putExtra("url", url);
            startActivity(in);
            finish();
        }
        else if (from == FROM_INPUT)
        {
            if (type == 0)
            {
                // The three input modes reply through EventBus instead of setResult. They include
                // only entries still flagged isSelect, and each mode uses its own event type.
                ArrayList<String> listStr = new ArrayList<String>();
                for(LocalFileModel bean:AlbumListModel.getList()){
                    if(bean.isSelect())
                    listStr.add(bean.getFilePath());
                }
                EventBus.getDefault().post(new BaseEvents(EventsConfig.INPUT_ADD_PIC,
                        listStr));
                finish();
            }
            else
            {
                // Camera path: a list with one element, so subscribers get the same
                // ArrayList<String> shape as for an album pick.
                ArrayList<String> listStr = new ArrayList<String>();
                listStr.add(url);
                EventBus.getDefault().post(new BaseEvents(EventsConfig.INPUT_ADD_PIC,
                        listStr));
                finish();
            }
        }
        else if (from == FROM_INPUT_TAG)
        {
            if (type == 0)
            {
                ArrayList<String> listStr = new ArrayList<String>();
                for(LocalFileModel bean:AlbumListModel.getList()){
                    if(bean.isSelect())
                    listStr.add(bean.getFilePath());
                }
                EventBus.getDefault().post(new BaseEvents(EventsConfig.INPUT_ADD_PIC_TAG,
                        listStr));
                finish();
            }
            else
            {
                ArrayList<String> listStr = new ArrayList<String>();
                listStr.add(url);
                EventBus.getDefault().post(new BaseEvents(EventsConfig.INPUT_ADD_PIC_TAG,
                        listStr));
                finish();
            }
        }
        else if (from == FROM_INPUT_DETAIL)
        {
            if (type == 0)
            {
                ArrayList<String> listStr = new ArrayList<String>();
                for(LocalFileModel bean:AlbumListModel.getList()){
                    if(bean.isSelect())
                    listStr.add(bean.getFilePath());
                }
                EventBus.getDefault().post(
                        new BaseEvents(EventsConfig.INPUT_ADD_PIC_DETAIL,
                                listStr));
                finish();
            }
            else
            {
                ArrayList<String> listStr = new ArrayList<String>();
                listStr.add(url);
                EventBus.getDefault().post(
                        new BaseEvents(EventsConfig.INPUT_ADD_PIC_DETAIL,
                                listStr));
                finish();
            }
        }
        else if (from == FROM_HOMEWORK || from == FROM_HOMEWORK_COMMIT || from == FROM_HOMEWORK_NEW )
        {
            if (type == 0)
            {
                // Homework modes return result code 30, not RESULT_OK, so the caller must check
                // for 30. "from_type" tells the caller whether the urls came from the album or the
                // camera.
                Intent data = new Intent();
                ArrayList<String> listStr = new ArrayList<String>();
                // Unlike the input modes, this copies every selected entry without checking
                // isSelect.
                for (LocalFileModel list : AlbumListModel.getList())
                {
                    listStr.add(list.getFilePath());
                }
                data.putStringArrayListExtra("urls", listStr);
                data.putExtra("from_type", "from_album");
                this.setResult(30, data);
                finish();
            }
            else
            {
                Intent data = new Intent();
                ArrayList<String> listStr = new ArrayList<String>();
                listStr.add(url);
                data.putStringArrayListExtra("urls", listStr);
                data.putExtra("from_type", "from_camera");
                this.setResult(30, data);
                finish();
            }

        }
        else if (from == FROM_HOMEWORK_CARD)
        {
            if (type == 0)
            {
                // Homework-card mode returns RESULT_OK with "urls" and no "from_type" extra.
                Intent data = new Intent();
                ArrayList<String> listStr = new ArrayList<String>();
                for (LocalFileModel list : AlbumListModel.getList())
                {
                    listStr.add(list.getFilePath());
                }
                data.putStringArrayListExtra("urls", listStr);
                this.setResult(RESULT_OK, data);
                finish();
            }
            else
            {
                Intent data = new Intent();
                ArrayList<String> listStr = new ArrayList<String>();
                listStr.add(url);
                data.putStringArrayListExtra("urls", listStr);
                this.setResult(RESULT_OK, data);
                finish();
            }
        }
        else if (from == FROM_SEND_NOTICE)
        {
            // Notice, share and growth modes share one launch routine and differ only in the
            // target activity.
            commonStartActivity(type, HomepageSendNoticeActivity.class, url);
        }
        else if (from == FROM_SEND_SHARE)
        {
            commonStartActivity(type, HomepageSendShareActivity.class, url);
        }
        else if (from == FROM_ADD_GROWTH)
        {
            commonStartActivity(type, AddGrowthView.class, url);
        }
        else if (from == FROM_WRONG_QUESTION_CONTENT
                || from == FROM_WRONG_QUESTION_ANS)
        {
            // Wrong-question modes send the paths to CropImagesActivity under the key
            // "tempFilePath", with the mode under FROM so the crop screen knows which field it
            // fills.
            Intent in = new Intent(AlbumView.this, CropImagesActivity.class);
            ArrayList<String> listStr = new ArrayList<String>();
            if (type == 0)// 图库
            {
                for (LocalFileModel list : AlbumListModel.getList())
                {
                    listStr.add(list.getFilePath());
                }
            }
            else
            // 相机
            {
                listStr.add(url);
            }
            in.putExtra(FROM,from);
            in.putStringArrayListExtra("tempFilePath", listStr);
            startActivity(in);
            finish();
        }
    }

    /**
     * The type parameter lets any activity class be passed. FLAG_ACTIVITY_CLEAR_TOP brings an
     * existing instance of the target in the task to the front and clears activities above it,
     * instead of stacking a new copy. Type 0 copies the whole selection with "from_album";
     * otherwise a one-element list with the camera path is sent with "from_camera".
     */
    public <T> void commonStartActivity(int type, Class<T> cls, String url)
    {
        if (type == 0)
        {
            Intent in = new Intent(AlbumView.this, cls);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ArrayList<String> listStr = new ArrayList<String>();
            for (LocalFileModel list : AlbumListModel.getList())
            {
                listStr.add(list.getFilePath());
            }
            in.putStringArrayListExtra("urls", listStr);
            in.putExtra("from_type", "from_album");
            startActivity(in);
            finish();
        }
        else
        {
            Intent in = new Intent(AlbumView.this, cls);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ArrayList<String> listStr = new ArrayList<String>();
            listStr.add(url);
            in.putStringArrayListExtra("urls", listStr);
            in.putExtra("from_type", "from_camera");
            startActivity(in);
            finish();
        }

    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the register call in onCreate. Without it the bus would keep a reference to
        // the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    /**
     * GreenRobot EventBus calls onEventAsync on a background thread, so the scan runs off the UI
     * thread. If the map holds several entries, only the last entry's value is kept. The result is
     * posted as SEARCH_PICTURE_SUCCESS so the grid is touched only on the main thread.
     */
    public void onEventAsync(MultimediaEvents event) {
    	switch (event.getType()) {
		case EventsConfig.SEARCH_PICTURE:
			List<ArrayList<LocalFileModel>> fileList = new ArrayList<ArrayList<LocalFileModel>>();
			// getImages returns a map whose values are lists of image groups, so each entry is
			// cast unchecked.
			Iterator mIterator = SDCardOperateUtil.getImages(this).entrySet().iterator();
			while(mIterator.hasNext()) {
				Map.Entry<Integer, ArrayList<ArrayList<LocalFileModel>>> entry = (Map.Entry<Integer, ArrayList<ArrayList<LocalFileModel>>>)mIterator.next();
				fileList = entry.getValue();
			}
			// If the map is empty, fileList stays an empty list, and the grid ends up showing only
			// the index-0 placeholder.
			EventBus.getDefault().post(new MultimediaEvents(
                    EventsConfig.SEARCH_PICTURE_SUCCESS, fileList));
			break;

		default:
			break;
		}
    }
    
	public void onEventMainThread(MultimediaEvents event) {
		switch (event.getType()) {
		case EventsConfig.SEARCH_PICTURE_SUCCESS:
			List<ArrayList<LocalFileModel>> fileList = (List<ArrayList<LocalFileModel>>) event
                    .getData();
			// Flattens the groups into imageList in the order they arrived.
			for (ArrayList<LocalFileModel> localFileModels : fileList) {
				imageList.addAll(localFileModels);
			}
			if (imageList.size() > 0) {
				// Drops leading entries whose path is null. For example, [null, null, a.jpg]
				// becomes [a.jpg]. Only the front is checked, so a null path later in the list is
				// kept.
				while (imageList.get(0).getFilePath() == null) {
					imageList.remove(0);
				}
			}
			AlbumListModel.setAllImageData(imageList);
			// The empty entry at index 0 shifts every scanned image up one place. Grid position p
			// therefore matches scanned image p - 1.
			imageList.add(0, new LocalFileModel());
			adapter.notifyDataSetChanged();
			break;
		case EventsConfig.DESTROY_ALBUMVIEW:
			// This MultimediaEvents variant closes the album in every mode. The BaseEvents handler
			// below treats homework-card mode differently.
			finish();
			break;
		default:
			break;
		}
	}

	public void onEventMainThread(BaseEvents event) {
		switch (event.getType()) {
		case EventsConfig.DESTROY_ALBUMVIEW:
			// In homework-card mode, DESTROY_ALBUMVIEW returns the current selection before closing. Other
			// modes just close.
			if (from == FROM_HOMEWORK_CARD) {
				next("", 0);
			} else {
				finish();
			}
			break;

		default:
			break;
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {

        }
        else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {

        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Redraws each cell from the current isSelect flags.
        adapter.notifyDataSetChanged();
        // 移除已取消选中的图片
        for(int i=0;i<AlbumListModel.getList().size();){
        	if(!AlbumListModel.getList().get(i).isSelect()){
        		AlbumListModel.getList().remove(i);
        	}else{
        		i++;
        	}
        }
        // Passing -1 only refreshes the preview and finish buttons for the trimmed selection.
        itemSelectedChanged(-1, null);
        
    }

    private void hasImageData()
    {
        // With nothing picked, both buttons are disabled and the label has no count. Otherwise the
        // label gets a count, such as "(3/9)" for 3 picks with maxNum 9.
        if (AlbumListModel.getList().size() == 0)
        {// 无图片选中
            finishButton.setText(getResources().getString(R.string.send_finish));
            previewButton.setEnabled(false);
            finishButton.setEnabled(false);
        }
        else
        {
            previewButton.setEnabled(true);
            finishButton.setEnabled(true);
            finishButton.setText(getResources().getString(R.string.send_finish)
                    + "(" + AlbumListModel.getList().size() + "/" + maxNum + ")");
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void finish()
    {
        // Many paths call finish, sometimes one after another, for example next followed by a
        // DESTROY_ALBUMVIEW event. The guard turns every call after the first into a no-op.
        if (!isFinishing())
        {
            super.finish();
        }
    }

}
