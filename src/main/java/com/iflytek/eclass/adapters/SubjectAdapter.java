package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.SubjectModel;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Subjects of the subject picker (SubjectDialog) of a parent's or student's homework list. A tap
 * posts the chosen subject as GET_HOMEWORK_ASSIGN_STATE_STUDENT, which the list answers by asking
 * whether homework may be added for it.
 */
public class SubjectAdapter extends BaseAdapter {

	private Context context;
	private List<SubjectModel> list;

	public SubjectAdapter(Context context, List<SubjectModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.subject_list_item, parent, false);
		}
		final SubjectModel model = list.get(position);
		((TextView) convertView.findViewById(R.id.subjectName)).setText(model.getSubjectName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new BaseEvents(EventsConfig.GET_HOMEWORK_ASSIGN_STATE_STUDENT, model));
			}
		});
		return convertView;
	}
}
