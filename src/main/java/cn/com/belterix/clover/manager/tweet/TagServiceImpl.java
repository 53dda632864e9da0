/*
 * Fetches tag and receiver lists for a user with GET requests under one base URL and decodes every
 * reply through readList, which TweetServiceImpl also uses for its list replies. The HttpUtils
 * bean and the base URL are fixed once in the constructor, so the bean must already be registered
 * when this class is created.
 */
package cn.com.belterix.clover.manager.tweet;

import android.content.Context;

import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.model.TagItem;
import cn.com.belterix.exception.HttpException;
import cn.com.belterix.tweet.entity.Tag;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tools.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签：GET services/lexin/tag/{uid}/...，应答 {success, msg, list:[...]}
 */
public class TagServiceImpl implements TagService {

    private final HttpUtils httpUtils;
    private final String baseUrl;

    public TagServiceImpl() {
        httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        baseUrl = httpUtils.getHost() + "services/lexin/tag/";
    }

    @Override
    public List<TagItem> adiminLoadNotifacationTags(String uid, Context context, int type) throws HttpException {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        // type travels as a query parameter added by formatUrl, while the other lookups put their
        // ids in the path.
        String url = HttpUtils.formatUrl(baseUrl + uid + "/notification/list", params);
        return readList(httpUtils.httpGetForString(context, url), new TypeToken<List<TagItem>>() {}.getType());
    }

    @Override
    public List<Tag> loadSubjectTags(String uid, Context context) throws HttpException {
        String url = baseUrl + uid + "/subject/list";
        return readList(httpUtils.httpGetForString(context, url), new TypeToken<List<Tag>>() {}.getType());
    }

    @Override
    public List<Tag> loadCourseTags(String uid, String subjectId, Context context) throws HttpException {
        String url = baseUrl + uid + "/subject/" + subjectId + "/course/list";
        return readList(httpUtils.httpGetForString(context, url), new TypeToken<List<Tag>>() {}.getType());
    }

    @Override
    public List<Tag> loadCourseClassrooms(String uid, String courseId, Context context) throws HttpException {
        String url = baseUrl + uid + "/course/" + courseId + "/classroom/list";
        return readList(httpUtils.httpGetForString(context, url), new TypeToken<List<Tag>>() {}.getType());
    }

    /**
     * Package-visible, and TweetServiceImpl calls it too. For example
     * {"success":true,"list":[...]} gives the decoded items, {"success":true} gives an empty list,
     * and {"success":false,"msg":"x"} throws HttpException with message x. A reply without success
     * is treated as false.
     */
    static <T> List<T> readList(String json, Type type) throws HttpException {
        try {
            JSONObject result = new JSONObject(json);
            if (!result.optBoolean("success")) {
                throw new HttpException(result.optString("msg"));
            }
            JSONArray list = result.optJSONArray("list");
            if (list == null) {
                return new ArrayList<T>();
            }
            // Gson needs the full generic type, which callers pass from a TypeToken, because
            // erasure leaves List<T> without its element type at run time.
            return new Gson().fromJson(list.toString(), type);
        } catch (JSONException e) {
            throw new HttpException(e);
        }
    }
}
