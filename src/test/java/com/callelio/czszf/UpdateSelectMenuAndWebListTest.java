package com.callelio.czszf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.callelio.czszf.lib.PullToRefreshBase;
import com.callelio.czszf.lib.PullToRefreshWebView;
import com.callelio.service.DataPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import portal.NewsPortal;

public class UpdateSelectMenuAndWebListTest extends PortalTestBase {

	private void restartPortal(String versionCode) throws Exception {
		portal.stop(0);
		portal = NewsPortal.start(0, data.getPath(), versionCode);
		System.setProperty("http.proxyPort", String.valueOf(portal.getAddress().getPort()));
	}

	@Test
	public void updateCheckOffersNewerVersionOnly() throws Exception {
		SelectMenuActivity activity = Robolectric.buildActivity(SelectMenuActivity.class).setup().get();
		MainTools.checkUpdate(activity);
		Thread.sleep(6000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		restartPortal("2");
		MainTools.checkUpdate(activity);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.citygov.example/czszf.apk", intent.getDataString());
	}

	@Test
	public void selectMenuActivityOpensInBaseFrame() {
		SelectMenuActivity activity = Robolectric.buildActivity(SelectMenuActivity.class).setup().get();
		ViewGroup content = (ViewGroup) activity.getSlidingMenu().getChildAt(1);
		ViewGroup selectMenu = (ViewGroup) content.getChildAt(0);
		assertTrue(selectMenu instanceof LinearLayout);
		assertEquals(0, selectMenu.getChildCount());
		assertTrue(activity.getActionBar().getCustomView() != null);
	}

	/** Runs a call of the page's as WebView does, on a thread of its own, then what that call posts to the main thread. */
	private static void fromPage(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pullUp(View view) {
		long time = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 0, -100, 0));
	}

	@Test
	public void dataPluginFeedsWebListPage() throws Exception {
		SelectMenuActivity activity = Robolectric.buildActivity(SelectMenuActivity.class).setup().get();
		PullToRefreshWebView pullWeb = new PullToRefreshWebView(activity);
		activity.addContentView(pullWeb, new ViewGroup.LayoutParams(0, 0));
		WebView web = pullWeb.getRefreshableView();
		DataPlugin plugin = new DataPlugin(activity, activity.getResources().getDisplayMetrics(), web, pullWeb);
		DataPlugin.currCfid = "102";
		long newest = NEWEST - 30, oldest = newest - 120;
		fromPage(() -> plugin.initdata("102"));
		assertEquals("javascript:appendData('" + oldest + "','102 title " + oldest + "','102 title 17')", shadowOf(web).getLastLoadedUrl());
		assertEquals(String.valueOf(newest), MainActivity.minAddtime.get("102"));
		assertEquals(String.valueOf(oldest), MainActivity.maxAddtime.get("102"));

		pullWeb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh() { }
			public void onLoadMore(int effect, Context context) { }
		});
		View footer = pullWeb.getChildAt(2);
		pullUp(pullWeb);
		assertEquals(View.VISIBLE, footer.getVisibility());
		publish(items("102", 2, oldest - 60, 0));
		fromPage(plugin::getmoredata);
		assertEquals("javascript:getMoreListCommplete();", shadowOf(web).getLastLoadedUrl());
		assertEquals(String.valueOf(oldest - 120), MainActivity.maxAddtime.get("102"));
		assertEquals(View.GONE, footer.getVisibility());
		pullUp(pullWeb);
		fromPage(plugin::getmoredata);
		assertEquals("获取不到更多的数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, footer.getVisibility());

		publish(items("102", 1, newest + 60, 0));
		fromPage(plugin::refreshing);
		assertEquals("javascript:getRefreshListCommplete();", shadowOf(web).getLastLoadedUrl());
		assertEquals(String.valueOf(newest + 60), MainActivity.minAddtime.get("102"));
		assertTrue(DataPlugin.cfidNews.get("102").containsKey(String.valueOf(newest + 60)));
		portal.stop(0);
		pullUp(pullWeb);
		fromPage(plugin::refreshing);
		assertTrue(ShadowToast.showedToast("网络不给力，获取数据失败"));
		assertEquals(View.GONE, footer.getVisibility());

		plugin.showDetailPage(String.valueOf(newest));
		assertEquals(String.valueOf(newest), DataPlugin.currfid);
		assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
