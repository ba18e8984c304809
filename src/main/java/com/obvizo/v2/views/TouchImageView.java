package com.obvizo.v2.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image fitted in the view that zooms with a pinch or a double tap (up to MAX_ZOOM) and pans
 * when zoomed; taps and long presses go to its ImageTouchListener. While zoomed it scrolls
 * sideways itself, so a pager around it turns the page only once the image's edge is reached.
 */
public class TouchImageView extends ImageView {

	/** Told of a tap (not the first of a double tap) and of a long press. */
	public interface ImageTouchListener {
		void setOnLongPress();

		void setOnClick();
	}

	private static final float MAX_ZOOM = 3f;
	private static final float DOUBLE_TAP_ZOOM = 2f;

	private final Matrix mMatrix = new Matrix();
	/** The zoom over the fitted size. */
	private float mZoom = 1f;
	private ImageTouchListener mListener;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// With MATRIX, mMatrix alone places the image.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector follow the rest of the gesture.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mListener != null) mListener.setOnClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// On a zoomed image a double tap returns to 1 (factor 1/mZoom, e.g. 1/3 at zoom
				// 3); at zoom 1 it zooms to 2.
				zoom(mZoom > 1f ? 1f / mZoom : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (mListener != null) mListener.setOnLongPress();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// At zoom 1 the image fits the view, so drags don't move it.
				if (mZoom > 1f) {
					mMatrix.postTranslate(-dx, -dy);
					keepInView();
				}
				return true;
			}
		});
	}

	public void setListener(ImageTouchListener listener) {
		mListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	/** Shows the whole image, centred, at zoom 1. */
	private void fit() {
		Drawable d = getDrawable();
		// A null mGestureDetector means init has not run yet, e.g. for a call from ImageView's
		// constructor; without both sizes no scale can be worked out.
		if (mGestureDetector == null || d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio fits the whole image; e.g. 1000x500 in a 500x500 view gives 0.5.
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		// Any zoom is dropped when the image or the view size changes.
		mZoom = 1f;
		mMatrix.setScale(scale, scale);
		keepInView();
	}

	/** Multiplies the zoom by factor around (x, y), keeping it between 1 and MAX_ZOOM. */
	private void zoom(float factor, float x, float y) {
		// The total zoom is clamped, not the step; e.g. at zoom 2.5 a factor of 2 gives 3, applied
		// as a step of 1.2.
		float zoom = Math.max(1f, Math.min(MAX_ZOOM, mZoom * factor));
		mMatrix.postScale(zoom / mZoom, zoom / mZoom, x, y);
		mZoom = zoom;
		keepInView();
	}

	/** The image's bounds on screen. */
	private RectF bounds() {
		Drawable d = getDrawable();
		// The drawable's intrinsic size, mapped through the current matrix.
		RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(r);
		return r;
	}

	/** Centres the image along a side where it is smaller than the view, else leaves no gap. */
	private void keepInView() {
		RectF r = bounds();
		// Smaller than the view: centred. Larger: moved only to close a gap at an edge; e.g. left
		// 20 gives dx -20.
		float dx = (r.width() <= getWidth()) ? (getWidth() - r.width()) / 2 - r.left : Math.max(Math.min(0, -r.left), getWidth() - r.right);
		float dy = (r.height() <= getHeight()) ? (getHeight() - r.height()) / 2 - r.top : Math.max(Math.min(0, -r.top), getHeight() - r.bottom);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event; returning true keeps the whole gesture here.
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		// At zoom 1, sideways swipes are left to the pager.
		if (mZoom <= 1f || getDrawable() == null) return false;
		RectF r = bounds();
		// Half a pixel of tolerance, so rounding at an edge does not hold back the pager.
		return direction > 0 ? r.right > getWidth() + 0.5f : r.left < -0.5f;
	}
}
