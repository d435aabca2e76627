package com.zalvolio.joker.ui.withdrawAddAccount;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import c.c.b_2;
import c.c.c_2;

import com.zalvolio.joker.R;

/**
 * Binds the fragment's views and click handlers; a() undoes all of it.
 */
public class WithdrawAddAccountFragment_ViewBinding implements Unbinder {
    public WithdrawAddAccountFragment target;

    public View submitView, backView, bankLayout;

    public WithdrawAddAccountFragment_ViewBinding(WithdrawAddAccountFragment fragment, View source) {
        target = fragment;

        fragment.spnBank = c_2.b(source, R.id.spn_bank, "field 'spnBank'", Spinner.class);
        fragment.etAccNumber = c_2.b(source, R.id.et_bank_acc_number, "field 'etAccNumber'", EditText.class);
        fragment.etBeneficialName = c_2.b(source, R.id.et_bank_acc_name, "field 'etBeneficialName'", EditText.class);

        // The submit view is both stored in a field and wired to submit(), so it is kept to remove
        // its listener later.
        View viewSubmit = c_2.a(source, R.id.tv_submit, "field 'tvSubmit' and method 'submit'");
        fragment.tvSubmit = c_2.a(viewSubmit, R.id.tv_submit, "field 'tvSubmit'", TextView.class);
        submitView = viewSubmit;
        viewSubmit.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                fragment.submit();
            }
        });

        backView = c_2.a(source, R.id.img_title_back, "method 'back'");
        backView.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                fragment.back();
            }
        });

        // Tapping the whole bank row opens the spinner through clickBankLL.
        bankLayout = c_2.a(source, R.id.rl_bank, "method 'clickBankLL'");
        bankLayout.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                fragment.clickBankLL();
            }
        });
    }

    @Override
    public void a() {
        WithdrawAddAccountFragment fragment = target;
        // Only one unbind is allowed; a second call fails here instead of clearing fields again.
        if (fragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first, so any later call throws above.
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
