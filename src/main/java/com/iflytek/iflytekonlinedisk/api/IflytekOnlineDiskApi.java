/*
 * Declares the calls the disk screens use to list, delete, share and download files, list received
 * files and the receivers of a share, load the contact trees, fetch an auth bean and build avatar
 * URLs. Every method except getAvatarUrl may throw AlbumConnectException. The file methods return
 * a raw IflytekBaseResultBean whose payload type an implementation may narrow.
 */
package com.iflytek.iflytekonlinedisk.api;

import cn.com.belterix.clover.album.AlbumConnectException;

import com.iflytek.iflytekonlinedisk.bean.IflytekAuthBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekBaseResultBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekContactNodeBean;

import java.util.List;

public interface IflytekOnlineDiskApi {

    IflytekBaseResultBean getAllFileList(String parentId, int page, int limit) throws AlbumConnectException;
    IflytekBaseResultBean getReceiveFileList(int page, int limit) throws AlbumConnectException;
    IflytekBaseResultBean getReceiveDetail(String shareId) throws AlbumConnectException;
    IflytekBaseResultBean deleteFileFromMyReceive(String receiveIds) throws AlbumConnectException;
    IflytekBaseResultBean deleteMyFile(boolean isDir, String id) throws AlbumConnectException;
    IflytekBaseResultBean getDownloadURL(String fileId) throws AlbumConnectException;
    IflytekBaseResultBean shareFile(String fileId, String fileInfo, String circleIds) throws AlbumConnectException;
    List<IflytekContactNodeBean> getDepartmentAndTeacher() throws AlbumConnectException;
    List<IflytekContactNodeBean> getAddresslist() throws AlbumConnectException;
    IflytekAuthBean getXunfeiAuth() throws AlbumConnectException;
    /**
     * Only builds a string, so it declares no checked exception.
     */
    String getAvatarUrl(String uid);
}
