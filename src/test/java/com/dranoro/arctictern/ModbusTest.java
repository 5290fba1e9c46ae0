/*
 * Walks the Modbus RTU screens from a grid tile down through networks, buses, IOs and monitors,
 * using a local CloudServer. It checks what each list shows and that adds, starts, stops, deletes
 * and reads reach the server. Each helper opens one level and waits for its rows. A screen the
 * test returns to is kept as an ActivityController, and back pauses and resumes it. Rows are found
 * by title in the list with id head, and row 0 of each list opens its create screen. Saved
 * passwords are read from the server's record for device 27.
 */
package com.dranoro.arctictern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranoro.arctictern.modbus_rtu.ActionListModbus;
import com.dranoro.arctictern.modbus_rtu.CreateModbusMonitor;
import com.dranoro.arctictern.modbus_rtu.CreateSerialModbusBus;
import com.dranoro.arctictern.modbus_rtu.CreateSerialModbusIO;
import com.dranoro.arctictern.modbus_rtu.CreateTCPModbusBus;
import com.dranoro.arctictern.modbus_rtu.InputDeviceListModbus;
import com.dranoro.arctictern.modbus_rtu.ModbusActionSelectBus;
import com.dranoro.arctictern.modbus_rtu.ModbusActionSelectModbusIOIndex;
import com.dranoro.arctictern.modbus_rtu.ModbusBusDetail;
import com.dranoro.arctictern.modbus_rtu.ModbusBusList;
import com.dranoro.arctictern.modbus_rtu.ModbusDeviceSetting;
import com.dranoro.arctictern.modbus_rtu.ModbusIO01_04Detail;
import com.dranoro.arctictern.modbus_rtu.ModbusIO05_06Detail;
import com.dranoro.arctictern.modbus_rtu.ModbusIOList;
import com.dranoro.arctictern.modbus_rtu.ModbusMonitorDetail;
import com.dranoro.arctictern.modbus_rtu.ModbusMonitorList;
import com.dranoro.arctictern.modbus_rtu.ModbusNetworkDetail;
import com.dranoro.arctictern.modbus_rtu.ModbusNetworkList;
import com.dranoro.arctictern.rule.DelayAction;
import com.dranoro.arctictern.vdevice.SelectModbusIO;
import com.dranoro.arctictern.vdevice.SelectModbusIOIndex;
import com.dranoro.arctictern.vmonitor.AddValidTime;
import com.dranoro.arctictern.vmonitor.Timer;

import cloud.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Modbus RTU devices from the device grid: detail, networks and buses, IOs, monitors, setting. */
@RunWith(RobolectricTestRunner.class)
public class ModbusTest {
	DeviceGrid grid;
	CloudServer server;

	@Before
	public void setUp() throws Exception {
		// Every test starts on a fresh server and a grid whose adapter is already set.
		server = Cloud.start();
		grid = Cloud.grid();
	}

	String str(int id) {
		return grid.getString(id);
	}

	/** Taps the grid tile with this title: the grid opens ModbusRTUDetail for modbus_rtu. */
	ModbusRTUDetail rtu(String title) throws Exception {
		GridView view = grid.findViewById(R.id.gridview_main);
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			if (title.equals(((Map<?, ?>) view.getAdapter().getItem(i)).get("title"))) {
				view.performItemClick(null, i, 0);
			}
		}
		// Cloud.next starts whatever the grid asked for last, so the loop must have found the
		// title.
		return Cloud.next(grid);
	}

	ModbusNetworkList networks() throws Exception {
		ModbusRTUDetail rtu = rtu("Boiler RTU");
		rtu.findViewById(R.id.rtuImage).performClick();
		ModbusNetworkList networks = Cloud.next(rtu);
		// Boiler RTU is expected to list two networks; waiting for both also ensures the reply has
		// arrived.
		Cloud.until(() -> rows(networks).size() == 2);
		return networks;
	}

	/**
	 * Returns the controller, not the activity, so callers can bring the bus list back after a
	 * create screen.
	 */
	ActivityController<ModbusBusList> buses(int network) throws Exception {
		ModbusNetworkList networks = networks();
		tap(networks, network);
		ActivityController<ModbusBusList> buses = open(networks);
		Cloud.until(() -> rows(buses.get()).size() > 0);
		return buses;
	}

	ActivityController<ModbusIOList> ios() throws Exception {
		ModbusBusList buses = buses(0).get();
		// Row 1 of network 0's bus list is bus 1; its IO list holds the add row and two IOs, three
		// rows in all.
		tap(buses, 1);
		ActivityController<ModbusIOList> ios = open(buses);
		Cloud.until(() -> rows(ios.get()).size() == 3);
		return ios;
	}

	/** The password the stand-in keeps for the last entry of this list of Boiler RTU's detail. */
	String lastPassword(String list, int network) throws Exception {
		JSONObject detail = server.devices.get("27").getJSONObject("detail");
		// A negative network reads the list directly from the detail (monitors); otherwise it
		// reads from that index of the network array. For example, lastPassword("bus", 0) reads
		// the last entry of detail.network[0].bus.
		JSONArray entries = network < 0 ? detail.getJSONArray(list) : detail.getJSONArray("network").getJSONObject(network).getJSONArray(list);
		return entries.getJSONObject(entries.length() - 1).getString("password");
	}

	ActivityController<ModbusMonitorList> monitors() throws Exception {
		ModbusRTUDetail rtu = rtu("Boiler RTU");
		rtu.findViewById(R.id.monitorImage).performClick();
		ActivityController<ModbusMonitorList> monitors = open(rtu);
		Cloud.until(() -> rows(monitors.get()).size() == 2);
		return monitors;
	}

	/** Starts what {@code from} asked for and keeps its controller, to come back to it later. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
		// Unlike Cloud.next, keeps the controller so that back can later pause and resume this
		// screen.
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The screen comes to the front again, as after Back on the screen above it. */
	static void back(ActivityController<?> controller) {
		// No screen above is finished; only the pause and resume callbacks of this one run.
		controller.pause().resume();
	}

	static ListView list(Activity activity) {
		return activity.findViewById(R.id.head);
	}

	static List<String> rows(Activity activity) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list(activity).getAdapter();
		// A list with no adapter yet gives no rows, so waits can poll this before the reply
		// arrives.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			rows.add((String) ((Map<?, ?>) adapter.getItem(i)).get("title"));
		}
		return rows;
	}

	static Object image(Activity activity, String row) {
		// The image is a drawable id; the tests read unlock_50 as started and lock_50 as stopped.
		return ((Map<?, ?>) list(activity).getAdapter().getItem(rows(activity).indexOf(row))).get("image");
	}

	static void waitFor(Activity activity, String row) {
		Cloud.until(() -> rows(activity).contains(row));
	}

	static void tap(Activity activity, int position) {
		// The position is passed as both position and id.
		list(activity).performItemClick(null, position, position);
	}

	static void tap(Activity activity, String row) {
		tap(activity, rows(activity).indexOf(row));
	}

	static void menu(Activity activity, String row, int item) {
		ListView list = list(activity);
		int position = rows(activity).indexOf(row);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		activity.onContextItemSelected(new RoboMenuItem(item));
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static void check(Activity activity, int... ids) {
		for (int id : ids) {
			((RadioButton) activity.findViewById(id)).setChecked(true);
		}
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void toast(String text) {
		Cloud.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Input "Burner coils" index 2: InputDeviceListModbus, SelectModbusIO, SelectModbusIOIndex. */
	/** Adds the function-2 IO "Flame sensor" on the bus with the given slave id and saves it. */
	static void saveSerialIO(ModbusIOList list, String slaveId) throws Exception {
		tap(list, 0);
		CreateSerialModbusIO create = Cloud.next(list);
		// Waits until the screen holds the first bus id, which comes from a server reply.
		Cloud.until(() -> create.getFullBusID(0, 0) != null);
		type(create, R.id.deviceName, "Flame sensor");
		type(create, R.id.devicePassword, "3333");
		// Slave id "2" saves; emptyBusNameAndSlaveIdZeroAreRefused passes "0", which must be
		// refused.
		type(create, R.id.slave_id, slaveId);
		type(create, R.id.addr, "10");
		type(create, R.id.length_value, "3");
		type(create, R.id.threshold, "0");
		check(create, R.id.function2);
		click(create, R.id.saveButton);
	}

	static void addInput(CreateModbusMonitor create) throws Exception {
		click(create, R.id.inputDeviceImageView);
		ActivityController<InputDeviceListModbus> inputs = open(create);
		tap(inputs.get(), 0);
		SelectModbusIO ios = Cloud.next(inputs.get());
		Cloud.until(() -> rows(ios).size() == 2);
		tap(ios, 0);
		SelectModbusIOIndex index = Cloud.next(ios);
		tap(index, 2);
		click(index, R.id.save);
		// Only row 1 is compared, because the added input is expected there.
		back(inputs);
		assertEquals(Arrays.asList("d0:Boiler RTU Burner coils 2 27.1.1.1.2"), rows(inputs.get()).subList(1, 2));
	}

	/** Pump relay index 0 = 1 (ModbusActionSelectBus, ModbusActionSelectModbusIOIndex), then a 30 s delay. */
	static void addActions(CreateModbusMonitor create) throws Exception {
		click(create, R.id.actionImageView);
		ActivityController<ActionListModbus> actions = open(create);
		tap(actions.get(), 0);
		ModbusActionSelectBus ios = Cloud.next(actions.get());
		Cloud.until(() -> rows(ios).size() == 2);
		tap(ios, 1);
		ModbusActionSelectModbusIOIndex index = Cloud.next(ios);
		tap(index, 0);
		type(index, R.id.deviceValue, "1");
		click(index, R.id.save);
		tap(actions.get(), 1);
		DelayAction delay = Cloud.next(actions.get());
		type(delay, R.id.delayTime, "30");
		click(delay, R.id.save);
		back(actions);
		// Four rows are expected once the relay action and the 30 s delay have been added.
		assertEquals(4, rows(actions.get()).size());
	}

	@Test
	public void detailCountsTheConfigurationOrSaysNotRunning() throws Exception {
		ModbusRTUDetail rtu = rtu("Boiler RTU");
		// Waits on the monitor count, then reads all four counts: 2 networks, 1 bus, 2 IOs, 1
		// monitor.
		Cloud.until(() -> text(rtu, R.id.textMonitor).length() > 0);
		assertEquals(Arrays.asList("2", "1", "2", "1"), Arrays.asList(text(rtu, R.id.textNetwork),
				text(rtu, R.id.textBus), text(rtu, R.id.textIO), text(rtu, R.id.textMonitor)));

		ModbusRTUDetail spare = rtu("Spare RTU");
		// The Spare RTU detail has no count views, so waiting for textNetwork to disappear is the
		// check that it is not running.
		Cloud.until(() -> spare.findViewById(R.id.textNetwork) == null);
	}

	@Test
	public void serialBusIsAddedStartedStoppedAndDeleted() throws Exception {
		ActivityController<ModbusBusList> buses = buses(0);
		ModbusBusList list = buses.get();
		tap(list, 0);
		CreateSerialModbusBus create = Cloud.next(list);
		Cloud.until(() -> create.getFullNetworkID(0) != null);
		type(create, R.id.deviceName, "Feed line");
		type(create, R.id.devicePassword, "feed-7");
		type(create, R.id.deviceBaudrate, "19200");
		check(create, R.id.dev1, R.id.databits8, R.id.stopbits1, R.id.parityEven);
		click(create, R.id.saveButton);
		back(buses);
		// The new bus is numbered 2 on network 0, after Boiler loop as bus 1, and starts as
		// lock_50.
		String added = str(R.string.item_bus) + "2 Feed line";
		waitFor(list, added);
		assertEquals(R.drawable.lock_50, image(list, added));
		assertEquals("feed-7", lastPassword("bus", 0));

		// Menu items 1, 2 and 3 start, stop and delete; once deleted, the list is back to its two
		// rows, the add row and bus 1.
		menu(list, added, 1);
		Cloud.until(() -> image(list, added).equals(R.drawable.unlock_50));
		menu(list, added, 2);
		Cloud.until(() -> image(list, added).equals(R.drawable.lock_50));
		menu(list, added, 3);
		Cloud.until(() -> !rows(list).contains(added));
		assertEquals(2, rows(list).size());
	}

	@Test
	public void tcpBusIsAddedOnTheEthernetNetworkAndDetailsShowIt() throws Exception {
		ModbusNetworkList networks = networks();
		// Menu item 0 on the second network opens its detail, whose connect script row names eth0.
		menu(networks, rows(networks).get(1), 0);
		ModbusNetworkDetail network = Cloud.next(networks);
		waitFor(network, str(R.string.item_connect_script) + "ifup eth0");

		tap(networks, 1);
		ActivityController<ModbusBusList> buses = open(networks);
		ModbusBusList list = buses.get();
		// The Ethernet network starts with only the add row, so the new PLC bus becomes bus 1.
		Cloud.until(() -> rows(list).size() == 1);
		tap(list, 0);
		CreateTCPModbusBus create = Cloud.next(list);
		// A non-null id for network 1 shows that the screen has loaded it.
		Cloud.until(() -> create.getFullNetworkID(1) != null);
		type(create, R.id.deviceName, "PLC");
		type(create, R.id.devicePassword, "plc-3");
		type(create, R.id.IP, "10.0.0.7");
		type(create, R.id.port, "502");
		click(create, R.id.saveButton);
		back(buses);
		String added = str(R.string.item_bus) + "1 PLC";
		waitFor(list, added);
		assertEquals("plc-3", lastPassword("bus", 1));

		menu(list, added, 0);
		ModbusBusDetail bus = Cloud.next(list);
		waitFor(bus, str(R.string.item_server) + "10.0.0.7");
		assertTrue(rows(bus).contains(str(R.string.item_port) + "502"));
	}

	@Test
	public void iosAreAddedReadWrittenAndDeleted() throws Exception {
		ActivityController<ModbusIOList> ios = ios();
		ModbusIOList list = ios.get();
		String coils = str(R.string.item_io) + "1 Burner coils";
		String relay = str(R.string.item_io) + "2 Pump relay";
		String added = str(R.string.item_io) + "3 Flame sensor";
		saveSerialIO(list, "2");
		back(ios);
		waitFor(list, added);

		tap(list, coils);
		ModbusIO01_04Detail read = Cloud.next(list);
		String value = str(R.string.item_value2) + " ";
		waitFor(read, value + "0: 1");
		// After the first value row appears, the adapter is kept so that the wait below can tell
		// when save has rebuilt the list from a new reply.
		ListAdapter before = list(read).getAdapter();
		click(read, R.id.saveButton);
		Cloud.until(() -> list(read).getAdapter() != before);
		// The coils read back as four rows, 1, 0, 1, 1.
		assertEquals(Arrays.asList(value + "0: 1", value + "1: 0", value + "2: 1", value + "3: 1"), rows(read).subList(0, 4));

		tap(list, relay);
		ModbusIO05_06Detail write = Cloud.next(list);
		// The relay reads 0 and is written 1, and a newly opened detail must read 1 back from the
		// server.
		Cloud.until(() -> text(write, R.id.textValue).equals("0"));
		type(write, R.id.ioValue, "1");
		click(write, R.id.saveButton);
		Cloud.until(() -> text(write, R.id.textValue).equals("1"));
		tap(list, relay);
		ModbusIO05_06Detail again = Cloud.next(list);
		Cloud.until(() -> text(again, R.id.textValue).equals("1"));

		back(ios);
		// Menu item 1 on an IO deletes it.
		menu(list, added, 1);
		Cloud.until(() -> !rows(list).contains(added));
	}

	@Test
	public void monitorIsBuiltStartedStoppedAndDeleted() throws Exception {
		ActivityController<ModbusMonitorList> monitors = monitors();
		ModbusMonitorList list = monitors.get();
		// Row 1 is the existing monitor, whose detail shows the formula d0>0.
		tap(list, 1);
		ModbusMonitorDetail overheat = Cloud.next(list);
		waitFor(overheat, str(R.string.item_formula) + "d0>0");

		tap(list, 0);
		ActivityController<CreateModbusMonitor> create = open(list);
		addInput(create.get());
		addActions(create.get());
		click(create.get(), R.id.timerImageView);
		ActivityController<Timer> timers = open(create.get());
		click(timers.get(), R.id.addTimerDes);
		AddValidTime time = Cloud.next(timers.get());
		// One timer from 8:0 to 18:0 is added; the timer list must then hold one row, and the
		// create screen must count it in its label.
		click(time, R.id.digit1);
		type(time, R.id.turnontime, "8:0");
		type(time, R.id.turnofftime, "18:0");
		click(time, R.id.save);
		back(timers);
		assertEquals(1, ((ListView) timers.get().findViewById(R.id.timeritem)).getAdapter().getCount());
		back(create);
		assertEquals(str(R.string.item_valid_timer) + ": 1", text(create.get(), R.id.timerLabel));
		type(create.get(), R.id.deviceName, "Low water");
		type(create.get(), R.id.devicePassword, "water-5");
		type(create.get(), R.id.deviceFormula, "d0<1");
		click(create.get(), R.id.saveButton);
		back(monitors);
		String added = str(R.string.item_rtu_monitor2) + "2 Low water";
		waitFor(list, added);
		// Monitors sit directly on the device detail, so network -1 is passed.
		assertEquals("water-5", lastPassword("monitor", -1));
		tap(list, added);
		ModbusMonitorDetail detail = Cloud.next(list);
		waitFor(detail, "d0:1.1.1.2");

		back(monitors);
		menu(list, added, 1);
		Cloud.until(() -> image(list, added).equals(R.drawable.unlock_50));
		menu(list, added, 2);
		Cloud.until(() -> image(list, added).equals(R.drawable.lock_50));
		menu(list, added, 3);
		Cloud.until(() -> !rows(list).contains(added));
	}

	@Test
	public void deviceSettingRestartsAndUpdatesCode() throws Exception {
		ModbusRTUDetail rtu = rtu("Boiler RTU");
		rtu.findViewById(R.id.systemImage).performClick();
		ModbusDeviceSetting setting = Cloud.next(rtu);
		click(setting, R.id.restartButton);
		// The toast is the request-ok text followed by the server's reply, which names the command
		// and the device.
		toast(str(R.string.item_request_ok) + " 6020,restart sent to Boiler RTU");
		click(setting, R.id.updateCodeButton);
		toast(str(R.string.item_request_ok) + " 6020,update_code sent to Boiler RTU");
	}

	@Test
	public void monitorSavesAfterAFailedSave() throws Exception {
		ActivityController<ModbusMonitorList> monitors = monitors();
		tap(monitors.get(), 0);
		ActivityController<CreateModbusMonitor> create = open(monitors.get());
		addInput(create.get());
		addActions(create.get());
		back(create);
		type(create.get(), R.id.devicePassword, "water-5");
		type(create.get(), R.id.deviceFormula, "d0<1");
		// This first save has no name. Had it created a monitor, the named one below would not be
		// number 2, so the final wait also checks the refusal.
		click(create.get(), R.id.saveButton);

		type(create.get(), R.id.deviceName, "Low water");
		// The same screen still holds its input and actions, so only the name is added before
		// saving again.
		click(create.get(), R.id.saveButton);
		back(monitors);
		waitFor(monitors.get(), str(R.string.item_rtu_monitor2) + "2 Low water");
	}

	@Test
	public void emptyBusNameAndSlaveIdZeroAreRefused() throws Exception {
		ActivityController<ModbusIOList> ios = ios();
		ModbusIOList list = ios.get();
		// Slave id 0 is refused, so the rebuilt list still has three rows; comparing adapters
		// waits for that rebuild.
		saveSerialIO(list, "0");
		ListAdapter before = list(list).getAdapter();
		back(ios);
		Cloud.until(() -> list(list).getAdapter() != before);
		assertEquals(3, rows(list).size());

		ModbusBusList buses = buses(0).get();
		tap(buses, 0);
		CreateSerialModbusBus bus = Cloud.next(buses);
		type(bus, R.id.deviceBaudrate, "9600");
		// An empty name with a valid baud rate is refused with the invalid-input toast.
		click(bus, R.id.saveButton);
		assertEquals(str(R.string.error1) + str(R.string.itme_input_data_invalid), ShadowToast.getTextOfLatestToast());

		// Clearing the toast keeps the second check from passing on the first toast.
		ShadowToast.reset();
		type(bus, R.id.deviceName, "Loop");
		type(bus, R.id.devicePassword, "loop-1");
		type(bus, R.id.deviceBaudrate, "fast");
		click(bus, R.id.saveButton);
		assertEquals(str(R.string.error1) + str(R.string.itme_input_data_invalid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ioReadOnAStoppedBusShowsTheError() throws Exception {
		ActivityController<ModbusBusList> buses = buses(0);
		ModbusBusList list = buses.get();
		String bus = str(R.string.item_bus) + "1 Boiler loop";
		// Stopping bus 1 first makes the read fail, and the toast carries the server's error text
		// after the error prefix.
		menu(list, bus, 2);
		Cloud.until(() -> image(list, bus).equals(R.drawable.lock_50));
		tap(list, bus);
		ModbusIOList ios = Cloud.next(list);
		Cloud.until(() -> rows(ios).size() == 3);
		tap(ios, 1);
		ModbusIO01_04Detail read = Cloud.next(ios);
		Cloud.until(() -> rows(read).size() > 0);
		click(read, R.id.saveButton);
		toast(str(R.string.error1) + "6025,bus 1.1 is not running");
	}
}
