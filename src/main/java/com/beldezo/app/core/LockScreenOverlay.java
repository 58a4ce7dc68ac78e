/*
 * Shows a full-screen lock window over another app and drives it from setup to removal. The
 * constructor inflates the layout once and wires a LockInputHandler whose verdict goes to the
 * LockOverlayListener, shaking the app icon on failure. setupView reads the current theme to
 * choose pattern or PIN input. showLock adds the window when it is detached, fills in the target
 * app's icon and name and asks for an ad. animateHide and dismiss animate the parts away, and the
 * window is removed only when the downward slide ends.
 */
package com.beldezo.app.core;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.beldezo.app.SetupPasswordActivity;
import com.beldezo.app.ad.AdManager;
import com.beldezo.app.ad.view.NativeAdView;
import com.beldezo.app.manager.BitmapCache;
import com.beldezo.app.theme.PatternTheme;
import com.beldezo.app.theme.PinTheme;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.view.BackKeyRelativeLayout;
import com.beldezo.app.view.LockPatternView;
import com.beldezo.app.view.LockPinView;
import com.flurry.android.FlurryAgent;

public class LockScreenOverlay implements BackKeyRelativeLayout.BackKeyListener {
  /**
   * Root of the overlay and the view that is added to and removed from the window manager. It
   * becomes null only when dismiss finds it detached.
   */
  private BackKeyRelativeLayout backKeyLayout;
  private View contentView;
  private View themeView;
  private ImageView appIconView;
  private ImageView appIconBigView;
  private TextView appNameView;
  private LockPatternView patternView;
  private LockPinView pinView;
  private TextView guideView;
  private NativeAdView adView;

  private Context context;
  private LockOverlayListener listener;
  private WindowManager windowManager;
  /**
   * Built on the first setupView and reused for every addView.
   */
  private WindowManager.LayoutParams layoutParams;
  /**
   * Set in setupView; showLock and the end of the hide animation read its type, so setupView must
   * have run first, which the constructor ensures.
   */
  private Theme theme;

  /**
   * Shared cache of app icons keyed by package name, filled by showLock.
   */
  private final BitmapCache iconCache;
  /**
   * Handler on the thread that built the overlay, used to remove the window after the animation
   * callback returns.
   */
  private Handler handler;
  /**
   * Together with the two fields below, this is created on the first hide by createAnimations and
   * reused after that.
   */
  private AnimationSet fadeUpAnimation;
  private AnimationSet fadeDownAnimation;
  private AlphaAnimation fadeOutAnimation;

  public LockScreenOverlay(Context context, LockOverlayListener l) {
    this.context = context;
    this.listener = l;
    windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    iconCache = BitmapCache.getInstance();
    handler = new Handler();

    setupView();
  }

  /**
   * Can be called again to re-apply the current theme. The view tree and input wiring are built
   * only while backKeyLayout is null, but the theme, which input view is visible, the guide text
   * and the text colours are refreshed on every call.
   */
  public void setupView() {
    if (layoutParams == null) {
      createLayoutParams();
    }
    if (backKeyLayout == null) {
      backKeyLayout = (BackKeyRelativeLayout) LayoutInflater.from(context)
          .inflate(R.layout.layout_service_lock_view, null);
      backKeyLayout.setOnBackKeyListener(this);

      contentView = backKeyLayout.findViewById(R.id.rl_content);
      themeView = backKeyLayout.findViewById(R.id.iv_theme);
      appIconView = (ImageView) backKeyLayout.findViewById(R.id.iv_app_icon);
      appIconBigView = (ImageView) backKeyLayout.findViewById(R.id.iv_app_icon_big);
      appNameView = (TextView) backKeyLayout.findViewById(R.id.tv_app_name);
      guideView = (TextView) backKeyLayout.findViewById(R.id.tv_guide);
      adView = (NativeAdView) backKeyLayout.findViewById(R.id.nativeAdView);

      themeView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          FlurryAgent.logEvent("window_theme_click");
          Intent intent = new Intent(context, SetupPasswordActivity.class);
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
      });

      patternView = (LockPatternView) backKeyLayout.findViewById(R.id.lockPatternView);
      pinView = (LockPinView) backKeyLayout.findViewById(R.id.lockPinView);

      // Each verdict is passed on to the listener, and on failure whichever icon is on screen is
      // shaken.
      LockInputHandler inputHandler = new LockInputHandler(context, new LockInputHandler.UnlockCallback() {
        @Override public void onResult(boolean success) {
          if (success) {
            if (listener != null) listener.onUnlocked();
          } else {
            if (listener != null) listener.onUnlockFailed();

            // Shake the visible app icon on a wrong input
            if (appIconBigView.getVisibility() == View.VISIBLE) {
              // Shakes by a third of the icon width. For a 96 px icon the steps are 32, 0, -32 and
              // 0 px. Each pass takes 150 ms and repeats twice more, 450 ms in all.
              int x = appIconBigView.getWidth() / 3;
              ObjectAnimator animator =
                  ObjectAnimator.ofFloat(appIconBigView, "TranslationX", x, 0F, -x, 0F);
              animator.setDuration(150L);
              animator.setRepeatCount(2);
              animator.start();
            } else {
              int x2 = appIconView.getWidth() / 3;
              ObjectAnimator animator =
                  ObjectAnimator.ofFloat(appIconView, "TranslationX", x2, 0F, -x2, 0F);
              animator.setDuration(150L);
              animator.setRepeatCount(2);
              animator.start();
            }
          }
        }
      });
      inputHandler.attachPatternView(patternView);
      inputHandler.attachPinView(pinView);
    }

    // A null theme falls through to the PIN branch as a PinTheme built from null.
    theme = ThemeManager.getInstance().getCurrentTheme();
    Theme realTheme;
    // Theme type 200 is the pattern lock
    if (theme != null && theme.getThemeType() == 200) {
      realTheme = new PatternTheme(theme);
      patternView.setVisibility(View.VISIBLE);
      // INVISIBLE rather than GONE, so the hidden input view keeps its space in the layout.
      pinView.setVisibility(View.INVISIBLE);
      guideView.setText(R.string.draw_locker_pattern);
    } else {
      realTheme = new PinTheme(theme);
      patternView.setVisibility(View.INVISIBLE);
      pinView.setVisibility(View.VISIBLE);
      guideView.setText(R.string.input_four_pin);
    }
    realTheme.setThemeBackground(contentView);

    appNameView.setTextColor(realTheme.getTextColor());
    guideView.setTextColor(realTheme.getTextColor());
  }

  private void createLayoutParams() {
    layoutParams = new WindowManager.LayoutParams();
    // A system alert window is drawn over other apps, and adding it needs the overlay permission;
    // if addView throws, showLock prints the error.
    layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
    layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
    // These flags let the window cover the whole screen, and FLAG_ALLOW_LOCK_WHILE_SCREEN_ON lets
    // the device still lock normally while the window is shown.
    layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
    layoutParams.format = PixelFormat.TRANSLUCENT;
    // With no window animation, the view animations in animateHide are the only transition.
    layoutParams.windowAnimations = 0;
  }

  /**
   * Can be called while the lock is already shown: the window is added only when it is detached,
   * and the app details and visibilities are refreshed every time.
   */
  public void showLock(String packageName) {
    try {
      if (backKeyLayout != null) {
        if (!ViewCompat.isAttachedToWindow(backKeyLayout)) {
          // Clearing before adding keeps digits from an earlier attempt off the new lock.
          pinView.clear();
          windowManager.addView(backKeyLayout, layoutParams);
        }
      }
    } catch (Exception e) {
      // If the window cannot be added, the error is printed and the views below are still filled
      // in.
      e.printStackTrace();
    }
    try {
      PackageManager packageManager = context.getPackageManager();
      Bitmap iconBitmap = iconCache.get(packageName);
      // On a cache miss the icon is loaded and cached. The cast assumes a BitmapDrawable; any
      // other drawable throws into the catch below, and the icon and name from the last call stay.
      if (iconBitmap == null) {
        iconBitmap = ((BitmapDrawable) packageManager.getApplicationIcon(packageName)).getBitmap();
        iconCache.put(packageName, iconBitmap);
      }
      // The small icon and name are the default layout; the ad error handler below swaps them for
      // the big icon.
      appIconView.setVisibility(View.VISIBLE);
      appNameView.setVisibility(View.VISIBLE);
      appIconView.setImageBitmap(iconBitmap);
      appIconBigView.setImageBitmap(iconBitmap);
      String label =
          packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName,
              0)).toString();
      appNameView.setText(label);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Brings back the input view that the end of the hide animation made invisible.
    if (theme.getThemeType() == 200) {
      patternView.setVisibility(View.VISIBLE);
    } else {
      pinView.setVisibility(View.VISIBLE);
    }

    adView.setVisibility(View.VISIBLE);
    // If the ad fails, its space is hidden and the layout falls back to the big icon with the
    // guide text.
    AdManager.getInstance().notifyListener("", new AdListener() {
      @Override
      public void onError(Ad ad, AdError error) {
        if (adView != null) {
          adView.setVisibility(View.INVISIBLE);
          appIconView.setVisibility(View.INVISIBLE);
          appNameView.setVisibility(View.INVISIBLE);
          appIconBigView.setVisibility(View.VISIBLE);
          guideView.setVisibility(View.VISIBLE);
        }
      }
    });

    // Undoes the hiding done in animateHide.
    themeView.setVisibility(View.VISIBLE);
  }

  /**
   * Does nothing when the window is not attached. The ad, or else the big icon and guide, slides
   * up and fades; the visible input view slides down and fades; and the content fades out.
   * Removing the window waits for the downward slide to end.
   */
  public void animateHide() {
    if (backKeyLayout != null) {
      if (!ViewCompat.isAttachedToWindow(backKeyLayout)) {
        return;
      }
      if (fadeUpAnimation == null) {
        createAnimations();
      }
      // A visible ad means the small icon layout is in use, so the small icon and name are hidden
      // at once rather than animated.
      if (adView.getVisibility() == View.VISIBLE) {
        adView.startAnimation(fadeUpAnimation);
        appIconView.setVisibility(View.INVISIBLE);
        appNameView.setVisibility(View.INVISIBLE);
      } else {
        appIconBigView.startAnimation(fadeUpAnimation);
        guideView.startAnimation(fadeUpAnimation);
      }
      // isShown also checks the parent views, so whenever the pattern view is not on screen the
      // PIN view gets the animation.
      if (patternView.isShown()) {
        patternView.startAnimation(fadeDownAnimation);
      } else {
        pinView.startAnimation(fadeDownAnimation);
      }
      contentView.startAnimation(fadeOutAnimation);
      themeView.setVisibility(View.INVISIBLE);
    }
  }

  public void dismiss() {
    // The ad is dropped before the hide animation starts.
    AdManager.getInstance().removeAd("");
    animateHide();

    // An attached lock window is still removed through both when the hide animation ends.
    if (backKeyLayout != null && !ViewCompat.isAttachedToWindow(backKeyLayout)) {
      // Dropping the detached layout means a later setupView inflates a new one.
      backKeyLayout = null;
      windowManager = null;
    }
  }

  public void setTactileFeedback(boolean enabled) {
    if (patternView != null) {
      patternView.setTactileFeedbackEnabled(enabled);
    }
    if (pinView != null) {
      pinView.setTactileFeedbackEnabled(enabled);
    }
  }

  /**
   * Only the pattern view has a stealth mode; the PIN view is left as it is.
   */
  public void setStealthMode(boolean enabled) {
    if (patternView != null) {
      patternView.setInStealthMode(enabled);
    }
  }

  /**
   * The upward set moves each view by 30% of its own height while fading over 400 ms with
   * deceleration, and the downward set does the same in the other direction. The content fade runs
   * 420 ms, a little longer than both.
   */
  private void createAnimations() {
    fadeUpAnimation = new AnimationSet(true);
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0F);
    TranslateAnimation translateAnimation =
        new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F,
            Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, -0.3F);
    fadeUpAnimation.addAnimation(alphaAnimation);
    fadeUpAnimation.addAnimation(translateAnimation);
    fadeUpAnimation.setDuration(400L);
    fadeUpAnimation.setInterpolator(new DecelerateInterpolator());

    fadeDownAnimation = new AnimationSet(true);
    alphaAnimation = new AlphaAnimation(1.0F, 0F);
    translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0F,
        Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
        0.3F);
    fadeDownAnimation.addAnimation(alphaAnimation);
    fadeDownAnimation.addAnimation(translateAnimation);
    fadeDownAnimation.setInterpolator(new DecelerateInterpolator());
    fadeDownAnimation.setDuration(400L);
    fadeDownAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override public void onAnimationStart(Animation animation) {
      }

      // The window is removed only from here, so the downward animation must reach its end for the
      // lock to leave the screen.
      @Override public void onAnimationEnd(Animation animation) {
        adView.setVisibility(View.INVISIBLE);
        appIconBigView.setVisibility(View.INVISIBLE);
        guideView.setVisibility(View.INVISIBLE);

        if (theme.getThemeType() == 200) {
          patternView.setVisibility(View.INVISIBLE);
        } else {
          pinView.setVisibility(View.INVISIBLE);
        }

        // Removal is posted rather than done inside the callback, so the animation pass finishes
        // before the view is detached. A failure, such as a view already removed, is printed.
        handler.post(new Runnable() {
          @Override public void run() {
            try {
              windowManager.removeView(backKeyLayout);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        });
      }

      @Override public void onAnimationRepeat(Animation animation) {
      }
    });

    fadeOutAnimation = new AlphaAnimation(1.0F, 0F);
    fadeOutAnimation.setDuration(420L);
  }

  /**
   * With the back key enabled, or with no layout, the user is sent to the home screen and a local
   * "intent_lock_action_home" broadcast tells the rest of the app. When the key is disabled, this
   * press only re-enables it, so the next press goes home.
   */
  @Override public void onBackKeyPressed() {
    if (backKeyLayout == null || !backKeyLayout.isBackKeyDisabled()) {
      try {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(intent);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_lock_action_home"));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      backKeyLayout.setDisableBackKey(false);
    }
  }

  /**
   * Receives the verdict of each unlock attempt made on the overlay.
   */
  public interface LockOverlayListener {
    void onUnlocked();

    void onUnlockFailed();
  }
}
