/*
 * Shows a list of evaluation templates passed in by the caller. The user can tap a template to
 * copy it into the text box, long-press it to delete it on the server, or submit the typed text.
 * Submitted text is either returned to the caller directly or first saved to the server as a new
 * template when the checkbox is ticked. evaluate_define_data and itemsId are kept aligned by list
 * position. Additions, the raw server responses for them and the original indexes of deleted items
 * build up over the session, and setEvalResult or doBack hand them back to the caller as the
 * activity's result.
 */
package com.iflytek.eclass.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.iflytek.eclass.adapters.EvaluateDefineAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.AppraiseItemModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.EditDialog;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EvaluateDefineActivity extends InsideActivity implements View.OnClickListener{
private final String TAG = EvaluateDefineActivity.class.getSimpleName();
	
	/**
	 * Text returned as "define_content". It is set by a direct submit, by a successful server add,
	 * or, after a deletion, to the first remaining item added this session.
	 */
	private String evaluate_new_curr_content;
	
	private LinearLayout define_cancel;
	private TextView define_new;
	private ListView evaluate_define_list;
	private TextView none_define_content;
	private EvaluateDefineAdapter evaluateDefineAdapter;
	/**
	 * Items shown by the list. Entries share their index with itemsId, and items added this
	 * session are inserted at index 0.
	 */
	private ArrayList<String> evaluate_define_data;
	private List<Boolean> isSelected;
	/**
	 * Texts saved to the server this session. Each one shares its index with its raw JSON response
	 * in defined_appraise_items, so both must be removed together.
	 */
	private ArrayList<String> evaluate_new_content;
	/**
	 * Snapshot of the original item order. It maps a deleted item back to its index in the
	 * caller's array.
	 */
	private ArrayList<String> evaluate_position;
	/**
	 * Original indexes of deleted items, returned to the caller as "defined_appraise_list".
	 */
	private ArrayList<Integer> evaluate_define_position;
	
	private ArrayList<String> defined_appraise_items;
	
	private EditText evaluate_say_txt;
	private LinearLayout add_to_templ;
	private CheckBox check_to_temp;
	
	private MenuDialog mMenuDialog;
	private EditDialog mEditDialog;
	private EClassApplication app;
	
	/**
	 * Read from the "ownnerId" extra. It is sent as "ownerId" when adding and as "userId" when
	 * deleting.
	 */
	String currUid = "";
	
	String[] items;
	ArrayList<Integer> itemsId;
	
	/**
	 * Is -1 when the extra is absent. It is forwarded as the "type" parameter when adding.
	 */
	int type;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluate_define);
		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		Intent intent = getIntent();
		currUid = intent.getStringExtra("ownnerId") ;
		type = intent.getIntExtra("type", -1);
		items = intent.getStringArrayExtra("items");
		// Expected to hold one id per entry of items, in the same order.
		itemsId = intent.getIntegerArrayListExtra("itemsId");
		inits();
	}
	
	private void inits(){
		
		// Arrays.asList is fixed-size, so wrapping it in an ArrayList is what allows the later
		// add(0, …) and remove(index).
		evaluate_define_data = new ArrayList<String>(Arrays.asList(items));
		initSelected();
		
		defined_appraise_items = new ArrayList<String>();
		evaluate_position = new ArrayList<String>();
		evaluate_position.addAll(evaluate_define_data);
		evaluate_new_content = new ArrayList<String>();
		evaluate_define_position = new ArrayList<Integer>();
		define_cancel = (LinearLayout) findViewById(R.id.evaluate_back);
		define_new = (TextView) findViewById(R.id.evaluate_df_new);
		evaluate_define_list = (ListView) findViewById(R.id.evaluate_dedifine_list);
		none_define_content = (TextView) findViewById(R.id.none_define_content);
		
		define_cancel.setOnClickListener(this);
		define_new.setOnClickListener(this);
		// When exactly eight items arrive, the empty-state text is shown instead of the list.
		if(items.length == 8){
			evaluate_define_list.setVisibility(View.GONE);
			none_define_content.setVisibility(View.VISIBLE);
		}else{
			evaluate_define_list.setVisibility(View.VISIBLE);
			none_define_content.setVisibility(View.GONE);
		}
		evaluateDefineAdapter = new EvaluateDefineAdapter(this, evaluate_define_data,isSelected);
		evaluate_define_list.setAdapter(evaluateDefineAdapter);
		evaluate_define_list.setOnItemLongClickListener(listItemLongClickListener);
		evaluate_define_list.setOnItemClickListener(listItemClickListener);
		
		evaluate_say_txt = (EditText) findViewById(R.id.evaluate_say_txt);
		evaluate_say_txt.addTextChangedListener(mTextWatch);
		add_to_templ = (LinearLayout) findViewById(R.id.add_to_templ);
		add_to_templ.setOnClickListener(this);
		check_to_temp = (CheckBox) findViewById(R.id.check_to_templ);
	}
	
	private void initSelected(){
		isSelected = new ArrayList<Boolean>();
		for(int i=0;i<evaluate_define_data.size();i++){
			isSelected.add(false);
		}
	}
	
	TextWatcher mTextWatch = new TextWatcher(){
		CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			// Unticks the template box once the text grows past eight characters, so the box
			// cannot stay ticked for over-long text.
			if(temp.length()>8 && check_to_temp.isChecked()){
				check_to_temp.setChecked(false);
				check_to_temp.setBackgroundResource(R.drawable.comm_addtotemplate_nor);
			}

		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluate_back:
			doBack();
			break;
		case R.id.evaluate_df_new:
			if(Util.isNetOn()){
				processComment();
			}else{
				NetAlertEnum.NO_NET.showToast();
			}
			break;
		case R.id.add_to_templ:
			// Unticking is always allowed; ticking is refused when the text is longer than eight
			// characters. For example, a 9-character entry shows the toast and leaves the box
			// unticked. The background is swapped by hand to match the checked state.
			if(check_to_temp.isChecked()){
				check_to_temp.setChecked(false);
				check_to_temp.setBackgroundResource(R.drawable.comm_addtotemplate_nor);
			}else if(evaluate_say_txt.getText().toString().length() > 8){
				ToastUtil.showNoticeToast(EvaluateDefineActivity.this, "点评模板不能超过8个字哦");
			}else{
				check_to_temp.setChecked(true);
				check_to_temp.setBackgroundResource(R.drawable.comm_addtotemplate_pre);
			}
			break;
		default:
			break;
		}
		
	}
	
private void processComment(){
		String content =evaluate_say_txt.getText().toString().trim();
		
		if (content.isEmpty()) {
			ToastUtil.showNoticeToast(this, "自定义内容不能为空！");
		} else if (evaluate_define_data.contains(content)&&check_to_temp.isChecked()) {
			ToastUtil.showNoticeToast(this, getResources().getString(R.string.evaluate_item_exists));
		}else{
			try {
				// The emoji check runs on the URL-encoded UTF-8 form. Any exception is only
				// printed, so nothing is returned in that case.
				if (Util.hasEmoji(URLEncoder.encode(content, "utf-8"))) {
					ToastUtil.showNoticeToast(this, getResources().getString(R.string.evaluate_item_has_emoji));
					return;
				}else{
					if(check_to_temp.isChecked()){
						addEvaluate(content);
					}else{
						evaluate_new_curr_content = content;
						// -1 tells the caller that no server item backs this text.
						setEvalResult(-1);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
	/**
	 * Returns RESULT_OK with has_evaluate set to true, unlike doBack, which omits has_evaluate,
	 * has_add_to_templ and define_appraiseId.
	 */
	public void setEvalResult(int appraiseId){
		Intent intent = new Intent();
		intent.putExtra("define_content", evaluate_new_curr_content);
		intent.putExtra("has_evaluate", true);
		intent.putExtra("has_add_to_templ", check_to_temp.isChecked());
		intent.putExtra("define_appraiseId", appraiseId);
		intent.putStringArrayListExtra("defined_appraise_item", defined_appraise_items);
		intent.putIntegerArrayListExtra("defined_appraise_list", evaluate_define_position);
		
		this.setResult(InsideActivity.RESULT_OK, intent);
		this.finish();
	}
	
	private void addEvaluate(final String content){
		// The button is disabled while the request is pending to block repeat submits, and
		// re-enabled on the token failure, on HTTP failure and on success.
		define_new.setEnabled(false);
		RequestParams params = new RequestParams();
		params.add("ownerId", currUid);
		params.add("content", content);
		params.add("type",type+"");
		String url = UrlConfig.APPRAISE_ADD_ITEM_URL;
		// Without a token for the URL, no request is sent.
		if (app.getToken(url) == null) {
			define_new.setEnabled(true);
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
		}else{
			app.getClient().get(this, url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					
					define_new.setEnabled(true);;
					NetAlertEnum.showHttpFailureToast(statusCode);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {				
					define_new.setEnabled(true);
					Gson gson = new Gson();
					evaluate_new_curr_content = content;
					evaluate_new_content.add(evaluate_new_curr_content);
					defined_appraise_items.add(response);		
					AppraiseItemModel appraiseItem = gson.fromJson(response, AppraiseItemModel.class);
					// Inserting at 0 in both itemsId and evaluate_define_data keeps list positions
					// matched to ids, which deleteEvaluate relies on.
					itemsId.add(0, appraiseItem.getAppraiseId());
					evaluate_define_data.add(0,evaluate_new_curr_content);
					DialogUtil.cancelDialog(mEditDialog);
					
					if(none_define_content.getVisibility() == View.VISIBLE){
						none_define_content.setVisibility(View.GONE);
						evaluate_define_list.setVisibility(View.VISIBLE);
					}
					evaluateDefineAdapter.notifyDataSetChanged();
					// Ends the activity with the new item's id, so a successful add always closes
					// the screen.
					setEvalResult(appraiseItem.getAppraiseId());
				}
			});
		}
	}
	
	private void deleteEvaluate(final int position){		
		RequestParams params = new RequestParams();
		params.add("userId", currUid);
		// position is the long-pressed list row. The id is captured here so the success handler
		// finds the item by id rather than by a possibly stale row.
		final Integer itemId = itemsId.get(position);
		params.add("appraiseItemId", ""+itemId);
		
		String url = UrlConfig.APPRAISE_DELETE_ITEM_URL;
		if (app.getToken(url) == null) {
			ToastUtil.showErrorToast(this, getResources().getString(R.string.info_token_fail));
		}else{
			app.getClient().get(this, url, params, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String response, Throwable throwable) {
					
					NetAlertEnum.showHttpFailureToast(statusCode);
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {				
					// Both lookups read evaluate_define_data before remove(index) below shifts
					// it. tempPosition is -1 for items added this session, so only original items
					// are reported as deleted.
					int index = itemsId.indexOf(itemId);
					if (index < 0) {
						return;
					}
					int tempPosition = evaluate_position.indexOf(evaluate_define_data.get(index));
					if(evaluate_new_content.contains(evaluate_define_data.get(index))){
						int tempPos = evaluate_new_content.indexOf(evaluate_define_data.get(index));
						evaluate_new_content.remove(tempPos);
						defined_appraise_items.remove(tempPos);
						if(evaluate_new_content.size() > 0){
							evaluate_new_curr_content = evaluate_new_content.get(0);
						}
					}
					evaluate_define_data.remove(index);
					itemsId.remove(index);
					// The list stays visible only while more than eight items remain. For example,
					// deleting one of 9 items leaves 8, which switches to the empty-state text.
					if(evaluate_define_data.size() > 8){
						none_define_content.setVisibility(View.GONE);
						evaluate_define_list.setVisibility(View.VISIBLE);
					}else{
						none_define_content.setVisibility(View.VISIBLE);
						evaluate_define_list.setVisibility(View.GONE);
					}	
					// Resets the adapter's selection flags, which clears the long-press highlight
					// after a deletion.
					evaluateDefineAdapter.initSelected();
					evaluateDefineAdapter.notifyDataSetChanged();
					if(tempPosition >= 0){
						evaluate_define_position.add(tempPosition);
					}
				}
			});
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through doBack so the caller still receives deletions and additions
		// made before leaving.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doBack();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			// Highlights the row while the menu is open. The cancel button and dismissal clear it
			// here, while the delete path clears it through initSelected after a successful
			// deletion.
			evaluateDefineAdapter.setSelected(true, position);
			evaluateDefineAdapter.notifyDataSetChanged();
			showMenuDialog(getResources().getString(R.string.delete),
					getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									deleteEvaluate(position);
									DialogUtil.cancelDialog(mMenuDialog);
								}
							}, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									DialogUtil.cancelDialog(mMenuDialog);
									evaluateDefineAdapter.setSelected(false, position);
									evaluateDefineAdapter.notifyDataSetChanged();
								}
							}, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									evaluateDefineAdapter.setSelected(false, position);
									evaluateDefineAdapter.notifyDataSetChanged();
								}
							});
			return true;
		}
	};
	
	private void showMenuDialog(String button1Text, String button2Text,
			DialogInterface.OnClickListener button1ClickListener,
			DialogInterface.OnClickListener button2ClickListener,
			DialogInterface.OnCancelListener cancleListener) {
		// Dismisses any earlier menu before building a new one, so mMenuDialog refers to the only
		// open menu.
		DialogUtil.cancelDialog(mMenuDialog);
		mMenuDialog = DialogUtil.createMenuDialog(this, button1Text, button2Text,
				button1ClickListener, button2ClickListener, cancleListener);
		mMenuDialog.show();
		
	}
	
	private AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Copies the tapped template into the edit box and puts the cursor at its end.
			evaluate_say_txt.setText(evaluate_define_data.get(position));
			evaluate_say_txt.setSelection(evaluate_define_data.get(position).length());
		}
	};
	
	/**
	 * Leaves without has_evaluate, but still reports additions and deletions made this session.
	 */
	private void doBack(){
		Intent intent = new Intent();
		intent.putExtra("define_content", evaluate_new_curr_content);
		intent.putStringArrayListExtra("defined_appraise_item", defined_appraise_items);
		intent.putIntegerArrayListExtra("defined_appraise_list", evaluate_define_position);
		this.setResult(InsideActivity.RESULT_OK, intent);
		this.finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open dialogs as the activity is torn down.
		DialogUtil.cancelDialog(mMenuDialog);
		DialogUtil.cancelDialog(mEditDialog);
	}
}
