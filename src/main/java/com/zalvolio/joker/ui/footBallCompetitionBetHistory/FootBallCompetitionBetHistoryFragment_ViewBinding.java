/*
 * Connects the fragment's views to its fields and click handlers. The constructor looks up
 * tvDatePicker and rcv in the inflated layout. It routes clicks on the date label and the next
 * view to clickDate, and clicks on the back image to back. Each clicked view is kept so unbind can
 * detach its listener.
 */
package com.zalvolio.joker.ui.footBallCompetitionBetHistory;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class FootBallCompetitionBetHistoryFragment_ViewBinding implements Unbinder {
    public FootBallCompetitionBetHistoryFragment target;
    public View dateView;
    public View backView;
    public View nextView;

    @UiThread
    public FootBallCompetitionBetHistoryFragment_ViewBinding(final FootBallCompetitionBetHistoryFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout. The description string
        // names the field and method in that error.
        view = Utils.findRequiredView(source, R.id.tvDatePicker, "field 'tvDatePicker' and method 'clickDate'");
        target.tvDatePicker = Utils.castView(view, R.id.tvDatePicker, "field 'tvDatePicker'", TextView.class);
        dateView = view;
        // ButterKnife's debouncing listener drops a second click posted before the first has been
        // handled, so a quick double tap opens one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDate();
            }
        });
        target.rcv = Utils.findRequiredViewAsType(source, R.id.rcv, "field 'rcv'", RecyclerView.class);

        view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tvNext, "method 'clickDate'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickDate();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FootBallCompetitionBetHistoryFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first so that a second unbind hits the check above instead of
        // touching the views again.
        this.target = null;

        target.tvDatePicker = null;
        target.rcv = null;

        dateView.setOnClickListener(null);
        dateView = null;
        backView.setOnClickListener(null);
        backView = null;
        nextView.setOnClickListener(null);
        nextView = null;

    }
}
