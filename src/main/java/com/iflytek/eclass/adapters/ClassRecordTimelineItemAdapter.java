/*
 * Renders the incidents of a class record as a timeline. Each row shows a time and one of four
 * panels: plain text, a picture viewer, a video preview or an end-of-class statistics table.
 * getView first classifies the incident from its attachment list and statistics, collecting
 * parallel lists of full and thumbnail URLs. It then hides every panel and shows and fills the
 * chosen one. A multi-picture incident keeps its picture index on the incident itself through
 * getShowIndex and setShowIndex, so arrow clicks and later rebinds of a recycled row agree on the
 * picture shown. Taps open the image browser or the video player helpers.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.iflytek.eclass.models.ClassRecordIncidentInfoModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tools.FileUtils;
import com.tools.MathUtils;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ClassRecordTimelineItemAdapter extends BaseAdapter {

    /**
     * These row kinds are chosen inside getView and only pick which panel of the single inflated
     * layout is shown, since the adapter reports no separate view types.
     */
    private static final int ITEM_TYPE_TEXT = 0;

    private static final int ITEM_TYPE_PIC = 1;

    private static final int ITEM_TYPE_MULTI_PIC = 2;

    private static final int ITEM_TYPE_VIDEO = 3;

    private static final int ITEM_TYPE_CLASS_OVER = 4;

    private List<ClassRecordIncidentInfoModel.DataBean.IncidentListBean> items = new ArrayList<>();
    private LayoutInflater inflater = null;
    private Context context;
    private Resources res;

	public ClassRecordTimelineItemAdapter(Context context) {
		this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.res = this.context.getResources();
	}

	/**
	 * Keeps the given list reference and refreshes; a null list gives a count of zero.
	 */
	public void setList(List<ClassRecordIncidentInfoModel.DataBean.IncidentListBean> incidentList) {
		this.items = incidentList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
        // These two lists stay parallel: entry i of thumbArray is the preview for entry i of
        // urlArray.
        final List<String> urlArray ;
        final List<String> thumbArray ;
		final ClassRecordIncidentInfoModel.DataBean.IncidentListBean item = items.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.class_record_timeline_item, null);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.container_simple_text = (TextView) convertView.findViewById(R.id.container_simple_text);
            holder.container_pic = convertView.findViewById(R.id.container_pic);
            holder.pic_title = (TextView) convertView.findViewById(R.id.pic_title);
            holder.single_picture = (ImageView) convertView.findViewById(R.id.single_picture);
            holder.single_picture_mask = (ImageView) convertView.findViewById(R.id.single_picture_mask);
            holder.left_arrow = (ImageView) convertView.findViewById(R.id.left_arrow);
            holder.right_arrow = (ImageView) convertView.findViewById(R.id.right_arrow);
            holder.pic_indicator = (TextView) convertView.findViewById(R.id.pic_indicator);
            holder.container_video = convertView.findViewById(R.id.container_video);
            holder.video_title = (TextView) convertView.findViewById(R.id.video_title);
            holder.video_preview_mask = (ImageView) convertView.findViewById(R.id.video_preview_mask);
            holder.video_preview= (ImageView) convertView.findViewById(R.id.video_preview);
            holder.container_class_over = convertView.findViewById(R.id.container_class_over);
            holder.class_over_title = (TextView) convertView.findViewById(R.id.class_over_title);
            holder.statistics_table = (LinearLayout) convertView.findViewById(R.id.statistics_table);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Shows only the first five characters of the incident's time string.
        holder.tv_time.setText(item.getTime().substring(0,5));

        int item_type = ITEM_TYPE_TEXT;
        urlArray = new ArrayList<String>(1);
        thumbArray = new ArrayList<String>(1);
        String mUrl,mThumbnailUrl,tmpThumb;
        List<ClassRecordIncidentInfoModel.DataBean.AttachmentInfoBean> attachlist = item.getAttachInfoBeenList();
        // With no attachments, a non-null statistics object is what makes an incident an
        // end-of-class summary; otherwise it is plain text.
        if(CollectionUtils.isEmpty(attachlist)){// 文本
        	if(item.getInfoBean().getStatistics() != null) {// 课堂总结 
        		item_type = ITEM_TYPE_CLASS_OVER;
        	}
        	else { 
        		item_type = ITEM_TYPE_TEXT;
        	}
        }else if(attachlist.size() == 1){// 单附件
            String extension = attachlist.get(0).getExtension();
            mUrl = attachlist.get(0).getUrl();
            mThumbnailUrl = attachlist.get(0).getThumbnailUrl();
            // When the attachment carries no extension, it is taken from the URL, so a video file
            // is still recognised by its name.
            if (StringUtils.isEmpty(extension) && !StringUtils.isEmpty(mUrl)) {
                extension = FileUtils.getExt(mUrl);
            }
            String smallThumbnail = mThumbnailUrl;
            // An attachment without a URL counts as not uploaded, so the incident falls back to
            // plain text.
            if(StringUtils.isEmpty(mUrl)){//没有上传成功的附件
            	item_type = ITEM_TYPE_TEXT;
            }else if(FileUtils.isVideo(extension)){
            	item_type = ITEM_TYPE_VIDEO;
            	 urlArray.add(mUrl);
                 thumbArray.add(mThumbnailUrl);
            }else{
            	item_type = ITEM_TYPE_PIC;
            	// Falls back to the full image URL as the preview when no thumbnail is given.
            	tmpThumb = StringUtils.isEmpty(smallThumbnail) ? mUrl : smallThumbnail;
                urlArray.add(mUrl);
                thumbArray.add(tmpThumb);
            }
        }else{// 多附件
            // Only attachments with a non-empty URL are kept, and their extensions are not
            // checked, so every kept entry is shown as a picture. If two attachments arrive and
            // one lacks a URL, the item is still multi-picture with one entry, and its indicator
            // reads 1/1.
            for(int i=0,len=attachlist.size();i<len;i++){
                mUrl = attachlist.get(i).getUrl();
                mThumbnailUrl = attachlist.get(i).getThumbnailUrl();
                String smallThumbnail = mThumbnailUrl;
                if(!StringUtils.isEmpty(mUrl)){
                	tmpThumb = StringUtils.isEmpty(smallThumbnail) ? mUrl : smallThumbnail;
                    urlArray.add(mUrl);
                    thumbArray.add(tmpThumb);
                }
            }
            if(urlArray.size() == 0){
            	item_type = ITEM_TYPE_TEXT;
            }else{
            	item_type = ITEM_TYPE_MULTI_PIC;
            }
        }
        // All panels are hidden first because a recycled row may still show the panel of another
        // incident kind.
        holder.container_simple_text.setVisibility(View.GONE);
        holder.container_pic.setVisibility(View.GONE);
        holder.container_video.setVisibility(View.GONE);
        holder.container_class_over.setVisibility(View.GONE);
        switch (item_type) {
        case ITEM_TYPE_TEXT :
        	holder.container_simple_text.setVisibility(View.VISIBLE);
        	holder.container_simple_text.setText(item.getName());
        	break;
        case ITEM_TYPE_PIC : 
        	holder.container_pic.setVisibility(View.VISIBLE);
        	holder.left_arrow.setVisibility(View.GONE);
        	holder.right_arrow.setVisibility(View.GONE);
        	holder.pic_indicator.setVisibility(View.GONE);
        	holder.pic_title.setText(item.getName());
            final String showUrl  = urlArray.get(0);
            final String showThumb = thumbArray.get(0);
            ImageLoader.getInstance().displayImage(showThumb, holder.single_picture, EClassApplication.getApplication().getOptionsForThumb());
            // Size is read when the row is bound; a freshly inflated view that has not been laid
            // out yet reports 0 for both.
            final int width = holder.single_picture.getWidth();
            final int height = holder.single_picture.getHeight();
            // In single-picture mode the whole container opens the image browser, with a
            // one-element set at index 0.
            holder.container_pic.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] urls = {showUrl};
	                int[]widths = { width };
	                int[]heights = {height};
	                String[] thumbUrls = {showThumb};
	                GroupUtil.imageBrower(context, 0, urls, thumbUrls, widths, heights);
				}
			});
            // Clears the listener set while this recycled row showed a multi-picture incident, so
            // the mask does not open that incident's pictures.
            holder.single_picture_mask.setOnClickListener(null);
            holder.single_picture_mask.setClickable(false);
        	break;
        case ITEM_TYPE_MULTI_PIC :
        	holder.container_pic.setVisibility(View.VISIBLE);
			holder.left_arrow.setVisibility(View.VISIBLE);
			holder.right_arrow.setVisibility(View.VISIBLE);
			holder.pic_indicator.setVisibility(View.VISIBLE);
            holder.pic_title.setText(item.getName());
            final int allSize = urlArray.size();
            // The index comes from the incident, so a row scrolled away and back shows the same
            // picture; it is expected to lie between 0 and allSize minus 1.
            int showIndex = item.getShowIndex();
            final String [] urlA = urlArray.toArray(new String[urlArray.size()]);
            final String[] thumbA = thumbArray.toArray(new String[thumbArray.size()]);
            ImageLoader.getInstance().displayImage(thumbA[showIndex], holder.single_picture, EClassApplication.getApplication().getOptionsForThumb());
            holder.single_picture.getWidth();
            holder.single_picture.getHeight();
            // Removes the container listener left by a single-picture binding; in this mode taps
            // on the mask open the browser at the current index.
            holder.container_pic.setOnClickListener(null);
            holder.container_pic.setClickable(false);
            holder.single_picture_mask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	            	 final String[] urls = urlA;
	                 // Only full URLs are passed here, with no thumbnails or sizes.
	                 GroupUtil.imageBrower(context, item.getShowIndex(), urls, null, null, null);
				}
			});
			// The arrows move the stored index by one and clamp it at both ends. With three
			// pictures and index 2, a right tap keeps 2 and the indicator reads 3/3; a left tap
			// then gives 1 and 2/3.
			holder.left_arrow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					int show = item.getShowIndex();
	                if(show > 0){
	                	show -= 1;
	                }
	                ImageLoader.getInstance().displayImage(thumbA[show], holder.single_picture, EClassApplication.getApplication().getOptionsForThumb());
	                // Writing the index back to the incident lets later rebinds and the mask's
	                // browser call use the same index.
	                item.setShowIndex(show);
	                holder.pic_indicator.setText((item.getShowIndex()+1) + "/" + allSize);
				}
			});
			holder.right_arrow.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
                    int show = item.getShowIndex();
                    if(show < allSize - 1){
                    	show += 1;
                    }
                    ImageLoader.getInstance().displayImage(thumbA[show], holder.single_picture, EClassApplication.getApplication().getOptionsForThumb());
                    item.setShowIndex(show);
                    holder.pic_indicator.setText((item.getShowIndex()+1) + "/" + allSize);
				}
			});
			// The indicator is one-based while the stored index is zero-based.
			holder.pic_indicator.setText((item.getShowIndex()+1) + "/" + allSize);
			break;
        case ITEM_TYPE_VIDEO :
            holder.container_video.setVisibility(View.VISIBLE);
            holder.video_title.setText(item.getName());
            final String showUrl2 = urlArray.get(0);
            // Tapping the mask over the preview hands the video URL to the player helper, with an
            // empty second argument.
            holder.video_preview_mask.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UIhelper.toVideoPlayView(context, showUrl2, "");
				}
			});
            ImageLoader.getInstance().displayImage(thumbArray.get(0), holder.video_preview, EClassApplication.getApplication().getOptionsForThumb());
            break;
        case ITEM_TYPE_CLASS_OVER :
            holder.container_class_over.setVisibility(View.VISIBLE);
            holder.class_over_title.setText(item.getName());
            // Rows are removed first because a recycled row may already hold a table from an
            // earlier binding.
            holder.statistics_table.removeAllViews();
            ClassRecordIncidentInfoModel.DataBean.IncidentInfoBean.StatisticsBean statisticsBean = item.getInfoBean().getStatistics();
            // Labels in coloum1 and values in coloum2 are paired by index, so both arrays must
            // keep the same order and length.
            int[] coloum1 = { 
            		R.string.classs_record_statistics_records, 
            		R.string.classs_record_statistics_questions,
                    R.string.classs_record_statistics_duration, 
                    R.string.classs_record_statistics_homework,
                    R.string.classs_record_statistics_late, 
                    R.string.classs_record_statistics_absent,
                    R.string.classs_record_statistics_explain, 
                    R.string.classs_record_statistics_board,
                };
            String duration = statisticsBean.getDuration();
            // Duration arrives as a string; if it parses as a long it is formatted, otherwise the
            // raw string is shown and the exception is ignored.
            try{
                duration = DateUtils.formatTime(Long.parseLong(duration));
            }catch(Exception e){};
            String[] coloum2 = { 
            		statisticsBean.getRecord(),
            		statisticsBean.getQuestionNum(),
                    duration, 
                    statisticsBean.getHomework(), 
                    statisticsBean.getLate(), 
                    statisticsBean.getAbsent(), 
                    statisticsBean.getExplain(),
                    statisticsBean.getBoard()
                };
            int firstColWidth = MathUtils.dip2px(context, 100); //100dp
            // The dimension is already in pixels, which is why the text size below is set with the
            // pixel unit and not scaled again.
            float textSize16sp = res.getDimensionPixelSize(R.dimen.font_h5);
            int paddingSmall = res.getDimensionPixelSize(R.dimen.padding_small);
            int rowSize = coloum1.length ;
            for(int i = 0 ; i < rowSize ; i++ ) {
                LayoutParams containerLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                LinearLayout llItemContainer = new LinearLayout(context);
                llItemContainer.setLayoutParams(containerLp); 
                LayoutParams lpCol1,lpCol2;
                // Margins are one pixel between neighbours and two on the table's outer edges. The
                // first of the eight rows gets a top margin of 2 and the last a bottom margin of
                // 2; every other row gets 1 above and below. In each row the label cell has 2 on
                // the left and the value cell 2 on the right.
                if(i == 0){
                    lpCol1 = new LayoutParams(firstColWidth, LayoutParams.WRAP_CONTENT);
                    lpCol1.setMargins(2, 2, 1, 1);
                    lpCol2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lpCol2.setMargins(1, 2, 2, 1);
                }else if(i == rowSize - 1){
                    lpCol1 = new LayoutParams(firstColWidth, LayoutParams.WRAP_CONTENT);
                    lpCol1.setMargins(2, 1, 1, 2);
                    lpCol2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lpCol2.setMargins(1, 1, 2, 2);
                }else{
                    lpCol1 = new LayoutParams(firstColWidth, LayoutParams.WRAP_CONTENT);
                    lpCol1.setMargins(2, 1, 1, 1);
                    lpCol2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    lpCol2.setMargins(1, 1, 2, 1);
                }
                // Both cells share a white background, centred text and small padding; only the
                // label cell has a fixed width, and the value cell fills the rest.
                TextView t1 = new TextView(context);
                t1.setLayoutParams(lpCol1);
                // setText with an int loads the string resource of that id.
                t1.setText(coloum1[i]);
                t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize16sp);
                t1.setTextColor(res.getColor(R.color.main_text));
                t1.setBackgroundColor(res.getColor(R.color.white));
                t1.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
                t1.setGravity(Gravity.CENTER);
                llItemContainer.addView(t1);

                TextView t2 = new TextView(context);
                t2.setLayoutParams(lpCol2);
                t2.setText(coloum2[i]);
                t2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize16sp);
                t2.setTextColor(res.getColor(R.color.main_text));
                t2.setBackgroundColor(res.getColor(R.color.white));
                t2.setPadding(paddingSmall, paddingSmall, paddingSmall, paddingSmall);
                t2.setGravity(Gravity.CENTER);
                llItemContainer.addView(t2);
                holder.statistics_table.addView(llItemContainer);
            }
            break;
		}
		return convertView;
	}

    private static class ViewHolder {
		TextView tv_time;
        /**文字*/
		TextView container_simple_text;
        /**单图*/
		View container_pic;
        TextView pic_title;
		ImageView single_picture;
        ImageView single_picture_mask;
        ImageView left_arrow;
        ImageView right_arrow;
		TextView pic_indicator;
        /**视频*/
		View container_video;
        TextView video_title;
		ImageView video_preview_mask;
		ImageView video_preview;
        /**课堂总结*/
        View container_class_over;
        TextView class_over_title;
        LinearLayout statistics_table;
	}
}
