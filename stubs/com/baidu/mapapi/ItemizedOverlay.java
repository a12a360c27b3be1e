/*
 * Plain stand-in for the class of the same name in the Baidu Map SDK 1.x (com.baidu.mapapi), which
 * no registry serves. It keeps only the members the app calls; no map is rendered and no location
 * device is read.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An overlay of markers. populate() takes createItem(0..size()-1) as the items; each is drawn
 * with the default marker anchored at its point, and a tap inside a marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		int size = size();
		for (int i = 0; i < size; i++) {
			items.add(createItem(i));
		}
	}

	/** The populated item at position, or null when there is none. */
	public final Item getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	/** Called for a tap on the marker of the item at index; true means it was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/** Sets the drawable's bounds so that its bottom centre sits on the anchor point. */
	protected static Drawable boundCenterBottom(Drawable d) {
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		d.setBounds(-w / 2, -h, w - w / 2, 0);
		return d;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || defaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		for (Item item : items) {
			if (item != null && item.getPoint() != null) {
				Point p = projection.toPixels(item.getPoint(), null);
				canvas.save();
				canvas.translate(p.x, p.y);
				defaultMarker.draw(canvas);
				canvas.restore();
			}
		}
	}

	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		if (p == null) {
			return false;
		}
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Rect bounds = defaultMarker != null ? boundCenterBottom(defaultMarker).getBounds() : new Rect(-20, -40, 20, 0);
		// The last item is drawn on top, so it is asked first.
		for (int i = items.size() - 1; i >= 0; i--) {
			Item item = items.get(i);
			if (item != null && item.getPoint() != null) {
				Point at = projection.toPixels(item.getPoint(), null);
				if (bounds.contains(tap.x - at.x, tap.y - at.y)) {
					return onTap(i);
				}
			}
		}
		return false;
	}
}
