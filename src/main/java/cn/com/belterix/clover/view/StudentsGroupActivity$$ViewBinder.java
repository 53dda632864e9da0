/*
 * Looks up R.id.listView in the source, casts it to IXListView and stores it in the activity's
 * mListView field; unbind clears that field again, so bind must run before the field is used.
 */
package cn.com.belterix.clover.view;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;
import cn.com.belterix.clover.widget.xlistview.IXListView;

public class StudentsGroupActivity$$ViewBinder<T extends StudentsGroupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
    target.mListView = (IXListView) finder.castView(view, R.id.listView, "field 'mListView'");
  }

  @Override public void unbind(T target) {
    target.mListView = null;
  }
}
