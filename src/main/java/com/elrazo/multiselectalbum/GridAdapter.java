/*
 * Shows the selected pictures in Bimp.bmp as a grid with a trailing "add" cell. loading() works on
 * AsyncTask.SERIAL_EXECUTOR and decodes each path in Bimp.drr, starting from index Bimp.max. Each
 * picture is rotated by its stored degree and saved as a JPEG copy through
 * AlbumFileUtils.saveBitmap, with its old and new names put in Bimp.records. Results go through
 * handler, which appends each bitmap to Bimp.bmp and refreshes. Bimp.max and Bimp.bmp therefore
 * advance together. update() shows a LoadingWindow in album mode, and the completed message
 * dismisses it.
 */
package com.elrazo.multiselectalbum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.FoxToast;

import com.iflytek.eclass.utilities.LogUtil;
import com.tools.BitmapUtils;
import com.tools.PhoneUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

public class GridAdapter extends BaseAdapter {
	/**
	 * viewFlag values: HIDE hides the add cell while the grid holds no picture.
	 */
	public static final int VIEW_ADD_SHOW = 1;
    public static final int VIEW_ADD_HIDE = 0;
    public static final int CAMERA_ACTION_FLAG = 0;
    public static final int ALBUM_ACTION_FLAG = 1;
    private boolean shape;

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

    /**
     * Only stored for callers; the adapter itself never reads it.
     */
    private int selectedPosition = -1;
    /**
     * The add cell is hidden once its index reaches max, so at most max pictures can be added.
     */
    private int max = 9;
	private int viewFlag = VIEW_ADD_SHOW;
    private int action = ALBUM_ACTION_FLAG;
	private Context context;
	private LayoutInflater inflater; // 视图容器

	private LoadingWindow mLoading;
	private final int sucessed = 1;
	private final int failed = -1;
	private final int completed = 2;
	/**
	 * The serial executor runs tasks one at a time, so two loading() calls do not walk Bimp.drr at
	 * the same time.
	 */
	private Executor exec =AsyncTask.SERIAL_EXECUTOR;

	public GridAdapter(Activity context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
        // The decor view is the anchor the loading window is attached to.
        mLoading = new LoadingWindow(context,context.getWindow().getDecorView());
	}

	public GridAdapter(Activity cxt, int viewFlag) {
		this(cxt);
		this.viewFlag = viewFlag;
	}

    public void update() {
        // Only album mode shows the loading window, matching the dismiss in the completed case.
        if(action==ALBUM_ACTION_FLAG) mLoading.show();
		loading();
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
	public int getCount() {
		// One extra slot for the add cell after the pictures.
		return (Bimp.bmp.size() + 1);
	}

	@Override
	public Object getItem(int arg0) {

		return null;
	}

	@Override
	public long getItemId(int arg0) {

		return arg0;
	}

    public void setSelectedPosition(int position){
        selectedPosition = position;
    }

    public int getSelectedPosition(){
        return selectedPosition;
    }

    public void setMax(int max){
        if(max > 0){
            this.max = max;
            notifyDataSetChanged();
        }
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida,
					parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The add cell sits at index bmp.size(); with max 9 and nine pictures it lands on index 9
		// and is hidden.
		if (position == Bimp.bmp.size()) {
			holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_addpic_unfocused));
			if(position == max){
				holder.image.setVisibility(View.GONE);
			}else if(viewFlag == VIEW_ADD_HIDE && position == 0){
				holder.image.setVisibility(View.GONE);
			}else{
				holder.image.setVisibility(View.VISIBLE);
			}

		} else {
            // Recycled views may come back GONE from the add cell, so visibility is reset here.
            holder.image.setVisibility(View.VISIBLE);

			holder.image.setImageBitmap(Bimp.bmp.get(position));
		}
		return convertView;
	}

	public class ViewHolder {
		public ImageView image;
	}

	/**
	 * Handler() binds to the looper of the thread that builds the adapter, so bitmaps are added
	 * and the adapter refreshed there rather than on the executor thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case sucessed:
				Bimp.bmp.add((Bitmap) msg.obj);
				notifyDataSetChanged();
				break;
            case failed:
                // For failures msg.obj is the path that could not be loaded.
                String text = String.format(context.getString(R.string.class_picture_unexist),msg.obj.toString());
                FoxToast.showException(context,text,1000);
                break;
			case completed:
				notifyDataSetChanged();
                if(action==ALBUM_ACTION_FLAG)
				     mLoading.dismiss();
				break;
			default:
				break;
			}
		}
	};

	public void loading() {
		exec.execute(new Runnable() {
			public void run() {
				while (true) {
					// Bimp.max counts paths already processed; the loop ends when it equals drr's
					// size.
					if (Bimp.max == Bimp.drr.size()) {
						break;
					}

					String path="";
					try {
                        path = Bimp.drr.get(Bimp.max);
                        LogUtil.info(path);
						Bitmap bm = Bimp.revitionImageSize(path);
						if(bm == null){
							Message message = handler.obtainMessage(failed, path);
				            message.sendToTarget();
							// Removing the failed path shifts the next one into index Bimp.max:
							// drr [a,b,c] with max 0 and a failing becomes [b,c], and b is tried
							// next.
							Bimp.drr.remove(path);
							continue ;
						}
                        int degree = PhoneUtils.readPictureDegree(path);
                        if(degree!=0){
                            bm = BitmapUtils.rotateBitmap(bm,degree);
                        }
						// The name between the last slash and the last dot: "/dcim/IMG_1.jpg"
						// gives "IMG_1".
						String srcName=path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
						// The current time in milliseconds names the saved copy.
						String newName=System.currentTimeMillis()+"";
						Bimp.records.put(srcName, newName);
						AlbumFileUtils.saveBitmap(bm, newName);
						// Incremented only after a successful save, so a thrown IOException does
						// not count the path.
						Bimp.max++;

						Message message = new Message();
						message.what = sucessed;
						message.obj = bm;
						handler.sendMessage(message);
					} catch (IOException e) {
						// Decode or save failures are reported and the path dropped, like the
						// null-bitmap case.
						Message message = handler.obtainMessage(failed, path);
			            message.sendToTarget();
						Bimp.drr.remove(path);
					}
				}
				          // Sent once after the loop, even when there was nothing to process, so
				          // the loading window is always dismissed.
				          Message message = new Message();
                          message.what = completed;
                          handler.sendMessage(message);
			}
		});
	}

}
