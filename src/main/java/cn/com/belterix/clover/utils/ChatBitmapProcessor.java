/*
 * Resizes a chat image into the configured thumbnail box and clips it to a left or right bubble
 * shape, as a Universal Image Loader bitmap processor. The static block reads the size limits from
 * app resources once, so AppContext must be ready when the class loads. process scales the source,
 * recycles it if a copy was made, draws the bubble mask, multiplies the scaled image onto it, and
 * stores the scaled but unmasked image in the loader's memory cache under a key built from the
 * URL.
 */
package cn.com.belterix.clover.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.manager.utils.Constants;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.tools.BitmapUtils;

/**
 * <说明>:聊天图片自定义气泡图片处理类
 */
public class ChatBitmapProcessor implements BitmapProcessor {
	/** 缩略图最大宽和高 */
	public static final int MAX_PIC_WIDTH;
	public static final int MAX_PIC_HEIGHT;
	/** 图片的最小的面积的,图片小于该面积要自动拉伸**/ 
	private static final int MIN_SIZE;
	static {
		Resources res = AppContext.getInstance().getResources();
		MAX_PIC_WIDTH = res.getDimensionPixelSize(R.dimen.single_pic_max_width);
		MAX_PIC_HEIGHT = res.getDimensionPixelSize(R.dimen.single_pic_max_heigth);
		// A quarter of the largest allowed area, e.g. limits of 200x300 give 60000 / 4 = 15000
		// pixels.
		MIN_SIZE = (MAX_PIC_WIDTH * MAX_PIC_HEIGHT) / 4;
	}
	
	 
	/** 气泡图片的方向： 0 表示，气泡图向左，1表示，气泡图向右边 */
	private int viewType;
	/** 图片的url */
	private String url;
	
	
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
	
	public ChatBitmapProcessor(int viewType, String url) {
		this.viewType = viewType;
		this.url = url;
	}

	@Override
	public Bitmap process(Bitmap bitmap) {
		// 原图本身宽高比例
		float whRatio = (float)bitmap.getWidth()/bitmap.getHeight();
		int width;
		int height;
		// 宽大于高
		if(bitmap.getWidth()>bitmap.getHeight()){
			width = MAX_PIC_WIDTH;
			height = (int) (width/whRatio);
		}else{
			height = MAX_PIC_HEIGHT;
			width = (int) (height*whRatio);
		}
		
		// 如果图片的面积太小，放大至2倍显示
		if((width*height) < MIN_SIZE){
			width = width*2;
			height =height*2;
		}
		
		// 缩放原图到目标大小
		Bitmap mbmp = Bitmap.createScaledBitmap(bitmap, width, height, false);
		
		// createScaledBitmap may return the same object when the size already matches, so the
		// source is recycled only when a separate copy exists, because mbmp is drawn and cached
		// below.
		if (bitmap != mbmp) {
			bitmap.recycle();
		}
		// 新创建一张位图
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// 根据气泡方向选择蒙板
		int resId;
		// Any value other than 0 selects the right-hand bubble.
		if (viewType == 0) {
			resId = R.drawable.balloon_left_white; 
		}else { 
			resId = R.drawable.chat_right_border; 
		}
		
		Bitmap mask = BitmapUtils.drawableToBitamp(AppContext.getInstance().getResources().getDrawable(resId), width, height);
		// 取出蒙板
		canvas.drawBitmap(mask, 0, 0, paint);
		// 用图片覆盖蒙板
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

		canvas.drawBitmap(mbmp, 0, 0, paint);

		// 设置原图对象 
		String urlKey = Constants.getChatResBmUrl(url);
		// A null key skips caching; the cached bitmap is the scaled image without the bubble,
		// while the masked output is what this returns.
		if(urlKey != null){
			ImageLoader.getInstance().getMemoryCache().put(urlKey, mbmp);
		}
		return output;
	}
}
