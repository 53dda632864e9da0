/*
 * Fills the legend under an appraisal pie chart. There is one group for praise and one for
 * criticism, and each has up to three named rows plus an "other" row. It also hands the count for
 * each slice to a PieViewCallBack, so the caller can draw the chart. Every row is looked up once
 * when the view is built, and loadPieView then sets visibility and text from an AppraiseGetModel.
 * When the model's total is zero or less, both groups are hidden and callBackNone is called
 * instead.
 */
package com.iflytek.eclass.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.models.AppraiseGetModel;
import com.iflytek.eclass.models.AppraiseStatisticModel;

import java.util.ArrayList;

public class PieDataView extends LinearLayout {

	/**
	 * Praise group: three rows for the top entries, one "other" row, and the container that holds
	 * the whole group.
	 */
	private LinearLayout posTop1_lay,posTop2_lay,posTop3_lay,posOther_lay,posTop_lay;
	private TextView posTop1_tv,posTop2_tv,posTop3_tv,posOther_tv;
	
	/**
	 * Criticism group, laid out the same way as the praise group.
	 */
	private LinearLayout negTop1_lay,negTop2_lay,negTop3_lay,negOther_lay,negTop_lay;
	private TextView negTop1_tv,negTop2_tv,negTop3_tv,negOther_tv;
	
	public PieDataView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}
	
	public PieDataView(Context context, AttributeSet attrs, int defStyle){
		super(context,attrs,defStyle);
		initViews(context);
	}
	
	private void initViews(Context context){
		inflate(context, R.layout.load_pie_bottom, this);
		
		posTop1_lay = (LinearLayout) findViewById(R.id.posTop1_lay);
		posTop2_lay = (LinearLayout) findViewById(R.id.posTop2_lay);
		posTop3_lay = (LinearLayout) findViewById(R.id.posTop3_lay);
		posOther_lay = (LinearLayout) findViewById(R.id.posOther_lay);
		posTop_lay = (LinearLayout) findViewById(R.id.positive_lay);
		
		posTop1_tv = (TextView) findViewById(R.id.posTop1_tv);
		posTop2_tv = (TextView) findViewById(R.id.posTop2_tv);
		posTop3_tv = (TextView) findViewById(R.id.posTop3_tv);
		posOther_tv = (TextView) findViewById(R.id.posOther_tv);

		negTop1_lay = (LinearLayout) findViewById(R.id.negTop1_lay);
		negTop2_lay = (LinearLayout) findViewById(R.id.negTop2_lay);
		negTop3_lay = (LinearLayout) findViewById(R.id.negTop3_lay);
		negOther_lay = (LinearLayout) findViewById(R.id.negother_lay);
		negTop_lay = (LinearLayout) findViewById(R.id.negtive_lay);
		
		negTop1_tv = (TextView) findViewById(R.id.negTop1_tv);
		negTop2_tv = (TextView) findViewById(R.id.negTop2_tv);
		negTop3_tv = (TextView) findViewById(R.id.negTop3_tv);
		negOther_tv = (TextView) findViewById(R.id.negOther_tv);
		
	}
	/*
	 * 最多显示三项，其余合并显示为“其他”
	 * 传入的数据要整理成三项实际数据加一项“其他”
	 */
	public void loadPieView(AppraiseGetModel appraiseGetModel,final PieViewCallBack callBack){
		
		// Slice counts for the callback. The praise list holds the top counts in list order
		// followed by the other count. The criticism list holds the other count first and then the
		// top counts in reverse order.
		final 	ArrayList<Integer> positiveTopNum3 = new ArrayList<Integer>();
		 	
		final 	ArrayList<Integer> negtiveTopNum3 = new ArrayList<Integer>();
		
		if(appraiseGetModel.getTotal()>0){
			// These casts require getAppraiseTop and getCriticizeTop to return ArrayList
			// instances. Each row is formatted with the string resource, passing the name and then
			// the count.
			ArrayList<AppraiseStatisticModel> positiveTop3 = (ArrayList<AppraiseStatisticModel>) appraiseGetModel.getAppraiseTop();
			ArrayList<AppraiseStatisticModel> negtiveTop3 = (ArrayList<AppraiseStatisticModel>) appraiseGetModel.getCriticizeTop();
			int positivetop3number = 0;
			int negtivetop3number = 0;
			String text;
			String pretext = getResources().getString(R.string.archive_pieview_ceontent);
			// Each case shows the group and fills that many rows in list order. The other row is
			// hidden here and is set again only after the sum below. A list with more than three
			// entries matches no case, so its rows keep the visibility and text they had.
			switch(positiveTop3.size()){
			case 0:
				 posTop_lay.setVisibility(View.GONE);
				break;
			case 1:
				posTop_lay.setVisibility(View.VISIBLE);
				posTop1_lay.setVisibility(View.VISIBLE);
				 text = String.format(pretext, positiveTop3.get(0).getAppraiseName(),positiveTop3.get(0).getTotalItem());
				posTop1_tv.setText(text);
				
				posTop2_lay.setVisibility(View.GONE);
				posTop3_lay.setVisibility(View.GONE);
				posOther_lay.setVisibility(View.GONE);
				
				break;
			case 2:
				posTop_lay.setVisibility(View.VISIBLE);
				posTop1_lay.setVisibility(View.VISIBLE);
				 text = String.format(pretext, positiveTop3.get(0).getAppraiseName(),positiveTop3.get(0).getTotalItem());
				posTop1_tv.setText(text);
				
				posTop2_lay.setVisibility(View.VISIBLE);
				 text = String.format(pretext, positiveTop3.get(1).getAppraiseName(),positiveTop3.get(1).getTotalItem());
				posTop2_tv.setText(text);

				
				posTop3_lay.setVisibility(View.GONE);
				posOther_lay.setVisibility(View.GONE);
				
				break;
			case 3:
				posTop_lay.setVisibility(View.VISIBLE);
				posTop1_lay.setVisibility(View.VISIBLE);
				 text = String.format(pretext, positiveTop3.get(0).getAppraiseName(),positiveTop3.get(0).getTotalItem());
				posTop1_tv.setText(text);
				
				posTop2_lay.setVisibility(View.VISIBLE);
				 text = String.format(pretext, positiveTop3.get(1).getAppraiseName(),positiveTop3.get(1).getTotalItem());
				posTop2_tv.setText(text);

				posTop3_lay.setVisibility(View.VISIBLE);
				 text = String.format(pretext, positiveTop3.get(2).getAppraiseName(),positiveTop3.get(2).getTotalItem());
				posTop3_tv.setText(text);

				
				posOther_lay.setVisibility(View.GONE);

				break;
			}
		
		

		switch(negtiveTop3.size()){
		case 0:
			negTop_lay.setVisibility(View.GONE);
			break;
		case 1:
			negTop_lay.setVisibility(View.VISIBLE);
			negTop1_lay.setVisibility(View.VISIBLE);
			text = String.format(pretext, negtiveTop3.get(0).getAppraiseName(),negtiveTop3.get(0).getTotalItem());
			negTop1_tv.setText(text);
			
			negTop2_lay.setVisibility(View.GONE);
			negTop3_lay.setVisibility(View.GONE);
			negOther_lay.setVisibility(View.GONE);

			break;
		case 2:
			negTop_lay.setVisibility(View.VISIBLE);
			negTop1_lay.setVisibility(View.VISIBLE);
			text = String.format(pretext, negtiveTop3.get(0).getAppraiseName(),negtiveTop3.get(0).getTotalItem());
			negTop1_tv.setText(text);
			
			negTop2_lay.setVisibility(View.VISIBLE);
			text = String.format(pretext, negtiveTop3.get(1).getAppraiseName(),negtiveTop3.get(1).getTotalItem());
			negTop2_tv.setText(text);

			negTop3_lay.setVisibility(View.GONE);
			negOther_lay.setVisibility(View.GONE);

			break;
		case 3:
			negTop_lay.setVisibility(View.VISIBLE);
			negTop1_lay.setVisibility(View.VISIBLE);
			text = String.format(pretext, negtiveTop3.get(0).getAppraiseName(),negtiveTop3.get(0).getTotalItem());
			negTop1_tv.setText(text);
			
			negTop2_lay.setVisibility(View.VISIBLE);
			text = String.format(pretext, negtiveTop3.get(1).getAppraiseName(),negtiveTop3.get(1).getTotalItem());
			negTop2_tv.setText(text);

			negTop3_lay.setVisibility(View.VISIBLE);
			text = String.format(pretext, negtiveTop3.get(2).getAppraiseName(),negtiveTop3.get(2).getTotalItem());
			negTop3_tv.setText(text);

			negOther_lay.setVisibility(View.GONE);

			break;
		}
		// Adds up the top praise counts; whatever getAppraiseNum has beyond that sum becomes the
		// "other" slice.
		for(int i=0 ;i<positiveTop3.size();i++){
			positiveTopNum3.add((int) positiveTop3.get(i).getTotalItem());

			positivetop3number+=positiveTop3.get(i).getTotalItem();
		}

		// Only a positive remainder shows the other row. With 20 praises and top counts 8, 5 and 3
		// the sum is 16, the other row reads 4, and the praise list becomes 8, 5, 3, 4. A
		// remainder of zero or less hides the row and adds no slice.
		if(appraiseGetModel.getAppraiseNum() - positivetop3number > 0){
			posOther_lay.setVisibility(View.VISIBLE);
			int otherNum=(int) (appraiseGetModel.getAppraiseNum() - positivetop3number);
			text = String.format(pretext, "其他", otherNum);
			posOther_tv.setText(text);
			positiveTopNum3.add(otherNum);

		}else{
			posOther_lay.setVisibility(View.GONE);
		}
		
		//negTopSum count
		for(int i= negtiveTop3.size()-1 ; i>=0 ;i--){
			// Sums the top criticism counts; the order of the walk does not change the total.
			negtivetop3number+=negtiveTop3.get(i).getTotalItem();
		}
		//negOtherSum count
		if(appraiseGetModel.getCiticizeNum() - negtivetop3number > 0){
			// Same remainder rule as praise, applied to getCiticizeNum, but here the other count
			// enters the list before any top count.
			negOther_lay.setVisibility(View.VISIBLE);
			int otherNum=(int) (appraiseGetModel.getCiticizeNum() - negtivetop3number);
			text = String.format(pretext, "其他", otherNum);
			negOther_tv.setText(text);
			negtiveTopNum3.add(otherNum);
		}else{
			negOther_lay.setVisibility(View.GONE);
		}
		
		
		
		// Top counts are appended last to first after any other slice. With 10 criticisms and top
		// counts 5 and 2, the other row reads 3 and the list handed on is 3, 2, 5.
		for(int i = negtiveTop3.size()-1 ;i>=0;i--){
			negtiveTopNum3.add((int) negtiveTop3.get(i).getTotalItem());
		}
		// Runs on the caller's thread before loadPieView returns, and gets both lists even when
		// one is empty.
		callBack.callBack(positiveTopNum3,negtiveTopNum3);
		

		}else{
			// With no appraisals at all, both groups are hidden and no slice lists are built.
			negTop_lay.setVisibility(View.GONE);
			posTop_lay.setVisibility(View.GONE);
			callBack.callBackNone();
		}
	}
	
	/**
	 * Gets the slice counts when the model has appraisals, or callBackNone when its total is not
	 * positive.
	 */
	public interface PieViewCallBack{
		
	 void callBack(ArrayList<Integer> positiveNums, ArrayList<Integer> negativeNums);
	 void callBackNone();
	}

	/**
	 * Hides both groups without touching the rows or calling back.
	 */
	public void setPosNegVisibility() {
		negTop_lay.setVisibility(View.GONE);
		posTop_lay.setVisibility(View.GONE);
	}

}
