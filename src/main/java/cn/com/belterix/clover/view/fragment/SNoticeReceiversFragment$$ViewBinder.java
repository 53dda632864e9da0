/*
 * Binds the fragment's layout views onto its package-visible fields, and clears them again. For
 * each field, bind looks up the view by id through the ButterKnife Finder and then casts it to the
 * field's type. The quoted field name is the label the Finder uses in its error when a required
 * view is missing or has the wrong type. unbind nulls the same fields so the fragment no longer
 * holds the views.
 */
package cn.com.belterix.clover.view.fragment;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class SNoticeReceiversFragment$$ViewBinder<T extends SNoticeReceiversFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup searches under source, the root handed to the Finder, so every id here must exist
   * in that hierarchy or binding fails at that field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'lvContent'");
    target.lvContent = finder.castView(view, R.id.listview, "field 'lvContent'");
    view = finder.findRequiredView(source, R.id.notifacation_receiver_checkbox_teacher, "field 'teacherBox'");
    target.teacherBox = finder.castView(view, R.id.notifacation_receiver_checkbox_teacher, "field 'teacherBox'");
    view = finder.findRequiredView(source, R.id.notifacation_receiver_checkbox_parent, "field 'parentBox'");
    target.parentBox = finder.castView(view, R.id.notifacation_receiver_checkbox_parent, "field 'parentBox'");
    view = finder.findRequiredView(source, R.id.notifacation_receiver_checkbox_student, "field 'studentBox'");
    target.studentBox = finder.castView(view, R.id.notifacation_receiver_checkbox_student, "field 'studentBox'");
    view = finder.findRequiredView(source, R.id.all_receiver_checkbox, "field 'allBox'");
    target.allBox = finder.castView(view, R.id.all_receiver_checkbox, "field 'allBox'");
    view = finder.findRequiredView(source, R.id.all_receiver_role_checkbox, "field 'roleBox'");
    target.roleBox = finder.castView(view, R.id.all_receiver_role_checkbox, "field 'roleBox'");
    view = finder.findRequiredView(source, R.id.all_receiver_grade_checkbox, "field 'receiverBox'");
    target.receiverBox = finder.castView(view, R.id.all_receiver_grade_checkbox, "field 'receiverBox'");
    view = finder.findRequiredView(source, R.id.ll_choose_all, "field 'llChooseAll'");
    target.llChooseAll = finder.castView(view, R.id.ll_choose_all, "field 'llChooseAll'");
    view = finder.findRequiredView(source, R.id.header_back, "field 'back'");
    // back is declared as a plain View, so the found view is assigned directly without a cast.
    target.back = view;
    view = finder.findRequiredView(source, R.id.header_title, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.header_title, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.header_operate, "field 'operateTv'");
    target.operateTv = finder.castView(view, R.id.header_operate, "field 'operateTv'");
  }

  /**
   * Clears exactly the eleven fields that bind sets; a field added to bind needs a matching line
   * here.
   */
  @Override public void unbind(T target) {
    target.lvContent = null;
    target.teacherBox = null;
    target.parentBox = null;
    target.studentBox = null;
    target.allBox = null;
    target.roleBox = null;
    target.receiverBox = null;
    target.llChooseAll = null;
    target.back = null;
    target.titleTv = null;
    target.operateTv = null;
  }
}
