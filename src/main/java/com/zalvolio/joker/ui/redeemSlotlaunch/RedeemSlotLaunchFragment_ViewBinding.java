/*
 * Connects two views in the RedeemSlotLaunchFragment layout, the member point text and the header
 * point notice, to the fragment's apiPointNotice(). The constructor finds each required view in
 * source, keeps it in a field and sets a debouncing click listener on it. unbind() detaches both
 * listeners and may run only once.
 */
package com.zalvolio.joker.ui.redeemSlotlaunch;

import android.view.View;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class RedeemSlotLaunchFragment_ViewBinding implements Unbinder {

    public RedeemSlotLaunchFragment target;

    public View viewMemberPoint;
    public View viewHeaderPointNotice;

    public RedeemSlotLaunchFragment_ViewBinding(final RedeemSlotLaunchFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.tv_member_point, "method 'apiPointNotice'");
        viewMemberPoint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.apiPointNotice();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
        viewHeaderPointNotice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.apiPointNotice();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind() fails here, before setOnClickListener could be called on view fields
        // that the first call set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        viewMemberPoint.setOnClickListener(null);
        viewMemberPoint = null;
        viewHeaderPointNotice.setOnClickListener(null);
        viewHeaderPointNotice = null;
    }
}
