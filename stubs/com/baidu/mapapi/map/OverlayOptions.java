// Stand-in for the Baidu map SDK (its native map rendering cannot load in tests): describes an overlay to add.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
