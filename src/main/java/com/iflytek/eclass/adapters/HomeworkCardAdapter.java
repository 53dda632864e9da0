/*
 * Binds a list of answer-card questions to ListView rows, picking a row layout from each item's
 * type code: single choice, multiple choice, true/false, subjective (text plus pictures or
 * attachments), and composite questions handed to a nested list view. A shared state integer
 * decides how rows behave: 1 makes them editable, and 3 or 4 also show grades for subjective
 * questions. While editing, clicks change the answer objects held in the caller's list in place
 * and then call notifyDataSetChanged, so getView redraws every visible row from that data. Grade
 * clicks in state 3 are forwarded to the hosting activity. Holders kept in each row's tag let
 * recycled rows skip findViewById, so each bind must reset the visibility and backgrounds it
 * relies on.
 */
package com.iflytek.eclass.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.databody.CardBaseQuestionData;
import com.iflytek.eclass.databody.CardChoiceData;
import com.iflytek.eclass.databody.CardComplexData;
import com.iflytek.eclass.databody.CardJudgmentData;
import com.iflytek.eclass.databody.CardMultiChoiceData;
import com.iflytek.eclass.databody.CardSubjectiveData;
import com.iflytek.eclass.models.DataForAnswerCard;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.views.HomeworkCardActivity;
import com.iflytek.eclass.views.commenviews.CommonAttachView;
import com.iflytek.utilities.ABTextUtil;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.TransDataManager;

import java.util.ArrayList;

/**
 * 作业卡页面的listview适配器
 */
public class HomeworkCardAdapter extends BaseAdapter {
	/**
	 * Count of row layouts reported to the ListView; it must stay greater than the highest TYPE_
	 * value that getItemViewType can return, because recycling keeps one pool per type index.
	 */
	final int VIEW_TYPE = 6; // 类型总数
	/**
	 * Fallback type for any item whose getType() is not 1 to 5; getView has no holder or layout
	 * branch for it.
	 */
	final int TYPE_0 = 0;
	final int TYPE_1 = 1;
	final int TYPE_2 = 2;
	final int TYPE_3 = 3;
	final int TYPE_4 = 4;
	final int TYPE_5 = 5;

    /**
     * Built once from the constructor's context and reused for every inflation.
     */
    private LayoutInflater mInflater;
    
    /**
     * Stored by reference, not copied, so the answer edits made by the change methods are seen by
     * whoever owns this list.
     */
    private ArrayList<CardBaseQuestionData> list;

    private EClassApplication app;
    private Context context;
    
    /**
     * 1 means editing; 3 and 4 show grading for subjective rows; any other value shows the
     * read-only result view.
     */
    private int state = 0;
    
    /**
     * The context must belong to an EClassApplication, or the cast on the application context
     * throws ClassCastException. In state 3 it must also be a HomeworkCardActivity, because
     * changeApprise casts it.
     */
    public HomeworkCardAdapter(Context context, ArrayList<CardBaseQuestionData> list, int state) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
        this.app = (EClassApplication) context.getApplicationContext();
        this.state = state;
    }
    
    @Override 
    public int getItemViewType(int position) { 
      // Item types 1 to 5 map to the type constant of the same number and anything else maps to
      // TYPE_0. For example, getType() == 3 gives TYPE_3 and getType() == 7 gives TYPE_0.
      return list.get(position).getType() == 1 ? TYPE_1 : list.get(position).getType() == 2 ? TYPE_2 : 
    	  list.get(position).getType() == 3 ? TYPE_3 : list.get(position).getType() == 4 ? TYPE_4 : 
    	  list.get(position).getType() == 5 ? TYPE_5 : TYPE_0; 
    } 
    
    @Override 
    public int getViewTypeCount() { 
      return VIEW_TYPE; 
    } 

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CardBaseQuestionData getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id changes whenever items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	// The ListView hands back a convertView only from the pool of this same type, so casting
    	// its tag to the matching holder below is valid.
    	final int type = getItemViewType(position);
    	ViewHolder1 view1 = null;
    	ViewHolder2 view2 = null;
    	ViewHolder3 view3 = null;
    	ViewHolder4 view4 = null;
    	ViewHolder5 view5 = null;
        
        if (convertView == null) {
            switch (type) {
            case TYPE_1:
                // Single choice and multiple choice use the same layout but separate holder
                // classes, so their rows are pooled apart by type.
                convertView = mInflater.inflate(R.layout.homework_card_item_choice, parent, false);
                view1 = new ViewHolder1();
                view1.id = (TextView) convertView.findViewById(R.id.id);
                view1.check1 = (TextView) convertView.findViewById(R.id.check1);
                view1.check2 = (TextView) convertView.findViewById(R.id.check2);
                view1.check3 = (TextView) convertView.findViewById(R.id.check3);
                view1.check4 = (TextView) convertView.findViewById(R.id.check4);
                view1.check5 = (TextView) convertView.findViewById(R.id.check5);
                view1.check6 = (TextView) convertView.findViewById(R.id.check6);
                // The list order matches check1 to check6, so index i in checks lines up with
                // index i in the item's studentAnwserList.
                view1.checks = new ArrayList<TextView>();
                view1.checks.add(view1.check1);
                view1.checks.add(view1.check2);
                view1.checks.add(view1.check3);
                view1.checks.add(view1.check4);
                view1.checks.add(view1.check5);
                view1.checks.add(view1.check6);
                view1.tip = (TextView) convertView.findViewById(R.id.tip);
                view1.result = (ImageView) convertView.findViewById(R.id.result);
                view1.answer = (TextView) convertView.findViewById(R.id.answer);
                convertView.setTag(view1);
            	break;
            case TYPE_2:
                convertView = mInflater.inflate(R.layout.homework_card_item_choice, parent, false);
                view2 = new ViewHolder2();
                view2.id = (TextView) convertView.findViewById(R.id.id);
                view2.check1 = (TextView) convertView.findViewById(R.id.check1);
                view2.check2 = (TextView) convertView.findViewById(R.id.check2);
                view2.check3 = (TextView) convertView.findViewById(R.id.check3);
                view2.check4 = (TextView) convertView.findViewById(R.id.check4);
                view2.check5 = (TextView) convertView.findViewById(R.id.check5);
                view2.check6 = (TextView) convertView.findViewById(R.id.check6);
                view2.checks = new ArrayList<TextView>();
                view2.checks.add(view2.check1);
                view2.checks.add(view2.check2);
                view2.checks.add(view2.check3);
                view2.checks.add(view2.check4);
                view2.checks.add(view2.check5);
                view2.checks.add(view2.check6);
                view2.tip = (TextView) convertView.findViewById(R.id.tip);
                view2.result = (ImageView) convertView.findViewById(R.id.result);
                view2.answer = (TextView) convertView.findViewById(R.id.answer);
                convertView.setTag(view2);
            	break;
            case TYPE_3:
                // The judgment layout has only two option views, checktrue and checkfalse, with no
                // option count.
                convertView = mInflater.inflate(R.layout.homework_card_item_judgment, parent, false);
                view3 = new ViewHolder3();
                view3.id = (TextView) convertView.findViewById(R.id.id);
                view3.checktrue = (TextView) convertView.findViewById(R.id.checktrue);
                view3.checkfalse = (TextView) convertView.findViewById(R.id.checkfalse);
                view3.result = (ImageView) convertView.findViewById(R.id.result);
                view3.answer = (TextView) convertView.findViewById(R.id.answer);
                convertView.setTag(view3);
            	break;
            case TYPE_4:
                convertView = mInflater.inflate(R.layout.homework_card_item_subjective, parent, false);
                view4 = new ViewHolder4();
                view4.textViewAnswer = (TextView) convertView.findViewById(R.id.question_answer);
                view4.id = (TextView) convertView.findViewById(R.id.id);
                view4.picgrid = (MyGridView) convertView.findViewById(R.id.picgrid);
                view4.attach_layout = (CommonAttachView) convertView.findViewById(R.id.attach_layout);
                view4.result = (ImageView) convertView.findViewById(R.id.result);
                view4.resultButton = (TextView) convertView.findViewById(R.id.resultbutton);
            	view4.comment = (TextView) convertView.findViewById(R.id.comment);
                // Whether the picture grid or the attachment view is shown is decided only when
                // the row is inflated, not on each bind. The grid adapter is created here and again
                // on each bind while state is 1.
                if (state == 1) {
                	view4.picgrid.setVisibility(View.VISIBLE);
                	view4.attach_layout.setVisibility(View.GONE);
                	view4.adapter = new HomeworkCardPicGridAdapter(context, ((CardSubjectiveData)list.get(position)).piclist, true);
                	view4.adapter.setAdapterPosition(position);
                	view4.picgrid.setAdapter(view4.adapter);
                } else {
                	view4.picgrid.setVisibility(View.GONE);
                	view4.attach_layout.setVisibility(View.VISIBLE);
                }
                convertView.setTag(view4);
            	break;
            case TYPE_5:
            	convertView = mInflater.inflate(R.layout.homework_card_item_choice, parent, false);
                view5 = new ViewHolder5();
                
                // Composite rows fill their content through the nested MyCardListView. The plain
                // questionLayout is hidden on each bind.
                view5.questionLayout = (LinearLayout) convertView.findViewById(R.id.questionLayout);
                
                view5.questionLayoutList = (LinearLayout) convertView.findViewById(R.id.questionLayoutList);
                view5.questionIndex = (TextView) convertView.findViewById(R.id.questionIndex);
                view5.questionLayoutListView = (MyCardListView) convertView.findViewById(R.id.questionLayoutListView);
                // Called once per inflated row, before any onGetView call binds data into the
                // nested list.
                view5.questionLayoutListView.init();
                
                convertView.setTag(view5);
    		    break;
            }
        } else {
        	switch (type) {
        	case TYPE_1:
        		view1 = (ViewHolder1)convertView.getTag();
        		break;
        	case TYPE_2:
        		view2 = (ViewHolder2)convertView.getTag();
        		break;
        	case TYPE_3:
        		view3 = (ViewHolder3)convertView.getTag();
        		break;
        	case TYPE_4:
        		view4 = (ViewHolder4)convertView.getTag();
        		break;
        	case TYPE_5:
        		view5 = (ViewHolder5)convertView.getTag();
        		break;
        	}
        }

        switch (type) {
        case TYPE_1:
            // Numbering is one-based with a trailing dot, so position 0 shows "1.".
            view1.id.setText(String.valueOf(position + 1) + ".");
            
            // All six options are hidden first, because a recycled row may still show the previous
            // item's options.
            view1.check6.setVisibility(View.GONE);
            view1.check5.setVisibility(View.GONE);
            view1.check4.setVisibility(View.GONE);
            view1.check3.setVisibility(View.GONE);
            view1.check2.setVisibility(View.GONE);
            view1.check1.setVisibility(View.GONE);
            // The cases fall through on purpose. optionNum 3 enters at case 3 and shows check3,
            // check2 and check1, then stops at the break. A value of 0 or above 6 matches no case
            // and leaves every option hidden.
            switch (((CardChoiceData)list.get(position)).optionNum) {
            case 6:
            	view1.check6.setVisibility(View.VISIBLE);
            case 5:
            	view1.check5.setVisibility(View.VISIBLE);
            case 4:
            	view1.check4.setVisibility(View.VISIBLE);
            case 3:
            	view1.check3.setVisibility(View.VISIBLE);
            case 2:
            	view1.check2.setVisibility(View.VISIBLE);
            case 1:
            	view1.check1.setVisibility(View.VISIBLE);
            	break;
            }

        	// Editing mode: the tip, correct answer and result icon are hidden, and the options
        	// become tappable toggles.
        	if (state == 1) {
        		view1.tip.setVisibility(View.GONE);
                view1.answer.setVisibility(View.GONE);
                view1.result.setVisibility(View.GONE);
        		// The loop always covers six options, hidden ones included, so studentAnwserList
        		// must hold at least six entries or get(i) throws IndexOutOfBoundsException.
        		for (int i=0; i<6; i++) {
        			view1.checks.get(i).setClickable(true);
        			if (((CardChoiceData)list.get(position)).studentAnwserList.get(i)) {
        				view1.checks.get(i).setBackgroundResource(R.drawable.homework_card_item_selected);
        			} else {
        				view1.checks.get(i).setBackgroundResource(R.drawable.homework_card_item_normal);
        			}
                    // Copied into a final local so each listener keeps its own option index. The
                    // listener looks up list.get(position) when the click happens, not when the
                    // row was bound.
                    final int checkpos = i;
        			view1.checks.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.createEventLog();
							// changeChoice clears the other five flags and toggles this one, then
							// rebinds the rows to redraw the backgrounds.
							changeChoice(checkpos, ((CardChoiceData)list.get(position)).studentAnwserList);
						}
        			});
				}
        		
        	} else {
                // checkResult 0 hides the result. 1 shows the right icon and fills the answer text
                // but keeps it hidden. 2 shows the wrong icon together with the correct answer.
                // Any other value is handled like 0.
                switch (((CardChoiceData)list.get(position)).checkResult) {
                case 0:
                	view1.tip.setVisibility(View.GONE);
                    view1.answer.setVisibility(View.GONE);
                    view1.result.setVisibility(View.GONE);
                	break;
                case 1:
                	view1.tip.setVisibility(View.GONE);
                    view1.answer.setVisibility(View.GONE);
                    view1.result.setVisibility(View.VISIBLE);
                    view1.answer.setText(((CardChoiceData)list.get(position)).getCorrectAnwserString());
                    view1.result.setBackgroundResource(R.drawable.answersheet_right);
                	break;
                case 2:
                	view1.tip.setVisibility(View.GONE);
                    view1.answer.setVisibility(View.VISIBLE);
                    view1.result.setVisibility(View.VISIBLE);
                    view1.answer.setText(((CardChoiceData)list.get(position)).getCorrectAnwserString());
                    view1.result.setBackgroundResource(R.drawable.answersheet_wrong);
                	break;
                default:
                	view1.tip.setVisibility(View.GONE);
                    view1.answer.setVisibility(View.GONE);
                    view1.result.setVisibility(View.GONE);
                	break;
                }

                // Outside editing, options are display-only. The listeners set during an earlier
                // editing bind stay attached, but setClickable(false) stops them from firing.
                for (int i=0; i<6; i++) {
                	view1.checks.get(i).setClickable(false);
                	if (((CardChoiceData)list.get(position)).studentAnwserList.get(i)) {
                		view1.checks.get(i).setBackgroundResource(R.drawable.homework_card_item_selected);
                	} else {
                		view1.checks.get(i).setBackgroundResource(R.drawable.homework_card_item_normal);
                	}
                }
        	}
        	
        	break;
        case TYPE_2:
        	// Multiple-choice rows follow the single-choice steps, with the differences noted
        	// below.
        	view2.id.setText(String.valueOf(position + 1) + ".");
            
            view2.check6.setVisibility(View.GONE);
            view2.check5.setVisibility(View.GONE);
            view2.check4.setVisibility(View.GONE);
            view2.check3.setVisibility(View.GONE);
            view2.check2.setVisibility(View.GONE);
            view2.check1.setVisibility(View.GONE);
            switch (((CardMultiChoiceData)list.get(position)).optionNum) {
            case 6:
            	view2.check6.setVisibility(View.VISIBLE);
            case 5:
            	view2.check5.setVisibility(View.VISIBLE);
            case 4:
            	view2.check4.setVisibility(View.VISIBLE);
            case 3:
            	view2.check3.setVisibility(View.VISIBLE);
            case 2:
            	view2.check2.setVisibility(View.VISIBLE);
            case 1:
            	view2.check1.setVisibility(View.VISIBLE);
            	break;
            }

        	// Unlike single choice, the tip stays visible while editing.
        	if (state == 1) {
        		view2.tip.setVisibility(View.VISIBLE);
                view2.answer.setVisibility(View.GONE);
                view2.result.setVisibility(View.GONE);
        		for (int i=0; i<6; i++) {
        			view2.checks.get(i).setClickable(true);
        			if (((CardMultiChoiceData)list.get(position)).studentAnwserList.get(i)) {
        				view2.checks.get(i).setBackgroundResource(R.drawable.homework_card_item_selected);
        			} else {
        				view2.checks.get(i).setBackgroundResource(R.drawable.homework_card_item_normal);
        			}
                    final int checkpos = i;
        			view2.checks.get(i).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.createEventLog();
							// Toggles only the tapped flag, so any number of options can be
							// selected at once.
							changeMultiChoice(checkpos, ((CardMultiChoiceData)list.get(position)).studentAnwserList);
						}
        			});
				}
        		
        	} else {
                // With no result yet (0), the tip stays visible. Graded results hide it and show
                // the right or wrong icon the same way as single choice. Values other than 0, 1
                // and 2 leave the previous visibility in place.
                switch (((CardMultiChoiceData)list.get(position)).checkResult) {
                case 0:
                	view2.tip.setVisibility(View.VISIBLE);
                    view2.answer.setVisibility(View.GONE);
                    view2.result.setVisibility(View.GONE);
                	break;
                case 1:
                	view2.tip.setVisibility(View.GONE);
                    view2.answer.setVisibility(View.GONE);
                    view2.result.setVisibility(View.VISIBLE);
                    view2.answer.setText(((CardMultiChoiceData)list.get(position)).getCorrectAnwserString());
                    view2.result.setBackgroundResource(R.drawable.answersheet_right);
                	break;
                case 2:
                	view2.tip.setVisibility(View.GONE);
                    view2.answer.setVisibility(View.VISIBLE);
                    view2.result.setVisibility(View.VISIBLE);
                    view2.answer.setText(((CardMultiChoiceData)list.get(position)).getCorrectAnwserString());
                    view2.result.setBackgroundResource(R.drawable.answersheet_wrong);
                	break;
                }

                for (int i=0; i<6; i++) {
                	view2.checks.get(i).setClickable(false);
                	if (((CardMultiChoiceData)list.get(position)).studentAnwserList.get(i)) {
                		view2.checks.get(i).setBackgroundResource(R.drawable.homework_card_item_selected);
                	} else {
                		view2.checks.get(i).setBackgroundResource(R.drawable.homework_card_item_normal);
                	}
                }
        	}
        	
        	break;
        case TYPE_3:
        	view3.id.setText(String.valueOf(position + 1) + ".");
        	// studentAnwser encodes the choice: 0 is unanswered, 1 is true selected and 2 is false
        	// selected. The backgrounds below follow that code.
        	if (state == 1) {
        		view3.result.setVisibility(View.GONE);
        		
        		view3.checktrue.setClickable(true);
        		view3.checkfalse.setClickable(true);
        		
        		// An unrecognised studentAnwser value matches no branch and leaves whatever
        		// backgrounds the recycled row already had.
        		if (((CardJudgmentData)list.get(position)).studentAnwser == 0) {
        			view3.checktrue.setBackgroundResource(R.drawable.homework_card_item_normal);
        			view3.checkfalse.setBackgroundResource(R.drawable.homework_card_item_normal);
        		} else if (((CardJudgmentData)list.get(position)).studentAnwser == 1) {
        			view3.checktrue.setBackgroundResource(R.drawable.homework_card_item_selected);
        			view3.checkfalse.setBackgroundResource(R.drawable.homework_card_item_normal);
        		} else if (((CardJudgmentData)list.get(position)).studentAnwser == 2) {
        			view3.checktrue.setBackgroundResource(R.drawable.homework_card_item_normal);
        			view3.checkfalse.setBackgroundResource(R.drawable.homework_card_item_selected);
        		}
        		
        		// Each tap passes the row position and which option was tapped. changeJudgment
        		// turns that into the new code based on the current one.
        		view3.checktrue.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.createEventLog();
						changeJudgment(position, 1);
					}
				});
        		view3.checkfalse.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.createEventLog();
						changeJudgment(position, 2);
					}
				});
        		
        	} else {
                // The result icon is shown only for checkResult 1 (right) or 2 (wrong). 0 hides
                // it, and other values leave its visibility unchanged.
                switch (((CardJudgmentData)list.get(position)).checkResult) {
                case 0:
                    view3.result.setVisibility(View.GONE);
                    break;
                case 1:
                    view3.result.setVisibility(View.VISIBLE);
                    view3.result.setBackgroundResource(R.drawable.answersheet_right);
                    break;
                case 2:
                    view3.result.setVisibility(View.VISIBLE);
                    view3.result.setBackgroundResource(R.drawable.answersheet_wrong);
                    break;
                }

        		// Outside editing, clicks are turned off but the old listeners are kept. A
        		// studentAnwser of 0 resets both backgrounds to normal.
        		view3.checktrue.setClickable(false);
        		view3.checkfalse.setClickable(false);
        		if (((CardJudgmentData)list.get(position)).studentAnwser == 1) {
        			view3.checktrue.setBackgroundResource(R.drawable.homework_card_item_selected);
        			view3.checkfalse.setBackgroundResource(R.drawable.homework_card_item_normal);
        		} else if (((CardJudgmentData)list.get(position)).studentAnwser == 2) {
        			view3.checktrue.setBackgroundResource(R.drawable.homework_card_item_normal);
        			view3.checkfalse.setBackgroundResource(R.drawable.homework_card_item_selected);
        		} else if (((CardJudgmentData)list.get(position)).studentAnwser == 0) {
        			view3.checktrue.setBackgroundResource(R.drawable.homework_card_item_normal);
        			view3.checkfalse.setBackgroundResource(R.drawable.homework_card_item_normal);
        		}
        	}
        	break;
        case TYPE_4:
        	view4.id.setText(String.valueOf(position + 1) + ".");
        	// Hidden on every bind, because a recycled row may still show another question's
        	// comment. It is shown again below only in states 3 or 4 when a comment exists.
        	view4.comment.setVisibility(View.GONE);
        	
            //当学生对主观题历史答案为null时,进行特殊检测
            if(((CardSubjectiveData)list.get(position)).getAnswer() != null) {
                // A null answer is shown as empty text. The no-answer check further down reads
                // this text, so null and "" count the same.
                view4.textViewAnswer.setText(((CardSubjectiveData)list.get(position)).getAnswer());
            } else {
                view4.textViewAnswer.setText("");
            }
        	
        	if (state == 1) {
        		// The grid adapter is rebuilt on each bind, because a recycled row may still hold
        		// another question's pictures.
        		view4.adapter = new HomeworkCardPicGridAdapter(context, ((CardSubjectiveData)list.get(position)).piclist, true);
        		view4.adapter.setAdapterPosition(position);
        		view4.picgrid.setAdapter(view4.adapter);
        		// The grid adapter is created in deleteable mode only during editing. In other
        		// states the adapter made when the row was inflated is kept.
        		view4.adapter.setDeleteable(true);
        	}
        	
        	// States 3 and 4 show grades. The defaults here (icon shown, button hidden) apply to
        	// appraise values 1 to 3 and to unknown values.
        	if (state == 4 || state == 3) {
        		view4.resultButton.setVisibility(View.GONE);
        		view4.result.setVisibility(View.VISIBLE);
        		// appraise 0 means not yet graded: state 3 shows the grading button instead of the
        		// icon, and state 4 shows neither. 1, 2 and 3 pick the wrong, half-right and right
        		// icons.
        		switch (((CardSubjectiveData)list.get(position)).appraise) {
                case 0:
                	if (state == 3) {
                        view4.resultButton.setVisibility(View.VISIBLE);
                        view4.result.setVisibility(View.GONE);
                	} else {
                        view4.resultButton.setVisibility(View.GONE);
                        view4.result.setVisibility(View.GONE);
                	}
                	break;
                case 1:
                    view4.result.setBackgroundResource(R.drawable.answersheet_wrong);
                	break;
                case 2:
                    view4.result.setBackgroundResource(R.drawable.answersheet_halfright);
                	break;
                case 3:
                    view4.result.setBackgroundResource(R.drawable.answersheet_right);
                	break;
                default:
            		break;
                }
        		
        		// The comment is prefixed with a fixed label and shown only when non-empty.
        		// TextUtils.isEmpty treats null as empty.
        		if (!TextUtils.isEmpty(((CardSubjectiveData)list.get(position)).comment)) {
        			view4.comment.setVisibility(View.VISIBLE);
        			view4.comment.setText("评语: " + ((CardSubjectiveData)list.get(position)).comment);
        		}

        		// Listeners are replaced on every bind because a recycled row keeps the previous
        		// row's listeners. In state 4 a tap only logs, so the grade cannot be changed.
        		if (state == 4) {
        			view4.result.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.createEventLog();
						}
        			});
        			view4.resultButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.createEventLog();
						}
        			});
        		} else {
        			// In state 3 both the icon and the grading button pass this row's position to
        			// the activity, which handles changing the grade.
        			view4.result.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.createEventLog();
							changeApprise(position);
						}
        			});
        			view4.resultButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							LogUtil.createEventLog();
							changeApprise(position);
						}
        			});
        		}
        	} else {
        		// Outside states 3 and 4, no grade controls are shown at all.
        		view4.resultButton.setVisibility(View.GONE);
        		view4.result.setVisibility(View.GONE);
        	}
        	
        	// Computed after the answer text is set. A null or empty stored answer gives length 0,
        	// which counts as unanswered.
        	boolean noanwser = false;
        	if (view4.textViewAnswer.getText().length() == 0) {
        		noanwser = true;
        	}
        	boolean noattach = true;
        	// Attachment data comes from the shared TransDataManager store under this activity's
        	// key, one FeedModel for each row position, rather than from the list item.
        	DataForAnswerCard data = (DataForAnswerCard)TransDataManager.getInstance().get(TransDataManager.MyKey.DATA_GET_IN_HOMEWORK_CARD_ACTIVITY, false);
    		FeedModel feedModel = data.getFeedModel(position);
    		// With no FeedModel for the row, initdata is skipped and noattach stays true. A
    		// FeedModel whose attachment list is null or empty also counts as having no
    		// attachments.
    		if (feedModel != null) {
    			view4.attach_layout.initdata(context, feedModel);
    			if (feedModel.getAttachments() != null && feedModel.getAttachments().size() > 0) {
    				noattach = false;
    			}
    		}
    		// The orange "not answered" prompt appears only while editing (state 1), and only when
    		// there is neither text nor any attachment. In every other case the colour is reset to
    		// black and the icon is removed, because a recycled row may still carry the prompt.
    		if (noanwser && noattach && state == 1) {
    			view4.textViewAnswer.setText("该题未作答");
    			view4.textViewAnswer.setTextColor(Color.parseColor("#FB9D51"));
                Drawable img = context.getResources().getDrawable(  R.drawable.ico_prompt);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first; without this the icon would draw with empty bounds.
                img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
                view4.textViewAnswer.setCompoundDrawables(img, null, null, null);
                // A 5 dp gap, converted to pixels for this screen's density, separates the icon
                // from the prompt text.
                view4.textViewAnswer.setCompoundDrawablePadding(ABTextUtil.dip2px(context, 5));
			} else {
    			view4.textViewAnswer.setTextColor(Color.parseColor("#000000"));
    			view4.textViewAnswer.setCompoundDrawables(null, null, null, null);
			}
    		
            break;
        case TYPE_5:
        	// The plain layout is hidden and the list container shown on every bind, so a recycled
        	// composite row always shows the nested list.
        	view5.questionLayout.setVisibility(View.GONE);
    		view5.questionLayoutList.setVisibility(View.VISIBLE);
    		
    		// The index is shown without a dot (position 0 gives "1"). The same position is stored
    		// in the item before onGetView, so the nested view can read it while binding.
    		view5.questionIndex.setText(""+String.valueOf(position+1));
    		((CardComplexData)list.get(position)).setQuestionIndex(position);
    		// Passes the current state so the nested rows can switch between editing and read-only
    		// the same way this adapter does.
    		view5.questionLayoutListView.onGetView((CardComplexData)list.get(position), state);
    		
        	break;
        }
        
        return convertView;
    }
    
    /**
     * Radio-style toggle over six flags: every flag except the tapped one is cleared, and the
     * tapped one flips. Worked example: [T,F,F,F,F,F] with a tap on index 2 gives [F,F,T,F,F,F].
     * Tapping index 2 again gives all false, so the answer can be cleared. The list must hold at
     * least six entries.
     */
    private void changeChoice(int position, ArrayList<Boolean> anwserList) {
    	for (int i=0; i<6; i++) {
    		if (i != position) {
    			anwserList.set(i, false);
    		} else {
    			if (anwserList.get(i)) {
    				anwserList.set(i, false);
    			} else {
    				anwserList.set(i, true);
    			}
    		}
    	}
		// Rebinds the rows so the new selection shows; the flags themselves were changed in place
		// in the item's list.
		this.notifyDataSetChanged();
    }
    
    /**
     * Flips a single flag and leaves the others alone. position here is the option index, not the
     * row.
     */
    private void changeMultiChoice(int position, ArrayList<Boolean> anwserList) {
		if (anwserList.get(position)) {
			anwserList.set(position, false);
		} else {
			anwserList.set(position, true);
		}
		this.notifyDataSetChanged();
    }
    
    /**
     * Works as a two-option toggle. Tapping the option that is already selected clears the answer
     * to 0, and tapping the other option switches to it. For example, current 1 with option 2
     * gives 2, and current 1 with option 1 gives 0. A current value outside 0 to 2 matches no
     * branch and is written back unchanged.
     */
    private void changeJudgment(int position, int option) {
		int studentAnwser = ((CardJudgmentData)list.get(position)).studentAnwser;
		if (studentAnwser == 0 && option == 1) {
			studentAnwser = 1;
		} else if (studentAnwser == 0 && option == 2) {
			studentAnwser = 2;
		} else if (studentAnwser == 1 && option == 1) {
			studentAnwser = 0;
		} else if (studentAnwser == 1 && option == 2) {
			studentAnwser = 2;
		} else if (studentAnwser == 2 && option == 1) {
			studentAnwser = 1;
		} else if (studentAnwser == 2 && option == 2) {
			studentAnwser = 0;
		}
		((CardJudgmentData)list.get(position)).studentAnwser = studentAnwser;
    	this.notifyDataSetChanged();
    }
    
    /**
     * Forwards the row position to the hosting activity. The context given to the constructor must
     * be a HomeworkCardActivity, or this cast throws ClassCastException.
     */
    private void changeApprise(final int position) {
    	((HomeworkCardActivity)context).changeApprise(position);
    }
    
    /**
     * Holder for single-choice rows, stored as the row tag at inflation and fetched back when the
     * row is recycled.
     */
    class ViewHolder1 {
        TextView id;
        TextView tip;
        TextView check1;
        TextView check2;
        TextView check3;
        TextView check4;
        TextView check5;
        TextView check6;
        /**
         * The same six views as check1 to check6, in that order, so the bind loops can reach them
         * by answer index.
         */
        ArrayList<TextView> checks;
        ImageView result;
        TextView answer;
    }
    
    /**
     * Holder for multiple-choice rows. Its fields match ViewHolder1 but it is a separate class, so
     * the tag cast follows the row type.
     */
    class ViewHolder2 {
        TextView id;
        TextView tip;
        TextView check1;
        TextView check2;
        TextView check3;
        TextView check4;
        TextView check5;
        TextView check6;
        ArrayList<TextView> checks;
        ImageView result;
        TextView answer;
    }
    
    /**
     * Holder for true/false rows, which have two fixed option views.
     */
    class ViewHolder3 {
        TextView id;
        TextView checktrue;
        TextView checkfalse;
        ImageView result;
        TextView answer;
    }
    
    /**
     * Holder for subjective rows. It keeps the row's current picture-grid adapter so a bind can
     * replace it.
     */
    class ViewHolder4 {
        TextView id;
        MyGridView picgrid;
        HomeworkCardPicGridAdapter adapter;
        ImageView result;
        TextView comment;
        TextView resultButton;
        public TextView textViewAnswer;
        public CommonAttachView attach_layout;
    }
    
    /**
     * Holder for composite rows, whose question content is bound by the nested list view.
     */
    class ViewHolder5 {
        LinearLayout questionLayout;
        LinearLayout questionLayoutList;
        TextView questionIndex;
        MyCardListView questionLayoutListView;
    }

	public int getState() {
		return state;
	}

	/**
	 * Changes only the field. Rows are not redrawn until the caller triggers a refresh, and the
	 * picture grid or attachment choice made at inflation stays as it is on rows that are already
	 * built.
	 */
	public void setState(int state) {
		this.state = state;
	}
	
}
