/*
 * Plain mutable record of a withdrawal: amount, bank name and code, account holder and number,
 * reference, note, remark and status, each with a getter and setter. Nothing is checked or
 * derived. The strings start as null and amount as 0.0 until set, and because the fields are
 * public they can also be assigned directly without the setters.
 */
package app.model;

public class WithdrawRequest {

    /**
     * A double holds decimal amounts such as 0.1 only approximately.
     */
    public double amount;
    public String bankName;
    public String reference;
    public String accountHolder;
    public String accountNumber;
    public String note;
    public String status;
    public String remark;
    public String bankCode;

    public String getBankCode() {
        return bankCode;
    }

    public String getAccountHolder() {
        return accountHolder;
    }

    public String getReference() {
        return reference;
    }

    public String getBankName() {
        return bankName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getRemark() {
        return remark;
    }

    public String getNote() {
        return note;
    }

    public String getStatus() {
        return status;
    }

    public double getAmount() {
        return amount;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Stores any value as given, including negative numbers and NaN.
     */
    public void setAmount(double amount) {
        this.amount = amount;
    }
}
