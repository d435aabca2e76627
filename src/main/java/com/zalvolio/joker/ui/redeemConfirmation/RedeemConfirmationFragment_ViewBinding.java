/*
 * Finds each required view in the inflated fragment layout, assigns it to the fragment's public
 * fields and sets click listeners that call back(), apiConfirmRedeem() or apiPointNotice(). The
 * constructor is passed to the fragment as its Unbinder by ButterKnife.bind. The binding keeps the
 * fragment and the four clickable views until unbind(). unbind() then nulls the fields, removes
 * the listeners and marks itself cleared, so a second call throws.
 */
package com.zalvolio.joker.ui.redeemConfirmation;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

/**
 * Binds the layout views into the fragment's public fields and wires the four click handlers. unbind()
 * undoes all of this exactly once.
 */
public class RedeemConfirmationFragment_ViewBinding implements Unbinder {
    /**
     * Holds the bound fragment; it is set to null in unbind(), and that null marks the bindings as
     * cleared.
     */
    public RedeemConfirmationFragment fragment;

    /**
     * The clickable views are kept only so unbind() can remove their listeners later.
     */
    public View viewMemberPoint;
    public View viewTitleBack;
    public View viewConfirm;
    public View viewHeaderPointNotice;

    public RedeemConfirmationFragment_ViewBinding(final RedeemConfirmationFragment fragment, View source) {
        this.fragment = fragment;

        // Each lookup throws if the id is missing from the layout or has the wrong view type; the
        // quoted text names the field in that error.
        fragment.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
        fragment.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        fragment.tvCurrentPoint = Utils.findRequiredViewAsType(source, R.id.tv_current_point, "field 'tvCurrentPoint'", TextView.class);
        fragment.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        fragment.tvProductName = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'tvProductName'", TextView.class);
        fragment.tvProductPoint = Utils.findRequiredViewAsType(source, R.id.tv_product_point, "field 'tvProductPoint'", TextView.class);
        fragment.tvQuantity = Utils.findRequiredViewAsType(source, R.id.tv_quantity, "field 'tvQuantity'", TextView.class);
        fragment.tvTotalPoint = Utils.findRequiredViewAsType(source, R.id.tv_total_point, "field 'tvTotalPoint'", TextView.class);
        fragment.tvRemark = Utils.findRequiredViewAsType(source, R.id.tv_remark, "field 'tvRemark'", TextView.class);
        fragment.imgProfile = Utils.findRequiredViewAsType(source, R.id.img_profile, "field 'imgProfile'", ImageView.class);
        fragment.tvMemberCode = Utils.findRequiredViewAsType(source, R.id.tv_member_code, "field 'tvMemberCode'", TextView.class);

        View view;
        // tv_member_point is found once and used both as the tvMemberPoint field and as a click
        // target for apiPointNotice.
        view = Utils.findRequiredView(source, R.id.tv_member_point, "field 'tvMemberPoint' and method 'apiPointNotice'");
        fragment.tvMemberPoint = Utils.castView(view, R.id.tv_member_point, "field 'tvMemberPoint'", TextView.class);
        viewMemberPoint = view;
        // The debouncing listener ignores a quick repeated tap, so one tap cannot send the same
        // request twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.apiPointNotice();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        viewTitleBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_confirm, "method 'apiConfirmRedeem'");
        viewConfirm = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.apiConfirmRedeem();
            }
        });
        // A second view, the header notice, opens the same point notice dialog.
        view = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
        viewHeaderPointNotice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.apiPointNotice();
            }
        });
    }

    @Override
    public void unbind() {
        RedeemConfirmationFragment  fragment = this.fragment;
        // Because the fragment is cleared just below, any later unbind() call ends here with this
        // exception.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;
        fragment.tvName = null;
        fragment.tvPhone = null;
        fragment.tvCurrentPoint = null;
        fragment.img = null;
        fragment.tvProductName = null;
        fragment.tvProductPoint = null;
        fragment.tvQuantity = null;
        fragment.tvTotalPoint = null;
        fragment.tvRemark = null;
        fragment.imgProfile = null;
        fragment.tvMemberCode = null;
        fragment.tvMemberPoint = null;
        // Removing the listeners drops their references to the fragment held through the anonymous
        // classes.
        viewMemberPoint.setOnClickListener(null);
        viewMemberPoint = null;
        viewTitleBack.setOnClickListener(null);
        viewTitleBack = null;
        viewConfirm.setOnClickListener(null);
        viewConfirm = null;
        viewHeaderPointNotice.setOnClickListener(null);
        viewHeaderPointNotice = null;
    }
}
