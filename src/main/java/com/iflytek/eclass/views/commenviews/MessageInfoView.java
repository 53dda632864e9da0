/*
 * A compact row that shows one feed item as a message: the sender's name, the text, and a single
 * attachment thumbnail with an optional audio or video badge. Every constructor inflates
 * group_message_info_item into the row and looks up its child views. initdata then fills them from
 * a FeedModel and makes the name open FeedPublishedView for the feed's owner. Images and videos
 * load their thumbnails through ImageLoader, while audio, office documents, unknown types and a
 * missing attachment use local drawables.
 */
package com.iflytek.eclass.views.commenviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.FeedPublishedView;
import com.iflytek.utilities.superEdit.SpanTextView;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 短消息详情类
 * <p/>
 * 用于显示简短消息
 */

public class MessageInfoView extends LinearLayout {

    /**
     * 用户名控件
     */
    public TextView userNameView;

    /**
     * 用户评论内容控件
     */
    public SpanTextView content;

    /**
     * 附件缩略图控件
     */

    public ImageView attachPic;

    /**
     * 标记是音频和视频
     */
    public ImageView attachBeyond;

    /**
     * Kept by every constructor, but initdata works with its own context parameter, which shadows
     * this field.
     */
    private Context context;


    public MessageInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView(context);
    }

    public MessageInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public MessageInfoView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    /**
     * The layout is inflated with this row as its root, so the lookups below find its children. It
     * must run before initdata, since the view fields are null until then.
     */
    private void initView(Context context) {
        inflate(context, R.layout.group_message_info_item, this);

        userNameView = (TextView) findViewById(R.id.user_name);//用户发送名字
        content = (SpanTextView) findViewById(R.id.user_content);//用户发送消息内容
        attachPic = (ImageView) findViewById(R.id.task_pic);
        attachBeyond = (ImageView) findViewById(R.id.attach_beyond);
    }

    /**
     * 初始化评论详情数据
     * @param context
     * @param feed : 短消息数据model
     */
    public void initdata(final Context context, final FeedModel feed) {
        // Text is set only when there is content or a non-zero typeExt; otherwise the view keeps
        // the text it already had.
        if (feed.getContent() != null || feed.getTypeExt() != 0) {
            // For typeExt 1 or 2 the homework title is wrapped in '#' and put before the content.
            // For example, title "Essay" with content "done" gives "#Essay#done", and null content
            // gives "#Essay#".
            if (feed.getTypeExt() == 1||feed.getTypeExt() == 2) {
                if (feed.getHomeworkAssign().getTitle() != null)
                {
                    content.setText("#"+feed.getHomeworkAssign().getTitle()+"#" + (feed.getContent() != null ? feed.getContent() : ""), TextView.BufferType.SPANNABLE);
                }
                else
                {
                    content.setText(feed.getContent(), TextView.BufferType.SPANNABLE);
                }
            } else {
                content.setText(feed.getContent(), TextView.BufferType.SPANNABLE);
            }
        }
        // A colon is appended to the name. When the name is null the view keeps its previous text.
        if (feed.getOwner().getUserName() != null) {
            userNameView.setText(feed.getOwner().getUserName() + ":");
        }

        // Every attachment case below sets both the thumbnail and the badge's visibility, so
        // nothing from an earlier feed stays on screen.
        if (feed.getAttachments() != null) {
            //评论的附件类型图片
            Drawable attachDraw;
            Drawable drawableBeyond;
            //绑定图片和TextView
            if (feed.getAttachments().size() > 0) {

                //同时存在语音和图片的时候
                if (feed.getAttachments().size() == 2 &&
                        (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO ||
                                feed.getAttachments().get(1).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO)) {
                    //显示语音
                    drawableBeyond = EClassApplication.getApplication().getResources().getDrawable(R.drawable.message_news_btn_audio);
                    attachBeyond.setVisibility(View.VISIBLE);
                    attachBeyond.setImageDrawable(drawableBeyond);

                    //显示图片
                    if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
                        ImageLoader.getInstance().displayImage(feed.getAttachments().get(0).getThumbUrl(), attachPic,
                                EClassApplication.getApplication().getOptionsForThumb());
                    } else {
                        ImageLoader.getInstance().displayImage(feed.getAttachments().get(1).getThumbUrl(), attachPic,
                                EClassApplication.getApplication().getOptionsForThumb());
                    }
                } else {
                    //图片加载
                    if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_IMAGE) {
                        ImageLoader.getInstance().displayImage(feed.getAttachments().get(0).getThumbUrl(), attachPic,
                                EClassApplication.getApplication().getOptionsForThumb());
                        attachBeyond.setVisibility(View.GONE);
                    } else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_AUDIO) {
                        drawableBeyond = EClassApplication.getApplication().getResources().getDrawable(R.drawable.message_news_btn_audio);
                        attachBeyond.setVisibility(View.VISIBLE);
                        attachBeyond.setImageDrawable(drawableBeyond);
                        // Audio alone has no picture, so the thumbnail is cleared and only the
                        // badge shows.
                        attachPic.setImageDrawable(null);
                    } else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_VIDEO) {
                        // Video shows its thumbnail with the video badge on top.
                        ImageLoader.getInstance().displayImage(feed.getAttachments().get(0).getThumbUrl(), attachPic,
                                EClassApplication.getApplication().getOptionsForThumb());
                        drawableBeyond = EClassApplication.getApplication().getResources().getDrawable(R.drawable.message_news_btn_vedio);
                        attachBeyond.setVisibility(View.VISIBLE);
                        attachBeyond.setImageDrawable(drawableBeyond);
                    } else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_PPT || feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_WORD
                            || feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_ICW) {
                        // Office-type attachments show a fixed icon chosen by type and no badge.
                        // ICW falls to the last branch below.
                        attachBeyond.setVisibility(View.GONE);

                        if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_PPT) {
                            attachDraw = context.getResources().getDrawable(R.drawable.office_ico_ppt_s);
                        } else if (feed.getAttachments().get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_WORD) {
                            attachDraw = context.getResources().getDrawable(R.drawable.office_ico_word_s);
                        } else {
                            attachDraw = context.getResources().getDrawable(R.drawable.office_ico_icw_s);
                        }
                        attachPic.setImageDrawable(attachDraw);
                    } else {
                        // Any other attachment type gets the default comment picture.
                        drawableBeyond = EClassApplication.getApplication().getResources().getDrawable(R.drawable.message_news_pic_comments_default);
                        attachPic.setImageDrawable(drawableBeyond);
                        attachBeyond.setVisibility(View.GONE);
                    }
                }

            } else {

                // An empty attachment list is treated the same as a null list below: default
                // picture, badge hidden.
                drawableBeyond = EClassApplication.getApplication().getResources().getDrawable(R.drawable.message_news_pic_comments_default);
                attachPic.setImageDrawable(drawableBeyond);
                attachBeyond.setVisibility(View.GONE);
            }

        } else {
            Drawable drawableBeyond = EClassApplication.getApplication().getResources().getDrawable(R.drawable.message_news_pic_comments_default);
            attachPic.setImageDrawable(drawableBeyond);
            attachBeyond.setVisibility(View.GONE);
        }
        // The listener is replaced on each call and captures this feed. A click starts
        // FeedPublishedView with the owner's id under "user_id", using the context passed to
        // initdata.
        userNameView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, FeedPublishedView.class);
                intent.putExtra("user_id", feed.getOwner().getUserId());
                context.startActivity(intent);
            }
        });

    }
}
