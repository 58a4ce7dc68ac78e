/*
 * A RelativeLayout that takes the back key for itself whenever a listener is set, calling the
 * listener once per press. With no listener, back keys go through the normal dispatch to children.
 */
package com.beldezo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * Hands the back key to its listener, which is told on key up. The disabled flag is only kept
 * here; the listener decides what it means.
 */
public class BackKeyRelativeLayout extends RelativeLayout {

	private BackKeyListener listener;
	private boolean backKeyDisabled;

	public BackKeyRelativeLayout(Context context) {
		super(context);
	}

	public BackKeyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Taking the key in dispatchKeyEvent means children and the usual onKeyDown path never see
		// back while a listener is set.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && listener != null) {
			// The down event is consumed too, so nothing else sees half a key press.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				listener.onBackKeyPressed();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	public void setOnBackKeyListener(BackKeyListener l) {
		listener = l;
	}

	public boolean isBackKeyDisabled() {
		return backKeyDisabled;
	}

	/**
	 * Only stored: dispatchKeyEvent never reads it, so back is taken whatever this flag says.
	 */
	public void setDisableBackKey(boolean disabled) {
		backKeyDisabled = disabled;
	}

	public interface BackKeyListener {
		void onBackKeyPressed();
	}
}
