/*
 * Holds a bank's name and image resource ids, code, URL, remarks, color text and sort order, and
 * can be parcelled between Android components. The Parcel constructor and writeToParcel both use
 * the order nameResId, imageResId, bankCode, bankUrl, remarks, colorHex, sortOrder. That order
 * differs from the field declarations, and the two methods must keep matching each other rather
 * than the fields.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BankInfo implements Parcelable {
    public int nameResId;
    public int imageResId;
    public int sortOrder;
    public String bankCode;
    public String bankUrl;
    public String remarks;
    public String colorHex;

    public BankInfo() {
    }

    /**
     * sortOrder is read last here, after the four strings, even though it is declared third.
     */
    public BankInfo(Parcel in) {
        nameResId = in.readInt();
        imageResId = in.readInt();
        bankCode = in.readString();
        bankUrl = in.readString();
        remarks = in.readString();
        colorHex = in.readString();
        sortOrder = in.readInt();
    }

    /**
     * Android finds this static field by name to rebuild instances from a Parcel.
     */
    public static final Creator<BankInfo> CREATOR = new Creator<BankInfo>() {
        @Override
        public BankInfo createFromParcel(Parcel in) {
            return new BankInfo(in);
        }

        @Override
        public BankInfo[] newArray(int size) {
            return new BankInfo[size];
        }
    };

    public String getBankCode() {
        return bankCode;
    }

    public int getImageResId() {
        return imageResId;
    }

    public int getNameResId() {
        return nameResId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * sortOrder is the only field with a setter; the others are assigned through their public
     * fields or by unparcelling.
     */
    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nameResId);
        dest.writeInt(imageResId);
        dest.writeString(bankCode);
        dest.writeString(bankUrl);
        dest.writeString(remarks);
        dest.writeString(colorHex);
        dest.writeInt(sortOrder);
    }
}
