/*
 * Copies the four views that the activity's layout must contain into the activity's fields, and
 * clears them again. bind looks up each view by id and fails if it is absent. unbind nulls the
 * same four fields so that the activity no longer holds the views.
 */
package cn.com.belterix.clover.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class FleafWebView$$ViewBinder<T extends FleafWebView> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description string names the target field, so an error about a missing id points at
        // the field that needed it.
        view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
        view = finder.findRequiredView(source, R.id.mFrameLayout, "field 'mFrameLayout'");
        target.mFrameLayout = finder.castView(view, R.id.mFrameLayout, "field 'mFrameLayout'");
        view = finder.findRequiredView(source, R.id.webProgress, "field 'webProgress'");
        target.webProgress = finder.castView(view, R.id.webProgress, "field 'webProgress'");
        // errorView is declared as a plain View, so the found view is assigned directly without a
        // cast.
        view = finder.findRequiredView(source, R.id.http_err_view, "field 'errorView'");
        target.errorView = view;
    }

    @Override
    public void unbind(T target) {
        target.mWebView = null;
        target.mFrameLayout = null;
        target.webProgress = null;
        target.errorView = null;
    }
}
