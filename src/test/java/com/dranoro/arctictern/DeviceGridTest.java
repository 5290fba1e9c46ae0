/*
 * Runs the device grid against a local CloudServer loaded from the devices file. It checks the
 * start tabs, how tiles open by type, adding, renaming, deleting, the about page and the advanced
 * tab. setUp gives each test a fresh server and a grid that has already shown its first reply. The
 * helpers read tiles by title from the grid's adapter and drive its context menu. Replies come
 * from the socket thread, so every check after a request waits with Cloud.until instead of
 * asserting at once.
 */
package com.dranoro.arctictern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dranoro.arctictern.rule.MyAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowTabHost;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import cloud.CloudServer;

/** The app's start and the device grid (list, add, rename, delete, about, advanced tab). */
@RunWith(RobolectricTestRunner.class)
public class DeviceGridTest {
	CloudServer server;
	DeviceGrid grid;
	GridView view;

	@Before
	public void setUp() throws Exception {
		// Cloud.start must run before the grid is built, so the grid's first request reaches this
		// server and no instance lists from earlier tests are still registered.
		server = Cloud.start();
		grid = Cloud.grid();
		view = grid.findViewById(R.id.gridview_main);
	}

	List<String> titles() {
		return Cloud.titles(view);
	}

	Map<?, ?> tile(int position) {
		return (Map<?, ?>) view.getAdapter().getItem(position);
	}

	/**
	 * Acts like a user's long press followed by a menu choice, picking the tile by its title;
	 * indexOf gives -1 for a title that is not shown.
	 */
	void menu(String title, int item) {
		int position = titles().indexOf(title);
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
		grid.onContextItemSelected(new RoboMenuItem(item));
	}

	/**
	 * Works on the most recently shown dialog, so it must follow the menu action that opened the
	 * rename dialog.
	 */
	void save(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.deviceName)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void appStartsOnTheThreeTabs() throws Exception {
		TabMain main = StartApp.startTabMain();
		String[] screens = {DeviceGrid.class.getName(), DeviceMap.class.getName(), AdvancedList.class.getName()};
		for (int i = 0; i < screens.length; i++) {
			// Tags run from tab1 to tab3 in screen order, so index 0 checks tab1 against
			// DeviceGrid.
			TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag("tab" + (i + 1));
			Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
			assertEquals(screens[i], intent.getComponent().getClassName());
		}
		DeviceGrid first = StartApp.startTab(main, "tab1");
		assertTrue(first.findViewById(R.id.gridview_main).isShown());
	}

	@Test
	public void gridShowsTopLevelDevicesAndOpensEachByFlag() throws Exception {
		List<String> titles = titles();
		assertTrue(titles.contains("Pump") && titles.contains("Garden"));
		// Sprinkler is a member of the Garden group, so it must not appear as a top-level tile.
		assertFalse(titles.contains("Sprinkler"));
		assertEquals(R.drawable.relay_32, tile(titles.indexOf("Pump")).get("image"));
		assertEquals(R.drawable.opened_folder_32, tile(titles.indexOf("Garden")).get("image"));

		view.performItemClick(null, titles.indexOf("Pump"), 0);
		Intent intent = shadowOf(grid).getNextStartedActivity();
		assertEquals(DODeviceDetail.class.getName(), intent.getComponent().getClassName());
		// The id and port of the Pump entry must reach the detail screen as extras.
		assertEquals("17", intent.getStringExtra("id"));
		assertEquals(5000, intent.getIntExtra("port", 0));
		// A tile whose type has no screen of its own opens Unsupported.
		view.performItemClick(null, titles.indexOf("Old sensor"), 0);
		assertEquals(Unsupported.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void addDeviceNeedsItsPassword() throws Exception {
		grid.findViewById(R.id.addDeviceDes).performClick();
		AddDevice add = Cloud.next(grid);
		TextView result = add.findViewById(R.id.adddeviceresult);
		((EditText) add.findViewById(R.id.deviceID)).setText("40");
		((EditText) add.findViewById(R.id.password)).setText("wrong");
		((Button) add.findViewById(R.id.btnLogin)).performClick();
		// The wrong password is tried first, so the result starts with the failure text; the same
		// screen then retries with the right password.
		Cloud.until(() -> result.getText().length() > 0);
		assertTrue(result.getText().toString().startsWith(add.getString(R.string.add_failure)));

		((EditText) add.findViewById(R.id.password)).setText("4040");
		((Button) add.findViewById(R.id.btnLogin)).performClick();
		Cloud.until(() -> result.getText().toString().equals(add.getString(R.string.add_success)));
		// reload asks the server again, so the newly added Fan device can appear in the grid.
		grid.reload();
		Cloud.until(() -> titles().contains("Fan"));
	}

	@Test
	public void renameForThisUserAndForAll() throws Exception {
		menu("Pump", 0);
		save("Well pump");
		Cloud.until(() -> titles().contains("Well pump"));
		// A request under a different client id still returns Pump, which shows that menu item 0
		// renames for this user only. Item 4 on Door renames for every user, so the other client
		// sees Front door.
		assertTrue(server.handle("C,3002,someone-else,\r", 5000).contains("\"Pump\""));

		menu("Door", 4);
		save("Front door");
		Cloud.until(() -> titles().contains("Front door"));
		assertTrue(server.handle("C,3002,someone-else,\r", 5000).contains("\"Front door\""));
	}

	@Test
	public void deleteReloadsWithoutTheDevice() throws Exception {
		// Menu item 1 deletes the tile; Pump is still shown, so only Bell was removed.
		menu("Bell", 1);
		Cloud.until(() -> !titles().contains("Bell"));
		assertTrue(titles().contains("Pump"));
	}

	@Test
	public void aServerThatRefusesLeavesTheOtherDevicesWorking() throws Exception {
		int down;
		// Opening and then closing a socket on port 0 gives a free port with nothing listening, so
		// connections to it are refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			down = socket.getLocalPort();
		}
		view.performItemClick(null, titles().indexOf("Pump"), 0);
		// The Pump detail is pointed at the refusing port; deleting Bell afterwards must still get
		// its reply.
		Cloud.launch(shadowOf(grid).getNextStartedActivity().putExtra("port", down));
		menu("Bell", 1);
		Cloud.until(() -> !titles().contains("Bell"));
	}

	@Test
	public void gridOpenedOfflineResumesWhenTheNetworkIsBack() throws Exception {
		ConnectivityManager manager = grid.getSystemService(ConnectivityManager.class);
		NetworkInfo online = manager.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(manager);
		// The network is removed only while the grid is built. It is then restored and the grid is
		// paused and resumed, and the test passes if that does not throw.
		network.setActiveNetworkInfo(null);
		ActivityController<DeviceGrid> offline = Robolectric.buildActivity(DeviceGrid.class).setup();
		network.setActiveNetworkInfo(online);
		offline.pause().resume();
	}

	@Test
	public void homeOpensAboutPage() throws Exception {
		grid.findViewById(R.id.homeDes).performClick();
		About about = Cloud.next(grid);
		WebView web = about.findViewById(R.id.webView1);
		assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void advancedRowsAppearAndAccountShowsLimits() throws Exception {
		AdvancedList advanced = Robolectric.buildActivity(AdvancedList.class).setup().get();
		ListView list = advanced.findViewById(R.id.head);
		Cloud.until(() -> list.getAdapter() != null);
		// Eight rows are expected on the advanced list; row 0 opens the account screen.
		assertEquals(8, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		MyAccount account = Cloud.next(advanced);
		ListView rows = account.findViewById(R.id.head);
		// Each limit row is a label string followed by its value, so all titles are joined into
		// one text and searched.
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			text.append(((Map<?, ?>) rows.getAdapter().getItem(i)).get("title")).append('\n');
		}
		assertTrue(text.toString(), text.toString().contains(account.getString(R.string.item_rule_engine_expired) + "2030-12-31"));
		assertTrue(text.toString().contains(account.getString(R.string.item_rule_concurent) + "5"));
		assertTrue(text.toString().contains(account.getString(R.string.item_vdevice_expired) + "2030-06-30"));
		assertTrue(text.toString().contains(account.getString(R.string.item_rule_sms_limit) + "100"));
	}
}
