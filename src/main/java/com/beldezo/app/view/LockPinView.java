/*
 * A four-digit PIN pad that inflates its dot row and eleven image buttons (digits 0–9 plus
 * delete), then measures and positions them itself as a phone-style 3×4 grid under the centred
 * dots. All sizes come from a PinTheme built in applyTheme; until a theme is set, the view
 * measures to 0×0 and skips layout. Clicks go through onClick to addDigit or removeDigit, which
 * fill or clear slots of pinDigits, toggle the matching dot's enabled state and notify the
 * OnPinListener. The view arrays are filled in onFinishInflate, so applyTheme, layout and clicks
 * all rely on that having run first.
 */
package com.beldezo.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alpha.applock.lite.R;
import com.beldezo.app.theme.PinTheme;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.AppLockerPrefs;

public class LockPinView extends ViewGroup implements View.OnClickListener {

	/**
	 * Looked up by id in onFinishInflate. Its measured width and height centre the dots and set
	 * the top offset of the key grid.
	 */
	private LinearLayout dotsContainer;

	/**
	 * Slot i holds the i-th entered digit, and -1 marks an empty slot. Slots fill from index 0,
	 * and the array length of 4 fixes the PIN length.
	 */
	private int[] pinDigits = new int[] { -1, -1, -1, -1 };

	/**
	 * Indexed by digit value, so numberButtons[i] is the key for digit i; applyTheme relies on
	 * this when it asks for drawable key ""+i.
	 */
	private ImageButton[] numberButtons = new ImageButton[10];
	private ImageView[] dotViews = new ImageView[4];
	private ImageButton deleteButton;

	private OnPinListener listener;
	private PinTheme theme;

	public LockPinView(Context context) {
		this(context, null);
	}

	public LockPinView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {

		LayoutInflater.from(getContext()).inflate(R.layout.layout_lock_pin,
				this, true);
		// Field initializers run before this constructor body, so this preference value replaces
		// the false set where the field is declared.
		hapticEnabled = AppLockerPrefs.isVibrate(getContext());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// With no theme there are no key sizes, so the view takes no space.
		if (theme == null) {
			setMeasuredDimension(0, 0);
		} else {
			

			final int count = getChildCount();

			for (int i = 0; i < count; i++) {
				
				View view = getChildAt(i);
				
				// Keys are forced to an exact keySize square; the other children, such as the dot
				// row, get the parent's specs so they can report their natural size.
				if(view instanceof ImageButton){
					view.measure(getKeyMeasureSpec(), getKeyMeasureSpec());
				}else{
					view.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
			
			// The view's own size comes only from the theme and the dot row, and the incoming
			// specs are ignored.
			int w = getExactWidth();
			int h = getExactHeight();
			setMeasuredDimension(w, h);

		}
		
		
	}
	
	private int getExactWidth(){
		// Three keys and two gaps; for example, keySize 100 and hKeyMargin 20 give 340.
		int w = (int)(theme.getKeySize()*3+theme.gethKeyMargin()*2);
		
		return w;
	}
	
	private int getExactHeight(){
		
		int dotCHeight = 0;
		
		int count = getChildCount();
		for(int i=0;i<count;i++){
			
			View view = getChildAt(i);
			
			// Only LinearLayout children count, so the image buttons are excluded and the dot row
			// supplies this height.
			if(view instanceof LinearLayout){
				
				dotCHeight+=view.getMeasuredHeight();
			}
			
		}
		
		// Four key rows, three gaps between them and one gap below the dots; for example, keySize
		// 100, vKeyMargin 20 and keyDotMargin 30 give 490 plus the dot row height.
		int keyH = (int)(theme.getKeySize()*4+theme.getvKeyMargin()*3+theme.getKeyDotMargin());
		
		return dotCHeight+keyH;
	}

	private int getKeyMeasureSpec() {
		return MeasureSpec.makeMeasureSpec((int) theme.getKeySize(),
				MeasureSpec.EXACTLY);
	}




	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		if(theme==null)return;
		
		
		// Centres the dot row; if the row is wider than the view, this goes negative and the row
		// overhangs both sides.
		int dotsLeft = (getMeasuredWidth() - dotsContainer.getMeasuredWidth()) /2;
		Log.i("onLayout", "dotsLeft: "+dotsLeft+" MeasuredWidth:"+getMeasuredWidth()+" mDotsContainer.getMeasuredWidth():"+dotsContainer.getMeasuredWidth());
		dotsContainer.layout(dotsLeft, 0, dotsLeft
				+ dotsContainer.getMeasuredWidth(),
				dotsContainer.getMeasuredHeight());

		int leftOffset = 0;

		// The first key row starts below the dot row plus the theme's dot-to-key gap.
		int vOffSet = (int)(dotsContainer.getMeasuredHeight()+theme.getKeyDotMargin());
		
		int t1 = vOffSet;
		int b1 = (int) (vOffSet+theme.getKeySize());
		
		int t2 = (int) (b1 + theme.getvKeyMargin());
		int b2 = (int) (t2+theme.getKeySize());
		
		int t3 = (int) (b2 + theme.getvKeyMargin());
		int b3 = (int) (t3+theme.getKeySize());
		
		int t4 = (int) (b3 + theme.getvKeyMargin());
		int b4 = (int) (t4+theme.getKeySize());
		
		
		// Column edges use the same arithmetic as getExactWidth; with keySize 100 and margin 20
		// the columns span 0–100, 120–220 and 240–340.
		leftOffset = 0;
		int r1 = (int) (leftOffset+theme.getKeySize());
		
		leftOffset = (int) (r1+theme.gethKeyMargin());
		int l2 = leftOffset;
		int r2 = (int) (leftOffset+theme.getKeySize());
		
		leftOffset = (int) (r2+theme.gethKeyMargin());
		int l3 = leftOffset;
		int r3 = (int) (leftOffset+theme.getKeySize());
		
		
		numberButtons[1].layout(0, t1, r1, b1);
		numberButtons[2].layout(l2, t1, r2, b1);
		numberButtons[3].layout(l3, t1, r3, b1);
		
		numberButtons[4].layout(0, t2, r1, b2);
		numberButtons[5].layout(l2, t2, r2, b2);
		numberButtons[6].layout(l3, t2, r3, b2);
		
		numberButtons[7].layout(0, t3, r1, b3);
		numberButtons[8].layout(l2, t3, r2, b3);
		numberButtons[9].layout(l3, t3, r3, b3);
		
		
		// The bottom row leaves its left cell empty, puts 0 in the middle and delete on the right.
		numberButtons[0].layout(l2, t4, r2, b4);
		deleteButton.layout(l3, t4, r3, b4);
		
	}



	@Override
	protected void onFinishInflate() {

		
		dotsContainer = (LinearLayout) findViewById(R.id.ll_pin_dots);

		dotViews[0] = (ImageView) findViewById(R.id.iv_dot_0);
		dotViews[1] = (ImageView) findViewById(R.id.iv_dot_1);
		dotViews[2] = (ImageView) findViewById(R.id.iv_dot_2);
		dotViews[3] = (ImageView) findViewById(R.id.iv_dot_3);

		// A dot's enabled state mirrors whether its pinDigits slot is filled, so every dot starts
		// disabled.
		dotViews[0].setEnabled(false);
		dotViews[1].setEnabled(false);
		dotViews[2].setEnabled(false);
		dotViews[3].setEnabled(false);

		numberButtons[0] = (ImageButton) findViewById(R.id.iv_num_0);
		numberButtons[1] = (ImageButton) findViewById(R.id.iv_num_1);
		numberButtons[2] = (ImageButton) findViewById(R.id.iv_num_2);
		numberButtons[3] = (ImageButton) findViewById(R.id.iv_num_3);
		numberButtons[4] = (ImageButton) findViewById(R.id.iv_num_4);
		numberButtons[5] = (ImageButton) findViewById(R.id.iv_num_5);
		numberButtons[6] = (ImageButton) findViewById(R.id.iv_num_6);
		numberButtons[7] = (ImageButton) findViewById(R.id.iv_num_7);
		numberButtons[8] = (ImageButton) findViewById(R.id.iv_num_8);
		numberButtons[9] = (ImageButton) findViewById(R.id.iv_num_9);
		deleteButton = (ImageButton) findViewById(R.id.iv_del);

		numberButtons[0].setOnClickListener(this);
		numberButtons[1].setOnClickListener(this);
		numberButtons[2].setOnClickListener(this);
		numberButtons[3].setOnClickListener(this);
		numberButtons[4].setOnClickListener(this);
		numberButtons[5].setOnClickListener(this);
		numberButtons[6].setOnClickListener(this);
		numberButtons[7].setOnClickListener(this);
		numberButtons[8].setOnClickListener(this);
		numberButtons[9].setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		
		Theme theme = ThemeManager.getInstance().getCurrentTheme();
		// The current theme is applied at inflate time only when its type is 100; otherwise the
		// view stays 0×0 until applyTheme is called.
		if(theme!=null&&theme.getThemeType()==100){
			applyTheme(theme);
		}
		
	}
	
	/**
	 * Overrides the preference read in init.
	 */
	public void setTactileFeedbackEnabled(boolean enabled){
		hapticEnabled = enabled;
	}

	private boolean hapticEnabled = false;
	
	@Override
	public void onClick(View v) {
		
		
		// Ids outside the keys fall through to default but still trigger haptic feedback below.
		switch (v.getId()) {
		case R.id.iv_num_0:
			addDigit(0);
			break;
		case R.id.iv_num_1:
			addDigit(1);
			break;
		case R.id.iv_num_2:
			addDigit(2);
			break;
		case R.id.iv_num_3:
			addDigit(3);
			break;
		case R.id.iv_num_4:
			addDigit(4);
			break;
		case R.id.iv_num_5:
			addDigit(5);
			break;
		case R.id.iv_num_6:
			addDigit(6);
			break;
		case R.id.iv_num_7:
			addDigit(7);
			break;
		case R.id.iv_num_8:
			addDigit(8);
			break;
		case R.id.iv_num_9:
			addDigit(9);
			break;
		case R.id.iv_del:
			removeDigit();
			break;

		default:
			break;
		}
		
		if(hapticEnabled){
			// These flags make the feedback play even when the view's or the system's haptic
			// setting is off.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		
		
	}

	private void addDigit(int input) {
		
		Log.i("LockPinView", "input");
		
		// Fills the first empty slot. When all four are full no slot matches, and the digit is
		// dropped.
		for (int i = 0; i < pinDigits.length; i++) {

			if (pinDigits[i] < 0) {

				pinDigits[i] = input;
				
				dotViews[i].setEnabled(true);
				
				// Fires only when slot 3 is filled; for taps 1, 2, 3, 4 the listener gets "1234".
				// The slots stay filled afterwards, so the caller must call clear to accept a new
				// PIN.
				if(listener!=null&&i==pinDigits.length-1){
					listener.onPinComplete(getPinString());
				}
				break;
			}
		}
	}

	private void removeDigit() {

		// Clears the last filled slot; with nothing entered the loop finds nothing and does
		// nothing.
		for (int i = pinDigits.length - 1; i >= 0; i--) {

			if (pinDigits[i] > -1) {

				pinDigits[i] = -1;
				
				dotViews[i].setEnabled(false);
				
				// Fires only when slot 0 is cleared, that is, when the PIN has just become empty.
				if(listener!=null&&i==0){
					listener.onPinCleared();
				}
				break;
			}

		}

	}

	/**
	 * Resets every slot and dot without notifying the listener.
	 */
	public void clear() {

		for (int i = 0; i < pinDigits.length; i++) {

			pinDigits[i] = -1;
			dotViews[i].setEnabled(false);
		}
	}
	
	public void setOnPinListener(OnPinListener l){
		listener = l;
	}
	
	/**
	 * Each digit appends one character, so a full PIN gives a four-character string; it is only
	 * called when every slot is filled, so no -1 is appended.
	 */
	private String getPinString(){
		
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < pinDigits.length; i++) {
			builder.append(pinDigits[i]);
		}
		return builder.toString();
	}
	
	public void applyTheme(Theme base){
		
		if(base!=null){
			// Each call builds a new PinTheme, and drawables are looked up by digit string, "dot"
			// or "del".
			theme = new PinTheme(base);
			
			for(int i=0;i<numberButtons.length;i++){
				theme.setDrawable(numberButtons[i], ""+i);
			}
			for(int i=0;i<dotViews.length;i++){
				theme.setDrawable(dotViews[i], "dot");
			}
			theme.setDrawable(deleteButton, "del");
			
			// One params object is shared by all four dots; it is created when the first dot has
			// none, and the theme's dot size and side margins are then applied to it.
			LinearLayout.LayoutParams dotLayoutParam = (LinearLayout.LayoutParams)dotViews[0].getLayoutParams();
			if(dotLayoutParam==null){
				dotLayoutParam= new LinearLayout.LayoutParams((int)theme.getDotSize(),(int)theme.getDotSize());
			}
			dotLayoutParam.width = (int)theme.getDotSize();
			dotLayoutParam.height = (int)theme.getDotSize();
			dotLayoutParam.leftMargin = (int)theme.getDotMargin();
			dotLayoutParam.rightMargin = (int)theme.getDotMargin();
			dotViews[0].setLayoutParams(dotLayoutParam);
			dotViews[1].setLayoutParams(dotLayoutParam);
			dotViews[2].setLayoutParams(dotLayoutParam);
			dotViews[3].setLayoutParams(dotLayoutParam);
			
			// Needed so onMeasure and onLayout run again with the new theme sizes.
			requestLayout();
			
		}
		
	}
	
	
	/**
	 * onPinComplete receives the full PIN string; onPinCleared fires when the last digit is
	 * deleted.
	 */
	public static interface OnPinListener{
		public void onPinComplete(String pin);
		public void onPinCleared();
	}

}
