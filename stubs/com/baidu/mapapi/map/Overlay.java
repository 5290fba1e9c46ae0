// Stand-in for the Baidu map SDK (its native map rendering cannot load in tests): something drawn on the map.
package com.baidu.mapapi.map;

public abstract class Overlay {
}
