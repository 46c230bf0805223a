// Stand-in for the Google Maps v1 add-on (not served): an overlay of markers, read from the subclass by
// populate() and drawn at their points; only the members the app calls.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Taps on markers reach nothing unless a subclass overrides onTouchEvent, unlike the add-on's
 * ItemizedOverlay, which calls onTap for the item that was hit.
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
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow) {
			return;
		}
		for (Item item : items) {
			Drawable marker = item.getMarker(0);
			if (marker == null) {
				marker = defaultMarker;
			}
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	// hitX, hitY are relative to the item's point; a marker without bounds counts as bottom-centred.
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		Rect bounds = new Rect(marker.getBounds());
		if (bounds.isEmpty()) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			bounds.set(-w / 2, -h, w - w / 2, 0);
		}
		return bounds.contains(hitX, hitY);
	}
}
