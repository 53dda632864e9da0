/*
 * Shows the images of the current album bucket in a grid and lets the user pick one (single mode)
 * or several, tracking picks in a static map keyed by image path. onCreate reads the group id,
 * section id, mode and prior count from the intent, may load a default target album in the
 * background, builds the views, then seeds the map from items already flagged selected. Each grid
 * tap flips the item's isSelected flag, updates the map and totalNumb, and refreshes the buttons
 * through onListen. send copies the picks into the shared Bimp lists and leaves through
 * UIhelper.goBack; cancel clears every pick, while Back returns the selected count as the result.
 */
package com.elrazo.multiselectalbum;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.model.AlbumModel;
import cn.com.belterix.clover.album.model.GroupAlbumListModel;
import cn.com.belterix.clover.album.model.GroupAlbumModel;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.task.FindAlbumTask;
import cn.com.belterix.clover.album.task.GetGroupAlbumTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.view.fragment.SelectAlbumFragment;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.SharedPreferenceUtils;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImageGridActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Intent extra key read in onCreate; selectModel defaults to -1, so any value other than
     * SINGLE_SELECT_MODEL behaves as multi-select.
     */
    public static final String ALBUM_SELECT_MODEL = "model";//选择照片的模式，单选或多选

    public static final int SINGLE_SELECT_MODEL = 1;//单选模式

    /**
     * Static, so picks outlive one activity instance until send or cancle clears it; values are
     * ImageItem objects in video mode and path strings otherwise, and insertion order keeps the
     * tap order that send later copies.
     */
    private static final Map<String, Object> map = new LinkedHashMap<String, Object>();
    private CheckBox radio;
    private RotateImageView back;
    private GridView gridView;
    private HeaderView headerView;
    private TextView cancel;
    private Button preview;
    private ViewSwitcher switcher;
    private ImageGridAdapter adapter;
    private AlbumHelper helper;
    private List<ImageItem> dataList;
    private CheckBox check;
    private ImageView imageBack;
    private Button sendBtn;
    private Button bt;
    private int selectModel;
    /**
     * Starts from the "s_sum" extra and moves by one on each tap; it is the count shown on the
     * buttons.
     */
    private int totalNumb = 0;
    private boolean optionIsChecked;
    private boolean isPreview;
    private CheckBox saveConfirm;
    private TextView selectAlbum;
    private GroupAlbumListModel albumItem;
    private SharedPreferenceUtils prefer;
    long gId; //群id
    long sId; //版块id
    private boolean isVideo;
    /**
     * Last item turned on; single mode uses it to turn the previous pick off.
     */
    private ImageItem preChecked;


    /**
     * Buttons are enabled only for a non-zero count; in multi mode the label adds Bimp.bmp's size,
     * e.g. count 2 with 3 entries in bmp shows 5.
     */
    public void onListen(int count, int position) {
        if (count == 0) {
            bt.setEnabled(false);
            preview.setEnabled(false);
        } else {
            preview.setEnabled(true);
            bt.setEnabled(true);
        }
        if (selectModel == SINGLE_SELECT_MODEL) {
            bt.setText(R.string.tv_ok);
            sendBtn.setText(R.string.tv_ok);
        } else {
            bt.setText(String.format(getString(R.string.files_checked), count + Bimp.bmp.size()));
            sendBtn.setText(String.format(getString(R.string.files_checked), count + Bimp.bmp.size()));
        }
    }

    /**
     * Adds the byte lengths of every selected path; File.length gives 0 for a path that no longer
     * exists, so such files add nothing.
     */
    private String getTotalSpace() {
        List<String> paths = ImageGridActivity.this.getSelectedList();
        long size = 0;
        for (String path : paths) {
            size += new File(path).length();
        }
        return FileUtils.formatFileSize(size);
    }

    private void initView() {
        check = (CheckBox) findViewById(R.id.check);
        radio = (CheckBox) findViewById(R.id.radio);
        radio.setOnCheckedChangeListener(this);
        check.setOnCheckedChangeListener(this);
        sendBtn = (Button) findViewById(R.id.send);
        sendBtn.setOnClickListener(this);
        imageBack = (ImageView) findViewById(R.id.image_back);
        imageBack.setOnClickListener(this);
        switcher = (ViewSwitcher) findViewById(R.id.view_switcher);
        gridView = (GridView) findViewById(R.id.gridview);
        // A fully transparent selector hides the default press highlight on cells.
        gridView.setSelector(new ColorDrawable(0));
        // Pads get three columns; other devices keep the column count from the layout.
        if (UIhelper.isPad(this)) {
            gridView.setNumColumns(3);
        }
        // The adapter receives the same dataList, so flags changed on items here show up when it
        // redraws.
        adapter = new ImageGridAdapter(ImageGridActivity.this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        bt = (Button) findViewById(R.id.bt);
        bt.setText(String.format(getString(R.string.files_checked), totalNumb + Bimp.bmp.size()));
        bt.setOnClickListener(this);
        preview = (Button) findViewById(R.id.preview);
        // Preview is only offered when the camera action is "start_from_note".
        if (!"start_from_note".equals(AppContext.getInstance().getCameraAction())) {
            preview.setVisibility(View.GONE);
        } else {
            preview.setOnClickListener(this);
        }
        saveConfirm = (CheckBox) findViewById(R.id.save_option);
        selectAlbum = (TextView) findViewById(R.id.select_group_album);
        if (sId == 1) {
            selectAlbum.setText(R.string.select_class_album);
        }

        // Video mode is decided here, so initView must run before initHeaderView and
        // initMapRecord, which both read isVideo.
        if ("chat_video".equals(AppContext.getInstance().getCameraAction())) {
            saveConfirm.setVisibility(View.VISIBLE);
            isVideo = true;
            // For section 1 only teachers get the save option; everyone else has it hidden.
            if (sId == 1) {
                if (AppContext.getInstance().getHost().isTeacher()) {
                    saveConfirm.setText(R.string.save_class_file);
                } else {
                    saveConfirm.setVisibility(View.GONE);
                }
            } else {
                saveConfirm.setText(R.string.save_file_tips);
            }
            saveConfirm.setOnCheckedChangeListener(this);
        } else if (gId != -1 && "start_from_chat".equals(AppContext.getInstance().getCameraAction())) {
            saveConfirm.setVisibility(View.VISIBLE);
            selectAlbum.setVisibility(View.VISIBLE);
            selectAlbum.setOnClickListener(this);
            saveConfirm.setText(R.string.save_pic_tips);
            saveConfirm.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Does nothing while the map is empty; otherwise copies its values in tap order into the
     * shared lists.
     */
    private void send() {
        ArrayList<Object> list = new ArrayList<Object>();
        if (map.size() != 0) {
            Collection<Object> c = map.values();
            Iterator<Object> it = c.iterator();
            while (it.hasNext()) {
                list.add(it.next());
            }
            for (int i = 0; i < list.size(); i++) {
                if (isVideo) {
                    if (Bimp.videoItems.size() < 9) {
                        Object item = list.get(i);
                        if (item instanceof ImageItem) {
                            Bimp.videoItems.add((ImageItem) item);
                        }
                    }
                } else {
                    if (SINGLE_SELECT_MODEL == selectModel) {
                        Bimp.clearRecords();
                        Bimp.drr.add(list.get(i).toString());
                    } else if (Bimp.drr.size() < 9) {
                        Bimp.drr.add(list.get(i).toString());
                    }
                }
            }
            // Video returns only the checkbox state; photos pass the chosen album only when the
            // save option is checked.
            if (isVideo) { //选择视频
                UIhelper.goBack(ImageGridActivity.this, optionIsChecked);
            } else {
                if (optionIsChecked) {
                    UIhelper.goBack(ImageGridActivity.this, albumItem);
                } else {
                    UIhelper.goBack(ImageGridActivity.this);
                }
            }
            // Cleared after leaving so the next opening starts with no carried-over picks.
            map.clear();
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        // -1 marks a missing extra; the default album is fetched only when both ids are present.
        gId = getIntent().getLongExtra("gId", -1);
        sId = getIntent().getLongExtra("sId", -1);
        selectModel = getIntent().getIntExtra(ALBUM_SELECT_MODEL, -1);
        if (gId != -1 && sId != -1) {
            loadDefaultAlbum();
        }
        prefer = AppContext.getSharedPreferenceUtils();
        totalNumb = getIntent().getIntExtra("s_sum", 0);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        // dataList must be set before initView, which hands it to the adapter.
        dataList = helper.curBucket.imageList;
        initView();
        initHeaderView(savedInstanceState);
        // Runs last because it needs isVideo and the buttons that initView sets up.
        initMapRecord();
    }

    private void initMapRecord() {
        if (!CollectionUtils.isEmpty(dataList)) {
            for (ImageItem item : dataList) {
                // Items already in the static map keep their entries; only newly flagged ones are
                // added.
                if (!map.containsKey(item.imagePath) && item.isSelected) {
                    if (isVideo) {
                        map.put(item.imagePath, item);
                    } else {
                        map.put(item.imagePath, item.imagePath);
                    }
                }
            }
            // The buttons show totalNumb from the intent, not the number of entries in the map.
            onListen(totalNumb, 0);
        }
    }

    /**
     * Each value is turned into text; in photo mode these are the stored paths.
     */
    private ArrayList<String> getSelectedList() {
        ArrayList<String> list = new ArrayList<String>();
        Collection<Object> c = map.values();
        Iterator<Object> it = c.iterator();
        while (it.hasNext()) {
            list.add(it.next().toString());
        }
        return list;
    }

    /**
     * Runs in the background and fills albumItem and the label from the first album returned; on
     * failure or an empty list both stay unchanged, leaving albumItem null.
     */
    private void loadDefaultAlbum() {
        if (sId == 1) {
            FindAlbumTask mTask = new FindAlbumTask(this);
            mTask.setTaskListener(new BaseTask.TaskListener<List<AlbumModel>>() {

                @Override
                public void onSucess(List<AlbumModel> result) {
                    if (!CollectionUtils.isEmpty(result)) {
                        AlbumModel classAlbumItem = result.get(0);
                        selectAlbum.setText(classAlbumItem.getName());
                        albumItem = new GroupAlbumListModel();
                        albumItem.setId(classAlbumItem.getId());
                        albumItem.setUid(classAlbumItem.getUid());
                        albumItem.setName(classAlbumItem.getName());
                        albumItem.setDescription(classAlbumItem.getDescription());
                        albumItem.setIsmanager(classAlbumItem.getIsmanager());
                        // The field id is set to sId so the album carries the section it was
                        // chosen for.
                        albumItem.setFieldId((int) sId);
                    }
                }

                @Override
                public void onFailed(AlbumConnectException exception) {

                }

            });
            // Section 1 looks up class albums with the group id as the last argument.
            mTask.execute("1", "1", String.valueOf(gId));
        } else {
            GetGroupAlbumTask mTask = new GetGroupAlbumTask(this);
            mTask.setTaskListener(new BaseTask.TaskListener<GroupAlbumModel>() {

                @Override
                public void onSucess(GroupAlbumModel result) {
                    if (!CollectionUtils.isEmpty(result.getList())) {
                        albumItem = result.getList().get(0);
                        albumItem.setFieldId((int) sId);
                        selectAlbum.setText(albumItem.getName());
                    }
                }

                @Override
                public void onFailed(AlbumConnectException exception) {

                }

            });
            // Other sections query the group album list with the group and section ids.
            mTask.execute(gId, sId, 1L, 1L);
        }
    }

    private void initHeaderView(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);
        // isVideo was already set by initView, so the title matches the chosen mode.
        if (!isVideo) {
            headerView.setTitle(R.string.album);
        } else {
            headerView.setTitle(R.string.video);
        }
        back = headerView.getRivBack();
        cancel = headerView.getOperateTextView();
        cancel.setVisibility(View.VISIBLE);
        cancel.setText(R.string.cancel);
        back.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    /**
     * The fragment replaces the container and goes on the back stack, so Back in onKeyDown can pop
     * it.
     */
    public void addFragmentToStack(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment_container, f);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Back first leaves preview, then pops an open fragment, and only then finishes through
     * doBack; other keys go straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isPreview) {
                isPreview = false;
                switcher.showPrevious();
                return true;
            }
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            if (null != f) {
                getSupportFragmentManager().popBackStack();
                return true;
            }
            doBack();
        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The save checkbox feeds the flag send reads; the radio stores the "upload_orgin"
        // preference and, when checked, shows the total size of the current picks.
        switch (buttonView.getId()) {
            case R.id.save_option:
                optionIsChecked = isChecked;
                break;
            case R.id.radio:
                if (isChecked) {
                    String size = getTotalSpace();
                    radio.setText(getString(R.string.the_orginal_size, size));
                    prefer.put("upload_orgin", true);
                } else {
                    prefer.put("upload_orgin", false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The header's operate text is the cancel action set up in initHeaderView.
            case R.id.widget_header_tweet_text_operate:
                cancle();
                break;
            case R.id.select_group_album:
                SelectAlbumFragment fragment = SelectAlbumFragment.newInstance(gId, sId);
                this.addFragmentToStack(fragment);
                break;
            case R.id.bt:
            case R.id.send:
                this.send();
                break;
            // Returns the switcher to the grid and redraws the adapter so selection marks reflect
            // any changes.
            case R.id.image_back:
                switcher.showPrevious();
                adapter.notifyDataSetChanged();
                isPreview = false;
                break;
            // Covers the header back arrow and any other registered view.
            default:
                doBack();
                break;
        }
    }

    /**
     * Reuses the launching intent, adds "s_count" with the number of flagged items, and finishes
     * with RESULT_OK.
     */
    private void doBack() {
        Intent data = getIntent();
        data.putExtra("s_count", calSelectedCount());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Counts flags on dataList items, which may differ from totalNumb when the intent's "s_sum"
     * was not zero.
     */
    private int calSelectedCount() {
        int sum = 0;
        for (ImageItem item : dataList) {
            if (item.isSelected) {
                sum++;
            }
        }
        return sum;
    }

    /**
     * Called with the album picked in the fragment; pops the fragment and shows the album's name.
     */
    public void selectAlbum(GroupAlbumListModel item) {
        getSupportFragmentManager().popBackStack();
        this.albumItem = item;
        selectAlbum.setText(albumItem.getName());
    }

    /**
     * Converts a class album into a GroupAlbumListModel the same way loadDefaultAlbum does,
     * tagging it with the section id.
     */
    public void selectAlbum(AlbumModel classAlbumItem) {
        getSupportFragmentManager().popBackStack();
        this.albumItem = new GroupAlbumListModel();
        albumItem.setId(classAlbumItem.getId());
        albumItem.setUid(classAlbumItem.getUid());
        albumItem.setName(classAlbumItem.getName());
        albumItem.setDescription(classAlbumItem.getDescription());
        albumItem.setFieldId((int) sId);
        albumItem.setIsmanager(classAlbumItem.getIsmanager());
        selectAlbum.setText(albumItem.getName());
    }

    /**
     * Unflags every item and empties the map so neither the shared bucket nor the static map
     * carries picks into the next opening; no result is set here.
     */
    private void cancle() {
        for (ImageItem item : dataList) {
            if (item.isSelected) {
                item.isSelected = false;
            }
        }
        map.clear();
        UIhelper.goBack(this);
    }

    private void showMessage() {
        String action = AppContext.getInstance().getCameraAction();
        // File and group-notice flows get the "nine files" message, all others the "nine pictures"
        // one.
        if ("start_from_file".equals(action) || "start_from_group_notice".equals(action)) {
            FoxToast.showToast(this, R.string.class_picture_nine_files, Toast.LENGTH_SHORT);
        } else {
            FoxToast.showToast(this, R.string.class_picture_nine_pictures, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Only visible cells exist as children, e.g. with the first visible at 10, index 14 is child
     * 4; off-screen cells give null and are skipped.
     */
    private void uploadView(int index, boolean selected) {
        // 得到第一个可显示控件的位置，
        int vis = gridView.getFirstVisiblePosition();
        // 只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新
        int viewIndex = index - vis;
        View view = gridView.getChildAt(viewIndex);
        if (view != null) {
            ImageView box = (ImageView) view.findViewById(R.id.isselected);
            if (box != null) {
                box.setSelected(selected);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ImageItem item = (ImageItem) parent.getItemAtPosition(position);
        // An unselected item is refused once drr's size plus totalNumb reaches nine, e.g. 4
        // already sent and 5 picked here.
        if (!item.isSelected && (Bimp.drr.size() + totalNumb) == 9) {
            showMessage();
        } else {
            item.isSelected = !item.isSelected;
            if (item.isSelected) {
                // Single mode turns the previous pick off, redraws its cell and resets the map and
                // count, so only the new item remains.
                if (selectModel == SINGLE_SELECT_MODEL && preChecked != null) {
                    preChecked.isSelected = false;
                    uploadView(dataList.indexOf(preChecked), false);
                    map.clear();
                    totalNumb = 0;
                }
                totalNumb += 1;
                if (isVideo) {
                    map.put(item.imagePath, item);
                } else {
                    map.put(item.imagePath, item.imagePath);
                }
                preChecked = item;
            } else {
                // Deselecting drops preChecked, so in single mode the next pick has no previous
                // item to clear.
                preChecked = null;
                totalNumb -= 1;
                map.remove(item.imagePath);
            }
            // Buttons are refreshed first, then the tapped cell's mark is redrawn directly without
            // a full adapter refresh.
            onListen(totalNumb, position);
            uploadView(position, item.isSelected);
        }
    }
}
