/*
 * Covers the virtual-device screens reached from AdvancedList: server lists, instance lists, the
 * instance detail, and the two define screens with their input-device pickers. setUp registers two
 * host and port entries with MainThread, and tests create instances by sending a
 * "C,7000,<client>,<json>" line straight to the server on port 6000. They then call reload() so
 * the list fetches the new instance. open() rebuilds the last started activity under a controller,
 * and the tests pause and resume the define and input-list screens before checking the inputs
 * chosen on screens those screens started. Most lists here use R.id.head, and rows are tapped by
 * title once they appear.
 */
package com.dranoro.arctictern;

import static com.dranoro.arctictern.Cloud.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vdevice.CreateInputDevice;
import com.dranoro.arctictern.vdevice.CreateModbusInputDevice;
import com.dranoro.arctictern.vdevice.DefineVAIDIDevice;
import com.dranoro.arctictern.vdevice.DefineVAIIntegralDevice;
import com.dranoro.arctictern.vdevice.InputDeviceList;
import com.dranoro.arctictern.vdevice.SelectModbusIO;
import com.dranoro.arctictern.vdevice.SelectModbusIOIndex;
import com.dranoro.arctictern.vdevice.VDeviceDetail;
import com.dranoro.arctictern.vdevice.VDeviceFAQ;
import com.dranoro.arctictern.vdevice.VDeviceList;
import com.dranoro.arctictern.vdevice.VDeviceServerList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cloud.CloudServer;

/** Virtual devices: servers, instances (start, stop, delete, detail) and the two define screens. */
@RunWith(RobolectricTestRunner.class)
public class VDeviceTest {
	/**
	 * Tests push requests into it with handle, on the port of the server they target.
	 */
	CloudServer server;

	@Before
	public void setUp() throws Exception {
		server = Cloud.start();
		// Registers the two virtual-device servers with MainThread under these keys. Port 6000 is
		// also the port the handle calls below use.
		MainThread.getMainThread().setInputDeviceArray("vdevice_di_ai|reg1.server.example|6000", null);
		MainThread.getMainThread().setInputDeviceArray("vdevice_integral|reg1.server.example|6001", null);
	}

	static ListView list(Activity activity) {
		return activity.findViewById(R.id.head);
	}

	/**
	 * Returns the row's "image" entry, a drawable id. Comparing it with equals against an
	 * R.drawable int works through autoboxing.
	 */
	static Object image(ListView list, int position) {
		return ((Map<?, ?>) list.getAdapter().getItem(position)).get("image");
	}

	/** Waits for the list's rows and taps the one with this title. */
	static void click(ListView list, String title) {
		// Waits first because the rows arrive with a reply. indexOf is then guaranteed to find the
		// title.
		Cloud.until(() -> titles(list).contains(title));
		int position = titles(list).indexOf(title);
		list.performItemClick(null, position, position);
	}

	/** Long-presses a row and picks a context-menu item. */
	static void menu(Activity activity, ListView list, int position, int item) {
		// The long press comes before the selection, matching the order of a real context menu.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		activity.onContextItemSelected(new RoboMenuItem(item));
	}

	/** Starts the activity {@code from} asked for last and keeps its controller (to come back to it). */
	static <T extends Activity> ActivityController<T> open(Activity from) throws Exception {
		// The Intent must name its component explicitly, because its class name is what decides
		// which activity to build.
		Intent intent = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** InputDeviceList → CreateInputDevice: picks one of the user's devices and saves it. */
	static void pickDevice(InputDeviceList inputs, String name) throws Exception {
		// Row 0 of the input list opens the picker for the user's own devices.
		list(inputs).performItemClick(null, 0, 0);
		CreateInputDevice create = Cloud.next(inputs);
		click(create.findViewById(R.id.deviceitem), name);
		// Picking a row copies its title into selectedDevice before saving.
		assertEquals(name, ((TextView) create.findViewById(R.id.selectedDevice)).getText().toString());
		create.findViewById(R.id.save).performClick();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	VDeviceList openInstances(String serverName) throws Exception {
		AdvancedList advanced = Robolectric.buildActivity(AdvancedList.class).setup().get();
		Cloud.until(() -> list(advanced).getAdapter() != null);
		// Row 5 of AdvancedList opens the virtual-device server list.
		list(advanced).performItemClick(null, 5, 5);
		VDeviceServerList servers = Cloud.next(advanced);
		// Both servers must be listed in this order before one is tapped.
		assertEquals(Arrays.asList("Virtual devices", "Integral devices"), titles(waitRows(list(servers))));
		click(list(servers), serverName);
		VDeviceList instances = Cloud.next(servers);
		waitRows(list(instances));
		return instances;
	}

	static ListView waitRows(ListView list) {
		Cloud.until(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void instancesStartStopShowTheirDetailAndDelete() throws Exception {
		VDeviceList instances = openInstances("Virtual devices");
		ListView rows = list(instances);
		// A fresh server shows only the create row.
		assertEquals(Arrays.asList(instances.getString(R.string.item_create_ai_di_vdevice)), titles(rows));
		// The new instance is created for this app's client id, which is why it shows up in this
		// app's list.
		String client = UUIDManager.getDeviceIDManager().getUUID(instances);
		// The line ends with ",\r" after the JSON. The formula averages input d0 (device 20.3) and
		// d1 (Modbus input 27.1.1.1.0).
		server.handle("C,7000," + client + ",{\"name\":\"Average\",\"password\":\"p\",\"type\":\"gsm-v-ai\",\"formula\":\"(d0+d1)/2\","
				+ "\"inputDevice\":[{\"id\":\"20.3\",\"name\":\"Tank level\",\"type\":\"gsmai-4ma-20ma-12bit\"},"
				+ "{\"id\":\"27.1.1.1.0\",\"name\":\"Boiler RTU Burner coils 0\",\"type\":\"modbus_rtu_io\"}],"
				+ "\"unit\":\"C\",\"minValue\":12.5,\"maxValue\":50},\r", 6000);
		instances.reload();
		Cloud.until(() -> titles(rows).contains("Average"));
		// A newly created instance appears at row 1 with the lock_50 image.
		assertEquals(R.drawable.lock_50, image(rows, 1));

		// Context item 0 switches the row to unlock_50, and item 1 switches it back to lock_50.
		menu(instances, rows, 1, 0);
		Cloud.until(() -> image(rows, 1).equals(R.drawable.unlock_50));
		menu(instances, rows, 1, 1);
		Cloud.until(() -> image(rows, 1).equals(R.drawable.lock_50));

		rows.performItemClick(null, 1, 1);
		VDeviceDetail detail = Cloud.next(instances);
		List<String> lines = titles(waitRows(list(detail)));
		assertTrue(lines.toString(), lines.contains(detail.getString(R.string.item_type) + detail.getString(R.string.item_type_vai)));
		assertTrue(lines.contains(detail.getString(R.string.rule_detail_state) + "ready"));
		assertTrue(lines.contains(detail.getString(R.string.item_min_value) + "12.5"));
		assertTrue(lines.contains(detail.getString(R.string.item_max_value) + "50.0"));
		// The detail lists each input as d and its index, a colon, then the input's id.
		assertTrue(lines.contains("d0:20.3"));
		assertTrue(lines.contains("d1:27.1.1.1.0"));

		// Context item 2 deletes the instance, leaving only the create row.
		menu(instances, rows, 1, 2);
		Cloud.until(() -> titles(rows).size() == 1);
	}

	@Test
	public void monitorListsLeftEarlierDrawNoRowsHere() throws Exception {
		AdvancedList advanced = Robolectric.buildActivity(AdvancedList.class).setup().get();
		String[] servers = {"Virtual monitors", "SCADA monitors"};
		for (int i = 0; i < servers.length; i++) {
			// Rows 2 and 3 of AdvancedList lead to the two monitor server lists. Each instance
			// list is opened, loaded and then destroyed.
			waitRows(list(advanced)).performItemClick(null, 2 + i, 2 + i);
			Activity serverList = Cloud.next(advanced);
			click(list(serverList), servers[i]);
			ActivityController<Activity> instances = open(serverList);
			waitRows(list(instances.get()));
			instances.pause().stop().destroy();
		}

		VDeviceList instances = openInstances("Virtual devices");
		server.handle("C,7000," + UUIDManager.getDeviceIDManager().getUUID(instances)
				+ ",{\"name\":\"Average\",\"password\":\"p\",\"type\":\"gsm-v-ai\",\"formula\":\"d0\",\"inputDevice\":[]},\r", 6000);
		instances.reload();
		ListView rows = list(instances);
		Cloud.until(() -> titles(rows).contains("Average"));
		menu(instances, rows, 1, 0);
		Cloud.until(() -> image(rows, 1).equals(R.drawable.unlock_50));
		// Waits one more second of wall time, so that any reply still due to the destroyed lists
		// has time to arrive.
		long settled = System.currentTimeMillis() + 1000;
		Cloud.until(() -> System.currentTimeMillis() > settled);
		// After that wait the list holds exactly the create row and "Average", with no rows from
		// the earlier screens.
		assertEquals(Arrays.asList(instances.getString(R.string.item_create_ai_di_vdevice), "Average"), titles(rows));
	}

	@Test
	public void defineAnalogDeviceFromADeviceAndAModbusInput() throws Exception {
		VDeviceList instances = openInstances("Virtual devices");
		list(instances).performItemClick(null, 0, 0);
		ActivityController<DefineVAIDIDevice> define = open(instances);
		DefineVAIDIDevice screen = define.get();
		screen.findViewById(R.id.faqImageView).performClick();
		VDeviceFAQ faq = Cloud.next(screen);
		// The FAQ button opens a screen that loads a bundled asset page.
		assertEquals("file:///android_asset/vdevicefaq.html", shadowOf((WebView) faq.findViewById(R.id.webView1)).getLastLoadedUrl());

		screen.findViewById(R.id.inputDeviceImageView).performClick();
		ActivityController<InputDeviceList> inputs = open(screen);
		pickDevice(inputs.get(), "Tank level");
		list(inputs.get()).performItemClick(null, 1, 1);
		CreateModbusInputDevice rtus = Cloud.next(inputs.get());
		click(list(rtus), "Boiler RTU");
		SelectModbusIO ios = Cloud.next(rtus);
		click(list(ios), "Burner coils 1.1.1");
		SelectModbusIOIndex index = Cloud.next(ios);
		// The chosen Modbus IO offers indices 0 to 3, and the test picks row 1, index 1.
		assertEquals(Arrays.asList("0", "1", "2", "3"), titles(list(index)));
		list(index).performItemClick(null, 1, 1);
		index.findViewById(R.id.save).performClick();
		// Resuming the input list makes it show the chosen inputs at rows 2 and 3, after its two
		// picker rows.
		inputs.pause().resume();
		// The Modbus input's id ends in the chosen index: index 1 gives 27.1.1.1.1, where index 0
		// gave 27.1.1.1.0 in the first test.
		assertEquals(Arrays.asList("d0:Tank level 20.3", "d1:Boiler RTU Burner coils 1 27.1.1.1.1"),
				titles(list(inputs.get())).subList(2, 4));

		// Resuming the define screen updates its label with the number of inputs now chosen, here
		// 2.
		define.pause().resume();
		assertEquals(screen.getString(R.string.item_device_input_device) + ": 2",
				((TextView) screen.findViewById(R.id.inputDeviceLabel)).getText().toString());
		type(screen, R.id.deviceName, "Average");
		type(screen, R.id.devicePassword, "p");
		((RadioButton) screen.findViewById(R.id.radio1)).setChecked(true);
		type(screen, R.id.deviceFormula, "(d0 + d1) / 2");
		type(screen, R.id.deviceUnit, "C");
		((CheckBox) screen.findViewById(R.id.maxCheckBox)).setChecked(true);
		type(screen, R.id.deviceMax, "80");
		screen.findViewById(R.id.saveButton).performClick();
		instances.reload();
		click(list(instances), "Average");
		VDeviceDetail detail = Cloud.next(instances);
		List<String> lines = titles(waitRows(list(detail)));
		assertTrue(lines.toString(), lines.contains(detail.getString(R.string.item_formula) + "(d0 + d1) / 2"));
		assertTrue(lines.contains(detail.getString(R.string.item_max_value) + "80.0"));
		assertTrue(lines.contains("d1:27.1.1.1.1"));
	}

	@Test
	public void defineRefusesMissingInputsAndABadFormula() throws Exception {
		VDeviceList instances = openInstances("Virtual devices");
		list(instances).performItemClick(null, 0, 0);
		ActivityController<DefineVAIDIDevice> define = open(instances);
		DefineVAIDIDevice screen = define.get();
		type(screen, R.id.deviceName, "Door copy");
		type(screen, R.id.devicePassword, "p");
		((RadioButton) screen.findViewById(R.id.radio2)).setChecked(true);
		type(screen, R.id.deviceFormula, "d0");
		screen.findViewById(R.id.saveButton).performClick();
		// Saving with no inputs chosen is refused with the itme_input_device_data_invalid message.
		assertEquals(screen.getString(R.string.error1) + screen.getString(R.string.itme_input_device_data_invalid),
				ShadowToast.getTextOfLatestToast());

		screen.findViewById(R.id.inputDeviceImageView).performClick();
		pickDevice(Cloud.next(screen), "Door");
		type(screen, R.id.deviceFormula, "D0");
		screen.findViewById(R.id.saveButton).performClick();
		// Once an input is chosen, the uppercase "D0" is refused as an invalid formula.
		assertEquals(screen.getString(R.string.error1) + screen.getString(R.string.item_formula_invalid),
				ShadowToast.getTextOfLatestToast());
		instances.reload();
		// Neither save added an instance, so only the create row remains.
		Cloud.until(() -> titles(list(instances)).size() == 1);
	}

	@Test
	public void defineIntegralDeviceOnTheIntegralServer() throws Exception {
		VDeviceList instances = openInstances("Integral devices");
		// The integral server's list has its own create row, item_create_integral_vdevice.
		click(list(instances), instances.getString(R.string.item_create_integral_vdevice));
		ActivityController<DefineVAIIntegralDevice> define = open(instances);
		DefineVAIIntegralDevice screen = define.get();
		screen.findViewById(R.id.inputDeviceImageView).performClick();
		pickDevice(Cloud.next(screen), "Temperature");
		define.pause().resume();
		// One picked input makes the label count 1.
		assertEquals(screen.getString(R.string.item_device_input_device) + ": 1",
				((TextView) screen.findViewById(R.id.inputDeviceLabel)).getText().toString());
		type(screen, R.id.deviceName, "Heat sum");
		type(screen, R.id.devicePassword, "p");
		type(screen, R.id.deviceFormula, "d0*2");
		type(screen, R.id.deviceUnit, "kWh");
		screen.findViewById(R.id.saveButton).performClick();
		instances.reload();
		click(list(instances), "Heat sum");
		VDeviceDetail detail = Cloud.next(instances);
		List<String> lines = titles(waitRows(list(detail)));
		assertTrue(lines.toString(), lines.contains(detail.getString(R.string.item_type) + detail.getString(R.string.item_type_vintegral)));
		// A new integral device reports a value of 0.0 followed by its unit.
		assertTrue(lines.contains(detail.getString(R.string.item_value) + "0.0 kWh"));
		// The picked Temperature input is listed as d0 with id 21.
		assertTrue(lines.contains("d0:21"));
	}
}
