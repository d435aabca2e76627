/*
 * Slot game record that travels between screens as a Parcelable. All seven fields are strings;
 * writeToParcel writes them and the Parcel constructor reads them back in the same fixed order,
 * and otherwise they are set and read through plain accessors.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slot game from /Game/GetGameSlotList or /Game/GetGameSlotDetails: name, code (also the
 * game type sent with the game-login calls), image, APK link, app package and maintenance state.
 * Parcelable, as it travels in fragment arguments.
 */
public class SlotItem implements Parcelable {
    public String name;
    public String code;
    public String imgUrl;
    public String apkUrl;
    public String appPackageName;
    /** "true" while the game is under maintenance. */
    public String maintenance;
    public String imgUrlMaintenance;

    public SlotItem() {
    }

    /**
     * Must stay in the same order as writeToParcel.
     */
    public SlotItem(Parcel in) {
        // Because every field is a string, a change in order would not fail while reading; values
        // would land in the wrong fields, for example code read into imgUrl.
        name = in.readString();
        code = in.readString();
        imgUrl = in.readString();
        apkUrl = in.readString();
        appPackageName = in.readString();
        // maintenance is text rather than a boolean, so a check has to compare the string, and a
        // null written by writeString comes back as null.
        maintenance = in.readString();
        imgUrlMaintenance = in.readString();
    }

    /**
     * Android uses this to recreate the item from fragment arguments; newArray only allocates,
     * leaving every slot null.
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the layout the Parcel constructor reads back: name, code,
        // imgUrl, apkUrl, appPackageName, maintenance, imgUrlMaintenance.
        dest.writeString(name);
        dest.writeString(code);
        dest.writeString(imgUrl);
        dest.writeString(apkUrl);
        dest.writeString(appPackageName);
        dest.writeString(maintenance);
        dest.writeString(imgUrlMaintenance);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getMaintenance() {
        return maintenance;
    }

    public void setMaintenance(String maintenance) {
        this.maintenance = maintenance;
    }

    public String getImgUrlMaintenance() {
        return imgUrlMaintenance;
    }

    public void setImgUrlMaintenance(String imgUrlMaintenance) {
        this.imgUrlMaintenance = imgUrlMaintenance;
    }
}
