package com.drarolia.android.widget;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Drags an ImageView's picture with one finger and zooms it with two, by changing its image
 * matrix. On the first touch the view switches to a matrix scale type that starts from the
 * matrix it was drawn with, so the picture does not jump.
 */
public class MulitPointTouchListener implements View.OnTouchListener {

	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	// Two fingers closer than this (px) are not treated as a pinch.
	private static final float MIN_PINCH = 10f;

	private final ImageView imageView;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float oldDist = 1f;
	private int mode = NONE;

	public MulitPointTouchListener(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
				matrix.set(imageView.getImageMatrix());
				imageView.setScaleType(ImageView.ScaleType.MATRIX);
			}
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			if (oldDist > MIN_PINCH) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			mode = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float newDist = spacing(event);
				if (newDist > MIN_PINCH) {
					float scale = newDist / oldDist;
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		default:
			break;
		}
		imageView.setImageMatrix(matrix);
		return true;
	}

	private static float spacing(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0f;
		}
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
