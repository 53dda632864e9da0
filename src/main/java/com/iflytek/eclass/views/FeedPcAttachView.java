/*
 * Lists a feed's attachments, taken from the launching intent's serializable extra attaches,
 * through an AttachShowAdapter; a missing or empty extra gives an empty list.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.AttachShowAdapter;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

import java.util.ArrayList;

/**
 * 附件列表页面
 * 
 */
public class FeedPcAttachView extends InsideActivity {
	private static String TAG = "FeedPcAttachView";
	private EClassApplication app;
	private ListView attachlistview;
	private ArrayList<FeedAttachmentModel> attachmentModels;
	private AttachShowAdapter attachShowAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_attach_view);
		app = (EClassApplication) getApplicationContext();
		// The analytics user id is set only when a current user with a non-empty id exists.
		if (app.getCurrentUser() != null
				&& !TextUtils.isEmpty(app.getCurrentUser().getUserId())) {
			FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		}
		init();
	}

	private void init() {
		attachlistview = (ListView) findViewById(R.id.attach_list);
		attachmentModels = (ArrayList<FeedAttachmentModel>) getIntent()
				.getSerializableExtra("attaches");
		// A null extra is replaced so the adapter always receives a non-null list.
		if (attachmentModels == null || attachmentModels.size() < 1)
			attachmentModels = new ArrayList<FeedAttachmentModel>();
		attachShowAdapter = new AttachShowAdapter(this, attachmentModels);
		attachlistview.setAdapter(attachShowAdapter);
	}

	public void buttonClick(View v) {
		switch (v.getId()) {
		// Both back views close the screen.
		case R.id.back:
		case R.id.backImage:
			finish();
			break;
		default:
			break;

		}
	}

}
