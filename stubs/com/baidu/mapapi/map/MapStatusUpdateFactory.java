// Stand-in for the Baidu map SDK (its native map rendering cannot load in tests): makes status updates.
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {
	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}
}
