/*
 * Shows a teacher's wrong-answer statistics for one class in two tabs, one by knowledge point and
 * one by student, and lets the teacher switch class from a header popup. onCreate builds the class
 * filter list, wires the views and opens the knowledge tab; changeTab fetches a tab's data only
 * while that tab's init flag is false. getData first loads the class's subject codes, plus the
 * knowledge tree into map for the knowledge tab, and then getList requests the statistics and
 * fills listKnowledge or listUser along with its adapter. Picking another class resets both init
 * flags and reloads the open tab, and tapping a row opens StudentWrongQuestionView with the
 * current class, phase and subject codes.
 */
package com.iflytek.wrongquestion;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.dialog.HomeworkFilterPopupListWindow;
import cn.com.belterix.clover.widget.LoadingDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.eclass.models.UserClazzModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.NetAlertEnum;
import com.iflytek.eclass.views.InsideActivity;
import com.iflytek.utilities.CommonUtil;
import com.iflytek.utilities.Util;
import com.iflytek.wrongquestion.adapter.KnowledgeStasticsAdapter;
import com.iflytek.wrongquestion.adapter.UserStasticsAdapter;
import com.iflytek.wrongquestion.model.FilterBean;
import com.iflytek.wrongquestion.model.KnowledgeInfo;
import com.iflytek.wrongquestion.model.KnowledgeListModel;
import com.iflytek.wrongquestion.model.QuestionStatisticsModel;
import com.iflytek.wrongquestion.utils.KnowledgeGetter;
import com.iflytek.wrongquestion.utils.SubjectGetter;
import com.iflytek.wrongquestion.utils.WrongQuestionHelper;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.MathUtils;
import com.tools.PinYinUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;
import com.widget.QuickAlphabeticBar;
import com.widget.RotateImageView;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教师查看班级错题统计页面
 * 按知识点和学生两个维度展示错题统计
 *
 */
public class ClassStatisticsWrongQuestionView extends InsideActivity {
  private Activity ctx;
  private EClassApplication app;
  private Resources res;

  @Bind(R.id.header)
  RelativeLayout header;
  /**
   * Created on the first header tap and reused afterwards, together with its adapter and
   * listeners.
   */
  private HomeworkFilterPopupListWindow headerFilterWindow;

  @Bind(R.id.header_back)
  RotateImageView headerBack;
  @Bind(R.id.header_title)
  TextView headerTitle;
  @Bind(R.id.header_plus)
  RotateImageView headerPlus;

  @Bind(R.id.tv_tab_knowledge)
  TextView tvTabKnowledge;
  @Bind(R.id.tv_tab_user)
  TextView tvTabUser;

  @Bind(R.id.ll_knowledge)
  LinearLayout llKnowledge;
  @Bind(R.id.lv_knowledge)
  ListView lvKnowledge;
  LoadingDialog dialogLoading;
  private Gson gson;
  private KnowledgeStasticsAdapter knowledgeAdapter;
  private UserStasticsAdapter userAdapter;
  /**
   * Rows shown in the student list, read by row clicks, the scroll letter card and the quick bar.
   * The whole list is replaced on each successful student response.
   */
  List<QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean> listUser = new ArrayList<>();
  /**
   * Rows shown in the knowledge list, kept so item clicks can read the id and name of a tapped
   * row.
   */
  List<QuestionStatisticsModel.DataBean.KnowledgeDataBean.KnowledgeInnerDataBean> listKnowledge = new ArrayList<>();
  /**
   * Knowledge points keyed by code. getData fills it for the knowledge tab, and getList reads it
   * to name each statistics row and to walk parent codes for the row's path. Entries are only ever
   * added.
   */
  private Map<String,KnowledgeInfo> map = new HashMap<String,KnowledgeInfo>();

  /**
   * Each value is sent as the request's type parameter and also picks the panel in changeTab.
   */
  private String TYPE_KNOWLEDGE = "knowledge";
  private String TYPE_USER = "user";
  @Bind(R.id.lv_user)
  ListView lvUser;
  @Bind(R.id.rl_user)
  RelativeLayout rlUser;
  @Bind(R.id.rl_user_list)
  View rlUserList;
  @Bind(R.id.view_group_fast_scroller)
  QuickAlphabeticBar quickBar;
  @Bind(R.id.view_group_letter_card)
  TextView cardWindow;
  @Bind(R.id.empty_user)
  LinearLayout emptyUser;
  @Bind(R.id.empty_knowledge)
  LinearLayout emptyKnowledge;

  /**
   * isLetterCardVisible is true while the student list is flinging. isLetterCardShowLetter is true
   * while a quick-bar letter is pressed, and while it is set the scroll listener leaves the letter
   * card alone.
   */
  boolean isLetterCardVisible;
  boolean isLetterCardShowLetter;
  private String curClassId;
  private String phaseCode;
  private String curClassName;
  private String curSubjectIds;
  private List<FilterBean> classes = new ArrayList<>();
  /**
   * Maps class id to phase code, used to update phaseCode when another class is picked in the
   * header popup.
   */
  private Map<String,String> classPhaseMap = new HashMap<>();
  /**
   * Maps each first letter to the index of the first student in the sorted list who starts with
   * it. The map is handed to the quick bar for jumping.
   */
  HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
  /**
   * Each flag is set true only after its tab's statistics parse with code 0. While a flag is
   * false, changeTab fetches that tab again.
   */
  private boolean isUserInit = false;
  private boolean isKnowledgeInit = false;
  /**
   * The tab currently on screen, reloaded after a class change; it starts on knowledge.
   */
  private String curTab = TYPE_KNOWLEDGE;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.student_wrong_question_view);
    app = (EClassApplication) getApplication();
    ctx = this;
    res = getResources();
    gson = new Gson();

    dialogLoading = new LoadingDialog(this);

    // initClazzData must run before initView, because initView reads classes.get(0) for the title.
    // changeTab then starts the first fetch, for the knowledge tab.
    initClazzData();
    initView();
    changeTab(curTab);
  }

  private void showLoadingDialog() {
    if (dialogLoading != null)
      dialogLoading.show();
  }

  private void hideLoadingDialog() {
    // hide keeps the dialog object so later fetches can show it again; onDestroy dismisses it for
    // good.
    if (dialogLoading != null)
      dialogLoading.hide();
  }

  @Override
  protected void onDestroy() {
    if (dialogLoading != null)
      dialogLoading.dismiss();
    super.onDestroy();
  }

  /**
   * Switches the selection state, text colours and visible panel between the two tabs. It requests
   * data only when that tab has not yet loaded for the current class.
   */
  private void changeTab(String tabType) {
    curTab = tabType;
    if (TYPE_KNOWLEDGE.equals(tabType)) {
      tvTabKnowledge.setSelected(true);
      tvTabKnowledge.setTextColor(res.getColor(R.color.theme_color));
      tvTabUser.setSelected(false);
      tvTabUser.setTextColor(res.getColor(R.color.main_text));
      llKnowledge.setVisibility(View.VISIBLE);
      rlUser.setVisibility(View.GONE);
      if (!isKnowledgeInit)
        getData(TYPE_KNOWLEDGE);
    } else {
      tvTabKnowledge.setSelected(false);
      tvTabKnowledge.setTextColor(res.getColor(R.color.main_text));
      tvTabUser.setSelected(true);
      tvTabUser.setTextColor(res.getColor(R.color.theme_color));
      llKnowledge.setVisibility(View.GONE);
      rlUser.setVisibility(View.VISIBLE);
      if (!isUserInit)
        getData(TYPE_USER);
    }
  }

  /**
   * Does its work only while classes is empty. Each class becomes a FilterBean with its id as
   * code, the first one is pre-selected, and each phase goes into classPhaseMap. The first class
   * becomes the current class, so the application must hold at least one class for the get(0)
   * reads to succeed.
   */
  private void initClazzData() {
    if (CollectionUtils.isEmpty(classes)) {
      List<UserClazzModel> myClazz = app.getUserSubjectList();
      int clazzSize = myClazz == null ? 0 : myClazz.size();
      for (int i=0; i<clazzSize; i++) {
        UserClazzModel clazz = myClazz.get(i);
        FilterBean filter = new FilterBean();
        filter.setCode(clazz.getClassId());
        filter.setName(clazz.getClassName());
        if (i==0)
          filter.setSelected(true);
        classes.add(filter);
        classPhaseMap.put(clazz.getClassId(),clazz.getPhase());
      }
      curClassId = classes.get(0).getCode();
      curClassName = classes.get(0).getName();
      phaseCode = app.getUserSubjectList().get(0).getPhase();
    }
  }

  private void initView() {
    headerBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        finish();
      }
    });

    // setCompoundDrawables needs explicit bounds, so the arrow gets its intrinsic size before it
    // is placed to the right of the title.
    Drawable right = getResources().getDrawable(R.drawable.action_expand);
    right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
    headerTitle.setCompoundDrawables(null, null, right, null);
    headerTitle.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showHeaderFilterWindow(classes);
      }
    });
    headerTitle.setText(classes.get(0).getName());
    CommonUtil.restrictedTextViewWidth(this, headerTitle);

    tvTabKnowledge.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changeTab(TYPE_KNOWLEDGE);
      }
    });
    tvTabUser.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        changeTab(TYPE_USER);
      }
    });

    // 学生列表
    userAdapter = new UserStasticsAdapter(ctx);
    lvUser.setAdapter(userAdapter);
    lvUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header views, so they are subtracted to get an index into
        // listUser.
        int realposition = position - lvUser.getHeaderViewsCount();
        if (realposition<0 || realposition>listUser.size()) {
          return;
        }
        String username = listUser.get(realposition).getName();
        String userOpenId = listUser.get(realposition).getId();
        // Passes the student, class, phase and current subject codes to StudentWrongQuestionView,
        // marked as opened from the student list.
        Intent intent = new Intent(ctx, StudentWrongQuestionView.class);
        intent.putExtra("key_user_name", username);
        intent.putExtra("key_user_id", userOpenId);
        intent.putExtra("key_class_id", curClassId);
        intent.putExtra("key_phase_id",phaseCode);
        intent.putExtra("key_from",WrongQuestionHelper.QUES_LIST_STU_FROM_USER);
        intent.putExtra("key_subject_id",curSubjectIds);
        startActivity(intent);
      }
    });
    lvUser.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Skipped while a quick-bar letter is pressed. Every scroll-state change hides the card,
        // and only a fling marks it to be shown again by onScroll.
        if (!isLetterCardShowLetter) {
          cardWindow.setVisibility(View.GONE);
          isLetterCardVisible = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!isLetterCardShowLetter) {
          if (isLetterCardVisible && !CollectionUtils.isEmpty(listUser)) {
            // During a fling, the card shows the first character of the name of the top visible
            // student.
            cardWindow.setText(listUser.get(firstVisibleItem).getName().substring(0, 1));
            cardWindow.setVisibility(View.VISIBLE);
          } else if (!isLetterCardVisible) {
            // Outside a fling, the card stays invisible while scrolling.
            cardWindow.setVisibility(View.INVISIBLE);
          }
        }
      }
    });

    quickBar.setListView(lvUser);
    quickBar.setOnLetterListener(new QuickAlphabeticBar.OnLetterListener() {
      @Override
      public void onLetterPressed(String s) {
        isLetterCardShowLetter = true;
        // An empty letter falls back to the first student's stored first letter. This reads
        // listUser.get(0), so it relies on the list holding at least one student.
        if (StringUtils.isEmpty(s)) {
          s = listUser.get(0).getFirstLetter();
        }
        cardWindow.setText(s);
        cardWindow.setVisibility(View.VISIBLE);
      }

      @Override
      public void onLetterReleased(String s) {
        isLetterCardShowLetter = false;
        cardWindow.setVisibility(View.GONE);
      }
    });

    // 知识点列表
    knowledgeAdapter = new KnowledgeStasticsAdapter(ctx);
    lvKnowledge.setAdapter(knowledgeAdapter);
    lvKnowledge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int realposition = position - lvKnowledge.getHeaderViewsCount();
        if (realposition<0 || realposition>listKnowledge.size()) {
          return;
        }
        Intent intent = new Intent(ctx, StudentWrongQuestionView.class);
        intent.putExtra("key_class_id", curClassId);
        intent.putExtra("key_class_name",curClassName);
        intent.putExtra("key_phase_id",phaseCode);
        String knowledgeId = listKnowledge.get(realposition).getId();
        String knowledgeName = listKnowledge.get(realposition).getName();
        // An empty knowledge name falls back to its id, so the next screen still receives a title.
        if (StringUtils.isEmpty(knowledgeName)) {
          knowledgeName = knowledgeId;
        }
        intent.putExtra("key_knowledge_name",knowledgeName);
        intent.putExtra("key_knowledge_id",knowledgeId);
        // Marked as opened from the knowledge list, with the knowledge id and name in place of a
        // student.
        intent.putExtra("key_from",WrongQuestionHelper.QUES_LIST_STU_FROM_KNOWLEDGE);
        intent.putExtra("key_subject_id",curSubjectIds);
        startActivity(intent);
      }
    });
  }

  /**
   * 显示头部弹出窗口
   */
  private void showHeaderFilterWindow(final List<FilterBean> filters) {
    // The popup and its adapter are built once, around the filters list passed on the first call,
    // which is the classes field.
    if (headerFilterWindow == null) {
      headerFilterWindow = new HomeworkFilterPopupListWindow(ctx);
      headerFilterWindow.setAdapter(new QuickAdapter<FilterBean>(app, R.layout.item_list_popup, filters){
        @Override
        protected void convert(BaseAdapterHelper helper, FilterBean item) {
          helper.setText(R.id.text, item.getName());
          if (item.isSelected()) {
            helper.setTextColor(R.id.text, getResources().getColor(R.color.green));
            helper.setVisible(R.id.img, true);
          } else {
            helper.setTextColor(R.id.text, getResources().getColor(R.color.black));
            helper.setVisible(R.id.img, false);
          }
        }
      });

      // The popup fills the screen below the header. Its height is the screen height minus the
      // navigation bar height minus 50dp, and its width is the full screen width.
      int windowHeight = UIhelper.getScreenHeight() - UIhelper.getNativeBarHeight() - MathUtils.dip2px(this, 50);
      headerFilterWindow.setHeight(windowHeight);
      headerFilterWindow.setWidth(UIhelper.getScreenWidth());
      headerFilterWindow.setSelector(R.color.transparent);

      // Dismissal undoes what opening did: the title loses its selected state and the window alpha
      // goes back to 1.
      headerFilterWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          headerTitle.setSelected(false);
          headerFilterWindow.setWindowAlpha(1f);
        }
      });
      headerFilterWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          FilterBean item = filters.get(position);
          // Picking the class that is already selected only closes the popup. Otherwise the
          // selection moves to the new class and the current id, name and phase follow it. Both
          // init flags are cleared so each tab reloads for this class, starting with the one on
          // screen.
          if (!item.isSelected()) {
            for (FilterBean filter : filters) {
              filter.setSelected(false);
            }
            item.setSelected(true);
            curClassId = item.getCode();
            curClassName = item.getName();
            phaseCode = classPhaseMap.get(curClassId);
            headerTitle.setText(item.getName());
            isUserInit = false;
            isKnowledgeInit = false;
            changeTab(curTab);
          }
          headerFilterWindow.dismiss();
        }
      });
    }
    headerTitle.setSelected(true);
    headerFilterWindow.showAsDropDown(header);
  }

  /**
   * 根据type请求对应的接口
   * @param type :  "knowledge" or "user"
   */
  public void getData(final String type) {
    // The dialog stays up through the chained requests. Every failure branch hides it, and so does
    // the end of getList's response.
    showLoadingDialog();

    if (TYPE_KNOWLEDGE.equals(type)) {
      SubjectGetter.getTeacherSubject(curClassId, new SubjectGetter.GetListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(boolean isSuccess, List<SubjectGetter.ResultBean> resultList, String errorMsg) {
          if (isSuccess) {
            // Subject codes are collected in the order the server returns them, then joined by
            // listToString for the statistics request.
            List<String> subjectIds = new ArrayList<String>();
            for (int i=0; i<resultList.size(); i++) {
              subjectIds.add(resultList.get(i).getCode());
            }
            // curSubjectIds is set from the current class's subjects before each statistics
            // request.
            curSubjectIds = listToString(subjectIds);
            // Loads the knowledge lists for the class phase and all its subjects. Only
            // onAllCompleted acts, once every list has arrived.
            KnowledgeGetter.getAllKnowledgeList(phaseCode, subjectIds, new KnowledgeGetter.GetAllListener() {
              @Override
              public void onStart() {

              }

              @Override
              public void onCompleted(boolean isSuccess, KnowledgeListModel result, String errorMsg) {

              }

              @Override
              public void onAllCompleted(boolean isSuccess, List<KnowledgeListModel> result, String errorMsg) {
                if (isSuccess && !CollectionUtils.isEmpty(result)) {
                  List<KnowledgeInfo> knowledgeInfos = new ArrayList<>();
                  // Flattens the returned lists into one and indexes each point by code in map.
                  // The statistics can then look up a parent at any level by its code.
                  for (int i=0; i<result.size(); i++) {
                    knowledgeInfos.addAll(result.get(i).getData().getData());
                  }
                  for (int m=0;m<knowledgeInfos.size();m++) {
                    KnowledgeInfo t = knowledgeInfos.get(m);
                    map.put(t.getCode(), t);
                  }
                  getList(type);
                } else {
                  hideLoadingDialog();
                }
              }
            });
          } else {
            hideLoadingDialog();
          }
        }
      });
    } else {
      // The student tab needs only the subject codes before it requests statistics.
      SubjectGetter.getTeacherSubject(curClassId, new SubjectGetter.GetListener() {
        @Override
        public void onStart() {

        }

        @Override
        public void onCompleted(boolean isSuccess, List<SubjectGetter.ResultBean> resultList, String errorMsg) {
          if (isSuccess) {
            List<String> subjectIds = new ArrayList<String>();
            for (int i=0; i<resultList.size(); i++) {
              subjectIds.add(resultList.get(i).getCode());
            }
            curSubjectIds = listToString(subjectIds);
            getList(type);
          } else {
            hideLoadingDialog();
          }
        }
      });
    }
  }

  /**
   * Requests one type of statistics using the current class id and subject codes, then rebuilds
   * that tab's list. getData must have set curSubjectIds first.
   */
  public void getList(final String type) {
    // Without a network, no request is sent: the user sees a toast and the dialog closes.
    if (!Util.isNetOn()) {
      NetAlertEnum.NO_NET.showToast();
      hideLoadingDialog();
    } else {
      RequestParams params = new RequestParams();
      params.put("classId", curClassId);
      params.put("subject", curSubjectIds);
      params.put("type", type);
      // Only the first page, with at most 900 rows, is requested; no further pages are fetched.
      params.put("page", 1);
      params.put("limit", 900);

      app.getClient().get(this, UrlConfig.CTB_GET_STATISTICS_LIST, params, new TextHttpResponseHandler() {
        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
          hideLoadingDialog();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String response) {
          try {
            // Only a JSON body with code 0 changes the screen; any other response leaves the
            // current lists as they are. An exception while handling the body is swallowed, and
            // the dialog still closes afterwards.
            if (StringUtils.isJson(response)) {
              QuestionStatisticsModel result = gson.fromJson(response,new TypeToken<QuestionStatisticsModel>(){}.getType());
              if (result.getCode() == 0) {
                if (TYPE_KNOWLEDGE.equals(type)) {
                  List<QuestionStatisticsModel.DataBean.KnowledgeDataBean.KnowledgeInnerDataBean> listData = result.getData().getKnowledge().getData();
                  int size = listData==null ? 0 : listData.size();
                  if (size > 0) {
                    for (int k=0; k<size; k++) {
                      QuestionStatisticsModel.DataBean.KnowledgeDataBean.KnowledgeInnerDataBean t = listData.get(k);
                      // A row whose id is in map takes that point's name and a path built by
                      // following parent codes up to level 1. For example, a level-3 point C under
                      // B under A gets the path A>B>C. Levels outside 1 to 4 get only the name.
                      KnowledgeInfo item = map.get(t.getId());
                      if (item != null) {
                        String level = item.getLevel();
                        t.setName(item.getName());
                        if ("1".equals(level)) {
                          t.setFullPathName(item.getName());
                        } else if ("2".equals(level)) {
                          KnowledgeInfo level2 = item;
                          KnowledgeInfo level1 = map.get(level2.getParentCode());
                          t.setFullPathName(level1.getName()+">"+level2.getName());
                        } else if ("3".equals(level)) {
                          KnowledgeInfo level3 = item;
                          KnowledgeInfo level2 = map.get(level3.getParentCode());
                          KnowledgeInfo level1 = map.get(level2.getParentCode());
                          t.setFullPathName(level1.getName()+">"+level2.getName()+">"+level3.getName());
                        } else if ("4".equals(level)) {
                          KnowledgeInfo level4 = item;
                          KnowledgeInfo level3 = map.get(level4.getParentCode());
                          KnowledgeInfo level2 = map.get(level3.getParentCode());
                          KnowledgeInfo level1 = map.get(level2.getParentCode());
                          t.setFullPathName(level1.getName()+">"+level2.getName()+">"+level3.getName()+">"+level4.getName());
                        }
                      } else {
                        // A row whose id is not in map keeps the server's name, except the row
                        // with id other, which is labelled 其他.
                        if ("other".equals(t.getId())) {
                          String otherName = "其他";
                          t.setName(otherName);
                          t.setFullPathName(otherName);
                        }
                      }
                    }
                  }
                  // listKnowledge mirrors the adapter's rows so item clicks can read them. An
                  // empty result swaps the list for the empty view.
                  listKnowledge.clear();
                  listKnowledge.addAll(listData);
                  knowledgeAdapter.setList(listData);
                  if (CollectionUtils.isEmpty(listData)) {
                    emptyKnowledge.setVisibility(View.VISIBLE);
                    lvKnowledge.setVisibility(View.GONE);
                  } else {
                    emptyKnowledge.setVisibility(View.GONE);
                    lvKnowledge.setVisibility(View.VISIBLE);
                  }
                  isKnowledgeInit = true;
                } else {
                  List<QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean> listData = result.getData().getUser().getData();
                  // The index is rebuilt from scratch on each load, because positions change with
                  // every new list.
                  alphaIndexer.clear();
                  for (int k=0;k<listData.size();k++) {
                    QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean t = listData.get(k);
                    // The pinyin of each name is stored on the row for sorting and lettering; an
                    // empty result is stored as an empty string.
                    String pinyin = PinYinUtils.getPingYin(t.getName());
                    if (StringUtils.isEmpty(pinyin)) {
                      pinyin = "";
                    }
                    t.setPinyin(pinyin);
                  }
                  // An exception while sorting is swallowed, so the rest of the update still runs
                  // on the list in whatever order it is left.
                  try {
                    Collections.sort(listData, new PinyinComparator());
                  }catch (Exception ignored){}
                  // After sorting, each student's first letter is the upper-cased first pinyin
                  // character, or Z when the pinyin is empty, and the first index for each letter
                  // is kept. For example, sorted pinyin chen, lihua, liming, wang gives C at 0, L
                  // at 1 and W at 3.
                  for (int k=0;k<listData.size();k++) {
                    QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean t = listData.get(k);
                    String pinyin = t.getPinyin();
                    String indexer = "Z";
                    if (pinyin.length()>0) {
                      indexer = pinyin.substring(0, 1).toUpperCase();
                    }
                    t.setFirstLetter(indexer);
                    if (!alphaIndexer.containsKey(indexer)) {
                      alphaIndexer.put(indexer, k);
                    }
                  }
                  quickBar.setAlphaIndexer(alphaIndexer);
                  // listUser is refilled in place and passed to the adapter. Empty data shows the
                  // empty view instead of the list container.
                  listUser.clear();
                  listUser.addAll(listData);
                  userAdapter.setList(listUser);
                  if (CollectionUtils.isEmpty(listData)) {
                    emptyUser.setVisibility(View.VISIBLE);
                    rlUserList.setVisibility(View.GONE);
                  } else {
                    emptyUser.setVisibility(View.GONE);
                    rlUserList.setVisibility(View.VISIBLE);
                  }
                  isUserInit = true;
                }
              }
            }
          } catch (Exception ignore) {
          }

          hideLoadingDialog();
        }
      });
    }
  }

  /**
   * When the first row has pinyin, the two rows are compared with String.compareTo on their
   * pinyin. Otherwise the result is 0 if the second row's pinyin is also empty, and -1 if it is
   * not.
   */
  private class PinyinComparator implements Comparator{
    @Override
    public int compare(Object o1, Object o2) {
      QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean user1 = (QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean)o1;
      QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean user2 = (QuestionStatisticsModel.DataBean.UserDataBean.UserInnerDataBean)o2;
      // Orders users by pinyin. Users with empty pinyin come first.
      if (!StringUtils.isEmpty(user1.getPinyin())) {
        return user1.getPinyin().compareTo(user2.getPinyin());
      }
      return StringUtils.isEmpty(user2.getPinyin()) ? 0 : -1;
    }
  }

  /**
   * Joins the items with commas and no spaces; for example, a, b, c becomes "a,b,c". A null or
   * empty list gives an empty string.
   */
  private String listToString(List<String> list) {
    StringBuilder sb = new StringBuilder();
    if (list!=null && list.size()>0) {
      for (int i=0;i<list.size();i++) {
        if (i<list.size()-1) {
          sb.append(list.get(i)+",");
        } else {
          sb.append(list.get(i));
        }
      }
    }

    return sb.toString();
  }
}
