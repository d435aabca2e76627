/*
 * Carries one category's id, name and code and lets Android pass it between components as a
 * Parcel. writeToParcel and the Parcel constructor must handle the same fields in the same order,
 * and CREATOR is how the platform reaches that constructor.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Category implements Parcelable {
    public int id;
    public String name;
    public String code;

    public Category() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name and code in that order. A new field needs a matching read at the same
     * position in Category(Parcel), or every later value shifts onto the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.code);
    }

    public Category(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
    }

    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
