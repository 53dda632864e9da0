/*
 * Asks the server whether the logged-in parent may create groups and stores the answer as a
 * boolean under IS_PARENT_CAN_CREATEGROUP_OR_NOT in shared preferences. Both static methods build
 * the same request and apply the same parsing rules; the second also posts a
 * GetParentCreatGroupStatus event on EventBus after writing the flag. The flag becomes true only
 * when the response has code 0, non-null data and open equal to 0; an HTTP failure, any other
 * code, null data, a non-zero open value or a parse error all write false. For a user who is not a
 * parent nothing is sent, written or posted, so the stored flag keeps its earlier value.
 */
package cn.com.belterix.clover.utils;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.bean.GetParentCreateGroupStatusBean;

import com.google.gson.Gson;
import com.iflytek.clouddisk.UrlConst;
import com.iflytek.eclass.events.BaseEvents;
import com.iflytek.eclass.events.EventsConfig;
import com.iflytek.eclass.mvc.EClassApplication;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

//家长创建群状态获取
public class JudeParentCreateCroupStatus {

    /**
     * The flag is written only from the response callbacks below, so callers that read the
     * preference straight after calling this may still see the earlier value.
     */
    public static void getParentCreateGroupStatus(Context context) {
        boolean isParent = AppContext.getInstance().getHost().isParent();
        if (isParent) {
            String tgt = AppContext.getInstance()
                    .getSettingManager().getTGT();
            // The request carries the app key as client_id, the ticket from the setting manager as
            // tgt, and the school user id as userId.
            RequestParams pramsParentCreateGroup = new RequestParams();
            pramsParentCreateGroup.put(
                    "client_id",
                    AppContext.getInstance().getAuthToken()
                            .getAppkey());
            pramsParentCreateGroup.put("tgt", tgt);
            pramsParentCreateGroup.put(
                    "userId",
                    AppContext.getInstance().getAuthToken()
                            .getSchoolUserId());
            EClassApplication appParent = EClassApplication
                    .getApplication();
            appParent.getClient().get(
                    appParent,
                    UrlConst.getParentCreateGroupStatus,
                    pramsParentCreateGroup,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, String responseString,
                                              Throwable throwable) {
                            AppContext
                                    .getSharedPreferenceUtils()
                                    .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                            false);
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, String responseString) {
                            // Gson returns null for an empty body, so creatGroup.getCode() would
                            // throw; that case and malformed JSON both land in the catch and write
                            // false.
                            try {
                                Gson gson = new Gson();
                                GetParentCreateGroupStatusBean creatGroup = gson
                                        .fromJson(
                                                responseString,
                                                GetParentCreateGroupStatusBean.class);
                                int code = creatGroup.getCode();
                                // Both checks are needed, because getData().getOpen() would throw
                                // on a null data object.
                                if (code == 0
                                        && creatGroup
                                        .getData() != null) {
                                    int open = creatGroup
                                            .getData().getOpen();
                                    // 1,禁止0开放
                                    if (open == 0) {
                                        AppContext
                                                .getSharedPreferenceUtils()
                                                .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                                        true);
                                    } else {
                                        AppContext
                                                .getSharedPreferenceUtils()
                                                .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                                        false);
                                    }
                                } else {
                                    AppContext
                                            .getSharedPreferenceUtils()
                                            .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                                    false);
                                }
                            } catch (Exception e) {
                                // Any exception while parsing falls back to false, so a bad
                                // response never leaves a stale true in place.
                                e.printStackTrace();
                                AppContext.getSharedPreferenceUtils()
                                        .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                                false);

                            }
                        }
                    });

        }
    }
    /**
     * Does the same lookup as getParentCreateGroupStatus, but posts a GetParentCreatGroupStatus
     * event with a null payload after every outcome, so subscribers learn the lookup finished and
     * must read the preference for the answer.
     */
    public static void getParentCreateGroupStatusSendResult(Context context) {
        boolean isParent = AppContext.getInstance().getHost().isParent();
        if (isParent) {
            String tgt = AppContext.getInstance()
                    .getSettingManager().getTGT();
            RequestParams pramsParentCreateGroup = new RequestParams();
            pramsParentCreateGroup.put(
                    "client_id",
                    AppContext.getInstance().getAuthToken()
                            .getAppkey());
            pramsParentCreateGroup.put("tgt", tgt);
            pramsParentCreateGroup.put(
                    "userId",
                    AppContext.getInstance().getAuthToken()
                            .getSchoolUserId());
            EClassApplication appParent = EClassApplication
                    .getApplication();
            appParent.getClient().get(
                    appParent,
                    UrlConst.getParentCreateGroupStatus,
                    pramsParentCreateGroup,
                    new TextHttpResponseHandler() {
                        @Override
                        public void onFailure(int statusCode,
                                              Header[] headers, String responseString,
                                              Throwable throwable) {
                            AppContext
                                    .getSharedPreferenceUtils()
                                    .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                            false);
                            // The event is posted after the write, so a subscriber reading the
                            // preference sees the new value.
                            EventBus.getDefault().post(new BaseEvents(EventsConfig.GetParentCreatGroupStatus, null));
                        }

                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers, String responseString) {
                            try {
                                Gson gson = new Gson();
                                GetParentCreateGroupStatusBean creatGroup = gson
                                        .fromJson(
                                                responseString,
                                                GetParentCreateGroupStatusBean.class);
                                // The same null-body and malformed-JSON cases as in the first
                                // method throw here and are handled by the catch, which still
                                // posts the event.
                                int code = creatGroup.getCode();
                                if (code == 0
                                        && creatGroup
                                        .getData() != null) {
                                    int open = creatGroup
                                            .getData().getOpen();
                                    // 1,禁止0开放
                                    if (open == 0) {
                                        AppContext
                                                .getSharedPreferenceUtils()
                                                .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                                        true);
                                        // Each branch writes the flag and then posts, so every
                                        // completed response gives exactly one event.
                                        EventBus.getDefault().post(new BaseEvents(EventsConfig.GetParentCreatGroupStatus, null));
                                    } else {
                                        AppContext
                                                .getSharedPreferenceUtils()
                                                .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                                        false);
                                        EventBus.getDefault().post(new BaseEvents(EventsConfig.GetParentCreatGroupStatus, null));
                                    }
                                } else {
                                    AppContext
                                            .getSharedPreferenceUtils()
                                            .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                                    false);
                                    EventBus.getDefault().post(new BaseEvents(EventsConfig.GetParentCreatGroupStatus, null));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                AppContext.getSharedPreferenceUtils()
                                        .put("IS_PARENT_CAN_CREATEGROUP_OR_NOT",
                                                false);
                                // The event is also posted on a parse error, so subscribers
                                // waiting for the result are not left without a notification.
                                EventBus.getDefault().post(new BaseEvents(EventsConfig.GetParentCreatGroupStatus, null));
                            }
                        }
                    });

        }
    }
}
