/*
 * Shows feed attachments as list rows, choosing from the attachment type which part of a shared
 * layout is visible. Type 0 shows an image thumbnail, 1 an audio player, 2 a video preview, and 4
 * to 6 a document icon; any other type hides the row's content. Thumbnails load through the
 * ImageLoader singleton with the application's thumbnail options. A tap opens the image browser,
 * the video player or FeedAttachmentPptWordDetailView, chosen by the same type codes. The adapter
 * holds the caller's list itself, so later changes to that list appear after notifyDataSetChanged.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.media.MediaManager;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.views.FeedAttachmentPptWordDetailView;
import com.iflytek.eclass.widget.AudioPlayView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class AttachShowAdapter extends BaseAdapter{
    private ArrayList<FeedAttachmentModel> attches=new ArrayList<FeedAttachmentModel>();
    private LayoutInflater inflater;
    private Context context;
    private EClassApplication app;

    public AttachShowAdapter(Context context, ArrayList<FeedAttachmentModel> attches) {
        this.context=context;
        // Stores the caller's list reference, replacing the empty list from the field initializer;
        // nothing is copied.
        this.attches = attches;
        this.inflater=LayoutInflater.from(context);
        // The application context must be an EClassApplication, or this cast throws
        // ClassCastException; it supplies the thumbnail display options.
        app = (EClassApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return attches.size();
    }

    @Override
    public Object getItem(int i) {
        return attches.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MyViewHolder viewHolder;
        if(view==null){
            viewHolder=new MyViewHolder();
            view=inflater.inflate(R.layout.attach_item, null);
            viewHolder.office_pic=(ImageView)view.findViewById(R.id.office_type);
            viewHolder.img_pic=(ImageView)view.findViewById(R.id.image_type);
            viewHolder.record_layout=(LinearLayout)view.findViewById(R.id.record_layout);
            viewHolder.sound_file_name=(TextView)view.findViewById(R.id.sound_file_name);
            viewHolder.sound_file_size=(TextView)view.findViewById(R.id.sound_file_size);
            viewHolder.record_view=(AudioPlayView)view.findViewById(R.id.record_view);

            viewHolder.video_layout=(RelativeLayout)view.findViewById(R.id.video_layout);
            viewHolder.video_preview=(ImageView)view.findViewById(R.id.video_preview);

            viewHolder.office_name=(TextView)view.findViewById(R.id.office_name);
            viewHolder.office_size=(TextView)view.findViewById(R.id.office_size);

            viewHolder.office_layout=(LinearLayout)view.findViewById(R.id.office_layout);

            viewHolder.attach_layout=(LinearLayout)view.findViewById(R.id.attach_layout);
            view.setTag(viewHolder);
        }else{
            viewHolder=(MyViewHolder)view.getTag();
        }

        // Reset first because the default branch below hides attach_layout, and a recycled row may
        // still be hidden from an unknown type.
        viewHolder.attach_layout.setVisibility(View.VISIBLE);
        switch (attches.get(i).getAttachType()){
            // Image attachment: the thumbnail URL is loaded into img_pic, while the audio, video
            // and document icon parts are hidden.
            case 0:
                viewHolder.office_layout.setVisibility(View.VISIBLE);
                viewHolder.img_pic.setVisibility(View.VISIBLE);
                viewHolder.record_layout.setVisibility(View.GONE);
                viewHolder.video_layout.setVisibility(View.GONE);
                viewHolder.office_pic.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(attches.get(i).getThumbUrl(), viewHolder.img_pic, app.getOptionsForThumb());
                break;
            case 1:
                viewHolder.office_layout.setVisibility(View.GONE);
                viewHolder.img_pic.setVisibility(View.GONE);
                viewHolder.record_layout.setVisibility(View.VISIBLE);
                // Appending "" turns a null name or size into the text "null" instead of passing
                // null to setText.
                viewHolder.sound_file_name.setText(attches.get(i).getAttachName()+"");
                viewHolder.sound_file_size.setText(GroupUtil.byteConversion(attches.get(i).getAttachSize(), "#.0")+"");
                viewHolder.video_layout.setVisibility(View.GONE);
                viewHolder.office_pic.setVisibility(View.GONE);


                // The download URL serves both as the sync object and, through
                // GroupUtil.getFileName, as the source of the file name handed to the player.
                viewHolder.record_view.setSynObj(attches.get(i).getDownloadUrl());
                viewHolder.record_view.initData(attches.get(i).getDuration(), GroupUtil.getFileName(attches.get(i).getDownloadUrl()), attches.get(i).getDownloadUrl(), true);
                // The cast binds to the duration before the integer division, so a duration of
                // 15500 gives a width argument of 15, truncated rather than rounded.
                GroupUtil.setRecordWidth(viewHolder.record_view, (int)attches.get(i).getDuration()/1000);
                break;
            // Video attachment: the thumbnail goes into video_preview instead of img_pic, and
            // office_layout stays visible as well.
            case 2:
                viewHolder.office_layout.setVisibility(View.VISIBLE);
                viewHolder.img_pic.setVisibility(View.GONE);
                viewHolder.record_layout.setVisibility(View.GONE);
                viewHolder.video_layout.setVisibility(View.VISIBLE);
                viewHolder.office_pic.setVisibility(View.GONE);

                ImageLoader.getInstance().displayImage(attches.get(i).getThumbUrl(), viewHolder.video_preview, app.getOptionsForThumb());
                break;
            // Types 4, 5 and 6 share one layout and differ only in icon: 4 uses the ppt drawable,
            // 5 the word drawable, and 6 falls to the else branch.
            case 4:
            case 5:
            case 6:
                viewHolder.office_layout.setVisibility(View.VISIBLE);
                viewHolder.img_pic.setVisibility(View.GONE);
                viewHolder.record_layout.setVisibility(View.GONE);
                viewHolder.video_layout.setVisibility(View.GONE);
                viewHolder.office_pic.setVisibility(View.VISIBLE);
                Drawable icon;
                if(attches.get(i).getAttachType()==4)
                    icon= context.getResources().getDrawable(R.drawable.office_ico_ppt_s);
                else if(attches.get(i).getAttachType()==5){
                    icon= context.getResources().getDrawable(R.drawable.office_ico_word_s);
                }else{
                    icon= context.getResources().getDrawable(R.drawable.office_ico_icw_s);
                }
                viewHolder.office_pic.setImageDrawable(icon);
                break;

            // Unknown types still count in getCount and still occupy a row, but that row's content
            // is hidden.
            default:
                viewHolder.attach_layout.setVisibility(View.GONE);
                break;
        }
        // Name and size are set for every type, including types whose office layout is hidden.
        viewHolder.office_name.setText(attches.get(i).getAttachName());
        viewHolder.office_size.setText(GroupUtil.byteConversion(attches.get(i).getAttachSize(), "#.0"));
        // The type is read again at tap time; types without a case here, such as 1, do nothing on
        // a tap.
        viewHolder.attach_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (attches.get(i).getAttachType()){
                    case 0:
                        // The image browser takes an array of URLs and a start index, so a single
                        // preview URL is wrapped in a one-element array and opened at index 0.
                        ArrayList<String> picList = new ArrayList<String>();
                        picList.add(attches.get(i).getPreviewUrl());
                        String[] urls = picList.toArray(new String[picList.size()]);
                        GroupUtil.imageBrower(context, 0, urls);
                        break;
                    case 2:
                        MediaManager.getManager(context).startVideoPlayer(attches.get(i).getDownloadUrl());
                        break;
                    case 4:
                    case 5:
                    case 6:
                        Intent intent_attach_view = new Intent();
                        intent_attach_view.setClass(context, FeedAttachmentPptWordDetailView.class);
                        Bundle b_attach_view = new Bundle();
                        // The model is passed through a Bundle as Serializable, so
                        // FeedAttachmentModel must implement Serializable or this cast throws.
                        b_attach_view.putSerializable("EXTRA_FEED_ATTACHMENT_MODEL", (Serializable) attches.get(i));
                        intent_attach_view.putExtras(b_attach_view);
                        context.startActivity(intent_attach_view);
                        break;
                }
            }
        });

        return view;
    }

    /**
     * Holds the child views looked up when a row is inflated, so recycled rows skip findViewById.
     */
    private class MyViewHolder{
        private TextView sound_file_name;
        private TextView sound_file_size;

        public ImageView img_pic;
        public AudioPlayView record_view;
        public LinearLayout record_layout;

        public RelativeLayout video_layout;
        public ImageView video_preview;

        public ImageView office_pic;
        public TextView office_name;
        public TextView office_size;
        public LinearLayout office_layout;
        public LinearLayout attach_layout;
    }
}
