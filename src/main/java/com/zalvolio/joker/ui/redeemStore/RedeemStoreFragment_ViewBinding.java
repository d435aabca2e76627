/*
 * Binds the RedeemStoreFragment layout: it fills the fragment's rcv, imgProfile, tvMemberCode and
 * tvMemberPoint fields, and sends clicks on the member point and header notice views to
 * apiPointNotice() and on the title back image to back(). The fragment's ButterKnife.bind call in
 * onCreateView runs this constructor, so the fields are set before onViewCreated uses rcv.
 * unbind() clears the fragment fields and the listeners, and may run only once.
 */
package com.zalvolio.joker.ui.redeemStore;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class RedeemStoreFragment_ViewBinding implements Unbinder {

    public RedeemStoreFragment target;

    public View viewMemberPoint;
    public View viewTitleBack;
    public View viewHeaderPointNotice;

    public RedeemStoreFragment_ViewBinding(final RedeemStoreFragment target, View source) {
        this.target = target;

        View view;
        target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
        target.imgProfile = Utils.findRequiredViewAsType(source, R.id.img_profile, "field 'imgProfile'", ImageView.class);
        target.tvMemberCode = Utils.findRequiredViewAsType(source, R.id.tv_member_code, "field 'tvMemberCode'", TextView.class);
        // tv_member_point is both a field and a click target, so it is found once as a View, cast
        // to TextView for the field, and kept in viewMemberPoint for unbinding.
        view = Utils.findRequiredView(source, R.id.tv_member_point, "field 'tvMemberPoint' and method 'apiPointNotice'");
        target.tvMemberPoint = Utils.castView(view, R.id.tv_member_point, "field 'tvMemberPoint'", TextView.class);
        viewMemberPoint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.apiPointNotice();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        viewTitleBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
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
        // Copied to a local because this.target is nulled before the fragment's fields are cleared
        // through it.
        RedeemStoreFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rcv = null;
        target.imgProfile = null;
        target.tvMemberCode = null;
        target.tvMemberPoint = null;

        viewMemberPoint.setOnClickListener(null);
        viewMemberPoint = null;
        viewTitleBack.setOnClickListener(null);
        viewTitleBack = null;
        viewHeaderPointNotice.setOnClickListener(null);
        viewHeaderPointNotice = null;
    }
}
