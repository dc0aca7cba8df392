/*
 * Turns a SeekBar upright by swapping width and height wherever the base class sizes itself, and
 * by rotating the canvas before it draws. Every progress change goes through updateProgress, which
 * lets SeekBar clamp the value, places the thumb again for the turned size and tells this class's
 * listener. Touches are handled here, not by SeekBar.
 */
package com.velnelor.android.verticalslidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar standing upright: the minimum at the bottom, the maximum at the top. It is measured
 * and drawn as a SeekBar turned a quarter anticlockwise, and a touch sets the progress from how
 * high up the bar it is. It reports to its own OnSeekBarChangeListener, which gets this bar.
 * Like a SeekBar, the listener hears of a change only when the progress really changes.
 */
public class VerticalSeekBar extends SeekBar {

	/**
	 * The SeekBar.OnSeekBarChangeListener calls, with the VerticalSeekBar that changed.
	 */
	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(VerticalSeekBar seekBar);
		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	/**
	 * This setter overloads SeekBar's method rather than overriding it, so a listener of SeekBar's
	 * own type still goes to the base class, not to this field.
	 */
	private OnSeekBarChangeListener onSeekBarChangeListener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		onSeekBarChangeListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The base class lays the track along its width, so it is handed the height as the width.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The base class measures with the specs swapped, and its result is swapped back so the
		// view is tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After the quarter turn the x axis points up; shifting by the height moves the origin to
		// the bottom. A base x therefore lands at height h minus x, and progress 0 sits at the
		// bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	/**
	 * Also called by the ProgressBar constructor, before the listener can be set.
	 */
	@Override
	public synchronized void setProgress(int progress) {
		updateProgress(progress, false);
	}

	/**
	 * A lower maximum may pull the progress down with it; the listener hears of that.
	 */
	@Override
	public synchronized void setMax(int max) {
		int oldProgress = getProgress();
		super.setMax(max);
		placeThumb();
		// For example, progress 80 followed by setMax(50) is clamped to 50 and reported as not
		// from the user.
		if (onSeekBarChangeListener != null && getProgress() != oldProgress) {
			onSeekBarChangeListener.onProgressChanged(this, getProgress(), false);
		}
	}

	private void updateProgress(int progress, boolean fromUser) {
		int oldProgress = getProgress();
		super.setProgress(progress);
		placeThumb();
		// SeekBar clamps to 0..max, so at max 100 a setProgress(120) from 100 changes nothing and
		// calls no listener.
		if (onSeekBarChangeListener != null && getProgress() != oldProgress) {
			onSeekBarChangeListener.onProgressChanged(this, getProgress(), fromUser);
		}
	}

	/**
	 * SeekBar places the thumb from its unturned size; this places it again from the turned one.
	 * Nothing to place before the first layout (nor in the constructor).
	 */
	private void placeThumb() {
		if (getWidth() > 0 && getHeight() > 0) {
			onSizeChanged(getWidth(), getHeight(), 0, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				setPressed(true);
				if (onSeekBarChangeListener != null) {
					onSeekBarChangeListener.onStartTrackingTouch(this);
				}
				trackTouch(event);
				break;
			case MotionEvent.ACTION_MOVE:
				trackTouch(event);
				break;
			case MotionEvent.ACTION_UP:
				// The final position is reported before onStopTrackingTouch; a cancel stops
				// tracking without moving the thumb.
				trackTouch(event);
				setPressed(false);
				if (onSeekBarChangeListener != null) {
					onSeekBarChangeListener.onStopTrackingTouch(this);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				setPressed(false);
				if (onSeekBarChangeListener != null) {
					onSeekBarChangeListener.onStopTrackingTouch(this);
				}
				break;
		}
		// Consuming every event keeps the later events of the gesture coming to this view.
		return true;
	}

	/**
	 * The top of the bar is the maximum and the bottom 0.
	 */
	private void trackTouch(MotionEvent event) {
		int height = getHeight();
		if (height <= 0) {
			return;
		}
		float fromTop = Math.max(0, Math.min(height, event.getY()));
		// For example, height 200, max 100 and a touch 50 from the top give 100 - round(25) = 75.
		// Touches above or below the bar clamp to max or 0.
		int progress = getMax() - Math.round(getMax() * fromTop / height);
		updateProgress(progress, true);
	}
}
