/*
 * Binds a list of wrong-question records to rows showing a date header, the question body, a
 * knowledge-point name, the source app, an understanding label and difficulty stars. getView
 * converts each record's creation time with getDate, hides the header when isSameDay finds the
 * previous record on the same calendar day, and otherwise labels it via timeShow against the day
 * the adapter was built. Knowledge names come from the record, then a shared cache, then a
 * background GetKnowLedgeTask that writes back only if the row's tag still holds the same
 * knowledge code. Row taps are passed to the Listener set with setListener.
 */
package com.iflytek.wrongquestion.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.utils.HtmlImageUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.AppSourceModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.GroupUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.wrongquestion.model.KnowledgeInfo;
import com.iflytek.wrongquestion.model.KnowledgeListModel;
import com.iflytek.wrongquestion.model.QuestionModel;
import com.iflytek.wrongquestion.utils.KnowledgeGetter;
import com.iflytek.wrongquestion.utils.WrongQuestionHelper;
import com.loopj.android.http.RequestParams;
import com.tools.HttpUtils;
import com.utils.BitmapManager;
import com.utils.StringUtils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<QuestionModel> mList;
	private Listener listener;

	/**
	 * Holds [year, month, day, hour] of the moment the adapter was constructed; timeShow compares
	 * against this fixed value, so an adapter kept past midnight still treats the construction day
	 * as the current day.
	 */
	private ArrayList<Integer> today = new ArrayList<Integer>();
	private BitmapManager bitmapManager;
	private Gson gson;
	/**
	 * Compared in getView against three WrongQuestionHelper list-origin constants; only those
	 * origins show the understanding label.
	 */
	private int from = 0;

	private Resources res;

	public QuestionAdapter(Context context, int from) {
		this.mContext = context;
		this.from = from;
		res = mContext.getResources();
		today = getDate(new Timestamp(System.currentTimeMillis()));
		mInflater = LayoutInflater.from(context);
		bitmapManager = AppContext.getInstance().getBitmapManager();
		gson = new Gson();
	}

	/**
	 * Stores the caller's list as given and redraws; later edits to that list appear only after
	 * another notifyDataSetChanged.
	 */
	public void setList(List<QuestionModel> list) {
		this.mList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Requires setList to have been called with a list covering this position.
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		// Standard holder reuse: views are looked up once per inflated row and recovered from the
		// tag on recycled rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_wrong_question_item, null);
			holder.rl_date_layout = (RelativeLayout) convertView.findViewById(R.id.rl_date_layout);
			holder.tv_time_day = (TextView) convertView.findViewById(R.id.tv_time_day);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.divideLine = convertView.findViewById(R.id.divide_line);
			holder.ll_question_container = (LinearLayout) convertView.findViewById(R.id.ll_question_container);
			holder.tv_understand = (TextView) convertView.findViewById(R.id.tv_understand);
			holder.tv_source = (TextView) convertView.findViewById(R.id.tv_source);

			holder.iv_divider1 = convertView.findViewById(R.id.iv_divider1);
			holder.rl_thumb_container = (RelativeLayout) convertView.findViewById(R.id.rl_thumb_container);
			holder.iv_mask = (ImageView) convertView.findViewById(R.id.iv_mask);
			holder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
			holder.tv_pic_num = (TextView) convertView.findViewById(R.id.tv_pic_num);

			holder.tv_knowledge = (TextView) convertView.findViewById(R.id.tv_knowledge);

			holder.iv_star1 = (ImageView) convertView.findViewById(R.id.iv_star1);
			holder.iv_star2 = (ImageView) convertView.findViewById(R.id.iv_star2);
			holder.iv_star3 = (ImageView) convertView.findViewById(R.id.iv_star3);
			holder.iv_star4 = (ImageView) convertView.findViewById(R.id.iv_star4);
			holder.iv_star5 = (ImageView) convertView.findViewById(R.id.iv_star5);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final QuestionModel question = mList.get(position);

		LogUtil.debug("错题 question " + position, new Gson().toJson(question).toString());

		// createTime must be in JDBC timestamp form, e.g. "2015-03-08 14:05:00", which getDate
		// turns into [2015, 3, 8, 14]; any other form makes Timestamp.valueOf throw and the row
		// cannot be bound.
		String ts = question.getCreateTime();
		Timestamp times = Timestamp.valueOf(ts);
		ArrayList<Integer> date = getDate(times);

		String time = timeShow(date);

		// A record on the same day as the one above it is drawn as a continuation, with only a
		// divider line and no date header.
		if (isSameDay(date, position)) {
			holder.tv_time_day.setVisibility(View.INVISIBLE);
			holder.rl_date_layout.setVisibility(View.GONE);
			holder.divideLine.setVisibility(View.VISIBLE);
		} else {
			holder.rl_date_layout.setVisibility(View.VISIBLE);
			holder.divideLine.setVisibility(View.GONE);
			// For dates not shown as today or yesterday the header reads month then day: for
			// [2014, 11, 5, 9] it is the month format applied to 11 followed by the day format
			// applied to 5, replacing the day-only text set just before.
			if (time.equals("otherDay") || time.equals("lastyear")) {

				holder.tv_time_day.setVisibility(View.VISIBLE);

				String sday = mContext.getResources().getString(R.string.archive_growth_day);
				String day = String.format(sday, date.get(2));

				holder.tv_time_day.setText(day);

				String sFormat1 = mContext.getResources().getString(R.string.archive_growth_month_day);
				String text1 = String.format(sFormat1, date.get(1));
				holder.tv_time_day.setText(text1 + day);

			} else {
				holder.tv_time_day.setVisibility(View.VISIBLE);
				holder.tv_time_day.setText(time);
			}
		}

		String content = question.getContent();
		// Cleared first so a recycled row never shows the previous record's text while the new
		// HTML is rendered.
		holder.tv_content.setText("");
		if (question.getContentType() == WrongQuestionHelper.CONTENT_TYPE_MULTI || question.getContentType() == WrongQuestionHelper.CONTENT_TYPE_TEXT) {
			// pre tags are removed before the text is rendered as HTML.
			content = content.replaceAll("<pre>", "");
			content = content.replaceAll("</pre>", "");
			buildImageGetter(holder.tv_content, content);

			holder.tv_content.setVisibility(View.VISIBLE);
			holder.rl_thumb_container.setVisibility(View.GONE);
		} else if (question.getContentType() == WrongQuestionHelper.CONTENT_TYPE_PIC) {
			holder.tv_content.setVisibility(View.GONE);
			holder.rl_thumb_container.setVisibility(View.VISIBLE);
			List<String> urls = new ArrayList<String>();
			// Picture content is a JSON array of objects each holding a "url"; for
			// [{"url":"a"},{"url":"b"}] the thumbnail shows "a" and the count reads 2. A parse
			// error keeps whatever URLs were read before it.
			try {
				JSONArray jsonArray = new JSONArray(content);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.getJSONObject(i);
					String url = obj.getString("url");
					urls.add(url);
				}
			} catch (Exception e) {
				// json error
			}
			int size = urls == null ? 0 : urls.size();

			if (size > 0)
				bitmapManager.displayImage(urls.get(0), holder.iv_thumb);
			else
				holder.iv_thumb.setImageDrawable(null);

			holder.tv_pic_num.setText(res.getString(R.string.archive_growth_photo_count, String.valueOf(size)));

			// Copied into a final array so the click handler captures this row's URLs; the image
			// browser opens at the first one.
			final String[] urlA = urls.toArray(new String[urls.size()]);

			holder.iv_mask.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (urlA.length > 0) {
						GroupUtil.imageBrower(mContext, 0, urlA, null, null, null);
					}
				}
			});
		}

		// Resolution order: empty code shows the no-knowledge text, a name on the record is used
		// directly, then the cache, and only then a network fetch. The tag is set first so a late
		// fetch result can tell whether this row still shows the same code.
		final String knowledge = question.getKnowledge();

		String knowledgeName = question.getKnowledgeName();
		holder.tv_knowledge.setTag(knowledge);
		if (StringUtils.isEmpty(knowledge)) {
			holder.tv_knowledge.setText(R.string.wrong_question_no_knowledge);
		} else if (!StringUtils.isEmpty(knowledgeName)) {
			holder.tv_knowledge.setText(knowledgeName);
		} else {
			String cacheKnowledgeName = KnowledgeGetter.getCacheKnowledgeNameById(question.getKnowledge());
			if (StringUtils.isEmpty(cacheKnowledgeName)) {
				holder.tv_knowledge.setText("");
				new GetKnowLedgeTask(holder.tv_knowledge, question).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				// Storing the cached name on the record lets later binds of the same record skip
				// the cache lookup.
				question.setKnowledgeName(cacheKnowledgeName);
				holder.tv_knowledge.setText(cacheKnowledgeName);
			}
		}

		// An appKey missing from the source map leaves the short name empty, so the source text is
		// the format with an empty name.
		String appKey = question.getAppkey();
		String shortName = "";
		HashMap<String, AppSourceModel> sourceMap = EClassApplication.getApplication().getAppSourceMap();
		if (sourceMap.containsKey(appKey)) {
			shortName = sourceMap.get(appKey).getShortName();
		}

		holder.tv_source.setText(res.getString(R.string.source_from_format, shortName));
		if (from == WrongQuestionHelper.QUES_LIST_STU_FROM_STU_SELF || from == WrongQuestionHelper.QUES_LIST_STU_FROM_USER||from==WrongQuestionHelper.QUES_LIST_STU_FROM_KNOWLEDGE) {
			holder.tv_understand.setVisibility(View.VISIBLE);

			String understand = String.valueOf(question.getUnderstand());
			// An understand value of 0 shows the sad icon in orange as not understood; every other
			// value shows the smile icon as understood.
			if ("0".equals(understand)) {
				Drawable left;
				left = res.getDrawable(R.drawable.ic_sad);
				// setCompoundDrawables draws using the drawable's current bounds, so they are set
				// to its intrinsic size here.
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
				holder.tv_understand.setCompoundDrawables(left, null, null, null);
				holder.tv_understand.setTextColor(res.getColor(R.color.orange_txt));
				holder.tv_understand.setText(R.string.not_understand);
			} else {
				Drawable left;
				left = res.getDrawable(R.drawable.ic_smile);
				left.setBounds(0, 0, left.getIntrinsicWidth(), left.getIntrinsicHeight());
				holder.tv_understand.setCompoundDrawables(left, null, null, null);
				holder.tv_understand.setTextColor(res.getColor(R.color.theme_color));
				holder.tv_understand.setText(R.string.understood);
			}
		} else {
			holder.tv_understand.setVisibility(View.GONE);
		}

		WrongQuestionHelper.showDifficultyStar(mContext, holder.iv_star1, holder.iv_star2, holder.iv_star3, holder.iv_star4, holder.iv_star5, null, question.getDifficulty());

		// The listener field is read at tap time, so a listener set after binding still receives
		// taps from rows already shown.
		holder.ll_question_container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(question);
				}
			}
		});

		return convertView;
	}

	/**
	 * Caches the child views of one row so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		View divideLine;
		RelativeLayout rl_date_layout;
		TextView tv_time_day;
		TextView tv_content;
		LinearLayout ll_question_container;
		TextView tv_understand;
		TextView tv_source;

		// 带图片的样式增加的
		View iv_divider1;
		RelativeLayout rl_thumb_container;
		ImageView iv_mask;
		ImageView iv_thumb;
		TextView tv_pic_num;

		// 知识点
		TextView tv_knowledge;

		// 难度评星
		ImageView iv_star1;
		ImageView iv_star2;
		ImageView iv_star3;
		ImageView iv_star4;
		ImageView iv_star5;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Renders the HTML content into the given TextView.
	 * 
	 * @param text
	 * @param source
	 */
	private void buildImageGetter(final TextView text, final String source) {
		HtmlImageUtils.setHtmlText(text, source);
	}

	/**
	 * Splits Timestamp.toString() output such as "2015-03-08 14:05:00.0" on "-" into year, month
	 * and "08 14:05:00.0", then splits the last part on space and colon, giving four entries
	 * [2015, 3, 8, 14].
	 */
	private ArrayList getDate(Timestamp ts) {

		ArrayList dates = new ArrayList();
		String[] date = ts.toString().split("-");

		for (int i = 0; i < 3; i++) {

			if (i == 2) {

				String[] dayAndTime = date[2].toString().split(" ");

				dates.add(Integer.parseInt(dayAndTime[0]));

				String[] nowTime = dayAndTime[1].toString().split(":");

				dates.add(Integer.parseInt(nowTime[0]));
			} else {
				dates.add(Integer.parseInt(date[i]));
			}
		}

		return dates;
	}

	/**
	 * Compares year, month and day with the record one position earlier; position 0, a failed
	 * parse of the earlier record or any other exception yields false, so the header is shown.
	 */
	public boolean isSameDay(ArrayList<Integer> date, int position) {
		boolean isSameDay = false;
		if (position > 0) {

			try {
				String ts = mList.get(position - 1).getCreateTime();
				Timestamp times = Timestamp.valueOf(ts);
				ArrayList<Integer> preDate = getDate(times);
				if (preDate.size() > 0 && preDate.get(0).equals(date.get(0)) && preDate.get(1).equals(date.get(1)) && preDate.get(2).equals(date.get(2))) {
					isSameDay = true;
				}

			} catch (Exception e) {
			}
		}

		return isSameDay;
	}

	/**
	 * A different year gives "lastyear"; within the current month an equal day or a day one
	 * smaller gives the literal label text, anything else "otherDay". With today March 1 a
	 * February 28 date differs in month, so it gets "otherDay".
	 */
	public String timeShow(ArrayList<Integer> date) {
		String time = "otherDay";
		if (today.get(0).equals(date.get(0))) {
			if (today.get(1).equals(date.get(1))) {
				if (today.get(2).equals(date.get(2))) {
					time = "今天";
				} else if (today.get(2).equals(date.get(2) + 1)) {
					time = "昨天";
				}
			}
		} else {
			time = "lastyear";
		}
		return time;
	}

	/**
	 * Fetches a knowledge code's parent chain off the UI thread, naming the code by the last entry
	 * of the returned list.
	 */
	class GetKnowLedgeTask extends AsyncTask<String, Integer, String> {

		private TextView tv;
		private QuestionModel item;

		public GetKnowLedgeTask(TextView tv, QuestionModel item) {
			this.tv = tv;
			this.item = item;
		}

		@Override
		protected String doInBackground(String... params) {

			String result = null;

			try {

				HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");

				RequestParams requestParam = new RequestParams();
				requestParam.put("code", item.getKnowledge());

				// The shared URL-config helper adds the standard request parameters, and the full
				// query string is appended to the endpoint URL for a GET.
				requestParam = UrlConfig.preRequestParams(UrlConfig.GET_KNOWLEDGE_PARENTS, requestParam);
				String url = UrlConfig.GET_KNOWLEDGE_PARENTS + "&" + requestParam.toString().trim();

				String jsonString = httpUtils.httpGetForString(EClassApplication.getApplication(), url);

				KnowledgeListModel knowledgeListModel = gson.fromJson(jsonString, new TypeToken<KnowledgeListModel>() {
				}.getType());

				// Only a response code of 0 is used; an empty list, network error or bad JSON ends
				// in the catch with a null result, leaving the row blank.
				if (knowledgeListModel != null && knowledgeListModel.getCode() == 0) {
					List<KnowledgeInfo> list = knowledgeListModel.getData().getData();
					result = list.get(list.size() - 1).getName();

					// The resolved entry is cached so later binds find the name without another
					// request.
					KnowledgeGetter.cacheKnowledgeItem(list.get(list.size() - 1));
				}
			} catch (Exception e1) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				// The row may have been recycled for another record while the request ran, so text
				// is set only if its tag still equals this record's code; the record itself is
				// updated either way.
				if (tv.getTag() != null && tv.getTag().equals(item.getKnowledge())) {
					tv.setText(result);
				}
				item.setKnowledgeName(result);
			}
		}
	}

	/**
	 * Receives the record of a tapped row.
	 */
	public interface Listener {
		void onItemClick(QuestionModel question);
	}

}
