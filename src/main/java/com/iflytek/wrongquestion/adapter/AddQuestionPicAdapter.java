/*
 * Builds grid cells from a list shared with the caller, treating a null entry as the add cell. The
 * picture count is taken as list.size() - 1, which assumes exactly one null entry. Each cell's
 * click opens another screen: the album for the add cell, or the pager, which gets the picture
 * list through the static AlbumListModel before it starts. A picture's image comes from its URL
 * when it has one, otherwise from its local file.
 */
package com.iflytek.wrongquestion.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AlbumListModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.AlbumPagerView;
import com.iflytek.eclass.views.AlbumView;
import com.iflytek.utilities.scansdcard.LocalFileModel;
import com.iflytek.wrongquestion.WrongQuestionAddView;
import com.iflytek.wrongquestion.model.PicFileBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picture grid of a new wrong question (question or answer part). A null entry is the add cell,
 * which opens the album with from (AlbumView.FROM_WRONG_QUESTION_CONTENT or _ANS); the picked
 * pictures come back through the crop screen into WrongQuestionAddView.setList. A picture opens
 * the pager, where pictures can be removed.
 */
public class AddQuestionPicAdapter extends BaseAdapter {

    /** At most this many pictures per part. */
    private static final int MAX_PIC = 9;

    /**
     * The caller's list is held, not copied, so the caller's changes show after
     * notifyDataSetChanged.
     */
    private List<PicFileBean> list;
    private Context context;
    /**
     * Picks the album FROM value and the request code that tells the two parts apart.
     */
    private int from;

    public AddQuestionPicAdapter(List<PicFileBean> list, Context context, int from) {
        this.list = list;
        this.context = context;
        this.from = from;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PicFileBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            // A reused view may come from the other kind of cell, so both branches below reset
            // visibility and the click listener.
            view = LayoutInflater.from(context).inflate(R.layout.pic_grid_delete_item, null);
        }
        ImageView image = (ImageView) view.findViewById(R.id.pic);
        ImageView delete = (ImageView) view.findViewById(R.id.delete);
        final PicFileBean item = list.get(position);
        if (item == null) {
            // The add cell disappears once the part holds MAX_PIC pictures.
            int picCount = list.size() - 1;
            view.setVisibility(picCount >= MAX_PIC ? View.GONE : View.VISIBLE);
            image.setImageResource(R.drawable.panel_add_function);
            delete.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AlbumView.class);
                    // Remaining slots: 4 pictures plus the add cell give size 5, so 9 - 4 = 5 can
                    // be picked.
                    intent.putExtra(AlbumView.MAXNUM, MAX_PIC - (list.size() - 1));
                    intent.putExtra(AlbumView.FROM, from);
                    context.startActivity(intent);
                }
            });
        } else {
            view.setVisibility(View.VISIBLE);
            // A remote URL wins; a local path is turned into a file URI for the image loader.
            String path = item.getUrl() != null ? item.getUrl()
                    : Uri.fromFile(new File(item.getFilePath())).toString();
            // The application context must be an EClassApplication or the cast fails.
            ImageLoader.getInstance().displayImage(path, image,
                    ((EClassApplication) context.getApplicationContext()).getAlbumListOptions());
            delete.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The pager shows the part's pictures, lets some be removed and hands the
                    // rest back to WrongQuestionAddView.onActivityResult.
                    ArrayList<LocalFileModel> files = new ArrayList<LocalFileModel>();
                    for (PicFileBean pic : list) {
                        if (pic != null) {
                            LocalFileModel file = new LocalFileModel();
                            file.setFilePath(pic.getFilePath());
                            file.setSelect(true);
                            files.add(file);
                        }
                    }
                    // The list is put in the static model before the pager starts, because the
                    // pager reads it from there.
                    AlbumListModel.setList(files);
                    Intent intent = new Intent(context, AlbumPagerView.class);
                    intent.putExtra(AlbumView.FROM, AlbumView.FROM_POSTVIEW);
                    intent.putExtra(AlbumPagerView.EXTRA_IMAGE_INDEX, position);
                    ((Activity) context).startActivityForResult(intent, from == AlbumView.FROM_WRONG_QUESTION_CONTENT
                            ? WrongQuestionAddView.REQUEST_CODE_FOR_CONTENT_ALBUM_PAGER
                            : WrongQuestionAddView.REQUEST_CODE_FOR_ANSWER_ALBUM_PAGER);
                }
            });
        }
        return view;
    }
}
