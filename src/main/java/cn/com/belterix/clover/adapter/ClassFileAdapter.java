/*
 * Shows the class files and hands each row's button to a listener. setAdapterData copies the given
 * files into the adapter's own list; getView checks whether each file already exists under
 * Constants.buildFilePath() as id.suffix, marks it openable, then fills the name, size, date and
 * button text from notityStatus. The listener receives the button and that row's ClassFileDTO, and
 * decides what to do.
 */
package cn.com.belterix.clover.adapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;

import com.utils.DateUtils;

/**
 * The class files: name, size and date of each, and a button that downloads it, says it is
 * downloading or opens it (notityStatus 0, 2, 1), handed to the ButtonImtemClickListener.
 */
public class ClassFileAdapter extends BaseAdapter {

	public interface ButtonImtemClickListener {
		void onclick(View v, ClassFileDTO classFileDTO);
	}

	private final Activity activity;
	private final List<ClassFileDTO> files = new ArrayList<ClassFileDTO>();
	private ButtonImtemClickListener listener;

	public ClassFileAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setButtonImtemClickListener(ButtonImtemClickListener listener) {
		this.listener = listener;
	}

	public void setAdapterData(List<ClassFileDTO> data) {
		files.clear();
		// The data is copied, so later changes to the caller's list show only after setAdapterData
		// runs again.
		files.addAll(data);
		notifyDataSetChanged();
	}

	public void clearAdapter() {
		files.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_class_file, parent, false);
		}
		final ClassFileDTO file = files.get(position);
		// a file the transfers saved (ClassFileFragment names it id.suffix) opens from where it lies
		File saved = new File(Constants.buildFilePath(), file.getId() + "." + file.getSuffix());
		if (saved.exists()) {
			// Changes the DTO itself, so a file found on disk stays marked openable with its saved
			// path for the listener.
			file.setNotityStatus(1);
			file.setSavePath(saved.getPath());
		}
		((TextView) convertView.findViewById(R.id.item_class_file_name)).setText(file.getResName() + "." + file.getSuffix());
		((TextView) convertView.findViewById(R.id.item_class_file_info)).setText(
				Formatter.formatFileSize(activity, file.getSize()) + "  " + DateUtils.getDateToStr(file.getDateline() * 1000));
		Button button = (Button) convertView.findViewById(R.id.item_class_file_button);
		// Status 1 shows open, status 2 shows downloading, and any other value shows download.
		button.setText(file.getNotityStatus() == 1 ? R.string.classfile_open
				: file.getNotityStatus() == 2 ? R.string.classfile_downloading : R.string.classfile_download_button);
		// A new listener is set on every bind, so a recycled row's button always carries the file
		// now shown in it.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onclick(v, file);
				}
			}
		});
		return convertView;
	}
}
