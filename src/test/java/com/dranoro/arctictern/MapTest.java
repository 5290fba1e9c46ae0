/*
 * Drives the map screens: SetLocation, reached from the Bell detail, and the device map tab of
 * TabMain. The helpers collect the BaiduMap overlays as markers keyed by each marker's extra
 * "name". They tap a marker by calling the click listener directly and then wait for the info
 * window that the reply opens. The first test saves a location and reads it back from a freshly
 * started map tab, so it depends on the save reaching the server.
 */
package com.dranoro.arctictern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** Setting a device's location on the map, and the device map tab. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	static BaiduMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	/** The map's markers by device name. */
	static Map<String, Marker> markers(BaiduMap map) {
		Map<String, Marker> markers = new HashMap<>();
		for (Overlay overlay : map.getOverlays()) {
			// Every overlay is cast to Marker, so the map must hold only markers; when two markers
			// share a name, the later one replaces the earlier in the map.
			markers.put((String) ((Marker) overlay).getExtraInfo().get("name"), (Marker) overlay);
		}
		return markers;
	}

	/** Taps a marker and returns the text of the info window the reply opens. */
	static String tap(BaiduMap map, String name) {
		// Hiding the window first makes the wait below see only the window opened by this tap, not
		// one left from an earlier tap.
		map.hideInfoWindow();
		map.getOnMarkerClickListener().onMarkerClick(markers(map).get(name));
		Cloud.until(() -> map.getInfoWindow() != null);
		return ((TextView) map.getInfoWindow().getView()).getText().toString();
	}

	static DeviceMap deviceMap(TabMain main) throws Exception {
		DeviceMap screen = StartApp.startTab(main, "tab2");
		// The tab counts as ready once its device list has an adapter, which is set from the
		// server's reply.
		Cloud.until(() -> ((ListView) screen.findViewById(R.id.deviceitem)).getAdapter() != null);
		return screen;
	}

	@Test
	public void mapTapPlacesTheMarkerAndSaveShowsTheDeviceOnTheMap() throws Exception {
		TabMain main = StartApp.startTabMain();
		DeviceGrid grid = StartApp.startTab(main, "tab1");
		GridView tiles = grid.findViewById(R.id.gridview_main);
		Cloud.until(() -> tiles.getAdapter() != null);
		tiles.performItemClick(null, Cloud.titles(tiles).indexOf("Bell"), 0);
		EventDeviceDetail bell = Cloud.next(grid);
		bell.findViewById(R.id.image_log2).performClick();
		SetLocation location = Cloud.next(bell);

		BaiduMap map = map(location);
		map.getOnMapClickListener().onMapClick(new LatLng(39.95, 116.45));
		map.getOnMapClickListener().onMapClick(new LatLng(39.96, 116.46));
		// Two taps leave one overlay, so a second tap moves the marker instead of adding one; the
		// second point, 39.96/116.46, is the one saved.
		assertEquals(1, map.getOverlays().size());
		location.findViewById(R.id.save).performClick();
		Cloud.until(() -> location.getString(R.string.set_location_success).equals(ShadowToast.getTextOfLatestToast()));

		// A new map tab is started so that Bell's marker comes from the server, which confirms the
		// saved point.
		LatLng saved = markers(map(deviceMap(main))).get("Bell").getPosition();
		assertEquals(39.96, saved.latitude, 1e-9);
		assertEquals(116.46, saved.longitude, 1e-9);
	}

	@Test
	public void deviceMapShowsLocatedDevicesAndTheirStateOnTap() throws Exception {
		DeviceMap screen = deviceMap(StartApp.startTabMain());
		BaiduMap map = map(screen);
		assertTrue(markers(map).keySet().containsAll(Set.of("Pump", "Door", "Tank level", "Temperature")));
		assertFalse(markers(map).containsKey("Bell"));
		ListView list = screen.findViewById(R.id.deviceitem);
		assertEquals("Tank pressure", ((Map<?, ?>) list.getAdapter().getItem(4)).get("title"));

		assertEquals("Door " + screen.getString(R.string.input_closed), tap(map, "Door"));
		assertEquals("Temperature 25.5C", tap(map, "Temperature"));
		// A device with several channels shows one line per channel: name, value word and reading,
		// each line ending in a newline.
		String channels = tap(map, "Tank level");
		String value = " " + screen.getString(R.string.input_value) + " ";
		assertTrue(channels, channels.contains("Tank pressure" + value + "2.50bar\n"));
		assertTrue(channels, channels.contains("Tank level" + value + "37.50%\n"));

		// Tapping a located row centres the map on it at zoom 18; row 2 has no location and only
		// shows the reminder toast.
		list.performItemClick(null, 1, 1);
		assertEquals(39.91, map.getMapStatus().getTarget().latitude, 1e-9);
		assertEquals(18, map.getMapStatus().getZoom(), 0);
		list.performItemClick(null, 2, 2);
		assertEquals(screen.getString(R.string.reminder) + " " + screen.getString(R.string.location_not_set_2), ShadowToast.getTextOfLatestToast());

		// Options item 1 switches the map to the satellite type.
		screen.onOptionsItemSelected(new RoboMenuItem(1));
		assertEquals(BaiduMap.MAP_TYPE_SATELLITE, map.getMapType());
	}
}
