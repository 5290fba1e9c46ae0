/*
 * Exercises the switch "Pump" from the grid, covering its on/off state, timers, delays, operation
 * log and energy screens, along with the grid's context-menu dialogs for connection parameters and
 * password. pump() opens the switch and returns only once its image shows open_button, so every
 * test that uses it starts from the on state. Results are checked both on screen and in
 * server.devices under id "17". Sub-screens that reload on resume are started through open() under
 * an ActivityController, so a test can call pause().resume() to refresh them. setUp starts the
 * server again before every test, and menu() drives the grid's long-press menu by item id.
 */
package com.dranoro.arctictern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.achartengine.GraphicalActivity;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cloud.CloudServer;

/** The switch "Pump" (17) from the grid: on/off, timers, delays, operation log, energy, and the grid's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SwitchTest {
	/**
	 * Tests read and edit server.devices.get("17") to check or change what the switch reports.
	 */
	CloudServer server;
	DeviceGrid grid;
	GridView view;

	@Before
	public void setUp() throws Exception {
		server = Cloud.start();
		grid = Cloud.grid();
		view = grid.findViewById(R.id.gridview_main);
	}

	int position(String title) {
		// Uses the grid's current row titles. indexOf returns -1 when the title is absent, and
		// that position is then passed on unchanged.
		return Cloud.titles(view).indexOf(title);
	}

	DODeviceDetail pump() throws Exception {
		view.performItemClick(null, position("Pump"), 0);
		DODeviceDetail pump = Cloud.next(grid);
		ImageView image = pump.findViewById(R.id.image);
		// The first reply sets the image, so waiting for open_button also waits for the screen to
		// finish loading.
		Cloud.until(() -> image(image) == R.drawable.open_button);
		return pump;
	}

	static int image(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/** Starts what {@code from} asked for under a controller, to pause and resume it as the system does. */
	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		// Consumes the Intent the screen queued. setup() runs create, start and resume, so the
		// returned controller can later pause and resume the activity.
		return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
	}

	static View row(ListView list, int position) {
		// Builds the row through the adapter with nothing to recycle. Tests call row again after
		// every change, so each read reflects what the adapter holds at that moment.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void shake(DODeviceDetail pump, float z) {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// Delivers one accelerometer event with x and y at 0 and the given z to every listener
		// registered with the pump's SensorManager.
		shadowOf(pump.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {0, 0, z}).build());
	}

	void menu(String title, int item) {
		int position = position(title);
		// Long-presses first and then selects the item, the same order a real context menu
		// follows, with the row's position also used as its id.
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
		grid.onContextItemSelected(new RoboMenuItem(item));
	}

	@Test
	public void switchShowsItsStateAndTapOrHardShakeToggles() throws Exception {
		DODeviceDetail pump = pump();
		ImageView image = pump.findViewById(R.id.image);
		View loading = pump.findViewById(R.id.loading);
		assertEquals(View.INVISIBLE, loading.getVisibility());

		image.performClick();
		// The loading view shows as soon as the tap is made and hides again once the reply turns
		// the image to close_button.
		assertEquals(View.VISIBLE, loading.getVisibility());
		Cloud.until(() -> image(image) == R.drawable.close_button);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		// The server records the switch as state 0 after the tap.
		assertEquals(0, server.devices.get("17").getInt("state"));

		// A z of 12 does not count as a hard shake: no request starts, so loading stays hidden. A
		// z of 25 does, and it toggles the switch back on.
		shake(pump, 12);
		assertEquals(View.INVISIBLE, loading.getVisibility());
		shake(pump, 25);
		Cloud.until(() -> image(image) == R.drawable.open_button);
		assertEquals(1, server.devices.get("17").getInt("state"));

		// The device goes offline: its detail has no "value" any more.
		server.devices.get("17").getJSONObject("detail").remove("value");
		view.performItemClick(null, position("Pump"), 0);
		DODeviceDetail offline = Cloud.next(grid);
		// Without "value" the detail screen no longer contains the switch image, so findViewById
		// returns null once the reply is drawn.
		Cloud.until(() -> offline.findViewById(R.id.image) == null);
	}

	@Test
	public void timersAreAddedEditedSwitchedAndDeleted() throws Exception {
		DODeviceDetail pump = pump();
		pump.findViewById(R.id.timer_task).performClick();
		ActivityController<Timer> controller = open(pump, Timer.class);
		Timer timer = controller.get();
		ListView list = timer.findViewById(R.id.timeritem);
		Cloud.until(() -> list.getAdapter() != null);
		// A new switch has no timers, so the list starts with zero rows.
		assertEquals(0, list.getAdapter().getCount());

		timer.findViewById(R.id.addTimerDes).performClick();
		UpdateTimer add = Cloud.next(timer);
		add.findViewById(R.id.digit1).performClick();
		((EditText) add.findViewById(R.id.turnontime)).setText("7:30");
		((EditText) add.findViewById(R.id.turnofftime)).setText("12:30");
		add.findViewById(R.id.save).performClick();
		// The success toast confirms the server answered the save. The list only shows the new
		// timer after the Timer screen is resumed.
		Cloud.until(() -> add.getString(R.string.add_loop_success).equals(ShadowToast.getTextOfLatestToast()));

		// Pausing and resuming the Timer screen makes it fetch its list again, and the new row
		// appears only after that.
		controller.pause().resume();
		Cloud.until(() -> list.getAdapter().getCount() == 1);
		assertEquals("7:30", text(row(list, 0), R.id.turnontime));
		assertEquals("12:30", text(row(list, 0), R.id.turnofftime));
		// A newly added timer is listed as switched on.
		assertTrue(((CheckBox) row(list, 0).findViewById(R.id.timeonoff)).isChecked());

		list.performItemClick(null, 0, 0);
		UpdateTimer edit = Cloud.next(timer);
		edit.findViewById(R.id.turnofftime).performClick();
		// Clicking the field opens a picker at the typed hour, 12 from "12:30".
		assertEquals(12, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		((EditText) edit.findViewById(R.id.turnofftime)).setText("18:0");
		edit.findViewById(R.id.save).performClick();
		Cloud.until(() -> edit.getString(R.string.update_loop_success).equals(ShadowToast.getTextOfLatestToast()));
		controller.pause().resume();
		Cloud.until(() -> text(row(list, 0), R.id.turnofftime).equals("18:0"));

		row(list, 0).findViewById(R.id.timeonoff).performClick();
		// Tapping the row's checkbox turns the timer off, which the test sees once the reply
		// redraws the row unchecked.
		Cloud.until(() -> !((CheckBox) row(list, 0).findViewById(R.id.timeonoff)).isChecked());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Context item 0 deletes the timer that was long-pressed.
		timer.onContextItemSelected(new RoboMenuItem(0));
		Cloud.until(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void delaysAreAddedSwitchedAndDeleted() throws Exception {
		DODeviceDetail pump = pump();
		pump.findViewById(R.id.delay_task).performClick();
		ActivityController<Delay> controller = open(pump, Delay.class);
		Delay delay = controller.get();
		ListView list = delay.findViewById(R.id.delayitem);
		Cloud.until(() -> list.getAdapter() != null);
		assertEquals(0, list.getAdapter().getCount());

		delay.findViewById(R.id.adddelay).performClick();
		UpdateDelay add = Cloud.next(delay);
		((RadioButton) add.findViewById(R.id.radio3)).setChecked(true);
		((RadioButton) add.findViewById(R.id.radio9)).setChecked(true);
		long before = System.currentTimeMillis();
		add.findViewById(R.id.save).performClick();
		Cloud.until(() -> add.getString(R.string.add_delay_success).equals(ShadowToast.getTextOfLatestToast()));

		controller.pause().resume();
		Cloud.until(() -> list.getAdapter().getCount() == 1);
		assertEquals(add.getString(R.string.turnoff1), text(row(list, 0), R.id.delayaction));
		long at = new SimpleDateFormat("yyyy-M-d H:m").parse(text(row(list, 0), R.id.delaytime)).getTime();
		// The chosen options make a 30-minute delay shown to the minute. If before is 10:00:40 and
		// the save lands at 10:00:41, the row shows 10:30, which is 10:30:00. That is above
		// 10:29:40 and at most 10:30:40, which is why the lower bound is 29 minutes.
		assertTrue(at > before + 29 * 60000 && at <= before + 30 * 60000);

		row(list, 0).findViewById(R.id.enable).performClick();
		// Tapping enable switches the delay off once the reply arrives.
		Cloud.until(() -> !((CheckBox) row(list, 0).findViewById(R.id.enable)).isChecked());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Context item 0 deletes the long-pressed delay.
		delay.onContextItemSelected(new RoboMenuItem(0));
		Cloud.until(() -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void operationLogListsSwitchingInAllAndFailuresInWarn() throws Exception {
		DODeviceDetail pump = pump();
		ImageView image = pump.findViewById(R.id.image);
		// Turns the pump off first, so the log holds a manual switch-off for the assertions below.
		image.performClick();
		Cloud.until(() -> image(image) == R.drawable.close_button);

		pump.findViewById(R.id.image_log).performClick();
		TabOperationHistory tabs = Cloud.next(pump);
		List<ActivityController<OperationLog>> logs = new ArrayList<>();
		List<ListView> lists = new ArrayList<>();
		for (String tag : new String[] {"tab1", "tab2"}) {
			// Robolectric's TabHost does not start a tab's content, so each tab's recorded Intent
			// is taken from its spec and started under a controller.
			Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(shadowOf(tabs.getTabHost()).getSpecByTag(tag))).getContentAsIntent();
			logs.add(Robolectric.buildActivity(OperationLog.class, intent).setup());
			ListView list = logs.get(logs.size() - 1).get().findViewById(R.id.head);
			lists.add(list);
			Cloud.until(() -> list.getAdapter() != null);
		}
		ListView all = lists.get(0), warn = lists.get(1);
		// The "all" tab lists two operations, and its second row is the manual switch-off,
		// reported as successful.
		assertEquals(2, all.getAdapter().getCount());
		String last = text(row(all, 1), R.id.title);
		assertTrue(last, last.contains(pump.getString(R.string.turnoff1)) && last.contains(pump.getString(R.string.from_manual))
				&& last.contains(pump.getString(R.string.result_success)));
		// The "warn" tab holds only the entry whose result is result_unknown.
		assertEquals(1, warn.getAdapter().getCount());
		assertTrue(text(row(warn, 0), R.id.title).contains(pump.getString(R.string.result_unknown)));

		// Back on the "all" tab: its fresh reply is drawn into it, the "warn" tab keeps its list.
		ListAdapter shown = all.getAdapter();
		// Pauses "warn" before "all" is paused and resumed, so only "all" runs its resume.
		logs.get(1).pause();
		logs.get(0).pause().resume();
		// Resuming sets a new adapter, so a change in the adapter object's identity marks that the
		// reload has been drawn.
		Cloud.until(() -> all.getAdapter() != shown);
		assertEquals(2, all.getAdapter().getCount());
		assertEquals(1, warn.getAdapter().getCount());
	}

	@Test
	public void energyReadingsAndHistoryChartFromTheSwitch() throws Exception {
		DODeviceDetail pump = pump();
		pump.findViewById(R.id.image_log3).performClick();
		EnergyDetail energy = Cloud.next(pump);
		ListView rows = energy.findViewById(R.id.head);
		// The energy screen lists six readings. Row 0 shows 220.5 and row 5 shows 123.45.
		assertEquals(6, rows.getAdapter().getCount());
		assertTrue(((String) ((Map<?, ?>) rows.getAdapter().getItem(0)).get("title")).contains("220.5"));
		assertTrue(((String) ((Map<?, ?>) rows.getAdapter().getItem(5)).get("title")).contains("123.45"));

		// Tapping row 5 opens the history of that reading.
		rows.performItemClick(null, 5, 5);
		EnergyHistoryData history = Cloud.next(energy);
		((EditText) history.findViewById(R.id.dateText)).setText("2024-3-5");
		EditText time = history.findViewById(R.id.timeText);
		time.setText("12:30");
		time.performClick();
		assertEquals(12, shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog()).getHourOfDay());
		history.findViewById(R.id.search).performClick();
		Cloud.until(() -> shadowOf(history).peekNextStartedActivity() != null);

		GraphicalActivity chart = Cloud.next(history);
		// The chart screen's only content child is the GraphicalView holding the dataset and
		// renderer.
		GraphicalView graph = (GraphicalView) ((ViewGroup) chart.findViewById(android.R.id.content)).getChildAt(0);
		XYSeries series = graph.getDataset().getSeriesAt(0);
		assertEquals(2, series.getItemCount());
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m:s");
		// The first point lands exactly at the typed 12:30 with value 122.0, and the second at
		// 18:00.
		assertEquals(format.parse("2024-3-5 12:30:0").getTime(), (long) series.getX(0));
		assertEquals(122.0, series.getY(0), 0.001);
		assertEquals(format.parse("2024-3-5 18:0:0").getTime(), (long) series.getX(1));
		// The Y axis tops out at 123.45, the same value row 5 shows.
		assertEquals(123.45, graph.getRenderer().getYAxisMax(), 0.001);
	}

	@Test
	public void connectionParametersAreSavedAndShownNextTime() throws Exception {
		// Context item 5 opens the connection-parameter dialog for the Pump row.
		menu("Pump", 5);
		Cloud.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText interval = dialog.findViewById(R.id.aliveInterval);
		EditText count = dialog.findViewById(R.id.aliveCountMaxText);
		CheckBox keep = dialog.findViewById(R.id.keepLastValue);
		EditText diDelay = dialog.findViewById(R.id.diDelayText);
		// The dialog is filled from the server's reply, so the test waits for interval "300"
		// before reading the other fields.
		Cloud.until(() -> interval.getText().toString().equals("300"));
		assertEquals("5", count.getText().toString());
		assertFalse(keep.isChecked());

		interval.setText("600");
		count.setText("7");
		keep.setChecked(true);
		diDelay.setText("3");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONObject detail = server.devices.get("17").getJSONObject("detail");
		// The save is confirmed by the server's detail for "17" holding clientAliveInterval 600.
		Cloud.until(() -> detail.optInt("clientAliveInterval") == 600);

		// Clears every field first, so the values checked after reopening can only come from the
		// server's reply.
		interval.setText("");
		count.setText("");
		keep.setChecked(false);
		diDelay.setText("");
		menu("Pump", 5);
		Cloud.until(() -> interval.getText().toString().equals("600"));
		assertEquals("7", count.getText().toString());
		assertTrue(keep.isChecked());
		assertEquals("3", diDelay.getText().toString());
		// The fields were taken from the first dialog, so these checks show the grid refills and
		// shows that same dialog on the second menu call.
		assertTrue(dialog.isShowing());
	}

	/**
	 * Context item 6 opens the password dialog, and the new password is typed into both of its
	 * fields.
	 */
	void changePassword(String old, String password) {
		menu("Pump", 6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.oldpassword)).setText(old);
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		((EditText) dialog.findViewById(R.id.password2)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void passwordChangeNeedsTheOldOneAndReplacesItForAdding() throws Exception {
		changePassword("0000", "2468");
		// A wrong old password is refused with a toast containing "4051", and the stored password
		// stays "1717".
		Cloud.until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("4051"));
		assertEquals("1717", server.devices.get("17").getString("password"));

		changePassword("1717", "2468");
		// With the right old password, the server's stored password becomes "2468".
		Cloud.until(() -> server.devices.get("17").optString("password").equals("2468"));

		grid.findViewById(R.id.addDeviceDes).performClick();
		AddDevice add = Cloud.next(grid);
		TextView result = add.findViewById(R.id.adddeviceresult);
		((EditText) add.findViewById(R.id.deviceID)).setText("17");
		((EditText) add.findViewById(R.id.password)).setText("1717");
		add.findViewById(R.id.btnLogin).performClick();
		Cloud.until(() -> result.getText().length() > 0);
		// Once changed, the old password no longer adds the device. The result starts with
		// add_failure, and the new password then gives add_success.
		assertTrue(result.getText().toString().startsWith(add.getString(R.string.add_failure)));
		((EditText) add.findViewById(R.id.password)).setText("2468");
		add.findViewById(R.id.btnLogin).performClick();
		Cloud.until(() -> result.getText().toString().equals(add.getString(R.string.add_success)));
	}
}
