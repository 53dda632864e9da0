/*
 * Shows a checkable tree of contact nodes fetched in the background: a department list or an
 * address list, chosen by the PAGE_TYPE argument. A finished load builds the TreeNode hierarchy
 * and puts it in the container. It then flattens the user entries into the host activity's cache
 * and gives each one a pinyin string. The search dialog reads that cache, and picking a result
 * selects the user and recounts the groups above it. Every checkbox change walks up through the
 * parents, recounts each group against its children, and then asks the activity to refresh its
 * header.
 */
package com.iflytek.iflytekonlinedisk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.WeakReferenceHandler;
import cn.com.belterix.clover.dialog.SearchDialog;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.model.TreeNode;
import cn.com.belterix.clover.model.User;
import cn.com.belterix.clover.widget.AndroidTreeView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.iflytek.iflytekonlinedisk.api.IflytekOnlineDiskApiImpl;
import com.iflytek.iflytekonlinedisk.bean.IflytekContactNodeBean;
import com.torrevio.view.BaseFragment;
import com.tools.HttpUtils;
import com.tools.PinYinUtils;
import com.utils.BitmapManager;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class IflytekOnlineDiskShareTreeViewFragment extends BaseFragment {
	private IflytekOnlineDiskApiImpl api = new IflytekOnlineDiskApiImpl();
	@Bind(R.id.search)
	View search;
	public final static String PAGE_TYPE_DEPT = "department";
	public final static String PAGE_TYPE_ADDRESS = "address";
	/**
	 * onCreate overwrites this with the PAGE_TYPE argument whenever arguments exist, so a missing
	 * key leaves it null; null does not equal the department constant, so onCreateView then loads
	 * the address list.
	 */
	private String page_type = PAGE_TYPE_DEPT;
	/**
	 * Set true in onCreateView, so buildTreeNode copies each bean's checked flag onto its node.
	 */
	private boolean selectionModeEnabled;
	@Bind(R.id.container)
	ViewGroup containerView;
	/**
	 * Synthetic root from the latest buildTree; the upward walks in the listeners stop on reaching
	 * it, so its holder is never touched.
	 */
	private TreeNode root;
	private Activity ctx;
	private int count;
	/**
	 * Both task fields are kept so a new load can cancel a fetch that is still running before
	 * starting another.
	 */
	private BaseTask<Void, List<IflytekContactNodeBean>> getDepartmentAndTeacherTask;
	private BaseTask<Void, List<IflytekContactNodeBean>> getAddresslistTask;
	private AppContext appContext;
	private	LoadingDialog dialogLoading ;
	private SearchDialog mDialog;
	/**
	 * Handed to the search dialog; a message with what 0 makes the inline search bar visible
	 * again.
	 */
	private MHandler mHandler;
	private AndroidTreeView tView;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialogLoading = new LoadingDialog(getActivity());
		Bundle bundle = getArguments();
		if (bundle != null) {
			page_type = bundle.getString("PAGE_TYPE");
		}
		ctx = getActivity();
		appContext = AppContext.getInstance();
	}

	/**
	 * Shared by both holder types, which tag the checkbox with its TreeNode just before calling
	 * this; the walk starts at that node's parent and stops below the root.
	 */
	private CompoundButton.OnCheckedChangeListener nodeCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton v, boolean isChecked) {
			TreeNode root = (TreeNode) v.getTag();
			// Example: a user under Dept A, directly under the root, gives one pass for Dept A;
			// Dept A's parent is the root, so the loop ends.
			while (root.getParent() != null && root.getParent() != IflytekOnlineDiskShareTreeViewFragment.this.root) {
				root = root.getParent();
				int cCount = 0;
				int nCount = 0;
				if (root.getValue() instanceof IflytekContactNodeBean) {
					IflytekContactNodeBean group = (IflytekContactNodeBean) root.getValue();
					// Compared below with the number of direct children; for a non-bean value both
					// stay 0, which counts as fully selected.
					cCount = group.forceRefreshCheckCount();
					nCount = group.getChildren().size();
				}
				TextView title = (TextView) root.getViewHolder().getView().findViewById(R.id.view_item_contact_group_nums);
				CheckBox cb = (CheckBox) root.getViewHolder().getView().findViewById(R.id.cb_all_selected);
				// Example: 3 of 3 checked selects the group and ticks its box; 2 of 3 clears both,
				// and the label is formatted from 2 and 3.
				if (cCount == nCount) {
					root.setSelected(true);
					cb.setChecked(true);
				} else {
					root.setSelected(false);
					cb.setChecked(false);
				}
				// With nothing checked the label shows only the child count, e.g. "3".
				if (cCount > 0)
					title.setText(appContext.getString(R.string.format_page_index, cCount, nCount));
				else {
					title.setText(String.valueOf(nCount));
				}
			}
			// The host must be IflytekOnlineDiskShareActivity, or this cast throws.
			IflytekOnlineDiskShareActivity activity = (IflytekOnlineDiskShareActivity) getActivity();
			activity.updateHeader();
		}

	};

	@Override
	public View onCreateView(BaseLayoutInflater inflater,
							 @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.iflytek_online_disk_share_treeview_fragment, null);
		selectionModeEnabled = true;
			// Any other page_type, including null, loads the address list.
			if (PAGE_TYPE_DEPT.equals(page_type)) {
				getDepartmentAndTeacher();
			} else {
				getAddresslist();
			}
		initSearchDialog(v);
		return v;
	}
	private void initSearchDialog(View view) {
		search.setVisibility(View.VISIBLE);
		// Not focusable, so a tap reaches the click listener instead of starting text entry in
		// place.
		EditText etSearch = ((EditText) view.findViewById(R.id.et_search_keyword));
		etSearch.setFocusable(false);
		etSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dialog and handler are built on the first tap only and reused on later taps.
				if (mDialog == null) {
					mHandler = new MHandler(IflytekOnlineDiskShareTreeViewFragment.this);
					mDialog = new SearchDialog(getActivity(), mHandler) {
						List<ContactItem> sources;
						@Override
						public List<ContactItem> getSources() {
							// Built once, on first request, from whatever the activity cache holds
							// at that moment; if the cache is empty or the activity is gone,
							// sources stays null and the next call tries again.
							if (sources == null) {
								List<ContactItem> temp = new ArrayList<>();
								List<IflytekContactNodeBean> src = null;
								IflytekOnlineDiskShareActivity activity = (IflytekOnlineDiskShareActivity) getActivity();
								if (PAGE_TYPE_DEPT.equals(page_type)) {
									if(null!=activity) src = activity.cacheDeptList;
								} else {
									if(null!=activity)src = activity.cacheAddressList;
								}
								if (!CollectionUtils.isEmpty(src)) {
									for (IflytekContactNodeBean n : src) {
										ContactItem m = new ContactItem();
										m.setStatus("iflydisk");
										m.setSelected(n.isChecked());
										m.setName(n.getText());
										// Both pinyin fields receive the full pinyin computed in
										// the load callback.
										m.setNameFirstPinYin(n.getPinyin());
										m.setNameQuanPin(n.getPinyin());
										m.setNameFirstPinYin(n.getPinyin());
										m.setId(n.getId());
										User u = new User();
										u.setNodeRef(n.getTreeNode());
										m.setUser(u);
										temp.add(m);
									}
									sources = temp;
								}
							}
							return sources;
						}
					};
					mDialog.setOnItemClickListener(new SearchDialog.DialogItemClickListener() {
						@Override
						public boolean onItemClickListener(AdapterView<?> parent, ContactItem item) {
							// Nothing is changed when the result has no tree node or is already
							// selected; true is returned in every case.
							TreeNode root = item.getUser().getTreeNode();
							if (root == null || root.isSelected()) {
								return true;
							}
							// Walks from the picked node up to, but not including, the root: user
							// nodes are selected and checked, and group nodes recount their
							// titles.
							while (root != null && root != IflytekOnlineDiskShareTreeViewFragment.this.root) {
								if (root.getValue() instanceof IflytekContactNodeBean) {
									String type = ((IflytekContactNodeBean) root.getValue()).getType();
									if ("user".equals(type)) {
										if (root.getViewHolder().isInitialized()) {
											root.setSelected(true);
											// setSelected runs first, so the checkbox listener
											// fired by toggle sees no change and does not repeat
											// the upward walk.
											root.getViewHolder().toggle(true);
											IflytekContactNodeBean user = (IflytekContactNodeBean) root.getValue();
											user.setChecked(true);
										} else {
											IflytekContactNodeBean user = (IflytekContactNodeBean) root.getValue();
											user.setChecked(true);
											root.setSelected(true);
										}
									} else {
										// On a group holder, updateTitle recounts the checked
										// children and ticks the box when all of them are checked.
										root.getViewHolder().updateTitle(true);
									}
								}
								root = root.getParent();
							}
							((IflytekOnlineDiskShareActivity) getActivity()).updateHeader();
							return true;
						}
					});
				}
				// The inline bar is hidden while the dialog is up; MHandler message 0 shows it
				// again.
				mDialog.show();
				search.setVisibility(View.GONE);
			}
		});
	}

	static class MHandler extends WeakReferenceHandler<IflytekOnlineDiskShareTreeViewFragment> {
		public MHandler(IflytekOnlineDiskShareTreeViewFragment iflytekOnlineDiskShareTreeViewFragment) {
			super(iflytekOnlineDiskShareTreeViewFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0: {
					IflytekOnlineDiskShareTreeViewFragment f = get();
					f.showSearchBox();
					break;
				}
			}
		}
	}

	private void showSearchBox() {
		search.setVisibility(View.VISIBLE);
	}
	/**
	 * Replaces root and the tree view on every load and swaps the new scroll view in after
	 * clearing the container; a null list yields an empty root.
	 */
	private void buildTree(List<IflytekContactNodeBean> list) {
		root = TreeNode.root();
		buildTreeNode(root, list);
		tView= new AndroidTreeView(ctx, root){
			@Override
			protected <E> boolean filter(List<E> list, E e) {
				if(e instanceof IflytekContactNodeBean){
					for(IflytekContactNodeBean user:(List<IflytekContactNodeBean>)list){
						if(user.getId().equals(((IflytekContactNodeBean) e).getId())) return false;
					}
				}
				return super.filter(list, e);
			}
		};
		tView.setDefaultAnimation(false);
		tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
		tView.setSelectionModeEnabled(true);
		// The tree view's root is a ScrollView, sized here to the screen width with a wrapped
		// height.
		ScrollView srollView = (ScrollView) tView.getView();
		srollView.setLayoutParams(new RelativeLayout.LayoutParams(UIhelper.getScreenWidth(), RelativeLayout.LayoutParams.WRAP_CONTENT));
		containerView.removeAllViews();
		containerView.addView(srollView);
	}

	/**
	 * Depth-first: user beans become nodes with GroupItemViewHolder, and the others get
	 * ContactGroupViewHolder with their children added recursively. Children of a user bean are
	 * never descended into.
	 */
	private void buildTreeNode(TreeNode tree, List<IflytekContactNodeBean> children) {
		if (children != null) {
			for (IflytekContactNodeBean t : children) {
				t.isLeaf();
				TreeNode node = null;
				if ("user".equals(t.getType())) {
					node = new TreeNode(t).setViewHolder(new GroupItemViewHolder(ctx).setOnCheckedChangeListener(nodeCheckedChangeListener));
					// Only user beans get this node reference.
					t.setNodeRef(node);
				} else {
					node = new TreeNode(t).setViewHolder(new ContactGroupViewHolder(ctx).setOnCheckedChangeListener(nodeCheckedChangeListener));
				}
				if (selectionModeEnabled) {
					node.setSelected(t.isChecked());
				}
				tree.addChild(node);
				if (!"user".equals(t.getType())) {
					if (!CollectionUtils.isEmpty(t.getChildren()))
						buildTreeNode(node, t.getChildren());
				}
			}
		}
	}
	/**
	 * Shows the loader, cancels a running fetch, and runs the request on the shared thread pool
	 * instead of the serial executor.
	 */
	private void getDepartmentAndTeacher() {
		showLoadingDialog();
		if (getDepartmentAndTeacherTask != null && getDepartmentAndTeacherTask.getStatus() == AsyncTask.Status.RUNNING) {
			getDepartmentAndTeacherTask.cancel(true);
		}
		getDepartmentAndTeacherTask = new BaseTask<Void, List<IflytekContactNodeBean>>() {
			@Override
			protected List<IflytekContactNodeBean> doInBackground(Void... parms) {
				List<IflytekContactNodeBean> result = null;
				try {
					result = api.getDepartmentAndTeacher();
				} catch (Exception e) {
					// On failure the exception is published as progress and the task returns null.
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getDepartmentAndTeacherTask.setTaskListener(new BaseTask.TaskListener<List<IflytekContactNodeBean>>() {
			@Override
			public void onSucess(List<IflytekContactNodeBean> result) {
				// The tree is built even when detached; the cache and pinyin are written only
				// while an activity is attached.
				buildTree(result);
				List<IflytekContactNodeBean> all = new ArrayList<>();
				getAllUser(all, result);
				IflytekOnlineDiskShareActivity activity = (IflytekOnlineDiskShareActivity) getActivity();
				if (null!=activity){
					activity.cacheDeptList = all;
					for(IflytekContactNodeBean n:all){
						// Each cached user gets the pinyin of its display text, which the search
						// dialog copies into its items.
						String pinyin = PinYinUtils.getPingYin(n.getText());
						n.setPinyin(pinyin);
					}
				}
				hideLoadingDialog();
			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				hideLoadingDialog();
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		getDepartmentAndTeacherTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Collects user beans in tree order, descending only into non-leaf entries that have children.
	 * Example: [Dept A [u1, Dept B [u2]], u3] gives [u1, u2, u3].
	 */
	private void getAllUser(List<IflytekContactNodeBean> result, List<IflytekContactNodeBean> root) {
		for (IflytekContactNodeBean t : root) {
			if ("user".equals(t.getType())) {
				// A user with an empty openId but a non-empty openUserId has openUserId copied
				// into openId; this changes the bean shared with the tree.
				if (StringUtils.isEmpty(t.getAttributes().getOpenId())
						&& !StringUtils.isEmpty(t.getAttributes().getOpenUserId())) {
					t.getAttributes().setOpenId(t.getAttributes().getOpenUserId());
				}
				result.add(t);
			} else if (!t.isLeaf() && !CollectionUtils.isEmpty(t.getChildren())) {
				getAllUser(result, t.getChildren());
			}
		}
	}

	/**
	 * Same flow as the department load against the address list request, but without showing or
	 * hiding the loading dialog.
	 */
	private void getAddresslist() {
		if (getAddresslistTask != null && getAddresslistTask.getStatus() == AsyncTask.Status.RUNNING) {
			getAddresslistTask.cancel(true);
		}
		getAddresslistTask = new BaseTask<Void, List<IflytekContactNodeBean>>() {
			@Override
			protected List<IflytekContactNodeBean> doInBackground(Void... parms) {
				List<IflytekContactNodeBean> result = null;
				try {
					result = api.getAddresslist();
				} catch (Exception e) {
					publishProgress(new AlbumConnectException(e.getMessage()));
					e.printStackTrace();
				}
				return result;
			}
		};
		getAddresslistTask.setTaskListener(new BaseTask.TaskListener<List<IflytekContactNodeBean>>() {
			@Override
			public void onSucess(List<IflytekContactNodeBean> result) {
				buildTree(result);
				List<IflytekContactNodeBean> all = new ArrayList<>();
				getAllUser(all, result);

				IflytekOnlineDiskShareActivity activity = (IflytekOnlineDiskShareActivity) getActivity();
				if (null!=activity){
					activity.cacheAddressList = all;
					for(IflytekContactNodeBean n: all){
						String pinyin = PinYinUtils.getPingYin(n.getText());
						n.setPinyin(pinyin);
					}
				}

			}

			@Override
			public void onFailed(AlbumConnectException exception) {
				FoxToast.showException(appContext, R.string.ex_network_error, Toast.LENGTH_SHORT);
			}
		});
		getAddresslistTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void showLoadingDialog(){
		if(dialogLoading != null)
			dialogLoading.show();
	}

	private void hideLoadingDialog(){
		if(dialogLoading != null)
			dialogLoading.dismiss();
	}

	@Override
	public void onDestroy() {
		// Dismisses the loader so it does not stay up after the fragment is destroyed.
		hideLoadingDialog();
		super.onDestroy();
	}

	/**
	 * Holder for group nodes: shows the name and a checked/total count, and its checkbox applies
	 * the check to the whole subtree before notifying the shared listener.
	 */
	class ContactGroupViewHolder extends TreeNode.BaseNodeViewHolder<IflytekContactNodeBean> {
		private ImageView arrowImage;
		private TextView titleText;
		private TextView countText;
		private IflytekContactNodeBean group;
		private TreeNode node;
		private CheckBox nodeSelector;
		private CompoundButton.OnCheckedChangeListener listener;
		public ContactGroupViewHolder(Context context) {
			super(context);
		}
		public ContactGroupViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
			listener = l;
			return this;
		}

		@Override
		public View createNodeView(TreeNode node, IflytekContactNodeBean value) {
			// Kept for toggle, updateTitle and toggleSelectionMode, which all rely on
			// createNodeView having run first.
			group = value;
			this.node = node;
			final View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_group, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			titleText = (TextView) view.findViewById(R.id.view_item_contact_group_tv);
			arrowImage = (ImageView) view.findViewById(R.id.view_item_contact_group_iv);
			countText = (TextView) view.findViewById(R.id.view_item_contact_group_nums);
			View line = view.findViewById(R.id.hr);
			line.setVisibility(View.VISIBLE);
			int count = value.getChildren().size();
			int selectedCount = value.forceRefreshCheckCount();
			if (selectedCount > 0) {
				countText.setText(context.getString(R.string.format_page_index,selectedCount,count));
			} else {
				countText.setText(String.valueOf(count));
			}
			titleText.setText(value.getText());
			nodeSelector = (CheckBox)view.findViewById(R.id.cb_all_selected);
			nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);;

			nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton v,boolean isChecked) {
					// The guard ignores changes that only mirror the node's state, such as
					// setChecked from updateTitle or toggleSelectionMode, so those calls do not
					// cascade again.
					if (node.isSelected() != isChecked) {
						node.setSelected(isChecked);
						value.setChecked(isChecked);
						markGroupStatus(node,isChecked);
						if (listener != null) {
							// The listener reads the node back from this tag.
							nodeSelector.setTag(node);
							listener.onCheckedChanged(nodeSelector, isChecked);
						}
					}
				}
			});
			return view;
		}

		@Override
		public boolean toggle(boolean active) {
			// Only turns the arrow; false is returned before the view exists or for a group with
			// no children.
			if (arrowImage == null || group.getChildren().size() == 0) {
				return false;
			}
			arrowImage.setSelected(active);
			return true;
		}

		/**
		 * Sets the bean flag, the node selection and the holder toggle for this node and every
		 * descendant, then refreshes titles children-first. Because setSelected comes before
		 * toggle, the child checkbox listeners see no change.
		 */
		private void markGroupStatus(TreeNode group,boolean check){
			if(group.getValue() instanceof IflytekContactNodeBean){
				IflytekContactNodeBean user = (IflytekContactNodeBean) group.getValue();
				user.setChecked(check);
				group.setSelected(check);
				group.getViewHolder().toggle(check);
			}
			if(!group.isLeaf()){
				for(TreeNode child:group.getChildren()){
					markGroupStatus(child,check);
				}
			}
			group.getViewHolder().updateTitle(check);
		}

		@Override
		public void toggleSelectionMode(boolean editModeEnabled) {
			// Matches the group box to whether all children are checked; a group with no children
			// keeps its current state.
			nodeSelector.setVisibility(editModeEnabled ? View.VISIBLE:View.GONE);
			if (group.getChildren().size() > 0) {
				if (group.forceRefreshCheckCount() != group.getChildren().size()) {
					node.setSelected(false);
					nodeSelector.setChecked(false);
				} else {
					node.setSelected(true);
					nodeSelector.setChecked(true);
				}
			}
		}

		@Override
		public void updateTitle(boolean isChecked) {
			// countText is null until the view is built, so groups that have not been built are
			// skipped.
			if (countText != null) {
				int selectCount = group.forceRefreshCheckCount();
				int count = group.getChildren().size();
				// When some but not all children are checked, only the label changes; for example,
				// 2 of 3 leaves the node and box as they were.
				if (selectCount > 0) {
					if (count == selectCount) {
						node.setSelected(true);
						nodeSelector.setChecked(true);
					}
					countText.setText(context.getString(R.string.format_page_index,selectCount,count));
				} else {
					countText.setText(String.valueOf(count));
					node.setSelected(false);
					nodeSelector.setChecked(false);
				}
			}
		}
	}

	/**
	 * Holder for a user node: name, round avatar and a checkbox whose changes update the node and
	 * bean, then notify the shared listener, which recounts the ancestors.
	 */
	class GroupItemViewHolder extends TreeNode.BaseNodeViewHolder<IflytekContactNodeBean> {
		//头像
		private ImageView faceImage;
		//成员名字
		private TextView nameText;
		private CheckBox nodeSelector;
		private HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
		private BitmapManager bmManager = AppContext.getInstance().getBitmapManager();
		private CompoundButton.OnCheckedChangeListener listener;
		public GroupItemViewHolder setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
			listener = l;
			return this;
		}

		public GroupItemViewHolder(Context context) {
			super(context);
		}

		@Override
		public View createNodeView(TreeNode node, IflytekContactNodeBean value) {
			final View view = LayoutInflater.from(context).inflate(R.layout.item_conversation_contact_child, null);
			view.setBackgroundColor(Color.TRANSPARENT);
			faceImage = (ImageView)view.findViewById(R.id.view_item_contact_child_icon);
			nameText = (TextView)view.findViewById(R.id.view_item_contact_child_tv);
			nodeSelector = (CheckBox)view.findViewById(R.id.cb_user_selected);
			nodeSelector.setEnabled(true);
			nodeSelector.setBackgroundResource(R.drawable.forum_members_selected);

			nodeSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Skips changes that already match the node, as when toggle or
					// toggleSelectionMode sets the box from the node.
					if (isChecked != node.isSelected()) {
						node.setSelected(isChecked);
						value.setChecked(isChecked);
						if (listener != null) {
							nodeSelector.setTag(node);
							listener.onCheckedChanged(nodeSelector, isChecked);
						}
					}
				}
			});
			nameText.setText(value.getText());
			// The avatar URL is built from the user's id.
			bmManager.displayRoundImage(Constants.buildAvatarUrl4LeXue(Constants.leXueHost,value.getId()), faceImage, -1);
			return view;
		}

		@Override
		public void toggleSelectionMode(boolean editModeEnabled) {
			this.editModeEnabled = editModeEnabled;
			if (!editModeEnabled) {
				nodeSelector.setVisibility(View.GONE);
			} else {
				nodeSelector.setVisibility(View.VISIBLE);
				// The box is set from the node, so the checkbox listener finds them equal and does
				// nothing.
				nodeSelector.setChecked(mNode.isSelected());
			}
		}

		/**
		 * Starts false, so toggle leaves the box alone until toggleSelectionMode(true) runs.
		 */
		private boolean editModeEnabled;

		@Override
		public boolean toggle(boolean active) {
			// Returns true once the view exists, even when the box was not changed outside
			// selection mode.
			if (nodeSelector == null) return false;
			if(editModeEnabled) nodeSelector.setChecked(active);
			return true;
		}

	}
}
