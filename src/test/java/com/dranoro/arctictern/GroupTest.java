/*
 * Opens the Garden group tile and checks that the group's own grid lists exactly its members, in
 * order. The first member opens a sensor detail that shows its reading and range. A rename from
 * the group's context menu starts from the current name and updates the group grid.
 */
package com.dranoro.arctictern;

import static com.dranoro.arctictern.Cloud.titles;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A group opened from the grid: its members, their detail screens and the context menu inside it. */
@RunWith(RobolectricTestRunner.class)
public class GroupTest {
	@Test
	public void groupShowsItsMembersOpensThemAndRenamesInside() throws Exception {
		Cloud.start();
		DeviceGrid grid = Cloud.grid();
		GridView tiles = grid.findViewById(R.id.gridview_main);
		tiles.performItemClick(null, titles(tiles).indexOf("Garden"), 0);
		GridGroupDetail garden = Cloud.next(grid);
		GridView view = garden.findViewById(R.id.gridview_main);
		// The group screen fills its grid from a server reply, so the test waits for an adapter
		// before reading titles.
		Cloud.until(() -> view.getAdapter() != null);
		assertEquals(List.of("Tank pressure", "Sprinkler"), titles(view));

		view.performItemClick(null, 0, 0);
		AIDeviceDetail pressure = Cloud.next(garden);
		// The reading arrives after the screen opens, so the wait is on the formatted value.
		Cloud.until(() -> SensorTest.text(pressure, R.id.textValue).equals("2.50"));
		assertEquals("10.0bar", SensorTest.text(pressure, R.id.textEnd));

		view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
		garden.onContextItemSelected(new RoboMenuItem(0));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tank pressure", ((EditText) dialog.findViewById(R.id.deviceName)).getText().toString());
		((EditText) dialog.findViewById(R.id.deviceName)).setText("Tank gauge");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Cloud.until(() -> titles(view).contains("Tank gauge"));
	}
}
