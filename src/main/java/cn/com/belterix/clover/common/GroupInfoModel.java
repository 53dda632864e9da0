/*
 * Keeps one group list for the process in the shared instance, tied to the host id it was loaded
 * for. getGroupInfos rereads the saved JSON whenever the host id changes. refresh fetches the
 * forum list through preLoadConfig, swaps it in and then asks SettingManager to save it, and the
 * save reads the list back through getGroupInfos. The list field is guarded by this object's lock,
 * while the network call in refresh runs outside that lock.
 */
package cn.com.belterix.clover.common;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.album.api.SettingApiImpl;
import cn.com.belterix.clover.bean.PreloadBean;
import cn.com.belterix.clover.manager.dto.ForumDTO;
import cn.com.belterix.exception.HttpException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 当前账号的群组（论坛）列表：一份共享的列表，先从设置中恢复，refresh 时从服务器重新加载
 */
public class GroupInfoModel {

    public static final AtomicReference<GroupInfoModel> sInstance =
            new AtomicReference<GroupInfoModel>(new GroupInfoModel());

    private List<ForumDTO> groupInfos;
    /**
     * Host id the list was read for; it is null before the first call, so the first call reads
     * from settings.
     */
    private String loadedFor;

    private GroupInfoModel() {
    }

    /**
     * 当前账号的群组列表；换了账号时从该账号保存的列表重新读取
     */
    public synchronized List<ForumDTO> getGroupInfos() {
        String userId = AppContext.getInstance().getHost().getId();
        if (groupInfos == null) {
            groupInfos = new ArrayList<ForumDTO>();
        }
        // A different host id drops the current list and starts again from the JSON saved in
        // settings, so one account's groups are not shown to the next.
        if (loadedFor == null || !loadedFor.equals(userId)) {
            loadedFor = userId;
            groupInfos = new ArrayList<ForumDTO>();
            String json = AppContext.getInstance().getSettingManager().getGroupInfosJson();
            // Missing or non-JSON settings leave an empty list rather than failing.
            if (StringUtils.isJson(json)) {
                List<ForumDTO> saved = new Gson().fromJson(json, new TypeToken<List<ForumDTO>>() {}.getType());
                if (saved != null) {
                    groupInfos.addAll(saved);
                }
            }
        }
        return groupInfos;
    }

    /**
     * 从服务器加载群组列表，替换为新列表后保存；force 为 false 时已有列表则不加载
     */
    public void refresh(boolean force) throws HttpException {
        List<ForumDTO> list = getGroupInfos();
        // Without force, a non-empty list returns at once; an empty list always leads to a load.
        if (!force && !list.isEmpty()) {
            return;
        }
        String json;
        // Connection failures are rethrown as HttpException, so callers deal with one exception
        // type.
        try {
            json = new SettingApiImpl().preLoadConfig("forum");
        } catch (AlbumConnectException e) {
            throw new HttpException(e.getMessage(), e);
        }
        PreloadBean configs = new Gson().fromJson(json, PreloadBean.class);
        // A null body, success false or a missing forum list keeps the current list and saves
        // nothing.
        if (configs != null && configs.isSuccess() && configs.getForumList() != null) {
            synchronized (this) {
                // A new list object is assigned instead of the old one being changed in place, so
                // lists already handed to callers stay as they were.
                groupInfos = new ArrayList<ForumDTO>(configs.getForumList());
            }
            // Saved after the lock is released; saveGroupInfos calls back into getGroupInfos,
            // which takes this lock again.
            AppContext.getInstance().getSettingManager().saveGroupInfos();
        }
    }
}
