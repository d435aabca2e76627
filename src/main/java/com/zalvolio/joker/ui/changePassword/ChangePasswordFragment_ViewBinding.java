/*
 * Binds a ChangePasswordFragment's three password inputs and two click targets from an inflated
 * view, then releases them. The constructor looks up each view by id, stores the EditTexts into
 * the fragment's fields, and sends clicks on the back image and submit text to back() and
 * changePassword(). The two clicked views are kept here so unbind can detach their listeners
 * later.
 */
package com.zalvolio.joker.ui.changePassword;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

public class ChangePasswordFragment_ViewBinding implements Unbinder {
    public ChangePasswordFragment target;

    public View backView;
    public View submitView;

    public ChangePasswordFragment_ViewBinding(final ChangePasswordFragment target, View source) {
        this.target = target;

        View view;
        // Required lookups throw if the id is missing or of the wrong type, and the quoted name
        // appears in that error.
        target.etOldPassword = Utils.findRequiredViewAsType(source, R.id.et_old_password, "field 'etOldPassword'", EditText.class);
        target.etNewPassword = Utils.findRequiredViewAsType(source, R.id.et_new_password, "field 'etNewPassword'", EditText.class);
        target.etNewPassword2 = Utils.findRequiredViewAsType(source, R.id.et_new_password2, "field 'etNewPassword2'", EditText.class);
        view = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        backView = view;
        // The debouncing listener ignores a rapid repeat click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_submit, "method 'changePassword'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changePassword();
            }
        });
    }

    @Override
    public void unbind() {
        ChangePasswordFragment target = this.target;
        // Because target is cleared just below, a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.etOldPassword = null;
        target.etNewPassword = null;
        target.etNewPassword2 = null;

        // Removing the listeners drops their hold on the fragment, which they captured.
        backView.setOnClickListener(null);
        backView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
