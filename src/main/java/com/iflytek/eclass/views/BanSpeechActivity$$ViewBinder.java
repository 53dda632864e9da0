/*
 * Copies the views of a BanSpeechActivity's inflated layout into its fields, and clears them
 * again. bind resolves each id against the source through the ButterKnife finder. It casts each
 * result to the field's declared type, except header, which is stored as a plain View. unbind sets
 * the same nine fields back to null, so the two methods must stay in step whenever a view field is
 * added or removed.
 */
package com.iflytek.eclass.views;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.belterix.clover.R;

public class BanSpeechActivity$$ViewBinder<T extends BanSpeechActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails, rather than returning null, when the id is absent, and the
        // quoted field text names the field in that failure, so a layout missing any of these ids
        // cannot bind.
        view = finder.findRequiredView(source, R.id.header, "field 'header'");
        target.header = view;
        view = finder.findRequiredView(source, R.id.layout_all, "field 'layout_all'");
        target.layout_all = finder.castView(view, R.id.layout_all, "field 'layout_all'");
        view = finder.findRequiredView(source, R.id.iv_select_all, "field 'iv_select_all'");
        target.iv_select_all = finder.castView(view, R.id.iv_select_all, "field 'iv_select_all'");
        view = finder.findRequiredView(source, R.id.view_group_fast_scroller, "field 'quickBar'");
        target.quickBar = finder.castView(view, R.id.view_group_fast_scroller, "field 'quickBar'");
        view = finder.findRequiredView(source, R.id.listview, "field 'list'");
        target.list = finder.castView(view, R.id.listview, "field 'list'");
        view = finder.findRequiredView(source, R.id.view_group_letter_card, "field 'cardWindow'");
        target.cardWindow = finder.castView(view, R.id.view_group_letter_card, "field 'cardWindow'");
        view = finder.findRequiredView(source, R.id.layout_multi_operator, "field 'layout_multi_operator'");
        target.layout_multi_operator = finder.castView(view, R.id.layout_multi_operator, "field 'layout_multi_operator'");
        view = finder.findRequiredView(source, R.id.ban_multi, "field 'ban_multi'");
        target.ban_multi = finder.castView(view, R.id.ban_multi, "field 'ban_multi'");
        view = finder.findRequiredView(source, R.id.cancel_ban_multi, "field 'cancel_ban_multi'");
        target.cancel_ban_multi = finder.castView(view, R.id.cancel_ban_multi, "field 'cancel_ban_multi'");
    }

    @Override
    public void unbind(T target) {
        // Nulling each field drops the activity's references to the view hierarchy; every field
        // assigned in bind must be cleared here too.
        target.header = null;
        target.layout_all = null;
        target.iv_select_all = null;
        target.quickBar = null;
        target.list = null;
        target.cardWindow = null;
        target.layout_multi_operator = null;
        target.ban_multi = null;
        target.cancel_ban_multi = null;
    }
}
