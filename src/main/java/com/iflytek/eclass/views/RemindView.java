/*
 * Shows a reminder screen, over the lock screen when needed, for a message passed in as a JSON
 * string extra. getData pulls out the content and deadline and turns the time left into one number
 * with a day, hour or minute unit. initUI puts these values into the text views. A double tap
 * anywhere opens FeedMessageView and closes this screen, a lone tap shows a hint after 500 ms, and
 * the button just closes it. While alive, the instance is registered with the application and
 * cleared again in onDestroy.
 */
package com.iflytek.eclass.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.belterix.clover.R;

import com.iflytek.eclass.mvc.EClassApplication;
import com.iflytek.sunflower.FlowerCollector;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 消息提醒弹出窗口
 *
 */
public class RemindView extends InsideActivity {

    private static String TAG = RemindView.class.getSimpleName();

    private String mMsg;

    private String mContent;
    private String mDeadLine;
    private String mLeftTime;
    private String mLeftTimeEnd;
    private TextView mDeadLineText;
    private TextView mLeftTimeText;
    private TextView mLeftTimeEndText;
    private TextView mMessageText;
    private Button mBtnIKnow;
    private RelativeLayout mRootLayout;
    private EClassApplication app;//全局变量
    //剩余时间格式化 1 天，2 小时，3 分钟
    private int mLeftTimeType = 0;


    private Handler mHandler; // 用于延时

    // 双击
    private int count = 0;
    private int firstClick = 0;
    private int secondClick = 0;
    private boolean showToast = true; // 双击时用来结束handle


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = (EClassApplication) getApplicationContext();
        FlowerCollector.setUserID(this, app.getCurrentUser().getUserId());
        app.setRemindViewCreate(this); // 用来判断当前界面是否存在

        mMsg = getIntent().getStringExtra("message");

        // Must run before initUI, which copies the parsed fields into the views. On bad JSON the
        // fields stay null.
        getData(mMsg); // 解析数据

        mHandler = new Handler();

		/** 富文本形式的消息提醒 **/
        final Window window = getWindow();
        // Lets the window show over the lock screen, dismiss a non-secure keyguard, turn the
        // screen on and keep it on while shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.remind_view);

        initUI();
    }

    public void initUI() {
        mRootLayout = (RelativeLayout) findViewById(R.id.remind_view_layout);
        mRootLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    ++count;
                    if (count == 1) {
                        firstClick = (int) System.currentTimeMillis();// 发生第一次点击

                        // If no second tap clears showToast within 500 ms, the hint toast shows
                        // and the counters reset, so the next tap starts a new attempt.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (showToast) {
                                    Toast.makeText(RemindView.this, "双击进入家校圈", Toast.LENGTH_SHORT).show();
                                    firstClick = 0;
                                    secondClick = 0;
                                    count = 0;
                                }
                            }
                        }, 500);

                    } else if (count == 2) {
                        secondClick = (int) System.currentTimeMillis();// 发生第二次点击

                        // A gap under 500 ms counts as a double tap. Clearing showToast makes the
                        // pending runnable do nothing.
                        if (secondClick - firstClick < 500) {// 两次点击小于500ms 也就是连续点击
                            count = 0;
                            firstClick = 0;
                            secondClick = 0;
                            showToast = false;
                            Intent intent = new Intent(RemindView.this, FeedMessageView.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                }

                // Returning false leaves the event unconsumed; only ACTION_DOWN is acted on here.
                return false;
            }
        });
        mDeadLineText = (TextView) findViewById(R.id.remind_view_deadline);
        mDeadLineText.setText("截止时间:" + mDeadLine);

        mLeftTimeText = (TextView) findViewById(R.id.remind_view_lefttime);
        mLeftTimeText.setText(mLeftTime);

        mLeftTimeEndText = (TextView) findViewById(R.id.remind_view_lefttime_end);
        mLeftTimeEndText.setText(mLeftTimeEnd);

        mMessageText = (TextView) findViewById(R.id.remind_view_message);
        mMessageText.setText(mContent);

        mBtnIKnow = (Button) findViewById(R.id.remind_view_btn);
        mBtnIKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Posted so the check runs after layout, when getLineCount reflects the wrapped text.
        // Exactly two lines switches the text to left alignment.
        mMessageText.post(new Runnable() {
            @Override
            public void run() {
                if (mMessageText.getLineCount() == 2) {
                    mMessageText.setGravity(Gravity.LEFT);
                }
            }
        });
    }

    public void getData(String msg) {
        try {
            JSONObject jsonObject = new JSONObject(msg);
            mContent = jsonObject.getString("content");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            // For a value in yyyy-MM-dd HH:mm form, characters 11 to 15 are the HH:mm part shown
            // as the deadline.
            mDeadLine = jsonObject.getString("deadline").substring(11, 16);
            Date deadDate = sdf.parse(jsonObject.getString("deadline"));
            Date date = new Date();
            // Clamped at zero, so a deadline already passed shows 0 分钟.
            long l = Math.max(0, deadDate.getTime() - date.getTime());
            // Picks the largest unit with a non-zero count. With 30 hours left, day is 1, giving 1
            // 天. With 90 minutes left, hour is 1, giving 1 小时. With 45 minutes left, hour is 0 and
            // min is 45.
            long day = l / (24 * 60 * 60 * 1000);
            if (day > 0) {
                mLeftTime = day + "";
                mLeftTimeEnd = "天";
                mLeftTimeType = 1;
            } else {
                // day is 0 on this branch, so hour is simply the whole hours left.
                long hour = (l / (60 * 60 * 1000) - day * 24);
                if (hour > 0) {
                    mLeftTime = hour + "";
                    mLeftTimeEnd = "小时";
                    mLeftTimeType = 2;
                } else {
                    long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60);
                    mLeftTime = min + "";
                    mLeftTimeEnd = "分钟";
                    mLeftTimeType = 3;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the registration made in onCreate, so the application no longer holds this
        // activity.
        app.setRemindViewCreate(null); // 当前界面销毁了
    }
}
