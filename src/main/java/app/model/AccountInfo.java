/*
 * Carries a member account's id, type, name and number, and can pass through a Parcel between
 * Android components. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them: two ints, then two strings. A field added to one must be added at the same place in
 * the other, or later values are read into the wrong fields.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountInfo implements Parcelable {
    public int accountId;
    public int accountType;
    public String accountName;
    public String accountNumber;

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getAccountId() {
        return accountId;
    }

    public int getAccountType() {
        return accountType;
    }

    public AccountInfo() {}

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    /**
     * CREATOR calls this to rebuild an instance from a Parcel.
     */
    public AccountInfo(Parcel in) {
        accountId = in.readInt();
        accountType = in.readInt();
        accountName = in.readString();
        accountNumber = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name when unparcelling the class.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accountId);
        dest.writeInt(accountType);
        dest.writeString(accountName);
        dest.writeString(accountNumber);
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
