// Stand-in for the Baidu map SDK (its native map rendering cannot load in tests): linear LatLng <-> screen mapping,
// x = longitude * 1e5, y = -latitude * 1e5 (screen y grows downward).
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private static final double SCALE = 1e5;

	Projection() {
	}

	public Point toScreenLocation(LatLng latLng) {
		return new Point((int) Math.round(latLng.longitude * SCALE), (int) Math.round(-latLng.latitude * SCALE));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(-point.y / SCALE, point.x / SCALE);
	}
}
