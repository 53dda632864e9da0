/*
 * Shows system messages as a list mixing two row kinds: a feed whose id is -1 is a separator whose
 * content is its label text, and any other feed is a message row with the owner's avatar, text and
 * a preview of its first attachment. getItemViewType and getViewTypeCount declare two layouts, so
 * the list hands getView only recycled views of the same type, and each ViewHolder has exactly the
 * fields its type fills. Tapping a preview opens ImagePagerView over the preview URLs of all of
 * that message's attachments, starting at the first.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.views.ImagePagerView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MessageSystemAdapter extends BaseAdapter {

    private Context context;
    private List<FeedModel> messageList;
    private LayoutInflater inflater;
    private EClassApplication app;


    /**
     * The caller's list is kept as given, so changes to it show after the adapter is notified.
     */
    public MessageSystemAdapter(Context context, List<FeedModel> messageList) {
        this.context = context;
        this.messageList = messageList;
        inflater = LayoutInflater.from(context);
        app = (EClassApplication) context.getApplicationContext();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        FeedModel feed = messageList.get(position);

        // For example, a feed with id -1 returns 0 and gets system_message_item1; a feed with id
        // 42 returns 1 and gets system_message_item2.
        if (feed.getId() == -1) {
            return 0;
        }

        return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns (0 and 1), since the
        // list requires each type to lie in 0 to count minus 1.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FeedModel message = messageList.get(position);
        // The type is found before inflation so a fresh view gets the layout that matches its
        // item.
        int type = getItemViewType(position);

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            if (type == 0) {
                convertView = inflater.inflate(R.layout.system_message_item1, null);
                // A separator holder fills only this field; the other three stay null, which type
                // 0 rows never read.
                holder.datetimeView = (TextView) convertView.findViewById(R.id.datetime);
            } else {
                convertView = inflater.inflate(R.layout.system_message_item2, null);
                holder.userAvatarView = (ImageView) convertView.findViewById(R.id.user_avatar);
                holder.contentView = (TextView) convertView.findViewById(R.id.message_content);
                holder.previewImageView = (ImageView) convertView.findViewById(R.id.message_pic);
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (type == 0) {
            // For separator rows the content string is the label itself.
            holder.datetimeView.setText(message.getContent());
        } else {

            // The avatar is loaded only when the owner has an avatar with a middle-size URL; the
            // owner itself must be non-null for message rows.
            if (message.getOwner().getAvatar() != null && message.getOwner().getAvatar().getMiddle() != null){
                ImageLoader.getInstance().displayImage(message.getOwner().getAvatar().getMiddle(),
                        holder.userAvatarView, app.getOptionsForRoundRectAvatar());
            }
            // Whitespace-only content hides the text; for example "  " trims to "" and the row
            // shows only the avatar and preview.
            if (message.getContent().trim().equals("")) {
                holder.contentView.setVisibility(View.GONE);
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                // The text is built on every bind by GroupUtil.fillNonText from the content and
                // attachment list, then the view is passed to GroupUtil.startLink with the
                // context.
                holder.contentView.setText(GroupUtil.fillNonText(message.getContent(), message.getAttachments()));
                GroupUtil.startLink(context, holder.contentView);
            }

            // Only the first attachment's thumbnail is shown; the listener is replaced on each
            // bind so it uses this row's message, and an empty attachment list hides the preview.
            if (message.getAttachments().size() > 0) {
                holder.previewImageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(message.getAttachments().get(0).getThumbUrl(),
                        holder.previewImageView, app.getOptionsForThumb());
                holder.previewImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Index 0 matches the thumbnail shown, so the pager opens on that same
                        // image.
                        showImages(0, message.getAttachments());
                    }
                });
            } else {
                holder.previewImageView.setVisibility(View.GONE);
            }
        }


        return convertView;
    }


    /**
     * Copies each attachment's preview URL into an array in list order, so position indexes the
     * same attachment; for example three attachments give three URLs and position 0 opens the
     * first, passed under "image_urls" and "image_index".
     */
    private void showImages(int position, List<FeedAttachmentModel> attachmentInfos) {
        String[] urls = new String[attachmentInfos.size()];
        for (int j=0; j<attachmentInfos.size(); j++) {
            urls[j] = attachmentInfos.get(j).getPreviewUrl();
        }
        Intent intent = new Intent(context, ImagePagerView.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", position);
        context.startActivity(intent);
    }

    public class ViewHolder {
        public TextView datetimeView;
        public ImageView userAvatarView;
        public TextView contentView;
        public ImageView previewImageView;
    }
}
