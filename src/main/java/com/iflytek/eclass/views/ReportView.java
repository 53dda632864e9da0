/*
 * Shows an exam paper's score report for one class. onCreate reads paperId, classId and flag from
 * the intent, hides teacher-only sections for other roles, and sends two HTTP GETs. The chart
 * reply fills the max/min/average labels, the top-five and progress grids, and up to eight
 * histogram bars scaled to the largest bucket; a failure or parse error closes the activity. The
 * score-list reply is parsed into per-student rows, cached by the id the server returns, and
 * passed to Sorting, which rebuilds the list through comparePaperScoreModel each time a sort
 * header is tapped.
 */
package com.iflytek.eclass.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.adapters.ReportSortListAdapter;
import com.iflytek.eclass.adapters.ReportViewRankAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.models.PaperScoreModel;
import com.iflytek.eclass.models.ReportSectionModel;
import com.iflytek.eclass.models.ReportViewRankAdapterModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.DialogUtil;
import com.iflytek.eclass.utilities.LogUtil;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.dialogs.LoadingDialog;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.MyGridView;
import com.iflytek.utilities.MyListView;
import com.iflytek.utilities.Util;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportView extends InsideActivity {
	
	private final String TAG = "ReportView";
	
	private InputMethodManager imm; 
	/**
	 * Stays -1 when the intent has no "paperId" extra, and is then sent to the server as the
	 * string "-1".
	 */
	private int paperId = -1;
	private EClassApplication app;
	private NumberFormat nf;
	private TextView title, score_max, score_min, score_ave;
	private MyGridView score_grid, improve_grid;
	private MyListView scoreListView;
	private LinearLayout chart1, chart2, chart3, chart4, chart5, chart6, chart7, chart8, chart_bg;
	private RelativeLayout improve_layout;
	private ImageView chart1data, chart2data, chart3data, chart4data, chart5data, chart6data, chart7data, chart8data; 
	private TextView chart1text, chart2text, chart3text, chart4text, chart5text, chart6text, chart7text, chart8text;
	private TextView chart1name, chart2name, chart3name, chart4name, chart5name, chart6name, chart7name, chart8name;
	/**
	 * Filled in place by the chart callback and passed to rankScoreAdapter in initUI;
	 * rankImprovelist below is handled the same way for the progress grid.
	 */
	private ArrayList<ReportViewRankAdapterModel> rankScorelist = new ArrayList<ReportViewRankAdapterModel>();
	private ArrayList<ReportViewRankAdapterModel> rankImprovelist = new ArrayList<ReportViewRankAdapterModel>();
	private ReportViewRankAdapter rankScoreAdapter, rankImprovesAdapter;
	/**
	 * charts, chartdatas, charttexts and chartnames are parallel lists built by initUI in
	 * chart1..chart8 order, so index i of each list belongs to the same histogram bar.
	 */
	private ArrayList<LinearLayout> charts = new ArrayList<LinearLayout>();
	private ArrayList<ImageView> chartdatas = new ArrayList<ImageView>();
	private ArrayList<TextView> charttexts = new ArrayList<TextView>();
	private ArrayList<TextView> chartnames = new ArrayList<TextView>();
	/**
	 * Holds at most eight sections in the reverse of the server's order, because each one is
	 * inserted at index 0.
	 */
	private ArrayList<ReportSectionModel> chartlist = new ArrayList<ReportSectionModel>();
	private LoadingDialog mLoadingDialog;
	/**
	 * Last mode passed to Sorting, from 0 to 5; buttonClick compares against it to toggle a
	 * column's direction.
	 */
	private int sortPosition = 0;
	/**
	 * Intent extra; when it is 1, onDestroy posts REFRESH_HOMEPAGE with classId. Sorting and
	 * comparePaperScoreModel have a parameter of the same name that hides this field.
	 */
	private int flag = 0;
	private String classId = "", userId = "";
	private ArrayList<PaperScoreModel> scoreList;
	private ReportSortListAdapter scoreAdapter;
	private ImageView sort1img, sort2img, sort3img;
	/**
	 * Score lists keyed by the "id" field of the score-list reply, which may differ from the
	 * paperId used for the lookup.
	 */
	private SparseArray<ArrayList<PaperScoreModel>> scoresData = new SparseArray<ArrayList<PaperScoreModel>>();
	private String content = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_view);
		// Registered here and unregistered in onDestroy.
		EventBus.getDefault().register(this);
		// Must run before the requests below, because both callbacks write to views and adapters
		// that initUI creates.
		initUI();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// One fraction digit at most, so 87.46 is shown as "87.5".
		nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(1);
		// With missing extras, paperId is -1, classId is null and flag is 0.
		paperId = getIntent().getIntExtra("paperId", -1);
		classId = getIntent().getStringExtra("classId");
		app = (EClassApplication) getApplicationContext();
		FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
		// Only the role "teacher" sees grade_detail and hint2.
		if(!app.getCurrentUser().getRoleName().equals("teacher")){
			LinearLayout grade = (LinearLayout)findViewById(R.id.grade_detail);
			grade.setVisibility(View.GONE);
			RelativeLayout hint2 = (RelativeLayout)findViewById(R.id.hint2);
			hint2.setVisibility(View.GONE);
		}else{
			RelativeLayout hint2 = (RelativeLayout)findViewById(R.id.hint2);
			hint2.setVisibility(View.VISIBLE);
		}
		userId = app.getCurrentUser().getUserId();
		flag = getIntent().getIntExtra("flag", 0);
		// A missing network only shows a toast; both requests are still sent, and a failed chart
		// request then closes the screen.
		if(!Util.isNetOn()){
			NetAlertEnum.NO_NET.showToast();
		}
		showLoadingDialog("正在生成\n成绩详情");
		RequestParams params = new RequestParams();
		params.add("paperId", String.valueOf(paperId));
		params.add("classId", classId);
		String url = UrlConfig.GET_CHART_INFO;
		EClassApplication.getApplication().getClient().get(this, url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				DialogUtil.cancelDialog(mLoadingDialog);
				ToastUtil.showErrorToast(ReportView.this, "生成成绩\n详情失败");
				finish();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				try {
					JSONObject mainObj = new JSONObject(responseString);
					
						title.setText(mainObj.getString("name"));
						double max = mainObj.getDouble("max");
						double min = mainObj.getDouble("min");
						double ave = mainObj.getDouble("average");
						// Zero or negative values are shown as "0" rather than formatted, so -1
						// becomes "0"; the min and average labels below follow the same rule.
						if(max > 0)
							score_max.setText(nf.format(max));
						else
							score_max.setText("0");
						if(min > 0)
							score_min.setText(nf.format(min));
						else
							score_min.setText("0");
						if(ave > 0)
							score_ave.setText(nf.format(ave));
						else
							score_ave.setText("0");
						JSONArray top5 = mainObj.getJSONArray("top5");
						for(int i = 0; i < top5.length(); i++){
							JSONObject subObj = top5.getJSONObject(i);
							ReportViewRankAdapterModel model = new ReportViewRankAdapterModel();
							String avatar = subObj.getString("avatar");
							Double score = subObj.getDouble("sc");
							String name = subObj.getString("name");
							// The server can send the literal text "null" for a missing avatar,
							// and this is stored as an empty string.
							if(avatar != null && !"null".equals(avatar) && avatar.length() != 0)	
								model.setAvatar(avatar);
							else
								model.setAvatar("");
							// Scores are stored as one-decimal text; progress entries below are
							// stored as integer text.
							model.setObject(nf.format(score));
							model.setName(name);
							rankScorelist.add(model);
						}
						JSONArray progress = mainObj.getJSONArray("progress");
						// Hides the progress section when the array is empty; the loop below then
						// adds nothing.
						if(progress.length() == 0)
							improve_layout.setVisibility(View.GONE);
						for(int i = 0; i < progress.length(); i++){
							JSONObject subObj = progress.getJSONObject(i);
							ReportViewRankAdapterModel model = new ReportViewRankAdapterModel();
							String avatar = subObj.getString("avatar");
							int progres = subObj.getInt("progress");
							String name = subObj.getString("name");
							if(avatar != null && !"null".equals(avatar) && avatar.length() != 0)	
								model.setAvatar(avatar);
							else
								model.setAvatar("");
							model.setObject(String.valueOf(progres));
							model.setName(name);
							rankImprovelist.add(model);
						}
						rankScoreAdapter.notifyDataSetChanged();
						rankImprovesAdapter.notifyDataSetChanged();
						// Starts at 1 so the bar-height division never divides by zero; if every
						// bucket count is 0, every bar gets height 0.
						int maxScoreNum = 1;
						JSONArray section = mainObj.getJSONArray("scoreSection");
						// Caps the count at eight because there are only eight bar slots, so any
						// further sections are dropped.
						int len = (section.length()>8?8:section.length());
						for(int i = 0; i < len; i++)
						{
							JSONObject subObj = section.getJSONObject(i);
							ReportSectionModel model = new ReportSectionModel();
							model.setLevel(subObj.getInt("level"));
							model.setNum(subObj.getInt("num"));
							model.setBlock(subObj.getString("block"));
							// Front insertion reverses the order: server sections s0, s1, s2
							// become [s2, s1, s0], so chart1 shows the last section the server
							// sent.
							chartlist.add(0, model);
							if(model.getNum() > maxScoreNum){
								maxScoreNum = model.getNum();
							}
						}
						// Only the first length slots are made visible; the remaining slots keep
						// the visibility set in the layout.
						int length = chartlist.size();
						for(int i = 0; i < length; i++)
						{
							charts.get(i).setVisibility(View.VISIBLE);
							charttexts.get(i).setText(String.valueOf(chartlist.get(i).getNum()));
							chartnames.get(i).setText(chartlist.get(i).getBlock().toString());
							// Levels 1 to 4 choose the number badge drawable and the bar colour;
							// any other level leaves both as they were.
							switch(chartlist.get(i).getLevel())
							{
							case 1:
								charttexts.get(i).setBackgroundResource(R.drawable.number_fail_bg);
								chartdatas.get(i).setBackgroundColor(Color.parseColor("#e74c3c"));
								break;
							case 2:
								charttexts.get(i).setBackgroundResource(R.drawable.number_qualified_bg);
								chartdatas.get(i).setBackgroundColor(Color.parseColor("#f4c91d"));
								break;
							case 3:
								charttexts.get(i).setBackgroundResource(R.drawable.number_good_bg);
								chartdatas.get(i).setBackgroundColor(Color.parseColor("#3498db"));
								break;
							case 4:
								charttexts.get(i).setBackgroundResource(R.drawable.number_excellent_bg);
								chartdatas.get(i).setBackgroundColor(Color.parseColor("#1abc9c"));
								break;
							}
							LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) chartdatas.get(i).getLayoutParams();
							// getHeight returns 0 if chart_bg has not been laid out yet, and every
							// bar then gets height 0.
							int bar_max_height = chart_bg.getHeight();
							// Multiplies before the integer division, so the largest bucket fills
							// the full height. For example, num 3, max 12 and height 400 give
							// 3*400/12 = 100 px.
							param.height = chartlist.get(i).getNum() * bar_max_height / maxScoreNum;
							if(param.height == 0) param.height = 0;
							chartdatas.get(i).setLayoutParams(param);
						}
						// The loading dialog is closed here once the report is drawn; onDestroy
						// also cancels it.
						DialogUtil.cancelDialog(mLoadingDialog);
				}catch (Exception e) {
					DialogUtil.cancelDialog(mLoadingDialog);
					ToastUtil.showErrorToast(ReportView.this, "生成成绩\n详情失败");
					LogUtil.error(TAG, "generateReportView", "draw score histogram failure:");
					finish();
				}

			}
			
		});

		
		// The map is filled only by putScore in the callback below, so this lookup finds a list
		// only if putScore has already run for this paper id on this instance.
		scoreList = getScore(paperId);
		if(scoreList != null){
			// Mode 0 shows scores in descending order.
			Sorting(0);
		}else{
			RequestParams params2 = new RequestParams();
			params2.add("classId", classId);
			params2.add("paperId", String.valueOf(paperId));
			String url2 = UrlConfig.GET_SCORE_LIST;
			// On failure the error is only logged, scoreList stays null, and Sorting returns
			// without drawing.
			EClassApplication.getApplication().getClient().get(this, url2, params2, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					LogUtil.error("Tag", "拉取成绩信息失败");
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					try{
						JSONObject mainObj = new JSONObject(responseString);
						// The id from the reply, not the request's paperId, becomes the cache key.
						int id = mainObj.getInt("id");
						JSONArray scoreArray = mainObj.getJSONArray("score");
						scoreList = new ArrayList<PaperScoreModel>();
						for(int i = 0; i < scoreArray.length(); i++){
							JSONObject subObj = scoreArray.getJSONObject(i);
							PaperScoreModel object = new PaperScoreModel();
							object.setId(subObj.getString("uid"));
							object.setScore(subObj.getDouble("sc"));
							object.setLastScore(subObj.getDouble("ls"));
							object.setRank(subObj.getInt("r"));
							object.setLastRank(subObj.getInt("lr"));
							object.setName(subObj.getString("name"));
							object.setProgress(subObj.getInt("progress"));
							scoreList.add(object);
						}
						putScore(id, scoreList);
						// Draws the list by descending score once the rows are parsed.
						Sorting(0);
					}catch (Exception e) {
						LogUtil.error("Tag", "拉取成绩信息失败");
					}
				}
				
			});
		}
	}

	public void initUI()
	{
		title = (TextView)findViewById(R.id.title);
		score_grid = (MyGridView)findViewById(R.id.score_grid);
		improve_grid = (MyGridView)findViewById(R.id.improve_grid);
		rankScoreAdapter = new ReportViewRankAdapter(this, rankScorelist, ReportViewRankAdapter.TYPE_SCORE);
		rankImprovesAdapter = new ReportViewRankAdapter(this, rankImprovelist, ReportViewRankAdapter.TYPE_IMPROVE);
		score_grid.setAdapter(rankScoreAdapter);
		improve_grid.setAdapter(rankImprovesAdapter);
		score_max = (TextView)findViewById(R.id.score_max);
		score_min = (TextView)findViewById(R.id.score_min);
		score_ave = (TextView)findViewById(R.id.score_ave);
		improve_layout = (RelativeLayout)findViewById(R.id.improve_layout);
		chart1 = (LinearLayout)findViewById(R.id.chart1);
		chart2 = (LinearLayout)findViewById(R.id.chart2);
		chart3 = (LinearLayout)findViewById(R.id.chart3);
		chart4 = (LinearLayout)findViewById(R.id.chart4);
		chart5 = (LinearLayout)findViewById(R.id.chart5);
		chart6 = (LinearLayout)findViewById(R.id.chart6);
		chart7 = (LinearLayout)findViewById(R.id.chart7);
		chart8 = (LinearLayout)findViewById(R.id.chart8);
		chart1data = (ImageView)findViewById(R.id.chart1data);
		chart2data = (ImageView)findViewById(R.id.chart2data);
		chart3data = (ImageView)findViewById(R.id.chart3data);
		chart4data = (ImageView)findViewById(R.id.chart4data);
		chart5data = (ImageView)findViewById(R.id.chart5data);
		chart6data = (ImageView)findViewById(R.id.chart6data);
		chart7data = (ImageView)findViewById(R.id.chart7data);
		chart8data = (ImageView)findViewById(R.id.chart8data);
		chart1text = (TextView)findViewById(R.id.chart1text);
		chart2text = (TextView)findViewById(R.id.chart2text);
		chart3text = (TextView)findViewById(R.id.chart3text);
		chart4text = (TextView)findViewById(R.id.chart4text);
		chart5text = (TextView)findViewById(R.id.chart5text);
		chart6text = (TextView)findViewById(R.id.chart6text);
		chart7text = (TextView)findViewById(R.id.chart7text);
		chart8text = (TextView)findViewById(R.id.chart8text);
		chart1name = (TextView)findViewById(R.id.chart1name);
		chart2name = (TextView)findViewById(R.id.chart2name);
		chart3name = (TextView)findViewById(R.id.chart3name);
		chart4name = (TextView)findViewById(R.id.chart4name);
		chart5name = (TextView)findViewById(R.id.chart5name);
		chart6name = (TextView)findViewById(R.id.chart6name);
		chart7name = (TextView)findViewById(R.id.chart7name);
		chart8name = (TextView)findViewById(R.id.chart8name);
		charts.add(chart1);
		charts.add(chart2);
		charts.add(chart3);
		charts.add(chart4);
		charts.add(chart5);
		charts.add(chart6);
		charts.add(chart7);
		charts.add(chart8);
		chartdatas.add(chart1data);
		chartdatas.add(chart2data);
		chartdatas.add(chart3data);
		chartdatas.add(chart4data);
		chartdatas.add(chart5data);
		chartdatas.add(chart6data);
		chartdatas.add(chart7data);
		chartdatas.add(chart8data);
		charttexts.add(chart1text);
		charttexts.add(chart2text);
		charttexts.add(chart3text);
		charttexts.add(chart4text);
		charttexts.add(chart5text);
		charttexts.add(chart6text);
		charttexts.add(chart7text);
		charttexts.add(chart8text);
		chartnames.add(chart1name);
		chartnames.add(chart2name);
		chartnames.add(chart3name);
		chartnames.add(chart4name);
		chartnames.add(chart5name);
		chartnames.add(chart6name);
		chartnames.add(chart7name);
		chartnames.add(chart8name);
		chart_bg = (LinearLayout)findViewById(R.id.chart_bg);
		scoreListView = (MyListView) findViewById(R.id.sortlist);
		sort1img = (ImageView)findViewById(R.id.sort1img);
		sort2img = (ImageView)findViewById(R.id.sort2img);
		sort3img = (ImageView)findViewById(R.id.sort3img);
	}
	
	@Override
	public void onDestroy() {
		if(flag == 1)
			EventBus.getDefault().post(new BaseEvents(EventsConfig.REFRESH_HOMEPAGE, classId));
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		DialogUtil.cancelDialog(mLoadingDialog);
	}
	
	/**
	 * Each sort header toggles between two modes. Tapping sort1 while in mode 0 switches to 1, and
	 * from any other mode it goes to 0, so the first tap on a new column always picks its even
	 * mode.
	 */
	public void buttonClick(View v)
	{
		switch(v.getId())
		{
		case R.id.back:finish();break;
		case R.id.sort1:
			if(sortPosition == 0)
				Sorting(1);
			else
				Sorting(0);
			break;
		case R.id.sort2:
			if(sortPosition == 2)
				Sorting(3);
			else
				Sorting(2);
			break;
		case R.id.sort3:
			if(sortPosition == 4)
				Sorting(5);
			else
				Sorting(4);
			break;
		}
	}
	
	public void Sorting(int flag){
		// Returns before touching the arrows when there is no data, so the headers keep their
		// previous state.
		if(scoreList == null || scoreList.size() == 0) return;
		// Hides all three arrows, then shows one. Even modes show the gray down arrow and odd
		// modes the green up arrow.
		sort1img.setVisibility(View.INVISIBLE);sort2img.setVisibility(View.INVISIBLE);sort3img.setVisibility(View.INVISIBLE);
		switch (flag) {
		case 0:sort1img.setBackgroundResource(R.drawable.arrow_gray_down);sort1img.setVisibility(View.VISIBLE);break;
		case 1:sort1img.setBackgroundResource(R.drawable.arrow_green_up);sort1img.setVisibility(View.VISIBLE);break;
		case 2:sort2img.setBackgroundResource(R.drawable.arrow_gray_down);sort2img.setVisibility(View.VISIBLE);break;
		case 3:sort2img.setBackgroundResource(R.drawable.arrow_green_up);sort2img.setVisibility(View.VISIBLE);break;
		case 4:sort3img.setBackgroundResource(R.drawable.arrow_gray_down);sort3img.setVisibility(View.VISIBLE);break;
		case 5:sort3img.setBackgroundResource(R.drawable.arrow_green_up);sort3img.setVisibility(View.VISIBLE);break;
		}
		// A new adapter is built for every sort over a freshly ordered copy.
		scoreAdapter = new ReportSortListAdapter(this, comparePaperScoreModel(flag));
		scoreListView.setAdapter(scoreAdapter);
		sortPosition = flag;
	}
	
	public ArrayList<PaperScoreModel> comparePaperScoreModel(int flag){
		// ArrayList.clone is shallow: the rows are shared, but reordering arr leaves scoreList's
		// order unchanged.
		ArrayList<PaperScoreModel> arr = (ArrayList<PaperScoreModel>) scoreList.clone();
		// Binary insertion sort in ascending order by score (modes 0 and 1), rank (2 and 3) or
		// progress (4 and 5). An equal key moves start right, so ties keep their original order.
		for(int i=0; i<arr.size(); i++){
			int start = 0;
			int end = i - 1;
			PaperScoreModel currentObject = arr.get(i);
			// Finds the slot: after the loop, end+1 is the first index in the sorted prefix whose
			// key is greater than the current key. For scores [70,90,80] at i=2, the search goes
			// 70 → start=1, then 90 → end=0, giving slot 1.
			while(start <= end){
				int middle = (start+end)/2;
				switch (flag) {
				case 0:
				case 1:
					if(arr.get(middle).getScore() > currentObject.getScore()){
						end = middle -1;
					}else{
						start = middle +1;
					}
					break;
				case 2:
				case 3:
					if(arr.get(middle).getRank() > currentObject.getRank()){
						end = middle -1;
					}else{
						start = middle +1;
					}
					break;
				default:
					if(arr.get(middle).getProgress() > currentObject.getProgress()){
						end = middle -1;
					}else{
						start = middle +1;
					}
					break;
				}
			}
			// Shifts the elements in end+1..i-1 one place right to open the slot. The trace above
			// yields [70,80,90].
			for(int j=(i-1);j>end;j--){
				arr.set(j+1, arr.get(j));
			}
			arr.set(end+1, currentObject);
		}
		// Reversing gives modes 0 and 4 descending (score, progress) and mode 3 descending rank,
		// while 1, 2 and 5 stay ascending. It also reverses the order of ties, so [70,80,90]
		// becomes [90,80,70] for mode 0.
		if(flag == 0 || flag == 3 || flag == 4)
			Collections.reverse(arr);
		return arr;
	}
	
	
	class Result{
		public int statusCode;
		public String statusMsg;
	}
	//**********************************************消息处理相关*******************************************//
	public void onEventMainThread(BaseEvents event) {
		int type = event.getType();
		switch(type)
		{
		}
	}
	public void onEventAsync(BaseEvents event) throws InterruptedException, IOException {
		int type = event.getType();
		switch(type)
		{
		}
	}
	/**
	 * Closes the loading dialog for any message; what 0 adds an error toast and what 1 a success
	 * toast about sharing to the class circle.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			DialogUtil.cancelDialog(mLoadingDialog);
			switch(msg.what)
			{
			case 0: ToastUtil.showErrorToast(ReportView.this, "分享到班级圈失败");break;
			case 1:ToastUtil.showHookToast(ReportView.this, "分享到班级圈成功");break;
			}
		};
	};
	
	public void putScore(int paperId, ArrayList<PaperScoreModel> score)
	{
		// Replaces any list already stored under the same id.
		scoresData.put(paperId, score);
	}
	
	public ArrayList<PaperScoreModel> getScore(int paperId)
	{
		// Returns null when nothing is stored for the id.
		return scoresData.get(paperId, null);
	}
	
	
	private void showLoadingDialog(String content)
	{
		// Cancels any dialog that is still open before creating a new one, so that mLoadingDialog
		// refers only to the dialog on screen, which the callbacks and onDestroy later cancel.
		DialogUtil.cancelDialog(mLoadingDialog);
		mLoadingDialog = DialogUtil.createLoadingDialog(ReportView.this, content);
		mLoadingDialog.show();
	}
}
