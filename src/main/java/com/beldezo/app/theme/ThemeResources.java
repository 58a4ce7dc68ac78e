/*
 * Resolves theme resources by string name in the application's own package through
 * Resources.getIdentifier, returning a fallback instead of throwing when the lookup or load fails.
 * The fallback depends on the kind: a ColorDrawable in the primary color for drawables, white for
 * colors, null for bitmaps and -1 for dimensions.
 */
package com.beldezo.app.theme;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;

import com.alpha.applock.lite.R;
import com.beldezo.app.LockApplication;

public class ThemeResources
{
   public static Drawable getDrawable(String resName)
   {
      Drawable drawable;
      Resources res = LockApplication.getInstance().getResources();
      try
      {
         int id = res.getIdentifier(resName, "drawable",
               LockApplication.getInstance().getPackageName());
         // getIdentifier returns 0 for an unknown name, and loading id 0 throws, which lands in
         // the Exception branch below.
         drawable = ResourcesCompat.getDrawable(res, id, null);
      } catch (OutOfMemoryError e)
      {
         // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. A garbage
         // collection is requested before the small fallback drawable is built.
         System.gc();
         drawable = new ColorDrawable(res.getColor(R.color.primary));
      } catch (Exception e)
      {
         drawable = new ColorDrawable(res.getColor(R.color.primary));
      }
      return drawable;
   }

   public static int getColor(String resName)
   {
      Resources res = LockApplication.getInstance().getResources();
      int color = Color.WHITE;
      try
      {
         int id = res.getIdentifier(resName, "color",
               LockApplication.getInstance().getPackageName());
         color = ResourcesCompat.getColor(res, id, null);
      } catch (Exception ignored)
      {
      }
      return color;
   }

   public static Bitmap getBitmap(String resName)
   {
      Resources res = LockApplication.getInstance().getResources();
      Bitmap bitmap = null;
      try
      {
         int id = res.getIdentifier(resName, "drawable",
               LockApplication.getInstance().getPackageName());
         bitmap = BitmapFactory.decodeResource(res, id);
      } catch (Exception ignored)
      {
      }
      return bitmap;
   }

   public static float getDimension(String resName)
   {
      Resources res = LockApplication.getInstance().getResources();
      // -1 marks failure; PinTheme treats any value of zero or less as missing and uses its dp
      // defaults instead.
      float dimension = -1;
      try
      {
         int id = res.getIdentifier(resName, "dimen",
               LockApplication.getInstance().getPackageName());
         dimension = res.getDimension(id);
      } catch (Exception ignored)
      {
      }
      return dimension;
   }
}
