/*
 * Drives the input, event, analog, virtual and web device screens with Robolectric, opening each
 * one by tapping its title in the device grid. Before each test, setUp starts the server and takes
 * the grid from Cloud. The helpers chain together: open and click start a screen and hand back the
 * activity it started, and type and text write and read its fields. On a history screen, chart
 * presses search and takes the chart Intent, and points turns that Intent's first series into
 * "time=value" strings that are compared with fixed lists. Some tests also check what a screen
 * saved by reading server.devices.
 */
package com.dranoro.arctictern;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranoro.arctictern.vdevice.VAIDeviceHistoryData;
import com.dranoro.arctictern.vdevice.VAIIntegralHistoryData;

import com.baidu.mapapi.model.LatLng;

import org.achartengine.ChartFactory;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cloud.CloudServer;

/** The input, event, analog, virtual and web device screens opened from the grid, and their history charts. */
@RunWith(RobolectricTestRunner.class)
public class SensorTest {
	/**
	 * The tests read server.devices to check what a screen stored, for example device "23"'s
	 * longitude.
	 */
	CloudServer server;
	DeviceGrid grid;
	GridView view;

	/**
	 * Runs before every test, so each test gets the server and grid returned at that moment and
	 * looks up the grid view once for open to reuse.
	 */
	@Before
	public void setUp() throws Exception {
		server = Cloud.start();
		grid = Cloud.grid();
		view = grid.findViewById(R.id.gridview_main);
	}

	<T extends Activity> T open(String title) throws Exception {
		// Scans every adapter row, reading each one as a Map and comparing its "title" entry. If
		// no row matches, nothing is clicked and Cloud.next is still asked for the grid's next
		// activity.
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (title.equals(((Map<?, ?>) view.getAdapter().getItem(i)).get("title"))) {
				// Passes the position as the item id as well as the position.
				view.performItemClick(null, i, i);
			}
		}
		// T is inferred from the variable the caller assigns to, so a screen of another class
		// fails at that assignment with a ClassCastException.
		return Cloud.next(grid);
	}

	static <T extends Activity> T click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		// Returns whatever activity the clicked view caused this screen to start, through the same
		// Cloud.next used for the grid.
		return Cloud.next(screen);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Presses search and waits for the chart the reply opens. */
	static Intent chart(Activity history) {
		history.findViewById(R.id.search).performClick();
		// Peeks while waiting so the Intent stays queued, then takes it in the next line. Taking
		// it clears it, so a later chart call waits for a new reply rather than reusing this one.
		Cloud.until(() -> shadowOf(history).peekNextStartedActivity() != null);
		return shadowOf(history).getNextStartedActivity();
	}

	/** The chart's single series as "time=value" pairs. */
	static List<String> points(Intent chart) {
		// The chart screen receives its dataset and renderer as serializable extras under
		// ChartFactory's keys. Only series 0 is read.
		XYSeries series = ((XYMultipleSeriesDataset) chart.getSerializableExtra(ChartFactory.DATASET)).getSeriesAt(0);
		// No zero padding, so 9:00 on 5 March 2024 formats as "2024-3-5 9:0". This matches the
		// unpadded dates the tests type.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m");
		List<String> points = new ArrayList<>();
		for (int i = 0; i < series.getItemCount(); i++) {
			// X holds epoch milliseconds as a double, so it is cast to long before formatting. Y
			// goes through Double's string form, so 1 appears as "1.0".
			points.add(format.format((long) series.getX(i)) + "=" + series.getY(i));
		}
		return points;
	}

	static int image(ImageView view) {
		// Compares drawables by the resource id they were created from, so tests can check against
		// R.drawable constants.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void digitalInputShowsItsStateAndAStepChart() throws Exception {
		DIDeviceDetail door = open("Door");
		ImageView state = door.findViewById(R.id.image);
		// The state icon is set only after a reply arrives, hence the wait for close_button.
		Cloud.until(() -> image(state) == R.drawable.close_button);

		DIDeviceHistoryData history = click(door, R.id.image_log);
		type(history, R.id.dateText, "2024-3-5");
		Intent chart = chart(history);
		// The expected list repeats 9:30 and 12:30, each with the value before and after the
		// change. Each switch therefore draws as a vertical edge rather than a slope.
		assertEquals(List.of("2024-3-5 9:0=0.0", "2024-3-5 9:30=0.0", "2024-3-5 9:30=1.0", "2024-3-5 12:30=1.0", "2024-3-5 12:30=0.0"), points(chart));
		// The renderer labels Y = 1.0 with the y_value_H string instead of a number.
		assertEquals(door.getString(R.string.y_value_H), ((XYMultipleSeriesRenderer) chart.getSerializableExtra(ChartFactory.RENDERER)).getYTextLabels().get(1.0));
	}

	@Test
	public void eventDeviceListsItsEvents() throws Exception {
		EventLog log = click(open("Bell"), R.id.image_log);
		ListView list = log.findViewById(R.id.head);
		Cloud.until(() -> list.getAdapter() != null);
		// Three rows are expected, and row 1's title is the itme_event_time string, a space and
		// the event's timestamp.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(log.getString(R.string.itme_event_time) + " 2024-3-5 12:40:10", ((Map<?, ?>) list.getAdapter().getItem(1)).get("title"));
	}

	@Test
	public void analogInputScalesItsChannelAndCharts() throws Exception {
		AIDeviceDetail tank = open("Tank level");
		// The value is shown with two decimals, so 37.5 appears as "37.50".
		Cloud.until(() -> text(tank, R.id.textValue).equals("37.50"));
		assertEquals("0.0%", text(tank, R.id.textStart));
		assertEquals("100.0%", text(tank, R.id.textEnd));
		assertEquals(2048, ((SeekBar) tank.findViewById(R.id.seekBar1)).getProgress());

		AIDeviceHistoryData history = click(tank, R.id.image_log);
		type(history, R.id.dateText, "2024-3-5");
		assertEquals(List.of("2024-3-5 9:0=6.25", "2024-3-5 12:30=37.5"), points(chart(history)));
	}

	@Test
	public void analogSettingsAreShownNextTime() throws Exception {
		AIDeviceDetail tank = open("Tank level");
		Cloud.until(() -> text(tank, R.id.textEnd).equals("100.0%"));
		AIDeviceSetting setting = click(tank, R.id.image_log2);
		// The settings screen is filled with the current maximum, "100.0", before the test edits
		// it.
		assertEquals("100.0", text(setting, R.id.maxValue));
		type(setting, R.id.maxValue, "200");
		type(setting, R.id.unit, "cm");
		setting.findViewById(R.id.btnLogin).performClick();

		AIDeviceDetail again = open("Tank level");
		Cloud.until(() -> text(again, R.id.textEnd).equals("200.0cm"));
		// After raising the maximum from 100 to 200, the same reading shows as 75.00 instead of
		// 37.50, and the end label takes the new unit: "200.0cm".
		assertEquals("75.00", text(again, R.id.textValue));
	}

	@Test
	public void virtualAnalogShowsItsDecimalValueAndADayChart() throws Exception {
		VAIDeviceDetail temperature = open("Temperature");
		// The large value uses three decimals ("25.500"). textValue2 shows the short form with the
		// unit appended ("25.5C").
		Cloud.until(() -> text(temperature, R.id.textValue).equals("25.500"));
		assertEquals("25.5C", text(temperature, R.id.textValue2));
		assertEquals("0.0C", text(temperature, R.id.textStart));
		assertEquals(1044, ((SeekBar) temperature.findViewById(R.id.seekBar1)).getProgress());

		VAIDeviceHistoryData history = click(temperature, R.id.image_log);
		type(history, R.id.dateText, "2024-3-5");
		Intent chart = chart(history);
		assertEquals(List.of("2024-3-5 9:0=21.5", "2024-3-5 12:30=25.5"), points(chart));
		// The FORMAT extra sets the chart's time-axis pattern. "H:m" means hours and minutes
		// within one day.
		assertEquals("H:m", chart.getStringExtra(ChartFactory.FORMAT));
	}

	@Test
	public void virtualIntegralShowsPointValuesAndSumsByDayMonthYear() throws Exception {
		VIntegralDeviceDetail flow = open("Flow total");
		Cloud.until(() -> text(flow, R.id.textValue).equals("120.500"));
		assertEquals("120.5m3", text(flow, R.id.textValue2));
		assertEquals("3.5", text(flow, R.id.textPValue));

		VAIIntegralHistoryData history = click(flow, R.id.image_log);
		type(history, R.id.dateText, "2024-3-5");
		// radios, formats and sums are parallel: entry i of each belongs to the same run, so
		// adding a granularity needs an entry in all three.
		int[] radios = {R.id.radio1, R.id.radio2, R.id.radio3, R.id.radio4};
		String[] formats = {"H:m", "H:m", "d H", "M-d"};
		List<List<String>> sums = List.of(
				List.of("2024-3-5 9:0=1.5", "2024-3-5 9:30=2.0", "2024-3-5 12:30=1.0"),
				List.of("2024-3-5 9:0=3.5", "2024-3-5 12:0=1.0"),
				List.of("2024-3-5 0:0=4.5", "2024-3-6 0:0=2.5"),
				List.of("2024-3-1 0:0=7.0", "2024-4-1 0:0=3.0"));
		// Each pass checks one radio and charts again. For radio3 (i = 2) the expected points are
		// day totals at midnight, 4.5 on March 5 and 2.5 on March 6, with the "d H" axis format.
		for (int i = 0; i < radios.length; i++) {
			((RadioButton) history.findViewById(radios[i])).setChecked(true);
			Intent chart = chart(history);
			assertEquals(sums.get(i), points(chart));
			assertEquals(formats[i], chart.getStringExtra(ChartFactory.FORMAT));
		}
		// The month of March 31 ends on April 1, not May 1.
		type(history, R.id.dateText, "2024-3-31");
		((RadioButton) history.findViewById(R.id.radio3)).setChecked(true);
		// Expects exactly the points the radio3 pass produced for 2024-3-5.
		assertEquals(sums.get(2), points(chart(history)));
	}

	@Test
	public void virtualIntegerShowsItsLiveValue() throws Exception {
		VIntDeviceDetail counter = open("Counter");
		Cloud.until(() -> text(counter, R.id.textValue).equals("42"));
		assertEquals("42pcs", text(counter, R.id.textValue2));
		assertEquals("100.0pcs", text(counter, R.id.textEnd));
	}

	@Test
	public void virtualIntegerSavesItsLocationAndChartsItsHistory() throws Exception {
		VIntDeviceDetail counter = open("Counter");
		Cloud.until(() -> text(counter, R.id.textValue2).equals("42pcs"));
		SetLocation location = click(counter, R.id.image_log3);
		// Taps the map at latitude 39.9 and longitude 116.4 through the listener the screen
		// registered, before saving.
		MapTest.map(location).getOnMapClickListener().onMapClick(new LatLng(39.9, 116.4));
		location.findViewById(R.id.save).performClick();
		Cloud.until(() -> location.getString(R.string.set_location_success).equals(ShadowToast.getTextOfLatestToast()));
		// The server stores the longitude under device "23" as the string "116.4".
		assertEquals("116.4", server.devices.get("23").getString("longitude"));

		VAIDeviceHistoryData history = click(counter, R.id.image_log);
		type(history, R.id.dateText, "2024-3-5");
		// The integer device's history uses the same VAIDeviceHistoryData screen as the virtual
		// analog device.
		assertEquals(List.of("2024-3-5 8:0=40.0", "2024-3-5 16:0=42.0"), points(chart(history)));
	}

	@Test
	public void webDeviceLoadsItsUrlAndUnknownFlagsTheUnsupportedPage() throws Exception {
		URLDetail page = open("Camera page");
		WebView web = page.findViewById(R.id.webView1);
		Cloud.until(() -> "http://reg1.example/camera".equals(shadowOf(web).getLastLoadedUrl()));

		Unsupported unsupported = open("Old sensor");
		// A device of a kind the app has no screen for opens Unsupported, which loads a bundled
		// asset page instead of a remote URL.
		assertEquals("file:///android_asset/unsupported.html", shadowOf((WebView) unsupported.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	@Test
	public void historyTimePickersOpenAtTheTypedAfternoonHour() throws Exception {
		Activity di = click(open("Door"), R.id.image_log);
		AIDeviceDetail tank = open("Tank level");
		// Waits for the tank's value before opening its history, so the detail screen has its
		// reply first.
		Cloud.until(() -> text(tank, R.id.textValue).length() > 0);
		Activity ai = click(tank, R.id.image_log);
		for (Activity history : new Activity[] {di, ai}) {
			View time = history.findViewById(R.id.timeText);
			((EditText) time).setText("12:30");
			time.performClick();
			TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
			// The picker must open at the typed hour 12 and minute 30 on both history screens.
			assertEquals(12, shadowOf(picker).getHourOfDay());
			assertEquals(30, shadowOf(picker).getMinute());
		}
	}
}
