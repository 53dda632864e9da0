/*
 * Shows one shared disk file, passed as the "file" extra, together with the people it was shared
 * to. onCreate fills the header and file details, then getDetail loads the receivers on a
 * background task. That task names each receiver from an openId map built from the department tree
 * and the address list, then sorts the receivers by name pinyin. onSucess hands the list to
 * ReceiverListAdapter only when the result code is 0. The loading dialog is hidden after each
 * fetch and dismissed in onDestroy.
 */
package com.iflytek.iflytekonlinedisk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.iflytek.iflytekonlinedisk.api.IflytekOnlineDiskApiImpl;
import com.iflytek.iflytekonlinedisk.bean.IflytekBaseResultBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekContactNodeBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekFileRecordWraper;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskShareFileReceiverBean;
import com.torrevio.view.BaseActivity;
import com.tools.FileUtils;
import com.tools.PinYinUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.DateUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能描述：在线大盘文件接收者列表
 *
 * 
 */
public class IflytekOnlineDiskReceiveDetailActivity extends BaseActivity{
	@Bind(R.id.list)
	ListView listview;
	@Bind(R.id.tv_receiver_detail_name)
	TextView name;
	@Bind(R.id.tv_receiver_detail_time)
	TextView time;
	@Bind(R.id.tv_receiver_detail_size)
	TextView size;
	@Bind(R.id.iv_receiver_detail)
	ImageView type;
	@Bind(R.id.tv_file_info)
	TextView tvFileInfo;
	private Context ctx;
	private Resources res;
	private BitmapManager bitmapManager;
	private LoadingDialog dialogLoading;
	private BaseTask<Void, IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>>> getDataTask;
	private IflytekFileRecordWraper file;
	private IflytekOnlineDiskApiImpl api;
	private ReceiverListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iflytek_online_disk_receive_detail_layout);
		ctx = this;
		res = getResources();
		bitmapManager = AppContext.getInstance().getBitmapManager();
		dialogLoading = new LoadingDialog(this);
		initHeader();
		// With no extras the screen finishes at once, since every step below reads file.
		Bundle bundle =getIntent().getExtras();
		if(bundle!=null){
			file = (IflytekFileRecordWraper) bundle.get("file");
		}else {
			finish();
			return;
		}
		api =  new IflytekOnlineDiskApiImpl();
		// Folders get a fixed folder icon and no size; other files get an icon chosen by extension
		// and a formatted length.
		if(file.isDir()){
			type.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_onlinedisk_folder));
			size.setVisibility(View.GONE);
			name.setText(file.getFileName());
		}else {
			type.setImageBitmap(UIhelper.getFileBm(ctx, file.getExtension()));
			size.setText(FileUtils.formatFileSize(file.getFileLength()));
			name.setText(file.getFileName());
		}
		String timeStr = "";
		// Create time wins over update time, and a value of 0 or less is skipped. If neither time
		// is positive the field stays empty. The stored value is multiplied by 1000 before
		// formatting.
		if(file.getCreateTime() > 0){
			timeStr = DateUtils.getDateToStr(file.getCreateTime()*1000);
		} else if(file.getUpdateTime() > 0){
			timeStr = DateUtils.getDateToStr(file.getUpdateTime()*1000);
		}
		time.setText(timeStr);
		// 文件备注
		if (StringUtils.isEmpty(file.getFileInfo())) {
			tvFileInfo.setVisibility(View.GONE);
		} else {
			tvFileInfo.setVisibility(View.VISIBLE);
			// The remark is formatted into the online_disk_bz2 string and rendered as HTML.
			tvFileInfo.setText(Html.fromHtml(getResources().getString(
					R.string.online_disk_bz2, file.getFileInfo())));
		}
		adapter = new ReceiverListAdapter(ctx);
		listview.setAdapter(adapter);
		getDetail();
	}
	
	/**
	 * 初始化标题
	 */
	private void initHeader(){
		TextView titleTv = (TextView) findViewById(R.id.header_title);
		titleTv.setText(res.getString(R.string.online_disk_file_detail));
		findViewById(R.id.header_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getDetail(){
		showLoadingDialog();
		if (getDataTask != null && getDataTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDataTask.cancel(true);
		}
		getDataTask = new BaseTask<Void, IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>>>() {

			@Override
			protected IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>> doInBackground(Void... params) {
				IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>> result = null;
				try {
					// A failure of this main call, or a null result reaching getData below, jumps
					// to the outer catch and publishes a network exception.
					result = api.getReceiveDetail(file.getShareId());
					
					//通讯录所有人员
					List<IflytekContactNodeBean> allContact = new ArrayList<IflytekContactNodeBean>();
					try {
						List<IflytekContactNodeBean> deptAll = new ArrayList<IflytekContactNodeBean>();
						List<IflytekContactNodeBean> contactDept = api.getDepartmentAndTeacher();
						getAllUser(deptAll, contactDept);
						allContact.addAll(deptAll);
					} catch (Exception e) {}
					
					try {
						List<IflytekContactNodeBean> addrAll = new ArrayList<IflytekContactNodeBean>();
						List<IflytekContactNodeBean> contactAddr = api.getAddresslist();
						getAllUser(addrAll, contactAddr);
						allContact.addAll(addrAll);
					} catch (Exception e) {}
					
					Map<String,IflytekContactNodeBean> map=new HashMap<String, IflytekContactNodeBean>();
					for(IflytekContactNodeBean t: allContact){
						// Address-list entries are added after department entries, so when both
						// share an openId the address-list node wins the map slot.
						map.put(t.getAttributes().getOpenId(), t);
					}
					
					List<IflytekOnlineDiskShareFileReceiverBean> data = result.getData();
					for(IflytekOnlineDiskShareFileReceiverBean bean : data){
						// A receiver's circleId is looked up as an openId; receivers without a
						// match keep their existing name and pinyin.
						if(map.get(bean.getCircleId()) != null){
							IflytekContactNodeBean node = map.get(bean.getCircleId());
							bean.setReceiverName(node.getText());
							String s = PinYinUtils.getPingYin(node.getText());
							bean.setReceiverNamePinyin(StringUtils.isEmpty(s)?"":s);
						}
					}
					
					try {
						//根据姓名拼音排序
						Collections.sort(data, new PinyinComparator());
					} catch (Exception e) {}
					
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getDataTask.setTaskListener(new BaseTask.TaskListener<IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>>>() {
			@Override
			public void onSucess(
					IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>> result) {
				hideLoadingDialog();
				// Only code 0 counts as success; any other code shows the server's message instead
				// of updating the list.
				if(result.getCode() == 0){
					adapter.setList(result.getData());
				} else {
					FoxToast.showWarning(getApplicationContext(), result.getMessage(), Toast.LENGTH_SHORT);
				}
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showWarning(getApplicationContext(), R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		getDataTask
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Collects contacts depth-first, in tree order. A node of type "user" is added and its
	 * children are not visited. A non-leaf node with children is recursed into. Any other node is
	 * skipped. For a user whose openId is empty, openUserId is copied into openId so the map in
	 * getDetail can key on it.
	 */
	private void getAllUser(List<IflytekContactNodeBean> result,List<IflytekContactNodeBean> root){
		for(IflytekContactNodeBean t : root){
			if("user".equals(t.getType())){
				if(StringUtils.isEmpty(t.getAttributes().getOpenId()) && !StringUtils.isEmpty(t.getAttributes().getOpenUserId())){
					t.getAttributes().setOpenId(t.getAttributes().getOpenUserId());
				}
				result.add(t);
			} else if(!t.isLeaf() && !CollectionUtils.isEmpty(t.getChildren())){
				getAllUser(result,t.getChildren());
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here: the activity finishes and true is returned without calling the
		// base class.
		boolean flag=true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	private void showLoadingDialog() {
		if (dialogLoading != null)
			dialogLoading.show();
	}

	private void hideLoadingDialog() {
		// Between fetches the dialog is only hidden, so it can be shown again; onDestroy dismisses
		// it for good.
		if (dialogLoading != null)
			dialogLoading.hide();
	}

	@Override
	protected void onDestroy() {
		if (dialogLoading != null)
			dialogLoading.dismiss();
		super.onDestroy();
	}
	
	/**
	 * Orders receivers by name pinyin. Missing pinyin is compared as an empty string.
	 */
	private class PinyinComparator implements Comparator{
		@Override
		public int compare(Object lhs, Object rhs) {
			IflytekOnlineDiskShareFileReceiverBean leftReceiver = (IflytekOnlineDiskShareFileReceiverBean) lhs;
			IflytekOnlineDiskShareFileReceiverBean rightReceiver = (IflytekOnlineDiskShareFileReceiverBean) rhs;
			//拼音为空时按空字符串比较
			String l = leftReceiver.getReceiverNamePinyin() == null ? "" : leftReceiver.getReceiverNamePinyin();
			String r = rightReceiver.getReceiverNamePinyin() == null ? "" : rightReceiver.getReceiverNamePinyin();
			// String.compareTo compares UTF-16 code units, so uppercase letters sort before
			// lowercase; for example, "Zhang" comes before "li".
			return l.compareTo(r);
		}
	}
	
	/**
	 * Holds its own copy of the receivers: setList clears the list, copies the new one in and
	 * refreshes the view.
	 */
	private class ReceiverListAdapter extends BaseAdapter{
		private List<IflytekOnlineDiskShareFileReceiverBean> datas = new ArrayList<IflytekOnlineDiskShareFileReceiverBean>();
		private Context ctx;
		public ReceiverListAdapter(Context context){
			this.ctx = context;
		}
		public void setList(List<IflytekOnlineDiskShareFileReceiverBean> list){
			datas.clear();
			datas.addAll(list);
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return datas != null?datas.size():0;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when none is recycled. The holder is stored in the row's
			// tag so reused rows skip the findViewById lookups.
			if(convertView == null){
				convertView = LayoutInflater.from(ctx).inflate(R.layout.item_iflytek_online_disk_file_receiver, null);
				ViewHolder holder = new ViewHolder();
				holder.faceImage = (ImageView) convertView.findViewById(R.id.view_item_contact_child_icon);
				holder.nameText = (TextView) convertView.findViewById(R.id.view_item_contact_child_tv);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			IflytekOnlineDiskShareFileReceiverBean item = datas.get(position);
			holder.nameText.setText(item.getReceiverName());
			// The avatar URL is built from the receiver's circleId, the same id used for the
			// contact lookup.
			bitmapManager.displayRoundImage(Constants.buildAvatarUrl4LeXue(Constants.leXueHost,item.getCircleId()),
					holder.faceImage,-1);
			return convertView;
		}
	}
	
	static class ViewHolder{
		ImageView faceImage;
		TextView nameText;
	}
}
