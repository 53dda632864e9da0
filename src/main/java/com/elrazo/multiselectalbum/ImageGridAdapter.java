package com.elrazo.multiselectalbum;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import cn.com.belterix.clover.R;

/**
 * 相册中的图片格子，右上角的选中标记随 ImageItem.isSelected 变化
 */
public class ImageGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<ImageItem> items;

    public ImageGridAdapter(Context context, List<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_image_grid, null);
            ImageView box = (ImageView) convertView.findViewById(R.id.isselected);
            StateListDrawable mark = new StateListDrawable();
            mark.addState(new int[]{android.R.attr.state_selected},
                    context.getResources().getDrawable(android.R.drawable.checkbox_on_background));
            mark.addState(new int[]{}, context.getResources().getDrawable(android.R.drawable.checkbox_off_background));
            box.setImageDrawable(mark);
        }
        ImageItem item = getItem(position);
        ImageView image = (ImageView) convertView.findViewById(R.id.image);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.getInstance().displayImage("file://" + item.thumbnailPath, image);
        convertView.findViewById(R.id.isselected).setSelected(item.isSelected);
        return convertView;
    }
}
