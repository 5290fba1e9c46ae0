/*
 * Builds rules through DefineRule's trigger and action sub-screens under Robolectric. It then
 * checks the saved rule's detail rows, or the toast and the unchanged list when a save is refused.
 * Static helpers wrap the repeated steps: opening the trigger or action list, typing into fields,
 * checking radio buttons, pressing save and saving the rule under a name. Results are read with
 * detail, which reloads the rule list and waits for the name before opening the rule. setUp
 * restarts Cloud and calls RuleScreens.clearPending before each test.
 */
package com.dranoro.arctictern.rule;

import static com.dranoro.arctictern.rule.RuleScreens.list;
import static com.dranoro.arctictern.rule.RuleScreens.menu;
import static com.dranoro.arctictern.rule.RuleScreens.open;
import static com.dranoro.arctictern.rule.RuleScreens.pickTime;
import static com.dranoro.arctictern.rule.RuleScreens.tap;
import static com.dranoro.arctictern.Cloud.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dranoro.arctictern.Cloud;
import com.dranoro.arctictern.DODeviceDetail;
import com.dranoro.arctictern.DeviceGrid;
import com.dranoro.arctictern.R;
import com.dranoro.arctictern.modbus_rtu.ModbusActionSelectBus;
import com.dranoro.arctictern.vmonitor.CreateModbusOutputDevice;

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

/** Defining a rule: each kind of trigger and action, saving (5001), and what the code refuses. */
@RunWith(RobolectricTestRunner.class)
public class DefineRuleTest {
	@Before
	public void setUp() throws Exception {
		Cloud.start();
		// clearPending runs after Cloud.start and before any screen is opened.
		RuleScreens.clearPending();
	}

	/**
	 * Clicks the trigger icon and returns the TriggerList screen that the click starts.
	 */
	static TriggerList triggers(DefineRule define) throws Exception {
		define.findViewById(R.id.triggerImageView).performClick();
		return Cloud.next(define);
	}

	/**
	 * Clicks the action icon and returns the ActionList screen that the click starts.
	 */
	static ActionList actions(DefineRule define) throws Exception {
		define.findViewById(R.id.actionImageView).performClick();
		return Cloud.next(define);
	}

	/**
	 * The cast is unchecked, so id must name an EditText on that screen or a ClassCastException is
	 * thrown.
	 */
	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Same cast rule as type: id must name a RadioButton.
	 */
	static void check(Activity activity, int id) {
		((RadioButton) activity.findViewById(id)).setChecked(true);
	}

	/**
	 * The sub-screens used here share the R.id.save id for their save control.
	 */
	static void save(Activity activity) {
		activity.findViewById(R.id.save).performClick();
	}

	/**
	 * The name is typed as given, so a name of only spaces still reaches the save check.
	 */
	static void saveRule(DefineRule define, String name) {
		type(define, R.id.ruleNameInput, name);
		define.findViewById(R.id.saveButton).performClick();
	}

	static void delayAction(ActionList actions, String seconds) throws Exception {
		DelayAction delay = open(actions, R.id.head, "Delay action");
		type(delay, R.id.delayTime, seconds);
		save(delay);
	}

	/**
	 * radio picks the output state: in the rule details radio1 shows as turn on and radio2 as turn
	 * off.
	 */
	static void switchAction(ActionList actions, String device, int radio) throws Exception {
		DOAction output = open(actions, R.id.head, "Device output action");
		tap(output, R.id.deviceitem, device);
		check(output, radio);
		save(output);
	}

	/** The rule list once it shows the rule, then the rows of that rule's detail. */
	static List<String> detail(RuleList rules, String name) throws Exception {
		// The ListView is taken before the reload, so Cloud.until watches the same view while the
		// new rows arrive.
		ListView list = list(rules, R.id.head);
		rules.reload();
		Cloud.until(() -> titles(list).contains(name));
		return titles(list(open(rules, R.id.head, name), R.id.head));
	}

	@Test
	public void inputTriggerWithOutputSmsAndDelayActions() throws Exception {
		RuleList rules = RuleScreens.ruleList("General rules");
		DefineRule define = open(rules, R.id.head, "Create rule");
		// One input trigger, then output, SMS and delay actions; the detail numbers the actions 1
		// to 3 in that order.
		DIOTrigger input = open(triggers(define), R.id.head, "Device input trigger");
		tap(input, R.id.deviceitem, "Door");
		check(input, R.id.radio1);
		save(input);

		ActionList actions = actions(define);
		switchAction(actions, "Pump", R.id.radio2);
		SMSMessageAction sms = open(actions, R.id.head, "SMS action");
		type(sms, R.id.phoneNumber, "+10000");
		// The comma in the message is expected back unchanged in the SMS detail line.
		type(sms, R.id.messageContent, "Door, open");
		save(sms);
		delayAction(actions, "60");
		((CheckBox) define.findViewById(R.id.ruleAlarmCheckBox)).setChecked(true);
		saveRule(define, "Door watch");

		List<String> rows = detail(rules, "Door watch");
		// Repeat shows no because ruleLoopCheckBox is left unchecked here.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("State: running", "Repeat: no", "Step: 0",
				"Device trigger: Door", "1 Device: Pump turn off", "2 SMS: +10000 Door, open", "3 Delay: 60 seconds")));
	}

	@Test
	public void heldInputAnalogConditionAndValidTimeTogether() throws Exception {
		RuleList rules = RuleScreens.ruleList("Heating rules");
		// Heating rules starts with only its create row.
		assertEquals(Arrays.asList("Create rule"), titles(list(rules, R.id.head)));
		DefineRule define = open(rules, R.id.head, "Create rule");
		TriggerList triggers = triggers(define);

		ValidTimeTrigger valid = open(triggers, R.id.head, "Valid time");
		valid.findViewById(R.id.addTimerDes).performClick();
		AddValidTime add = Cloud.next(valid);
		// digit1 to digit5 pick five days, and 22:00 to 6:30 crosses midnight but is still saved
		// as one entry.
		for (int day : new int[] {R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4, R.id.digit5}) {
			add.findViewById(day).performClick();
		}
		pickTime(add.findViewById(R.id.turnontime), 22, 0);
		pickTime(add.findViewById(R.id.turnofftime), 6, 30);
		save(add);
		valid.reload();
		ListView times = valid.findViewById(R.id.timeritem);
		assertEquals(1, times.getAdapter().getCount());

		// The same row title is expected to start DIODelayTrigger here, which also takes a
		// delayTime.
		DIODelayTrigger held = open(triggers, R.id.head, "Device input trigger");
		tap(held, R.id.deviceitem, "Door");
		check(held, R.id.radio1);
		type(held, R.id.delayTime, "5");
		save(held);

		// The trigger title ends with a space, matching the row text.
		AITrigger analog = open(triggers, R.id.head, "Analog input trigger ");
		tap(analog, R.id.deviceitem, "Tank level");
		// The condition list opens once the channel's range (3003) has arrived.
		Cloud.until(() -> {
			analog.findViewById(R.id.conditionImageView).performClick();
			return RuleScreens.started(analog);
		});
		// The condition list is built from the intent that AITrigger started, so it gets the same
		// extras.
		ActivityController<AIConditionList> conditions = Robolectric.buildActivity(AIConditionList.class,
				shadowOf(analog).getNextStartedActivity()).setup();
		AIDefineCondition condition = open(conditions.get(), R.id.head, "Condition ");
		// textStart shows the low end of the channel's range as 0.0%.
		assertEquals("0.0%", ((TextView) condition.findViewById(R.id.textStart)).getText().toString());
		check(condition, R.id.radio3);
		((SeekBar) condition.findViewById(R.id.seekBar1)).setProgress(2048);
		assertEquals("37.50", ((TextView) condition.findViewById(R.id.textValue)).getText().toString());
		save(condition);
		// Pause and resume reload the conditions, and the new condition is read from position 1 of
		// the list.
		conditions.pause().resume();
		assertEquals("Condition 1 greater than 37.52%", titles(list(conditions.get(), R.id.head)).get(1));
		save(analog);

		switchAction(actions(define), "Pump", R.id.radio1);
		saveRule(define, "Boiler night");
		List<String> rows = detail(rules, "Boiler night");
		// Both device triggers and the valid time appear in one detail, with the valid time shown
		// as a count.
		assertTrue(rows.toString(), rows.containsAll(Arrays.asList("Device trigger: Door", "Valid time: 1",
				"Device trigger: Tank level", "1 Device: Pump turn on")));
	}

	@Test
	public void loopEventAndDelayTriggersEachMakeARule() throws Exception {
		RuleList rules = RuleScreens.ruleList("General rules");
		DefineRule define = open(rules, R.id.head, "Create rule");
		TriggerList triggers = triggers(define);

		LoopTrigger loop = open(triggers, R.id.head, "Loop trigger");
		// digit6 and digit7 pick two days for the loop trigger.
		loop.findViewById(R.id.digit6).performClick();
		loop.findViewById(R.id.digit7).performClick();
		pickTime(loop.findViewById(R.id.turnontime), 7, 30);
		save(loop);
		// onResume refreshes the trigger list to six rows, and clicking position 5 then starts no
		// screen.
		triggers.onResume();
		assertEquals(6, list(triggers, R.id.head).getAdapter().getCount());
		list(triggers, R.id.head).performItemClick(null, 5, 5);
		assertFalse(RuleScreens.started(triggers));
		// The same DefineRule and TriggerList are reused for all three rules without reopening
		// them.
		delayAction(actions(define), "5");
		saveRule(define, "Weekend");

		EventTrigger event = open(triggers, R.id.head, "Event trigger");
		tap(event, R.id.deviceitem, "Bell");
		save(event);
		delayAction(actions(define), "5");
		saveRule(define, "Bell ring");

		DelayTrigger later = open(triggers, R.id.head, "Delay trigger");
		// The delay of 7200 seconds is expected back unchanged in the detail.
		type(later, R.id.delayTime, "7200");
		save(later);
		switchAction(actions(define), "Pump", R.id.radio1);
		((CheckBox) define.findViewById(R.id.ruleLoopCheckBox)).setChecked(true);
		saveRule(define, "Pump later");

		List<String> rows = detail(rules, "Weekend");
		// Weekend shows Repeat yes although ruleLoopCheckBox was never checked for it.
		assertTrue(rows.toString(), rows.contains("Loop trigger: at 7:30") && rows.contains("Repeat: yes"));
		rows = detail(rules, "Bell ring");
		assertTrue(rows.toString(), rows.contains("Device trigger: Bell") && rows.contains("Repeat: no"));
		rows = detail(rules, "Pump later");
		// Pump later shows Repeat yes, and ruleLoopCheckBox was checked before it was saved.
		assertTrue(rows.toString(), rows.contains("Delay trigger: 7200 seconds") && rows.contains("Repeat: yes"));
	}

	@Test
	public void analogTriggerLeftWithoutADeviceLeavesTheSwitchWorking() throws Exception {
		DefineRule define = open(RuleScreens.ruleList("General rules"), R.id.head, "Create rule");
		TriggerList triggers = triggers(define);
		tap(triggers, R.id.head, "Analog input trigger ");
		// The analog trigger screen goes through setup, pause, stop and destroy without a device
		// ever being picked.
		Robolectric.buildActivity(AITrigger.class, shadowOf(triggers).getNextStartedActivity()).setup().pause().stop().destroy();

		DeviceGrid grid = Cloud.grid();
		GridView tiles = grid.findViewById(R.id.gridview_main);
		// The Pump tile is found by the index of its title among the grid titles.
		tiles.performItemClick(null, titles(tiles).indexOf("Pump"), 0);
		ImageView state = Cloud.<DODeviceDetail>next(grid).findViewById(R.id.image);
		// The Pump detail is still expected to reach open_button after that.
		Cloud.until(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.open_button);
	}

	@Test
	public void modbusOutputActionPicksTheRtuBus() throws Exception {
		DefineRule define = open(RuleScreens.ruleList("General rules"), R.id.head, "Create rule");
		CreateModbusOutputDevice output = open(actions(define), R.id.head, "Modbus output action");
		// The Modbus output list holds exactly Boiler RTU and Spare RTU.
		assertEquals(Arrays.asList("Boiler RTU", "Spare RTU"), titles(list(output, R.id.head)));
		tap(output, R.id.head, "Boiler RTU");
		// Only the started intent is checked; ModbusActionSelectBus itself is not built.
		Intent intent = shadowOf(output).getNextStartedActivity();
		assertEquals(ModbusActionSelectBus.class.getName(), intent.getComponent().getClassName());
		assertEquals("27", intent.getStringExtra("selectedDeviceID"));
		// The type, server and port extras, joined with |, must equal RuleScreens.GENERAL.
		assertEquals(RuleScreens.GENERAL, intent.getStringExtra("type") + "|" + intent.getStringExtra("server")
				+ "|" + intent.getIntExtra("port", 0));
	}

	@Test
	public void noNameNoActionOrNoTriggerMakesNoRule() throws Exception {
		RuleList rules = RuleScreens.ruleList("General rules");
		// The titles are captured first so the end can check that none of the three saves added a
		// row.
		List<String> before = titles(list(rules, R.id.head));
		DefineRule define = open(rules, R.id.head, "Create rule");
		TriggerList triggers = triggers(define);
		DIOTrigger input = open(triggers, R.id.head, "Device input trigger");
		tap(input, R.id.deviceitem, "Door");
		check(input, R.id.radio1);
		save(input);
		ActionList actions = actions(define);
		delayAction(actions, "5");
		// A name of two spaces is the first refused save.
		saveRule(define, "  ");

		actions = actions(define);
		// Menu item 0 removes the delay action, leaving only the four add rows.
		menu(actions, list(actions, R.id.head), "1 Delay: 5 seconds", 0);
		assertEquals(4, list(actions, R.id.head).getAdapter().getCount());
		// A save with a name but no action is the second refused attempt.
		saveRule(define, "Unfinished");

		triggers = triggers(define);
		// Removing the input trigger leaves the five trigger rows.
		menu(triggers, list(triggers, R.id.head), "Device trigger: Door", 0);
		assertEquals(5, list(triggers, R.id.head).getAdapter().getCount());
		// The older ActionList reference adds a delay back, so on this save only a trigger is
		// missing.
		delayAction(actions, "5");
		saveRule(define, "Unfinished");
		// Cloud.until waits for the toast, and its text carries the code and the reason.
		Cloud.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error: 6003,a rule needs a trigger", ShadowToast.getTextOfLatestToast());
		rules.reload();
		Cloud.until(() -> titles(list(rules, R.id.head)).equals(before));
	}

	@Test
	public void loopWithValidTimesIsRefused() throws Exception {
		DefineRule define = open(RuleScreens.ruleList("Heating rules"), R.id.head, "Create rule");
		TriggerList triggers = triggers(define);
		LoopTrigger loop = open(triggers, R.id.head, "Loop trigger");
		save(loop);
		// A loop trigger together with a valid time is refused with a toast saying the triggers
		// are not valid.
		AddValidTime add = addValidTime(triggers);
		save(add);
		delayAction(actions(define), "5");
		saveRule(define, "Odd");
		assertEquals("Error: The triggers are not valid.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void validTimePickerReopensAtTheTimeShown() throws Exception {
		DefineRule define = open(RuleScreens.ruleList("Heating rules"), R.id.head, "Create rule");
		AddValidTime add = addValidTime(triggers(define));
		EditText on = add.findViewById(R.id.turnontime);
		// pickTime writes 12:30 into the field, and clicking the field again must reopen the
		// picker at hour 12 and minute 30.
		pickTime(on, 12, 30);
		assertEquals("12:30", on.getText().toString());
		on.performClick();
		ShadowTimePickerDialog picker = shadowOf((android.app.TimePickerDialog) ShadowDialog.getLatestDialog());
		assertEquals(12, picker.getHourOfDay());
		assertEquals(30, picker.getMinute());
	}

	/**
	 * Opens Valid time from the trigger list, presses add and returns the AddValidTime screen.
	 */
	static AddValidTime addValidTime(TriggerList triggers) throws Exception {
		ValidTimeTrigger valid = open(triggers, R.id.head, "Valid time");
		valid.findViewById(R.id.addTimerDes).performClick();
		return Cloud.next(valid);
	}
}
