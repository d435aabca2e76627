/*
 * Holds a contact's name, email, address, city and postcode as plain strings, with a getter and
 * setter for each, and can travel in a Parcel between Android components. writeToParcel and the
 * Parcel constructor carry all five strings in one shared sequence. Reordering either of them
 * alone would swap values such as city and postcode on the receiving side.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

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
     * Leaves all five fields null until the setters run.
     */
    public ContactInfo() {
    }

    /**
     * Reads the five strings in the order writeToParcel writes them.
     */
    public ContactInfo(Parcel in) {
        name = in.readString();
        email = in.readString();
        address = in.readString();
        city = in.readString();
        postcode = in.readString();
    }

    /**
     * Rebuilds a ContactInfo from the Parcel with the Parcel constructor above.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    /**
     * Returns 0 because only strings are written and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null fields survive the round trip, because Parcel.writeString accepts null and
        // readString returns it.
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
