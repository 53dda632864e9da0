/*
 * Drives an expandable list of classes, each expanding to its members, where the user picks
 * recipients with checkboxes. Selection lives in the models: each UserModel's selected flag, the
 * class model's selected flag, and the select_all map keyed by group position. Every checkbox
 * change writes to the models, calls notifyDataSetChanged so rows are rebuilt from them, then
 * tells the optional OnExpandListCheckedChangeListener. Member rows get a letter header whenever
 * the first pinyin letter of the name differs from the previous member's.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.ClazzConnectModel;
import com.iflytek.eclass.models.UserModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.HanZiParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 可展开adapter
 *
 */
public class RecipetAdapter extends BaseExpandableListAdapter {

	private ArrayList<ClazzConnectModel> ccm = new ArrayList<ClazzConnectModel>();
			
	private Context mContext;

	private LayoutInflater mInflater;
	
	private HanZiParser mHanziParser;
	/**
	 * Keyed by group position, so its entries match groups only while ccm keeps its order and
	 * size.
	 */
	HashMap<Integer,Boolean> select_all;//班级下是否全部被选中
	private int selectClassPersons = 0;
	/**
	 * Rebuilt by saveAlpha each time a group row is drawn, so this and sections hold data for the
	 * most recently drawn group only.
	 */
	private HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置  
	private String[] sections;//存放存在的汉语拼音首字母  
	//定义点击multi——check事件的接口
	private OnExpandListCheckedChangeListener onCheckedChangeListener;

	private EClassApplication app;
	
	/**
	 * The list is stored as given, so the caller's later changes to it appear on the next
	 * notifyDataSetChanged.
	 */
	public RecipetAdapter(Context context, ArrayList<ClazzConnectModel> ccm,EClassApplication application) {
		 mHanziParser = new HanZiParser();
		 select_all = new HashMap<Integer,Boolean>();
		 this.mContext = context;
		 this.ccm = ccm;
		 mInflater = LayoutInflater.from(context);
		 this.app=application;
	}

	@Override
	public int getGroupCount() {
		int count = ccm.size();
		// Filled only on a call that finds the map empty; after that the group checkbox and
		// member deselection update it. A group with no members counts as fully selected (false).
		if(select_all.size()==0) {
			for (int i = 0; i < ccm.size(); i++) {
				boolean isAllselceted = true;
				// The first unselected member marks the group true and ends the scan for that
				// group.
				for (int j = 0; j < ccm.get(i).getConnector().size(); j++) {
					if(!ccm.get(i).getConnector().get(j).isSelected()) {
						select_all.put(i, true);
						isAllselceted = false;
						break;
					}
				}
				if(isAllselceted) {
					select_all.put(i, false);//select_all记录每个班级的状态，false表示该班级已全选，true表示没有全选
				}
			}
		}
		return count;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return ccm.get(groupPosition).getConnector().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return ccm.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return ccm.get(groupPosition).getConnector().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	public View getGroupView(final int groupPosition, boolean bln, View view,
			ViewGroup viewGroup) {
		// A new row is inflated on every call and the recycled view argument is ignored, so
		// listeners and visibilities never carry over from another group.
		View convertView = mInflater.inflate(R.layout.class_list_item, null);
		TextView cls_name = (TextView) convertView.findViewById(R.id.class_name);
		TextView class_all_members = (TextView) convertView.findViewById(R.id.class_allnumbers);
		ImageView group_up_divider = (ImageView) convertView.findViewById(R.id.group_up_divider);
		if(groupPosition == 0) {
			group_up_divider.setVisibility(View.GONE);
		}
		class_all_members.setText(mContext.getResources().getString(R.string.homepage_tab_classification_recipent_activity_count)
				+ccm.get(groupPosition).getConnector().size()
				+mContext.getResources().getString(R.string.homepage_tab_classification_recipent_activity_person));
		CheckBox groupcheck = (CheckBox) convertView.findViewById(R.id.selcet_all);
		ImageView img = (ImageView) convertView.findViewById(R.id.groupimage);
		TextView countTv=(TextView) convertView.findViewById(R.id.count);
		
		cls_name.setText(ccm.get(groupPosition).getClassName());
		//对每个班级包含学生列表排序
		saveAlpha(ccm.get(groupPosition).getConnector());

		// bln is the expanded flag: an expanded group swaps the member total for the select-all
		// checkbox and points the triangle down; a collapsed one keeps the layout's default
		// visibilities.
		if (bln) {
			class_all_members.setVisibility(View.GONE);
			groupcheck.setVisibility(View.VISIBLE);
			img.setImageResource(R.drawable.recipet_triangle_down);
		} else {
			img.setImageResource(R.drawable.recipet_triangle_right);
		}
		groupcheck.setChecked(true);

		groupcheck.setFocusable(false);
		//根据选中状态设置选中数目
		int count = 0;
		for(UserModel temp: ccm.get(groupPosition).getConnector()){
			if(!temp.isSelected()){
				groupcheck.setChecked(false);
			}else{
				count++;
			}
		}
		if(count==ccm.get(groupPosition).getConnector().size()){
			groupcheck.setChecked(true);
		}else{
			groupcheck.setChecked(false);
		}
		countTv.setText(mContext.getString(R.string.format_page_index,count,ccm.get(groupPosition).getConnector().size()));
		// The listener is attached only after the checked state is set, so the setChecked calls
		// above never trigger it.
		groupcheck.setOnCheckedChangeListener(null);
		groupcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking normally selects every member and records the group as fully selected.
				// If the map still records the group as fully selected (false) and some member is
				// selected, the tap instead clears every member and records the group as not
				// selected.
				if(isChecked) {
					boolean isHaveChildChecked = false;
					if(select_all.get(groupPosition) != null && !select_all.get(groupPosition)) {
						for(int i=0;i<ccm.get(groupPosition).getConnector().size();i++) {
							if(ccm.get(groupPosition).getConnector().get(i).isSelected()) {
								isHaveChildChecked = true;
								ccm.get(groupPosition).setSelected(false);
								select_all.put(groupPosition, true);
								break;
							}
						}
					}
					if(isHaveChildChecked) {
						changChildStates(groupPosition,!isChecked);
					} else {
						changChildStates(groupPosition,isChecked);
						ccm.get(groupPosition).setSelected(true);
						select_all.put(groupPosition, false);//全选记为false
					}
					notifyDataSetChanged();
				} else {
					changChildStates(groupPosition,isChecked);
					select_all.put(groupPosition, true);//反选记为true
					ccm.get(groupPosition).setSelected(false);
					notifyDataSetChanged();
				}
				if(onCheckedChangeListener !=null){
					onCheckedChangeListener.onCheckedChange();	
				}
			}
		});

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int  childPosition,
			boolean bln, View view, ViewGroup viewGroup) {
		// Inflated fresh each time, so the final views captured by the listeners below belong to
		// this row only.
		final View convertView = mInflater.inflate(R.layout.student_list_item, null);
		RelativeLayout rl = (RelativeLayout) convertView
				.findViewById(R.id.student_item);
		ImageView image = (ImageView) convertView
				.findViewById(R.id.image_view);
		TextView view1 = (TextView) convertView
				.findViewById(R.id.not_activated);
		TextView identity = (TextView)convertView.findViewById(R.id.identity);
		TextView alpha = (TextView) convertView.findViewById(R.id.alpha);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView student_up_divider = (ImageView) convertView.findViewById(R.id.student_up_divider);
		ImageView student_divider = (ImageView) convertView.findViewById(R.id.student_divider);
		ImageView student_down_divider = (ImageView) convertView.findViewById(R.id.student_down_divider);
		ImageView student_bottom_divider = (ImageView) convertView.findViewById(R.id.student_bottom_divider);
		final CheckBox childcheck = (CheckBox) convertView.findViewById(R.id.selcet_checkbox);
		
		String nameContent = ccm.get(groupPosition).getConnector().get(childPosition).getUserName();
		// Teachers and parents each have a fixed suffix removed from the end of the shown name
		// when the name contains it, and an identity label set; any other role keeps the layout's
		// default text for both.
		if (ccm.get(groupPosition).getConnector().get(childPosition)
				.getRoleName().equals("teacher")) {
			if(nameContent.contains("\u8001\u5e08")) {
				name.setText(nameContent.substring(0, nameContent.length() - "\u8001\u5e08".length()));
			} else {
				name.setText(nameContent.substring(0, nameContent.length()));
			}
			identity.setText(mContext.getResources().getString(R.string.archive_identity_teacher));
		} else if (ccm.get(groupPosition).getConnector().get(childPosition)
				.getRoleName().equals("parent")) {
			if(nameContent.contains("\u5bb6\u957f")) {
				name.setText(nameContent.substring(0, nameContent.length() - "\u5bb6\u957f".length()));
			} else {
				name.setText(nameContent.substring(0, nameContent.length()));
			}
			identity.setText(mContext.getResources().getString(R.string.archive_identity_student));
		}
		// The first member hides its top and middle dividers; only the last member of the last
		// group shows the bottom divider.
		if(childPosition == 0) {
			student_up_divider.setVisibility(View.GONE);
			student_divider.setVisibility(View.GONE);
		}
		if(childPosition == ccm.get(groupPosition).getConnector().size()-1 && groupPosition == ccm.size()-1) {
			student_bottom_divider.setVisibility(View.VISIBLE);
		}
		// Tapping the row toggles the checkbox; its change listener is attached by then, so it
		// also runs, updating select_all and notifying the outer listener, besides the direct
		// model write here.
		rl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (childcheck.isChecked()) {
					childcheck.setChecked(false);
					ccm.get(groupPosition).getConnector().get(childPosition)
							.setSelected(false);
				} else {
					childcheck.setChecked(true);
					ccm.get(groupPosition).getConnector().get(childPosition)
							.setSelected(true);
				}
				notifyDataSetChanged();
			}
		});
		if(ccm.get(groupPosition).getConnector().get(childPosition).isSelected()) childcheck.setChecked(true);
		childcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking a member leaves select_all alone; unchecking marks the group as not
				// fully selected.
				if (isChecked) {
					ccm.get(groupPosition).getConnector().get(childPosition)
							.setSelected(true);
					notifyDataSetChanged();
				}else{
					ccm.get(groupPosition).getConnector().get(childPosition)
							.setSelected(false);
					select_all.put(groupPosition, true);
					notifyDataSetChanged();
				}
				if(onCheckedChangeListener !=null){
					onCheckedChangeListener.onCheckedChange();	
				}
				
			}
		});
		// The first member compares against an empty string, so it always gets a header. For names
		// whose pinyin starts L, L, W, headers appear at positions 0 and 2 only; letters outside
		// A–Z fall into "#".
		String currentStr = this.getAlpha(mHanziParser.getSelling(ccm.get(groupPosition).getConnector().get(childPosition)
				.getUserName()));
		String previousStr = "";
		if(childPosition-1 >= 0) {
			previousStr = this.getAlpha(mHanziParser.getSelling(ccm.get(groupPosition).getConnector().get(childPosition-1)
					.getUserName()));
		}
		if (!previousStr.equals(currentStr)) {// 与上一项首字母不同，显示字母索引
			alpha.setVisibility(View.VISIBLE);
			student_down_divider.setVisibility(View.GONE);
			student_up_divider.setVisibility(View.GONE);
			alpha.setText(currentStr);
		} else {// 首字母相同，隐藏字母索引
			alpha.setVisibility(View.GONE);
			student_up_divider.setVisibility(View.VISIBLE);
		}
		// Active members show their middle-size avatar through ImageLoader, or the default avatar
		// when the URL is null or empty; inactive members show the inactive placeholder.
		if (ccm.get(groupPosition).getConnector().get(childPosition)
				.isActive()) {
			
		String photoUrl=ccm.get(groupPosition).getConnector().get(childPosition).getAvatar().getMiddle();
			if (photoUrl == null || photoUrl.length() == 0)
			{
			   image.setImageResource(R.drawable.default_avatar);
			}
			else
			{
			   ImageLoader.getInstance().displayImage(ccm.get(groupPosition).getConnector().get(childPosition).getAvatar().getMiddle(), image, app.getOptionsForThumb());
			}
		} else {
			image.setImageResource(R.drawable.contact_inactive_photo_m);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Sets every member of the group to the given value; callers update select_all and the class
	 * flag themselves.
	 */
	public void changChildStates(int groupPosition,Boolean isChecked){
		for(int i=0;i<ccm.get(groupPosition).getConnector().size();i++){
			ccm.get(groupPosition).getConnector().get(i).setSelected(isChecked);
		}
	}
	/**
	 * 得到首字母
	 * 
	 * @param str
	 * @return 首字母
	 */
	private String getAlpha(String str) {
		// An empty or blank string makes substring throw StringIndexOutOfBoundsException.
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		}
		return "#";
	}
 
	// 获取拼音首字母的各自出现位置  
    private void saveAlpha(List<UserModel> studentList) { 
		// Maps each first letter to the index of the first member carrying it, e.g. names starting
		// B, A, B give A→1 and B→0, then keeps the letters sorted (A, B) in sections. Letters come
		// from the raw user name, not from pinyin as in getChildView.
		this.alphaIndexer = new HashMap<String, Integer>();  
		this.sections = new String[studentList.size()];   
		for (int i = 0; i < studentList.size(); i++) {  
		        String name = getAlpha(studentList.get(i).getUserName());  
		        if (!this.alphaIndexer.containsKey(name)) {
		            this.alphaIndexer.put(name, i);//index  
		        }
		}  
		Set<String> sectionLetters = alphaIndexer.keySet();    
		// set to ArrayList    
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);    
		// sort    
		Collections.sort(sectionList); 
		sections = new String[sectionList.size()];
		// list to string[]    
		sectionList.toArray(sections);  
    }
    
	//自定义接口
	public interface OnExpandListCheckedChangeListener{
		void onCheckedChange();
	}

	/**
	 * Only one listener is held; a later call replaces it, and null stops notifications.
	 */
	public void setOnCheckedChangeListener(
			OnExpandListCheckedChangeListener onCheckedChangeListener) {
		this.onCheckedChangeListener = onCheckedChangeListener;
	}
}
