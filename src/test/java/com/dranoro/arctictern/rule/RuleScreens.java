package com.dranoro.arctictern.rule;

import static com.dranoro.arctictern.Cloud.titles;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.dranoro.arctictern.AdvancedList;
import com.dranoro.arctictern.Cloud;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.socket.MainThread;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Test helpers for the rule screens: the way in from the advanced list, list rows, menus, pickers. */
final class RuleScreens {
	static final String GENERAL = "rule_general|reg1.server.example|5000";
	static final String HEATING = "rule_nuantong|reg1.server.example|5200";

	/** Forgets triggers and actions an earlier test left pending (MainThread lives for the whole run). */
	static void clearPending() {
		for (String key : new String[] {GENERAL, HEATING}) {
			MainThread.getMainThread().setTriggerArray(key, null);
			MainThread.getMainThread().setActionArray(key, null);
		}
	}

	static AdvancedList advanced() {
		AdvancedList advanced = Robolectric.buildActivity(AdvancedList.class).setup().get();
		list(advanced, R.id.head);
		return advanced;
	}

	/** Advanced list, row 4 (rules), then the named rule server: its rule list once it has loaded. */
	static RuleList ruleList(String server) throws Exception {
		AdvancedList advanced = advanced();
		list(advanced, R.id.head).performItemClick(null, 4, 4);
		RuleServerList servers = Cloud.next(advanced);
		return open(servers, R.id.head, server);
	}

	/** The list with this id, once its first data has arrived. */
	static ListView list(Activity activity, int id) {
		ListView list = activity.findViewById(id);
		Cloud.until(() -> list.getAdapter() != null);
		return list;
	}

	static Map<?, ?> row(ListView list, int position) {
		return (Map<?, ?>) list.getAdapter().getItem(position);
	}

	/** Taps the row with this title in the list with this id (once the list has loaded). */
	static void tap(Activity activity, int id, String title) {
		ListView list = list(activity, id);
		int position = titles(list).indexOf(title);
		assertTrue(title + " in " + titles(list), position >= 0);
		list.performItemClick(null, position, position);
	}

	/** Taps the row with this title and starts the screen it asks for. */
	static <T extends Activity> T open(Activity from, int id, String title) throws Exception {
		tap(from, id, title);
		return Cloud.next(from);
	}

	/** Long-presses the row with this title and picks the context menu item. */
	static void menu(Activity activity, ListView list, String title, int item) {
		int position = titles(list).indexOf(title);
		assertTrue(title + " in " + titles(list), position >= 0);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		activity.onContextItemSelected(new RoboMenuItem(item));
	}

	/** Taps a time field and sets the time picker it opens. */
	static TimePickerDialog pickTime(EditText field, int hour, int minute) {
		field.performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return dialog;
	}

	static boolean started(Activity activity) {
		return shadowOf(activity).peekNextStartedActivity() != null;
	}
}
