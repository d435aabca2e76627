package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Contact name, email, address, city and postcode, parcelable.
 */
public class ContactInfo implements Parcelable {
    public String name;
    public String email;
    public String address;
    public String city;
    public String postcode;

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /**
     * This creator builds SlotItem objects from the Parcel, not ContactInfo, and ContactInfo has
     * no Parcel constructor of its own.
     */
    public static final Creator<SlotItem> CREATOR = new Creator<SlotItem>() {
        @Override
        public SlotItem createFromParcel(Parcel in) {
            return new SlotItem(in);
        }

        @Override
        public SlotItem[] newArray(int size) {
            return new SlotItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five strings in this order: name, email, address, city, postcode.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(email);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(postcode);
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
