/*
 * Fills the 27 view fields of the app-details screen from source by resource id, and clears all 27
 * in unbind. bind and unbind list the same fields in the same order, so a field added to or
 * removed from one must change in the other too. Each lookup goes through findRequiredView, which
 * fails when the id is absent from the layout. castView then converts the view to the type of the
 * field it is assigned to, so a widget of another type fails at that line, with the quoted field
 * name telling which one.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.VerticalScrollView;

public class AppDetailsActivity$$ViewBinder<T extends AppDetailsActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Reused for every lookup; only the assignment after each findRequiredView keeps the
        // result.
        View view;
        // The first block covers the main detail texts, the icons and the operate button, in the
        // order they appear below.
        view = finder.findRequiredView(source, R.id.tv_name, "field 'tv_name'");
        target.tv_name = finder.castView(view, R.id.tv_name, "field 'tv_name'");
        view = finder.findRequiredView(source, R.id.iv_type, "field 'iv_type'");
        target.iv_type = finder.castView(view, R.id.iv_type, "field 'iv_type'");
        view = finder.findRequiredView(source, R.id.tv_content_classify, "field 'tv_content_classify'");
        target.tv_content_classify = finder.castView(view, R.id.tv_content_classify, "field 'tv_content_classify'");
        view = finder.findRequiredView(source, R.id.tv_app_size, "field 'tv_app_size'");
        target.tv_app_size = finder.castView(view, R.id.tv_app_size, "field 'tv_app_size'");
        view = finder.findRequiredView(source, R.id.tv_description, "field 'tv_description'");
        target.tv_description = finder.castView(view, R.id.tv_description, "field 'tv_description'");
        view = finder.findRequiredView(source, R.id.tv_modify_date, "field 'tv_modify_date'");
        target.tv_modify_date = finder.castView(view, R.id.tv_modify_date, "field 'tv_modify_date'");
        view = finder.findRequiredView(source, R.id.tv_dev_name, "field 'tv_dev_name'");
        target.tv_dev_name = finder.castView(view, R.id.tv_dev_name, "field 'tv_dev_name'");
        view = finder.findRequiredView(source, R.id.tv_app_version, "field 'tv_app_version'");
        target.tv_app_version = finder.castView(view, R.id.tv_app_version, "field 'tv_app_version'");
        // iv_img and iv_type are separate fields even though both ids start with iv_.
        view = finder.findRequiredView(source, R.id.iv_img, "field 'iv_img'");
        target.iv_img = finder.castView(view, R.id.iv_img, "field 'iv_img'");
        view = finder.findRequiredView(source, R.id.btn_operate, "field 'btn_operate'");
        target.btn_operate = finder.castView(view, R.id.btn_operate, "field 'btn_operate'");
        // The "2" fields come in pairs: a text view (tv_name2) and the LinearLayout holding it
        // (ll_name2), so the whole row can be shown or hidden as one.
        view = finder.findRequiredView(source, R.id.tv_name2, "field 'tv_name2'");
        target.tv_name2 = finder.castView(view, R.id.tv_name2, "field 'tv_name2'");
        view = finder.findRequiredView(source, R.id.ll_name2, "field 'll_name2'");
        target.ll_name2 = finder.castView(view, R.id.ll_name2, "field 'll_name2'");
        view = finder.findRequiredView(source, R.id.tv_app_size2, "field 'tv_app_size2'");
        target.tv_app_size2 = finder.castView(view, R.id.tv_app_size2, "field 'tv_app_size2'");
        view = finder.findRequiredView(source, R.id.ll_app_size2, "field 'll_app_size2'");
        target.ll_app_size2 = finder.castView(view, R.id.ll_app_size2, "field 'll_app_size2'");
        // divider, consultingV, onLineV and callV stay plain Views, so their assignments skip
        // castView.
        view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
        target.divider = view;
        view = finder.findRequiredView(source, R.id.tv_content_classify2, "field 'tv_content_classify2'");
        target.tv_content_classify2 = finder.castView(view, R.id.tv_content_classify2, "field 'tv_content_classify2'");
        view = finder.findRequiredView(source, R.id.ll_content_classify2, "field 'll_content_classify2'");
        target.ll_content_classify2 = finder.castView(view, R.id.ll_content_classify2, "field 'll_content_classify2'");
        // ll_screenshot sits inside the hs_screenshot scroller bound further down.
        view = finder.findRequiredView(source, R.id.ll_screenshot, "field 'll_screenshot'");
        target.ll_screenshot = finder.castView(view, R.id.ll_screenshot, "field 'll_screenshot'");
        view = finder.findRequiredView(source, R.id.ll_dev_name, "field 'll_dev_name'");
        target.ll_dev_name = finder.castView(view, R.id.ll_dev_name, "field 'll_dev_name'");
        view = finder.findRequiredView(source, R.id.ll_app_version, "field 'll_app_version'");
        target.ll_app_version = finder.castView(view, R.id.ll_app_version, "field 'll_app_version'");
        view = finder.findRequiredView(source, R.id.ll_modify_date, "field 'll_modify_date'");
        target.ll_modify_date = finder.castView(view, R.id.ll_modify_date, "field 'll_modify_date'");
        view = finder.findRequiredView(source, R.id.ll_classify_and_size, "field 'll_classify_and_size'");
        target.ll_classify_and_size = finder.castView(view, R.id.ll_classify_and_size, "field 'll_classify_and_size'");
        view = finder.findRequiredView(source, R.id.hs_screenshot, "field 'hs_screenshot'");
        target.hs_screenshot = finder.castView(view, R.id.hs_screenshot, "field 'hs_screenshot'");
        // The field names here differ from the ids: consultingL fills consultingV, online fills
        // onLineV and call fills callV, so renaming an id must not be matched by the field name.
        view = finder.findRequiredView(source, R.id.consultingL, "field 'consultingV'");
        target.consultingV = view;
        view = finder.findRequiredView(source, R.id.online, "field 'onLineV'");
        target.onLineV = view;
        view = finder.findRequiredView(source, R.id.call, "field 'callV'");
        target.callV = view;
        // vs_container is the app's own VerticalScrollView, the only custom widget type in this
        // binder.
        view = finder.findRequiredView(source, R.id.vs_container, "field 'vs_container'");
        target.vs_container = finder.castView(view, R.id.vs_container, "field 'vs_container'");
    }

    /**
     * Setting every field to null releases the target's hold on the views bound in bind.
     */
    @Override
    public void unbind(T target) {
        target.tv_name = null;
        target.iv_type = null;
        target.tv_content_classify = null;
        target.tv_app_size = null;
        target.tv_description = null;
        target.tv_modify_date = null;
        target.tv_dev_name = null;
        target.tv_app_version = null;
        target.iv_img = null;
        target.btn_operate = null;
        target.tv_name2 = null;
        target.ll_name2 = null;
        target.tv_app_size2 = null;
        target.ll_app_size2 = null;
        target.divider = null;
        target.tv_content_classify2 = null;
        target.ll_content_classify2 = null;
        target.ll_screenshot = null;
        target.ll_dev_name = null;
        target.ll_app_version = null;
        target.ll_modify_date = null;
        target.ll_classify_and_size = null;
        target.hs_screenshot = null;
        target.consultingV = null;
        target.onLineV = null;
        target.callV = null;
        target.vs_container = null;
    }
}
