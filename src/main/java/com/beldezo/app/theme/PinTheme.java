/*
 * A PIN-lock theme that supplies keypad layout dimensions and drawables by resource name. Each
 * name is pin_, the theme id, an underscore and a key, so theme 1 asks for pin_1_dot_size, or
 * pin_1_<name>_selector for drawables. Each dimension getter falls back to a fixed dp default,
 * converted to pixels, when the lookup returns zero or less. That covers missing resources,
 * because ThemeResources.getDimension yields -1 on failure. Parceling mirrors PatternTheme field
 * for field.
 */
package com.beldezo.app.theme;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.beldezo.app.LockApplication;
import com.beldezo.app.util.DimenUtils;

public class PinTheme extends Theme
{

   /**
    * These are fallback sizes in dp. DimenUtils.dpToPx converts them against the application
    * instance whenever a theme defines no positive value.
    */
   private static final int DEFAULT_V_KEY_MARGIN = 12;
   private static final int DEFAULT_KEY_DOT_MARGIN = 12;
   private static final int DEFAULT_DOT_MARGIN = 6;
   private static final int DEFAULT_H_KEY_MARGIN = 28;
   private static final int DEFAULT_KEY_SIZE = 62;
   private static final int DEFAULT_DOT_SIZE = 10;

   public PinTheme()
   {
      super();
   }

   public PinTheme(Theme theme)
   {
      this.id = theme.getId();
      this.name = theme.getName();
      this.packageName = theme.getPackageName();
      this.themeType = theme.getThemeType();
      this.resType = theme.getResType();
      this.previewUrl = theme.getPreviewUrl();
      this.isNew = theme.isNew();
   }

   public PinTheme(Parcel in)
   {
      this.id = in.readInt();
      this.name = in.readString();
      this.packageName = in.readString();
      this.themeType = in.readInt();
      this.resType = in.readInt();
      this.isNew = in.readByte() != 0;
      this.previewUrl = in.readString();
   }


   public float getDotMargin()
   {
      float value = ThemeResources.getDimension(buildDimenResName("dot_margin"));
      // Zero also counts as missing, so a theme cannot set a dot margin of exactly 0. For example,
      // with no pin_5_dot_margin resource, theme 5 gets 6 dp in pixels.
      return value <= 0 ? DimenUtils.dpToPx(LockApplication.getInstance(), DEFAULT_DOT_MARGIN) : value;
   }

   public float getDotSize()
   {
      float value = ThemeResources.getDimension(buildDimenResName("dot_size"));
      return value <= 0 ? DimenUtils.dpToPx(LockApplication.getInstance(), DEFAULT_DOT_SIZE) : value;
   }

   /**
    * Falls back to 28 dp, the largest margin default, when no positive pin_<id>_h_key_margin
    * exists.
    */
   public float gethKeyMargin()
   {
      float value = ThemeResources.getDimension(buildDimenResName("h_key_margin"));
      return value <= 0 ? DimenUtils.dpToPx(LockApplication.getInstance(), DEFAULT_H_KEY_MARGIN) : value;
   }

   public float getKeyDotMargin()
   {
      float value = ThemeResources.getDimension(buildDimenResName("key_dot_margin"));
      return value <= 0 ? DimenUtils.dpToPx(LockApplication.getInstance(), DEFAULT_KEY_DOT_MARGIN) : value;
   }

   public float getvKeyMargin()
   {
      float value = ThemeResources.getDimension(buildDimenResName("v_key_margin"));
      return value <= 0 ? DimenUtils.dpToPx(LockApplication.getInstance(), DEFAULT_V_KEY_MARGIN) : value;
   }

   /**
    * Falls back to 62 dp. Like the other getters, it looks the resource up by name on every call
    * rather than storing the result.
    */
   public float getKeySize()
   {
      float value = ThemeResources.getDimension(buildDimenResName("key_size"));
      return value <= 0 ? DimenUtils.dpToPx(LockApplication.getInstance(), DEFAULT_KEY_SIZE) : value;
   }

   /**
    * Loads the drawable named pin_<id>_<name>_selector. If that lookup fails, ThemeResources
    * substitutes a ColorDrawable in the primary color rather than leaving the view without an
    * image.
    */
   public void setDrawable(ImageView target, String name)
   {
      target.setImageDrawable(ThemeResources.getDrawable(buildResName(name)));
   }

   private String buildDimenResName(String name)
   {
      StringBuilder nameBuilder = new StringBuilder();
      nameBuilder.append("pin_").append(this.id).append("_").append(name);
      return nameBuilder.toString();
   }

   /**
    * Unlike buildDimenResName, this appends _selector: for theme 2 and name n, the result is
    * pin_2_n_selector.
    */
   private String buildResName(String name)
   {
      StringBuilder nameBuilder = new StringBuilder();
      nameBuilder.append("pin_").append(this.id).append("_").append(name)
            .append("_selector");
      return nameBuilder.toString();
   }

   @Override
   protected String buildBackgroundName()
   {
      StringBuilder nameBuilder = new StringBuilder();
      nameBuilder.append("pin_").append(this.id).append("_")
            .append("bg");
      return nameBuilder.toString();
   }

   @Override
   protected String buildTextColorName()
   {
      StringBuilder nameBuilder = new StringBuilder();
      nameBuilder.append("pin_").append(this.id).append("_")
            .append("text_color");
      return nameBuilder.toString();
   }

   @Override
   protected String buildPreviewResName()
   {
      StringBuilder nameBuilder = new StringBuilder();
      nameBuilder.append("pin_").append(this.id).append("_preview");
      return nameBuilder.toString();
   }

   @Override
   public int describeContents()
   {
      return 0;
   }

   /**
    * Writes the same seven fields, in the same order, as PatternTheme; the Parcel constructor
    * above reads them back in that order.
    */
   @Override
   public void writeToParcel(Parcel dest, int flags)
   {
      dest.writeInt(this.id);
      dest.writeString(this.name);
      dest.writeString(this.packageName);
      dest.writeInt(this.themeType);
      dest.writeInt(this.resType);
      dest.writeByte((byte) (this.isNew ? 1 : 0));
      dest.writeString(this.previewUrl);
   }

   public static final Parcelable.Creator<PinTheme> CREATOR = new Parcelable.Creator<PinTheme>()
   {
      @Override
      public PinTheme createFromParcel(Parcel source)
      {
         return new PinTheme(source);
      }

      @Override
      public PinTheme[] newArray(int size)
      {
         return new PinTheme[size];
      }
   };
}
