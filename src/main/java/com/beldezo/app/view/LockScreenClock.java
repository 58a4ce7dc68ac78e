/*
 * A vertical clock panel showing 24-hour time, weekday name and month/day date in three text views
 * from an inflated layout. A Runnable re-reads the calendar, updates the text and reposts itself
 * on a Handler every ten seconds. The loop starts from the constructor, and stop removes the
 * pending repost so the ticking ends.
 */
package com.beldezo.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alpha.applock.lite.R;

import java.util.Calendar;
import java.util.Locale;

public class LockScreenClock extends LinearLayout {

	/**
	 * Bound to the looper of the thread that builds the view, so each tick, and every setText,
	 * runs on that thread.
	 */
	private final Handler handler = new Handler();
	
	private TextView timeView;
	private TextView weekView;
	private TextView dateView;

	public LockScreenClock(Context context) {
		super(context);
		init(context);
	}

	public LockScreenClock(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);

	}

	private void init(Context context) {

		setOrientation(VERTICAL);

		LayoutInflater.from(context).inflate(R.layout.layout_lock_screen_clock,
				this);
		timeView = (TextView)findViewById(R.id.tv_time);
		weekView = (TextView)findViewById(R.id.tv_week);
		dateView = (TextView)findViewById(R.id.tv_date);

		start();
	}

	private Calendar calendar;
	private final Runnable tickRunnable = new Runnable() {

		@Override
		public void run() {

			calendar = Calendar.getInstance();

			// Long weekday name in the device's default locale; a trailing comma is added when it
			// is shown.
			String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
					Calendar.LONG, Locale.getDefault());

			// Zero-padded 24-hour time; 9:05 pm shows as "21:05".
			timeView.setText(String.format("%02d:%02d",
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE)));
            weekView.setText(day + ", ");
            // Calendar.MONTH counts from 0, hence the +1; 7 March shows as "03/07", month first.
            dateView.setText(String.format("%02d/%02d",
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DATE)));
            
            // A ten-second period means a minute change can show up to ten seconds late.
            handler.postDelayed(this, 1000 * 10);
		}

	};
	
	public void start(){
		
		handler.post(tickRunnable);
		
	}
	
	/**
	 * Removes every pending post of the runnable; without it the self-reposting loop keeps
	 * running.
	 */
	public void stop(){
		handler.removeCallbacks(tickRunnable);
	}

}
