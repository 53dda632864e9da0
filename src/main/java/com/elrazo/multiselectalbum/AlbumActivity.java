/*
 * Shows the device's image buckets from AlbumHelper in a grid, sorted newest first by the modify
 * date of each bucket's first image. Tapping a bucket stores it in helper.curBucket and starts
 * ImageGridActivity with request code 1. The running selection total and any gId, sId and model
 * extras go with that launch. When that activity returns OK, the bucket at the remembered position
 * takes the image list from helper.curBucket and the selected count from the result, so the next
 * launch reports an updated sum. The back key and the header's back button both leave through
 * UIhelper.goBack.
 */
package com.elrazo.multiselectalbum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;

import com.torrevio.view.BaseActivity;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 选择相册页面
 */
public class AlbumActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_LIST = "imagelist";
    public static final String EXTRA_SELECTED_COUNT ="s_count";
    public static final String EXTRA_SELECTED_SUM ="s_sum";

    private GridView gridView;
	private ImageBucketAdapter adapter;// 自定义的适配器
	private AlbumHelper helper;
	private List<ImageBucket> dataList;
	/**
	 * Placeholder bitmap decoded in initData; being static, it can be read without a reference to
	 * this activity.
	 */
	public static Bitmap bimap ;
    private RotateImageView back;
    private HeaderView headerView;
    /**
     * Pictures already chosen before this screen opened, read from "key_group_pub_number" (default
     * 0); added to sumSelected() when a bucket is opened.
     */
    private int totalNum = 0;

    /**
     * Index of the last tapped bucket, kept as a field because the result for that bucket arrives
     * later in onActivityResult.
     */
    int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

        totalNum = getIntent().getIntExtra("key_group_pub_number",0);

		String action =getIntent().getAction();
		// initData must run before initView, which checks dataList and builds the adapter from it.
		initData(action);
        initHeaderView(savedInstanceState);

        initView();
	}
	
	private void initData(String action) {
		dataList = helper.getImagesBucketList(true,action);
        // The comparator puts later dates first; a bucket whose first date cannot be read compares
        // equal to the other bucket and keeps its relative spot.
        Collections.sort(dataList, comparator);
		bimap = BitmapFactory.decodeResource(getResources(),R.drawable.ic_unknown_pic);
		
	}

    private void initHeaderView(Bundle savedInstanceState) {
        headerView = new HeaderView(this);
        headerView.onCreate(savedInstanceState);

        if(!"chat_video".equals(AppContext.getInstance().getCameraAction()))
            headerView.setTitle(R.string.album);
        else
            headerView.setTitle(R.string.video);

        back=headerView.getRivBack();
        back.setOnClickListener(backListener);
    }

    private void initView() {
        // With no buckets there is nothing to pick, so a warning is shown and the activity is
        // closed.
        if(CollectionUtils.isEmpty(dataList)) {
            FoxToast.showWarning(this, R.string.warn_check_meomery, 1000);
            finish();
        }
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(this, dataList);
        gridView.setAdapter(adapter);
        // Tablets get three columns; otherwise the column count from the layout applies.
        if (UIhelper.isPad(this)) gridView.setNumColumns(3);
        /**
         * 点击事件
         */
        gridView.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                AlbumActivity.this.position = position;
                Intent intent = new Intent(AlbumActivity.this,
                        ImageGridActivity.class);
                intent.setAction(getIntent().getAction());
                // The tapped bucket is passed through the helper singleton rather than the intent;
                // onActivityResult reads its list back from there.
                helper.curBucket=dataList.get(position);
                // Example: buckets with 3 and 1 selected and totalNum 2 send a sum of 6.
                intent.putExtra(EXTRA_SELECTED_SUM,sumSelected()+totalNum);
                // -1 marks an absent extra, so gId, sId and model are forwarded only when the
                // caller supplied them.
                long gId = getIntent().getLongExtra("gId",-1);
                long sId = getIntent().getLongExtra("sId",-1);
                if(gId!=-1) intent.putExtra("gId",gId);
                if(sId!=-1) intent.putExtra("sId",sId);
                int model = getIntent().getIntExtra("model",-1);
                if(model!=-1) intent.putExtra("model",model);
                startActivityForResult(intent, 1);

            }

        });
        
    }

    private OnClickListener backListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UIhelper.goBack(AlbumActivity.this);
        }
    };

    private Comparator<ImageBucket> comparator = new Comparator<ImageBucket>() {
        @Override
        public int compare(ImageBucket lhs, ImageBucket rhs) {
            int c = 0;
            try{
                // Comparing rhs to lhs reverses the natural order, giving descending modify dates.
                c = rhs.imageList.get(0).modifyDate.compareTo(lhs.imageList.get(0).modifyDate);
            }catch(Exception e){}
            return c;
        }
    };

    private int sumSelected(){
        int sum = 0;
        for(ImageBucket ib : dataList)
            sum+=ib.selectedCount;
        return sum;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    List<ImageItem> _items = helper.curBucket.imageList;
                    // Defaults to 0 when the result carries no count.
                    int selectedCount = data.getIntExtra(EXTRA_SELECTED_COUNT,0);
                    // Uses the saved position so the update lands on the bucket that was opened.
                    ImageBucket ib = dataList.get(position);
                    ib.imageList= _items;
                    ib.selectedCount = selectedCount;
                    break;

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Returning true consumes the back key, so the default finish is skipped in favour of
        // UIhelper.goBack.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIhelper.goBack(AlbumActivity.this);
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

}
