/*
 * Lets the user pick a subject for each of their classes that lacks one before going on to the
 * home screen. onCreate copies the classes whose subject is empty, or is the text "null", from the
 * application's class list into mClazzList, and the adapter shows one row per entry. Tapping a
 * row's subject text or arrow opens SubjectListActivity for a result. The tapped row index is kept
 * in positionClicked, so onActivityResult can write the chosen subject name back to that entry,
 * redraw the list and recheck the complete button. Leaving by the top bar or the back key returns
 * to the login screen with auto-login turned off.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.cache.SettingsManager;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.HomepageView;
import com.iflytek.eclass.views.LoginView;
import com.iflytek.eclass.views.SubjectListActivity;
import com.iflytek.utilities.TopBar;
import com.utils.CollectionUtils;

import java.util.ArrayList;

public class AddClassInfoFragment extends BaseFragment implements View.OnClickListener {
	
	public static final String TAG = "AddClassInfoFragment";
	public static final int REQUEST_CODE = 100;
	private TopBar mTopBar;
	private TextView mSchoolNameText;
	private ListView mClassListView;
	private Button mCompleteButton;
	/**
	 * Classes still needing a subject. The list is filled once in onCreate and only ever added to,
	 * so row positions stay valid as indexes for positionClicked.
	 */
	private ArrayList<UserClazzModel> mClazzList;
	private ClassListAdapter mAdapter;
	/**
	 * Index into mClazzList of the row whose subject picker was last opened. It is read back in
	 * onActivityResult, so only one pending pick is tracked at a time.
	 */
	private int positionClicked;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mClazzList = new ArrayList<UserClazzModel>();
		// An empty class list, as CollectionUtils judges it, shows an error through UIhelper and
		// leaves mClazzList empty. The list then has no rows, and updateButtonState enables the
		// button.
		if(CollectionUtils.isEmpty(EClassApplication.getApplication().getClassList()))
		{
			UIhelper.showClassListException(getActivity());
		}
		else
		{
			// only classes without a subject still need one to be chosen
			for(UserClazzModel model : EClassApplication.getApplication().getClassList())
			{
				// The literal text "null" counts as no subject alongside null and empty, so a
				// model whose subject is "null" is kept for picking.
				if(TextUtils.isEmpty(model.getSubject()) || model.getSubject().equals("null"))
				{
					mClazzList.add(model);
				}
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add_class_info, container,false);
		initTopBar(view);
		mSchoolNameText = (TextView) view.findViewById(R.id.school_name_text);
		mClassListView = (ListView) view.findViewById(R.id.class_info_list);
		mCompleteButton = (Button) view.findViewById(R.id.complete_btn);
		// The school name is taken from the first listed class, when the list has one.
		if (!mClazzList.isEmpty()) {
			mSchoolNameText.setText(mClazzList.get(0).getSchoolName());
		}
		mAdapter = new ClassListAdapter();
		mClassListView.setAdapter(mAdapter);
		mCompleteButton.setOnClickListener(this);
		// Runs once here so that the button starts disabled when any listed class still lacks a
		// subject name.
		updateButtonState();
		return view;
	}
	
	private void initTopBar(View view){
		mTopBar = (TopBar) view.findViewById(R.id.top_bar);
		mTopBar.init(true, R.string.add_class_info, this);
		mTopBar.setLeftText(R.string.label_return);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.complete_btn:
			Intent completeIntent = new Intent(); 
			completeIntent.setClass(getActivity(), HomepageView.class);
			// With FLAG_ACTIVITY_CLEAR_TOP, if the home screen is already in the task, the
			// activities above it are closed instead of a new one being stacked on top.
			completeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(completeIntent);
			break;
		case R.id.left_area:
			// left_area is the top bar's return control. It goes back to login and also finishes
			// the host activity, which the back key path does not do here.
			startLoginView();
			getActivity().finish();
			break;
		default:
			break;
		}
	}

	private void startLoginView() {
		Intent i = new Intent(getActivity(), LoginView.class);
		i.setAction("com.eclass.views.loginview:settings");
		// Auto-login is turned off in SettingsManager before LoginView is started with the fixed
		// action string.
		SettingsManager.setAutoLogin(false);
		startActivity(i);
	}
	
	@Override
	public int onBackKeyPressed() {
		// The back key also returns to login but does not finish the activity in this method. It
		// returns 0, where the base class returns -1.
		startLoginView();
		return 0;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE:
			// Only a confirmed pick changes anything; a cancelled picker leaves the row and the
			// button as they were.
			if (resultCode == Activity.RESULT_OK) {
				String subjectName = data.getStringExtra("subject_name");
				// positionClicked was set by the row listener just before the picker started, so
				// the result lands on the class that opened it.
				mClazzList.get(positionClicked).setSubjectName(subjectName);
				mAdapter.notifyDataSetChanged();
				updateButtonState();
			}
			break;
		default:
			break;
		}
	}
	
	// the complete button is enabled only once every class has a subject
	private void updateButtonState() {
		// The flag starts true, so an empty list enables the button. Any entry with a null, empty
		// or "null" subject name turns it off.
		boolean canClick = true;
		for(UserClazzModel model : mClazzList){
			if(TextUtils.isEmpty(model.getSubjectName()) || model.getSubjectName().equals("null")){
				canClick = false;
			}
		}
		mCompleteButton.setEnabled(canClick);
	}
	
	public class ViewHolder {
		public ImageView img;
		public TextView tv1;
		public TextView tv2;
	}
	
	/**
	 * The adapter reads mClazzList directly, so any change to the list must be followed by
	 * notifyDataSetChanged, as onActivityResult does.
	 */
	public class ClassListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mClazzList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the model; callers wanting the class read
			// mClazzList at that index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A row is inflated, and its views are cached in a ViewHolder tag,
			// only when convertView is null; otherwise the cached holder is reused.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater
						.from(AddClassInfoFragment.this.getActivity())
						.inflate(R.layout.layout_add_class_info_list_adapter, parent,
								false);
				viewHolder.tv1 = (TextView) convertView
						.findViewById(R.id.clazz_name_text);
				viewHolder.tv2 = (TextView) convertView
						.findViewById(R.id.subject_name_text);
				viewHolder.img = (ImageView) convertView
						.findViewById(R.id.right_arrow_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv1.setText(mClazzList.get(position).getClassName());
			String subjectName = mClazzList.get(position).getSubjectName();
			// A null, empty or "null" subject name shows the info_null string instead of the raw
			// value.
			if(TextUtils.isEmpty(subjectName)){
				viewHolder.tv2.setText(R.string.info_null);
			}else{
				if("null".equals(subjectName)){
					viewHolder.tv2.setText(R.string.info_null);
				}else{
					viewHolder.tv2.setText(subjectName);
				}
			}
			// The row position is stored as the tag on both clickable views, because a recycled
			// row can show a different class. The shared listener reads the position back from the
			// tag.
			viewHolder.img.setTag(position);
			viewHolder.tv2.setTag(position);
			viewHolder.img.setOnClickListener(listener);
			viewHolder.tv2.setOnClickListener(listener);
			return convertView;
		}
		

		/**
		 * One listener serves every row. It passes class_id, and passes subject_name only when the
		 * current name is neither empty nor "null".
		 */
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				Intent i = new Intent(getActivity(),SubjectListActivity.class);
				i.putExtra("class_id", mClazzList.get(position).getClassId());
				// Saved before the picker starts so onActivityResult knows which row the answer
				// belongs to.
				positionClicked = position;
				if(!TextUtils.isEmpty(mClazzList.get(positionClicked).getSubjectName()) && !mClazzList.get(positionClicked).getSubjectName().equals("null")){
					i.putExtra("subject_name", mClazzList.get(positionClicked).getSubjectName());
				}
				startActivityForResult(i, REQUEST_CODE);
			}
		};
	}
}
