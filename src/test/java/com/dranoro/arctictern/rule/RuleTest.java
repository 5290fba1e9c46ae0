package com.dranoro.arctictern.rule;

import static com.dranoro.arctictern.rule.RuleScreens.list;
import static com.dranoro.arctictern.rule.RuleScreens.menu;
import static com.dranoro.arctictern.rule.RuleScreens.open;
import static com.dranoro.arctictern.rule.RuleScreens.row;
import static com.dranoro.arctictern.Cloud.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.dranoro.arctictern.AdvancedList;
import com.dranoro.arctictern.Cloud;
import com.dranoro.arctictern.FAQ;
import com.dranoro.arctictern.FirstStep;
import com.dranoro.arctictern.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Rule servers, the rule list, a rule's detail, stop / run again / delete, and the help pages. */
@RunWith(RobolectricTestRunner.class)
public class RuleTest {
	/**
	 * The "General rules" rule list, opened fresh for each test; the menu and open helpers need it
	 * as their activity.
	 */
	RuleList rules;
	ListView list;

	@Before
	public void setUp() throws Exception {
		Cloud.start();
		rules = RuleScreens.ruleList("General rules");
		list = list(rules, R.id.head);
	}

	/**
	 * Reads the drawable id a row stores under "image": lock_50 marks a rule that is not running
	 * and unlock_50 one that is. For example, "Door alarm" (state complete) shows lock_50.
	 */
	int image(String title) {
		return (Integer) row(list, titles(list).indexOf(title)).get("image");
	}

	@Test
	public void ruleServersListTheirRulesAndDetail() throws Exception {
		// The first row is the entry that creates a rule; the rules follow it.
		assertEquals(Arrays.asList("Create rule", "Door alarm", "Night pump"), titles(list));
		assertEquals(R.drawable.lock_50, image("Door alarm"));
		assertEquals(R.drawable.unlock_50, image("Night pump"));

		RuleDetail detail = open(rules, R.id.head, "Door alarm");
		ListView rows = list(detail, R.id.head);
		assertEquals(Arrays.asList("Rule ID: ri1", "State: complete", "Repeat: no", "Step: 2",
				"Start time: 2024-05-01 08:00", "End time: 2024-05-01 08:02", "Device trigger: Door",
				"1 SMS: +10000000 Door opened sent", "2 Device: Pump turn off done"), titles(rows));

		// Only a few rows of the repeating rule are checked, so contains is used instead of the
		// full list.
		detail = open(rules, R.id.head, "Night pump");
		List<String> night = titles(list(detail, R.id.head));
		assertTrue(night.toString(), night.contains("Loop trigger: at 22:0") && night.contains("Repeat: yes")
				&& night.contains("2 Delay: 600 seconds"));
	}

	@Test
	public void stopRunAgainAndDelete() {
		// Context item 1 stops a rule, 0 runs it again and 3 deletes it. Running "Door alarm"
		// again adds a second row with that title, and the newer, last one is the running one.
		menu(rules, list, "Night pump", 1);
		Cloud.until(() -> image("Night pump") == R.drawable.lock_50);

		menu(rules, list, "Door alarm", 0);
		Cloud.until(() -> Collections.frequency(titles(list), "Door alarm") == 2);
		assertEquals(R.drawable.unlock_50, (int) row(list, titles(list).lastIndexOf("Door alarm")).get("image"));

		menu(rules, list, "Night pump", 3);
		Cloud.until(() -> !titles(list).contains("Night pump"));
	}

	@Test
	public void stoppingAFinishedRuleIsRefused() {
		// The server refuses to stop a rule that has finished; its error reaches a toast, and the
		// row keeps lock_50.
		menu(rules, list, "Door alarm", 1);
		Cloud.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Error: 6009,the rule is not running", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.lock_50, image("Door alarm"));
	}

	@Test
	public void helpPagesShowTheirAssets() throws Exception {
		DefineRule define = open(rules, R.id.head, "Create rule");
		define.findViewById(R.id.faqImageView).performClick();
		assertEquals("file:///android_asset/rulefaq.html", url(Cloud.next(define)));

		AdvancedList advanced = RuleScreens.advanced();
		// Rows 6 and 7 of the advanced list open the general FAQ and the first-steps page.
		list(advanced, R.id.head).performItemClick(null, 6, 6);
		FAQ faq = Cloud.next(advanced);
		assertEquals("file:///android_asset/faq.html", url(faq));
		list(advanced, R.id.head).performItemClick(null, 7, 7);
		FirstStep first = Cloud.next(advanced);
		assertEquals("file:///android_asset/firststep.html", url(first));
		// Reading a first byte above zero shows the asset exists and is not empty.
		assertTrue(first.getAssets().open("firststep.html").read() > 0);
	}

	/**
	 * Takes the URL the page's WebView loaded last, as recorded by its shadow.
	 */
	static String url(Activity page) {
		return shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
	}
}
