/*
 * Lets the user pick, create and delete feed labels. The labels arrive as JSON in the "labels"
 * intent extra and are parsed into one shared list, which feeds a pull-to-refresh list. Clicking a
 * row toggles its check. The entry with id -1 opens a dialog that creates a label on the server,
 * and long-pressing a deletable label offers a server-side delete. Every network callback edits
 * that shared list and then pushes it to the adapter. Leaving through the label_add view or the
 * back key returns the list as JSON with result code 200, while the cancel button finishes without
 * setting a result.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;
import cn.com.belterix.clover.widget.xlistview.IXListViewRefreshListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.FeedLabelModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.EditDialog;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.TagListView;
import com.iflytek.utilities.Util;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedEditLabel extends InsideActivity implements TagListView.TagListener {
    private final String TAG = FeedEditLabel.class.getSimpleName();
    /**
     * Holds the delete-confirmation dialog currently shown. showMenuDialog cancels the old one
     * before replacing it, and both the delete callbacks and onDestroy cancel it.
     */
    private MenuDialog mMenuDialog;
    /**
     * The one list that every click handler and network callback reads and changes. It is written
     * back to the caller as JSON on exit.
     */
    private List<FeedLabelModel> labels;
    private QuickAdapter<FeedLabelModel> mAdapter;
    private IXListView mListView;
    private TagListView tagListView;
    private TextView add_btn;
    /**
     * Holds the add-label dialog. The network callbacks read it to re-enable its confirm button,
     * so it must be set before addLabelAsyncTask runs.
     */
    private EditDialog mEditDialog;
    private EClassApplication app;
    /**
     * Gson target for the delete response; only the boolean result field is read.
     */
    class Result{
        public boolean result;
    }
     /**
      * Gson target for the add response; only the new labelId is read.
      */
     class AddLabelResult{
        public int labelId;
    }
    /**
     * Passed to setEditContentMaxCharacterNum, so a typed label is capped at 4 characters.
     */
    private int MAX_LABEL_LENGTH = 4;
    private InputMethodManager imm;
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_label_edit);
        tagListView = (TagListView) findViewById(R.id.tag_list_view);
        imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        app = (EClassApplication) this.getApplicationContext();
        FlowerCollector.setUserID(this,app.getCurrentUser().getUserId());
        LinearLayout cancel_btn = (LinearLayout) findViewById(R.id.cancel_btn);
        add_btn = (TextView) findViewById(R.id.label_add);
        Intent intent = getIntent();
        // A TypeToken is needed because a plain List.class would lose the FeedLabelModel element
        // type to erasure, and Gson would then build generic maps instead of models.
        labels = new Gson().fromJson(intent.getStringExtra("labels"), new TypeToken<List<FeedLabelModel>>() {}.getType());
        initListView();
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Despite its name, this view acts as a confirm button. Result code 200 is used here
        // rather than Activity.RESULT_OK, which is -1.
        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.putExtra("labels",new Gson().toJson(labels));
                setResult(200,intent);
                finish();
            }
        });
    }
    /**
     * Only pull-to-refresh is enabled. Each refresh reloads the whole list through
     * ListFeedLabelAsyncTask.
     */
    private void initListView(){
        mListView = (IXListView) findViewById(R.id.list_view);
        mListView.disablePullLoad();
        mListView.setPullRefreshEnable(new IXListViewRefreshListener(){
            @Override
            public void onRefresh(){
                ListFeedLabelAsyncTask();
            }
        });
        // The adapter keeps its own copy of the labels list, so every change to labels is
        // handed to it with replaceAll.
        mAdapter = new QuickAdapter<FeedLabelModel>(this,R.layout.feed_lable_item,labels){
            @Override
            protected void convert(BaseAdapterHelper helper,FeedLabelModel item){
                CheckBox checkBox = helper.getView(R.id.cb_user_selected);
                TextView textView = helper.getView(R.id.view_item_contact_child_tv);
                if (item.getLabelId() == -1){
                    checkBox.setVisibility(View.GONE);
                    textView.setTextColor(getResources().getColor(R.color.notice_des_color));
                }else{
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(item.isCheck());
                    textView.setTextColor(getResources().getColor(R.color.notice_title_color));
                }
                // The checkbox is not clickable, so a tap falls through to the row's item click
                // listener, which is the only place the check state changes.
                checkBox.setClickable(false);
                textView.setText(item.getLabelName());
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The model comes from the row's BaseAdapterHelper tag instead of being looked up
                // in labels by position.
                BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
                FeedLabelModel item = (FeedLabelModel) helper.getAssociatedObject();
                if (item.getLabelId() == -1){
                    willAddLable();
                }else{
                    // The model is changed in place, and notifyDataSetChanged is enough here
                    // because no row is added or removed.
                    item.setCheck(!item.isCheck());
                    // Every toggled label gets tag 1, the same value addLabelAsyncTask gives a
                    // newly created label.
                    item.setTag(1);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                BaseAdapterHelper helper = (BaseAdapterHelper) view.getTag();
                FeedLabelModel item = (FeedLabelModel) helper.getAssociatedObject();
                // Returns true only for label types other than -1 and 0. Only then is the long
                // press consumed and the delete menu opened. For example, type 1, which new labels
                // get, can be deleted, while type 0 falls through unhandled.
                boolean Consume = false;
                if (item.getLabelType() == -1){
                    Consume = false;
                }else if(item.getLabelType() == 0){
                    Consume = false;
                }else{
                    Consume = true;
                    willdeleteLabel(item);
                }
                return Consume;
            }
        });
        // If the caller passes an empty list, a refresh starts at once, so the labels are fetched
        // from the server.
        if (labels.size() == 0){
            mListView.startRefresh();
        }
    }
    /**
     * The first menu button closes the menu and sends the delete request. The second button only
     * closes the menu.
     */
    private void willdeleteLabel(final FeedLabelModel item){
        showMenuDialog(getResources().getString(R.string.delete), getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtil.cancelDialog(mMenuDialog);
                deleteLabel(item);
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogUtil.cancelDialog(mMenuDialog);
            }
        });
    }
    @Override
    public void onAddedTag(TextView tag) {

    }

    @Override
    public void onRemovedTag(TextView tag) {

    }
    private void willAddLable(){
        // Label names are copied when the dialog opens, so the duplicate check compares against
        // the list as it was at that moment.
        String[] mLabelNames = new String[labels.size()];
        for (int i = 0;i < labels.size();i++){
            mLabelNames[i] = labels.get(i).getLabelName();
        }
        final String[] labelNames = mLabelNames;
        showEditDialog(getResources().getString(R.string.send_custom_label), getResources().getString(R.string.cancel), getResources().getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogUtil.cancelDialog(mEditDialog);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button is disabled first so it can't submit twice while the
                        // input is checked or the request is running. Every rejection, error and
                        // success path below turns it back on.
                        mEditDialog.getEditRightButton().setClickable(false);
                        String labelName = mEditDialog.getEditContent().trim();
                        // The text is trimmed first, so input made only of spaces counts as empty.
                        if (labelName.equals("")) {
                            ToastUtil.showNoticeToast(FeedEditLabel.this, getResources().getString(R.string.label_length_too_short));
                            mEditDialog.getEditRightButton().setClickable(true);
                        } else if(Arrays.asList(labelNames).contains(labelName)){
                            ToastUtil.showNoticeToast(FeedEditLabel.this,getResources().getString(R.string.label_exists));
                            mEditDialog.getEditRightButton().setClickable(true);
                        }else{
                            try {
                                // Util.hasEmoji is given the UTF-8 URL-encoded form of the text,
                                // not the raw text.
                                if (Util.hasEmoji(URLEncoder.encode(mEditDialog.getEditContent().trim(), "utf-8"))) {
                                    ToastUtil.showNoticeToast(FeedEditLabel.this,getResources().getString(R.string.evaluate_item_has_emoji));
                                    mEditDialog.getEditRightButton().setClickable(true);
                                } else {
                                    String content = mEditDialog.getEditContent().trim();
                                    addLabelAsyncTask(content, app.getCurrentUser().getUserId());
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                mEditDialog.getEditRightButton().setClickable(true);
                            }

                        }
                    }
                });
    }
    /**
     * Sends a GET with userId and labelId. The local list is changed only when the server answers
     * result true.
     */
    private void deleteLabel(final FeedLabelModel tag){
        String url = UrlConfig.deleteFeedLabel;
        RequestParams params = new RequestParams();
        params.put("userId",app.getCurrentUser().getUserId());
        params.put("labelId",tag.getLabelId());
        app.getClient().get(this,url,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a network failure the label stays in the list and only a status-based toast
                // is shown.
                DialogUtil.cancelDialog(mMenuDialog);
                NetAlertEnum.showHttpFailureToast(statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                Gson gson = new Gson();
                Result r = gson.fromJson(response,Result.class);
                if (!r.result){
                    ToastUtil.showErrorToast(FeedEditLabel.this,getString(R.string.label_delete_failed));
                }else{
                    // List.remove(Object) removes the first element equal to this model, and the
                    // refreshed list is then handed to the adapter.
                    labels.remove(tag);
                    mAdapter.replaceAll(labels);
                }
                DialogUtil.cancelDialog(mMenuDialog);
            }
        });
    }
    /**
     * A token must exist for the add URL before the request is sent. If it is missing, an error
     * toast is shown and the button is re-enabled.
     */
    private void addLabelAsyncTask(final String labelName, final String userId){
        RequestParams params = new RequestParams();
        params.put("labelName", labelName);
        params.put("ownerId", userId);
        String url = UrlConfig.AddFeedLabel;
        if (app.getToken(url) != null) {
            app.getClient().get(FeedEditLabel.this, url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                    ToastUtil.showErrorToast(FeedEditLabel.this, getResources().getString(R.string.label_add_failed));
                    mEditDialog.getEditRightButton().setClickable(true);
                }
                @Override
                public void onSuccess(int i, Header[] headers ,String responseString) {
                    // An empty response body is treated as a notice (label_add_in_archive) rather
                    // than an error. No label is added, and the dialog stays open.
                    if (!responseString.equals("")){
                        try {
                            Gson gson = new Gson();
                            AddLabelResult result = gson.fromJson(responseString, AddLabelResult.class);
                            FeedLabelModel newLabel = new FeedLabelModel();
                            newLabel.setLabelId(result.labelId);
                            newLabel.setLabelName(labelName);
                            newLabel.setLabelType(1);
                            newLabel.setTag(1);
                            // The new label goes to index 0, above the server labels. It has type
                            // 1, so the long-press handler lets it be deleted.
                            labels.add(0, newLabel);
                            mAdapter.replaceAll(labels);
                            // The dialog is closed only on success. On the failure paths it stays
                            // open with the text kept, so the user can try again.
                            DialogUtil.cancelDialog(mEditDialog);
                            mEditDialog.getEditRightButton().setClickable(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtil.showErrorToast(FeedEditLabel.this, getResources().getString(R.string.label_add_failed));
                            mEditDialog.getEditRightButton().setClickable(true);

                        }
                    }else{
                        ToastUtil.showNoticeToast(FeedEditLabel.this, getResources().getString(R.string.label_add_in_archive));
                        mEditDialog.getEditRightButton().setClickable(true);

                    }
                }
            });
        } else {
            ToastUtil.showErrorToast(FeedEditLabel.this, getResources().getString(R.string.info_token_fail));
            mEditDialog.getEditRightButton().setClickable(true);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.putExtra("labels",new Gson().toJson(labels));
            setResult(200,intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Any previous menu dialog is cancelled before a new one is made, so mMenuDialog always refers
     * to the one shown.
     */
    private void showMenuDialog(String button1Text, String button2Text,
                                DialogInterface.OnClickListener button1ClickListener, DialogInterface.OnClickListener button2ClickListener){
        DialogUtil.cancelDialog(mMenuDialog);
        mMenuDialog = DialogUtil.createMenuDialog(this,button1Text,button2Text,button1ClickListener,button2ClickListener,null);
        mMenuDialog.show();
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
    	DialogUtil.cancelDialog(mMenuDialog);
        DialogUtil.cancelDialog(mEditDialog);
    }
    /**
     * Like showMenuDialog, this replaces any earlier edit dialog, and it caps input at
     * MAX_LABEL_LENGTH.
     */
    private void showEditDialog(String title, String lefttext, String righttext,
                                DialogInterface.OnClickListener leftClickListener, DialogInterface.OnClickListener rightClickListener){
        DialogUtil.cancelDialog(mEditDialog);
        mEditDialog = DialogUtil.createEditDialog(this, title, lefttext, righttext, leftClickListener, rightClickListener);
        mEditDialog.setEditContentMaxCharacterNum(MAX_LABEL_LENGTH);
        mEditDialog.setHint(getString(R.string.send_input_label));
        mEditDialog.show();
    }
    /**
     * Every path calls stopRefresh exactly once: no network, no token, a failure, or a success.
     * This ends the pull-to-refresh indicator.
     */
    private void ListFeedLabelAsyncTask() {
        if (!Util.isNetOn()){
            NetAlertEnum.NO_NET.showToast();
            mListView.stopRefresh();
        }else {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("method", "jx.label.list");
            params.put("userId", app.getCurrentUser().getUserId());
            // The request URL is built from the method name jx.label.list and the current userId
            // by UrlConfig.getUrl.
            String url = UrlConfig.getUrl(params);

            // Without a token the request is skipped, a toast is shown and the refresh ends.
            if (app.getToken(url) == null) {
                ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
                mListView.stopRefresh();
            } else {
                app.getClient().get(FeedEditLabel.this, url,
                        new TextHttpResponseHandler() {

                            @Override
                            public void onFailure(int i, Header[] headers, String responseString, Throwable throwable) {
                                NetAlertEnum.showHttpFailureToast(i);
                                mListView.stopRefresh();
                            }

                            @Override
                            public void onSuccess(int i,Header[] headers, String responseString) {
                                // If parsing throws before clear, the earlier labels stay, and the
                                // teacher prompt below is still appended.
                                try {
                                    Gson gson = new Gson();
                                    List<FeedLabelModel> result = gson.fromJson(responseString, new TypeToken<List<FeedLabelModel>>() {}.getType());
                                    labels.clear();
                                    for (FeedLabelModel m : result){
                                        // Only labels with id greater than 3 are kept. For
                                        // example, ids 1, 2 and 3 are dropped and id 4 is kept.
                                        if (m.getLabelId() > 3){
                                            labels.add(m);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The add-prompt row is appended only for the "teacher" role. It
                                // goes after the id filter, so the filter never drops it, and it
                                // ends up as the last row.
                                if (app.getCurrentUser().getRoleName().equals("teacher")){
                                    // entry with id -1 opens the add-label dialog when clicked
                                    FeedLabelModel fm = new FeedLabelModel();
                                    fm.setLabelId(-1);
                                    fm.setLabelName("添加标签，最多4个字");
                                    labels.add(fm);
                                }
                                // The rebuilt list, including any prompt row, replaces the
                                // adapter's contents before the refresh indicator stops.
                                mAdapter.replaceAll(labels);
                                mListView.stopRefresh();
                            }
                        });
            }
        }
    }
}
