/*
 * Supplies one page of an emoji picker grid. It slices up to 23 emojis out of the full list for
 * the given page and appends a final blank cell that getView draws as the delete key. Each emoji
 * cell carries its Emojicon as the view tag and the delete cell carries null, so a click handler
 * can tell them apart.
 */
package com.iflytek.utilities.superEdit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.emoji.EmojiHandler;
import com.iflytek.eclass.emoji.Emojicon;
import com.iflytek.eclass.mvc.EClassApplication;

import java.util.ArrayList;
import java.util.List;

public class ExpressionAdapter extends BaseAdapter {
	private Context context;

	private List<Emojicon> objList;
	public static final int APP_PAGE_SIZE = 24;
	public int pageNum;

	public ExpressionAdapter(Context context, List<Emojicon> allObjs,int pageNum) {
		this.context = context;
		objList = new ArrayList<Emojicon>();
		this.pageNum = pageNum;
		// Pages step by APP_PAGE_SIZE - 1 because one cell per page is kept for delete: page 2
		// covers indices 46 to 68 of allObjs. Indices past the end are skipped, so the last page
		// can be short.
		int startIndex = pageNum * (APP_PAGE_SIZE - 1);
		int endIndex = startIndex + APP_PAGE_SIZE - 1;

		for(int i = startIndex;i <= endIndex-1;i++) {
			if(i < allObjs.size())
				objList.add(allObjs.get(i));
		}
		// The loop adds at most 23 items, so this always holds and the blank entry is always last.
		if (objList.size()<APP_PAGE_SIZE) {
			objList.add(new Emojicon(""));
		}
	}

	@Override
	public int getCount() {
		return objList.size();
	}

	@Override
	public Object getItem(int position) {
		return objList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expression_item, null);
		}
		ImageView pic = (ImageView) convertView.findViewById(R.id.pic);
		if (objList != null && objList.size() > 0) {

			// The last position is the delete cell whatever its Emojicon holds; views are reused,
			// so both branches reset the image and the tag.
			if (position == objList.size() - 1) {
				pic.setImageDrawable(EClassApplication.getApplication()
						.getResources()
						.getDrawable(R.drawable.face_delete_select));
				convertView.setTag(null);
			} else {
				pic.setImageDrawable(getDrawable(objList.get(position)));
				convertView.setTag(objList.get(position));
			}

		}

		return convertView;
	}

	private Drawable getDrawable(Emojicon emojObj) {
		int resId = -1;
		// The emoji string is used for lookup only when it is set and the code point is 0;
		// otherwise the code point decides.
		if (!TextUtils.isEmpty(emojObj.getEmoji())&&emojObj.getCodePoint()==0) {
			resId = EmojiHandler.getEmojiResource(context, emojObj.getEmoji());
		} else {
			resId = EmojiHandler.getEmojiResource(context,
					emojObj.getCodePoint());
		}
		return context.getResources().getDrawable(resId);
	}

}
