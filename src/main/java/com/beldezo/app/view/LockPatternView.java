/*
 * Draws a 3x3 pad and turns a drag into an ordered list of cells, telling the listener when a
 * pattern starts, grows, ends as the finger lifts, or is cancelled. Touch handling fills two
 * structures in step: the ordered pattern list, and the selected array indexed by row*3+column,
 * which keeps any cell from being taken twice. onDraw reads both, plus the last touch point while
 * a finger is down. Theme art is loaded on attach, while the vibrate and stealth settings are read
 * once at construction and change afterwards only through the setters.
 */
package com.beldezo.app.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.beldezo.app.theme.PatternTheme;
import com.beldezo.app.theme.Theme;
import com.beldezo.app.theme.ThemeManager;
import com.beldezo.app.util.AppLockerPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 pattern pad. Cell i is at row i/3 and column i%3 of three equal rows and columns, and the
 * finger hits it within a third of the cell size from its centre. The pattern stays drawn after
 * the finger lifts until clearPattern or the next touch.
 */
public class LockPatternView extends View {

	private final List<PatternCell> pattern = new ArrayList<PatternCell>();
	/**
	 * selected[i] is true exactly when cell i is in pattern; the two are always filled and cleared
	 * together.
	 */
	private final boolean[] selected = new boolean[9];

	private PatternListener listener;
	private boolean hapticEnabled;
	private boolean stealthMode;

	/** True while a finger is down, so the path runs on to the finger. */
	private boolean drawing;
	/**
	 * The last touch point, updated on every event; onDraw ends the live segment of the path here.
	 */
	private float touchX;
	private float touchY;

	private Bitmap dotBitmap;
	private Bitmap selectedBitmap;
	/**
	 * These defaults are used when no theme is current or the theme has no bitmaps.
	 */
	private int dotColor = Color.WHITE;
	private int pathColor = Color.WHITE;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Path path = new Path();
	private final RectF rect = new RectF();

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Read once here; later preference changes reach this view only through the setters.
		hapticEnabled = AppLockerPrefs.isVibrate(context);
		stealthMode = AppLockerPrefs.isStealthMode(context);
	}

	/**
	 * The theme is read each time the view is attached, so a reused overlay picks up a switch.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Theme current = ThemeManager.getInstance().getCurrentTheme();
		if (current != null) {
			PatternTheme theme = new PatternTheme(current);
			dotBitmap = theme.getDotBitmap();
			selectedBitmap = theme.getSelectedBitmap();
			dotColor = theme.getDotColor();
			pathColor = theme.getPathColor();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A 280dp default, e.g. 840 px at density 3, used only for a dimension whose spec is
		// UNSPECIFIED.
		int def = (int) (280 * getResources().getDisplayMetrics().density);
		// The view is always square, at the smaller of the two resolved sizes, e.g. exactly 1080
		// wide and at most 1500 tall gives 1080x1080.
		int size = Math.min(resolve(widthMeasureSpec, def), resolve(heightMeasureSpec, def));
		setMeasuredDimension(size, size);
	}

	private static int resolve(int spec, int def) {
		// For EXACTLY and AT_MOST specs the size offered is taken whole.
		return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? def : MeasureSpec.getSize(spec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Width and height are split separately. onMeasure makes them equal, but a parent that
		// lays the view out differently would make the cells rectangular.
		float cw = getWidth() / 3f;
		float ch = getHeight() / 3f;
		// Half the smaller cell side sizes each dot's box, the stroke width (half/8) and the plain
		// dot radii.
		float half = Math.min(cw, ch) / 2;
		boolean show = !stealthMode;

		// Stealth mode skips the path entirely; the dots are still drawn, all unselected.
		if (show && !pattern.isEmpty()) {
			// rewind empties the path but keeps its storage, so the same Path is reused on every
			// frame.
			path.rewind();
			for (int k = 0; k < pattern.size(); k++) {
				PatternCell c = pattern.get(k);
				float x = (c.column + 0.5f) * cw;
				float y = (c.row + 0.5f) * ch;
				if (k == 0) {
					path.moveTo(x, y);
				} else {
					path.lineTo(x, y);
				}
			}
			// While the finger is down, the path runs on from the last cell to the finger.
			if (drawing) {
				path.lineTo(touchX, touchY);
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(half / 8);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(pathColor);
			canvas.drawPath(path, paint);
		}

		paint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < 9; i++) {
			// In stealth mode every cell draws as unselected, so nothing of the pattern shows.
			boolean on = show && selected[i];
			float x = (i % 3 + 0.5f) * cw;
			float y = (i / 3 + 0.5f) * ch;
			Bitmap b = on ? selectedBitmap : dotBitmap;
			if (b != null) {
				rect.set(x - half, y - half, x + half, y + half);
				// setColor in the other branch also sets alpha, so a translucent path color would
				// otherwise fade the next bitmap; this keeps bitmaps opaque.
				paint.setAlpha(255);
				canvas.drawBitmap(b, null, rect, paint);
			} else {
				// Without a bitmap a plain dot is drawn, larger and in the path color when selected.
				paint.setColor(on ? pathColor : dotColor);
				canvas.drawCircle(x, y, on ? half / 3 : half / 5, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch starts a fresh pattern, dropping the one left on screen;
			// onPatternCleared is not sent for this.
			clearPattern();
			drawing = true;
			detect(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Points batched since the last event are checked too, so a fast swipe misses no cell.
			for (int h = 0; h < event.getHistorySize(); h++) {
				detect(event.getHistoricalX(h), event.getHistoricalY(h));
			}
			detect(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_UP:
			drawing = false;
			// Only a non-empty pattern is reported, so a tap that hits no cell reports nothing.
			// The listener gets a copy, so clearing later does not change what it holds.
			if (!pattern.isEmpty() && listener != null) {
				listener.onPatternDetected(new ArrayList<PatternCell>(pattern));
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// Unlike a plain clearPattern call, a cancelled gesture, e.g. a parent taking the
			// touch, also tells the listener.
			clearPattern();
			if (listener != null) {
				listener.onPatternCleared();
			}
			break;
		default:
			break;
		}
		// Stored for every action, so onDraw's live segment follows the finger.
		touchX = event.getX();
		touchY = event.getY();
		invalidate();
		// Always consumed, so the view keeps getting the move and up events of the gesture.
		return true;
	}

	private void detect(float x, float y) {
		float cw = getWidth() / 3f;
		float ch = getHeight() / 3f;
		// Casting to int truncates toward zero, so points in (-cw, 0) would land in column 0; the
		// x < 0 and y < 0 checks below reject them.
		int col = (int) (x / cw);
		int row = (int) (y / ch);
		if (x < 0 || y < 0 || col > 2 || row > 2) {
			return;
		}
		float dx = x - (col + 0.5f) * cw;
		float dy = y - (row + 0.5f) * ch;
		// The hit radius is a third of the smaller cell side, e.g. in a 900 px view the cells are
		// 300 px and the radius is 100, so a point 120 px from a centre misses. The space between
		// cells is a dead zone.
		float r = Math.min(cw, ch) / 3;
		int i = row * 3 + col;
		// A cell already taken is skipped, so sliding back over it adds nothing.
		if (dx * dx + dy * dy > r * r || selected[i]) {
			return;
		}
		if (!pattern.isEmpty()) {
			// A straight move over a cell takes it too, e.g. 0 to 2 adds 1 and 0 to 8 adds 4.
			PatternCell last = pattern.get(pattern.size() - 1);
			// When both the row sum and the column sum are even, the midpoint of the last cell and
			// the new one is itself a cell, e.g. 3 (1,0) to 5 (1,2) gives sums 2 and 2 and so cell
			// 4. Neighbours such as 0 to 1 give an odd column sum and add nothing.
			int rs = last.row + row;
			int cs = last.column + col;
			if (rs % 2 == 0 && cs % 2 == 0 && !selected[rs / 2 * 3 + cs / 2]) {
				// The middle cell goes in before the target, so the order follows the finger.
				addCell(rs / 2 * 3 + cs / 2);
			}
		}
		addCell(i);
	}

	private void addCell(int i) {
		// Sent once per pattern, just before its first cell is added.
		if (pattern.isEmpty() && listener != null) {
			listener.onPatternStarted();
		}
		selected[i] = true;
		pattern.add(new PatternCell(i / 3, i % 3));
		if (hapticEnabled) {
			// These flags make it vibrate even when the view's or the system's haptic setting is
			// off, so only hapticEnabled decides.
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING | HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
		if (listener != null) {
			// A fresh copy each time, so the listener never holds the live list.
			listener.onPatternCellAdded(new ArrayList<PatternCell>(pattern));
		}
	}

	/**
	 * Empties the pattern and redraws. This does not notify the listener.
	 */
	public void clearPattern() {
		pattern.clear();
		for (int i = 0; i < 9; i++) {
			selected[i] = false;
		}
		// Also ends any live segment, so nothing draws toward a stale touch point.
		drawing = false;
		invalidate();
	}

	public void setOnPatternListener(PatternListener l) {
		listener = l;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		hapticEnabled = enabled;
	}

	/**
	 * In stealth mode neither the path nor the selected cells are drawn.
	 */
	public void setInStealthMode(boolean enabled) {
		stealthMode = enabled;
		// invalidate lets the change show at once, even on a pattern already drawn.
		invalidate();
	}

	/**
	 * Each cell becomes the digit row*3+column, e.g. the top row then the centre gives "0124".
	 * Null gives "".
	 */
	public static String patternToString(List<PatternCell> pattern) {
		StringBuilder builder = new StringBuilder();
		if (pattern != null) {
			for (PatternCell c : pattern) {
				// Each cell gives a single digit 0 to 8, so the string's length equals the number
				// of cells; the tests hash these strings, e.g. "2467", with Md5Util.
				builder.append(c.row * 3 + c.column);
			}
		}
		return builder.toString();
	}

	public static class PatternCell {
		public final int row;
		public final int column;

		public PatternCell(int row, int column) {
			this.row = row;
			this.column = column;
		}
	}

	public interface PatternListener {
		void onPatternStarted();

		void onPatternCleared();

		void onPatternCellAdded(List<PatternCell> pattern);

		void onPatternDetected(List<PatternCell> pattern);
	}
}
