/*
 * Connects the four widgets of the album create layout to the package-private fields of
 * ClassPictureCreate. bind looks up each id in the source and casts it to the field's type, and
 * unbind clears the same four fields. The activity's init uses these fields directly, so bind must
 * run on this layout before it.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class ClassPictureCreate$$ViewBinder<T extends ClassPictureCreate> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is only the description ButterKnife reports when the id is missing or
    // the cast fails.
    view = (View) finder.findRequiredView(source, R.id.widget_class_pics_create_name, "field 'nameEditText'");
    target.nameEditText = (EditText) finder.castView(view, R.id.widget_class_pics_create_name, "field 'nameEditText'");
    view = (View) finder.findRequiredView(source, R.id.widget_class_pics_create_desc, "field 'desceEditText'");
    target.desceEditText = (EditText) finder.castView(view, R.id.widget_class_pics_create_desc, "field 'desceEditText'");
    view = (View) finder.findRequiredView(source, R.id.widget_class_pics_create_class, "field 'classButton'");
    target.classButton = (TextView) finder.castView(view, R.id.widget_class_pics_create_class, "field 'classButton'");
    // classLayout is declared as a plain View, so no castView step is needed.
    view = (View) finder.findRequiredView(source, R.id.widget_class_pics_create_class_ll, "field 'classLayout'");
    target.classLayout = view;
  }

  @Override public void unbind(T target) {
    target.nameEditText = null;
    target.desceEditText = null;
    target.classButton = null;
    target.classLayout = null;
  }
}
