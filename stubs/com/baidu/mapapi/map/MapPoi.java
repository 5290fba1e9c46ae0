// Stand-in for the Baidu map SDK (its native map rendering cannot load in tests): a point of interest (type only).
package com.baidu.mapapi.map;

public class MapPoi {
}
