/*
 * Holds two process-wide DbUtils instances, a chat database at version 5 and a clover database at
 * version 20. init creates whichever is missing, and each getter calls init while its instance is
 * null. Every init call then runs doExtraWork, which moves chat messages out of the clover
 * database.
 */
package com.lidroid.xutils.db;

import android.content.Context;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.Account;
import cn.com.belterix.clover.service.xmpp.XmppMsg;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class DbManager {
    private static DbUtils chatDbUtils;
    private static DbUtils cloverDbUtils;

    /**
     * 首次初始化数据库，以后可以不需要单独初始化了
     * @param cxt
     */
    public static void init(Context cxt){
        if(cxt==null){
            // A null context falls back to the application instance.
            cxt = AppContext.getInstance();
        }
        if(chatDbUtils==null){
            // Created only while null, so repeated init calls keep the existing instances.
            chatDbUtils = DbUtils.create(cxt, "db_chat.db", 5, new CommonUpgradeListener());
        }
        if(cloverDbUtils==null){
            cloverDbUtils = DbUtils.create(cxt,"db_clover.db", 20, new CommonUpgradeListener());
        }

        doExtraWork();
    }

    /**
     * 初始化后的数据迁移
     */
    private static void doExtraWork() {
        // On chat database version 1, the XmppMsg rows are copied from the clover database into
        // chat and the clover table is dropped; a DbException is logged, not thrown.
        if(chatDbUtils.getDaoConfig().getDbVersion()==1){ //将xmpp_msg表从clover库迁移到chat库
            try {
                List<XmppMsg> msgList = cloverDbUtils.findAll(XmppMsg.class);
                if(msgList!=null) {
                    chatDbUtils.saveAll(msgList);

                    cloverDbUtils.dropTable(XmppMsg.class);
                }
            } catch (DbException e) {
                LogUtils.e(e.getMessage());
            }

        }
    }

    /**
     * 获取实时通讯数据库的 dbUtils
     * @param cxt
     * @return
     */
    public static DbUtils getChatDbUtils(Context cxt) {
        if(cxt==null){
            cxt = AppContext.getInstance();
        }
        if(chatDbUtils==null){
            init(cxt);
        }

        return chatDbUtils;
    }

    /**
     * 获取家校通所用的dbUtils
     * @param cxt
     * @return
     */
    public static DbUtils getCloverDbUtils(Context cxt){
        // The context goes to init as is, and init replaces a null one.
        if(cloverDbUtils==null){
            init(cxt);
        }
        return cloverDbUtils;
    }
    public static void clearCurUserRecord(Context cxt,String userId) throws DbException{
        // Deletes every Account row whose userid equals userId; a DbException reaches the caller.
        getCloverDbUtils(cxt).delete(Account.class,WhereBuilder.b("userid","=",userId));
    }
}
