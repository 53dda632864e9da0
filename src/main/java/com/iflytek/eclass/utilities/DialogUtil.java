/*
 * Builds the app's dialogs: most methods construct one dialog class, give it title text, button
 * labels and listeners, and return it unshown so the caller decides when to show it. The
 * five-argument createChooseTimeDialog works differently. It inflates a picker with date, hour and
 * minute wheels, fills them from static arrays and shows it at once, and its OK button copies the
 * selection into the caller's TextViews. That picker's dialog, wheels, arrays and buttons live in
 * static fields that every call overwrites. Its click listeners read those fields at click time,
 * so only the most recently built picker is tracked.
 */
package com.iflytek.eclass.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.ChooseClassAdapter;
import com.iflytek.eclass.adapters.HomeworkSelectAdapter;
import com.iflytek.eclass.adapters.SubjectAdapter;
import com.iflytek.eclass.views.dialogs.ChooseCancelDialog;
import com.iflytek.eclass.views.dialogs.ChooseClassDialog;
import com.iflytek.eclass.views.dialogs.ChooseContactDialog;
import com.iflytek.eclass.views.dialogs.ChooseDialog;
import com.iflytek.eclass.views.dialogs.ChooseMessageDialog;
import com.iflytek.eclass.views.dialogs.ChooseTimeDialog;
import com.iflytek.eclass.views.dialogs.ContactSuccessDialog;
import com.iflytek.eclass.views.dialogs.EditDialog;
import com.iflytek.eclass.views.dialogs.EditMultiLineDialog;
import com.iflytek.eclass.views.dialogs.EvaluateLoadingDialog;
import com.iflytek.eclass.views.dialogs.HomeworkOralBookDialog;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.eclass.views.dialogs.MenuChoosingDialog;
import com.iflytek.eclass.views.dialogs.MenuDialog;
import com.iflytek.eclass.views.dialogs.MenuSelectDialog;
import com.iflytek.eclass.views.dialogs.SubjectDialog;
import com.iflytek.utilities.WheelView;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * 对话辅助类
 *
 */
public class DialogUtil {

	/**
	 * The latest picker, and also the dialog that the picker's button listeners dismiss or cancel.
	 */
	private static Dialog chooseTimeDialog = null;
	
	/**
	 * Must be an Activity, because createChooseTimeDialog casts it to read the display height.
	 */
	private static Context chooseTimeContext = null; 
	
	/**
	 * Wheels of the latest picker; the OK listener reads their selections when it is clicked.
	 */
	private static WheelView datePickView = null;
	private static WheelView hourPickView = null;
	private static WheelView minPickView = null;
	/**
	 * Number of days offered by the date wheel: today plus the next 30.
	 */
	private static final int DEADLINEDAYS =31;
	
	private static Calendar calendar;
	
	/**
	 * Wheel labels in "MM.dd E" form. Index i matches selectedDateStr[i], which holds "yyyy-MM-dd"
	 * and is the value the OK button writes out.
	 */
	private static String[] dates;
	private static String[] datesStr;
	private static String[] selectedDateStr;
	/**
	 * Two-digit labels "00" to "23" and "00" to "59"; the OK button joins the selected ones into
	 * "HH:mm".
	 */
	private static String[] hours;
	private static String[] minites;
	
	private static SimpleDateFormat dtformat;
	
	
	/**
	 * Buttons of the latest picker, replaced on each createChooseTimeDialog call.
	 */
	public static Button chooseTimeBtn = null;
	public static Button chooseTimeCancelBtn = null;
	
	private static boolean cancelBtnFalg = false;
	
	/**
	 * Only builds and titles the dialog; the caller shows it and can close it with cancelDialog.
	 */
	public static LoadingDialog createLoadingDialog(Context context,String msg){
		LoadingDialog loadingDialog = new LoadingDialog(context);
		loadingDialog.setTitle(msg);
		return loadingDialog;
	}
	public static EvaluateLoadingDialog createEvaluateLoadingDialog(Context context,String msg){
		EvaluateLoadingDialog loadingDialog = new EvaluateLoadingDialog(context);
		loadingDialog.setTitle(msg);
		return loadingDialog;
	}
	
	/**
	 * Does nothing for a null dialog and dismisses only one that is currently showing.
	 */
	public static void cancelDialog(Dialog dialog){
		if (dialog != null) {
			if (dialog.isShowing())
				dialog.dismiss();
		}
	}
	
	
	public static ChooseDialog createChooseDialog(Context context,String msg,
			String left,String right,
			OnClickListener listenerLeft,OnClickListener listenerRight){
		// Sets the title and both button labels with their listeners; the dialog is returned
		// unshown.
		ChooseDialog dialog = new ChooseDialog(context);
		dialog.setTitle(msg);
		dialog.setButtonLeft(left, listenerLeft);
		dialog.setButtonRight(right, listenerRight);
		return dialog;
	}
	
	public static MenuChoosingDialog createMenuChoosingDialog(Context context,
			String btn0,String btn1,String btn2,String btn3,
			OnClickListener listener0,OnClickListener listener1,OnClickListener listener2,OnClickListener listener3,OnClickListener cancelListener){
		// Each of the four labelled buttons gets its own listener, and a separate listener goes to
		// the cancel button.
		MenuChoosingDialog dialog = new MenuChoosingDialog(context);
		dialog.setButton0(btn0, listener0);
		dialog.setButton1(btn1, listener1);
		dialog.setButton2(btn2, listener2);
		dialog.setButton3(btn3, listener3);
		dialog.setCancelButtonListener(cancelListener);
		return dialog;
	}
	
	public static MenuDialog createMenuDialog(Context context,
			String btn0,String btn1,
			OnClickListener listener0,OnClickListener listener1,OnCancelListener cancleListener){
		MenuDialog dialog = new MenuDialog(context);
		dialog.setButton0(btn0, listener0);
		dialog.setButton1(btn1, listener1);
		// A null cancel listener is skipped rather than set.
		if(cancleListener != null){
			dialog.setOnCancelListener(cancleListener);
		}
		return dialog;
	}
	
	public static MenuSelectDialog createMenuSelectDialog(Context context,
			String btn0,String btn1,String btn2,String btn3,
			OnClickListener listener){
		MenuSelectDialog dialog = new MenuSelectDialog(context);
		dialog.setText(btn0, btn1, btn2, btn3);
		dialog.setButtonListener(listener);;
		return dialog;
	}
	
	public static EditDialog createEditDialog(Context context,String msg,
			String left,String right,
			OnClickListener listenerLeft,OnClickListener listenerRight){
		// Delegates to the seven-argument overload with no cancel listener.
		return createEditDialog(context,msg,left,right,listenerLeft,listenerRight,null);
	}
	
	public static EditDialog createEditDialog(Context context,String msg,
			String left,String right,
			OnClickListener listenerLeft,OnClickListener listenerRight,OnCancelListener cancleListener){
		EditDialog dialog = new EditDialog(context);
		dialog.setTitle(msg);
		dialog.setButtonLeft(left, listenerLeft);
		dialog.setButtonRight(right, listenerRight);
		// Unlike createMenuDialog and createEditMultiLineDialog, this sets the listener even when
		// it is null.
		dialog.setOnCancelListener(cancleListener);
		return dialog;
	}
	
	public static EditMultiLineDialog createEditMultiLineDialog(Context context,String msg,
			String left,String right,
			OnClickListener listenerLeft,OnClickListener listenerRight,OnCancelListener cancleListener){
		EditMultiLineDialog dialog = new EditMultiLineDialog(context);
		dialog.setTitle(msg);
		dialog.setButtonLeft(left, listenerLeft);
		dialog.setButtonRight(right, listenerRight);
		if(cancleListener != null){
			dialog.setOnCancelListener(cancleListener);
		}
		return dialog;
	}
	
	public static ChooseCancelDialog createChooseCancelDialog(Context context,
			OnClickListener itemClick1,OnClickListener itemClick2,OnClickListener itemClick3,
			int index){
		ChooseCancelDialog 
			dialog = new ChooseCancelDialog(context);
		dialog.setItem1ClickListener(itemClick1);
		dialog.setItem2ClickListener(itemClick2);
		dialog.setItem3ClickListener(itemClick3);
		// index is forwarded unchanged to setIndex.
		dialog.setIndex(index);
		return dialog;
	}
	
	public static ChooseMessageDialog createChooseMsgDialog(Context context,
			OnClickListener systemClick,OnClickListener photoClick,OnClickListener cameraClick){
		ChooseMessageDialog  
			dialog = new ChooseMessageDialog (context);
		dialog.setItem1ClickListener(systemClick);
		dialog.setItem2ClickListener(photoClick);
		dialog.setItem3ClickListener(cameraClick);;
		return dialog;
	}
	
	public static ChooseContactDialog createChooseContactDialog(Context context,OnClickListener callClick,OnClickListener smsClick, String phoneNum){
		ChooseContactDialog  
			dialog = new ChooseContactDialog (context,phoneNum);
		dialog.setItem1ClickListener(callClick);
		dialog.setItem2ClickListener(smsClick);
		return dialog;
	}
	/**
	 * @param flag true：可设置为无截止时间, false：取消按钮不可点击
	 */
	public static void createChooseTimeDialog(final Context context,
							final LinearLayout ll,
							final TextView date,
							final TextView time,
							boolean flag){
		
		// Stored in a static field; the listener wiring below is what acts on flag.
		cancelBtnFalg = flag;
		
		chooseTimeDialog = new Dialog(context,R.style.transparentFrameWindowStyle);
		chooseTimeDialog.setContentView(R.layout.homework_choose_deadline_two);
		
		chooseTimeCancelBtn = (Button) chooseTimeDialog.findViewById(R.id.cancel_btn);
		// With flag true, cancelling clears the date text, puts the no-time string resource into
		// the time text and cancels the dialog. With flag false the button gets no listener, is
		// made unclickable and gets a different background.
		if(flag){
			chooseTimeCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					date.setText("");
					time.setText(context.getResources().getString(R.string.homework_arrange_no_time));
					chooseTimeDialog.cancel();
				}
			});
		}else{
			chooseTimeCancelBtn.setClickable(false);
			chooseTimeCancelBtn.setBackgroundResource(R.drawable.bg_camera_cancel_selector);
		}
		
		// Tapping outside or pressing Back closes the picker without writing to the TextViews;
		// only the two button listeners write them.
		chooseTimeDialog.setCanceledOnTouchOutside(true);
		chooseTimeDialog.setCancelable(true);
		
		datePickView = (WheelView)chooseTimeDialog.findViewById(R.id.date);
		hourPickView = (WheelView)chooseTimeDialog.findViewById(R.id.hour);
		minPickView = (WheelView)chooseTimeDialog.findViewById(R.id.min);
		
		chooseTimeBtn = (Button)chooseTimeDialog.findViewById(R.id.ok_btn);
		chooseTimeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Makes ll visible, then writes the chosen date and "HH:mm", for example "22:00"
				// for the default hour and minute.
				ll.setVisibility(View.VISIBLE);
				Calendar mCalendar = Calendar.getInstance();
				mCalendar.setTimeInMillis(System.currentTimeMillis());
				// The year comes from the selected entry, not from the current clock,
				// because selectedDateStr holds yyyy-MM-dd.
				date.setText(selectedDateStr[datePickView.getSeletedIndex()]);
				time.setText(hourPickView.getSeletedItem()+":"+minPickView.getSeletedItem());
				chooseTimeDialog.dismiss();
			}
		});
		
		// A fresh Calendar at the current time; the loop below advances it in place.
		calendar = Calendar.getInstance();
	    dates = new String[DEADLINEDAYS];
	    datesStr = new String[DEADLINEDAYS];
	    selectedDateStr = new String[DEADLINEDAYS];
	    hours = new String[24];
	    minites = new String[60];
	    
	    dtformat = new SimpleDateFormat("MM.dd E");
	    SimpleDateFormat sdtformat = new SimpleDateFormat("MM-dd");
	    SimpleDateFormat selectedFormat = new SimpleDateFormat("yyyy-MM-dd");
	    
	    for(int i = 0;i<DEADLINEDAYS;i++) {
	    	// Adds 0 on the first pass and 1 after that, cumulatively, so index 0 is today and
	    	// index 30 is 30 days later.
	    	calendar.add(Calendar.DAY_OF_MONTH, i == 0 ? 0 : 1);
	    	dates[i]= dtformat.format(calendar.getTime()) ;
	    	datesStr[i] = sdtformat.format(calendar.getTime());
	    	selectedDateStr[i] = selectedFormat.format(calendar.getTime());
	    }

	    for(int i = 0; i < 24;i++){
	    	// Zero-pads single digits, so 7 becomes "07".
	    	hours[i] = (i<10?"0":"")+i+"";
	    }
	    for(int j = 0;j<60;j++){
	    	minites[j] = (j<10?"0":"")+j+"";
	    }
	    // Default selection is index 0, which is today.
	    datePickView.iPos = 0;
	    datePickView.setSeletion(0);
	    datePickView.setItems(Arrays.asList(dates));
	    
	    int h = 22;
	    // Because hours[i] is the padded form of i, hour 22 is found at index 22; minute 0 below
	    // is found at index 0.
	    int hourSelectedIndex = Arrays.asList(hours).indexOf((h<10?"0":"")+h+"");
	    hourPickView.iPos = hourSelectedIndex;
	    hourPickView.setSeletion(hourSelectedIndex);
	    hourPickView.setItems(Arrays.asList(hours));
	    
	    int m = 0;
	    int minSelectedIndex = Arrays.asList(minites).indexOf((m<10?"0":"")+m+"");
	    minPickView.iPos = minSelectedIndex;
	    minPickView.setSeletion(minSelectedIndex);
	    minPickView.setItems(Arrays.asList(minites));
	    
	    chooseTimeContext = context;
	    
	    // Sets y to the full display height, with full width and wrapped height, and applies these
	    // attributes before the dialog is shown.
	    Window window = chooseTimeDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = ((Activity) chooseTimeContext).getWindowManager().getDefaultDisplay()
				.getHeight();
		// 设置窗口的大小
		wl.width = WindowManager.LayoutParams.FILL_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		chooseTimeDialog.onWindowAttributesChanged(wl);
		chooseTimeDialog.show();
	}
	
	/**
	 * Returns the dialog unshown. cancelFlag, title, hour, minute and isToday go straight to the
	 * ChooseTimeDialog constructor.
	 */
	public static ChooseTimeDialog createChooseTimeDialog(Context context,
					OnClickListener leftListener,
					OnClickListener rightListener,
					boolean cancelFlag,
					String title,int hour,int minute,boolean isToday){
		 
		ChooseTimeDialog dialog = new ChooseTimeDialog(context,cancelFlag,title,hour,minute,isToday);
		dialog.setButtonLeftListener(leftListener);
		dialog.setButtonRightListener(rightListener);
		return dialog;
	}
	
	public static ChooseClassDialog createChooseClassDialog(Context context,ChooseClassAdapter adapter,
					OnClickListener leftListener,OnClickListener rightListener){
		// The adapter goes to the constructor, and the two listeners go to the left and right
		// buttons.
		ChooseClassDialog dialog = new ChooseClassDialog(context,adapter);
		dialog.setButtonLeftClickListener(leftListener);
		dialog.setButtonRightClickListener(rightListener);
		return dialog;
	}
	
	public static SubjectDialog createSubjectDialog(Context context,SubjectAdapter adapter){
		SubjectDialog dialog = new SubjectDialog(context,adapter);
		return dialog;
	}
	
	public static ContactSuccessDialog createContSuccessDialog(Context context,OnClickListener closeClickListener,OnClickListener shareClickListener){
		ContactSuccessDialog dialog = new ContactSuccessDialog(context);
		dialog.setButtonClose(closeClickListener);
		dialog.setButtonShare(shareClickListener);
		return dialog;
	}

	public static HomeworkOralBookDialog createBookSelectDialog(Context context, HomeworkSelectAdapter selectAdapter,
			OnClickListener closeClickListener, OnClickListener shareClickListener, OnClickListener gradeListener, OnClickListener volumeListener, OnClickListener editionListener) {
		// shareClickListener is wired to the dialog's sure button, and the grade, volume and
		// edition listeners to their own buttons.
		HomeworkOralBookDialog dialog = new 
				HomeworkOralBookDialog(context, selectAdapter);
		dialog.setButtonClose(closeClickListener);
		dialog.setButtonSure(shareClickListener);
		dialog.setButtonGrade(gradeListener);
		dialog.setButtonVolume(volumeListener);
		dialog.setButtonEdition(editionListener);
		return dialog;
	}

}
