/*
 * Connects four views in the fragment's layout to its click methods: the back image to back, the
 * search text to apiSearch, and both the point text and the point notice header to apiPointNotice.
 * Each listener is debounced, and unbind detaches all of them and drops the fragment.
 */
package com.zalvolio.joker.ui.downlineplayer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class DownlinePlayerFragment_ViewBinding implements Unbinder {
    public DownlinePlayerFragment target;
    public View backView;
    public View searchView;
    public View memberPointView;
    public View headerPointNoticeView;

    /**
     * Every view must exist in source; findRequiredView throws, naming the bound method, if an id
     * is missing, so layout changes must keep these ids.
     */
    public DownlinePlayerFragment_ViewBinding(final DownlinePlayerFragment target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        this.backView = view;
        // DebouncingOnClickListener ignores clicks that arrive before it re-enables itself after
        // handling one, so a fast double tap calls the method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvSearch, "method 'apiSearch'");
        this.searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.apiSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_member_point, "method 'apiPointNotice'");
        this.memberPointView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.apiPointNotice();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
        this.headerPointNoticeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.apiPointNotice();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because the first call has already cleared target.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the listeners as well as the fields stops the views from calling back into a
        // fragment that has been released.
        this.target = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
        this.searchView.setOnClickListener(null);
        this.searchView = null;
        this.memberPointView.setOnClickListener(null);
        this.memberPointView = null;
        this.headerPointNoticeView.setOnClickListener(null);
        this.headerPointNoticeView = null;
    }
}
