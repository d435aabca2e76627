/*
 * Connects the history fragment to its inflated layout, assigning its view fields and routing each
 * click to one of its methods; unbind undoes both. Both date views call the same clickDateFr with
 * the view that was tapped, and the points total and the notice header both call apiPointNotice.
 * The listener-bearing views are kept in fields so unbind can detach them.
 */
package com.zalvolio.joker.ui.vipBenefitsHistory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class VIPBenefitsHistoryFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null target marks the bindings as already cleared.
     */
    public VIPBenefitsHistoryFragment target;

    /**
     * Kept only so unbind can remove the click listeners it attached.
     */
    public View viewDateFr;
    public View viewDateTo;
    public View viewMemberPoint;
    public View viewTitleBack;
    public View viewSubmit;
    public View viewHeaderPointNotice;

    public VIPBenefitsHistoryFragment_ViewBinding(final VIPBenefitsHistoryFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the layout lacks this id, and the description names the field
        // and method in that error.
        view = Utils.findRequiredView(source, R.id.tv_date_fr, "field 'tvDateFr' and method 'clickDateFr'");
        target.tvDateFr = Utils.castView(view, R.id.tv_date_fr, "field 'tvDateFr'", TextView.class);
        viewDateFr = view;
        // ButterKnife's debouncing listener ignores a repeat tap that comes before the first one
        // has been handled, so a double tap does not open two pickers.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The clicked view is cast to TextView and passed on, so clickDateFr writes the
                // picked date back into whichever date view was tapped.
                target.clickDateFr(Utils.castParam(clickedView, "doClick", 0, "clickDateFr", 0, TextView.class));
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_date_to, "field 'tvDateTo' and method 'clickDateFr'");
        target.tvDateTo = Utils.castView(view, R.id.tv_date_to, "field 'tvDateTo'", TextView.class);
        viewDateTo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // The end date reuses clickDateFr; only the view passed in differs.
                target.clickDateFr(Utils.castParam(clickedView, "doClick", 0, "clickDateFr", 0, TextView.class));
            }
        });
        target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
        target.imgProfile = Utils.findRequiredViewAsType(source, R.id.img_profile, "field 'imgProfile'", ImageView.class);
        target.tvMemberCode = Utils.findRequiredViewAsType(source, R.id.tv_member_code, "field 'tvMemberCode'", TextView.class);
        // Tapping the points total opens the same points notice as the header.
        view = Utils.findRequiredView(source, R.id.tv_member_point, "field 'tvMemberPoint' and method 'apiPointNotice'");
        target.tvMemberPoint = Utils.castView(view, R.id.tv_member_point, "field 'tvMemberPoint'", TextView.class);
        viewMemberPoint = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.apiPointNotice();
            }
        });
        target.tvProduct = Utils.findRequiredViewAsType(source, R.id.tv_product, "field 'tvProduct'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        viewTitleBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_submit, "method 'apiHistory'");
        viewSubmit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // Submit re-runs the history request with whatever dates the views now show.
                target.apiHistory();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_header_point_notice, "method 'apiPointNotice'");
        viewHeaderPointNotice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.apiPointNotice();
            }
        });
    }

    @Override
    public void unbind() {
        VIPBenefitsHistoryFragment target = this.target;
        if (target == null) {
            // A second unbind is rejected rather than ignored.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Nulling the fragment's view fields stops it from holding on to the destroyed view tree.
        target.tvDateFr = null;
        target.tvDateTo = null;
        target.rcv = null;
        target.imgProfile = null;
        target.tvMemberCode = null;
        target.tvMemberPoint = null;
        target.tvProduct = null;

        // Removing the listeners drops their references to the fragment, so the views no longer
        // keep it reachable.
        viewDateFr.setOnClickListener(null);
        viewDateFr = null;
        viewDateTo.setOnClickListener(null);
        viewDateTo = null;
        viewMemberPoint.setOnClickListener(null);
        viewMemberPoint = null;
        viewTitleBack.setOnClickListener(null);
        viewTitleBack = null;
        viewSubmit.setOnClickListener(null);
        viewSubmit = null;
        viewHeaderPointNotice.setOnClickListener(null);
        viewHeaderPointNotice = null;
    }
}
