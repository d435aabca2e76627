/*
 * Connects the fragment's layout to its fields and click handlers. The constructor looks up each
 * view by ID, casts it into the matching fragment field and gives six views debounced listeners
 * that call back, quantityLower, quantityAdd, next or apiPointNotice. Two views, the member point
 * text and the header notice, both trigger apiPointNotice. unbind reverses all of this and may run
 * only once.
 */
package com.zalvolio.joker.ui.redeemProductDetails;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class RedeemProductDetailsFragment_ViewBinding implements Unbinder {
    /**
     * Fragment being bound; unbind sets it to null, which is how a second unbind is detected.
     */
    public RedeemProductDetailsFragment target;
    /**
     * These views are kept only so unbind can remove their listeners; the back arrow, next button
     * and header notice have no fragment field.
     */
    public View titleBackView;
    public View quantityLowerView;
    public View quantityAddView;
    public View memberPointView;
    public View nextView;
    public View headerPointNoticeView;

    public RedeemProductDetailsFragment_ViewBinding(final RedeemProductDetailsFragment fragment, View source) {
        target = fragment;
        // findRequiredViewAsType throws if the ID is missing from the layout or the view has
        // another type; the description string names the field in that error.
        fragment.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
        fragment.tvName = Utils.findRequiredViewAsType(source, R.id.tv_product_name, "field 'tvName'", TextView.class);
        fragment.tvPoint = Utils.findRequiredViewAsType(source, R.id.tv_product_point, "field 'tvPoint'", TextView.class);
        fragment.etQuantity = Utils.findRequiredViewAsType(source, R.id.et_quantity, "field 'etQuantity'", EditText.class);
        fragment.etRemark = Utils.findRequiredViewAsType(source, R.id.et_remark, "field 'etRemark'", EditText.class);
        // Found once and used twice: cast into tvQuantityLower and given the click handler, so the
        // description names both the field and the method.
        View viewQuantityLower = Utils.findRequiredView(source, R.id.tv_quantity_lower, "field 'tvQuantityLower' and method 'quantityLower'");
        fragment.tvQuantityLower = Utils.castView(viewQuantityLower, R.id.tv_quantity_lower, "field 'tvQuantityLower'", TextView.class);
        quantityLowerView = viewQuantityLower;
        // The debouncing listener drops further clicks until the main thread has handled the
        // first, so a quick double tap does not run the handler twice at once.
        quantityLowerView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.quantityLower();
            }
        });
        View viewQuantityAdd = Utils.findRequiredView(source, R.id.tv_quantity_add, "field 'tvQuantityAdd' and method 'quantityAdd'");
        fragment.tvQuantityAdd = Utils.castView(viewQuantityAdd, R.id.tv_quantity_add, "field 'tvQuantityAdd'", TextView.class);
        quantityAddView = viewQuantityAdd;
        quantityAddView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.quantityAdd();
            }
        });
        fragment.imgProfile = Utils.findRequiredViewAsType(source, R.id.img_profile, "field 'imgProfile'", ImageView.class);
        fragment.tvMemberCode = Utils.findRequiredViewAsType(source, R.id.tv_member_code, "field 'tvMemberCode'", TextView.class);
        // Tapping the member's point total opens the point notice.
        View viewMemberPoint = Utils.findRequiredView(source, R.id.tv_member_point, "field 'tvMemberPoint' and method 'apiPointNotice'");
        fragment.tvMemberPoint = Utils.castView(viewMemberPoint, R.id.tv_member_point, "field 'tvMemberPoint'", TextView.class);
        memberPointView = viewMemberPoint;
        memberPointView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.apiPointNotice();
            }
        });
        // The back arrow, next button and header notice only need click handlers, so they use
        // findRequiredView without a cast.
        View viewTitleBack = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        titleBackView = viewTitleBack;
        titleBackView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.back();
            }
        });
        View viewNext = Utils.findRequiredView(source, R.id.tv_next, "method 'next'");
        nextView = viewNext;
        nextView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.next();
            }
        });
        // Second trigger for apiPointNotice, from the header.
        View viewHeaderPointNotice = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
        headerPointNoticeView = viewHeaderPointNotice;
        headerPointNoticeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                fragment.apiPointNotice();
            }
        });
    }

    @Override
    public void unbind() {
        RedeemProductDetailsFragment fragment = target;
        // A second call fails here instead of touching views that were already released.
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        // Nulling the fragment fields stops it from keeping destroyed views while it stays on the
        // back stack.
        fragment.img = null;
        fragment.tvName = null;
        fragment.tvPoint = null;
        fragment.etQuantity = null;
        fragment.etRemark = null;
        fragment.tvQuantityLower = null;
        fragment.tvQuantityAdd = null;
        fragment.imgProfile = null;
        fragment.tvMemberCode = null;
        fragment.tvMemberPoint = null;

        // Each listener captures the fragment, so removing them keeps the old views from holding
        // it reachable.
        quantityLowerView.setOnClickListener(null);
        quantityLowerView = null;
        quantityAddView.setOnClickListener(null);
        quantityAddView = null;
        memberPointView.setOnClickListener(null);
        memberPointView = null;
        titleBackView.setOnClickListener(null);
        titleBackView = null;
        nextView.setOnClickListener(null);
        nextView = null;
        headerPointNoticeView.setOnClickListener(null);
        headerPointNoticeView = null;
    }
}
