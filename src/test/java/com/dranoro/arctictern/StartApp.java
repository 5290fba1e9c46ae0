package com.dranoro.arctictern;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.util.Map;

/**
 * Starts the app as its host does, against the stand-in cloud: Splash, then the activity its
 * Intent resolves to (TabMain), then TabMain's first tab (the device grid), and prints each
 * device's title. Run: mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	public static TabMain startTabMain() throws Exception {
		Cloud.start();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		Cloud.until(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		ResolveInfo info = splash.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return Cloud.launch(intent);
	}

	/** Starts a tab's recorded Intent, the part TabHost plays on a device. */
	public static <T extends Activity> T startTab(TabMain main, String tag) throws Exception {
		TabHost.TabSpec spec = shadowOf(main.getTabHost()).getSpecByTag(tag);
		return Cloud.launch(((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent());
	}

	@Test
	public void start() throws Exception {
		DeviceGrid grid = startTab(startTabMain(), "tab1");
		GridView view = grid.findViewById(R.id.gridview_main);
		Cloud.until(() -> view.getAdapter() != null);
		ListAdapter adapter = view.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			System.out.println(((Map<?, ?>) adapter.getItem(i)).get("title"));
		}
	}
}
