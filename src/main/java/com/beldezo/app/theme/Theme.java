/*
 * Holds one theme's metadata and carries it between components as a Parcelable. The base class
 * names no resources: setThemeBackground and getTextColor yield art only when a subclass overrides
 * the build*Name hooks. The fields are protected so subclasses and JSON parsing can fill them
 * directly, and writeToParcel and the Parcel constructor must keep one shared field order.
 */
package com.beldezo.app.theme;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * One entry of assets/themes.json, read by Gson. themeType 100 is a PIN theme and 200 a pattern
 * theme; resType 2000 means the theme's package packageName must be installed before it can be
 * applied. Every theme's art is looked up in this app's resources, under the names that PinTheme
 * and PatternTheme build.
 */
public class Theme implements Parcelable {
    protected int id;
    protected String name;
    protected String packageName;
    protected int themeType;
    protected int resType;
    protected String previewUrl;
    protected boolean isNew;

    /**
     * Leaves every field at its default; the values come from outside, as when the JSON is parsed.
     */
    public Theme() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. isNew travels as a byte,
     * nonzero meaning true, and sits before previewUrl although it is declared after it.
     */
    protected Theme(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.packageName = in.readString();
        this.themeType = in.readInt();
        this.resType = in.readInt();
        this.isNew = in.readByte() != 0;
        this.previewUrl = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getThemeType() {
        return themeType;
    }

    public int getResType() {
        return resType;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setThemeBackground(View view) {
        // The drawable is looked up by the name the subclass builds; in this base class that name
        // is null.
        view.setBackgroundDrawable(ThemeResources.getDrawable(buildBackgroundName()));
    }

    public int getTextColor() {
        return ThemeResources.getColor(buildTextColorName());
    }

    /**
     * These hooks return null here, and subclasses override them to name their resources.
     */
    protected String buildBackgroundName() {
        return null;
    }

    protected String buildTextColorName() {
        return null;
    }

    protected String buildPreviewResName() {
        return null;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so there are no special contents to report.
        return 0;
    }

    /**
     * The same field order as PinTheme and PatternTheme write.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.packageName);
        dest.writeInt(this.themeType);
        dest.writeInt(this.resType);
        dest.writeByte((byte) (this.isNew ? 1 : 0));
        dest.writeString(this.previewUrl);
    }

    /**
     * This creator always builds a base Theme, so reading through Theme.CREATOR gives a Theme
     * whatever type was written.
     */
    public static final Parcelable.Creator<Theme> CREATOR = new Parcelable.Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel source) {
            return new Theme(source);
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };
}
