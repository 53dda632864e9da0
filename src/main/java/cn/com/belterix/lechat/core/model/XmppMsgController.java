package cn.com.belterix.lechat.core.model;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.utils.CollectionUtils;

import cn.com.belterix.clover.AppContext;
import cn.com.belterix.clover.entity.SysType;
import cn.com.belterix.clover.manager.utils.Constants;
import cn.com.belterix.clover.service.xmpp.XmppDbTool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 未读消息计数与角标。MessageListener 收到消息时增加计数，界面 refresh 时把计数显示在
 * 所挂视图中 tag 为 "xmpp_badge_<类型>" 的 TextView 上；挂的是列表时通知适配器刷新。
 * 类型：0 消息，1 应用，2 新朋友，3 我的。
 */
public class XmppMsgController {

    public static final AtomicInteger msgCounter = new AtomicInteger();
    public static final AtomicInteger newFriendCounter = new AtomicInteger();
    public static final AtomicInteger letterCounter = new AtomicInteger();
    public static final AtomicInteger noticeCounter = new AtomicInteger();
    public static final AtomicInteger relativeCounter = new AtomicInteger();
    public static final AtomicInteger classAlbumCounter = new AtomicInteger();
    public static final AtomicInteger classfileCounter = new AtomicInteger();
    public static final AtomicInteger appMsgCounter = new AtomicInteger();
    public static final AtomicInteger holidayMsgCounter = new AtomicInteger();
    public static final AtomicInteger fixReportCounter = new AtomicInteger();
    public static final AtomicInteger jxAppraiseCounter = new AtomicInteger();
    public static final AtomicInteger jxHomeworkCounter = new AtomicInteger();
    public static final AtomicInteger jxTestCounter = new AtomicInteger();
    public static final AtomicInteger jxCommentCounter = new AtomicInteger();
    public static final AtomicInteger jxPraiseCounter = new AtomicInteger();
    public static final AtomicInteger jxRemindCounter = new AtomicInteger();
    public static final AtomicInteger jxHomeworkAppraiseCounter = new AtomicInteger();
    public static final AtomicInteger jxTweetCounter = new AtomicInteger();

    public static class Factory {
        private static final XmppMsgController[] controllers = new XmppMsgController[4];

        public static synchronized XmppMsgController create(int type) {
            if (controllers[type] == null) {
                controllers[type] = new XmppMsgController(type);
            }
            return controllers[type];
        }
    }

    private final int type;
    private final List<WeakReference<View>> views = new ArrayList<WeakReference<View>>();
    private List<?> data;

    private XmppMsgController(int type) {
        this.type = type;
    }

    public synchronized void attachView(View view) {
        views.add(new WeakReference<View>(view));
    }

    public void attachData(List<?> data) {
        this.data = data;
    }

    /**
     * 当前类型的未读数
     */
    private int getCount() {
        switch (type) {
        case 0:
            return msgCounter.get() + letterCounter.get() + noticeCounter.get();
        case 1:
            return appMsgCounter.get() + holidayMsgCounter.get() + fixReportCounter.get()
                    + classAlbumCounter.get() + classfileCounter.get();
        case 2:
            return newFriendCounter.get();
        default:
            // relativeCounter already counts jx_comment and jx_praise (Constants.relatedMe)
            return relativeCounter.get();
        }
    }

    /**
     * 把这种系统消息全部标为已读，再刷新角标
     */
    public void resert(SysType sysType) {
        int read = XmppDbTool.getInstance(AppContext.getInstance())
                .updateAllHistoryReadState(null, null, sysType.getSysTypeValue(), 1);
        if (CollectionUtils.isContain(Constants.relatedMe, sysType.getSysTypeValue())) {
            // counted in relativeCounter as they came in or at sign-in
            relativeCounter.addAndGet(-read);
        }
        refresh();
    }

    public synchronized void refresh() {
        for (Iterator<WeakReference<View>> it = views.iterator(); it.hasNext();) {
            final View view = it.next().get();
            if (view == null) {
                it.remove();
                continue;
            }
            view.post(new Runnable() {
                @Override
                public void run() {
                    show(view);
                }
            });
        }
    }

    private void show(View view) {
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            if (adapter instanceof BaseAdapter) {
                ((BaseAdapter) adapter).notifyDataSetChanged();
            }
        }
        View badge = view.findViewWithTag("xmpp_badge_" + type);
        if (badge instanceof TextView) {
            int count = getCount();
            ((TextView) badge).setText(count > 99 ? "99+" : String.valueOf(count));
            badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
