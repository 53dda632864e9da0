/*
 * Handles a tap on a path-menu entry by acting on the entry's action through the activity that
 * AppContext currently holds. Nothing happens when there is no current activity. A host that
 * passes neither OperAuthorVerify nor isAuthTeacherAccount is shown the join-class dialog for
 * every action. Otherwise each action opens a screen or pushes a fragment, or shows a class-list
 * or join-class prompt when the host has no class.
 */
package com.iflytek;

import android.content.Intent;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.album.tools.UIhelper;
import cn.com.belterix.clover.common.SettingManager;
import cn.com.belterix.clover.utils.UIUtils;
import cn.com.belterix.clover.view.fragment.ContactsFragment;
import cn.com.belterix.clover.widget.ViewType;

import com.iflytek.eclass.fragments.ContactFragment;
import com.iflytek.eclass.utilities.ToastUtil;
import com.iflytek.eclass.views.HomepageSendShareActivity;
import com.iflytek.network.DataProvider;
import com.iflytek.utilities.CommonUtil;
import com.torrevio.view.BaseActivity;
import com.widget.path.PathMenuBean;
import com.widget.path.PathMenuWindow;

public class JXTMenuClickListener implements PathMenuWindow.OnMenuClickListener{



    @Override
    public void onMenuClick(PathMenuBean item) {
        final BaseActivity baseActivity = AppContext.getInstance().getBaseActivity();
        final SettingManager setting = AppContext.getInstance().getSettingManager();

        if(baseActivity!=null){
            if (!AppContext.getInstance().OperAuthorVerify()
                    && !AppContext.getInstance().isAuthTeacherAccount()) {
                UIhelper.showJoinClassDialog(baseActivity,null);
            } else {
                // One intent is created up front and captured by the asynchronous ban check below,
                // which is why it is final.
                final Intent intent = new Intent();
                switch (item.getAction()) {
                    case SCAN:
                        UIhelper.StartActionForScanQR(baseActivity);
                        break;
                    case ROSTER:
                        if (!AppContext.getInstance().getSettingManager().isHaveClass()) {
                            UIhelper.showClassListException(baseActivity);
                        } else {
                            ContactFragment contactFragment = new ContactFragment();
                            UIhelper.addFragmentToStack(baseActivity, contactFragment);
                        }
                        break;
                    case EASSY:
                        // Publishing first needs a class, then a server answer on whether the user
                        // is banned from posting; the share screen opens only from that callback.
                        if (AppContext.getInstance().getSettingManager().isHaveClass()) {
                            //判断是否被禁言
                            DataProvider.isSpeechBanned(baseActivity, new DataProvider.DataCallback() {
                                @Override
                                public void onResult(boolean banned) {
                                    // A banned user gets the notice and the share screen does not
                                    // open.
                                    if (banned) {
                                        ToastUtil.showNoticeToast(baseActivity, CommonUtil.getBanSpeechNotice());
                                    } else {
                                        intent.setClass(baseActivity, HomepageSendShareActivity.class);
                                        baseActivity.startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            UIhelper.showClassListException(baseActivity);
                        }
                        break;
                    // SCOREMANAGER and both HOMEWORK branches cast the activity to JXTMain, so
                    // these actions need the current activity to be a JXTMain.
                    case SCOREMANAGER:
                        ((JXTMain) baseActivity).toScoreManagerView();
                        break;
                    case CLASS_NOTICE:
                        // Unlike ROSTER and EASSY, a host without a class gets the join-class
                        // dialog here rather than the class-list error.
                        if(setting.isHaveClass()){
                            UIUtils.toTweetPubView(baseActivity, ViewType.TWEET_PUB_NOTIFACATION, false);
                        }else{
                            UIhelper.showJoinClassDialog(baseActivity,null);
                        }

                        break;
                    case HOMEWORK:
                        // Teachers go to homework setup; any other role is sent to tab page 2 of
                        // the main activity.
                        if (AppContext.getInstance().getHost().isTeacher()) {
                            ((JXTMain) baseActivity).toHomeworkArrangeViewPre();
                        } else {
                            ((JXTMain) baseActivity).showTapPage(2);
                        }
                        break;
                    case CALL:
                        ContactsFragment fragment = new ContactsFragment();
                        fragment.setCallFlag(true);
                        UIhelper.addFragmentToStack(baseActivity, fragment);
                        break;

                }
            }
        }

    }
}
