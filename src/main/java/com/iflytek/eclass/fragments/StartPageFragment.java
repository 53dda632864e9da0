/*
 * Builds one page of a four-page start guide, picked by the "position" argument. Positions 0 to 2
 * show a tip image, and position 3 shows a last image with a button that opens the login screen
 * and finishes the host activity. Any other position yields an empty ImageView. The back key
 * leaves the guide the same way the last page's button does.
 */
package com.iflytek.eclass.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.views.LoginView;

public class StartPageFragment extends BaseFragment {

	/**
	 * The position goes into the arguments bundle, which the platform restores when it recreates
	 * the fragment, so onCreateView can always read it back.
	 */
	public static StartPageFragment newInstance(int pos) {
		Bundle bundle = new Bundle();
		bundle.putInt("position", pos);
		StartPageFragment f = new StartPageFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		final int pos = getArguments().getInt("position");
		switch (pos) {
		case 0:
		case 1:
		case 2:
			// Positions 0 to 2 share one layout and differ only in the image, e.g. position 1
			// shows tips2.
			view = inflater.inflate(R.layout.tips_layout_normal, container, false);
			ImageView img = (ImageView)view.findViewById(R.id.tips_img);
			if (pos == 0) {
				img.setImageResource(R.drawable.tips1);
			} else if (pos == 1) {
				img.setImageResource(R.drawable.tips2);
			} else {
				img.setImageResource(R.drawable.tips3);
			}
			break;
		case 3:
			view = inflater.inflate(R.layout.tips_layout_final, container, false);
			img = (ImageView)view.findViewById(R.id.tips_img);
			TextView start = (TextView) view.findViewById(R.id.tips_go);
			img.setImageResource(R.drawable.tips4);
			start.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startLoginActivity();
					getActivity().finish();
				}
			});
			break;
		default:
			// Fallback for positions outside 0 to 3, so onCreateView never returns null.
			view = new ImageView(getActivity());
			break;
		}
		return view;
	}
	
	@Override
	public int onBackKeyPressed() {
		startLoginActivity();
		getActivity().finish();
		return 0;
	}
	
	private void startLoginActivity() {
		Intent intent = new Intent(getActivity(), LoginView.class);
		startActivity(intent);
	}
	
}
