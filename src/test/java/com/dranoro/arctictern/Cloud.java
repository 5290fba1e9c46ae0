package com.dranoro.arctictern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dranoro.arctictern.socket.MainThread;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;

/** Test helpers: the stand-in cloud on the shipped devices file, and waiting for its replies. */
public final class Cloud {
	/**
	 * MainThread lives on from earlier tests with their screens still registered. An instance list
	 * left registered reloads on every start/stop/delete reply and redraws the list on screen, so
	 * a test starts without them, as a new app would.
	 */
	public static CloudServer start() throws Exception {
		CloudServer server = CloudServer.start("stubs/devices.json");
		MainThread.getMainThread().setAct_vdevice_instance_list(null);
		MainThread.getMainThread().setAct_vmonitor_instance_list(null);
		MainThread.getMainThread().setAct_vsmonitor_instance_list(null);
		return server;
	}

	/** Runs the main looper until the condition holds (replies arrive from the socket thread). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device grid, started as TabMain's first tab, once it shows the client's devices. */
	public static DeviceGrid grid() {
		DeviceGrid grid = Robolectric.buildActivity(DeviceGrid.class).setup().get();
		GridView view = grid.findViewById(R.id.gridview_main);
		until(() -> view.getAdapter() != null);
		return grid;
	}

	/** The "title" of each row a list or grid of the app shows, in order (none before its adapter is set). */
	public static List<String> titles(AdapterView<?> view) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			titles.add(String.valueOf(((Map<?, ?>) view.getAdapter().getItem(i)).get("title")));
		}
		return titles;
	}

	/** Starts the activity that {@code from} asked for last, as the system would. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		return launch(shadowOf(from).getNextStartedActivity());
	}

	/** Creates, starts and resumes the activity an explicit Intent names. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}
}
