/*
 * Shows the sub-questions of one composite answer-card question as rows of up to six option boxes.
 * Students can pick answers in these rows, or the rows show the graded result. init creates the
 * inner adapter and must run before onGetView, which stores the display mode and the parent
 * question and hands the children to the adapter. Each bind decides single or multiple choice,
 * shows as many boxes as the item has options, then either wires clicks or locks the boxes and
 * shows a right or wrong mark. A click flips entries in the student's answer list in place and
 * rebinds all rows.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.GeneralAdapter;
import com.iflytek.GeneralViewHolder;
import com.iflytek.eclass.databody.CardBaseQuestionData;
import com.iflytek.eclass.databody.CardChoiceData;
import com.iflytek.eclass.databody.CardComplexData;
import com.iflytek.eclass.databody.CardMultiChoiceData;
import com.iflytek.eclass.databody.ListUtils;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.utilities.MyListView;

import java.util.ArrayList;

public class MyCardListView extends MyListView {

	public MyCardListView(Context context) {
		super(context);
	}

	public MyCardListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyCardListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Display mode read at each bind: 1 means the student can still choose, and any other value
	 * shows the graded view with locked boxes.
	 */
	private int state;
	/**
	 * Parent question; only its question index is read, to build the row labels.
	 */
	private CardComplexData cardComplexData;
	private Adapter adapter;

	/**
	 * Must run before onGetView, which dereferences adapter.
	 */
	public void init() {
		adapter = new Adapter(getContext());
		setAdapter(adapter);
	}
	
	/**
	 * Mode and parent are assigned before the children reach the adapter, so rows bound from that
	 * data read the new mode and question index.
	 */
	public void onGetView(CardComplexData cardComplexData, int state){
		this.state = state;
		this.cardComplexData = cardComplexData;
		adapter.setData(cardComplexData.getMyChildren());
	}
	
	/**
	 * Binds one CardBaseQuestionData per row. Every branch assumes the checks container has at
	 * least six children and each student answer list at least six entries, because the loops
	 * index 0 to 5 without checking sizes.
	 */
	private class Adapter extends GeneralAdapter<CardBaseQuestionData>{

		public Adapter(Context context) {
			super(context, R.layout.homework_card_item_choice_row);
		}
		
		/**
		 * Single-choice click clears every entry but the clicked one and toggles that one, so at
		 * most one stays true. Example: with [F,T,F,F,F,F], clicking 2 gives [F,F,T,F,F,F];
		 * clicking 2 again gives all false.
		 */
		private void changeChoice(int position,ArrayList<Boolean> anwserList){
			for (int i = 0; i < 6; i++) {
				if(i != position){
					anwserList.set(i, false);
				}else{
					if(anwserList.get(i)){
						anwserList.set(i, false);
					}else{
						anwserList.set(i, true);
					}
				}
			}
			// Rebinds every row so the box backgrounds follow the changed list.
			notifyDataSetChanged();
		}
		
		/**
		 * Multiple-choice click flips only the clicked entry and leaves the other picks as they
		 * are.
		 */
		private void changeMultiChoice(int position,ArrayList<Boolean> anwserList){
			if(anwserList.get(position)){
				anwserList.set(position, false);
			}else{
				anwserList.set(position, true);
			}
			notifyDataSetChanged();
		}

		@Override
		public void loadDataForViews(GeneralViewHolder holder, int position) {
			final TextView id = (TextView) holder.getViewById(R.id.id);
			final TextView check1 = (TextView) holder.getViewById(R.id.check1);
			final TextView check2 = (TextView) holder.getViewById(R.id.check2);
			final TextView check3 = (TextView) holder.getViewById(R.id.check3);
			final TextView check4 = (TextView) holder.getViewById(R.id.check4);
			final TextView check5 = (TextView) holder.getViewById(R.id.check5);
			final TextView check6 = (TextView) holder.getViewById(R.id.check6);
			final TextView tip = (TextView) holder.getViewById(R.id.tip);
			final ImageView result = (ImageView) holder.getViewById(R.id.result);
			final TextView answer = (TextView) holder.getViewById(R.id.answer);
			final LinearLayout checks = (LinearLayout) holder.getViewById(R.id.checks);
			
			CardBaseQuestionData bean = data.get(position);
			// 1: single choice, 2: multiple choice
			int type = 1;
			// Multiple choice needs both the multi-choice type and more than one correct answer; a
			// multi-choice item with zero or one correct answer is drawn as single choice.
			if (bean instanceof CardMultiChoiceData) {
				if (!ListUtils.isEmpty(((CardMultiChoiceData) bean).correctAnwserList)
						&& ((CardMultiChoiceData) bean).correctAnwserList.size() > 1){
					type = 2;
				}
			}
			
			if(type == 1){
				final CardChoiceData ccd = (CardChoiceData) bean;
				// Label is the parent index plus one, a dot, then the row position plus one:
				// question index 2 at row 0 reads 3.1.
				id.setText(""+(cardComplexData.getQuestionIndex()+1)+"."+(position+1));
				check6.setVisibility(View.GONE);
				check5.setVisibility(View.GONE);
				check4.setVisibility(View.GONE);
				check3.setVisibility(View.GONE);
				check2.setVisibility(View.GONE);
				check1.setVisibility(View.GONE);
				// Cases have no break, so each shows its own box and all lower ones: optionNum 4
				// shows boxes 4 down to 1. A value outside 1 to 6 leaves all boxes hidden after
				// the resets above.
				switch (ccd.optionNum) {
				case 6:
					check6.setVisibility(View.VISIBLE);
				case 5:
					check5.setVisibility(View.VISIBLE);
				case 4:
					check4.setVisibility(View.VISIBLE);
				case 3:
					check3.setVisibility(View.VISIBLE);
				case 2:
					check2.setVisibility(View.VISIBLE);
				case 1:
					check1.setVisibility(View.VISIBLE);
				default:
					break;
				}
				// Answering mode: no tip or result is shown, and each box takes clicks.
				if(state == 1){
					tip.setVisibility(View.GONE);
					answer.setVisibility(View.GONE);
					result.setVisibility(View.GONE);
					
					for (int i = 0; i < 6; i++) {
						// Rows are recycled, so clickability, background and listener are set
						// again on every bind.
						checks.getChildAt(i).setClickable(true);
						if(ccd.studentAnwserList.get(i)){
							checks.getChildAt(i).setBackgroundResource(R.drawable.homework_card_item_selected);
						}else{
							checks.getChildAt(i).setBackgroundResource(R.drawable.homework_card_item_normal);
						}
						final int checkpos = i;
						checks.getChildAt(i).setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								LogUtil.createEventLog();
								changeChoice(checkpos, ccd.studentAnwserList);
							}
						});
					}
				}else{
					// Result 0 shows no feedback, 1 shows the right mark, and 2 shows the wrong
					// mark plus the correct answer text; other values hide all three.
					switch (ccd.checkResult) {
					case 0:
						tip.setVisibility(View.GONE);
						answer.setVisibility(View.GONE);
						result.setVisibility(View.GONE);
						break;
					case 1:
						tip.setVisibility(View.GONE);
						answer.setVisibility(View.GONE);
						result.setVisibility(View.VISIBLE);
						answer.setText(ccd.getCorrectAnwserString());
						result.setBackgroundResource(R.drawable.answersheet_right);
						break;
					case 2:
						tip.setVisibility(View.GONE);
						answer.setVisibility(View.VISIBLE);
						result.setVisibility(View.VISIBLE);
						answer.setText(ccd.getCorrectAnwserString());
						result.setBackgroundResource(R.drawable.answersheet_wrong);
						break;
					default:
						tip.setVisibility(View.GONE);
						answer.setVisibility(View.GONE);
						result.setVisibility(View.GONE);
						break;
					}
					// Graded view: boxes show the saved picks but have clicks disabled.
					for (int i = 0; i < 6; i++) {
						checks.getChildAt(i).setClickable(false);
						if(ccd.studentAnwserList.get(i)){
							checks.getChildAt(i).setBackgroundResource(R.drawable.homework_card_item_selected);
						}else{
							checks.getChildAt(i).setBackgroundResource(R.drawable.homework_card_item_normal);
						}
					}
				}
			}else {
				final CardMultiChoiceData cmcd = (CardMultiChoiceData) bean;
				id.setText(""+(cardComplexData.getQuestionIndex()+1)+"."+(position+1));
				check6.setVisibility(View.GONE);
				check5.setVisibility(View.GONE);
				check4.setVisibility(View.GONE);
				check3.setVisibility(View.GONE);
				check2.setVisibility(View.GONE);
				check1.setVisibility(View.GONE);
				switch (cmcd.optionNum) {
				case 6:
					check6.setVisibility(View.VISIBLE);
				case 5:
					check5.setVisibility(View.VISIBLE);
				case 4:
					check4.setVisibility(View.VISIBLE);
				case 3:
					check3.setVisibility(View.VISIBLE);
				case 2:
					check2.setVisibility(View.VISIBLE);
				case 1:
					check1.setVisibility(View.VISIBLE);
				default:
					break;
				}
				// Unlike single choice, the tip is shown while answering.
				if(state == 1){
					tip.setVisibility(View.VISIBLE);
					answer.setVisibility(View.GONE);
					result.setVisibility(View.GONE);
					
					for (int i = 0; i < 6; i++) {
						checks.getChildAt(i).setClickable(true);
						if(cmcd.studentAnwserList.get(i)){
							checks.getChildAt(i).setBackgroundResource(R.drawable.homework_card_item_selected);
						}else{
							checks.getChildAt(i).setBackgroundResource(R.drawable.homework_card_item_normal);
						}
						final int checkpos = i;
						checks.getChildAt(i).setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								LogUtil.createEventLog();
								changeMultiChoice(checkpos,cmcd.studentAnwserList);
							}
						});
					}
				}else{
					// Same mapping as single choice, except that result 0 keeps the tip visible.
					switch (cmcd.checkResult) {
					case 0:
						tip.setVisibility(View.VISIBLE);
						answer.setVisibility(View.GONE);
						result.setVisibility(View.GONE);
						break;
					case 1:
						tip.setVisibility(View.GONE);
						answer.setVisibility(View.GONE);
						result.setVisibility(View.VISIBLE);
						answer.setText(cmcd.getCorrectAnwserString());
						result.setBackgroundResource(R.drawable.answersheet_right);
						break;
					case 2:
						tip.setVisibility(View.GONE);
						answer.setVisibility(View.VISIBLE);
						result.setVisibility(View.VISIBLE);
						answer.setText(cmcd.getCorrectAnwserString());
						result.setBackgroundResource(R.drawable.answersheet_wrong);
						break;
					// Other results hide tip, answer and result.
					default:
						tip.setVisibility(View.GONE);
						answer.setVisibility(View.GONE);
						result.setVisibility(View.GONE);
						break;
					}
					for (int i = 0; i < 6; i++) {
						checks.getChildAt(i).setClickable(false);
						if(cmcd.studentAnwserList.get(i)){
							checks.getChildAt(i).setBackgroundResource(R.drawable.homework_card_item_selected);
						}else{
							checks.getChildAt(i).setBackgroundResource(R.drawable.homework_card_item_normal);
						}
					}
				}
			}
		}
	}
}
