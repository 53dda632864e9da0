/*
 * Explains, before binding a mobile number, why it is needed, with texts chosen by the role passed
 * to newInstance. The user can go on to the binding screen or return to login. Continuing forwards
 * this activity's intent extras to BindMobileActivity. Going back, by the top bar or the back key,
 * turns auto-login off, opens LoginView and finishes this activity.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.cache.SettingsManager;
import com.iflytek.eclass.views.BindMobileActivity;
import com.iflytek.eclass.views.LoginView;
import com.iflytek.utilities.TopBar;

/**
 *
 * Showing the reason why not
 * bind mobile number at the beginning
 */

public class BindMobilePreFragment extends BaseFragment implements View.OnClickListener {

	private TopBar mTopBar;

	/**
	 * The role travels in the fragment arguments, where initView reads it.
	 */
	public static BindMobilePreFragment newInstance(String role) {
		BindMobilePreFragment fragment = new BindMobilePreFragment();
		Bundle b = new Bundle();
		b.putString("role", role);
		fragment.setArguments(b);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_bind_mobile_pre,
				container, false);

		initTopBar(root);
		initView(root);

		return root;
	}

	private void initView(View root) {
		// according to role, to change texts
		String role = getArguments().getString("role");

		// Only "teacher" and "parent" change the texts; any other role, or none, keeps the
		// layout's own texts and visibility.
		if ("teacher".equals(role)) {
			((TextView) root.findViewById(R.id.sub_text_1))
					.setText(R.string.bind_teacher_text1);
			((TextView) root.findViewById(R.id.sub_text_2))
					.setText(R.string.bind_teacher_text2);

			// special for teacher not show text3
			((TextView) root.findViewById(R.id.sub_text_3))
					.setVisibility(View.GONE);
		} else if ("parent".equals(role)) {
			((TextView) root.findViewById(R.id.sub_text_1))
					.setText(R.string.bind_student_text1);
			((TextView) root.findViewById(R.id.sub_text_2))
					.setText(R.string.bind_student_text2);
			((TextView) root.findViewById(R.id.sub_text_3))
					.setText(R.string.bind_student_text3);

			// special for parent show text3
			((TextView) root.findViewById(R.id.sub_text_3))
					.setVisibility(View.VISIBLE);
		}

		((Button) root.findViewById(R.id.binding_now_btn))
				.setOnClickListener(this);
	}

	private void initTopBar(View root) {
		mTopBar = (TopBar) root.findViewById(R.id.top_bar);
		mTopBar.init(true, R.string.binding_mobile, this);
		mTopBar.setLeftText(R.string.label_return);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.binding_now_btn:
			// mobile number
			startBindMobileActivity();
			break;
		// Reaches here because initTopBar passes this fragment as the top bar's listener.
		case R.id.left_area:
			// back
			startLoginView();
			break;
		}

	}

	/**
	 * The back key behaves like the top-bar return and leads to the login view, not the previous
	 * screen.
	 */
	@Override
	public int onBackKeyPressed() {
		// back
		startLoginView();
		return 0;
	}

	private void startBindMobileActivity() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), BindMobileActivity.class);
		// Copies every extra of this activity's launching intent to the binding screen, whose
		// fragment reads login_result_model from its own intent.
		intent.putExtras(getActivity().getIntent());
		startActivity(intent);
	}

	private void startLoginView() {
		Intent intent = new Intent(getActivity(), LoginView.class);
		intent.setAction("com.eclass.views.loginview:settings");
		// set no auto-login
		SettingsManager.setAutoLogin(false);
		startActivity(intent);
		// Finishing here keeps this screen from staying under the login view.
		getActivity().finish();
	}

}
