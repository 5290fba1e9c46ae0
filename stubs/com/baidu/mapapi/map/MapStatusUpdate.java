// Stand-in for the Baidu map SDK (its native map rendering cannot load in tests): a change of map status.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}
}
