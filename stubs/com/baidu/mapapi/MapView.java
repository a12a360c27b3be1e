/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain view standing for the map: it keeps its overlays and draws them, maps points linearly
 * around the controller's centre (256 px for 360 degrees at zoom 0, doubling per level), places
 * children at their LayoutParams point, and passes taps to the overlays, topmost first.
 */
public class MapView extends ViewGroup {
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private float downX;
	private float downY;

	private final Projection projection = new Projection() {
		public Point toPixels(GeoPoint in, Point out) {
			Point p = out != null ? out : new Point();
			GeoPoint center = controller.getCenter();
			double scale = pixelsPerMicrodegree();
			p.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - center.getLongitudeE6()) * scale);
			p.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - center.getLatitudeE6()) * scale);
			return p;
		}
	};

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public MapController getController() {
		return controller;
	}

	/** The map has no zoom controls to show. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public Projection getProjection() {
		return projection;
	}

	private double pixelsPerMicrodegree() {
		return 256.0 * Math.pow(2, controller.getZoom()) / 360E6;
	}

	private GeoPoint fromPixels(float x, float y) {
		GeoPoint center = controller.getCenter();
		double scale = pixelsPerMicrodegree();
		int lat = center.getLatitudeE6() - (int) Math.round((y - getHeight() / 2) / scale);
		int lng = center.getLongitudeE6() + (int) Math.round((x - getWidth() / 2) / scale);
		return new GeoPoint(lat, lng);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			int x = (r - l) / 2;
			int y = (b - t) / 2;
			int alignment = LayoutParams.BOTTOM_CENTER;
			if (child.getLayoutParams() instanceof LayoutParams) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				alignment = lp.alignment;
				if (lp.point != null) {
					Point p = projection.toPixels(lp.point, null);
					x = p.x;
					y = p.y;
				}
			}
			int left = x - w / 2;
			int top = (alignment & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? y - h : y - h / 2;
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
				GeoPoint p = fromPixels(event.getX(), event.getY());
				List<Overlay> snapshot = new ArrayList<Overlay>(overlays);
				for (int i = snapshot.size() - 1; i >= 0; i--) {
					if (snapshot.get(i).onTap(p, this)) {
						break;
					}
				}
				invalidate();
			}
			return true;
		default:
			return true;
		}
	}

	/** Places a child with its alignment point at a map point (the view centre when null). */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}
	}
}
