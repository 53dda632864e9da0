/*
 * A vertical layout built in code: a top bar holding a horizontal RecyclerView of selected items,
 * a search icon and an edit box, and below it a hidden result ListView. Each text change runs
 * search, which asks the TextFilter for matches and hands them to the list adapter. It then shows
 * the list in place of the caller's main view, or restores the main view when the text is empty or
 * the filter or adapter is missing. Taps on either the selected strip or the result list go to one
 * listener, which tells them apart by the parent it receives. updateSearchIcon shows the gallery
 * only when it has items, and the icon only when nothing is selected and the box is empty.
 */
package com.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import cn.com.belterix.clover.adapter.ArrayListAdapter;
import cn.com.belterix.clover.adapter.GalleryItemAdapter;

/**
 * 选人搜索框：上方横排已选中的人（点击取消选中），输入框输入关键字后，
 * 在下方列表显示 TextFilter 过滤出的结果并隐藏主界面；清空关键字后恢复主界面
 */
public class SelectorSearchView extends LinearLayout {

    /** 按关键字过滤出列表要显示的数据 */
    public interface TextFilter<T> {
        List<T> filter(String filterText);
    }

    /** parent 为已选中的横排（RecyclerView）或结果列表（ListView） */
    public interface OnItemClickListener {
        void onListItemClick(ViewGroup parent, View child, int position);
    }

    private final RecyclerView galleryView;
    private final ImageView searchIcon;
    private final EditText searchEdit;
    private final ListView listView;
    private View mainView;
    private ArrayListAdapter listAdapter;
    private GalleryItemAdapter galleryAdapter;
    /**
     * The filter's element type is not checked against the adapter's; search passes the list to
     * setList unchecked.
     */
    private TextFilter<?> textFilter;
    private OnItemClickListener listener;

    public SelectorSearchView(Context context) {
        this(context, null);
    }

    public SelectorSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        galleryView = new RecyclerView(context);
        galleryView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The gallery only wraps its content, so the weighted edit box takes the rest of the row.
        bar.addView(galleryView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        searchIcon = new ImageView(context);
        searchIcon.setImageResource(android.R.drawable.ic_menu_search);
        bar.addView(searchIcon, new LayoutParams((int) (32 * density), (int) (32 * density)));
        searchEdit = new EditText(context);
        searchEdit.setSingleLine(true);
        searchEdit.setHint("搜索");
        searchEdit.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        // Zero width with weight 1 makes the edit box fill whatever width the gallery and icon
        // leave.
        bar.addView(searchEdit, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        listView = new ListView(context);
        // Results stay hidden until search finds a non-empty keyword.
        listView.setVisibility(GONE);
        addView(listView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit triggers a search, and trimming makes text of only spaces behave like
                // an empty box.
                search(s.toString().trim());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The ListView is passed as the parent so the shared listener can tell a
                    // result tap from a gallery tap.
                    listener.onListItemClick(listView, view, position);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void search(String text) {
        // A missing filter or adapter falls back to the main view, so typing before both are set
        // only keeps the main view showing.
        if (TextUtils.isEmpty(text) || textFilter == null || listAdapter == null) {
            listView.setVisibility(GONE);
            if (mainView != null) {
                mainView.setVisibility(VISIBLE);
            }
        } else {
            // Filtering runs on the UI thread on every keystroke, so the filter should be quick.
            listAdapter.setList(textFilter.filter(text));
            listView.setVisibility(VISIBLE);
            if (mainView != null) {
                mainView.setVisibility(GONE);
            }
        }
        // The icon depends on the box being empty, so it is refreshed after each change to the
        // text.
        updateSearchIcon();
    }

    /** 搜索时隐藏的主界面 */
    public void setMainView(View mainView) {
        this.mainView = mainView;
    }

    /**
     * The stored adapter is the one search fills; setting a new one takes effect on the next
     * keystroke.
     */
    public void setListAdapter(ArrayListAdapter<?> adapter) {
        listAdapter = adapter;
        listView.setAdapter(adapter);
    }

    public void setGalleryAdapter(GalleryItemAdapter adapter) {
        galleryAdapter = adapter;
        galleryView.setAdapter(adapter);
        // Gallery taps are routed through the same listener as list taps, with galleryView as the
        // parent.
        adapter.setOnItemClickListener(new GalleryItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (listener != null) {
                    listener.onListItemClick(galleryView, view, position);
                }
            }
        });
        // Attaching an adapter can change whether anything is selected, so the gallery and icon
        // visibility are recomputed.
        updateSearchIcon();
    }

    public void setTextFilter(TextFilter<?> filter) {
        textFilter = filter;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public RecyclerView getGalleryView() {
        return galleryView;
    }

    public ListView getListView() {
        return listView;
    }

    /**
     * 清空关键字，回到主界面
     */
    public void clearSearch() {
        // The text watcher sees the empty text and runs search(""), which hides the results and
        // shows the main view again.
        searchEdit.setText("");
    }

    /**
     * 已选中的人为空且没有输入时显示搜索图标
     */
    public void updateSearchIcon() {
        // The adapter's count is read only when this runs, so callers should call it again after
        // adding or removing selected items.
        boolean noTags = galleryAdapter == null || galleryAdapter.getItemCount() == 0;
        galleryView.setVisibility(noTags ? GONE : VISIBLE);
        searchIcon.setVisibility(noTags && searchEdit.length() == 0 ? VISIBLE : GONE);
    }
}
