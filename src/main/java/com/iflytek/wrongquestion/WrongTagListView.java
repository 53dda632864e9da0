/*
 * Shows the user's wrong-question tags in a list, lets the user toggle tags as selected, add a tag
 * through an edit dialog opened from the footer row, delete one by long press, and return the
 * chosen tags to the caller. Initially selected ids arrive as a comma-separated extra, are kept in
 * selectedList, and are reapplied to each tag list fetched from the server. Adding and deleting
 * each send one request and then call getList, which refills mTagList for the adapter. The confirm
 * button matches selectedList against mTagList to build the result extras before finishing.
 */
package com.iflytek.wrongquestion;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.EmojiFilter;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.eclass.views.dialogs.EditDialog;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.iflytek.utilities.Util;
import com.iflytek.wrongquestion.adapter.WrongTagAdapter;
import com.iflytek.wrongquestion.model.WrongTagModel;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

public class WrongTagListView extends InsideActivity {

    private EClassApplication app;
    private Activity ctx;

    @Bind(R.id.header_back)
    RotateImageView headerBack;
    @Bind(R.id.tv_back)
    TextView tvBack;
    @Bind(R.id.header_operate)
    TextView headerOperate;
    @Bind(R.id.header_title)
    TextView headerTitle;
    @Bind(R.id.lv_wrong_question_tag)
    ListView lvWrongQuestionTag;
    private MenuDialog mMenuDialog;
    private EditDialog mEditDialog;
    private Resources res;

    /**
     * Result extra keys written by the confirm button; KEY_TAGS is the incoming extra read in
     * onCreate.
     */
    public static final String KEY_FOR_WRONG_TAG_IDS = "key_tag_id";
    public static final String KEY_FOR_WRONG_TAG_NAMES = "key_tag_name";
    public static final String KEY_TAGS = "key_tags";
    private WrongTagAdapter mAdapter;
    private String selectedIds="";
    private Gson gson=new Gson();
    /**
     * Tags from the most recent non-empty server response; the same list object is handed to the
     * adapter, so it is cleared and refilled rather than reassigned.
     */
    private List<WrongTagModel.DataBean> mTagList=new ArrayList<WrongTagModel.DataBean>();
    /**
     * Ids of selected tags in the order they were chosen; it survives each refresh of mTagList and
     * is what getList uses to restore selection flags.
     */
    private List<String> selectedList=new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_question_tag_list_view);
        app = (EClassApplication) getApplication();
        ctx= this;
        res=getResources();
        dialogLoading=new LoadingDialog(WrongTagListView.this);
        // For example, an extra of "3,7" gives selectedList ["3","7"]; an empty or absent extra
        // leaves it empty.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            selectedIds=bundle.getString(KEY_TAGS);
            if (!StringUtils.isEmpty(selectedIds)){
                String[] ids=selectedIds.split(",");
                int length=ids.length;
                if (length>0){
                    for (String s:ids){
                        selectedList.add(s);
                    }
                }
            }
        }
        // init must run before getList because the response handler writes to mAdapter, which init
        // creates; dialogLoading is created earlier for the same reason, since getList shows it.
        init();
        getList();
    }

    /**
     * 请求框
     */
    LoadingDialog dialogLoading;
    private void showLoadingDialog() {
        if(null!=dialogLoading)
        {
            dialogLoading.show();
        }
    }
    private void hideLoadingDialog() {
        if(null!=dialogLoading)
        {
            dialogLoading.hide();
        }
    }

    @Override
    protected void onDestroy() {
        if(null!=dialogLoading)
        {
            // The dialog is dismissed rather than hidden so its window does not outlive the
            // activity.
            dialogLoading.dismiss();
        }
        super.onDestroy();
    }

    private void init() {
        headerBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        headerOperate.setText(R.string.dialog_ok);
        headerOperate.setVisibility(View.VISIBLE);
        headerOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedList drives the outer loop, so the result follows selection order; ids
                // with no matching tag in mTagList, such as a deleted tag, are dropped, and a
                // repeated id adds the tag twice.
                List<WrongTagModel.DataBean> selected = new ArrayList<WrongTagModel.DataBean>();
                for (String id:selectedList){
                    for (WrongTagModel.DataBean item:mTagList){
                        if (item.getId().equals(id)){
                            selected.add(item);
                        }
                    }
                }
                int length = selected == null ? 0 : selected.size();
                StringBuilder sbIds = new StringBuilder();
                StringBuilder sbNames = new StringBuilder();
                // Separators go only between entries: tags A (id 3) and B (id 7) give ids "3,7"
                // and names "A@##@B"; no selection gives two empty strings.
                for (int i = 0; i < length; i++) {
                    WrongTagModel.DataBean tag = selected.get(i);
                    sbNames.append(tag.getName());
                    sbIds.append(tag.getId());
                    if (i != length -1){
                        sbNames.append("@##@");
                        sbIds.append(",");
                    }
                }
                Intent intent = new Intent();
                Bundle b = new Bundle();
                b.putString(KEY_FOR_WRONG_TAG_IDS, sbIds.toString());
                b.putString(KEY_FOR_WRONG_TAG_NAMES, sbNames.toString());
                intent.putExtras(b);
                // RESULT_OK is set even when nothing is selected; only the back button finishes
                // without a result.
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        headerTitle.setText(R.string.wq_wrong_question_tag);

        View footer = LayoutInflater.from(ctx).inflate(R.layout.item_wrong_tag_add,null);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(res.getString(R.string.wq_add_tag), res.getString(R.string.cancel),
                        res.getString(R.string.sure), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                DialogUtil.cancelDialog(mEditDialog);
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is trimmed and then emoji-filtered, and that filtered
                                // text is what gets compared and sent.
                                String tagNameEditText = mEditDialog.getEditContent().trim();
                                String tagName = EmojiFilter.filterEmoji(tagNameEditText);
                                // The duplicate check runs before the blank check and leaves the
                                // dialog open so the name can be edited; the comparison is exact
                                // and case-sensitive.
                                for (WrongTagModel.DataBean bean:mTagList){
                                    if (bean.getName().equals(tagName)){
                                        ToastUtil.showErrorToast(app, R.string.wq_tag_is_exist);
                                        return;
                                    }
                                }
                                if (StringUtils.isEmpty(tagName)) {
                                    ToastUtil.showErrorToast(app, R.string.wq_tag_not_be_blank);
                                } else {
                                    // The dialog closes as soon as the request is sent, without
                                    // waiting for the server reply.
                                    addWrongTag(tagName);
                                    DialogUtil.cancelDialog(mEditDialog);
                                }
                            }
                        });
            }
        });
        // The footer is added before setAdapter, as older Android list views require.
        lvWrongQuestionTag.addFooterView(footer);
        mAdapter = new WrongTagAdapter(ctx);
        lvWrongQuestionTag.setAdapter(mAdapter);
        lvWrongQuestionTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions whose header-adjusted value reaches mTagList.size() belong to the
                // footer row and are ignored here.
                int real = position - lvWrongQuestionTag.getHeaderViewsCount();
                if (real < mTagList.size()) {
                    WrongTagModel.DataBean item = mTagList.get(position);
                    boolean oldStatus =item.isSelected();
                    boolean newStatus=false;
                    if (!oldStatus){
                        newStatus=true;
                    }
                    // remove(Object) drops one occurrence of the id, keeping selectedList in step
                    // with the item's flag.
                    if (oldStatus)
                        selectedList.remove(item.getId());
                    else
                        selectedList.add(item.getId());
                    item.setSelected(newStatus);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        lvWrongQuestionTag.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int real = position - lvWrongQuestionTag.getHeaderViewsCount();
                if (real < mTagList.size()) {
                    final WrongTagModel.DataBean item = mTagList.get(position);
                    mMenuDialog = DialogUtil.createMenuDialog(ctx, res.getString(R.string.delete),
                            res.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only tags whose type is "1" are sent for deletion; any other
                                    // type gets an error toast and no request. The deleted id
                                    // stays in selectedList, and the confirm button drops it once
                                    // the refreshed list lacks that tag.
                                    if ("1".equals(item.getType())) {
                                        deleteWrongTag(item.getId());
                                    } else {
                                        ToastUtil.showErrorToast(app, R.string.wq_should_not_delete_default_tag);
                                    }
                                    DialogUtil.cancelDialog(mMenuDialog);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DialogUtil.cancelDialog(mMenuDialog);
                                }
                            }, null);
                    mMenuDialog.show();
                    // Returning true consumes the long press so the item click listener does not
                    // also toggle the tag; returning false for the footer row lets the event pass
                    // on.
                    return true;
                }
                return false;
            }
        });

    }

    private void showEditDialog(String title, String lefttext, String righttext,
                                                                DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener) {
        // Any earlier edit dialog is cancelled before the field is replaced, so the listeners read
        // mEditDialog from the dialog currently shown.
        DialogUtil.cancelDialog(mEditDialog);
        mEditDialog=DialogUtil.createEditDialog(this,title,lefttext,righttext,
                leftClickListener,rightClickListener);
        // Input is capped at 10 characters, and the hint states the limit.
        mEditDialog.setEditContentMaxCharacterNum(10);
        mEditDialog.setHint(getString(R.string.wq_tag_maxlength));
        mEditDialog.show();
    }

    public void getList(){
        // Without a network the method only shows a toast; no loading dialog appears and the list
        // stays as it is.
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        showLoadingDialog();
        RequestParams params = new RequestParams();
        app.getClient().get(this, UrlConfig.CTB_GET_WRONG_TAG_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                // A failed request only hides the loading dialog; the current list and selection
                // stay unchanged.
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hideLoadingDialog();
                // Only code 0 with a non-empty data list updates the screen; otherwise mTagList
                // and the adapter keep their previous contents.
                WrongTagModel result = gson.fromJson(s, new TypeToken<WrongTagModel>(){}.getType());
                if (result.getCode() == 0) {
                    List<WrongTagModel.DataBean> dataBeanList = result.getData();
                    if (!CollectionUtils.isEmpty(dataBeanList)){
                        if (!StringUtils.isEmpty(selectedList)){
                            // When selectedList has entries, flags are first cleared and then set
                            // from it, so the local selection replaces the server's values; with
                            // "3" and "7" selected, exactly those two tags end up flagged.
                            for (WrongTagModel.DataBean bean:dataBeanList){
                                bean.setSelected(false);
                            }
                            for (int m=0;m<selectedList.size();m++){
                                for (WrongTagModel.DataBean item:dataBeanList){
                                    if (item.getId().equals(selectedList.get(m))){
                                        item.setSelected(true);
                                    }
                                }
                            }

                        }
                        mTagList.clear();
                        mTagList.addAll(dataBeanList);
                        mAdapter.setList(mTagList);
                    }
                }
            }
        });
    }
    public void addWrongTag(String tagName){
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        showLoadingDialog();
        RequestParams params = new RequestParams();
        // The new tag name is sent as the name parameter of a GET request.
        params.put("name",tagName);
        app.getClient().get(this, UrlConfig.CTB_WRONG_TAG_ADD, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hideLoadingDialog();
                // The response body is not checked; the list is always reloaded, which shows the
                // new tag if the server stored it, and getList shows the loading dialog again
                // right after it was hidden.
                getList();
            }
        });
    }
    public void deleteWrongTag(String id){
        if (!Util.isNetOn()) {
            NetAlertEnum.NO_NET.showToast();
            return;
        }
        RequestParams params = new RequestParams();
        params.put("id",id);
        showLoadingDialog();
        app.getClient().get(this, UrlConfig.CTB_WRONG_TAG_DELETE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                hideLoadingDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                hideLoadingDialog();
                // As with adding, the body is not inspected and a reload reflects the deletion.
                getList();
            }
        });
    }
}
