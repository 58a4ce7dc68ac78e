/*
 * A swipe-to-dismiss container that takes over rightward horizontal drags and moves its content by
 * scrolling, driven by a Scroller. Gesture callbacks start scrolls, and computeScroll applies them
 * frame by frame. On release or fling, the content either snaps back or slides fully off to the
 * right. When a finished animation leaves shouldFinish set, the activity given to
 * setLockScreenActivity is finished. The flags isSnapping, flinging and shouldFinish are shared by
 * the touch handlers, ScrollListener and computeScroll.
 */
package com.beldezo.app.view;

import android.content.Context;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.beldezo.app.LockScreenActivity;

public class ScreenLockLayout extends LinearLayout {

	private Scroller scroller;
	private LockScreenActivity lockActivity;
	
	private GestureDetectorCompat gestureDetector;

	private float downX;
	private float downY;

	/**
	 * Never reset, so the 23-pixel jump in onScroll happens only on the first scroll in this
	 * view's lifetime.
	 */
	private boolean firstScroll = true;
	
	public ScreenLockLayout(Context ctx,AttributeSet attrs,int arg){
		super(ctx, attrs, arg);
		init(ctx);
	}

	public ScreenLockLayout(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}

	public ScreenLockLayout(Context ctx) {
		super(ctx);
		init(ctx);
	}
	
	private void init(Context context){
		
		scroller = new Scroller(context);
		gestureDetector = new GestureDetectorCompat(context,new ScrollListener());
		
	}
	
	public void setLockScreenActivity(LockScreenActivity ac){
		lockActivity = ac;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			// Any running animation is stopped, so a new touch grabs the content where it is.
			isSnapping = false;
			flinging = false;
			scroller.forceFinished(true);

			downX = event.getX();
			downY = event.getY();

			break;
		case MotionEvent.ACTION_MOVE:

			float upX = event.getX();
			float upY = event.getY();

			float dx = downX - upX;
			float dy = downY - upY;
			
			// take over horizontal swipes to the right
			if (Math.abs(dx) > Math.abs(dy) && dx < -20) {
				
				
				return true;
			}

			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(event);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		gestureDetector.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:

			// A fling has already started its own animation, so snapping here would override it.
			if (!flinging) {
				snapToEdge();
			}
			
			break;
		}
		return true;
	}

	private boolean shouldFinish;
	private boolean isSnapping;
	private boolean flinging;

	private void snapToEdge() {

		int scrollX = getScrollX();
		int width = getWidth();
		
		isSnapping = true;


		// For example, with width 900 the threshold is 300: scrollX -200 scrolls back to 0, while
		// -400 scrolls by -500 to -900 and then finishes the activity.
		int edge = width / 3;
		if (Math.abs(scrollX) < edge) {

			shouldFinish = false;
			
			scroller.startScroll(scrollX, 0, -scrollX, 0);
			
		} else {

			shouldFinish = true;
			
			if (scrollX < 0) {

				scroller.startScroll(scrollX, 0, -(width - Math.abs(scrollX)), 0);

			} else {

				scroller.startScroll(scrollX, 0, (width - scrollX), 0);
			}
		}

		invalidate();

	}

	@Override
	public void computeScroll() {

		if (scroller.computeScrollOffset()) {

			// Snap and fling scrolls animate frame by frame; drag scrolls jump straight to their
			// final position.
			if (isSnapping) {

				scrollTo(scroller.getCurrX(), scroller.getCurrY());

			} else {

				scrollTo(scroller.getFinalX(), 0);
			}
			postInvalidate();
		}else{
			
			// This runs on every idle computeScroll, so the finish depends only on shouldFinish
			// and on an activity having been set.
			if(shouldFinish&&lockActivity!=null){
				lockActivity.finish();
			}
			
		}

		super.computeScroll();
	}
	

	class ScrollListener extends GestureDetector.SimpleOnGestureListener {

		

		@Override
		public boolean onDown(MotionEvent e) {
			isSnapping = false;
			flinging = false;
			scroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {

			flinging = true;

			int width = getWidth() - Math.abs(getScrollX());

			// A rightward fling faster than 2700 pixels per second slides the remaining width off
			// within 300 ms; slower flings fall back to snapToEdge.
			if (velocityX > 2700) {

				isSnapping = true;

				shouldFinish = true;
				
				scroller.startScroll(getScrollX(), getScrollY(), -width,
						getScrollY(), 300);
				invalidate();
			} else {
				snapToEdge();
			}

			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			flinging = false;
			if(firstScroll){
				
				startScrollX(-23, 0);
				firstScroll = false;
			}else{
				
				// distanceX is positive when the finger moves left, so only deltas that keep
				// scrollX below zero apply; the content cannot be dragged left of its resting
				// position.
				if (!(getScrollX() + distanceX >= 0f)) {
					startScrollX((int)distanceX,0);
				}
				
			}

			return true;
		}

	}
	
	private void startScrollX(int dx, int dy) {
        scroller.startScroll(getScrollX(), getScrollY(), dx, getScrollY());
        invalidate();
    }

}
