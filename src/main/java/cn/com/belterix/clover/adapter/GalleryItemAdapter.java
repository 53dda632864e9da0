/*
 * The list of tags is kept by reference, so callers change it and then call the adapter's notify
 * methods. Each tag becomes a padded white-on-green TextView built in code, and onBindViewHolder
 * sets its title and a click listener that reports the holder's current position.
 */
package cn.com.belterix.clover.adapter;

import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.belterix.tweet.entity.Tag;

/**
 * The row of picked receivers above a search box: one tag per receiver, showing its title.
 * A tap on a tag is handed to the OnItemClickListener with its position.
 */
public class GalleryItemAdapter extends RecyclerView.Adapter<GalleryItemAdapter.TagHolder> {

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	private final Context context;
	private final List<Tag> tags;
	private OnItemClickListener listener;

	public GalleryItemAdapter(Context context, List<Tag> tags) {
		this.context = context;
		this.tags = tags;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public TagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		TextView tv = new TextView(context);
		// Six density-independent pixels: at density 2 this gives 12 px, with 24 px on the left
		// and right.
		int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad * 2, pad, pad * 2, pad);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(0xff3fb34f);
		RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// No right margin, so neighbouring tags are spaced by the next tag's left margin.
		lp.setMargins(pad, pad, 0, pad);
		tv.setLayoutParams(lp);
		return new TagHolder(tv);
	}

	@Override
	public void onBindViewHolder(final TagHolder holder, int position) {
		((TextView) holder.itemView).setText(tags.get(position).getTitle());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The position is read at click time, so tags inserted or removed since
					// binding are accounted for; RecyclerView gives NO_POSITION (-1) while the
					// item is being removed.
					listener.onItemClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return tags.size();
	}

	static class TagHolder extends RecyclerView.ViewHolder {
		TagHolder(View itemView) {
			super(itemView);
		}
	}
}
