/*
 * Binds a shared title bar found under a root view and wires its two back controls to finish the
 * hosting Activity. A caller builds it from an Activity, which searches the whole window, or from
 * a root view. It must then call onCreate before any other method, because onCreate looks up every
 * child view that the getters, setTitle and setVisibility use. A tap on either back control goes
 * first to the optional OnButtonClickListener. Only when no listener is set, or the listener
 * returns false, does the host finish, and then only if the context is an Activity. setTitle
 * leaves the title unconstrained unless the text is too wide for the space beside the side control
 * groups.
 */
package cn.com.belterix.clover.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.album.tools.UIhelper;

import com.widget.RotateImageView;

/**
 * 公用的头标题栏 view
 */
public class HeaderView {

    /**
     * Read at click time, so it can be set or replaced after onCreate.
     */
    private OnButtonClickListener onButtonClickListener;
    private RotateImageView rivBack;
    private TextView tvBack;
    private View tvClose;
    private RotateImageView rivPlus;
    private RadioGroup studyRadioGroup;
    private RelativeLayout rlHeadView;
    private View root;
    private TextView tvTitle;
    private ImageView rivSift;
    /**
     * An Activity from the first two constructors, or the root view's context from the third;
     * finish is attempted only when this is an Activity.
     */
    private Context activity;
    private TextView tvRight;
    private TextView optionTv;
    private View leftOpView;
    private View rightOpView;
    int limit;

    public HeaderView(Activity activity) {
        this.activity = activity;
        // The decor view spans the whole window, so onCreate's lookups reach the title bar
        // wherever the layout places it.
        this.root = activity.getWindow().getDecorView();
    }

    public HeaderView(Activity activity, ViewType viewType) {
        this.activity = activity;
        this.root = activity.getWindow().getDecorView();
    }

    public HeaderView(View root) {
        this.root = root;
        // A view's context need not be an Activity, and in that case neither back control finishes
        // anything.
        this.activity = root.getContext();
    }

    /**
     * Must run after the root's layout is inflated; tv_back and widget_header_back must exist,
     * since listeners are attached to them without a null check.
     */
    public void onCreate(Bundle savedInstanceState) {
        View parent = root;

        tvBack = (TextView) parent.findViewById(R.id.tv_back);
        tvClose = parent.findViewById(R.id.tv_close);
        rivBack = (RotateImageView) parent.findViewById(R.id.widget_header_back);
        tvTitle = (TextView) parent.findViewById(R.id.widget_header_title);
        studyRadioGroup = (RadioGroup) parent.findViewById(R.id.widget_header_study_group);
        rivPlus = (RotateImageView) parent.findViewById(R.id.widget_header_plus);
        rivSift = (ImageView) parent.findViewById(R.id.widget_header_sift);
        optionTv = (TextView) parent.findViewById(R.id.header_extra_option);
        tvRight = (TextView) parent.findViewById(R.id.widget_header_tweet_text_operate);
        leftOpView = parent.findViewById(R.id.layout_left_op);
        rightOpView = parent.findViewById(R.id.header_extra_ll);
        rlHeadView = (RelativeLayout) parent.findViewById(R.id.view_main_title);
        // Layouts use one of two ids for the bar container; if neither is found, rlHeadView stays
        // null and setVisibility does nothing.
        if (rlHeadView == null) {
            rlHeadView = (RelativeLayout) parent.findViewById(R.id.header);
        }

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClickListener == null) {
                    // With no listener the tap is forwarded to the back icon, whose listener below
                    // then finishes the Activity, so both controls behave alike.
                    rivBack.callOnClick();
                } else if (!onButtonClickListener.onClick(rivBack)) {
                    if (activity instanceof Activity) {
                        ((Activity) activity).finish();
                    }
                }
            }
        });

        rivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A true return means the listener handled the back action, and the Activity stays
                // open.
                if (onButtonClickListener != null
                        && onButtonClickListener.onClick(rivBack))
                    return;

                if (activity instanceof Activity) {
                    ((Activity) activity).finish();
                }
            }
        });


    }

    public RadioGroup getStudyRadioGroup() {
        return studyRadioGroup;
    }

    public void setTitle(int titleResourceId) {
        setTitle(activity.getString(titleResourceId));
    }

    /**
     * Empty text or a missing title view leaves the title as it was; otherwise leftOpView and
     * rightOpView must have been found by onCreate.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title) && tvTitle != null) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvTitle
                    .getLayoutParams();
            // 字体太长需要做处理
            int width = (int) Layout.getDesiredWidth(title, tvTitle.getPaint()) / 2;
            RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) leftOpView
                    .getLayoutParams();
            RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightOpView
                    .getLayoutParams();

            // measure(0, 0) passes UNSPECIFIED specs, so each side group reports its natural width
            // even before layout.
            leftOpView.measure(0, 0);
            rightOpView.measure(0, 0);
            // Each limit is the half-screen space left beside one side group; with a 1080 px
            // screen, a 120 px left group and no margins, leftShowLimit is 540 - 120 = 420.
            int leftShowLimit = UIhelper.getScreenWidth() / 2 - leftOpView.getMeasuredWidth() - leftLayoutParams.leftMargin
                    - leftLayoutParams.rightMargin;
            int rightShowLimit = UIhelper.getScreenWidth() / 2 - rightOpView.getMeasuredWidth() - rightLayoutParams.leftMargin
                    - rightLayoutParams.rightMargin;

            // Half the title width is compared because a centred title reaches that far on each
            // side; a 900 px title gives 450, which is over 420, so the title is pinned between
            // the side groups.
            if (width > leftShowLimit
                    || width > rightShowLimit) {
                params.addRule(RelativeLayout.RIGHT_OF, R.id.layout_left_op);
                params.addRule(RelativeLayout.LEFT_OF, R.id.header_extra_ll);
            } else {
                // An anchor of 0 clears each rule, dropping any constraint that a longer earlier
                // title added.
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                params.addRule(RelativeLayout.LEFT_OF, 0);
            }

        }
    }

    /**
     * Hides only the title; a later setTitle with non-empty text shows it again.
     */
    public void setConversionVisible() {
        if (tvTitle != null) {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public RotateImageView getRivBack() {
        return rivBack;
    }

    public TextView getTvBack() {
        return tvBack;
    }

    public View getTvClose() {
        return tvClose;
    }

    public ImageView getRivSift() {
        return rivSift;
    }

    public RotateImageView getRivPlus() {
        return rivPlus;
    }

    public TextView getOperateTextView() {
        return tvRight;
    }

    public TextView getOptionTv() {
        return optionTv;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public void setVisibility(int visibility) {
        if (rlHeadView != null) {
            rlHeadView.setVisibility(visibility);
        }
    }

    public TextView getTitleTv() {
        return tvTitle;
    }

    /**
     * Re-applies the current text so the width check runs again; it requires onCreate to have
     * found a title view.
     */
    public void refresh() {
        setTitle(getTitleTv().getText().toString());
    }

    public interface OnButtonClickListener {

        /**
         * 当 <code>return true</code> 时不触发 finish activity
         */
        public boolean onClick(View view);
    }

}
