/*
 * Lets the user pick one subject for a class and saves it on the server. onCreate reads the class
 * id and the preselected subject name from the launching intent, and takes the user id from the
 * current user. onCreateView hides the list and requests the subject list; the response is parsed,
 * sorted, matched against the preselected name, and then shown. A row tap only moves the
 * highlight, and the top bar's right button posts the chosen subject code. A status of 0 updates
 * the cached class list and finishes with RESULT_OK; the left button and the back key finish with
 * RESULT_CANCELED.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.BasicRetModel;
import com.iflytek.eclass.models.SubjectItemModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.utilities.TopBar;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SubjectListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public static final String TAG = "SubjectListFragment";

	private TopBar mTopBar;
	private ListView mListView;
	private SubjectAdapter mAdapter;
	private List<SubjectItemModel> mList;
	private String mClazzId;
	private String mUserId;
	/**
	 * Index into the sorted mList of the highlighted subject; -1 means nothing is chosen yet.
	 */
	private int positionSelect;
	private String mSubjectNameChosen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClazzId = getActivity().getIntent().getStringExtra("class_id");
		mUserId = EClassApplication.getApplication().getCurrentUser().getUserId();
		mSubjectNameChosen = getActivity().getIntent().getStringExtra("subject_name");
		positionSelect = -1;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_subject_list, container, false);
		
		initTopBar(root);
		mListView = (ListView)root.findViewById(R.id.subject_list);
		// The list stays invisible until a non-empty subject list has arrived, so it remains
		// hidden when the network is off or the request fails.
		mListView.setVisibility(View.INVISIBLE);
		mListView.setOnItemClickListener(this);
		// The request starts only after mListView is assigned, because the success callback calls
		// initListView, which uses it.
		doGetSubjects();
		return root;
	}

	private void initTopBar(View root) {
		mTopBar = (TopBar)root.findViewById(R.id.top_bar);
		mTopBar.init(true, R.string.subject_choose, this);
		mTopBar.setLeftText(R.string.label_return);
		mTopBar.setRightText(R.string.sure);
		mTopBar.setRightListener(this);
	}

	private void initListView() {
		// The adapter is created only for a non-empty list, so SubjectAdapter.getCount never sees
		// a null mList and mAdapter stays null when there are no subjects.
		if(mList != null && mList.size() > 0) {
			if(!TextUtils.isEmpty(mSubjectNameChosen)) {
				for(int i = 0; i < mList.size(); i++) {
					// Exact name match, and the first match wins. If no name matches,
					// positionSelect stays -1 and the user must tap a row before confirming.
					if(mList.get(i).getName().equals(mSubjectNameChosen)) {
						positionSelect = i;
						break;
					}
				}
			}
			mAdapter = new SubjectAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void doGetSubjects() {
		if(!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			return;
		}
		String url = UrlConfig.GET_SUBJECT_LIST;
		RequestParams params = new RequestParams();
		params.put("classIds", mClazzId);
		EClassApplication.getApplication().getClient().post(getActivity(), url, params, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson = new Gson();
				Type type = new TypeToken<ArrayList<SubjectItemModel>>(){}.getType();
				mList = gson.fromJson(arg2, type);
				if(mList != null) {
					// The list is sorted by SubjectItemModel's own ordering before initListView
					// runs, so positionSelect and every row index refer to the sorted order.
					Collections.sort(mList);
				}
				initListView();
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// Failure feedback is chosen from the HTTP status code alone.
				NetAlertEnum.showHttpFailureToast(arg0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_area:
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
			break;
			
		case R.id.right_area:
			// A value of -1 shows a notice asking the user to choose a subject instead of sending
			// a request.
			if(positionSelect >= 0) {
				doAddSubject();
			} else {
				ToastUtil.showNoticeToast(getActivity(), R.string.please_choose_one_subject);
			}
			break;

		default:
			break;
		}
	}
	
	private void doAddSubject() {
		if(!Util.isNetOn()) {
			NetAlertEnum.NO_NET.showToast();
			return;
		}
		String url = UrlConfig.ADD_SUBJECT_TEACHER;
		RequestParams params = new RequestParams();
		params.put("classId", mClazzId);
		params.put("userId", mUserId);
		// The code is read from the sorted list at the highlighted index.
		params.put("subjectCode", mList.get(positionSelect).getCode());
		EClassApplication.getApplication().getClient().post(getActivity(), url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				Gson gson = new Gson();
				Type type = new TypeToken<BasicRetModel>(){}.getType();
				BasicRetModel basicRetModel = gson.fromJson(arg2, type);
				// Status 0 is success, -8004 is shown as a subject conflict, and any other status
				// is shown as a service error.
				if(basicRetModel.getStatusCode() == 0) {
					List<UserClazzModel> list = EClassApplication.getApplication().getClassList();
					// Every cached class whose id equals mClazzId gets the new subject name, in
					// place in the application's class list.
					for(UserClazzModel model : list) {
						if(model.getClassId().equals(mClazzId)) {
							model.setSubjectName(mList.get(positionSelect).getName());
						}
					}
					Intent i = new Intent();
					// The extra uses the same "subject_name" key that onCreate reads, so the
					// caller can pass it back in to preselect this subject.
					i.putExtra("subject_name", mList.get(positionSelect).getName());
					getActivity().setResult(Activity.RESULT_OK, i);
					getActivity().finish();
				} else if(basicRetModel.getStatusCode() == -8004) {
					ToastUtil.showErrorToast(EClassApplication.getApplication(), R.string.notice_subject_conflict);
				} else {
					ToastUtil.showErrorToast(getActivity(), R.string.service_error);
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				NetAlertEnum.showHttpFailureToast(arg0);
			}
		});
	}
	
	public class SubjectAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads mList directly; this is only reached after initListView has confirmed that
			// mList is non-empty.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the model; rows read their data from mList.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in the view's tag, so findViewById runs only
			// when a row is first inflated.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_subject_choose_adapter, parent, false);
				holder.textView = (TextView)convertView.findViewById(R.id.subject_text);
				holder.imageView = (ImageView)convertView.findViewById(R.id.hook_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.textView.setText(mList.get(position).getName());
			// Exactly one row, the one at positionSelect, is orange with a visible hook; every
			// other row is gray with the hook hidden but still taking up space.
			if(position == positionSelect) {
				holder.textView.setTextColor(getResources().getColor(R.color.orange_txt));
				holder.imageView.setVisibility(View.VISIBLE);
			} else {
				holder.textView.setTextColor(getResources().getColor(R.color.color_gray));
				holder.imageView.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
		
	}
	
	public class ViewHolder {
		TextView textView;
		ImageView imageView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only records the index and redraws the rows to move the highlight; nothing is sent until
		// the right button is pressed.
		positionSelect = position;
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public int onBackKeyPressed() {
		// The back key ends the screen the same way as the left top-bar button, with
		// RESULT_CANCELED and no data.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().finish();
		return 0;
	}

}
