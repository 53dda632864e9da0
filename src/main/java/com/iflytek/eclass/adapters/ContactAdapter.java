/*
 * Backs the class contact list: each row shows a student's name, avatar, praise and criticism
 * totals and today's counts, plus an optional letter header that groups rows by the first pinyin
 * letter of the name. Rows have two modes chosen by fragment.isEvaluateMuch. In normal mode a tap
 * opens the student's archive, and the praise or criticism area calls fragment.showDialog. In
 * multi-select mode a tap toggles the selected flag stored on each StudentGetModel. The fragment's
 * sortIndex, isEvaluateMuch, className and classId are read on every bind, so changes take effect
 * after the next notifyDataSetChanged. The first visible bind of row 0 schedules a guide popup,
 * which showPop and dismissPop later control from outside.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.fragments.ContactFragment;
import com.iflytek.eclass.models.StudentGetModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.HanZiParser;
import com.iflytek.eclass.utilities.PopupwindowUtil;
import com.iflytek.eclass.views.ArchiveView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private EClassApplication app;
    /**
     * Held by reference, and selection changes are written straight into these models, so any
     * other holder of the same list sees them without a callback.
     */
    private List<StudentGetModel> studentList;
	private ContactFragment fragment;
	
	/**
	 * Its getSelling result supplies the string whose first letter becomes a row's header letter.
	 */
	private HanZiParser mHanziParser = new HanZiParser();
  	/**
  	 * Key in the default SharedPreferences; it reads as true until row 0 first schedules the
  	 * guide, and is false from then on.
  	 */
  	public static final String IS_CONTACT_LIST_FIRST_SHOW = "is_contact_list_first_show";
  	/**
  	 * First guide popup; it is set when the delayed runnable runs and cleared by its own dismiss
  	 * listener or by showPop.
  	 */
  	private PopupWindow mPopupWindow;
  	private View popRefView;
  	private View popRefView2;
  	/**
  	 * Read only inside the delayed guide runnable, so a dismissPop call before that runnable fires
  	 * stops the guide from appearing.
  	 */
  	private boolean popShowFlag = true;

	public ContactAdapter(Context context, ContactFragment fragment, List<StudentGetModel> list) {
		this.app = (EClassApplication)context.getApplicationContext();
		studentList = list;
		this.context = context;
		this.fragment = fragment;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return studentList.size();
	}

	@Override
	public Object getItem(int position) {
		return studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the index, so ids follow positions rather than students when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		ViewHolder holder = null;
		StudentGetModel studentGetModel = studentList.get(position);
		// 每次都重新创建item视图，不复用convertView
		if (true) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.contact_list_item, null);
			holder.layout = (LinearLayout) view.findViewById(R.id.contact);
			holder.image = (ImageView) view.findViewById(R.id.image_view);
			holder.name = (TextView)view.findViewById(R.id.name);
			holder.alpha = (TextView)view.findViewById(R.id.alpha);
			holder.praise = (TextView)view.findViewById(R.id.praise);
			holder.critism =(TextView)view.findViewById(R.id.critism);
			holder.praiseImage = (ImageView) view.findViewById(R.id.praise_img);
			holder.praiseTxt = (TextView) view.findViewById(R.id.praise_txt);
			holder.critismImage = (ImageView) view.findViewById(R.id.criti_img);
			holder.praiseLayout = (LinearLayout) view.findViewById(R.id.contct_praise_layout);
			holder.critismLayout = (LinearLayout) view.findViewById(R.id.contact_critism_layout);
			holder.praiseTotal = (TextView)view.findViewById(R.id.praise_total);
			holder.critiTotal = (TextView)view.findViewById(R.id.criti_total);
			holder.alphaBlank = (TextView)view.findViewById(R.id.alpha_blank);
			holder.selectCheckbox = (CheckBox)view.findViewById(R.id.selcet_checkbox);
			holder.contactEnter = (LinearLayout)view.findViewById(R.id.contact_item_enter);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		//当前item姓名拼音的首字母
    	String currentStr = getAlpha(mHanziParser.getSelling(studentGetModel.getUserName()));
    	//上一个item的首字母，如果没有上一个则设置为空串
    	String previousStr;
    	// The previous row's letter is recomputed from its model on every bind, so headers stay
    	// right whichever rows are on screen.
    	if(position - 1 >= 0) {
    		previousStr = getAlpha(mHanziParser.getSelling(studentList.get(position - 1).getUserName()));
    	} else {
    		previousStr = "";
    	}
        
    	// Headers appear only when sortIndex is 0 and the list is grouped by letter; for example
    	// "li", "liu", "ma" give "L" at 0, no header at 1 and "M" at 2. Row 0 always gets a
    	// header, because "" never equals a letter or "#". Other sorts show the blank spacer in
    	// every row instead.
    	if(fragment.sortIndex == 0){
    		if (!previousStr.equals(currentStr)) {
        		holder.alpha.setVisibility(View.VISIBLE);
        		holder.alpha.setText(currentStr);
        		holder.alphaBlank.setVisibility(View.GONE);
        	} else {
        		holder.alpha.setVisibility(View.GONE);
        		holder.alphaBlank.setVisibility(View.VISIBLE);
        	}
    	}else{
    		holder.alpha.setVisibility(View.GONE);
    		holder.alphaBlank.setVisibility(View.VISIBLE);
    	}
        
        
        
        // 填充数据
        holder.name.setText(studentGetModel.getUserName());
        // Inactive students get a fixed drawable and no download; active ones load the middle-size
        // avatar with memory and disk caching.
        if(!studentGetModel.isActive()){
        	holder.image.setImageResource(R.drawable.contact_inactive_photo_m);
        }else{
        	String url = studentGetModel.getAvatar().getMiddle();
            //图片装载设置
	        DisplayImageOptions options = new DisplayImageOptions.Builder()
	        .cacheInMemory(true).cacheOnDisk(true).resetViewBeforeLoading(true)
	        .showImageOnLoading(R.drawable.user_default).build();
	    	//下载用户头像
	    	ImageLoader.getInstance().displayImage(url, holder.image, options);
        }
        // The up and down totals are passed as format arguments to the string resources.
        holder.praiseTotal.setText(""+context.getResources().getString(R.string.contact_fragment_praise_total, studentGetModel.getUpCount()));
        holder.critiTotal.setText(""+context.getResources().getString(R.string.contact_fragment_criti_total, studentGetModel.getDownCount()));
		// A positive day count shows the highlighted icon and today's number; zero or less hides
		// the text and restores the plain icon.
		if(studentGetModel.getDayUp() > 0) {
			//变色 变文字
			holder.praise.setVisibility(View.VISIBLE);
			holder.praiseImage.setImageResource(R.drawable.contact_new_comm_pre);
			holder.praise.setText(context.getResources().getString(R.string.contact_fragment_today_evaluate, studentGetModel.getDayUp()));
		} else {
			holder.praise.setVisibility(View.GONE);
			holder.praiseImage.setImageResource(R.drawable.contact_new_comm);
		}
		if(studentGetModel.getDayDown() > 0) {
			//变色 变文字
			holder.critism.setVisibility(View.VISIBLE);
			holder.critismImage.setImageResource(R.drawable.contact_new_criti_pre);
			holder.critism.setText(context.getResources().getString(R.string.contact_fragment_today_evaluate, studentGetModel.getDayDown()));
		} else {			
			holder.critism.setVisibility(View.GONE);
			holder.critismImage.setImageResource(R.drawable.contact_new_criti);
		}
		
		//点击事件
		holder.layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				// Normal mode opens ArchiveView with the whole list plus the tapped index, so that
				// screen can step between students.
				if(!fragment.isEvaluateMuch){
					Intent intent = new Intent();
		            intent.setClass(context, ArchiveView.class);
		            // These three lists are index-aligned with studentList, and isActive is sent
		            // as the strings "true" or "false".
		            ArrayList<String> listUserName = new ArrayList<String>();
		            ArrayList<String> listUid = new ArrayList<String>();
		            ArrayList<String> listActive = new ArrayList<String>();
		            for(int i=0;i<studentList.size();i++){
		                listUserName.add(studentList.get(i).getUserName());
		                listUid.add(studentList.get(i).getUserId());
		                listActive.add(""+studentList.get(i).isActive());
		            }
		            intent.putStringArrayListExtra("listUserName", listUserName);
		            intent.putStringArrayListExtra("listUid", listUid);
		            intent.putStringArrayListExtra("listActive", listActive);
		            intent.putExtra("currPosition", position);
		            intent.putExtra("className", fragment.className);
		            intent.putExtra("classId", fragment.classId);
		            context.startActivity(intent);
				}else{
					// Multi-select mode only flips the model's flag; notifyDataSetChanged then
					// rebinds so the checkbox follows the flag.
					if(studentList.get(position).isSelected()){
						studentList.get(position).setSelected(false);
					}else{
						studentList.get(position).setSelected(true);
					}
					ContactAdapter.this.notifyDataSetChanged();
				}
				
			} 
		});
		holder.praiseLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first argument tells the dialog whether this is praise (true) or criticism
				// (false, in the handler below).
				fragment.showDialog(true, position, studentList.get(position).getUserId(), studentList.get(position).getUserName());
				
			}
		});
		
		holder.critismLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				fragment.showDialog(false, position, studentList.get(position).getUserId(), studentList.get(position).getUserName());
			}
		});

		// Mirrors user taps on the checkbox into the model's selected flag for this position.
		holder.selectCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					studentList.get(position).setSelected(true);
				}else{
					studentList.get(position).setSelected(false);
				}
				
			}
		});

		// The checkbox is set from the model on every bind, and the visibility block below decides
		// whether it is seen.
		holder.selectCheckbox.setChecked(false);
		if(studentList.get(position).isSelected()){
			holder.selectCheckbox.setChecked(true);
		}
		// Multi-select mode hides the enter arrow and both evaluation areas so only the checkbox
		// is active.
		if(fragment.isEvaluateMuch){
			holder.selectCheckbox.setVisibility(View.VISIBLE);
			holder.contactEnter.setVisibility(View.GONE);
			holder.praiseLayout.setVisibility(View.GONE);
			holder.critismLayout.setVisibility(View.GONE);
		}else{
			holder.selectCheckbox.setVisibility(View.GONE);
			holder.contactEnter.setVisibility(View.VISIBLE);
			holder.praiseLayout.setVisibility(View.VISIBLE);
			holder.critismLayout.setVisibility(View.VISIBLE);
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// The guide is scheduled only for row 0, only while the flag is unset, and only when the
		// fragment is visible.
		if(position == 0 && sp.getBoolean(IS_CONTACT_LIST_FIRST_SHOW, true) && fragment.isVisible()) {
			// The flag is committed before posting, so later binds of row 0 do not schedule the
			// guide again.
			sp.edit().putBoolean(IS_CONTACT_LIST_FIRST_SHOW, false).commit();
			final ViewHolder finalHolder = holder;
			
			// The 10 ms post runs on the UI thread after this getView returns, so the row has been
			// handed to the list before the popup is anchored to it.
			finalHolder.praiseTotal.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mPopupWindow = PopupwindowUtil.createPopupwindow(context, 
							R.drawable.popwindow_down_left, R.string.guide_praise);
					// The popup and both anchors are kept, so showPop can display them after dismissPop.
					popRefView = finalHolder.praiseTotal;
					popRefView2 = finalHolder.praiseTxt;
					if(popShowFlag) {
						PopupwindowUtil.showPopup(mPopupWindow, 4, finalHolder.praiseTotal);
						mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
							
							@Override
							public void onDismiss() {
								// Clearing the field after a user dismiss leaves showPop nothing
								// to show again; the second guide is then anchored to praiseTxt.
								mPopupWindow = null;
								PopupwindowUtil.showPopupwindow(context, R.drawable.popwindow_up_right,
										R.string.guide_comment, 5, finalHolder.praiseTxt);
							}
						});
					}
						
				}
			}, 10);
			
		}
		return view;
	}
	
	public void showPop() {
		// Redisplays only a kept popup that is not already on screen.
		if(mPopupWindow != null && popRefView != null && !mPopupWindow.isShowing()) {
			PopupwindowUtil.showPopup(mPopupWindow, 4, popRefView);
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					PopupwindowUtil.showPopupwindow(context, R.drawable.popwindow_up_right,
							R.string.guide_comment, 5, popRefView2);
				}
			});
			// The field is cleared right after showing, so later showPop or dismissPop calls no
			// longer reach this popup, while its listener still opens the second guide when it
			// closes.
			mPopupWindow = null;
		}
	}
	
	/**
	 * Stops a pending guide from showing. A guide that is already shown is closed without opening
	 * the second guide, and showPop shows it again.
	 */
	public void dismissPop() {
		// Nothing in this class sets the flag back to true, so any guide runnable still pending
		// from this adapter will not show.
		popShowFlag = false;
		if(mPopupWindow != null) {
			mPopupWindow.setOnDismissListener(null);
			mPopupWindow.dismiss();
		}
	}

	/**
	 * A new holder is filled on every bind, because rows are always inflated afresh.
	 */
	class ViewHolder {
		TextView name;
		TextView praise;
		TextView critism;
		ImageView image;
		ImageView praiseImage;
		TextView praiseTxt;
		ImageView critismImage;
		LinearLayout layout;
		TextView alpha;
		TextView praiseTotal;
		TextView critiTotal;
		TextView alphaBlank;
		LinearLayout praiseLayout;
		LinearLayout critismLayout;
		LinearLayout selectCheckLay;
		CheckBox selectCheckbox;
		LinearLayout contactEnter;
	}
	
	//获得大写首字母，非字母时返回#
	private String getAlpha(String str) {
  	// Takes the first character after trimming and uppercases it; for example "zhang" gives "Z"
  	// and "3li" gives "#".
  	String  sortStr = str.trim().substring(0, 1).toUpperCase();
  	if (sortStr.matches("[A-Z]")) {
  		return sortStr;
  		}else {
			return "#";
		}
  	}
}
