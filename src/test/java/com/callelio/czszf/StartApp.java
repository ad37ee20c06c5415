package com.callelio.czszf;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.callelio.czszf.fragments.ListViewFragment;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.NewsPortal;

/**
 * The app's start command (see README): starts the stubs/ news portal, opens MainActivity with
 * the JVM's proxy pointing at the portal and prints what the first screen holds. Selected only
 * with -Dtest=StartApp; -Dportal.data=FILE feeds the portal from another data file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		HttpServer portal = NewsPortal.start(0, System.getProperty("portal.data", "stubs/portal/portal-data.txt"), null);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = null;
		for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			list = PortalTestBase.list(activity, 0);
		}
		print("Column buttons", (ViewGroup) activity.findViewById(R.id.menuListContenter));
		print("More-menu grid", (ViewGroup) activity.findViewById(R.id.moreMenuGrid));
		System.out.println("First column's list:");
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + ((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("title"));
		}
		for (int i = 0; i < 50 && ListViewFragment.viewPager.getAdapter() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("First column's carousel: " + ListViewFragment.imageViews.size() + " pictures");
		portal.stop(0);
	}

	private static void print(String name, ViewGroup buttons) {
		System.out.println(name + ":");
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button button = (Button) buttons.getChildAt(i);
			System.out.println("  " + button.getText() + (button.getCurrentTextColor() == Color.YELLOW ? "  (active)" : ""));
		}
	}
}
