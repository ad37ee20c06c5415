/*
 * Shared setup for the portal tests. Before each test it resets the app's static state, writes the
 * test's portal data to a temporary file, starts the stub server on that file and points the JVM's
 * HTTP proxy at it, so the app's portal requests reach the stub whatever host they name. After
 * each test it waits for the app's threads and stops the server.
 */
package com.callelio.czszf;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.callelio.czszf.fragments.ListViewFragment;
import com.callelio.czszf.lib.PullToRefreshListView;
import com.callelio.service.DataPlugin;
import com.callelio.service.httpRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import portal.NewsPortal;

/** Starts the stubs/ news portal on 127.0.0.1 with each test's own data, and resets the app's static state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public abstract class PortalTestBase {
	/**
	 * The addtime of the newest item; the other items count back from it in steps of 60, and each
	 * item's addtime is also its fid.
	 */
	protected static final long NEWEST = 1765000000L;
	protected HttpServer portal;
	protected File data;

	/** Column 101 (with pictures): 25 items, the 2 newest with a picture; 102: 3 items; 103: none. */
	protected String portalData() {
		return "version\t1\thttp://www.citygov.example/czszf.apk\n" + items("101", 25, NEWEST, 2) + items("102", 3, NEWEST - 30, 0);
	}

	/** count items of a column, newest first, a minute apart; an item's fid is its addtime. */
	protected static String items(String cfid, int count, long newest, int pictures) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			// Item i is 60·i older, so items("102", 3, NEWEST - 30, 0) gives addtimes NEWEST - 30,
			// NEWEST - 90 and NEWEST - 150. Each line holds fid, cfid, addtime, a picture flag
			// that is 1 for the first pictures items, the title and the body, separated by tabs.
			long time = newest - i * 60;
			sb.append(time).append('\t').append(cfid).append('\t').append(time).append('\t').append(i < pictures ? 1 : 0)
					.append('\t').append(cfid).append(" title ").append(time).append("\t<p>body of ").append(time).append("</p>\n");
		}
		return sb.toString();
	}

	/** Drops what the app holds in memory, as a new start of its process would. */
	protected static void restartApp() throws Exception {
		// Nulls three static fields of httpRequest by reflection, so the next start creates them
		// anew.
		for (String name : new String[] { "sqliteUtil", "cacheService", "imageService" }) {
			Field field = httpRequest.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		DataPlugin.cfidNews.clear();
		ListViewFragment.viewPager = null;
		MainActivity.clearAddtime();
		MainActivity.backClickSize = 0;
	}

	@Before
	public void startPortal() throws Exception {
		restartApp();
		data = File.createTempFile("portal", ".txt");
		data.deleteOnExit();
		Files.write(data.toPath(), portalData().getBytes(StandardCharsets.UTF_8));
		portal = NewsPortal.start(0, data.getPath(), null);
		// The http.proxyHost and http.proxyPort properties send HttpURLConnection traffic to the
		// stub, whose port is read back from the started server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
	}

	/** Lets the app's worker threads end first, so that none posts into the next test's looper. */
	@After
	public void stopPortal() throws InterruptedException {
		// Threads are matched by class name, which catches thread subclasses defined in the app,
		// such as the anonymous one in UpdateManager.downloadVersion; each thread gets up to 10 s.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().startsWith("com.callelio.")) {
				thread.join(10000);
			}
		}
		portal.stop(0);
	}

	/** Makes the app's cached portal answers ageSeconds old. */
	protected static void ageCacheFiles(long ageSeconds) {
		for (File dir : new File[] { new File(Environment.getExternalStorageDirectory(), "czszf/caches"),
				new File(RuntimeEnvironment.getApplication().getFilesDir(), "caches") }) {
			// A missing directory is skipped, and ageing works by moving back the last-modified
			// time.
			for (File file : dir.exists() ? dir.listFiles() : new File[0]) {
				file.setLastModified(System.currentTimeMillis() - ageSeconds * 1000);
			}
		}
	}

	/** Adds lines to the portal's data file: the portal serves them from the next request on. */
	protected void publish(String lines) throws Exception {
		Files.write(data.toPath(), lines.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
	}

	/** runs the main looper (its clock 20 ms a step) until the condition holds, for 10 s at most. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Each of the 200 rounds advances the looper clock by 20 ms, 4 s in all, and also sleeps
		// 50 ms of real time so worker threads can finish their I/O.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out");
	}

	protected static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The list of a column page. */
	protected static ListView list(MainActivity activity, int position) {
		return pullList(activity, position).getRefreshableView();
	}

	/**
	 * Finds the list by the id equal to the hash of "pull_refresh_list"; a page whose fragment was
	 * never created makes getView throw NullPointerException.
	 */
	protected static PullToRefreshListView pullList(MainActivity activity, int position) {
		// the page that FragmentPagerAdapter shows: after a recreate, the retained one under its tag
		return (PullToRefreshListView) activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.listViewPager + ":" + position).getView()
				.findViewById("pull_refresh_list".hashCode());
	}

	/** Waits until the column page's list shows count rows. */
	protected static ListView loaded(MainActivity activity, int position, int count) throws InterruptedException {
		// The check needs the exact count, so waiting for 20 on a list that has already grown to
		// 22 times out.
		waitFor(() -> {
			ListView list = list(activity, position);
			return list.getAdapter() != null && list.getAdapter().getCount() == count;
		});
		return list(activity, position);
	}
}
