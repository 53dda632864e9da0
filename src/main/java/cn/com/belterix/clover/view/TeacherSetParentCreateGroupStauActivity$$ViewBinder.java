/*
 * Binding code that finds the back image and the slip button by id in the given source and stores
 * them in the target's fields, while unbind sets both fields back to null. findRequiredView fails
 * when a view is missing, using the field description in its message.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

import com.iflytek.utilities.SlipButton;

public class TeacherSetParentCreateGroupStauActivity$$ViewBinder<T extends TeacherSetParentCreateGroupStauActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.back, "field 'image_back'");
    target.image_back = finder.castView(view, R.id.back, "field 'image_back'");
    view = finder.findRequiredView(source, R.id.slipButton, "field 'slipButton'");
    target.slipButton = finder.castView(view, R.id.slipButton, "field 'slipButton'");
  }

  @Override public void unbind(T target) {
    target.image_back = null;
    target.slipButton = null;
  }
}
