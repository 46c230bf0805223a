// Stand-in for the Google Maps v1 add-on (not served): turns map points into view pixels and back, linearly
// around the map's centre (the world is 256 * 2^zoom pixels wide); only the members the app calls.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	private double e6PerPixel() {
		return 360e6 / (256.0 * (1 << map.zoom));
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = e6PerPixel();
		return new GeoPoint(map.center.getLatitudeE6() - (int) Math.round((y - map.getHeight() / 2) * scale),
				map.center.getLongitudeE6() + (int) Math.round((x - map.getWidth() / 2) * scale));
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = e6PerPixel();
		out.x = map.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - map.center.getLongitudeE6()) / scale);
		out.y = map.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - map.center.getLatitudeE6()) / scale);
		return out;
	}
}
