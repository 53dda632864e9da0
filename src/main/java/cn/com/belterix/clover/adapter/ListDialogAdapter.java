package cn.com.belterix.clover.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import cn.com.belterix.clover.model.TagItem;

/**
 * Rows of a list dialog: the titles of the items, with a check mark on the selected ones when
 * several may be chosen. setTag keeps the current choice so that setCancleTag can bring it back
 * when the dialog is cancelled; clearTag forgets it.
 */
public class ListDialogAdapter extends BaseAdapter {

	private final List<TagItem> tagItems;
	private final boolean multiple;
	private final boolean markSelected;
	private final Context context;
	private List<TagItem> tagged;

	public ListDialogAdapter(List<TagItem> tagItems, boolean multiple, Context context) {
		this(tagItems, multiple, context, multiple);
	}

	public ListDialogAdapter(List<TagItem> tagItems, boolean multiple, Context context, boolean markSelected) {
		this.tagItems = tagItems;
		this.multiple = multiple;
		this.context = context;
		this.markSelected = markSelected;
	}

	public boolean isMultiple() {
		return multiple;
	}

	public List<TagItem> getTagItems() {
		return tagItems;
	}

	/** Keeps the items selected now. */
	public void setTag() {
		tagged = new ArrayList<TagItem>();
		for (TagItem item : tagItems) {
			if (item.isSelected()) {
				tagged.add(item);
			}
		}
	}

	/** Brings back the selection kept by setTag. */
	public void setCancleTag() {
		if (tagged == null) {
			return;
		}
		for (TagItem item : tagItems) {
			item.setSelected(tagged.contains(item));
		}
		notifyDataSetChanged();
	}

	public void clearTag() {
		tagged = null;
	}

	@Override
	public int getCount() {
		return tagItems.size();
	}

	@Override
	public Object getItem(int position) {
		return tagItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return tagItems.get(position).isEnabled();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(markSelected
					? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, parent, false);
		}
		TagItem item = tagItems.get(position);
		TextView tv = (TextView) convertView;
		tv.setText(item.getTitle());
		tv.setEnabled(item.isEnabled());
		if (tv instanceof CheckedTextView) {
			((CheckedTextView) tv).setChecked(item.isSelected());
		}
		return convertView;
	}
}
