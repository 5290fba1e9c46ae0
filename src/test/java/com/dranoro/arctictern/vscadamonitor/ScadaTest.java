package com.dranoro.arctictern.vscadamonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranoro.arctictern.AdvancedList;
import com.dranoro.arctictern.Cloud;
import com.dranoro.arctictern.DeviceGrid;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.UUIDManager;
import com.dranoro.arctictern.socket.MainThread;
import com.dranoro.arctictern.vscadamonitor.panel.CategoryGrid;
import com.dranoro.arctictern.vscadamonitor.panel.CreateCustomPanel;
import com.dranoro.arctictern.vscadamonitor.panel.CreateTBValueImageReadInteger;
import com.dranoro.arctictern.vscadamonitor.panel.CreateTableBasedPanel;
import com.dranoro.arctictern.vscadamonitor.panel.CreateValueImagePair;
import com.dranoro.arctictern.vscadamonitor.panel.ImageGrid;
import com.dranoro.arctictern.vscadamonitor.panel.TableBasedTemplateList;
import com.dranoro.arctictern.vscadamonitor.panel.ValueImagePairList;
import com.dranoro.arctictern.vscadamonitor.panel.other.VSMonitorFAQ;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cloud.CloudServer;

/** SCADA monitors: the server list, the monitor list and detail, defining a monitor, its panel page. */
@RunWith(RobolectricTestRunner.class)
public class ScadaTest {
	/**
	 * The key under which the define screens keep their input and panel picks in MainThread. Its
	 * port, 5300, is also the port the injected create request in the first test is handled on.
	 */
	static final String KEY = "vscada_monitor|reg1.server.example|5300";
	/**
	 * The page the custom panels point at; openPanel checks that a monitor's WebView loads exactly
	 * this URL.
	 */
	static final String PANEL = "http://reg1.panelhost.example:8090/panels/plant.html";
	/**
	 * Kept so tests can inject requests with handle and read or change device state through
	 * devices.
	 */
	CloudServer server;

	@Before
	public void setUp() throws Exception {
		server = Cloud.start();
		// The picks of the define screens live in the one MainThread of the test JVM.
		MainThread main = MainThread.getMainThread();
		// Clears the inputs, the panels, and the separate list the table-based panel screen keeps
		// under its own suffixed key.
		main.setInputDeviceArray(KEY, null);
		main.setActionArray(KEY, null);
		main.setActionArray(KEY + "|TableBasedPanel", null);
	}

	static List<String> titles(AdapterView<?> list) {
		return Cloud.titles(list);
	}

	static List<String> titles(Activity screen) {
		return Cloud.titles((AdapterView<?>) screen.findViewById(R.id.head));
	}

	/** Taps a row of the screen's list and starts the screen it asks for. */
	static <T extends Activity> T open(Activity screen, int row) throws Exception {
		AdapterView<?> list = screen.findViewById(R.id.head);
		list.performItemClick(null, row, row);
		return Cloud.next(screen);
	}

	static <T extends Activity> T click(Activity screen, int view) throws Exception {
		screen.findViewById(view).performClick();
		return Cloud.next(screen);
	}

	static void type(Activity screen, int view, String text) {
		((EditText) screen.findViewById(view)).setText(text);
	}

	static String text(Activity screen, int view) {
		return ((TextView) screen.findViewById(view)).getText().toString();
	}

	/** Back on a screen: the system resumes it again. */
	static void back(Activity screen) {
		// Stands in for returning to a screen; the assertions after each call expect the screen to
		// show what was saved on the screens it opened.
		new Instrumentation().callActivityOnResume(screen);
	}

	/** The SCADA monitor list, opened from the advanced list's SCADA row and the server list. */
	VSMonitorList monitors() throws Exception {
		// Row 3 of the advanced list is the SCADA entry.
		AdvancedList advanced = Robolectric.buildActivity(AdvancedList.class).setup().get();
		AdapterView<?> rows = advanced.findViewById(R.id.head);
		Cloud.until(() -> rows.getAdapter() != null);
		rows.performItemClick(null, 3, 3);
		VSMonitorServerList servers = Cloud.next(advanced);
		Cloud.until(() -> titles(servers).contains("SCADA monitors"));
		VSMonitorList list = open(servers, 0);
		// A single row means the list has loaded but holds only its define entry; created monitors
		// therefore appear from row 1 on.
		Cloud.until(() -> titles(list).size() == 1);
		return list;
	}

	/** The argument of the page function the app called last in the WebView ("javascript:f(...)"). */
	static JSONObject call(WebView web, String function) {
		// The app calls the page by loading "javascript:f(\"...\")", where the argument is a JSON
		// string literal that itself holds JSON. The tokener first reads that literal as a String,
		// and the String is then parsed as an object. For example,
		// javascript:loadData("{\"value\":{\"17\":1}}") yields {"value":{"17":1}}. The result is
		// null when the last URL is a different call or is missing.
		String url = shadowOf(web).getLastLoadedUrl();
		String head = "javascript:" + function + "(";
		if (url == null || !url.startsWith(head)) {
			return null;
		}
		try {
			return new JSONObject((String) new JSONTokener(url.substring(head.length(), url.length() - 1)).nextValue());
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** The value of one IO in the data the app handed the page last through updateIO, or null. */
	static Object updated(WebView web, String io) {
		// Reads the IO's entry from the "value" object of the last updateIO call.
		JSONObject data = call(web, "updateIO");
		return data == null ? null : data.optJSONObject("value").opt(io);
	}

	@Test
	public void serverListOpensMonitorsThatStartStopShowAndDelete() throws Exception {
		VSMonitorList list = monitors();
		String client = UUIDManager.getDeviceIDManager().getUUID(list);
		server.handle("C,7000," + client + ",{\"name\":\"Boiler\",\"password\":\"pw\",\"type\":\"gsm-scada-monitor\","
				+ "\"io\":[{\"id\":\"17\",\"name\":\"Pump\",\"type\":\"gsmswitch\",\"min\":0,\"max\":1}],"
				+ "\"panel\":[{\"type\":\"panel-custom-src\",\"src\":\"" + PANEL + "\",\"name\":\"Plant\",\"width\":\"100%\",\"height\":\"100%\",\"data\":[]}]},\r", 5300);
		list.reload();
		AdapterView<?> rows = list.findViewById(R.id.head);
		Cloud.until(() -> titles(list).contains("Boiler"));
		// A new monitor sits in row 1, below the define entry, and starts stopped (lock_50).
		assertEquals(R.drawable.lock_50, ((Map<?, ?>) rows.getAdapter().getItem(1)).get("image"));

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		// Context item 0 starts the monitor, item 1 stops it and item 2 deletes it; each waits for
		// the row's lock icon or the title to change.
		list.onContextItemSelected(new RoboMenuItem(0));
		Cloud.until(() -> R.drawable.unlock_50 == (Integer) ((Map<?, ?>) rows.getAdapter().getItem(1)).get("image"));

		VSMonitorAdminDetail detail = open(list, 1);
		Cloud.until(() -> titles(detail).size() > 5);
		List<String> shown = titles(detail);
		// Detail rows are a string resource label followed by the value; IO and panel rows carry
		// an index prefix such as "IO0" or "v0".
		assertTrue(shown.toString(), shown.contains(detail.getString(R.string.rule_detail_state) + "running"));
		assertTrue(shown.contains("IO0 " + detail.getString(R.string.item_name) + "Pump"));
		assertTrue(shown.contains("v0 " + detail.getString(R.string.item_url) + PANEL));

		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		list.onContextItemSelected(new RoboMenuItem(1));
		Cloud.until(() -> R.drawable.lock_50 == (Integer) ((Map<?, ?>) rows.getAdapter().getItem(1)).get("image"));
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		list.onContextItemSelected(new RoboMenuItem(2));
		Cloud.until(() -> !titles(list).contains("Boiler"));
	}

	@Test
	public void defineMonitorWithADeviceInputAndAUrlPanel() throws Exception {
		VSMonitorList list = monitors();
		DefineVSMonitor define = open(list, 0);
		InputDeviceList inputs = click(define, R.id.inputDeviceImageView);
		CreateInputDevice create = open(inputs, 0);
		AdapterView<?> devices = create.findViewById(R.id.deviceitem);
		Cloud.until(() -> titles(devices).contains("Pump"));
		devices.performItemClick(null, titles(devices).indexOf("Pump"), 0);
		create.findViewById(R.id.save).performClick();
		back(inputs);
		assertTrue(titles(inputs).contains("d0:Pump 17"));

		back(define);
		PanelList panels = click(define, R.id.panelImageView);
		CreateCustomPanel custom = open(panels, 0);
		type(custom, R.id.name, "Plant");
		type(custom, R.id.url, PANEL);
		custom.findViewById(R.id.saveButton).performClick();
		back(panels);
		assertTrue(titles(panels).contains("v0 " + panels.getString(R.string.item_name) + "Plant"));

		back(define);
		// The define screen's labels count its picks: one input and one panel.
		assertEquals(define.getString(R.string.item_device) + ": 1", text(define, R.id.inputDeviceLabel));
		assertEquals(define.getString(R.string.item_view) + ": 1", text(define, R.id.panelLabel));
		type(define, R.id.deviceName, "Boiler house");
		type(define, R.id.devicePassword, "pw");
		define.findViewById(R.id.saveButton).performClick();
		back(list);
		Cloud.until(() -> titles(list).contains("Boiler house"));
		VSMonitorAdminDetail detail = open(list, 1);
		Cloud.until(() -> titles(detail).size() > 5);
		assertTrue(titles(detail).contains("IO0 " + detail.getString(R.string.item_type2) + "gsmswitch"));
		// In the saved monitor's detail, the panel row uses an upper-case "V0" and the view-type
		// label.
		assertTrue(titles(detail).contains("V0 " + detail.getString(R.string.item_type_scada_vmonitor_view) + "panel-custom-src"));

		// Started, it opens from the grid with its page and its IO's value.
		AdapterView<?> rows = list.findViewById(R.id.head);
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, 1, 1);
		list.onContextItemSelected(new RoboMenuItem(0));
		Cloud.until(() -> R.drawable.unlock_50 == (Integer) ((Map<?, ?>) rows.getAdapter().getItem(1)).get("image"));
		// After the monitor is started, its grid tile opens the page, and loadData hands it the
		// pump's value, 1.
		WebView web = openPanel("Boiler house");
		assertEquals(1, call(web, "loadData").getJSONObject("value").getInt("17"));
		// The plant's page shares the pump with it and still gets its own counter after a write.
		WebView plant = openPanel("Plant SCADA");
		hostenv(plant).writeIO("{\"id\":\"17.0\",\"value\":0}");
		Cloud.until(() -> updated(plant, "17") != null);
		assertEquals(42, updated(plant, "23"));
	}

	@Test
	public void defineMonitorWithAModbusInputAndATableBasedPanel() throws Exception {
		VSMonitorList list = monitors();
		DefineVSMonitor define = open(list, 0);
		InputDeviceList inputs = click(define, R.id.inputDeviceImageView);
		CreateModbusInputDevice modbus = open(inputs, 1);
		Cloud.until(() -> titles(modbus).contains("Boiler RTU"));
		SelectModbusIO ios = open(modbus, titles(modbus).indexOf("Boiler RTU"));
		// The first IO row's title ends in "<network>.<bus>.<io>". The IO id is that token between
		// "27." and ".0"; for example, "Temp 1.2.3" gives "27.1.2.3.0".
		Cloud.until(() -> titles(ios).size() > 0);
		// The first IO of the device's first bus, titled "<name> <network>.<bus>.<io>".
		String io = titles(ios).get(0);
		String ioId = "27." + io.substring(io.lastIndexOf(' ') + 1) + ".0";
		SelectModbusIOIndex index = open(ios, 0);
		((AdapterView<?>) index.findViewById(R.id.head)).performItemClick(null, 0, 0);
		type(index, R.id.deviceMim, "0");
		type(index, R.id.deviceMax, "100");
		index.findViewById(R.id.save).performClick();
		back(inputs);
		// Row 2 follows the two create entries. It reads "d0:Boiler RTU <IO name> 0 <IO id>",
		// where 0 is the index picked on the index screen.
		assertEquals("d0:Boiler RTU " + io.substring(0, io.lastIndexOf(' ')) + " 0 " + ioId, titles(inputs).get(2));

		back(define);
		PanelList panels = click(define, R.id.panelImageView);
		CreateTableBasedPanel table = open(panels, 1);
		TableBasedTemplateList templates = click(table, R.id.inputDeviceImageView);
		CreateTBValueImageReadInteger image = open(templates, 0);
		type(image, R.id.height, "120");
		ValueImagePairList pairs = click(image, R.id.addPairImageView);
		CreateValueImagePair pair = open(pairs, 0);
		CategoryGrid categories = click(pair, R.id.imageView);
		AdapterView<?> folders = categories.findViewById(R.id.gridview_main);
		Cloud.until(() -> titles(folders).contains("Lamps"));
		folders.performItemClick(null, titles(folders).indexOf("Lamps"), 0);
		ImageGrid images = Cloud.next(categories);
		AdapterView<?> grid = images.findViewById(R.id.gridview_main);
		// Each cell downloads its image from the stand-in's HTTP server and shows it when done.
		Cloud.until(() -> grid.getChildCount() == 2 && shown(grid.getChildAt(0)) && shown(grid.getChildAt(1)));
		assertEquals("on", text(grid.getChildAt(1), R.id.titleText));
		grid.performItemClick(grid.getChildAt(1), 1, 1);

		back(pair);
		// After the image is picked, the pair screen's label reads ":1".
		assertEquals(pair.getString(R.string.item_image) + ":1", text(pair, R.id.addImageLabel));
		type(pair, R.id.value, "1");
		pair.findViewById(R.id.saveButton).performClick();
		back(pairs);
		// The pair row shows the picked image's URL, whose path ends in the category folder and
		// file name.
		assertTrue(titles(pairs).get(1).endsWith("/images/Lamps/on.png"));
		back(image);
		// The height typed before the nested screens opened must survive the resumes in between.
		assertEquals("120", text(image, R.id.height));
		type(image, R.id.name, "Burner");
		image.findViewById(R.id.saveButton).performClick();
		back(templates);
		assertTrue(titles(templates).contains("Burner"));

		back(table);
		type(table, R.id.name, "Boiler table");
		table.findViewById(R.id.saveButton).performClick();
		back(panels);
		assertTrue(titles(panels).contains("v0 " + panels.getString(R.string.item_name) + "Boiler table"));
		back(define);
		type(define, R.id.deviceName, "Boiler RTU view");
		type(define, R.id.devicePassword, "pw");
		define.findViewById(R.id.saveButton).performClick();
		back(list);
		Cloud.until(() -> titles(list).contains("Boiler RTU view"));
		VSMonitorAdminDetail detail = open(list, 1);
		Cloud.until(() -> titles(detail).size() > 5);
		assertTrue(titles(detail).contains("IO0 " + detail.getString(R.string.item_id) + ioId));
		assertTrue(titles(detail).contains("V0 " + detail.getString(R.string.item_type_scada_vmonitor_view) + "panel-table-based"));
	}

	/**
	 * A cell counts as shown once its image view is visible and holds a drawable.
	 */
	static boolean shown(View cell) {
		ImageView image = cell.findViewById(R.id.imageView);
		return image.getVisibility() == View.VISIBLE && image.getDrawable() != null;
	}

	static String text(View cell, int view) {
		return ((TextView) cell.findViewById(view)).getText().toString();
	}

	@Test
	public void defineScreenOpensTheScadaFaq() throws Exception {
		VSMonitorList list = monitors();
		DefineVSMonitor define = open(list, 0);
		VSMonitorFAQ faq = click(define, R.id.faqImageView);
		WebView web = faq.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/vsmonitorfaq.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void saveSendsNothingUnlessOnePanelFitsTheInputs() throws Exception {
		VSMonitorList list = monitors();
		DefineVSMonitor define = open(list, 0);
		MainThread main = MainThread.getMainThread();
		// The input is a gsmswitch device, so the decimal add/subtract template cannot fit it, and
		// save "A" must send nothing.
		main.pushInputDevice(KEY, new JSONObject("{\"id\":\"17\",\"name\":\"Pump\",\"type\":\"gsmswitch\",\"min\":0,\"max\":1}"));
		type(define, R.id.devicePassword, "pw");
		// A decimal add/subtract template fits only a Modbus input.
		main.pushAction(KEY, new JSONObject("{\"type\":\"panel-table-based\",\"src\":\"" + PANEL + "\",\"name\":\"T\",\"width\":\"100%\",\"height\":\"100%\","
				+ "\"data\":[{\"type\":\"template-tb-add-sub-write-float\",\"src\":\"" + PANEL + "\",\"name\":\"S\",\"width\":\"100%\",\"height\":\"200px\","
				+ "\"data\":[{\"step\":1,\"minUI\":0,\"maxUI\":10}]}]}"));
		type(define, R.id.deviceName, "A");
		define.findViewById(R.id.saveButton).performClick();
		// Two panels: a monitor has exactly one.
		JSONObject custom = new JSONObject("{\"type\":\"panel-custom-src\",\"src\":\"" + PANEL + "\",\"name\":\"P\",\"width\":\"100%\",\"height\":\"100%\",\"data\":[]}");
		main.setActionArray(KEY, null);
		main.pushAction(KEY, custom);
		main.pushAction(KEY, custom);
		type(define, R.id.deviceName, "B");
		define.findViewById(R.id.saveButton).performClick();
		// After save "B" with two panels, the input is still pending, so nothing was sent for A or
		// B.
		assertEquals(1, main.getInputDeviceArray(KEY).length());

		main.setActionArray(KEY, null);
		main.pushAction(KEY, custom);
		type(define, R.id.deviceName, "C");
		define.findViewById(R.id.saveButton).performClick();
		// With one panel that fits, save "C" goes through and the pending inputs are cleared to
		// null.
		assertEquals(null, main.getInputDeviceArray(KEY));
		list.reload();
		Cloud.until(() -> titles(list).contains("C"));
		// Only the define entry and "C" are listed, so neither "A" nor "B" reached the server.
		assertEquals(2, titles(list).size());
	}

	/** Opens the SCADA monitor device from the grid and lets its page finish loading. */
	WebView openPanel(String monitor) throws Exception {
		// Cloud.grid() gives the device grid; the monitor's tile is found by title and opens a
		// detail screen that holds the WebView.
		DeviceGrid grid = Cloud.grid();
		AdapterView<?> tiles = grid.findViewById(R.id.gridview_main);
		tiles.performItemClick(null, titles(tiles).indexOf(monitor), 0);
		VSMonitorDetail detail = Cloud.next(grid);
		Cloud.until(() -> detail.findViewById(R.id.webView1) != null);
		WebView web = detail.findViewById(R.id.webView1);
		assertEquals(PANEL, shadowOf(web).getLastLoadedUrl());
		// The shadow WebView does not run the page, so the test fires the finish callback itself.
		// The loadData call the tests read comes after this.
		shadowOf(web).getWebViewClient().onPageFinished(web, PANEL);
		return web;
	}

	/**
	 * The page's "hostenv" bridge, as the panel page calls it. A WebView keeps its page's address
	 * while it runs the app's "javascript:" calls; the shadow records them as the address, so it
	 * is set back to the page first.
	 */
	static VSMonitorDetail hostenv(WebView web) {
		shadowOf(web).pushEntryToHistory(PANEL);
		// The object registered as "hostenv" is the detail activity itself, so its writeIO and
		// readIO run as the page would call them.
		return (VSMonitorDetail) shadowOf(web).getJavascriptInterface("hostenv");
	}

	@Test
	public void monitorPageGetsItsDataAndWritesAndReadsThroughTheStandIn() throws Exception {
		WebView web = openPanel("Plant SCADA");
		JSONObject data = call(web, "loadData");
		assertEquals("Pump", data.getJSONArray("io").getJSONObject(0).getString("name"));
		assertEquals(1, data.getJSONObject("value").getInt("17"));

		hostenv(web).writeIO("{\"id\":\"17.0\",\"value\":0}");
		Cloud.until(() -> updated(web, "17") != null);
		assertEquals(0, updated(web, "17"));
		assertEquals(0, server.devices.get("17").getInt("state"));

		// The counter moves on the device side; a read brings its value to the page.
		server.devices.get("23").put("state", 50);
		hostenv(web).readIO("{\"id\":\"23.0\"}");
		Cloud.until(() -> Integer.valueOf(50).equals(updated(web, "23")));
	}

	@Test
	public void pageWritesOnlyFromThePanelAndFailuresReachThePage() throws Exception {
		WebView web = openPanel("Plant SCADA");
		hostenv(web).writeIO("{\"id\":\"40.0\",\"value\":1}");
		Cloud.until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:updateInfo("));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("no such device"));

		// Another page in the WebView cannot write.
		VSMonitorDetail hostenv = hostenv(web);
		web.loadUrl("http://reg1.example/elsewhere.html");
		hostenv.writeIO("{\"id\":\"17.0\",\"value\":0}");
		hostenv(web).readIO("{\"id\":\"17.0\"}");
		Cloud.until(() -> updated(web, "17") != null);
		assertEquals(1, updated(web, "17"));
		assertEquals(1, server.devices.get("17").getInt("state"));
	}
}
