/*
 * Product record that can be built empty and filled by setters, or rebuilt from a Parcel.
 * writeToParcel and the Parcel constructor must handle the four fields in the same order: int,
 * string, string, float.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A redeem-store product (/Member/VipBenefits/Redeem/ProductList2): id, name, image URL and the
 * points one unit costs. Parcelable so it can travel in fragment arguments.
 */
public class ParcelableItem implements Parcelable {
    public int id;
    public String name;
    public String imageUrl;
    public float point;

    public ParcelableItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, name, imageUrl, point. Reordering
     * either side shifts every later value into the wrong field.
     */
    public ParcelableItem(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.imageUrl = in.readString();
        this.point = in.readFloat();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public float getPoint() {
        return point;
    }

    public void setPoint(float point) {
        this.point = point;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.imageUrl);
        dest.writeFloat(this.point);
    }

    /**
     * Android uses CREATOR to rebuild items from a Parcel and to allocate arrays of them; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<ParcelableItem> CREATOR = new Creator<ParcelableItem>() {
        @Override
        public ParcelableItem createFromParcel(Parcel source) {
            return new ParcelableItem(source);
        }

        @Override
        public ParcelableItem[] newArray(int size) {
            return new ParcelableItem[size];
        }
    };
}
