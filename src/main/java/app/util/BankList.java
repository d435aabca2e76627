/*
 * Builds a fixed list of 19 payment methods with ids 1 through 19, in id order, each with a name,
 * two drawable references and a color. findBankById scans that list by id.
 */
package app.util;

import android.graphics.Color;

import com.zalvolio.joker.R;

import java.util.ArrayList;
import java.util.List;

import app.model.PaymentMethod;

public class BankList {

    /**
     * Public, and getBanks returns this same list object, so any change a caller makes is seen by
     * findBankById too.
     */
    public ArrayList<PaymentMethod> banks;

    public BankList() {
        this.banks = new ArrayList();

        // The third argument is an icon drawable, and only id 18 passes 0 there. The fourth is a
        // card drawable, present only for ids 1, 2, 3, 5 and 6 and 0 otherwise. The fifth is a
        // parsed hex color for ids 2, 3, 4, 7, 9 and 10 and -1 for the rest.
        this.banks.add(new PaymentMethod(1, "RHB Bank", R.drawable.ic_bank_rhb, R.drawable.payment_card_rhb, -1));
        this.banks.add(new PaymentMethod(2, "CIMB Bank", R.drawable.ic_bank_cimb, R.drawable.payment_card_cimb, Color.parseColor("#ee1c25")));
        this.banks.add(new PaymentMethod(3, "MayBank", R.drawable.ic_bank_maybank, R.drawable.payment_card_maybank, Color.parseColor("#fecf07")));
        this.banks.add(new PaymentMethod(4, "BSN", R.drawable.ic_bank_bsn, 0, Color.parseColor("#00a1b1")));
        this.banks.add(new PaymentMethod(5, "Public Bank", R.drawable.ic_bank_public_bank, R.drawable.payment_card_public, -1));
        this.banks.add(new PaymentMethod(6, "Hong Leong Bank", R.drawable.ic_bank_hong_leong, R.drawable.payment_card_hong_leong, -1));
        this.banks.add(new PaymentMethod(7, "UOB", R.drawable.ic_bank_uob, 0, Color.parseColor("#0c3273")));
        this.banks.add(new PaymentMethod(8, "Citibank", R.drawable.ic_city_bank, 0, -1));
        this.banks.add(new PaymentMethod(9, "AmBank", R.drawable.ic_bank_ambank, 0, Color.parseColor("#ee1c25")));
        this.banks.add(new PaymentMethod(10, "Bank Rakyat", R.drawable.ic_bank_rakyat, 0, Color.parseColor("#354b9d")));
        this.banks.add(new PaymentMethod(11, "Affin Bank", R.drawable.ic_bank_affrin, 0, -1));
        this.banks.add(new PaymentMethod(12, "Bank Islam", R.drawable.ic_bank_islam, 0, -1));
        this.banks.add(new PaymentMethod(13, "Bank Muamalat", R.drawable.ic_bank_muamalat, 0, -1));
        this.banks.add(new PaymentMethod(14, "Standard Chartered Bank", R.drawable.ic_bank_standard_chartered, 0, -1));

        this.banks.add(new PaymentMethod(15, "OCBC Bank", R.drawable.ic_bank_ocbc, 0, -1));
        this.banks.add(new PaymentMethod(16, "HSBC", R.drawable.ic_bank_hsbc, 0, -1));
        this.banks.add(new PaymentMethod(17, "Alliance Bank", R.drawable.ic_bank_alliance, 0, -1));
        this.banks.add(new PaymentMethod(18, "KFH", 0, 0, -1));
        this.banks.add(new PaymentMethod(19, "Agro Bank", R.drawable.ic_bank_agro, 0, -1));
    }

    public List<PaymentMethod> getBanks() {
        return this.banks;
    }

    public PaymentMethod findBankById(int methodId) {
        // Linear scan that returns the first match. An id outside 1 to 19, such as 20, returns
        // null.
        for (PaymentMethod bank : this.banks) {
            if (bank.getMethodId() == methodId) {
                return bank;
            }
        }
        return null;
    }
}
