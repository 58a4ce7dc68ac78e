/*
 * Checks lock input against stored secrets. Once a view is attached, it reports finished input
 * here. The input is hashed with Md5Util and compared with the stored pattern or PIN value from
 * AppLockerPrefs, and the match result goes to the UnlockCallback. Each view is reset after every
 * attempt, so the next attempt starts empty.
 */
package com.beldezo.app.core;

import android.content.Context;

import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.Md5Util;
import com.beldezo.app.view.LockPatternView;
import com.beldezo.app.view.LockPinView;

import java.util.List;

public class LockInputHandler
  implements LockPatternView.PatternListener, LockPinView.OnPinListener {
  private UnlockCallback listener;

  private LockPatternView patternView;
  private LockPinView pinView;
  private Context context;

  public LockInputHandler(Context context, UnlockCallback listener) {
    this.context = context;
    this.listener = listener;
  }

  /**
   * A null view is ignored, and any earlier view stays attached with its listener.
   */
  public void attachPatternView(LockPatternView v) {
    if (v != null) {
      this.patternView = v;
      patternView.setOnPatternListener(this);
    }
  }

  public void attachPinView(LockPinView v) {
    if (v != null) {
      this.pinView = v;
      pinView.setOnPinListener(this);
    }
  }

  @Override public void onPatternStarted() {

  }

  @Override public void onPatternCleared() {

  }

  @Override public void onPatternCellAdded(List<LockPatternView.PatternCell> pattern) {

  }

  @Override public void onPatternDetected(List<LockPatternView.PatternCell> pattern) {
    // The pattern is turned into a string before hashing, so the stored value only matches if it
    // was built the same way.
    String encoded = Md5Util.md5(LockPatternView.patternToString(pattern));
    if (listener != null) {
      listener.onResult(encoded.equals(AppLockerPrefs.getPatternPassword(context)));
    }
    // The pattern is cleared whether the check passed or failed, so a pattern attempt needs
    // attachPatternView to have been called first.
    patternView.clearPattern();
  }

  @Override public void onPinComplete(String input) {
    String encoded = Md5Util.md5(input);
    if (listener != null) {
      listener.onResult(encoded.equals(AppLockerPrefs.getPinPassword(context)));
    }
    // Clearing waits 120 ms, so the last digit stays visible briefly before the PIN view empties.
    pinView.postDelayed(new Runnable() {
      @Override public void run() {
        pinView.clear();
      }
    }, 120L);
  }

  @Override public void onPinCleared() {

  }

  public interface UnlockCallback {
    void onResult(boolean success);
  }

}
