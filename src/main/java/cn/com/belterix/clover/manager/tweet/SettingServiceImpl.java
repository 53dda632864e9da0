/*
 * Uploads a new avatar for a user as a multipart POST and turns an unsuccessful or unreadable
 * reply into HttpException; nothing is returned on success.
 */
package cn.com.belterix.clover.manager.tweet;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.exception.HttpException;

import com.tools.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人设置：POST services/lexin/user/{uid}/update/avatar（multipart，文件字段 file），应答 {success, msg}
 */
public class SettingServiceImpl implements SettingService {

    @Override
    public void changeHeadPicture(String uid, String filePath) throws HttpException {
        // Looked up on every call rather than cached, so it uses whatever bean is registered at
        // that moment.
        HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
        String url = httpUtils.getHost() + "services/lexin/user/" + uid + "/update/avatar";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", uid);
        Map<String, File> files = new HashMap<String, File>();
        files.put("file", new File(filePath));
        // The uid is sent both in the path and as a form field, and the image goes under the part
        // name file.
        String json = httpUtils.httpPostForString(null, AppContext.getInstance(), url, params, files, null, null);
        try {
            JSONObject result = new JSONObject(json);
            // A reply without success counts as failure, and the exception carries msg, which is
            // empty if absent.
            if (!result.optBoolean("success")) {
                throw new HttpException(result.optString("msg"));
            }
        } catch (JSONException e) {
            throw new HttpException(e);
        }
    }
}
