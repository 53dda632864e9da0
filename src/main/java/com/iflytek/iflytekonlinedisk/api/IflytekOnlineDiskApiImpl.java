/*
 * Implements the disk API over HTTP through the shared httpUtils bean and parses JSON replies with
 * Gson. Disk calls append "&method=..." to baseUrl. They pass their parameters either to
 * httpPostForString or into the query string through formatUrl. Contact and login calls go to
 * Constants.leXueHost instead. Each method starts from an empty result, replaces it only when the
 * reply passes StringUtils.isJson, and wraps any exception thrown inside its try block in
 * AlbumConnectException.
 */
package com.iflytek.iflytekonlinedisk.api;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.AlbumConnectException;
import cn.com.belterix.clover.common.BeanFactoryProxy;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.enums.CustomVersion;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.utils.MapUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.eclass.common.UrlConfig;
import com.iflytek.iflytekonlinedisk.bean.IflytekAuthBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekBaseResultBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekContactNodeBean;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskFileListData;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskReceiveFileListData;
import com.iflytek.iflytekonlinedisk.bean.IflytekOnlineDiskShareFileReceiverBean;
import com.tools.HttpUtils;
import com.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IflytekOnlineDiskApiImpl implements IflytekOnlineDiskApi {

    /**
     * Fetched from BeanFactoryProxy once per instance and used by every request.
     */
    private HttpUtils httpUtils = (HttpUtils) BeanFactoryProxy.getBean("httpUtils");
    /**
     * Built once when the object is created, so later changes to Constants.appkey, access_token or
     * openId do not reach this instance.
     */
    private String baseUrl= UrlConfig.DiskOnlineBaseConfig + "&appkey=" + Constants.appkey + "&access_token=" + Constants.access_token + "&openId=" + Constants.openId;

    @Override
    public List<IflytekContactNodeBean> getDepartmentAndTeacher() throws AlbumConnectException {
        // Returned as is when the reply is not JSON, so callers get an empty list rather than null
        // in that case.
        List<IflytekContactNodeBean> result = new ArrayList<>();
        String url = Constants.leXueHost + "/common/getDepartmentAndTeacher.do";
        try {
            // For the JXT build, formatUrl adds appkey=jxtAndroid to the request.
            if(Constants.SCHOOL_TYPE == CustomVersion.JXT){
                url = httpUtils.formatUrl(url, MapUtils.toHashMap("appkey", "jxtAndroid"));
            }

            // Sent with Constants.leXueToken, unlike the disk calls, which pass an empty token
            // string.
            String jsonString = httpUtils.httpGetForString(Constants.leXueToken,AppContext.getInstance(), url);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<List<IflytekContactNodeBean>>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    /**
     * Same flow as getDepartmentAndTeacher against getAddresslist.do, parsed into the same node
     * type.
     */
    @Override
    public List<IflytekContactNodeBean> getAddresslist() throws AlbumConnectException {
        List<IflytekContactNodeBean> result = new ArrayList<>();
        String url = Constants.leXueHost + "/common/getAddresslist.do";
        try {
            if(Constants.SCHOOL_TYPE == CustomVersion.JXT){
                url = httpUtils.formatUrl(url, MapUtils.toHashMap("appkey", "jxtAndroid"));
            }
            String jsonString = httpUtils.httpGetForString(Constants.leXueToken,AppContext.getInstance(), url);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<List<IflytekContactNodeBean>>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public IflytekAuthBean getXunfeiAuth() throws AlbumConnectException {
        // Reads the stored username and password from settings and posts them with a fresh random
        // uuid on each call. The url ends in security.do?fleaf=true&dataType=json because the
        // boolean true is concatenated as the text "true".
        IflytekAuthBean result = new IflytekAuthBean();
        final SettingManager setting = AppContext.getInstance().getSettingManager();
        String password = setting.getString("key_password");
        String username = setting.getString("key_username");
        String url = Constants.leXueHost + "/pad/login/security.do?" + "fleaf=" + true + "&dataType=" + "json";
        Map<String,Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);
        params.put("uuid", UUID.randomUUID());
        try {
            String jsonString = httpUtils.httpPostForString("",AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<IflytekAuthBean>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public IflytekBaseResultBean<IflytekOnlineDiskFileListData> getAllFileList(String parentId, int page, int limit) throws AlbumConnectException{
        IflytekBaseResultBean<IflytekOnlineDiskFileListData> result = new IflytekBaseResultBean<>();
        String url = baseUrl + "&method=" + "pan.children.directly";
        Map<String,Object> params = new HashMap<>();
        params.put("openId", Constants.openId);
        params.put("page", page);
        params.put("coverDir", true);
        params.put("coverFile", true);
        params.put("limit", limit);
        params.put("order", 1);
        params.put("dirId", parentId);
        try {
            String jsonString = httpUtils.httpPostForString("",AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                // The TypeToken carries the generic argument, so the payload becomes
                // IflytekOnlineDiskFileListData instead of Gson's generic map.
                result =  gson.fromJson(jsonString, new TypeToken<IflytekBaseResultBean<IflytekOnlineDiskFileListData>>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public IflytekBaseResultBean<IflytekOnlineDiskReceiveFileListData> getReceiveFileList(int page, int limit) throws AlbumConnectException {
        IflytekBaseResultBean<IflytekOnlineDiskReceiveFileListData> result = new IflytekBaseResultBean<>();
        String url = baseUrl + "&method=" + "pan.file.receive.list";
        Map<String,Object> params = new HashMap<>();
        params.put("page", page);
        params.put("limit", limit);
        params.put("order", 3);
        // The parameters go into the query string for this GET. formatUrl runs before the try, so
        // an exception from it propagates without being wrapped.
        url = httpUtils.formatUrl(url, params);
        try {
            String jsonString = httpUtils.httpGetForString("",AppContext.getInstance(), url);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<IflytekBaseResultBean<IflytekOnlineDiskReceiveFileListData>>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>> getReceiveDetail(String shareId) throws AlbumConnectException {
        IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>> result = new IflytekBaseResultBean<>();
        String url = baseUrl + "&method=" + "pan.share.receiver.list";
        Map<String,Object> params = new HashMap<>();
        params.put("openId", Constants.openId);
        params.put("shareId", shareId);
        url = httpUtils.formatUrl(url, params);
        try {
            String jsonString = httpUtils.httpGetForString("",AppContext.getInstance(), url);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<IflytekBaseResultBean<List<IflytekOnlineDiskShareFileReceiverBean>>>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public IflytekBaseResultBean deleteFileFromMyReceive(String receiveIds) throws AlbumConnectException{
        IflytekBaseResultBean result = new IflytekBaseResultBean();
        String url = baseUrl + "&method=" + "pan.file.receive.delete";
        Map<String,Object> params = new HashMap<>();
        params.put("receiveIds", receiveIds);
        try {
            String jsonString = httpUtils.httpPostForString("",AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<IflytekBaseResultBean>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public IflytekBaseResultBean deleteMyFile(boolean isDir, String id) throws AlbumConnectException {
        IflytekBaseResultBean result = new IflytekBaseResultBean();
        Map<String,Object> params = new HashMap<>();
        String url = "";
        // isDir picks both the method and the parameter name. With isDir=true and id d1 the call
        // posts pan.dir.delete with dirId=d1; otherwise it posts pan.file.delete with fileId=d1.
        // isDirectly=false is sent in both cases.
        if(isDir){
            url = baseUrl + "&method=" + "pan.dir.delete";
            params.put("dirId", id);
        }else{
            url = baseUrl + "&method=" + "pan.file.delete";
            params.put("fileId", id);
        }

        params.put("isDirectly", false);
        try {
            String jsonString = httpUtils.httpPostForString("",AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<IflytekBaseResultBean>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public IflytekBaseResultBean getDownloadURL(String fileId) throws AlbumConnectException{
        IflytekBaseResultBean result = new IflytekBaseResultBean();
        String url = baseUrl + "&method=" + "pan.file.download.get";
        Map<String,Object> params = new HashMap<>();
        params.put("openId", Constants.openId);
        params.put("fileId", fileId);
        try {
            String jsonString = httpUtils.httpPostForString("",AppContext.getInstance(), url, params);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<IflytekBaseResultBean>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public IflytekBaseResultBean shareFile(String fileId, String fileInfo, String circleIds) throws AlbumConnectException {
        IflytekBaseResultBean result = new IflytekBaseResultBean();
        String url = baseUrl + "&method=" + "pan.file.share";
        Map<String,Object> params = new HashMap<>();
        params.put("fileId", fileId);
        // fileInfo is left out entirely when empty, so the request carries no such parameter
        // rather than a blank one.
        if(!StringUtils.isEmpty(fileInfo)){
            params.put("fileInfo", fileInfo);
        }
        params.put("circleIds", circleIds);
        params.put("shareType", 1);
        // All parameters, including the fixed shareType, go into the query string. As in
        // getReceiveFileList, formatUrl runs outside the try.
        url = httpUtils.formatUrl(url, params);
        try {
            // Uses the two-argument httpGetForString, which passes no token string at all, unlike
            // the other GET calls here.
            String jsonString = httpUtils.httpGetForString(AppContext.getInstance(), url);
            if(StringUtils.isJson(jsonString)){
                Gson gson = new Gson();
                result =  gson.fromJson(jsonString, new TypeToken<IflytekBaseResultBean>(){}.getType());
            }
            return result;
        }catch (Exception e){
            throw new AlbumConnectException(e);
        }
    }

    @Override
    public String getAvatarUrl(String uid){
        return Constants.leXueHost + "/open/userAvatar.do?userId=" + uid;
    }
}
