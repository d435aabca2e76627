/*
 * Connects the fragment's pager and credit text fields to views in its layout and calls back()
 * when the back image is clicked; unbind undoes all of this.
 */
package com.zalvolio.joker.ui.fastPayment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;
import com.zalvolio.joker.view.WrapContentViewPager;

public class FastPaymentFragment_ViewBinding implements Unbinder {
    public FastPaymentFragment target;

    public View imgTitleBackView;

    @UiThread
    public FastPaymentFragment_ViewBinding(final FastPaymentFragment target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the view is absent or of another type, and the quoted text
        // names the field in that error.
        target.vp = Utils.findRequiredViewAsType(source, R.id.vp, "field 'vp'", WrapContentViewPager.class);
        target.tvCredit = Utils.findRequiredViewAsType(source, R.id.tv_credit, "field 'tvCredit'", TextView.class);
        view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        imgTitleBackView = view;
        // The debouncing listener ignores rapid repeat clicks, so a single tap leads to one back()
        // call.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        FastPaymentFragment target = this.target;
        // A second unbind is refused; setting target to null first marks this binding as already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vp = null;
        target.tvCredit = null;

        // Removing the listener ends the view's reference to the fragment through the click
        // handler.
        imgTitleBackView.setOnClickListener(null);
        imgTitleBackView = null;
    }
}
