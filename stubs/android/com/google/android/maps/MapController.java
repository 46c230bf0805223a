// Stand-in for the Google Maps v1 add-on (not served): moves its MapView's centre and zoom, without animation;
// only the members the app calls.
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		if (point != null) {
			map.center = point;
			map.invalidate();
		}
	}

	public int setZoom(int zoomLevel) {
		map.zoom = Math.max(1, Math.min(21, zoomLevel));
		map.invalidate();
		return map.zoom;
	}
}
