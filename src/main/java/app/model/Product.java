/*
 * Holds a product's identity, text, image links, unit and price, plus three lists of ProductOption
 * for extras, add-ons and options. Only the eight scalar fields cross the Parcel, written and read
 * in the same order through writeToParcel, the Parcel constructor and CREATOR. The option lists
 * come back null after rebuilding. ProductOption is a plain holder of a label and three float
 * amounts.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Product implements Parcelable {
    public int id;
    public String code;
    public String name;
    public String thumbnail;
    public String description;
    public String imageUrl;
    public String unit;
    /**
     * Stored as a float, so amounts like 0.1 are not exact.
     */
    public float price;

    /**
     * Null until the setters run. The setters store the given list itself, so later changes the
     * caller makes to it show here.
     */
    public List<ProductOption> extras;
    public List<ProductOption> addons;
    public List<ProductOption> options;

    public Product() {
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnit() {
        return this.unit;
    }

    public String getName() {
        return this.name;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public float getPrice() {
        return this.price;
    }

    public List<ProductOption> getAddons() {
        return this.addons;
    }

    public List<ProductOption> getOptions() {
        return this.options;
    }

    public List<ProductOption> getExtras() {
        return this.extras;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setAddons(List<ProductOption> addons) {
        this.addons = addons;
    }

    public void setExtras(List<ProductOption> extras) {
        this.extras = extras;
    }

    public void setOptions(List<ProductOption> options) {
        this.options = options;
    }

    public void setItems(List<ProductOption> items) {

    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, name, code, price, description, imageUrl, thumbnail and unit. Product(Parcel)
     * must read in this same order, or later fields take the wrong values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.code);
        dest.writeFloat(this.price);
        dest.writeString(this.description);
        dest.writeString(this.imageUrl);
        dest.writeString(this.thumbnail);
        dest.writeString(this.unit);
    }

    /**
     * Leaves extras, addons and options null, since nothing was written for them.
     */
    public Product(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.code = in.readString();
        this.price = in.readFloat();
        this.description = in.readString();
        this.imageUrl = in.readString();
        this.thumbnail = in.readString();
        this.unit = in.readString();
    }

    /**
     * Used by Android to rebuild a Product from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    /**
     * Not Parcelable, so lists of it stay out of Product's Parcel form. Nothing here combines
     * price, discount and weight.
     */
    public static class ProductOption {
        public String label;
        public float weight;
        public float price;
        public float discount;

        public void setLabel(String label) {
            this.label = label;
        }

        public float getWeight() {
            return this.weight;
        }

        public String getLabel() {
            return this.label;
        }

        public float getDiscount() {
            return this.discount;
        }

        public float getPrice() {
            return this.price;
        }

        public void setWeight(float weight) {
            this.weight = weight;
        }

        public void setDiscount(float discount) {
            this.discount = discount;
        }

        public void setPrice(float price) {
            this.price = price;
        }
    }
}
