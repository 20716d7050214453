// Stand-in for ImageViewTouch of sephiroth's ImageViewZoom library: an ImageView that zooms by
// pinch and double tap, with the members the runtime calls.
package it.sephiroth.android.library.imagezoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

	private static final float MIN_ZOOM = 0.5f;
	private static final float MAX_ZOOM = 4f;
	private static final float DOUBLE_TAP_ZOOM = 2.5f;

	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	/** Zoom relative to the scale type the caller chose; at 1 that scale type shows the image. */
	private float zoom = 1f;
	private ScaleType fitType = ScaleType.FIT_CENTER;
	private final Matrix zoomMatrix = new Matrix();
	private ValueAnimator animator;
	/** A touch listener that feeds the detectors itself; then onTouchEvent must not feed them again. */
	private boolean fedByListener;

	public ImageViewTouch(Context context) {
		super(context);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				stopAnimation();
				setZoom(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		// Only pinch and double tap are read, so a zoomed image cannot be dragged or flung, unlike
		// the library's ImageViewTouch, which pans it.
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				animateZoom(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY(), 200);
				return true;
			}
		});
	}

	public ScaleGestureDetector getmScaleDetector() {
		return mScaleDetector;
	}

	public GestureDetector getmGestureDetector() {
		return mGestureDetector;
	}

	/** Zooms about the centre of the view to the given scale (1 = the image as first shown). */
	public void zoomTo(float scale, float durationMs) {
		animateZoom(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	/** Ends a gesture: a pinch that went below the first size springs back to it. */
	public boolean onUp(MotionEvent e) {
		if (zoom < 1f) {
			zoomTo(1f, 50);
		}
		return true;
	}

	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(l);
		fedByListener = l != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!fedByListener) {
			mScaleDetector.onTouchEvent(event);
			if (!mScaleDetector.isInProgress()) {
				mGestureDetector.onTouchEvent(event);
			}
			if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				onUp(event);
			}
		}
		// Keeps the rest of the gesture coming to this view (and its touch listener).
		return true;
	}

	private void animateZoom(final float target, final float px, final float py, float durationMs) {
		stopAnimation();
		if (durationMs <= 0 || target == zoom) {
			setZoom(target, px, py);
			return;
		}
		animator = ValueAnimator.ofFloat(zoom, target);
		animator.setDuration((long) durationMs);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// The last frame takes the target itself, so float rounding cannot miss zoom 1.
				setZoom(animation.getAnimatedFraction() == 1f ? target : (Float) animation.getAnimatedValue(), px, py);
			}
		});
		animator.start();
	}

	private void stopAnimation() {
		if (animator != null) {
			animator.cancel();
			animator = null;
		}
	}

	/** Scales the image about (px, py); at zoom 1 the caller's own scale type shows it again. */
	private void setZoom(float target, float px, float py) {
		target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, target));
		if (target == 1f) {
			if (getScaleType() == ScaleType.MATRIX) {
				setScaleType(fitType);
			}
		} else {
			if (getScaleType() != ScaleType.MATRIX) {
				// Starts from the matrix the caller's scale type draws with.
				fitType = getScaleType();
				zoomMatrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			zoomMatrix.postScale(target / zoom, target / zoom, px, py);
			setImageMatrix(zoomMatrix);
		}
		zoom = target;
	}
}
