/*
 * Connects the fragment to its layout. The constructor looks up required views by id, stores them
 * in the fragment's public fields, and attaches click listeners that call submit, back and
 * clickBankLL. The three clickable views are kept in this object so unbind can detach their
 * listeners after clearing the fragment's fields.
 */
package com.zalvolio.joker.ui.withdrawAddAccount;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zalvolio.joker.R;

/**
 * Binds the fragment's views and click handlers; unbind() undoes all of it.
 */
public class WithdrawAddAccountFragment_ViewBinding implements Unbinder {
    public WithdrawAddAccountFragment target;

    public View submitView, backView, bankLayout;

    public WithdrawAddAccountFragment_ViewBinding(WithdrawAddAccountFragment fragment, View source) {
        target = fragment;

        // findRequiredViewAsType throws, citing the given description, when the id is absent from
        // the layout or has a different view type.
        fragment.spnBank = Utils.findRequiredViewAsType(source, R.id.spn_bank, "field 'spnBank'", Spinner.class);
        fragment.etAccNumber = Utils.findRequiredViewAsType(source, R.id.et_bank_acc_number, "field 'etAccNumber'", EditText.class);
        fragment.etBeneficialName = Utils.findRequiredViewAsType(source, R.id.et_bank_acc_name, "field 'etBeneficialName'", EditText.class);

        View viewSubmit = Utils.findRequiredView(source, R.id.tv_submit, "field 'tvSubmit' and method 'submit'");
        fragment.tvSubmit = Utils.castView(viewSubmit, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
        submitView = viewSubmit;
        // Debouncing filters rapid repeated taps, in addition to the fragment's own submitting
        // flag.
        viewSubmit.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.submit();
            }
        });

        backView = Utils.findRequiredView(source, R.id.img_title_back, "method 'back'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.back();
            }
        });

        bankLayout = Utils.findRequiredView(source, R.id.rl_bank, "method 'clickBankLL'");
        bankLayout.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                fragment.clickBankLL();
            }
        });
    }

    @Override
    public void unbind() {
        WithdrawAddAccountFragment fragment = target;
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // target is cleared first, so any later unbind call hits the exception above.
        target = null;

        fragment.spnBank = null;
        fragment.etAccNumber = null;
        fragment.etBeneficialName = null;
        fragment.tvSubmit = null;

        submitView.setOnClickListener(null);
        submitView = null;
        backView.setOnClickListener(null);
        backView = null;
        bankLayout.setOnClickListener(null);
        bankLayout = null;
    }
}
