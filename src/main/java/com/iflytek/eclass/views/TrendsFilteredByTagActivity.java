/*
 * Shows the feed filtered by one label, and swaps in a new TrendsFilteredByTagFragment whenever a
 * label click arrives over EventBus. onCreate registers with the bus, keeps the class id and type
 * from the launch intent, and on a fresh start hands the intent extras to the first fragment.
 * onDestroy unregisters. lastRecord holds the label now shown, so a click on that same label does
 * nothing.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.events.LabelEvents;
import com.iflytek.eclass.fragments.TrendsFilteredByTagFragment;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

import de.greenrobot.event.EventBus;

public class TrendsFilteredByTagActivity extends InsideActivity {

	private EClassApplication app;
	private static final String TAG = "TrendsFilteredByTagActivity";
	/**
	 * Launch type, forwarded unchanged into every label-switch fragment; -1 when the intent has no
	 * "type" extra.
	 */
	private int mType;
	private String classId;
    /**
     * Label id of the fragment last put in the container. It is set from the launch extras on a
     * fresh start (-1 if "label_id" is absent) and after each switch.
     */
    private int lastRecord;

	@Override
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_blank_container);

		app = (EClassApplication) getApplicationContext();

        // Any exception from the user lookup or the analytics call is swallowed, so creation
        // continues without a user id.
        try{
            if((app.getCurrentUser() != null)&& !TextUtils.isEmpty(app.getCurrentUser().getUserId())){
                 FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());
             }
        } catch(Exception e){
        }


		// Read on every creation, a recreated one included, as later label switches pass them on.
		classId = getIntent().getStringExtra("class_id");
		mType = getIntent().getIntExtra("type", -1);

		//实例化分类通知列表页面
		if (savedInstanceState == null) {

			Fragment tagFragment = new TrendsFilteredByTagFragment();

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction(); 

			//将数据传给fragment
			tagFragment.setArguments(getIntent().getExtras());
			ft.replace(R.id.fragment_container, tagFragment);
			// Each replace goes on the back stack, the first one included, so Back pops the label
			// fragments one by one before the activity itself closes.
			ft.addToBackStack(null);
			// Commits even after the activity's state is saved, where commit() would throw; such a
			// transaction can be lost if the activity is later recreated.
			ft.commitAllowingStateLoss();
            lastRecord = getIntent().getExtras().getInt("label_id",-1);


		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread for each posted LabelEvents; only GROUP_LABEL_CLICKED
     * is acted on.
     */
    public void onEventMainThread(LabelEvents event) {
        switch (event.getType()) {
            // 标签切换
            case EventsConfig.GROUP_LABEL_CLICKED:
                FeedLabelModel model=(FeedLabelModel)event.getData();
                    // Example: with label 5 shown, a click on label 7 builds a new fragment for 7
                    // and sets lastRecord to 7; a second click on 7 is then ignored.
                    if(this.lastRecord!=model.getLabelId()){
                        // Built fresh rather than from the intent extras, so the new fragment gets
                        // only these four keys.
                        Bundle bundle = new Bundle();
                        bundle.putInt("label_id", model.getLabelId());
                        bundle.putString("label_name", model.getLabelName());
                        bundle.putString("class_id", classId);//班级ID
                        bundle.putInt("type", mType);

                        Fragment tagFragment = new TrendsFilteredByTagFragment();

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                            //将数据传给fragment
                        tagFragment.setArguments(bundle);
                        ft.replace(R.id.fragment_container, tagFragment);
                        ft.addToBackStack(null);
                        ft.commitAllowingStateLoss();
                        this.lastRecord=(((FeedLabelModel) event.getData())).getLabelId();
                    }

                break;
            default:
                break;
        }
    }
}
