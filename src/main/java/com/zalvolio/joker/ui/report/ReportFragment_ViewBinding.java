/*
 * Connects ReportFragment to its layout: the two date labels and the RecyclerView are looked up by
 * id into the fragment's public fields, and four views are wired to apiReportHistory (submit),
 * back, clickDate and clickDateTo. Each clickable view is kept so unbind() can remove its
 * listener. unbind() nulls every field it set and throws IllegalStateException on a second call.
 */
package com.zalvolio.joker.ui.report;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class ReportFragment_ViewBinding implements Unbinder {
    public ReportFragment target;

    public View submitView;
    public View backView;
    public View dateFromView;
    public View dateToView;

    public ReportFragment_ViewBinding(final ReportFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is missing or the view is not a TextView, so the
        // layout must contain these ids with these types.
        target.tvDateSelectFr = Utils.findRequiredViewAsType(source, R.id.tv_date_select_fr, "field 'tvDateSelectFr'", TextView.class);
        target.tvDateSelectTo = Utils.findRequiredViewAsType(source, R.id.tv_date_select_to, "field 'tvDateSelectTo'", TextView.class);
        target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);
        // Submit re-runs the request with the current label texts; the debouncing listener ignores
        // rapid repeat taps, so a double tap does not send two requests.
        view = Utils.findRequiredView(source, R.id.tv_submit, "method 'apiReportHistory'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.apiReportHistory();
            }
        });
        view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.back();
            }
        });
        // The view with id rl_date_fr, separate from the start label, opens the start-date picker.
        view = Utils.findRequiredView(source, R.id.rl_date_fr, "method 'clickDate'");
        dateFromView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDate();
            }
        });
        // The view with id rl_date_to opens the end-date picker.
        view = Utils.findRequiredView(source, R.id.rl_date_to, "method 'clickDateTo'");
        dateToView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDateTo();
            }
        });
    }

    @Override
    public void unbind() {
        ReportFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvDateSelectFr = null;
        target.tvDateSelectTo = null;
        target.rcv = null;

        // Each listener is removed before its view reference is dropped, so no view keeps a link
        // back to the fragment.
        submitView.setOnClickListener(null);
        submitView = null;
        backView.setOnClickListener(null);
        backView = null;
        dateFromView.setOnClickListener(null);
        dateFromView = null;
        dateToView.setOnClickListener(null);
        dateToView = null;
    }
}
