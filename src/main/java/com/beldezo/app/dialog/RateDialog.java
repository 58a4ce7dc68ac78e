/*
 * Rating prompt that first plays a demo: a hand image slides in while a ValueAnimator sweeps the
 * star bar from one to five stars twice, then both reset. After the demo, a rating of at least one
 * star enables the rate button; submitting routes four or five stars to FeedbackHelper.rateApp and
 * lower ratings to sendFeedback, logs to Flurry, marks the app rated and dismisses.
 */
package com.beldezo.app.dialog;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.alpha.applock.lite.R;
import com.beldezo.app.util.AppLockerPrefs;
import com.beldezo.app.util.FeedbackHelper;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class RateDialog extends Dialog implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener, View.OnClickListener, View.OnTouchListener, MaterialRatingBar.OnRatingChangeListener {
    private Context context;
    /**
     * Whole stars chosen by the user; stays 0 until a rating change arrives outside the demo
     * animation.
     */
    private int rating;
    private View handView;
    private MaterialRatingBar ratingBar;
    private TextView rateButton;
    private ValueAnimator animator;

    public RateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_rate);
        setCanceledOnTouchOutside(false);

        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(this);
        rateButton = (TextView) findViewById(R.id.tv_rate);
        rateButton.setOnClickListener(this);
        // Disabled until onRatingChanged sees at least one star, so submit can't fire with no
        // rating.
        rateButton.setClickable(false);
        handView = findViewById(R.id.iv_hand);
        ratingBar = (MaterialRatingBar) findViewById(R.id.ratingBar);
        ratingBar.setOnRatingChangeListener(this);


        ratingBar.setOnTouchListener(this);

        // Slides the hand from one parent width to the left back to its place, 1400 ms per run,
        // played twice through one repeat.
        TranslateAnimation handAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        handAnimation.setRepeatCount(1);
        handAnimation.setRepeatMode(Animation.RESTART);
        handAnimation.setDuration(1400);
        handView.startAnimation(handAnimation);

        // Animates an int from 0 to 10 over 1400 ms, repeated once after a 120 ms start delay;
        // onAnimationUpdate turns each value into a star count.
        animator = ValueAnimator.ofInt(10);
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(1400);
        animator.addUpdateListener(this);
        animator.setStartDelay(120);
        animator.addListener(this);
        animator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                HashMap<String, String> eventData = new HashMap<>();
                eventData.put("ClickAction", "Close");
                FlurryAgent.logEvent("RateDialog", eventData);
                dismiss();
                break;
            case R.id.tv_rate:
                submitRating();
                break;
        }
    }

    private void submitRating() {
        FlurryAgent.logEvent("Dialog_Rate");
        // Four or five stars take the rating path, one to three take feedback; either way the app
        // is then marked rated.
        if (rating >= 4) {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("ClickAction", "Rate");
            FlurryAgent.logEvent("RateDialog", eventData);
            FeedbackHelper.rateApp(context);
        } else {
            HashMap<String, String> eventData = new HashMap<>();
            eventData.put("ClickAction", "Feedback");
            FlurryAgent.logEvent("RateDialog", eventData);
            FeedbackHelper.sendFeedback(context);
        }
        AppLockerPrefs.setHasRated(context,true);
        dismiss();
    }

    @Override
    public void onRatingChanged(MaterialRatingBar materialRatingBar, float ratingValue) {
        // Changes arriving while the animator runs, such as any caused by the demo's own setRating
        // calls, are ignored, so the demo neither sets rating nor enables the button.
        if (!animator.isRunning()) {
            // Casting truncates, so a fractional value such as 3.5 would count as 3.
            this.rating = (int) ratingValue;
            if (rating < 1) {
                rateButton.setClickable(false);
                rateButton.setTextColor(context.getResources().getColor(R.color.disable));
                rateButton.setBackgroundResource(R.color.cancel);
            } else {
                rateButton.setClickable(true);
                rateButton.setTextColor(context.getResources().getColor(R.color.white));
                rateButton.setBackgroundResource(R.color.accent);
            }

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the touch is not consumed and the rating bar still handles it.
        return false;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // Maps 0..10 onto stars in steps of two: 0-2 gives 1, 3-4 gives 2, up to 9-10 giving 5;
        // e.g. value 7 shows 4 stars.
        if (value <= 2) {
            ratingBar.setRating(1);
        } else if (value <= 4) {
            ratingBar.setRating(2);
        } else if (value <= 6) {
            ratingBar.setRating(3);
        } else if (value <= 8) {
            ratingBar.setRating(4);
        } else {
            ratingBar.setRating(5);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // After the demo the hand is hidden and the bar cleared so the user starts from zero.
        handView.setVisibility(View.INVISIBLE);
        ratingBar.setRating(0);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled demo is cleaned up the same way as a finished one.
        handView.setVisibility(View.INVISIBLE);
        ratingBar.setRating(0);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
