/*
 * Runs a three-level textbook picker dialog with grade, then volume, then edition. showBook builds
 * the dialog with five button listeners, and showBookSelect loads the grade rows straight away.
 * Each tab click or row click calls getGradeData with a level key. That call sends the non-empty
 * curr* codes as filters and refills the shared selectData list shown by the dialog's adapter. A
 * row click stores that level's code and name and, when the tab label changes, loads the next
 * level; confirm dismisses only once all three tabs show a choice.
 */
package com.iflytek.eclass.utilities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import cn.com.belterix.clover.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.adapters.HomeworkSelectAdapter;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.HomeworkCategoryValueModel;
import com.iflytek.eclass.models.HomeworkSelectModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.views.dialogs.HomeworkOralBookDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 教材选择
 */
public class BookSelectUtil {
	private Context mContext;
	private HomeworkOralBookDialog bookDialog;
	/**
	 * The one list handed to the adapter; responses clear and refill it in place rather than
	 * replacing the object, and row clicks read it by position.
	 */
	private ArrayList<HomeworkCategoryValueModel> selectData = new ArrayList<HomeworkCategoryValueModel>();
	/**
	 * Per-level lists are replaced by each response's data and tagged with their level; only
	 * selectData is displayed.
	 */
	private ArrayList<HomeworkCategoryValueModel> dataSelectByVolumn = new ArrayList<HomeworkCategoryValueModel>();
	private ArrayList<HomeworkCategoryValueModel> dataSelectByGrade = new ArrayList<HomeworkCategoryValueModel>();
	private ArrayList<HomeworkCategoryValueModel> dataSelectByVersion = new ArrayList<HomeworkCategoryValueModel>();
	private EClassApplication app;
	/**
	 * The curr* codes are sent as request filters whenever they are non-empty. A row click sets
	 * them, and reopening a tab that already has a choice clears that level's code and those below it.
	 */
	String currVolumn = "";
	String currGrade = "";
	String currVersion = ""; // 当前选中的版本
	/**
	 * These mirror the curr* codes on each row click and are reset to empty when confirm succeeds.
	 */
	String volumnCode = ""; // 当前选中的册别
	String gradeCode = ""; // 当前选中的年级的
	String versionCode = ""; // 当前选中的那个版本的的

	/**
	 * Names that pre-mark a row when a level loads: a row is selected only if its name equals the
	 * label exactly, so an empty gradContent marks no grade row unless one has an empty name.
	 */
	public String volContent = "全册别";// 册别的内容标签
	public String gradContent = "";// 年级的内容
	public String verContent = "全版本";// 版本的内容标签

	/**
	 * The application supplies the HTTP client used by every request.
	 */
	public BookSelectUtil(Context context, EClassApplication application) {
		mContext = context;
		app = application;
	}

	/**
	 * 显示教材选择对话框
	 * 
	 * @param cancelClickListener
	 *            取消按钮的监听事件
	 * @param sureClickListener
	 *            确定按钮的监听事件
	 */
	private void showBookSelect(DialogInterface.OnClickListener cancelClickListener, DialogInterface.OnClickListener sureClickListener,
			DialogInterface.OnClickListener gradeClickListener, DialogInterface.OnClickListener volumeClickListener, DialogInterface.OnClickListener editionClickListener) {
		HomeworkSelectAdapter adapter = new HomeworkSelectAdapter(mContext,
				selectData);
		// Any earlier dialog is cancelled first, so bookDialog holds only the one now shown.
		DialogUtil.cancelDialog(bookDialog);
		bookDialog = DialogUtil.createBookSelectDialog(mContext, adapter,
				cancelClickListener, sureClickListener, gradeClickListener, volumeClickListener, editionClickListener);
		bookDialog.show();
		// The row listener is attached after show; the grade request then fills the initially
		// empty list.
		bookDialog.getBookList().setOnItemClickListener(myClickListener);
		getGradeData("grade");
	}

	/**
	 * 获取年级所有数据以及对应的列表数据集
	 */
	private void getGradeData(final String param) {
		// param becomes the "key" value; "grade" and "volumn" pick their branches and anything
		// else, such as "edition", is handled as edition. For example, with grade code G1 chosen
		// and the volume tab clicked, the request carries key=volumn and grade=G1.
		RequestParams params = new RequestParams();
		params.add("key", param);
		if (!"".equals(currVolumn)) {
			params.add("volumn", currVolumn);
		}
		if (!"".equals(currVersion)) {
			params.add("edition", currVersion);
		}
		if (!"".equals(currGrade)) {
			params.add("grade", currGrade);
		}
		String url = UrlConfig.BaseConfig + "&method=jx.category.list"
				+ "&subject=03";
		app.getClient().get(mContext, url, params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, String s) {
				try {
					// Gson is built per response with a fixed date pattern for any date fields in
					// the model.
					Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
					Type type = new TypeToken<com.iflytek.eclass.models.HomeworkSelectModel>() {}.getType();
					HomeworkSelectModel basicSelectModel = gson.fromJson(s, type);
					// A null model or null data returns before clearing, so the previous rows stay
					// on screen.
					if (basicSelectModel == null || basicSelectModel.getData() == null) {
						return;
					}
					// Clearing happens only after the response parsed, so the list is emptied only
					// for a usable reply.
					selectData.clear();
					HomeworkCategoryValueModel category = new HomeworkCategoryValueModel();
					category.setSelect(true);
					if (param.equals("grade")) {
						dataSelectByGrade = basicSelectModel.getData();
						for (int j = 0; j < dataSelectByGrade.size(); j++) {
							dataSelectByGrade.get(j).setSelectEnum(SelectEnum.GRADE);
							if (dataSelectByGrade.get(j).getName().equals(gradContent)) {
								dataSelectByGrade.get(j).setSelect(true);
							} else {
								dataSelectByGrade.get(j).setSelect(false);
							}
						}
						selectData.addAll(dataSelectByGrade);
						// One or zero rows still get displayed, but the user is also told that
						// this level offers nothing more to choose.
						if(selectData.size() <= 1){
							ToastUtil.showNoticeToast(
									mContext,
									mContext.getResources().getString(R.string.select_nor_grade));
						}
					} else if (param.equals("volumn")) {
						dataSelectByVolumn = basicSelectModel.getData();
						for (int j = 0; j < dataSelectByVolumn.size(); j++) {
							dataSelectByVolumn.get(j).setSelectEnum(SelectEnum.VOLUMN);
							if (dataSelectByVolumn.get(j).getName().equals(volContent)) {
								dataSelectByVolumn.get(j).setSelect(true);
							} else {
								dataSelectByVolumn.get(j).setSelect(false);
							}
						}
						selectData.addAll(dataSelectByVolumn);
						if(selectData.size() <= 1){
							ToastUtil.showNoticeToast(
									mContext,
									mContext.getResources().getString(R.string.select_nor_volume));
						}
					} else {
						dataSelectByVersion = basicSelectModel.getData();
						for (int j = 0; j < dataSelectByVersion.size(); j++) {
							dataSelectByVersion.get(j).setSelectEnum(SelectEnum.VERSION);
							if (dataSelectByVersion.get(j).getName().equals(verContent)) {
								dataSelectByVersion.get(j).setSelect(true);
							} else {
								dataSelectByVersion.get(j).setSelect(false);
							}
						}
						selectData.addAll(dataSelectByVersion);
						if(selectData.size() <= 1){
							ToastUtil.showNoticeToast(
									mContext,
									mContext.getResources().getString(R.string.select_nor_version));
						}
					}
					// The list height is recalculated for the new row count before the adapter
					// redraws.
					ListUtils.setListViewHeightBasedOnChildren(bookDialog.getBookList(), 4);
					bookDialog.getmAdapter().notifyDataSetChanged();				
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored, leaving whatever rows were last shown.
			@Override
			public void onFailure(int i, Header[] headers, String s, Throwable throwable) {}
		});
	}

	/**
	 * 选择列表的点击事件
	 */
	public AdapterView.OnItemClickListener myClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The loop marks only the clicked row as selected and runs the level action once, when
			// i equals position.
			for (int i = 0; i < selectData.size(); i++) {
				if (i == position) {
					// Each row carries the level set by getGradeData, so the click knows which tab
					// it belongs to.
					if (selectData.get(position).getSelectEnum().equals(SelectEnum.GRADE)) {
						currGrade = selectData.get(position).getCode();
						gradeCode = currGrade;
						gradContent = selectData.get(position).getName();
						// The old tab label is compared before setText below; picking the same
						// grade again skips reloading the volume rows.
						if (!bookDialog.getGradeBtn().getText().toString().equals(selectData.get(position).getName())) {
							getGradeData("volumn");
						}
						bookDialog.getGradeBtn().setText(selectData.get(position).getName());
						// Choosing a grade highlights the volume tab and makes it clickable,
						// allowing the user to proceed to the next level.
						bookDialog.setTabColor(bookDialog.getVolumeBtn());
						bookDialog.getVolumeBtn().setClickable(true);
					} else if (selectData.get(position).getSelectEnum().equals(SelectEnum.VERSION)) {
						// Edition is the last level, so no further request follows.
						currVersion = selectData.get(position).getCode();
						versionCode = currVersion;
						bookDialog.getEditionBtn().setText(selectData.get(position).getName());
						verContent = selectData.get(position).getName();
					} else {
						currVolumn = selectData.get(position).getCode();
						volumnCode = currVolumn;
						volContent = selectData.get(position).getName();
						if (!bookDialog.getVolumeBtn().getText().toString().equals(selectData.get(position).getName())) {
							getGradeData("edition");
						}
						bookDialog.getVolumeBtn().setText(selectData.get(position).getName());
						bookDialog.setTabColor(bookDialog.getEditionBtn());
						bookDialog.getEditionBtn().setClickable(true);
					}
					selectData.get(i).setSelect(true);
				} else {
					selectData.get(i).setSelect(false);
				}
			}
			bookDialog.getmAdapter().notifyDataSetChanged();
		}
	};

	// 对话框中显示相关的数据信息
	public void showBook() {
		// Listeners are passed in the order showBookSelect expects: cancel, confirm, grade,
		// volume, edition.
		showBookSelect(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A tab still showing its default resource label counts as unchosen; only the
				// first missing level, checked grade then volume then edition, is reported.
				if (bookDialog.getGradeBtn().getText().toString().equals(mContext.getResources().getString(R.string.grade))) {
					ToastUtil.showNoticeToast(mContext, "您还没有选择年级信息");
				} else if (bookDialog.getVolumeBtn().getText().toString().equals(mContext.getResources().getString(R.string.volume))) {
					ToastUtil.showNoticeToast(mContext, "您还没有选择册别信息");
				} else if (bookDialog.getEditionBtn().getText().toString().equals(mContext.getResources().getString(R.string.edition))) {
					ToastUtil.showNoticeToast(mContext, "您还没有选择版本信息");
				} else {
					// Only the mirror codes are cleared; the curr* codes remain and filter the
					// grade request the next time showBook runs.
					gradeCode = "";
					versionCode = "";
					volumnCode = "";
					dialog.dismiss();
				}
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!bookDialog.getGradeBtn().getText().toString().equals(
						mContext.getResources().getString(R.string.grade))) {
					// Reopening the grade tab after a choice drops all three filters, so the
					// next request sends only the key.
					currGrade = currVolumn = currVersion = "";
				}
				// A list already holding more than one grade row is left alone; a list with one
				// row or another level's rows is reloaded.
				if (selectData.size() > 1 && selectData.get(0).getSelectEnum().equals(SelectEnum.GRADE)) {
					;// 当前年级已选中
				} else {
					getGradeData("grade");
					bookDialog.setTabColor(bookDialog.getGradeBtn());
				}
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Reopening volume after a choice drops the volume and edition filters but keeps
				// the grade.
				if (!bookDialog.getVolumeBtn().getText().toString().equals(
						mContext.getResources().getString(R.string.volume))) {
					currVolumn = currVersion = "";
				}
				if (selectData.size() > 1 && selectData.get(0).getSelectEnum().equals(SelectEnum.VOLUMN)) {
					;// 当前册别已选中
				} else {
					// Volume rows depend on a chosen grade, so the request is refused while the
					// grade tab shows its default label.
					if (bookDialog.getGradeBtn().getText().toString().equals(
							mContext.getResources().getString(R.string.grade))) {
						ToastUtil.showNoticeToast(mContext, "请先选择年级信息");
					} else {
						getGradeData("volumn");
						bookDialog.setTabColor(bookDialog.getVolumeBtn());
					}
				}
			}
		}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!bookDialog
						.getEditionBtn()
						.getText()
						.toString()
						.equals(
								mContext.getResources().getString(
										R.string.edition))) {
					// Reopening edition clears only the edition filter.
					currVersion = "";
				}
				if (selectData.size() > 1 && selectData.get(0).getSelectEnum().equals(SelectEnum.VERSION)) {
					;// 当前版本已选中
				} else {
					// Edition needs both grade and volume chosen; the first missing one is
					// reported.
					if (bookDialog.getGradeBtn().getText().toString().equals(
							mContext.getResources().getString(R.string.grade))) {
						ToastUtil.showNoticeToast(mContext, "请先选择年级信息");
					} else if (bookDialog.getVolumeBtn().getText().toString()
							.equals(
									mContext.getResources().getString(
											R.string.volume))) {
						ToastUtil.showNoticeToast(mContext, "请先选择册别信息");
					} else {
						getGradeData("edition");
						bookDialog.setTabColor(bookDialog.getEditionBtn());
					}
				}
			}

		});
	}

	/**
	 * Setting these names before showBook makes the matching rows appear selected when their level
	 * loads.
	 */
	public void setVolContent(String volContent) {
		this.volContent = volContent;
	}

	public void setGradContent(String gradContent) {
		this.gradContent = gradContent;
	}

	public void setVerContent(String verContent) {
		this.verContent = verContent;
	}

	/**
	 * Stays null until showBook has run.
	 */
	public HomeworkOralBookDialog getBookDialog() {
		return bookDialog;
	}

	/**
	 * Callers read the chosen codes through these getters after the dialog closes, since confirm
	 * leaves them set.
	 */
	public String getCurrVolumn() {
		return currVolumn;
	}

	public void setCurrVolumn(String currVolumn) {
		this.currVolumn = currVolumn;
	}

	public String getCurrGrade() {
		return currGrade;
	}

	public void setCurrGrade(String currGrade) {
		this.currGrade = currGrade;
	}

	public String getCurrVersion() {
		return currVersion;
	}

	public void setCurrVersion(String currVersion) {
		this.currVersion = currVersion;
	}
}
