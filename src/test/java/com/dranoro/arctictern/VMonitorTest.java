/*
 * Drives the virtual-monitor screens under Robolectric and moves from screen to screen with
 * Cloud.next. setUp restarts Cloud and clears three arrays that the shared MainThread keeps under
 * KEY, so a test starts without devices, actions or timers left by an earlier one. The tests cover
 * the existing monitor: listing, starting, stopping, showing its detail and deleting it. They also
 * build a new monitor through the define screen's input, valid-time and action sub-screens, check
 * that saving without actions is refused, and open a monitor tile from the device grid to reach
 * its history, alarm log and action log.
 */
package com.dranoro.arctictern;

import static com.dranoro.arctictern.VDeviceTest.click;
import static com.dranoro.arctictern.VDeviceTest.image;
import static com.dranoro.arctictern.VDeviceTest.list;
import static com.dranoro.arctictern.VDeviceTest.menu;
import static com.dranoro.arctictern.VDeviceTest.open;
import static com.dranoro.arctictern.VDeviceTest.pickDevice;
import static com.dranoro.arctictern.Cloud.titles;
import static com.dranoro.arctictern.VDeviceTest.type;
import static com.dranoro.arctictern.VDeviceTest.waitRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranoro.arctictern.rule.ActionList;
import com.dranoro.arctictern.rule.DOAction;
import com.dranoro.arctictern.rule.DelayAction;
import com.dranoro.arctictern.rule.SMSMessageAction;
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.modbus_rtu.ModbusActionSelectBus;
import com.dranoro.arctictern.vmonitor.ActionLogItem;
import com.dranoro.arctictern.vmonitor.AddValidTime;
import com.dranoro.arctictern.vmonitor.CreateModbusOutputDevice;
import com.dranoro.arctictern.vmonitor.DefineDate;
import com.dranoro.arctictern.vmonitor.DefineVAIDIMonitor;
import com.dranoro.arctictern.vmonitor.MonitorActionLog;
import com.dranoro.arctictern.vmonitor.MonitorAlarmLog;
import com.dranoro.arctictern.vmonitor.Timer;
import com.dranoro.arctictern.vmonitor.VAIDIMonitorDetail;
import com.dranoro.arctictern.vmonitor.VMonitorDetail;
import com.dranoro.arctictern.vmonitor.VMonitorFAQ;
import com.dranoro.arctictern.vmonitor.VMonitorList;
import com.dranoro.arctictern.vmonitor.VMonitorServerList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Virtual monitors: servers, instances, the define screen with its inputs/times/actions, and a monitor device's logs. */
@RunWith(RobolectricTestRunner.class)
public class VMonitorTest {
	/**
	 * Key for the input-device, action and timer arrays that setUp resets; its trailing 6100 is
	 * also the port the history intent is expected to carry.
	 */
	static final String KEY = "vmonitor_di_ai|reg1.server.example|6100";

	@Before
	public void setUp() throws Exception {
		Cloud.start();
		// MainThread is reached through a static getter and outlives each test, so the arrays
		// under KEY are set to null here before any screen reads them.
		MainThread.getMainThread().setInputDeviceArray(KEY, null);
		MainThread.getMainThread().setActionArray(KEY, null);
		MainThread.getMainThread().setTimerArray(KEY, null);
	}

	/**
	 * Clicks position 2 of the advanced list to reach the server list, then picks "Virtual
	 * monitors". It waits for the monitor list's rows before returning, so callers can read titles
	 * at once.
	 */
	VMonitorList openMonitors() throws Exception {
		AdvancedList advanced = Robolectric.buildActivity(AdvancedList.class).setup().get();
		waitRows(list(advanced)).performItemClick(null, 2, 2);
		VMonitorServerList servers = Cloud.next(advanced);
		click(list(servers), "Virtual monitors");
		VMonitorList monitors = Cloud.next(servers);
		waitRows(list(monitors));
		return monitors;
	}

	/**
	 * Clicks the named monitor and returns the row titles of the detail screen it opens, once
	 * those rows have loaded.
	 */
	List<String> detailOf(VMonitorList monitors, String name) throws Exception {
		click(list(monitors), name);
		VMonitorDetail detail = Cloud.next(monitors);
		return titles(waitRows(list(detail)));
	}

	@Test
	public void monitorsStartStopShowTheirDetailAndDelete() throws Exception {
		VMonitorList monitors = openMonitors();
		ListView rows = list(monitors);
		// Row 0 is the create entry and row 1 the one existing monitor, so every menu call and
		// icon check in this test uses position 1.
		assertEquals(Arrays.asList(monitors.getString(R.string.item_create_ai_di_vmonitor), "Door monitor"), titles(rows));
		assertEquals(R.drawable.unlock_50, image(rows, 1));
		// Menu item 1 turns the icon to lock_50 and item 0 turns it back to unlock_50. Cloud.until
		// is used because the change does not appear at once.
		menu(monitors, rows, 1, 1);
		Cloud.until(() -> image(rows, 1).equals(R.drawable.lock_50));
		menu(monitors, rows, 1, 0);
		Cloud.until(() -> image(rows, 1).equals(R.drawable.unlock_50));

		List<String> lines = detailOf(monitors, "Door monitor");
		// Each detail line is a label resource joined to its value, so the expected strings are
		// built the same way; lines.toString() is the failure message.
		assertTrue(lines.toString(), lines.contains(monitors.getString(R.string.item_type) + monitors.getString(R.string.item_type_ai_di_vmonitor)));
		assertTrue(lines.contains(monitors.getString(R.string.item_value) + monitors.getString(R.string.item_value_0_vmonitor)));
		assertTrue(lines.contains(monitors.getString(R.string.item_formula) + "d0==1"));
		assertTrue(lines.contains("d0:18"));
		// Actions are listed with a number from 1, then the action kind, device and chosen option.
		assertTrue(lines.contains("1 " + monitors.getString(R.string.item_device_action) + ": Pump " + monitors.getString(R.string.item_action_do_option2)));
		assertTrue(lines.contains("2 " + monitors.getString(R.string.item_sms_action) + ": 5550100 Door open"));

		// Menu item 2 deletes the monitor, which leaves only the create row.
		menu(monitors, rows, 1, 2);
		Cloud.until(() -> titles(rows).size() == 1);
	}

	@Test
	public void defineMonitorWithInputValidTimeAndActions() throws Exception {
		VMonitorList monitors = openMonitors();
		// Position 0 is the create row, which opens DefineVAIDIMonitor.
		list(monitors).performItemClick(null, 0, 0);
		// The controller is kept rather than just the activity, so the define screen can be paused
		// and resumed later to refresh its labels.
		ActivityController<DefineVAIDIMonitor> define = open(monitors);
		DefineVAIDIMonitor screen = define.get();
		screen.findViewById(R.id.faqImageView).performClick();
		VMonitorFAQ faq = Cloud.next(screen);
		// The FAQ screen loads a bundled HTML asset into its WebView.
		assertEquals("file:///android_asset/vmonitorfaq.html", shadowOf((WebView) faq.findViewById(R.id.webView1)).getLastLoadedUrl());

		screen.findViewById(R.id.inputDeviceImageView).performClick();
		pickDevice(Cloud.next(screen), "Door");

		screen.findViewById(R.id.timerImageView).performClick();
		// The Timer controller is kept so that pause and resume can make it show the time saved in
		// AddValidTime.
		ActivityController<Timer> timer = open(screen);
		timer.get().findViewById(R.id.addTimerDes).performClick();
		AddValidTime add = Cloud.next(timer.get());
		// digit1, digit3 and digit5 pick three weekdays, which come back in the detail as
		// weekday_1, weekday_3 and weekday_5.
		for (int day : new int[] {R.id.digit1, R.id.digit3, R.id.digit5}) {
			add.findViewById(day).performClick();
		}
		type(add, R.id.turnontime, "7:30");
		// Times are typed as text; "19:0" is expected back unchanged in the detail, without
		// padding the minutes.
		type(add, R.id.turnofftime, "19:0");
		add.findViewById(R.id.save).performClick();
		// After the pause and resume the valid-time list holds exactly the one entry just saved.
		timer.pause().resume();
		ListView times = timer.get().findViewById(R.id.timeritem);
		assertEquals(1, times.getAdapter().getCount());

		screen.findViewById(R.id.actionImageView).performClick();
		ActivityController<ActionList> actions = open(screen);
		// Positions 0 to 3 of the action list open the output, SMS, delay and Modbus action
		// screens in turn.
		list(actions.get()).performItemClick(null, 0, 0);
		DOAction output = Cloud.next(actions.get());
		// Sprinkler with radio1 is expected to show as item_action_do_option1 in the action list.
		click(output.findViewById(R.id.deviceitem), "Sprinkler");
		((RadioButton) output.findViewById(R.id.radio1)).setChecked(true);
		output.findViewById(R.id.save).performClick();
		list(actions.get()).performItemClick(null, 1, 1);
		SMSMessageAction sms = Cloud.next(actions.get());
		type(sms, R.id.phoneNumber, "5550199");
		type(sms, R.id.messageContent, "Door open");
		sms.findViewById(R.id.save).performClick();
		list(actions.get()).performItemClick(null, 2, 2);
		DelayAction delay = Cloud.next(actions.get());
		type(delay, R.id.delayTime, "30");
		delay.findViewById(R.id.save).performClick();
		list(actions.get()).performItemClick(null, 3, 3);
		// The Modbus branch only checks that the bus screen for Boiler RTU lists its two entries;
		// nothing is saved from it, so three actions are counted below.
		CreateModbusOutputDevice outputs = Cloud.next(actions.get());
		click(list(outputs), "Boiler RTU");
		ModbusActionSelectBus bus = Cloud.next(outputs);
		Cloud.until(() -> titles(list(bus)).equals(Arrays.asList("Burner coils 1.1.1", "Pump relay 1.1.2")));
		// The first four rows of the action list are the add entries, so the three saved actions
		// sit at positions 4 to 6.
		actions.pause().resume();
		assertEquals(Arrays.asList("1 " + screen.getString(R.string.item_device_action) + ": Sprinkler " + screen.getString(R.string.item_action_do_option1),
				"2 " + screen.getString(R.string.item_sms_action) + ": 5550199 Door open",
				"3 " + screen.getString(R.string.item_delay_action) + ": 30" + screen.getString(R.string.item_delay_action_second)),
				titles(list(actions.get())).subList(4, 7));

		// Resuming the define screen refreshes its labels to three actions and one valid time.
		define.pause().resume();
		assertEquals(screen.getString(R.string.item_rule_action) + ": 3", ((TextView) screen.findViewById(R.id.actionLabel)).getText().toString());
		assertEquals(screen.getString(R.string.item_valid_timer) + ": 1", ((TextView) screen.findViewById(R.id.timerLabel)).getText().toString());
		type(screen, R.id.deviceName, "Door watch");
		type(screen, R.id.devicePassword, "p");
		type(screen, R.id.deviceFormula, "d0==1");
		// The monitor list is reloaded after saving so the new monitor can be opened by name.
		screen.findViewById(R.id.saveButton).performClick();
		monitors.reload();
		List<String> lines = detailOf(monitors, "Door watch");
		// The expected valid-time line is the three weekday names, each followed by a space, then
		// the start and stop labels with their times, each also followed by a space.
		String day = screen.getString(R.string.weekday_1) + " " + screen.getString(R.string.weekday_3) + " " + screen.getString(R.string.weekday_5) + " ";
		assertTrue(lines.toString(), lines.contains(day + screen.getString(R.string.message_service_start_time) + "7:30 "
				+ screen.getString(R.string.message_service_stop_time) + "19:0 "));
		assertTrue(lines.contains("d0:18"));
		assertTrue(lines.contains("3 " + screen.getString(R.string.item_delay_action) + ": 30" + screen.getString(R.string.item_delay_action_second)));
	}

	@Test
	public void defineRefusesAMonitorWithoutActions() throws Exception {
		VMonitorList monitors = openMonitors();
		list(monitors).performItemClick(null, 0, 0);
		// Plain Cloud.next is enough here because this define screen is never paused or resumed.
		DefineVAIDIMonitor screen = Cloud.next(monitors);
		screen.findViewById(R.id.inputDeviceImageView).performClick();
		pickDevice(Cloud.next(screen), "Door");
		type(screen, R.id.deviceName, "Door watch");
		type(screen, R.id.devicePassword, "p");
		type(screen, R.id.deviceFormula, "d0==1");
		screen.findViewById(R.id.saveButton).performClick();
		// Saving with an input device, name, password and formula but no actions shows error1
		// followed by item_action_invalid in a toast.
		assertEquals(screen.getString(R.string.error1) + screen.getString(R.string.item_action_invalid), ShadowToast.getTextOfLatestToast());
		monitors.reload();
		// After the reload the list still holds only the create row and Door monitor, so nothing
		// was added.
		Cloud.until(() -> titles(list(monitors)).size() == 2);
	}

	@Test
	public void validTimeAfterNoonOpensThePickerAtThatHour() throws Exception {
		VMonitorList monitors = openMonitors();
		list(monitors).performItemClick(null, 0, 0);
		DefineVAIDIMonitor define = Cloud.next(monitors);
		define.findViewById(R.id.timerImageView).performClick();
		Timer timer = Cloud.next(define);
		timer.findViewById(R.id.addTimerDes).performClick();
		AddValidTime add = Cloud.next(timer);
		// The typed 12:30 is what the picker must open at when the field is clicked: hour 12 and
		// minute 30.
		type(add, R.id.turnontime, "12:30");
		add.findViewById(R.id.turnontime).performClick();
		ShadowTimePickerDialog picker = shadowOf((TimePickerDialog) ShadowDialog.getLatestDialog());
		assertEquals(12, picker.getHourOfDay());
		assertEquals(30, picker.getMinute());
	}

	@Test
	public void monitorDeviceShowsItsStateAndLogsByDay() throws Exception {
		DeviceGrid grid = Cloud.grid();
		GridView tiles = grid.findViewById(R.id.gridview_main);
		// Grid items are maps, and the loop clicks every tile whose title is Door monitor.
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			if ("Door monitor".equals(((Map<?, ?>) tiles.getAdapter().getItem(i)).get("title"))) {
				tiles.performItemClick(null, i, i);
			}
		}
		VAIDIMonitorDetail monitor = Cloud.next(grid);
		ImageView icon = monitor.findViewById(R.id.image);
		// Cloud.until waits for the detail icon to be created from R.drawable.good.
		Cloud.until(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.good);

		// image_log3 starts DIDeviceHistoryData, and only the intent is read rather than building
		// that screen; its port extra must be 6100.
		monitor.findViewById(R.id.image_log3).performClick();
		Intent history = shadowOf(monitor).getNextStartedActivity();
		assertEquals(DIDeviceHistoryData.class.getName(), history.getComponent().getClassName());
		assertEquals(6100, history.getIntExtra("port", 0));

		// image_log4 opens a date screen, and searching that date opens the alarm log, which is
		// expected to list two entries.
		monitor.findViewById(R.id.image_log4).performClick();
		DefineDate alarmDate = Cloud.next(monitor);
		type(alarmDate, R.id.dateText, "2024-5-1");
		alarmDate.findViewById(R.id.search).performClick();
		MonitorAlarmLog alarms = Cloud.next(alarmDate);
		Cloud.until(() -> titles(list(alarms)).size() == 2);
		assertEquals(Arrays.asList("Door monitor  alarm", "Door monitor  normal"), titles(list(alarms)));

		// image_log uses the same date screen but leads to the action log.
		monitor.findViewById(R.id.image_log).performClick();
		DefineDate actionDate = Cloud.next(monitor);
		type(actionDate, R.id.dateText, "2024-5-1");
		actionDate.findViewById(R.id.search).performClick();
		MonitorActionLog actions = Cloud.next(actionDate);
		// The first row of the action log is clicked, whatever its title, once the rows have
		// loaded.
		click(list(actions), titles(waitRows(list(actions))).get(0));
		ActionLogItem item = Cloud.next(actions);
		List<String> lines = titles(list(item));
		// The action-log item lists the time along with each action and its result text, such as
		// ok or sent.
		assertTrue(lines.toString(), lines.contains(item.getString(R.string.rule_detail_ctime) + "2024-5-1 12:30:0"));
		assertTrue(lines.contains("1 " + item.getString(R.string.item_device_action) + ": Pump " + item.getString(R.string.item_action_do_option2) + " ok"));
		assertTrue(lines.contains("2 " + item.getString(R.string.item_sms_action) + ": 5550100 Door open sent"));
	}
}
