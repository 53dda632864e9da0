/*
 * Shows one list of homework submitters, titled by the submission category passed in and counted
 * by its entries. onCreate reads the category and the TaskSubmitModel list from the Intent extras.
 * It builds the title from the final list size and fills HomeworkCommitUserListAdapter. When there
 * is nothing to show, it swaps in the empty view, and the back button finishes the screen.
 */
package com.iflytek.eclass.views;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.HomeworkCommitUserListAdapter;
import com.iflytek.eclass.models.TaskSubmitModel;
import com.utils.CollectionUtils;
import com.widget.RotateImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示 未提交、已提交 人的名单
 *
 */
public class HomeworkCommitUserList extends InsideActivity {

    /**
     * These are the four accepted values of KEY_USER_TYPE; each selects one title prefix in
     * initView.
     */
    public static final String USER_TYPE_UNCOMMIT = "user_type_uncommit";//未提交
    public static final String USER_TYPE_COMMITED = "user_type_commited";//已提交
    public static final String USER_TYPE_COMMIT_IN_TIME = "user_type_commit_in_time";//准时提交
    public static final String USER_TYPE_DELAY_COMMIT = "user_type_delay_commit";//延迟提交

    /**
     * Extra keys read in onCreate: KEY_USER_TYPE holds one of the type strings and KEY_USER_LIST
     * holds the ArrayList of TaskSubmitModel.
     */
    public static final String KEY_USER_TYPE = "key_user_type";
    public static final String KEY_USER_LIST = "key_user_list";

    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.listview)
    ListView listview;
    @Bind(R.id.empty_view)
    View emptyView;

    /**
     * Used when there are no extras or the type extra is absent.
     */
    private String userType = USER_TYPE_UNCOMMIT;
    /**
     * Starts empty rather than null, so size() and setList work even without extras.
     */
    private List<TaskSubmitModel> datas = new ArrayList<>();
    private HomeworkCommitUserListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_commit_user_list);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            userType = bundle.getString(KEY_USER_TYPE, USER_TYPE_UNCOMMIT);
            List<TaskSubmitModel> array = (ArrayList<TaskSubmitModel>) bundle.get(KEY_USER_LIST);
            // The passed list replaces the empty default only when CollectionUtils.isEmpty reports
            // it non-empty.
            if (!CollectionUtils.isEmpty(array)) {
                datas = array;
            }
        }
        // Must follow the extras read, because the title counts datas.size(); for example, three
        // delayed entries give 延迟(3人).
        initView();

        adapter = new HomeworkCommitUserListAdapter(this);
        listview.setAdapter(adapter);

        adapter.setList(datas);

        // Only the empty case changes visibility; otherwise the layout's own settings apply.
        if (CollectionUtils.isEmpty(datas)) {
            emptyView.setVisibility(View.VISIBLE);
            listview.setVisibility(View.GONE);
        }
    }

    private void initView() {
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int count = datas.size();
        // A type string matching none of the cases leaves the title untouched.
        switch (userType) {
            case USER_TYPE_UNCOMMIT:
                headerTitle.setText("未提交" + "(" + count + "人)");
                break;
            case USER_TYPE_COMMITED:
                headerTitle.setText("已提交" + "(" + count + "人)");
                break;
            case USER_TYPE_COMMIT_IN_TIME:
                headerTitle.setText("准时" + "(" + count + "人)");
                break;
            case USER_TYPE_DELAY_COMMIT:
                headerTitle.setText("延迟" + "(" + count + "人)");
                break;
        }
    }
}
