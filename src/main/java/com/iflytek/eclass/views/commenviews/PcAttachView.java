/*
 * PcAttachView is a feed-row view that shows either a feed's file attachments or a link card for
 * an app feed, and opens the matching screen on tap. initdata picks one of three states from the
 * attachment list: a count row, a single-document row, or both rows hidden. initLinkData reads the
 * feed's infoExt JSON for a url and title, builds the visible title from fromApp, picks an icon
 * from typeExt, and sets a click action. That action opens a web view or a class list, or calls
 * getData. getData fetches one shared wrong question by clusterId and opens its detail screen,
 * using the className and clusterId fields that initLinkData stored earlier.
 */
package com.iflytek.eclass.views.commenviews;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.google.gson.Gson;
import com.iflytek.eclass.AttachTypeConstant;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.FeedAttachmentModel;
import com.iflytek.eclass.models.FeedModel;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.FeedAttachmentPptWordDetailView;
import com.iflytek.utilities.Util;
import com.iflytek.wrongquestion.ClassWrongQuestionView;
import com.iflytek.wrongquestion.WrongQuestionDetailView;
import com.iflytek.wrongquestion.WrongQuestionModelBean;
import com.iflytek.wrongquestion.model.QuestionModel;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PcAttachView extends LinearLayout{
	private Context context;
	private LinearLayout office_layout;
	private LinearLayout attach_layout;
	private TextView office_name;
	private TextView office_size;
	private ImageView office_pic;
	private TextView attach_num;
	private ImageView attach_imgview;

	/**
	 * Starts empty and is only filled by initLinkData from the feed text; getData matches it
	 * against the app's class list, so if it was never filled no class matches and class_id is
	 * sent empty.
	 */
	private String className="";
	/**
	 * Taken from the url's clusterId parameter in initLinkData; stays null when no url carried
	 * that parameter.
	 */
	private String clusterId;
	
	public PcAttachView(Context context) {
		super(context);
		this.context=context;
		initView(context);
	}

	public PcAttachView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		initView(context);
	}

	public PcAttachView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		initView(context);
	}
	/**
	 * Every constructor calls this, so all child fields are set before initdata or initLinkData
	 * runs; the layout is inflated into this view itself rather than into a separate parent.
	 */
	private void initView(Context context){
		inflate(context, R.layout.group_attach_item, this);
		office_pic = (ImageView) findViewById(R.id.office_type);
		office_name = (TextView) findViewById(R.id.office_name);
		office_size = (TextView) findViewById(R.id.office_size);
		office_layout = (LinearLayout) findViewById(R.id.office_layout);
		attach_layout=(LinearLayout)findViewById(R.id.attach_layout);
		attach_num=(TextView)findViewById(R.id.attach_num_txt);
		attach_imgview=(ImageView)findViewById(R.id.attach_imgview);
	}
	public void initdata(final Context context,final ArrayList<FeedAttachmentModel> attachmentModels){
		office_layout.setVisibility(View.VISIBLE);
		attach_layout.setVisibility(View.VISIBLE);
		// Several attachments that are all pictures, or an empty list, reach the last branch and
		// hide both rows; a null list throws here.
		if(attachmentModels.size()>1&&!GroupUtil.isAttchAllPic(attachmentModels)){
			office_layout.setVisibility(View.GONE);
			attach_layout.setVisibility(View.VISIBLE);
			// The text is the count plus a fixed suffix, e.g. three attachments give "3个附件".
			attach_num.setText(attachmentModels.size()+"个附件");
			attach_imgview.setImageDrawable(context.getResources().getDrawable(R.drawable.group_ico_file_documents));
			attach_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GroupUtil.goIntentAttachList(context, attachmentModels, false);
				}
			});
		}else if(attachmentModels.size()==1&& (attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_PPT
				|| attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_WORD
				|| attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_ICW
				|| attachmentModels.get(0).getAttachType()==AttachTypeConstant.ATTACH_TYPE_SWF)) {
			office_layout.setVisibility(View.VISIBLE);
			attach_layout.setVisibility(View.GONE);
			switch (attachmentModels.get(0).getAttachType()) {
			case AttachTypeConstant.ATTACH_TYPE_PPT:
			case AttachTypeConstant.ATTACH_TYPE_WORD:
			case AttachTypeConstant.ATTACH_TYPE_ICW:
			case AttachTypeConstant.ATTACH_TYPE_SWF:
				office_pic.setVisibility(View.VISIBLE);
				Drawable img;
				if(attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_PPT){
					img=context.getResources().getDrawable(R.drawable.office_ico_ppt_s);
				}else if(attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_WORD){
					img=context.getResources().getDrawable(R.drawable.office_ico_word_s);
				}else{
					img=context.getResources().getDrawable(R.drawable.office_ico_icw_s);
				}
				office_pic.setImageDrawable(img);
				break;

			default:
				break;
			}
			office_name.setText(attachmentModels.get(0).getAttachName());
			int size = attachmentModels.get(0).getAttachSize();
			// A size of zero or less hides the size label instead of showing an empty or zero
			// value.
			if(size>0){
				office_size.setVisibility(View.VISIBLE);
				// The pattern "#.0" keeps one digit after the decimal point in the converted size.
				office_size.setText(GroupUtil.byteConversion(size, "#.0"));
			}
			else {
				office_size.setVisibility(View.GONE);
			}
			office_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The click re-reads the first element of the same list that was captured when
					// the row was bound.
					if(attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_PPT
							|| attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_WORD
							|| attachmentModels.get(0).getAttachType() == AttachTypeConstant.ATTACH_TYPE_ICW
							|| attachmentModels.get(0).getAttachType()==AttachTypeConstant.ATTACH_TYPE_SWF){
						Intent intent = new Intent();
						intent.setClass(context, FeedAttachmentPptWordDetailView.class);
						Bundle bundle = new Bundle();
						// The detail screen reads the attachment back under this key, so
						// FeedAttachmentModel must stay Serializable.
						bundle.putSerializable("EXTRA_FEED_ATTACHMENT_MODEL", attachmentModels.get(0));
						intent.putExtras(bundle);
						context.startActivity(intent);
					}

				}
			});
		}else{
			office_layout.setVisibility(View.GONE);
			attach_layout.setVisibility(View.GONE);
		}

	}
	public void initLinkData(final Context context,final FeedModel feed){
		// fromApp chooses the title format and, when typeExt is 7, the click target: 0 and 3 open
		// the class list, and any other value fetches a single question.
		final int number = feed.getFromApp();
		String content = feed.getContent();
		String title="";
		String webUrl="";
		// The class name runs from index 3 up to one character before the marker; e.g. a marker at
		// index 10 gives substring(3, 9), characters 3 to 8.
		if(content.indexOf("的错题本")>-1&&content.length()>12){
			className=content.substring(3, content.indexOf("的错题本")-1);
		}
		// A missing "url" or "title" key reads as empty. Other JSON errors are only logged,
		// attach_num keeps its old text and the row is still shown.
		try {
			String infoExt=feed.getInfoExt();
			if(StringUtils.isNotBlank(infoExt)){
				JSONObject jsonObject=new JSONObject(infoExt);
				webUrl=jsonObject.optString("url");
				title=jsonObject.optString("title");
				if(StringUtils.isNotBlank(webUrl)){
					// URLDecoder turns percent escapes and '+' into text; a malformed escape
					// throws, and the catch below handles it like a JSON error.
					webUrl=URLDecoder.decode(webUrl,"utf-8");
				}
				if(StringUtils.isNotBlank(title)){
					title=URLDecoder.decode(title, "utf-8");
				}
				if(number==1||number==2){
					// The value runs from just past the 10 characters of "clusterId=" to the next
					// '&' or to the end; e.g. "a?clusterId=42&x=1" gives "42".
					if(webUrl.indexOf("clusterId=")>0){
						int dexBegin=webUrl.indexOf("clusterId=");
						int dexEnd=webUrl.indexOf("&",dexBegin);
						if(dexEnd>-1){
							clusterId=webUrl.substring(dexBegin+10, dexEnd);

						}else{
							clusterId=webUrl.substring(dexBegin+10, webUrl.length());

						}
					}
					// A feed with no owner throws here and is caught below, leaving attach_num
					// unchanged.
					String userName=feed.getOwner().getUserName();
					// The literal placeholder "{username}" is replaced by a whole sentence naming
					// the owner; any other title gets the owner's name as a prefix.
					if(title.equals("{username}")){
						title="来自"+userName+"的错题";
					}else{
						title=userName+title;
					}
				}
				if(number==3){
					// The last 20 characters are cut off; e.g. a 25-character title keeps 5.
					// Math.max makes a shorter title empty, so only the suffix remains.
					title=title.substring(0, Math.max(0, title.length()-20))+"的班级错题本";
				}else if(number==0){
					title=title+"的班级错题本";
				}
				
				// A blank infoExt skips this as well, so the row keeps whatever text it had
				// before.
				attach_num.setText(title);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		
		office_layout.setVisibility(View.GONE);
		attach_layout.setVisibility(View.VISIBLE);
		int id = -1;
		// typeExt values 4 to 7 each pick their own icon, and any other value uses the same icon
		// as 5.
		switch (feed.getTypeExt()) {
		case 4:
			id = R.drawable.group_app_ktsl_icon;
			break;
		case 5:
			id = R.drawable.group_app_bk_icon;
			break;
		case 6:
			id = R.drawable.group_app_wk_icon;
			break;
		case 7:
			id = R.drawable.group_app_mistake_icon;
			break;
		default:
			id = R.drawable.group_app_bk_icon;
			break;
		}
		if (id > -1) {
			attach_imgview.setImageResource(id);
		}
		// The locals webUrl and title are reassigned above, so they are copied into final
		// variables for the anonymous listener to capture.
		final String webUrl1=webUrl,webTitle1=title;
		final int typExt=feed.getTypeExt();
		attach_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(typExt == 7){
					if(number==0||number==3){
						Intent intent=new Intent(context,ClassWrongQuestionView.class);
						context.startActivity(intent);
					}else{
						//单个错题
						getData(clusterId);
					}
				}else{
					UIhelper.goToWebView(context, webUrl1, webTitle1, false);			
				}
				

			}
		});

	}
	/**
	 * Requires the constructor's context to be an Activity, because of the cast below; the context
	 * passed to initLinkData is not used here.
	 */
	public void getData(String clusterId){
		String url=UrlConfig.BeikeBaseConfig+"&method=ctb.share.get";
		// When offline, a toast is shown and no request is sent.
		if(!Util.isNetOn()){
			NetAlertEnum.NO_NET.showToast();
			return;
		}
		Activity activity = (Activity)context;
		final EClassApplication app = (EClassApplication)activity.getApplication();

		RequestParams params = new RequestParams();
		params.put("collectionArrayId", clusterId);
		app.getClient().get(context, url, params, new TextHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Duration 0 is Toast.LENGTH_SHORT.
				Toast.makeText(context, "访问失败", 0).show();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				Gson gson=new Gson();
				WrongQuestionModelBean modelBean= gson.fromJson(responseString, WrongQuestionModelBean.class);
				String classId="";
				List<UserClazzModel> myClazz=app.getClassList();
				// The first class whose name equals className wins; with no match classId stays
				// "".
				for(int i=0;i<myClazz.size();i++){
					if(myClazz.get(i).getClassName().equals(className)){
						classId=myClazz.get(i).getClassId();
						break;
					}
				}
				// A null or empty record list is reported as the question having been deleted, and
				// no screen opens.
				if(modelBean.getData().getData()==null||modelBean.getData().getData().size()==0){
					Toast.makeText(context,"当前错题已从班级圈删除", 0).show();
				}else{
					String userOpenId = modelBean.getData().getData().get(0).getUserId();
					int id=modelBean.getData().getData().get(0).getId();
					boolean isTeacher = AppContext.getInstance().getHost().isTeacher();
					// The detail screen receives 3 for a teacher host and 4 otherwise.
					int from=isTeacher ? 3 : 4;
					QuestionModel question=modelBean.getData().getData().get(0).getQuestionModel();
					// The first record's owner id and record id are copied onto the question so
					// the detail screen gets them with it.
					question.setUserOpenId(userOpenId);
					question.setId(id);
					Intent intent=new Intent(context,WrongQuestionDetailView.class);
					intent.putExtra("from",from );
					intent.putExtra("question", question);
					intent.putExtra("class_id", classId);
					intent.putExtra("class_name", className);
					context.startActivity(intent);
				}
			}
		});
	}
}
