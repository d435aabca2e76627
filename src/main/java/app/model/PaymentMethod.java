/*
 * Describes a payment method by id, name, minimum and maximum amount, and fee rate, and can travel
 * in a Parcel. The five-argument constructor, the Parcel constructor and writeToParcel all take
 * the fields in the order id, name, min, max, fee, which is not the declaration order. The two
 * Parcel methods must stay matched, or values land in the wrong fields.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentMethod implements Parcelable {

    public int methodId;
    public int feeRate;
    public int maxAmount;
    public int minAmount;
    public String methodName;

    public PaymentMethod(Parcel in) {
        methodId = in.readInt();
        methodName = in.readString();
        minAmount = in.readInt();
        maxAmount = in.readInt();
        feeRate = in.readInt();
    }

    /**
     * Android looks this field up by name when unparcelling.
     */
    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel in) {
            return new PaymentMethod(in);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };

    public PaymentMethod() {}

    /**
     * Values are stored as given, with no check that minAmount is at most maxAmount or that any
     * value is positive.
     */
    public PaymentMethod(int methodId, String methodName, int minAmount, int maxAmount, int feeRate) {
        this.methodId = methodId;
        this.methodName = methodName;
        this.minAmount = minAmount;
        this.maxAmount = maxAmount;
        this.feeRate = feeRate;
    }

    public void setMethodId(int methodId) {
        this.methodId = methodId;
    }

    public int getMethodId() {
        return methodId;
    }

    public String getMethodName() {
        return methodName;
    }

    public int getMaxAmount() {
        return maxAmount;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public int getFeeRate() {
        return feeRate;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only ints and a string are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(methodId);
        dest.writeString(methodName);
        dest.writeInt(minAmount);
        dest.writeInt(maxAmount);
        dest.writeInt(feeRate);
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }
}
