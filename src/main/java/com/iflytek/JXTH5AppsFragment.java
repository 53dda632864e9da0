/*
 * Builds an apps page from a rotating banner, a main grid of apps and a personal cloud grid, and
 * launches whatever the user taps. onCreate fills a fixed table of installable apps and a
 * role-based default list, then registers a download observer. On each resume while the apps view
 * is current, loadAppsNew fetches the server list, getDataChangeNew converts it, and the result is
 * cached per account. dispachAppList then splits cloud entries from the rest and pads both grids.
 * onItemClick routes a tap by terminal type to a built-in screen, a web view, or a version check
 * that either launches an APK or downloads it. Download progress and errors reach a static
 * handler, which updates progress bars and opens the APK once it is complete.
 */
package com.iflytek;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.change.AppStoreListBean;
import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.R;
import cn.com.belterix.clover.adapter.ClassAppAdapter;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.CourseApi;
import cn.com.belterix.clover.album.api.CourseApiImpl;
import cn.com.belterix.clover.album.task.BaseTask;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.calendar.MonthFragment;
import cn.com.belterix.clover.calendar.WeekFragment;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.dialog.FoxConfirmDialog;
import cn.com.belterix.clover.entity.ClassApp;
import cn.com.belterix.clover.entity.H5AppResult;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.model.ContactItem;
import cn.com.belterix.clover.utils.JudeParentCreateCroupStatus;
import cn.com.belterix.clover.utils.remote.RemoteJob;
import cn.com.belterix.clover.utils.remote.RemoteManager;
import cn.com.belterix.clover.utils.remote.RemotoObserver;
import cn.com.belterix.clover.utils.upload.OperatingStatus;
import cn.com.belterix.clover.view.AppStoreActivity;
import cn.com.belterix.clover.view.NewTimeTableView;
import cn.com.belterix.clover.widget.FoxToast;
import cn.com.belterix.clover.widget.HeaderView;
import cn.com.belterix.clover.widget.ViewType;
import cn.com.belterix.courseelective.CourseElectiveGuideActivity;
import cn.com.belterix.lechat.core.model.XmppMsgController;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.CaptureActivity;
import com.iflytek.clouddisk.activity.CloudDiskBeikeActivity;
import com.iflytek.clouddisk.activity.CloudDiskClassRecordActivity;
import com.iflytek.clouddisk.activity.CloudDiskWeikeActivity;
import com.iflytek.clouddisk.activity.HallActivity;
import com.iflytek.clouddisk.activity.HomeWorkActivity;
import com.iflytek.eclass.common.MessageConfig;
import com.iflytek.eclass.common.MessageModel;
import com.iflytek.eclass.controllers.ApplicationController;
import com.iflytek.eclass.controllers.OnControllerResponseHandler;
import com.iflytek.eclass.fragments.ContactFragment;
import com.iflytek.eclass.models.AppBannerModel;
import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.ClassRecordView;
import com.iflytek.eclass.views.CloudBeikeView;
import com.iflytek.eclass.views.CloudWeikeView;
import com.iflytek.eclass.views.TeacherHomeworkListView;
import com.iflytek.eclass.views.commenviews.SlideShowView;
import com.iflytek.iflytekonlinedisk.IflytekOnlineDiskActivity;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.utilities.ScreenUtil;
import com.iflytek.utilities.Util;
import com.iflytek.wrongquestion.WrongQuestionMainView;
import com.torrevio.view.BaseActivity;
import com.torrevio.view.BaseFragment;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tools.CacheUtils;
import com.tools.FileUtils;
import com.utils.CollectionUtils;
import com.utils.StringUtils;

import cz.msebera.android.httpclient.Header;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用页：展示 H5 应用、第三方 APK 应用及个人云盘入口
 */
public class JXTH5AppsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

   /**
    * Passed as the interval argument to slideShowView.setDataSource, both for the default banner
    * and for the banner built from the server reply.
    */
   private static final int TIME_INTERVAL = 5;
   /**
    * Passed as the page count when server banners are shown, in place of the number of banners
    * that came back.
    */
   private static final int IMAGE_COUNT = 5;

   /**
    * The main grid. Positions it reports in onItemClick are looked up in appItems, so the grid and
    * appItems must stay in the same order, blanks included.
    */
   private GridView mGrid;
   private ClassAppAdapter mGridAdapter;
   /**
    * Backs the main grid adapter. dispachAppList and the loadApps listener clear and refill it,
    * and MHandler walks it to reset download state after a network error.
    */
   private List<ClassApp> appItems = new ArrayList<ClassApp>();
   private CacheUtils cacheUtils;
   /**
    * Set in onCreate to "app_cache" followed by the host id, so each account reads and writes its
    * own cache entry; for example, host id 42 gives "app_cache42".
    */
   private String APP_CACHE_NAME = "";
   /**
    * Held so that loadApps can cancel a task that is still running before it starts a new one.
    */
   private BaseTask<Void, H5AppResult> mAppTask;
   private BaseActivity mainActivity;  // 记录容器activity
   /**
    * Set by the loadApps listener from the server reply. onItemClick copies it into
    * Constants.leXueHost for internal apps whose level is not district or county. Because the
    * field is static, every instance sees the last value written.
    */
   public static String schoolhost;          // 学校根目录
   /**
    * Read by onItemClick for apps whose level is "区" or "县", and when opening the cloud hall.
    */
   public static String districthost;        // 学校所在区域, 县、区 根目录
   public static String schoolXkHost;        // 学校选课接口目录
   private XmppMsgController msgController;
   SlideShowView slideShowView;
   /**
    * Filled from the banner reply: one URL per banner, large or small depending on screen size.
    */
   private String[] imageUrls;     // 链接图片地址s
   private ArrayList<AppBannerModel> bannerModels = new ArrayList<>();

   private TextView aboveTitle;
   private TextView nextTitle;
   /**
    * Plays two roles: it tags download jobs as their model id and is the key passed to
    * getQueuedRemotes, and it is also the handler message that opens a finished APK.
    */
   public static final int MSG_INSTALL_APK = 7;
   /**
    * Sent by the observer when a download fails; MHandler resets every main grid item and shows a
    * network warning.
    */
   public static final int MSG_NOTIFY_NET_ERROR = 8;
   /**
    * Sent by the observer while downloads are queued; MHandler moves the matching progress bars.
    */
   public static final int MSG_NOTIFY_PROGRESSBAR = 5;

   /**
    * Filled once in onCreate by loadDefaultApp. getFilterApplist places these entries ahead of the
    * store list.
    */
   private LinkedList<ClassApp> defaultList = new LinkedList<>();                           // 默认APP的名单
   /**
    * Insertion-ordered set for the personal cloud grid. loadDefaultApp seeds it for teachers, but
    * dispachAppList clears it before refilling, so only expanded "云盘" entries survive a dispatch.
    */
   private LinkedHashSet<ClassApp> myDataSet = new LinkedHashSet<ClassApp>();               //个人云盘列表
   /**
    * Keyed by app id, such as "xf_1002". loadDefaultApp and getDataChangeNew take their entries
    * from here. Those calls get the same objects back, so download status set on an entry carries
    * over to later refreshes.
    */
   private ArrayMap<String, ClassApp> thirdAppMap = new ArrayMap<String, ClassApp>();         /// 第三方默认 app名单, ID对应app
   /**
    * Backs myDataGrid. onItemClick indexes it by position when the tap comes from that grid.
    */
   private LinkedList<ClassApp> myDataList = new LinkedList<>();

   private View layoutAppDatabase;
   private View layoutAppMyData;
   private GridView myDataGrid;
   private ClassAppAdapter myDataGridAdapter;

   // 个人云盘
   private static final String CLOUD_APP = "cloud";

   // 应用类型
   private static final String APP_TERMINAL_TYPE_APK = "apk";
   /**
    * onItemClick tests the literal "android" for this same value to send an item into its built-in
    * screen branch.
    */
   private static final String APP_TERMINAL_TYPE_NATIVE = "android";
   private static final String APP_TERMINAL_TYPE_H5 = "h5";

   private ContactItem contact;
   /**
    * 取消下载对话框
    */
   private FoxConfirmDialog cancleDilaog;
   /**
    * Read once in onCreate. Decides whether tapping "畅言作业" opens the teacher homework list or the
    * host's homework fragment.
    */
   private boolean isTeacher;
   private AppContext appContext;
   private SettingManager setting;
   /**
    * Written and read only inside openApkWithCheckUpdate. Holds the installed versionName, or ""
    * when the package is not found.
    */
   private String localVersionName = "";
   /**
    * Minimum version required by the tapped app; null becomes "" before the comparison.
    */
   private String versionName = "";

   /**
    * Reads the host, builds the app tables and registers the download observer. onDestroy removes
    * that observer.
    */
   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      mainActivity = (BaseActivity) getActivity();
      appContext = AppContext.getInstance();

      isTeacher = appContext.getHost().isTeacher();
      // Has to run before loadDefaultApp below, because the defaults for installable apps are
      // taken out of thirdAppMap.
      loadThirdApp();
      APP_CACHE_NAME = "app_cache" + AppContext.getInstance().getHost().getId();
      contact = appContext.getHost();
      setting = appContext.getSettingManager();
      cacheUtils = appContext.getCacheUtils();
      // Paired with deregisterRemoteObserver in onDestroy, so the remote manager stops calling
      // this fragment's observer once the fragment is destroyed.
      appContext.getRemoteManager().registerRemoteObserver(observer);
      // loadDefaultApp also seeds myDataSet for teachers as a side effect of this call.
      defaultList.addAll(loadDefaultApp());
      // The controller is created here but gets its data and view only in onCreateView, once the
      // grid exists.
      msgController = XmppMsgController.Factory.create(1);
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      appContext.getRemoteManager().deregisterRemoteObserver(observer);
   }

   @Override
   public void onResume() {
      super.onResume();
      JudeParentCreateCroupStatus.getParentCreateGroupStatus(appContext);
      // The app list is requested only while the current view type is APP, so resuming with
      // another tab in front sends no request.
      if (appContext.currViewType == ViewType.APP) {
         loadAppsNew();
      }
   }

   /**
    * 从本地缓存读取App信息
    */
   private void loadCacheApps() {
      // Goes through a LinkedHashSet so entries equal under ClassApp.equals collapse, keeping
      // first-seen order. A missing cache gives an empty list, which makes dispachAppList hide
      // both sections.
      LinkedHashSet<ClassApp> list = new LinkedHashSet<>();
      List<ClassApp> cacheApps = (ArrayList<ClassApp>) cacheUtils.readObject(APP_CACHE_NAME);
      if (cacheApps != null) {
         list.addAll(cacheApps);
      }
      List<ClassApp> cList = new ArrayList<>();
      cList.addAll(list);
      dispachAppList(cList);
   }

   private void loadApps() {
      // Cancelling the running task means only the newest request goes on to update the grid.
      if (null != mAppTask && mAppTask.getStatus() == AsyncTask.Status.RUNNING) {
         mAppTask.cancel(true);
      }
      mAppTask = new BaseTask<Void, H5AppResult>() {
         @Override
         protected H5AppResult doInBackground(Void... params) {
            // Any exception while fetching or parsing is swallowed, and the task returns null.
            CourseApi service = new CourseApiImpl();
            String json = null;
            H5AppResult result = null;
            try {
               json = service.getApps();
               Gson gson = new Gson();
               result = gson.fromJson(json, new TypeToken<H5AppResult>() {}.getType());
            } catch (Exception e) {
            }
            return result;
         }
      };
      mAppTask.setTaskListener(new BaseTask.TaskListener<H5AppResult>() {
         @Override
         public void onSucess(H5AppResult data) {
            Constants.leXueToken = "Bearer " + data.getToken();
            schoolhost = "http://" + data.getSchoolhost() + "/lexueserver";
            districthost = "http://" + data.getDistricthost() + "/cloudlexueserver";
            schoolXkHost = "http://" + data.getSchoolhost() + "/xk";
            LinkedHashSet<ClassApp> list = new LinkedHashSet<ClassApp>();
            ArrayList<ClassApp> result = data.getList();
            // A non-empty list overwrites the account's cache. An empty or null list deletes it,
            // so a later cache read does not show apps the server no longer returns.
            if (!CollectionUtils.isEmpty(result)) {
               cacheUtils.saveObject(result, APP_CACHE_NAME);  // 存缓存
            } else {
               cacheUtils.deleteCache(APP_CACHE_NAME);
            }
            // getFilterApplist puts the defaults first, appends the store apps and pads the result
            // to full rows of four.
            list.addAll(getFilterApplist(result));   // 服务器获取的列表过滤后丢入list
            appItems.clear();
            appItems.addAll(list);                  // 更新 appItems
            mGridAdapter.setList(appItems);         // 更新 适配器
         }

         @Override
         public void onFailed(AlbumConnectException exception) {
         }
      });
      mAppTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
   }

   /**
    * Fetches the app list through a text handler. A failure does nothing, so the grids keep what
    * they last showed.
    */
   private void loadAppsNew() {
      CourseApi service = new CourseApiImpl();
      service.getAppsNew(mainActivity, new TextHttpResponseHandler() {

         @Override
         public void onFailure(int statusCode, Header[] headers, String responseString,
               Throwable throwable) {

         }

         @Override
         public void onSuccess(int statusCode, Header[] headers, String responseString) {
            // The reply can arrive after the fragment has left its activity. Returning here avoids
            // touching views, and avoids the cast to the host activity inside getDataChangeNew.
            if (getActivity() == null) {
               return;
            }
            LinkedHashSet<ClassApp> list = new LinkedHashSet<>();
            ArrayList<ClassApp> result = getDataChangeNew(responseString);
            // null means the reply could not be read. The method returns before touching the
            // cache, so the cached list stays as it was.
            if (result == null) {
               return;
            }
            // A readable reply with no entries deletes the cache, and dispachAppList then hides
            // both sections.
            if (!CollectionUtils.isEmpty(result)) {
               cacheUtils.saveObject(result, APP_CACHE_NAME);  // 存缓存
            } else {
               cacheUtils.deleteCache(APP_CACHE_NAME);
            }

            // The set drops entries equal under ClassApp.equals and keeps the server order.
            list.addAll(result);
            List<ClassApp> cList = new ArrayList<>();
            cList.addAll(list);
            dispachAppList(cList);


         }
      });

   }

   // 个人应用云盘 、学习科技应用

   private void dispachAppList(List<ClassApp> clist) {

      // All three lists are cleared first, so repeated resumes replace their content instead of
      // appending to it.
      appItems.clear();
      myDataSet.clear();
      myDataList.clear();
      LinkedHashSet<ClassApp> list = new LinkedHashSet<>();
      // An empty list hides both sections and returns before the adapters are given new lists.
      if (clist.size() == 0 || clist == null) {
         layoutAppDatabase.setVisibility(View.GONE);
         layoutAppMyData.setVisibility(View.GONE);
         return;
      }
      // An entry named "云盘" does not appear itself. It expands into four cloud icons in the
      // personal section. Every other entry goes to the main list in server order.
      for (int i = 0; i < clist.size(); i++) {
         String name = clist.get(i).getName();
         if ("云盘".equals(name)) {
            // 云盘 展开为 4个 图标, 含作业
            ClassApp cloudBeike = createApp(appContext.getString(R.string.app_name_cloud_beike_new),
                    "xf_1010112", R.drawable.ico_cloud_beike);
            // Terminal type "android" sends these icons to the name-matching branch of onItemClick
            // rather than to the id switch that matches their ids.
            cloudBeike.setAppTerminalType("android");
            ClassApp cloudWeike = createApp(appContext.getString(R.string.app_name_cloud_weike_new),
                    "xf_1010111", R.drawable.ico_cloud_weike);
            cloudWeike.setAppTerminalType("android");
            ClassApp classrecord = createApp(getString(R.string.app_name_class_record),
                    "xf_1012", R.drawable.ico_ktsl);
            classrecord.setAppTerminalType("android");

            ClassApp zuoye = createApp(getString(R.string.app_store_homework),
                    "xf_101109", R.drawable.clouddisk_homework);
            zuoye.setAppTerminalType("android");

            myDataSet.add(cloudBeike);
            myDataSet.add(cloudWeike);
            myDataSet.add(classrecord);
            myDataSet.add(zuoye);
         } else {
            list.add(clist.get(i));
         }
      }

      // Each section is shown only when it has at least one entry.
      if (list.size() > 0) {
         layoutAppDatabase.setVisibility(View.VISIBLE);
         nextTitle.setText("我的应用");
      } else {
         layoutAppDatabase.setVisibility(View.GONE);
      }
      if (myDataSet.size() > 0) {
         layoutAppMyData.setVisibility(View.VISIBLE);
         if (isTeacher) {
            aboveTitle.setText("个人云盘");
         } else {
            aboveTitle.setText("个人云盘");
         }
      } else {
         layoutAppMyData.setVisibility(View.GONE);
      }
      // Both lists are padded to whole rows of four before being handed to their adapters; six
      // apps, for example, gain two blanks.
      appItems.addAll(fillBlankApp(list));
      mGridAdapter.setList(appItems);
      myDataList.addAll(fillBlankApp(myDataSet));
      myDataGridAdapter.setList(myDataList);
   }

   /** Null when the reply holds no app list, such as an error or unreadable body. */
   private ArrayList<ClassApp> getDataChangeNew(String responseString) {
      // Converts each server entry into a ClassApp in server order. The list may be empty, while
      // null is reserved for unreadable replies.
      Gson gson=new Gson();
      ArrayList<ClassApp> mList =new ArrayList<>();
      AppStoreListBean appStoreListBean;
      try {
         appStoreListBean = gson.fromJson(responseString, AppStoreListBean.class);
      } catch (Exception e) {
         return null;
      }
      if (appStoreListBean == null || appStoreListBean.getData() == null
            || appStoreListBean.getData().getResultEntity() == null) {
         return null;
      }
      List<AppStoreListBean.DataBean.ResultEntityBean> listResultEntityBean = appStoreListBean.getData().getResultEntity();

      // 处理畅言作业
      boolean freshTab = false;
      // Any entry with short name "畅言作业" sets freshTab. The host activity, which must be a
      // JXTMain, is told the result before conversion starts.
      for (AppStoreListBean.DataBean.ResultEntityBean bean : listResultEntityBean) {
         if ("畅言作业".equals(bean.getShortName())) {
            freshTab = true;
            break;
         }
      }
      ((JXTMain)getActivity()).handleHWTabWhenNetRequestEnd(freshTab, false);

      // Five short names map to the prebuilt entries in thirdAppMap, keeping their built-in
      // component, version and download URL. Every other entry is built from the server fields.
      for (int i=0;i<listResultEntityBean.size();i++) {
         ClassApp classApp=new ClassApp();
         if (listResultEntityBean.get(i).getShortName().equals("成绩管理")){
             classApp =thirdAppMap.get("xf_1002");
         }else if (listResultEntityBean.get(i).getShortName().equals("英语早晚听")){
            classApp =thirdAppMap.get("xf_1006");
         }else if (listResultEntityBean.get(i).getShortName().equals("国际音标")){
            classApp =thirdAppMap.get("xf_1007");
         }else if (listResultEntityBean.get(i).getShortName().equals("课本点读")){
            classApp =thirdAppMap.get("xf_1008");
         }else if (listResultEntityBean.get(i).getShortName().equals("汉字笔顺")){
            classApp =thirdAppMap.get("xf_1010");
         }else {
            // Three type labels become web apps that open the callback address. "内部集成应用" becomes a
            // built-in screen, and any other type is treated as an installable APK.
            if (listResultEntityBean.get(i).getType().equals("轻应用")||listResultEntityBean.get(i).getType().equals("网页应用")||listResultEntityBean.get(i).getType().equals("免安装应用")) {
               classApp.setAppTerminalType("h5");
               classApp.setUrl(listResultEntityBean.get(i).getCallbackAddr());

            }else if (listResultEntityBean.get(i).getType().equals("内部集成应用")) {
               classApp.setAppTerminalType("android");

            } else{
               classApp.setAppTerminalType("apk");
               // 启动信息格式: 包名&类名
               String comBag =listResultEntityBean.get(i).getAppStartup();
               if (comBag!=null && comBag.contains("&")){
                  int number = comBag.indexOf("&");
                  String comBagOnstart = comBag.substring(0, number);
                  String comBagClass = comBag.substring(number + 1, comBag.length());
                  classApp.setCompPKG(comBagOnstart);
                  classApp.setCompCLS(comBagClass);
               }
               classApp.setDownload_url(listResultEntityBean.get(i).getDownloadAddr());
            }
            // Only entries built here get server name, id, level and icon. The level is what
            // onItemClick compares with "区" and "县" to choose a host.
            classApp.setName(listResultEntityBean.get(i).getShortName());
            classApp.setId(listResultEntityBean.get(i).getAppKey());
            classApp.setType(listResultEntityBean.get(i).getAppLevel());
            classApp.setIcon(listResultEntityBean.get(i).getIcon());
         }
         mList.add(classApp);
      }
      return mList;
   }

   /**
    * 过滤应用列表 加入默认应用
    *
    * @param storeList 应用商店列表
    * @return 过滤后的应用列表
    */
   private LinkedHashSet<ClassApp> getFilterApplist(List<ClassApp> storeList) {
      // Starts from the defaults so they come first in the grid. Because this is a set, a store
      // entry equal to a default is not added a second time.
      LinkedHashSet<ClassApp> list = new LinkedHashSet<ClassApp>();
      list.addAll(defaultList);         // 默认列表

      if (!CollectionUtils.isEmpty(storeList)) {
         //如果服务器返回的应用商店列表不为空
         ArrayMap<String, ClassApp> storeMap = new ArrayMap<String, ClassApp>();    //  商店列表  key 应用程序id;  value 应用程序信息
         for (ClassApp app : storeList) {
            if (thirdAppMap.containsKey(app.getId())) {  // 第三方集合中的应用
               storeMap.put(app.getId(), app);
            }
         }
         if (!CollectionUtils.isEmpty(storeMap)) {
            for (ClassApp app : list) {
               // 遍历默认App应用
               if (storeMap.containsKey(app.getId())) {
                  ClassApp app1 = storeMap.get(app.getId());     // 应用商店中的
               }
            }
         }
         // Store apps follow the defaults in server order. The combined list is also published to
         // the application object before padding.
         list.addAll(storeList);
      }

      //如果服务器没有返回有效的应用商店数据，则只有默认列表
      EClassApplication.getApplication().setApplist(new ArrayList<>(list));
      // The padded set is returned. The copy published just above has no blank entries.
      return fillBlankApp(list);
   }

   /**
    * 以满4个为限，不足则填充空白项
    *
    * @param list 实际应用列表
    * @return 填补空白项后的应用列表
    */
   private LinkedHashSet<ClassApp> fillBlankApp(LinkedHashSet<ClassApp> list) {
      //以满4个为限，不足则填充空白项
      int size = 4 - list.size() % 4;
      // size is 4 minus the remainder. Six apps give 4 - 2 = 2 blanks. Eight apps give 4 - 0 = 4,
      // which fails this check, so full rows get no blanks; an empty list is left empty the same
      // way. A blank has no name or terminal type, so tapping it reaches the id switch in
      // onItemClick and matches no case.
      if (size < 4) {
         for (int i = 0; i < size; i++) {
            ClassApp classApp = new ClassApp();
            classApp.setId("default_app_fill_blank" + i);
            list.add(classApp);
         }
      }
      return list;
   }

   @Override
   public View onCreateView(BaseFragment.BaseLayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // The slideshow has to be bound before getImageUrls, and the grids before the message
      // controller is given mGrid.
      View view = inflater.inflate(R.layout.jxt_h5_apps, null);
      slideShowView = (SlideShowView) view.findViewById(R.id.slideshowView);
      getImageUrls();
      initGridView(view);
      HeaderView headerView = new HeaderView(view);
      headerView.onCreate(null);              // 头部为应用
      headerView.setTitle(R.string.widget_apps);
      headerView.getRivBack().setVisibility(View.GONE);
      UIhelper.headerLeftParentPermission(getActivity(), headerView.getRivBack());

      // Hands the controller the same appItems list that backs the main grid, and the grid itself.
      msgController.attachData(appItems);
      mGrid.setTag("tag2");
      msgController.attachView(mGrid);
      msgController.refresh();
      return view;
   }

   /**
    * 界面展示轮播广告栏 ;
    */
   private void initDefaultSlideShowView() {
      // 设置默认图片
      String[] imageUrls = {
            "drawable://2130837542",
      };
      // 设置轮播的页面数 , 以及时间间隔
      slideShowView.setDataSource(imageUrls, null, imageUrls.length, TIME_INTERVAL);
   }

   /**
    * Binds both grids, their adapters and the section headers. This has to run before
    * dispachAppList, which uses all of them.
    */
   private void initGridView(View v) {
      // "添加应用" 入口
      LinearLayout addApp = (LinearLayout) v.findViewById(R.id.app_tv_add_app);
      aboveTitle = (TextView) v.findViewById(R.id.jxt_app_tv_my_data);
      nextTitle = (TextView) v.findViewById(R.id.jxt_app_tv_base_data);

      addApp.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AppStoreActivity.class);
            startActivity(intent);
         }
      });
      // The "添加应用" entry appears only when the setting reports a cloud school.
      addApp.setVisibility(setting.isCloudSchool() ? View.VISIBLE : View.GONE);   // 判断是否 出现 "添加应用"

      mGridAdapter = new ClassAppAdapter(getActivity());
      mGridAdapter.setBgResid(R.drawable.bg_h5_app_item);
      mGridAdapter.setImageSize(getResources().getDimensionPixelSize(R.dimen.chat_file_image_size));
      // 应用程序的主显示区域
      mGrid = (GridView) v.findViewById(R.id.view_application_apps_list);
      mGrid.setAdapter(mGridAdapter);
      // Both grids share this fragment as their click listener. onItemClick tells them apart by
      // checking whether the parent is myDataGrid.
      mGrid.setOnItemClickListener(this);


      // 初始化 个人云盘
      layoutAppMyData = v.findViewById(R.id.layout_app_my_data);
      // The "view all" row opens the same hall screen as the "云盘" name branch in onItemClick.
      RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.text_cheak_all);
      layoutAppDatabase = v.findViewById(R.id.layout_app_my_application);
      layout.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), HallActivity.class);
            startActivity(intent);
         }
      });
      myDataGridAdapter = new ClassAppAdapter(getActivity());
      myDataGridAdapter.setBgResid(R.drawable.bg_h5_app_item);
      myDataGridAdapter.setImageSize(getResources().getDimensionPixelSize(R.dimen.chat_file_image_size));
      myDataGrid = (GridView) v.findViewById(R.id.view_app_grid_mydata);
      myDataGrid.setAdapter(myDataGridAdapter);
      myDataGrid.setOnItemClickListener(this);
   }

   /**
    * Returns an entry with id "-1", which the id switch in onItemClick opens as AppStoreActivity.
    * For non-cloud schools it returns null.
    */
   private ClassApp createAppStoreIfNeed() {
      return setting.isCloudSchool() ? createApp(appContext.getString(R.string.opmore), "-1", R.drawable.ic_addapp) : null;
   }

   /**
    * 创建APP. Creates the app.
    *
    * @param appName the app name
    * @param id      the id
    * @param resId   the res id
    * @return the class app
    */
   private ClassApp createApp(String appName, String id, int resId) {
      // No terminal type is set. Unless the caller sets one, onItemClick routes the entry through
      // its id switch.
      ClassApp app = new ClassApp();
      app.setName(appName);
      app.setId(id);
      app.setResId(resId);
      return app;
   }

   /**
    * Unlike createApp, this also sets a type and property and marks the entry as a built-in
    * screen.
    */
   private ClassApp createTempTestApp(String name, String id, String type, int resId, String appProperty) {
      ClassApp app = new ClassApp();
      app.setName(name);
      app.setId(id);
      app.setType(type);
      app.setResId(resId);
      app.setAppProperty(appProperty);
      app.setAppTerminalType(APP_TERMINAL_TYPE_NATIVE);
      return app;
   }

   /**
    * 创建默认APP名单
    *
    * @return 默认APP名单
    */
   private LinkedList<ClassApp> loadDefaultApp() {
      // Students and parents get the timetable, the mistake book and the learning apps. Teachers
      // also get homework, roster and score manager first, and their four cloud entries are seeded
      // into myDataSet.
      LinkedList<ClassApp> defaultList = new LinkedList<>();
      ClassApp homework = createApp(appContext.getString(R.string.app_homework), "xf_1000",
            R.drawable.app_homework);
      ClassApp roster = createApp(appContext.getString(R.string.homepage_tab_roster), "xf_1001",
            R.drawable.app_roster);
      ClassApp scoremanager = thirdAppMap.get("xf_1002");
      ClassApp disk = createApp(appContext.getString(R.string.app_disk), "3a388f0e",
            R.drawable.app_netdisk);  // 网络云盘
      // Marking the disk as a built-in screen sends it to the name branch of onItemClick instead
      // of the id switch.
      disk.setAppTerminalType("android");
      ClassApp timetable = createApp(appContext.getString(R.string.time_table), "xf_1004",
            R.drawable.ic_table);
      ClassApp zaowanting = thirdAppMap.get("xf_1006");
      ClassApp ipa = thirdAppMap.get("xf_1007");
      ClassApp bookclick = thirdAppMap.get("xf_1008");
      ClassApp goodwrite = thirdAppMap.get("xf_1009");
      ClassApp chinesestoke = thirdAppMap.get("xf_1010");
      ClassApp cloudBeike = createApp(appContext.getString(R.string.app_name_cloud_beike),
            "xf_1010112", R.drawable.ico_cloud_beike);
      ClassApp cloudWeike = createApp(appContext.getString(R.string.app_name_cloud_weike),
            "xf_1010111", R.drawable.ico_cloud_weike);
      // 课堂 实录
      ClassApp classrecord = createApp(getString(R.string.app_name_class_record), "xf_1012",
            R.drawable.ico_ktsl);
      ClassApp wrong = createApp(appContext.getString(R.string.app_wrong), "xf_1005",
            R.drawable.app_mistake);
      // The role test runs on each call, so the list reflects the host at onCreate time.
      if (appContext.getHost().isStudent() || appContext.getHost().isParent()) {
         defaultList.add(timetable);
         defaultList.add(wrong);
         defaultList.add(zaowanting);
         defaultList.add(ipa);
         defaultList.add(bookclick);
         defaultList.add(goodwrite);
         defaultList.add(chinesestoke);
      } else {
         defaultList.add(homework);
         defaultList.add(roster);
         defaultList.add(scoremanager);
         defaultList.add(timetable);
         defaultList.add(wrong);
         defaultList.add(zaowanting);
         defaultList.add(ipa);
         defaultList.add(bookclick);
         defaultList.add(goodwrite);
         defaultList.add(chinesestoke);
         myDataSet.add(disk);
         myDataSet.add(cloudBeike);
         myDataSet.add(cloudWeike);
         myDataSet.add(classrecord);
      }
      return defaultList;
   }

   /**
    * 创建第三方应用. Creates the third party apps.
    */
   private void loadThirdApp() {
      // Clearing first means a repeated call rebuilds the table instead of keeping stale entries.
      thirdAppMap.clear();
      {
         ClassApp scoremanager = new ClassApp();
         scoremanager.setResId(R.drawable.app_scoremanager);
         // Comma-separated parameter names, which tryToOpenThirdPartyAPP passes to getAppBundle to
         // build the launch extras.
         scoremanager.setRequested_param("buid,brole,bclassIds,bclassNames");
         scoremanager.setName(appContext.getString(R.string.app_score));
         // Minimum version. openApkWithCheckUpdate compares it with the installed versionName to
         // decide whether to offer an upgrade.
         scoremanager.setAppVersion("1.3.2");
         scoremanager.setCompCLS("com.iflytek.scoremanager.views.LoadingView");
         scoremanager.setCompPKG("com.iflytek.scoremanager");
         // The current time is appended as a query value, so the URL changes every time this table
         // is built.
         scoremanager.setDownload_url(
               "http://apps-download.example/files/ScoreManager.apk?t=" + System.currentTimeMillis());
         scoremanager.setAppTerminalType(APP_TERMINAL_TYPE_APK);
         scoremanager.setId("xf_1002");
         thirdAppMap.put(scoremanager.getId(), scoremanager);
      }
      {
         ClassApp zaowanting = new ClassApp();
         zaowanting.setResId(R.drawable.app_listening);
         zaowanting.setRequested_param("buid");
         zaowanting.setName(appContext.getString(R.string.app_zaowanting));
         zaowanting.setAppVersion("1.0.8");
         zaowanting.setCompCLS("com.iflytek.zaowanting.views.SplashActivity");
         zaowanting.setCompPKG("com.iflytek.zaowanting");
         zaowanting.setDownload_url(
               "http://apps-download.example/files/ZaoWanTing.apk?t=" + System.currentTimeMillis());
         zaowanting.setAppTerminalType(APP_TERMINAL_TYPE_APK);
         zaowanting.setId("xf_1006");
         thirdAppMap.put(zaowanting.getId(), zaowanting);
      }
      {
         ClassApp ipa = new ClassApp();
         ipa.setResId(R.drawable.app_ipa);
         ipa.setName(appContext.getString(R.string.app_ipa));
         ipa.setAppVersion("1.0.5");
         ipa.setCompCLS("com.iflytek.ipa.views.MainActivity");
         ipa.setCompPKG("com.iflytek.ipa");
         ipa.setDownload_url("http://apps-download.example/files/IPA.apk?t=" + System.currentTimeMillis());
         ipa.setAppTerminalType(APP_TERMINAL_TYPE_APK);
         ipa.setId("xf_1007");
         thirdAppMap.put(ipa.getId(), ipa);
      }
      {
         ClassApp bookclick = new ClassApp();
         bookclick.setResId(R.drawable.app_eclickbook);
         bookclick.setRequested_param("buid,bclassIds,bbaseurl,btoken,bhomeworkBaseUrl,bmobile");
         bookclick.setName(appContext.getString(R.string.app_bookclick));
         bookclick.setAppVersion("1.1.7");
         bookclick.setCompCLS("com.iflytek.eclickbook.ui.activities.BookShelfActivity");
         bookclick.setCompPKG("com.iflytek.eclickbook");
         bookclick.setDownload_url(
               "http://apps-download.example/files/EClickBook.apk?t=" + System.currentTimeMillis());
         bookclick.setAppTerminalType(APP_TERMINAL_TYPE_APK);
         bookclick.setId("xf_1008");
         thirdAppMap.put(bookclick.getId(), bookclick);
      }
      {
         ClassApp chinesestoke = new ClassApp();
         chinesestoke.setResId(R.drawable.app_chinese);
         chinesestoke.setRequested_param("buid,bclassIds");
         chinesestoke.setName(appContext.getString(R.string.app_chinesestoke));
         chinesestoke.setAppVersion("1.0.6");
         chinesestoke.setCompCLS("com.iflytek.ChineseStroke.MainActivity");
         chinesestoke.setCompPKG("com.iflytek.ChineseStroke");
         chinesestoke.setDownload_url(
               "http://apps-download.example/files/ChineseStroke.apk?t=" + System.currentTimeMillis());
         chinesestoke.setAppTerminalType(APP_TERMINAL_TYPE_APK);
         chinesestoke.setId("xf_1010");
         thirdAppMap.put(chinesestoke.getId(), chinesestoke);
      }
   }



   /**
    * Finds the item in the list behind whichever grid was tapped, then dispatches on its terminal
    * type. Items with no terminal type fall through to the id switch.
    */
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      ClassApp item;
      if (parent == myDataGrid) {
         item = myDataList.get(position);
      } else {
         item = appItems.get(position);
      }
      // Analytics is sent only for items that have both an id and a name, so padding blanks are
      // not counted. Any failure is swallowed so the launch still goes ahead.
      if (item != null && !TextUtils.isEmpty(item.getId()) && !TextUtils.isEmpty(item.getName())) {
         try {
            HashMap<String, String> prop = new HashMap<String, String>();
            prop.put("schoolName", appContext.getSettingManager().getString("key_school_name"));
            prop.put("app_name", item.getName());
            FlowerCollector.onEvent(appContext, "event_app_click_mta", prop);
         } catch (Exception e) {
            // ignore
         }
      }
      // 内部集成应用
      if ("android".equals(item.getAppTerminalType())) {
         String appId = item.getId();
         // Ids longer than 32 characters are cut to 32 before the fixed-id checks; a 40-character
         // id keeps its first 32.
         if (StringUtils.isNotBlank(appId) && appId.length() > 32) {
            appId = appId.substring(0, 32);
         }
         // District or county apps use the district host, and everything else uses the school
         // host. The choice is written to Constants.leXueHost before the screen opens.
         if (!"区".equals(item.getType()) && !"县".equals(item.getType())) {
            Constants.leXueHost = schoolhost;
         } else {
            Constants.leXueHost = districthost;
         }
         // These two fixed ids open the calendar, as a week or month view depending on the user's
         // setting.
         if ("cc8df4a31af140fdb0168ba682faa67e".equals(appId) || "61c0ebcb685f45cd82f8d7c2bae86e50".equals(appId)) {

            BaseFragment fragment;
            if (setting.isWeekCalendar()) {
               fragment = new WeekFragment();
            } else {
               fragment = new MonthFragment();
            }
            UIhelper.addFragmentToStack(getActivity(), fragment);
         } else if (item.getName().equals("云盘")) {
            Constants.leXueHost = districthost;
            // 跳转到个人云盘
            Intent intent = new Intent();
            intent.setClass(getActivity(), HallActivity.class);
            startActivity(intent);
         } else if ("56bd366e279947a8aa2288f381a55b44".equals(appId)) {
            // 扫描
            Intent intent = new Intent();
            intent.setClass(getActivity(), CaptureActivity.class);
            intent.putExtra("key_page_type", 1);
            startActivity(intent);
         } else if (item.getName().equals("课堂实录")) {
            // Screens that need a class show the class-list notice instead when the user has no
            // class.
            if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
               UIhelper.showClassListException(getActivity());
            } else {
               //跳转到课堂实录
               Intent intent = new Intent();
               intent.setClass(getActivity(), CloudDiskClassRecordActivity.class);
               startActivity(intent);
            }
         } else if (item.getName().equals("微课") || item.getName().equals("云微课")) {
            //跳到指定的应用程序
            Intent intent = new Intent();
            intent.setClass(getActivity(), CloudDiskWeikeActivity.class);
            startActivity(intent);
         } else if (item.getName().equals("备课") || item.getName().equals("云备课")) {
            //跳到指定的应用程序
            Intent intent = new Intent();
            intent.setClass(getActivity(), CloudDiskBeikeActivity.class);
            startActivity(intent);
         } else if ("作业".equals(item.getName())) {
            // 跳转到个人作业
            Intent intent = new Intent();
            intent.setClass(getActivity(), HomeWorkActivity.class);
            startActivity(intent);
         } else if ("在线选课".equals(item.getName())) {
            // 在线选课
            Intent intent = new Intent();
            intent.setClass(getActivity(), CourseElectiveGuideActivity.class);
            startActivity(intent);
         } else if (item.getName().equals("错题本")) {
            //跳转到错题本
            Intent intent = new Intent();
            if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
               UIhelper.showClassListException(getActivity());
            } else {
               intent.setClass(getActivity(), WrongQuestionMainView.class);
               startActivity(intent);
            }
         } else if (item.getName().equals("课程表")) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), NewTimeTableView.class);
            startActivity(intent);
         } else if (item.getName().equals("畅言作业")) {
            // The teacher list is started from the application context, which is why NEW_TASK is
            // set. Students are sent to the host activity's homework fragment.
            if (isTeacher) {
               Intent intent = new Intent();
               if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
                  UIhelper.showClassListException(getActivity());
               } else {
                  //点击作业
                  intent.setClass(appContext, TeacherHomeworkListView.class);
                  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  appContext.startActivity(intent);
               }
            } else {
               goHWFragment();
            }
         } else if (item.getName().equals("花名册")) {
            if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
               UIhelper.showClassListException(getActivity());
            } else {
               ContactFragment contactFragment = new ContactFragment();
               UIhelper.addFragmentToStack(mainActivity, contactFragment);
            }
         }
      } else if (APP_TERMINAL_TYPE_H5.equals(item.getAppTerminalType())) {
         // These two names open the web view with an explicit agent string. All other web apps use
         // the other overload.
         if ("云课堂".equals(item.getName()) || "学习报告".equals(item.getName())) {
            String url = item.getUrl();
            UIhelper.goToWebView(getContext(), url, item.getName(), "android;test_agent");
         } else {
            UIhelper.goToWebView(mainActivity, item.getUrl(), item.getName(), false, true);
         }
      } else if (APP_TERMINAL_TYPE_APK.equals(item.getAppTerminalType())) {
         // Installable apps go through the version check, which either launches them or offers a
         // download.
         openApkWithCheckUpdate(item);
      } else {
         // 默认应用按 ID 处理
         Intent intent = new Intent();
         Bundle extras = new Bundle();
         if (!com.iflytek.eclass.utilities.StringUtils.isEmpty(item.getId())) {
            switch (item.getId()) {
               case "xf_1000": { //作业
                  if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
                     UIhelper.showClassListException(getActivity());
                  } else {
                     intent.setClass(appContext, TeacherHomeworkListView.class);
                     intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     appContext.startActivity(intent);
                  }
                  break;
               }
               case "xf_1005": { //错题本
                  if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
                     UIhelper.showClassListException(getActivity());
                  } else {
                     intent.setClass(getActivity(), WrongQuestionMainView.class);
                     startActivity(intent);
                  }
                  break;
               }
               case "xf_1012": { //课堂实录
                  if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
                     UIhelper.showClassListException(getActivity());
                  } else {
                     intent.setClass(getActivity(), ClassRecordView.class);
                     startActivity(intent);
                  }
                  break;
               }
               case "xf_1001": { //花名册
                  if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
                     UIhelper.showClassListException(getActivity());
                  } else {
                     ContactFragment contactFragment = new ContactFragment();
                     UIhelper.addFragmentToStack(mainActivity, contactFragment);
                  }
                  break;
               }
               case "xf_1002": { //成绩管理
                  if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
                     UIhelper.showClassListException(getActivity());
                  } else {
                     ((JXTMain) getActivity()).toScoreManagerView();
                  }
                  break;
               }
               case "xf_1003": { //网络云盘
                  // The item is relabeled as a built-in cloud app before its screen opens, so the
                  // change stays on the shared object.
                  item.setAppTerminalType(APP_TERMINAL_TYPE_NATIVE);
                  item.setType(CLOUD_APP);
                  intent.setClass(getActivity(), IflytekOnlineDiskActivity.class);
                  startActivity(intent);
                  break;
               }
               case "xf_1004": {//课程表
                  intent.setClass(getActivity(), NewTimeTableView.class);
                  startActivity(intent);
                  break;
               }
               case "-1": { //应用商店
                  intent.setClass(getActivity(), AppStoreActivity.class);
                  startActivity(intent);
                  break;
               }
               case "xf_1010112": { //云备课
                  intent.setClass(getActivity(), CloudBeikeView.class);
                  startActivity(intent);
                  break;
               }
               case "xf_1010111": { //云微课
                  intent.setClass(getActivity(), CloudWeikeView.class);
                  startActivity(intent);
                  break;
               }
               default:
                  break;
            }
         }


      }
   }

   /**
    * Requires the host activity to be a JXTMain.
    */
   private void goHWFragment() {
      ((JXTMain) getActivity()).goHWFragment();
   }

   /**
    * Copies the map's values into a new list, in the map's own iteration order.
    */
   private List<ClassApp> sortArrayMap(ArrayMap<String, ClassApp> thirdAppMap) {
      List<ClassApp> list = new ArrayList<>();
      for (Map.Entry<String, ClassApp> entry : thirdAppMap.entrySet()) {
         ClassApp classApp = entry.getValue();
         list.add(classApp);
      }
      return list;
   }

   /**
    * 尝试打开第三方应用. Try to open third party apps.
    *
    * @param item 将要打开的第三方应用
    */
   private void tryToOpenThirdPartyAPP(ClassApp item) {
      // Without both a package and a class name there is no component to start, so the tap does
      // nothing.
      if (item.getCompCLS() == null || item.getCompPKG() == null) {
         return;
      }
      // The score manager also needs the user to have a class. Other apps launch without that
      // check.
      if (item.getCompPKG().equals("com.iflytek.scoremanager")) {
         if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
            UIhelper.showClassListException(getActivity());
         } else {
            Intent intent = new Intent();
            handPropertyLossOfCertainApp(item, intent);
            intent.putExtras(EClassApplication.getApplication().getAppBundle(item.getRequested_param()));
            try {
               startActivity(intent);
            } catch (ActivityNotFoundException e) {
               if (item.getStatus() == 1) {
                  showCancleDownloadAPKDialog(item);
               } else {
                  showDownloadAPKDialog(item, R.string.app_not_install_tip);
               }
            }
         }
      } else {
         Intent intent = new Intent();
         handPropertyLossOfCertainApp(item, intent);
         intent.putExtras(EClassApplication.getApplication().getAppBundle(item.getRequested_param()));
         try {
            startActivity(intent);
         } catch (ActivityNotFoundException e) {
            if (item.getStatus() == 1) {
               showCancleDownloadAPKDialog(item);
            } else {
               showDownloadAPKDialog(item, R.string.app_not_install_tip);
            }
         }
      }


   }

   /**
    * 设置第三方APP的启动组件
    *
    * @param item   the item
    * @param intent the intent
    */
   private void handPropertyLossOfCertainApp(ClassApp item, Intent intent) {
      // A stored package and class win. The id fallbacks run only when one of them is empty,
      // because the caller already returns when either is null.
      if (!com.iflytek.eclass.utilities.StringUtils.isEmpty(item.getCompCLS())
            && !com.iflytek.eclass.utilities.StringUtils.isEmpty(item.getCompPKG())) {
         intent.setComponent(new ComponentName(item.getCompPKG(), item.getCompCLS()));
      } else if ("xf_1006".equals(item.getId())) {
         intent.setComponent(
               new ComponentName("com.iflytek.zaowanting", "com.iflytek.zaowanting.views.SplashActivity"));
      } else if ("xf_1007".equals(item.getId())) {
         intent.setComponent(new ComponentName("com.iflytek.ipa", "com.iflytek.ipa.views.MainActivity"));
      } else if ("xf_1008".equals(item.getId())) {
         intent.setComponent(
               new ComponentName("com.iflytek.eclickbook", "com.iflytek.eclickbook.ui.activities.BookShelfActivity"));
      } else if ("xf_1010".equals(item.getId())) {
         intent.setComponent(
               new ComponentName("com.iflytek.ChineseStroke", "com.iflytek.ChineseStroke.MainActivity"));
      } else if ("xf_1002".equals(item.getId())) {
         intent.setComponent(new ComponentName("com.iflytek.scoremanager", "com.iflytek.scoremanager.views.LoadingView"));
      }
   }

   private void showDownloadAPKDialog(final ClassApp item, int titleResId) {
      // A non-positive resource id falls back to the not-installed message.
      titleResId = titleResId <= 0 ? R.string.app_not_install_tip : titleResId;
      FoxConfirmDialog foxDialog = new FoxConfirmDialog(getActivity(), R.string.sys_exit_title, titleResId);
      foxDialog.setCanceledOnTouchOutside(true);
      foxDialog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Status 1 marks a download in progress. The job saves to buildFilePath with the name
            // id plus ".apk", for example "xf_1006.apk", and carries MSG_INSTALL_APK as its model
            // id so the observer and the cancel dialog can find it.
            item.setStatus(1);
            ClassFileDTO classFileDTO = new ClassFileDTO();
            classFileDTO.setId(item.getId());
            classFileDTO.setSuffix("apk");
            classFileDTO.setNotityStatus(2);
            classFileDTO.setUrl(item.getDownload_url());
            classFileDTO.setSavePath(Constants.buildFilePath());
            classFileDTO.setSaveName(classFileDTO.getId() + "." + classFileDTO.getSuffix());
            classFileDTO.setAction("download");
            classFileDTO.setModelId(MSG_INSTALL_APK);
            appContext.getRemoteManager().remoteLoad(classFileDTO);
         }
      });
      foxDialog.setOnNegativeButtonClickListener(new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Declining sets the required version to "0". compareVersion("0", installed) is never
            // positive, so later taps on this same object launch the installed app without asking
            // again.
            item.setAppVersion("0");
         }
      });
      foxDialog.show();
   }

   private void showCancleDownloadAPKDialog(final ClassApp item) {
      // Kept in a field so MHandler can hide it when the download reaches 100.
      cancleDilaog = new FoxConfirmDialog(getActivity(), R.string.sys_exit_title, R.string.app_download_cancle);
      cancleDilaog.setCanceledOnTouchOutside(true);
      cancleDilaog.setOnPositiveButtonClickListener(new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Finds the first queued install job with the same id and deletes it. The item is then
            // reset to status 0 and the grid redrawn.
            ArrayList<RemoteJob> queued = appContext.getRemoteManager().getQueuedRemotes(MSG_INSTALL_APK);
            RemoteJob needToCancleJob = null;
            for (RemoteJob job : queued) {
               if (item.getId().equals(job.getClassFile().getId())) {
                  needToCancleJob = job;
                  break;
               }
            }
            if (null != needToCancleJob) {
               appContext.getRemoteManager().deleteRemote(needToCancleJob);
            }
            item.setStatus(0);
            mGridAdapter.notifyDataSetChanged();
         }
      });
      cancleDilaog.setOnNegativeButtonClickListener(null);
      cancleDilaog.show();
   }


   /**
    * Ignores changes while no install job is queued. Otherwise it turns the queue into one handler
    * message, either an error or a progress snapshot.
    */
   private RemotoObserver observer = new RemotoObserver() {
      @Override
      public void onRemoteStatusChanged(RemoteManager manager, OperatingStatus type) {
         ArrayList<RemoteJob> queued = manager.getQueuedRemotes(MSG_INSTALL_APK);
         // An empty queue sends no message, which also covers changes that concern only other
         // kinds of jobs.
         if (queued.size() != 0) {
            Message message = mHandler.obtainMessage();
            if (OperatingStatus.ERRED == type) {
               // Loops over a copy so the deletions cannot disturb iteration over the list the
               // manager returned.
               List<RemoteJob> queuedCopy = new ArrayList<RemoteJob>();
               for (RemoteJob remoteJob : queued) {
                  queuedCopy.add(remoteJob);
               }
               for (RemoteJob job : queuedCopy) {
                  manager.deleteRemote(job);
               }
               message.what = MSG_NOTIFY_NET_ERROR;
            } else {
               // Each job becomes a fresh ClassApp carrying only its id and progress, and the
               // handler matches these against the grid by id.
               ArrayList<ClassApp> queuedCopy = new ArrayList<>();
               for (RemoteJob remoteJob : queued) {
                  ClassApp tmp = new ClassApp();
                  tmp.setProgress(remoteJob.getProgress());
                  tmp.setId(remoteJob.getClassFile()
                        .getId());
                  queuedCopy.add(tmp);
               }
               message.obj = queuedCopy;
               message.what = MSG_NOTIFY_PROGRESSBAR;
            }
            mHandler.sendMessage(message);
         }
      }

   };

   /**
    * Created in a field initializer, so it uses the looper of the thread that constructs the
    * fragment.
    */
   private Handler mHandler = new MHandler(this);

   /**
    * 处理APK下载进度、安装及网络错误
    */
   private static class MHandler extends Handler {

      /**
       * Caches each app's progress bar by id after the first lookup. The entry is removed when
       * that download reaches 100.
       */
      private ConcurrentHashMap<String, ProgressBar> progressBarMap = new ConcurrentHashMap<String, ProgressBar>();
      /**
       * A weak reference, so pending or delayed messages do not keep the fragment alive; messages
       * are dropped once it is collected.
       */
      WeakReference<JXTH5AppsFragment> ref;

      public MHandler(JXTH5AppsFragment fragment) {
         this.ref = new WeakReference<JXTH5AppsFragment>(fragment);
      }

      @Override
      public void handleMessage(Message msg) {
         JXTH5AppsFragment fragment = ref.get();
         if (fragment == null)
            return;
         switch (msg.what) {
            case MSG_INSTALL_APK:
               // The path is the one built when progress reached 100, and it matches the save name
               // chosen in showDownloadAPKDialog.
               String apkPath = (String) msg.obj;
               FileUtils.openLocalFile(apkPath, null, fragment.getActivity());
               break;
            case MSG_NOTIFY_PROGRESSBAR:
               ArrayList<ClassApp> queuedCopy = (ArrayList<ClassApp>) msg.obj;
               for (ClassApp job : queuedCopy) {
                  // Each snapshot is matched by id against the main grid's list. Items without an
                  // id are skipped.
                  List<ClassApp> tempList = fragment.mGridAdapter.getList();
                  for (int i = 0; i < tempList.size(); i++) {
                     ClassApp item = tempList.get(i);
                     if (TextUtils.isEmpty(item.getId())) {
                        continue;
                     }
                     if (item.getId().equals(job.getId())) {
                        ProgressBar progressbar = progressBarMap.get(item.getId());
                        if (null == progressbar) {

                           // The bar is looked up in the grid child at the item's index. If that
                           // child has no bar, the item is skipped for this message.
                           progressbar = (ProgressBar) fragment.mGrid.getChildAt(i)
                                 .findViewById(R.id.progressbar);
                           if (null == progressbar) {
                              continue;

                           } else {
                              progressBarMap.put(item.getId(), progressbar);
                           }
                        }
                        int progress = job.getProgress();
                        // At 100 the cancel dialog is hidden and installation is posted 500 ms
                        // later using the path id plus ".apk", for example ".../xf_1008.apk". The
                        // item gets status 2, and its bar is hidden and dropped from the cache.
                        if (progress == 100) {
                           if (null != fragment.cancleDilaog && fragment.cancleDilaog
                                 .isShowing()) {
                              fragment.cancleDilaog.hide();
                           }
                           Message ss = this.obtainMessage();
                           apkPath = Constants.buildFilePath() + job.getId() + ".apk";
                           ss.obj = apkPath;
                           ss.what = MSG_INSTALL_APK;
                           this.sendMessageDelayed(ss, 500);
                           item.setStatus(2);
                           progressbar.setVisibility(View.GONE);
                           progressBarMap.remove(item.getId());
                        } else {
                           // Below 100 the item is marked as downloading and its bar is kept
                           // visible.
                           item.setStatus(1);
                           progressbar.setVisibility(View.VISIBLE);
                        }
                        item.setProgress(progress);
                        progressbar.setProgress(progress);
                     }
                  }
               }
               break;
            case MSG_NOTIFY_NET_ERROR:
               // A failure resets status and progress for every main grid item, not just the one
               // that failed, then redraws and warns.
               for (int i = 0; i < fragment.appItems.size(); i++) {
                  ClassApp item = fragment.appItems.get(i);
                  item.setStatus(0);
                  item.setProgress(0);
               }
               fragment.mGridAdapter.notifyDataSetChanged();
               FoxToast.showWarning(fragment.getActivity(), R.string.ex_network_error, Toast.LENGTH_SHORT);
               break;
         }
      }
   }

   /**
    * 设置轮播图片
    * 先显示默认图片, 再从服务器获取
    */
   private void getImageUrls() {

      // The default banner shows first and is replaced only if the server reply succeeds.
      initDefaultSlideShowView();

      // When offline, a toast is shown and the default banner stays.
      if (!Util.isNetOn()) {
         ToastUtil.showNoticeToast(getActivity(), R.string.info_nonet);
      } else {
         Map<String, Object> requestParams = new HashMap<String, Object>();
         requestParams.put("userId", EClassApplication.getApplication().getCurrentUser().getUserId());
         requestParams.put("roleName", EClassApplication.getApplication().getCurrentUser().getRoleName());

         ApplicationController.INSTANCE.getBannerInfo(mainActivity, requestParams,
               new OnControllerResponseHandler<ArrayList<AppBannerModel>>() {
                  @Override
                  public void onSuccess(MessageModel msg, ArrayList<AppBannerModel> list) {
                     JXTH5AppsFragment.this.bannerModels.clear();
                     JXTH5AppsFragment.this.bannerModels.addAll(list);
                     imageUrls = new String[list.size()];
                     for (int i = 0; i < list.size(); i++) {
                        // The large image is used when ScreenUtil.getScreenSize reports more than
                        // 7, and the small one otherwise.
                        if (ScreenUtil.getScreenSize(mainActivity) > 7) {
                           imageUrls[i] = list.get(i).getImgLarge();
                        } else {
                           imageUrls[i] = list.get(i).getImgSmall();
                        }
                     }
                     slideShowView.setDataSource(imageUrls, bannerModels, IMAGE_COUNT, TIME_INTERVAL);
                  }

                  @Override
                  public void onFailure(MessageModel msg) {
                     MessageConfig.showToast(mainActivity, msg);
                     // After the error toast, the default banner is set again.
                     initDefaultSlideShowView();
                  }
               });
      }
   }


   /**
    * 打开并检查 更新 App
    * @param app 当前点击APP, 获取APP信息
    */
   public void openApkWithCheckUpdate(ClassApp app) {
      // An app with no download URL only shows the "not online yet" notice, even if it is
      // installed.
      if (com.iflytek.eclass.utilities.StringUtils.isEmpty(app.getDownload_url())) {
         ToastUtil.showNoticeToast(mainActivity, "暂未上线，敬请期待");
      } else {
         // For an installed app, the required version is compared with the installed one. For
         // example, required 1.1.7 against installed 1.1.5 compares 7 with 5, which is positive,
         // so an upgrade is offered, or the cancel dialog if a download is running. Equal or newer
         // versions open directly.
         if (UIhelper.isAvilible(mainActivity, app.getCompPKG())) {
            // 已安装
            try {
               localVersionName = AppContext.getInstance()
                     .getPackageManager().getPackageInfo(app.getCompPKG(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
               localVersionName = "";
            }

            versionName = app.getAppVersion();
            versionName = versionName == null ? "" : versionName;
            if (compareVersion(versionName, localVersionName) > 0) {
               // 提示更新 并下载
               if (app.getStatus() == 1) {
                  showCancleDownloadAPKDialog(app);
               } else {
                  showDownloadAPKDialog(app, R.string.app_upgrade_alert);
               }
            } else {
               tryToOpenThirdPartyAPP(app);
            }
         } else {
            // When the package is not installed, the launch attempt fails inside
            // tryToOpenThirdPartyAPP, which then offers the download.
            tryToOpenThirdPartyAPP(app);
         }
      }
   }

   /** Compares dotted versions part by part as numbers, so 1.0.10 is above 1.0.9; a missing part counts as 0. */
   public static int compareVersion(String a, String b) {
      // Gives positive when a is higher. For example, "1.3.2" against "1.3" matches on 1 and 3,
      // then 2 against the missing 0 gives 1. "" splits into one empty part, which counts as 0.
      String[] pa = a.split("\\.");
      String[] pb = b.split("\\.");
      for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
         long na = versionPart(pa, i);
         long nb = versionPart(pb, i);
         if (na != nb) {
            return na > nb ? 1 : -1;
         }
      }
      return 0;
   }

   private static long versionPart(String[] parts, int i) {
      if (i >= parts.length) {
         return 0;
      }
      // Keeps only the leading digits of a part: "2-beta" becomes 2, and "rc1" becomes "" and so
      // 0. A digit run beyond the range of long makes Long.parseLong throw NumberFormatException.
      String digits = parts[i].replaceAll("\\D.*", "");
      return digits.isEmpty() ? 0 : Long.parseLong(digits);
   }
}
