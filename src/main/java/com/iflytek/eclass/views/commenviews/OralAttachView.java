/*
 * Shows one oral homework feed: it plays the feed's audio attachment, either alone or over an
 * image, and renders the speech evaluation parsed from the feed's extension JSON. initView looks
 * up every child view once, and initdata is the single entry point that fills them in. initdata
 * first chooses which audio player to show. It then parses the JSON with Gson and sets the status
 * text, scores, dividers and coloured word text. Subject code "03" takes the English branch; any
 * other code, including none, goes through showChineseSimple and buildCharequenceNew.
 */
package com.iflytek.eclass.views.commenviews;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.change.EvaluateResultNew;
import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.widget.AudioPlayView;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

public class OralAttachView extends LinearLayout {

	/**
	 * Container for the image-plus-audio player; in the cases initdata handles, it is shown for
	 * two attachments and hidden when recordView plays a single audio file.
	 */
	public RelativeLayout record_layout;
	
	public AudioPlayView recordWithPic;
	
	public AudioPlayView recordView;
	
	/**
	 * What these three labels show depends on the subject: in the Chinese branch, accuracy shows
	 * the tone score, fluency shows the phone score and speed shows the fluency score.
	 */
	public TextView homework_accuracy;
	public TextView homework_fluency;//流利度
	public TextView homework_speed;//语速

	/**
	 * Status line shown in place of the scores while the result is missing, failed or rejected.
	 */
	public TextView homework_evaluating;
	public View homework_oral_result;
	public TextView homework_total_score,oral_total_score_label;
	private View oral_total_score_container;
	public TextView homework_integrity;

	private View divider1,divider4;

	private View evaluate_detail;
	
	private TextView textViewBetter;
	private TextView textViewGood;
	private TextView textViewCommon;
	private TextView textViewWorese;
	/**
	 * Label texts read from the inflated layout, so the English branch can restore them after the
	 * Chinese branch has overwritten the same views with fixed words.
	 */
	private CharSequence goodLabel,commonLabel,woreseLabel;
	private TextView oral_content;

	/**
	 * Used only by buildCharequence for English word colours, for example a word score of 85 is
	 * below 90 but at least 80, so it gets the fine colour.
	 */
	private int ORAL_LEVEL_EXCELLENT=90;//等级为优秀,评测分数大于等于该值
	private int ORAL_LEVEL_FINE=80;//等级为良好,评测分数小于优秀,但大于等于该值
	private int ORAL_LEVEL_ORDINARY=60;//等级为中等,评测分数小于良好,但大于等于该值
	
	private Context context;
	
	private Resources res;
	
	/**
	 * Only these two XML-style constructors exist, so code that creates this view must supply an
	 * AttributeSet.
	 */
	public OralAttachView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context, attrs);
	}
	
	public OralAttachView(Context context,AttributeSet attr){
		super(context, attr);
		this.context=context;
		initView(context,attr);
	}
	
	private void initView(Context context, AttributeSet attrs){

		// Inflation has to come first, because every findViewById below searches the children it
		// adds.
		inflate(context, R.layout.homework_oral_show_lay, this);

		res=context.getResources();
		record_layout =(RelativeLayout)findViewById(R.id.record_layout);
		recordWithPic =(AudioPlayView)findViewById(R.id.record_with_pic);
		
		recordView =(AudioPlayView)findViewById(R.id.record_view);
		
		
		homework_accuracy=(TextView)findViewById(R.id.oral_accuracy);
		homework_fluency=(TextView)findViewById(R.id.oral_fluency);
		homework_speed=(TextView)findViewById(R.id.oral_speed);

		homework_evaluating=(TextView)findViewById(R.id.homework_evaluating);
		homework_oral_result=findViewById(R.id.homework_oral_result);
		
		homework_total_score=(TextView)findViewById(R.id.oral_total_score);
		
		oral_total_score_label = (TextView)findViewById(R.id.oral_total_score_label);
		oral_total_score_container = findViewById(R.id.oral_total_score_container);
		
		homework_integrity=(TextView)findViewById(R.id.oral_integrity);
		
		
		evaluate_detail=findViewById(R.id.evaluate_detail);
		textViewBetter=(TextView)findViewById(R.id.better);
		textViewGood=(TextView)findViewById(R.id.good);

		textViewCommon=(TextView)findViewById(R.id.commom);
		textViewWorese=(TextView)findViewById(R.id.worese);
		// Captured before any data is bound, while the views still hold the layout's own text.
		goodLabel=textViewGood.getText();
		commonLabel=textViewCommon.getText();
		woreseLabel=textViewWorese.getText();
		oral_content=(TextView)findViewById(R.id.oral_content);
		divider1=findViewById(R.id.divider1);
		divider4=findViewById(R.id.divider4);
	}

	/**
	 * Expects a non-null feed with a non-null attachment list. An empty list leaves the view
	 * untouched. Otherwise the feed must come from app 0, 1 or 2 or have at most one attachment,
	 * so fromApp 3 with two attachments also changes nothing, not even the evaluation. With
	 * fromApp 0 and three attachments, neither size branch matches, so only the evaluation is
	 * rendered.
	 */
	public void initdata(Context context,FeedModel feed,boolean showEvaluateDetail){

		if((feed.getFromApp()==0||feed.getFromApp()==1
				||feed.getFromApp()==2||feed.getAttachments().size()<=1) && feed.getAttachments().size() > 0){
			
				// A single attachment is bound only when it is audio; any other type leaves both
				// players as they were.
				if(feed.getAttachments().size()==1){
					
					if(feed.getAttachments().get(0).getAttachType()==AttachTypeConstant.ATTACH_TYPE_AUDIO){
						recordView.setVisibility(VISIBLE);
						record_layout.setVisibility(GONE);
						recordView.setSynObj(feed.getAttachments().get(0).getDownloadUrl());
						// Local audio plays under its attach name plus ".mp3" with the last flag
						// false; remote audio takes its file name from the download URL and passes
						// true.
						if(feed.getAttachments().get(0).isLocal()){
							recordView.initData(feed.getAttachments().get(0).getDuration(), 
									feed.getAttachments().get(0).getAttachName()+".mp3", 
									feed.getAttachments().get(0).getDownloadUrl(), false);
						}else{
							recordView.initData(feed.getAttachments().get(0).getDuration(), 
									GroupUtil.getFileName(feed.getAttachments().get(0).getDownloadUrl()), 
									feed.getAttachments().get(0).getDownloadUrl(), true);
						}
						// The cast applies to the duration before the division, so 4500 ms sizes
						// the player for 4 seconds.
						GroupUtil.setRecordWidth(recordView, (int)feed.getAttachments().get(0).getDuration()/1000);
					}
				}else if(feed.getAttachments().size()==2){
					// The pair needs at least one audio entry; whichever entry is not at the image
					// position is taken as the audio.
					if(feed.getAttachments().get(0).getAttachType()==AttachTypeConstant.ATTACH_TYPE_AUDIO||feed.getAttachments().get(1).getAttachType()==AttachTypeConstant.ATTACH_TYPE_AUDIO){
						recordView.setVisibility(GONE);
						record_layout.setVisibility(VISIBLE);
						// Image first means index 0 supplies the background and index 1 the sound;
						// otherwise index 1 supplies the background and index 0 the sound.
						if(feed.getAttachments().get(0).getAttachType()==AttachTypeConstant.ATTACH_TYPE_IMAGE){
							recordWithPic.setAudioBackground(feed.getAttachments().get(0).getThumbUrl(), feed.getAttachments().get(0).getPreviewUrl());
							if(feed.getAttachments().get(1).isLocal()){
								recordWithPic.initData(feed.getAttachments().get(1).getDuration(), 
										feed.getAttachments().get(1).getAttachName()+".mp3", 
										feed.getAttachments().get(1).getDownloadUrl(), false);
							}else{
								recordWithPic.initData(feed.getAttachments().get(1).getDuration(), 
										GroupUtil.getFileName(feed.getAttachments().get(1).getDownloadUrl()), 
										feed.getAttachments().get(1).getDownloadUrl(), true);
							}
							
						}else{
							recordWithPic.setAudioBackground(feed.getAttachments().get(1).getThumbUrl(), feed.getAttachments().get(1).getPreviewUrl());
							if(feed.getAttachments().get(0).isLocal()){
								recordWithPic.initData(feed.getAttachments().get(0).getDuration(), 
										feed.getAttachments().get(0).getAttachName()+".mp3", 
										feed.getAttachments().get(0).getDownloadUrl(), false);
							}else{
								recordWithPic.initData(feed.getAttachments().get(0).getDuration(), 
										GroupUtil.getFileName(feed.getAttachments().get(0).getDownloadUrl()), 
										feed.getAttachments().get(0).getDownloadUrl(), true);
							}
							
						}
						
					}
				}
			//文件附件***************************************************************结束
			
			
			
			//口语附件***************************************************************开始
			
			String json=feed.getInfoExt();
			// A parse error is logged and leaves the result null, which is shown the same as a
			// pending evaluation, as is a null JSON string.
			Gson gson=new Gson();
			EvaluateResultNew evaluateResult2=null;
			try {
				evaluateResult2=gson.fromJson(json, EvaluateResultNew.class);
			} catch (JsonSyntaxException e) {
				LogUtil.error("ORAL ATTACH VIEW", e.getMessage());
			}
			if(evaluateResult2==null){
				homework_evaluating.setVisibility(VISIBLE);
				homework_evaluating.setText(context.getResources().getString(R.string.homework_evaluating));
				homework_oral_result.setVisibility(View.GONE);
				evaluate_detail.setVisibility(View.GONE);
			}else{
				
				EvaluateResultNew.EvalResultBean evaluateResult=evaluateResult2.getEvalResult();
				
				String subjectCode=evaluateResult2.getSubjectCode();
				
				boolean isEnglish=false;
				if(subjectCode!=null&&"03".equals(subjectCode)){//英语
					isEnglish=true;
				}
				// Type 5 is the default when there is no assignment; in the English branch it
				// shows speaking speed and hides integrity, while any other type does the reverse.
				int homeworkType=5;
				if(feed.getHomeworkAssign()!=null){
					homeworkType=feed.getHomeworkAssign().getType();
				}
				
				if(evaluateResult!=null){
					// The sentinels are checked in this order, so an accuracy of -1 shows the
					// failure text even when the total is also -2.
					if(evaluateResult.getAccuracyScore()==-1){
						homework_evaluating.setVisibility(VISIBLE);
						homework_oral_result.setVisibility(View.GONE);
						evaluate_detail.setVisibility(View.GONE);
						homework_evaluating.setText(context.getResources().getString(R.string.homework_oral_failure));
					}else if(evaluateResult.getTotalScore()==-2){
						homework_evaluating.setVisibility(VISIBLE);
						homework_oral_result.setVisibility(View.GONE);
						evaluate_detail.setVisibility(View.GONE);
						homework_evaluating.setText(context.getResources().getString(R.string.homework_oral_reject));
					}else{
						// Only results that carry neither sentinel reach the score display.
						homework_evaluating.setVisibility(View.GONE);
						homework_oral_result.setVisibility(View.VISIBLE);
						
						if(isEnglish){//英语
							divider1.setVisibility(View.VISIBLE);
							divider4.setVisibility(View.VISIBLE);
							if(homeworkType==5){
								oral_total_score_container.setVisibility(View.VISIBLE);
								// Rounded before the pass check, so 59.5 becomes 60 and uses the
								// theme colour, while 59.4 becomes 59 and is shown in red.
								int totalScoreInt = (int)Math.round(evaluateResult.getTotalScore());
								if(totalScoreInt>=60){
									homework_total_score.setTextColor(res.getColor(R.color.theme_color));
									oral_total_score_label.setTextColor(res.getColor(R.color.theme_color));
								}else{
									homework_total_score.setTextColor(res.getColor(R.color.red));
									oral_total_score_label.setTextColor(res.getColor(R.color.red));
								}
								homework_total_score.setText(String.valueOf(totalScoreInt));
								homework_speed.setVisibility(View.VISIBLE);
								// Uses the newer speed string; the Chinese path formats its speed
								// label with a different string.
								homework_speed.setText(res.getString(R.string.homework_speed_new,String.valueOf(Math.round(evaluateResult.getSpeakingSpeed()))));
								homework_accuracy.setText(res.getString(R.string.homework_accuracy,String.valueOf(Math.round(evaluateResult.getAccuracyScore()))));
								homework_fluency.setText(res.getString(R.string.homework_fluency,String.valueOf(Math.round(evaluateResult.getFluencyScore()))));
								homework_integrity.setVisibility(View.GONE);
								// divider4 was made visible a few lines above and is hidden again
								// here, since integrity is not shown for type 5.
								divider4.setVisibility(View.GONE);
							}else{
								oral_total_score_container.setVisibility(View.VISIBLE);
								int totalScoreInt = (int)Math.round(evaluateResult.getTotalScore());
								if(totalScoreInt>=60){
									homework_total_score.setTextColor(res.getColor(R.color.theme_color));
									oral_total_score_label.setTextColor(res.getColor(R.color.theme_color));
								}else{
									homework_total_score.setTextColor(res.getColor(R.color.red));
									oral_total_score_label.setTextColor(res.getColor(R.color.red));
								}
								homework_total_score.setText(String.valueOf(totalScoreInt));
								homework_speed.setVisibility(View.GONE);
								homework_integrity.setVisibility(View.VISIBLE);
								homework_integrity.setText(res.getString(R.string.homework_integrity,String.valueOf(Math.round(evaluateResult.getIntegrity()))));
								// In the non-type-5 layout divider1 is hidden and divider4 stays
								// visible.
								divider1.setVisibility(View.GONE);
								homework_accuracy.setText(res.getString(R.string.homework_accuracy,String.valueOf(Math.round(evaluateResult.getAccuracyScore()))));
								homework_fluency.setText(res.getString(R.string.homework_fluency,String.valueOf(Math.round(evaluateResult.getFluencyScore()))));
								
							}
						}else{ //语文
							showChineseSimple(evaluateResult);
						}
		
						// When showEvaluateDetail is false, the legend and word colouring are
						// hidden even though the scores are shown.
						if(showEvaluateDetail){
							evaluate_detail.setVisibility(View.VISIBLE);
							
							if(isEnglish){//英语
								// Restores the layout labels, because an earlier Chinese binding
								// on this same view may have replaced them.
								textViewGood.setText(goodLabel);
								textViewCommon.setText(commonLabel);
								textViewWorese.setText(woreseLabel);
								CharSequence spanContent = buildCharequence(evaluateResult);
								oral_content.setText(spanContent);
							}else{
								// Chinese legends are fixed strings for omitted, extra and misread
								// words, matching the score codes used in buildCharequenceNew.
								textViewGood.setText("漏读");
								textViewCommon.setText("多读");
								textViewWorese.setText("错读");
								CharSequence spanContentNew = buildCharequenceNew(evaluateResult);
								oral_content.setText(spanContentNew);
							}
							
							
						}else{
							evaluate_detail.setVisibility(View.GONE);
						}
						
					}
					

				}else{
					// The JSON parsed, but it has no evaluation block, so this is treated as still
					// being evaluated.
					homework_evaluating.setVisibility(VISIBLE);
					homework_evaluating.setText(context.getResources().getString(R.string.homework_evaluating));
					homework_oral_result.setVisibility(View.GONE);
					evaluate_detail.setVisibility(View.GONE);
				}
				
			}
		}
	}
	
	/**语文的展示
	 * @param evaluateResult */
	private void showChineseSimple(EvaluateResultNew.EvalResultBean evaluateResult) {
		
	
		// Scores are coloured the same way as in the English branch, but the labels are reused for
		// other values: speed shows the fluency score, accuracy shows the tone score and fluency
		// shows the phone score.
		oral_total_score_container.setVisibility(View.VISIBLE);
		int totalScoreInt = (int)Math.round(evaluateResult.getTotalScore());
		if(totalScoreInt>=60){
			homework_total_score.setTextColor(res.getColor(R.color.theme_color));
			oral_total_score_label.setTextColor(res.getColor(R.color.theme_color));
		}else{
			homework_total_score.setTextColor(res.getColor(R.color.red));
			oral_total_score_label.setTextColor(res.getColor(R.color.red));
		}
		homework_total_score.setText(String.valueOf(totalScoreInt));
		homework_speed.setVisibility(View.VISIBLE);
		homework_speed.setText(res.getString(R.string.homework_speed,String.valueOf(Math.round(evaluateResult.getFluencyScore()))));
		homework_integrity.setVisibility(View.VISIBLE);
		homework_integrity.setText(res.getString(R.string.homework_integrity,String.valueOf(Math.round(evaluateResult.getIntegrity()))));
		// Hides divider1 and shows divider4, because both speed and integrity are visible in this
		// layout.
		divider1.setVisibility(View.GONE);
		divider4.setVisibility(View.VISIBLE);
		homework_accuracy.setText(res.getString(R.string.homework_accuracy_shengyun,String.valueOf(Math.round(evaluateResult.getToneScore()))));
		homework_fluency.setText(res.getString(R.string.homework_tiaoxinfen,String.valueOf(Math.round(evaluateResult.getPhoneScore()))));
		
	
		
	}

	/**组装语文数据、 此方法只是语文，*/
	private CharSequence buildCharequenceNew(EvaluateResultNew.EvalResultBean evaluateResult) {
		// Returns "" when the text or the word list is empty; otherwise it returns the original
		// text with each matched word coloured.
		CharSequence content=null;
		
		if(StringUtils.isEmpty(evaluateResult.getContent())
				||CollectionUtils.isEmpty(evaluateResult.getDetail())){
			content="";
		}else{
			
			//按小写文本查找各个词的位置
			String allContent=evaluateResult.getContent().toLowerCase();
			
			// Spans go on the original text, so its casing is kept, while matching runs on the
			// lowercase copy; a detail word is searched as is, so a word with capitals finds no
			// match.
			SpannableString spanString=new SpannableString(evaluateResult.getContent());
			content=spanString;
		
			int lastPostion=0;
			for(EvaluateResultNew.EvalResultBean.WordEvaluate evaluate : evaluateResult.getDetail()){
				
				// Each search starts after the previous match, so repeated words map to successive
				// occurrences; a word that is not found is skipped and does not move the search
				// position.
				int index = allContent.indexOf(evaluate.getWord(),lastPostion);
				if(index!=-1){
					int color=-1;
					float score=(float)evaluate.getScore();
					// Scores here are codes rather than marks: 0 maps to the excellent colour, 16
					// to fine, 32 or 64 to ordinary and 128 to the left colour. Any other value
					// keeps -1, which as an ARGB colour is opaque white.
					if(score==0.0f){
						color=res.getColor(R.color.oral_level_excellent_color);
					}else if(score==16.0f){
						color=res.getColor(R.color.oral_level_fine_color);
					}else if(score==32.0f||score==64.0f){
						color=res.getColor(R.color.oral_level_ordinary_color);
					}else if(score==128.0f){
						color=res.getColor(R.color.oral_level_left_color);
					}
				
					// The span end is exclusive, so for "hello" found at 12 it covers 12 to 17,
					// and the next search also starts at 17.
					lastPostion=index+evaluate.getWord().length();
					spanString.setSpan(new ForegroundColorSpan(color), index, lastPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				}
				
			}
		}
		
		
		return content;
	}

	
	/**组装数据*/
	private CharSequence buildCharequence(EvaluateResultNew.EvalResultBean evaluateResult) {
		
		// Same matching as buildCharequenceNew, but here a word's colour comes from comparing its
		// score with the three thresholds.
		CharSequence content=null;
		
		if(StringUtils.isEmpty(evaluateResult.getContent())
				||CollectionUtils.isEmpty(evaluateResult.getDetail())){
			content="";
		}else{
			
			//按小写文本查找各个词的位置
			String allContent=evaluateResult.getContent().toLowerCase();
			
			SpannableString spanString=new SpannableString(evaluateResult.getContent());
			content=spanString;
		
			int lastPostion=0;
			for(EvaluateResultNew.EvalResultBean.WordEvaluate evaluate : evaluateResult.getDetail()){
				
				// For content "Hello world hello" with detail words "hello" and "hello", the first
				// match is at 0 and the second at 12.
				int index = allContent.indexOf(evaluate.getWord(),lastPostion);
				if(index!=-1){
					int color=-1;
					float score=(float)evaluate.getScore();
					// Bands run from the top down: 95 is excellent, 85 is fine, 70 is ordinary and
					// 40 gets the left colour.
					if(score>=ORAL_LEVEL_EXCELLENT){
						color=res.getColor(R.color.oral_level_excellent_color);
					}else if(score>=ORAL_LEVEL_FINE){
						color=res.getColor(R.color.oral_level_fine_color);
					}else if(score>=ORAL_LEVEL_ORDINARY){
						color=res.getColor(R.color.oral_level_ordinary_color);
					}else if(score<ORAL_LEVEL_ORDINARY){
						color=res.getColor(R.color.oral_level_left_color);
					}
				
					lastPostion=index+evaluate.getWord().length();
					spanString.setSpan(new ForegroundColorSpan(color), index, lastPostion, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					
				}
	
			}
		}
		
		
		
		
		return content;
		
	}
	
	
	
}
