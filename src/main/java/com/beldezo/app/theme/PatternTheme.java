/*
 * A pattern-lock theme whose bitmaps and colors are looked up by name at runtime. Every name is
 * built from the prefix pattern_, the theme id and a suffix, so theme 3 reads pattern_3_dot,
 * pattern_3_selected, pattern_3_dot_color and so on through ThemeResources. When a resource is
 * missing, ThemeResources falls back: white for colors and null for bitmaps. The class is also
 * Parcelable, writing and reading seven fields in one fixed order.
 */
package com.beldezo.app.theme;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class PatternTheme extends Theme {
  public PatternTheme() {
    super();
  }

  /**
   * Copies the seven shared fields from another Theme; the copied id is what every resource name
   * below depends on.
   */
  public PatternTheme(Theme theme) {
    this.id = theme.getId();
    this.name = theme.getName();
    this.packageName = theme.getPackageName();
    this.themeType = theme.getThemeType();
    this.resType = theme.getResType();
    this.previewUrl = theme.getPreviewUrl();
    this.isNew = theme.isNew();
  }

  /**
   * Reads the fields in exactly the order writeToParcel writes them: id, name, package, theme
   * type, res type, new flag, then preview URL. Changing one side without the other corrupts every
   * field after the change.
   */
  public PatternTheme(Parcel in) {
    this.id = in.readInt();
    this.name = in.readString();
    this.packageName = in.readString();
    this.themeType = in.readInt();
    this.resType = in.readInt();
    this.isNew = in.readByte() != 0;
    this.previewUrl = in.readString();
  }

  public int getPathColor() {
    return ThemeResources.getColor(buildPathColorResName());
  }

  public int getDotColor() {
    return ThemeResources.getColor(buildDotColorResName());
  }

  public Bitmap getSelectedBitmap() {
    return ThemeResources.getBitmap(buildSelectedBitmapName());
  }

  /**
   * Yields null when no pattern_<id>_dot drawable exists, so callers must handle a missing bitmap.
   */
  public Bitmap getDotBitmap() {
    return ThemeResources.getBitmap(buildDotBitmapName());
  }

  private String buildDotBitmapName() {
    StringBuilder nameBuilder = new StringBuilder();
    nameBuilder.append("pattern_").append(this.id).append("_dot");
    return nameBuilder.toString();
  }

  private String buildSelectedBitmapName() {
    StringBuilder nameBuilder = new StringBuilder();
    nameBuilder.append("pattern_").append(this.id).append("_selected");
    return nameBuilder.toString();
  }

  private String buildDotColorResName() {
    StringBuilder nameBuilder = new StringBuilder();
    nameBuilder.append("pattern_").append(this.id).append("_dot_color");
    return nameBuilder.toString();
  }

  private String buildPathColorResName() {
    StringBuilder nameBuilder = new StringBuilder();
    nameBuilder.append("pattern_").append(this.id).append("_path_color");
    return nameBuilder.toString();
  }

  @Override
  protected String buildPreviewResName() {
    StringBuilder nameBuilder = new StringBuilder();
    nameBuilder.append("pattern_").append(this.id).append("_preview");
    return nameBuilder.toString();
  }

  @Override
  protected String buildBackgroundName() {
    StringBuilder nameBuilder = new StringBuilder();
    // The background name gets its own underscore segment: theme 3 gives pattern_3_bg, the same
    // shape as pin_3_bg in PinTheme.
    nameBuilder.append("pattern_").append(this.id).append("_")
        .append("bg");
    return nameBuilder.toString();
  }

  @Override
  protected String buildTextColorName() {
    StringBuilder nameBuilder = new StringBuilder();
    nameBuilder.append("pattern_").append(this.id).append("_")
        .append("text_color");
    return nameBuilder.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.id);
    dest.writeString(this.name);
    dest.writeString(this.packageName);
    dest.writeInt(this.themeType);
    dest.writeInt(this.resType);
    // The boolean travels as a byte, 1 or 0, and the Parcel constructor maps any non-zero byte
    // back to true.
    dest.writeByte((byte) (this.isNew ? 1 : 0));
    dest.writeString(this.previewUrl);
  }

  public static final Parcelable.Creator<PatternTheme> CREATOR = new Parcelable.Creator<PatternTheme>() {
    @Override
    public PatternTheme createFromParcel(Parcel source) {
      return new PatternTheme(source);
    }

    @Override
    public PatternTheme[] newArray(int size) {
      return new PatternTheme[size];
    }
  };
}
