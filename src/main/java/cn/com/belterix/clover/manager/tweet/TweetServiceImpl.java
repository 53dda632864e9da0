/*
 * Sends notice and class file requests for a user under services/lexin. List replies go through
 * TagServiceImpl.readList and publish replies through readData, so a reply whose success is not
 * true becomes HttpException with the server msg. Delete replies are mapped straight onto Result
 * with Gson, and receipt returns the raw reply text. HttpUtils and the base URL are fixed in the
 * constructor.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;
import android.text.TextUtils;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.entity.Result;
import cn.com.belterix.clover.manager.dto.ClassFileDTO;
import cn.com.belterix.clover.model.TweetItem;
import cn.com.belterix.clover.utils.Pager;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.service.TweetService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知与班级文件：services/lexin/notice/{uid}/... 与 services/lexin/classfile/{uid}/list，
 * 应答 {success, msg[, data][, list]}
 */
public class TweetServiceImpl implements TweetService {

    private final HttpUtils httpUtils;
    private final String baseUrl;

    public TweetServiceImpl() {
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        baseUrl = httpUtils.getHost() + "services/lexin/";
    }

    @Override
    public String receiptNotification(String uid, String noticeId, Context context) throws HttpException {
        String url = baseUrl + "notice/" + uid + "/" + noticeId + "/receipt";
        // Posts an empty parameter map and returns the reply unparsed, so checking success is left
        // to the caller.
        return httpUtils.httpPostForString(context, url, new HashMap<String, Object>());
    }

    @Override
    public Result deleteNotice(String uid, String noticeId, Context context) throws HttpException {
        String url = baseUrl + "notice/" + uid + "/" + noticeId + "/delete";
        // Does not go through readData, so a success of false does not throw; the caller reads it
        // from the Result.
        return new Gson().fromJson(httpUtils.httpPostForString(context, url, new HashMap<String, Object>()), Result.class);
    }

    @Override
    public void loadSimpleNoticeList(String uid, Pager<TweetItem> pager, boolean isMyPub, Context context)
            throws HttpException {
        Map<String, Object> params = new HashMap<String, Object>();
        // Page number and size come from the pager, and the fetched list is handed back through
        // pager.setContent instead of being returned.
        params.put("page", pager.getCurrentPage());
        params.put("limit", pager.getPageSize());
        params.put("mine", isMyPub);
        String url = HttpUtils.formatUrl(baseUrl + "notice/" + uid + "/list", params);
        List<TweetItem> list = TagServiceImpl.readList(httpUtils.httpGetForString(context, url),
                new TypeToken<List<TweetItem>>() {}.getType());
        pager.setContent(list);
    }

    @Override
    public TweetItem loadNotice(String uid, String noticeId, Context context) throws HttpException {
        List<TweetItem> list = TagServiceImpl.readList(httpUtils.httpGetForString(context, baseUrl + "notice/" + uid + "/" + noticeId),
                new TypeToken<List<TweetItem>>() {}.getType());
        // The single notice arrives inside list; a reply with an empty or missing list makes
        // get(0) throw IndexOutOfBoundsException.
        return list.get(0);
    }

    @Override
    public String publishNotification(String uid, String receipt, long dateline, TweetItem notification,
            List<String> receiverIds, Context context) throws HttpException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("receipt", receipt);
        params.put("dateline", dateline);
        // The notice goes as one JSON string in a form field, and receivers as one comma-separated
        // field, so a and b become a,b.
        params.put("notice", new Gson().toJson(notification));
        params.put("receiverIds", TextUtils.join(",", receiverIds));
        return readData(httpUtils.httpPostForString(context, baseUrl + "notice/" + uid + "/publish", params));
    }

    @Override
    public void adminPublishNotification(String uid, boolean hasCerfTeacher, long dateline, TweetItem notification,
            List<String> receiverIds, String senderName, String roles, Context context) throws HttpException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("certifiedTeacher", hasCerfTeacher);
        params.put("dateline", dateline);
        params.put("notice", new Gson().toJson(notification));
        params.put("receiverIds", TextUtils.join(",", receiverIds));
        params.put("senderName", senderName);
        params.put("roles", roles);
        // The data is ignored, but readData still runs so that an unsuccessful reply throws.
        readData(httpUtils.httpPostForString(context, baseUrl + "notice/" + uid + "/admin/publish", params));
    }

    @Override
    public List<ClassFileDTO> loadClassFiles(String classId, String uid, String searchName, int limit,
            String minId, String maxId, Context context) throws HttpException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("classId", classId);
        params.put("limit", limit);
        // Optional filters are sent only when given. An empty search name counts as absent, but an
        // empty minId or maxId is still sent.
        if (!TextUtils.isEmpty(searchName)) {
            params.put("name", searchName);
        }
        if (minId != null) {
            params.put("minId", minId);
        }
        if (maxId != null) {
            params.put("maxId", maxId);
        }
        String url = HttpUtils.formatUrl(baseUrl + "classfile/" + uid + "/list", params);
        return TagServiceImpl.readList(httpUtils.httpGetForString(context, url),
                new TypeToken<List<ClassFileDTO>>() {}.getType());
    }

    /**
     * success 为 false 时以 msg 抛出；返回 data
     */
    private static String readData(String json) throws HttpException {
        try {
            JSONObject result = new JSONObject(json);
            if (!result.optBoolean("success")) {
                throw new HttpException(result.optString("msg"));
            }
            // The null fallback gives null, not an empty string, when data is absent.
            return result.optString("data", null);
        } catch (JSONException e) {
            throw new HttpException(e);
        }
    }
}
