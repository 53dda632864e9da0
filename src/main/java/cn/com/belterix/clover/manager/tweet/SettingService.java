package cn.com.belterix.clover.manager.tweet;

import cn.com.belterix.exception.HttpException;

/**
 * 个人设置
 */
public interface SettingService {

    /**
     * 上传新头像
     */
    void changeHeadPicture(String uid, String filePath) throws HttpException;
}
