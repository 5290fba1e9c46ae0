/*
 * Opens the alarm log from position 1 of the advanced list and checks that handling its only alarm
 * removes it. setUp keeps the log activity and its head list in fields for the test.
 */
package com.dranoro.arctictern.rule;

import static com.dranoro.arctictern.rule.RuleScreens.list;
import static com.dranoro.arctictern.rule.RuleScreens.menu;
import static com.dranoro.arctictern.Cloud.titles;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.dranoro.arctictern.AdvancedList;
import com.dranoro.arctictern.Cloud;
import com.dranoro.arctictern.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The alarm log on the account's rule server (advanced list, row 1). */
@RunWith(RobolectricTestRunner.class)
public class AlarmLogTest {
	AlarmLog log;
	ListView list;

	@Before
	public void setUp() throws Exception {
		Cloud.start();
		AdvancedList advanced = RuleScreens.advanced();
		// Position 1 of the head list opens AlarmLog.
		list(advanced, R.id.head).performItemClick(null, 1, 1);
		log = Cloud.next(advanced);
		list = list(log, R.id.head);
	}

	@Test
	public void handledAlarmLeavesTheLog() {
		assertEquals(Arrays.asList("Door alarm  new"), titles(list));
		// Menu item 0 on the alarm row handles it, and Cloud.until waits until the list is empty.
		menu(log, list, "Door alarm  new", 0);
		Cloud.until(() -> titles(list).isEmpty());
	}
}
