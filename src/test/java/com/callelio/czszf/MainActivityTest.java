/*
 * Robolectric tests that start MainActivity against the local stub portal. Through its views,
 * toasts and static state they check the column bar, the more menu, history navigation, pull to
 * refresh, the picture carousel, the detail page and offline reading. Helpers find pages and
 * buttons, treat a button as active by its yellow text, and simulate finger drags, while waitFor
 * runs the main looper as the app's worker threads load from the portal.
 */
package com.callelio.czszf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.callelio.czszf.fragments.ListViewFragment;
import com.callelio.service.DataPlugin;
import com.callelio.service.FileService;
import com.callelio.service.SqliteUtil;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends PortalTestBase {

	/**
	 * Returns the child at index in the container with the given id; a child of another type
	 * throws ClassCastException.
	 */
	private static Button button(MainActivity activity, int id, int index) {
		return (Button) ((ViewGroup) activity.findViewById(id)).getChildAt(index);
	}

	private static boolean active(Button button) {
		return button.getCurrentTextColor() == Color.YELLOW;
	}

	/**
	 * With three columns in the portal data, the bar, the pager and the more-menu grid each have
	 * three entries. The first column is marked in both menus, and the more menu starts in place
	 * rather than slid away.
	 */
	@Test
	public void startShowsColumnsPagesAndMoreMenu() {
		MainActivity activity = startMain();
		ViewGroup columns = (ViewGroup) activity.findViewById(R.id.menuListContenter);
		assertEquals(3, columns.getChildCount());
		assertEquals("今日常州", ((Button) columns.getChildAt(0)).getText());
		assertTrue(active(button(activity, R.id.menuListContenter, 0)));
		assertTrue(!active(button(activity, R.id.menuListContenter, 1)));
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.listViewPager)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.moreMenuGrid)).getChildCount());
		assertTrue(active(button(activity, R.id.moreMenuGrid, 0)));
		assertEquals(0f, activity.findViewById(R.id.fragmentLinearLayout).getTranslationY(), 0f);
		assertNotNull(activity.getActionBar().getCustomView());
	}

	/**
	 * Column 101 has 25 items a minute apart, so the first page shows 20: row 0 is NEWEST and row
	 * 19 is NEWEST - 1140. Those 20 rows are also saved to SQLite and a refresh time is stored,
	 * while column 102 shows all 3 of its items.
	 */
	@Test
	public void columnListShowsNewest20AndStoresThem() throws Exception {
		MainActivity activity = startMain();
		ListView list = loaded(activity, 0, 20);
		assertEquals("101 title " + NEWEST, ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
		assertEquals("101 title " + (NEWEST - 19 * 60), ((Map<?, ?>) list.getAdapter().getItem(19)).get("title"));
		assertEquals(20, new SqliteUtil(activity, "czszf").getNews("101", 0, 100).size());
		assertTrue(activity.getSharedPreferences("sysdata", Context.MODE_PRIVATE).getLong("refreshTime_101", 0) > 0);
		assertEquals(3, loaded(activity, 1, 3).getAdapter().getCount());
	}

	/**
	 * The recreate check confirms that the list belongs to the new activity. Restoring from a
	 * saved Bundle with the static carousel pager cleared mimics a process restart, and both the
	 * list and the carousel must come back.
	 */
	@Test
	public void listsWorkAfterRotationAndProcessRestore() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		loaded(controller.get(), 0, 20);
		controller.recreate();
		ListView list = loaded(controller.get(), 0, 20);
		assertSame(controller.get(), list.getContext());
		Bundle state = new Bundle();
		controller.saveInstanceState(state);
		ListViewFragment.viewPager = null;
		MainActivity restored = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		assertEquals(20, loaded(restored, 0, 20).getAdapter().getCount());
		waitFor(() -> ListViewFragment.viewPager != null && ListViewFragment.viewPager.getAdapter() != null);
	}

	/**
	 * Only the two newest items of column 101 carry a picture, so the carousel has two pages. The
	 * second picture belongs to item 1, whose fid is NEWEST - 60, and clicking it opens
	 * DetailActivity with that fid as the current one.
	 */
	@Test
	public void carouselShowsPicturesAndOpensTheirDetail() throws Exception {
		MainActivity activity = startMain();
		waitFor(() -> ListViewFragment.viewPager != null && ListViewFragment.viewPager.getAdapter() != null);
		assertEquals(2, ListViewFragment.viewPager.getAdapter().getCount());
		assertNotNull(((ImageView) ListViewFragment.imageViews.get(1)).getDrawable());
		ListViewFragment.imageViews.get(1).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(String.valueOf(NEWEST - 60), DataPlugin.currfid);
	}

	/**
	 * Pressing the third column button pages to index 2 and makes 103 the current column. Each
	 * move, by button or by setting the pager, advances the history index by one, here to 1 and
	 * then to 2.
	 */
	@Test
	public void columnButtonPagesAndMarksIt() {
		MainActivity activity = startMain();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.listViewPager);
		button(activity, R.id.menuListContenter, 2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertEquals("103", DataPlugin.currCfid);
		assertTrue(active(button(activity, R.id.menuListContenter, 2)));
		assertTrue(!active(button(activity, R.id.menuListContenter, 0)));
		assertEquals(1, DataPlugin.linkNode.getIndex());
		pager.setCurrentItem(1);
		assertTrue(active(button(activity, R.id.menuListContenter, 1)));
		assertEquals(2, DataPlugin.linkNode.getIndex());
	}

	/**
	 * Visits columns 0, 1 and 2, then walks the history: Last and the back key each step back, and
	 * Next steps forward. Stepping past either end toasts a failure and stays put. Once back at
	 * the start, the back key needs a second press to finish the activity.
	 */
	@Test
	public void historyGoesBackAndForward() {
		MainActivity activity = startMain();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.listViewPager);
		button(activity, R.id.menuListContenter, 1).performClick();
		button(activity, R.id.menuListContenter, 2).performClick();
		activity.findViewById(R.id.ImageButtonLast).performClick();
		assertEquals(1, pager.getCurrentItem());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, pager.getCurrentItem());
		activity.findViewById(R.id.ImageButtonLast).performClick();
		assertEquals("退后失败，已经是最后", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.ImageButtonNext).performClick();
		activity.findViewById(R.id.ImageButtonNext).performClick();
		assertEquals(2, pager.getCurrentItem());
		activity.findViewById(R.id.ImageButtonNext).performClick();
		assertEquals("前进失败，已经是最新", ShadowToast.getTextOfLatestToast());
		assertEquals(2, pager.getCurrentItem());
		activity.findViewById(R.id.ImageButtonLast).performClick();
		activity.findViewById(R.id.ImageButtonLast).performClick();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(!activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
	}

	/**
	 * From column 2, the home button returns to page 0 and marks its button.
	 */
	@Test
	public void homeButtonGoesToFirstColumn() {
		MainActivity activity = startMain();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.listViewPager);
		button(activity, R.id.menuListContenter, 2).performClick();
		activity.findViewById(R.id.ImageButtonIndex).performClick();
		assertEquals(0, pager.getCurrentItem());
		assertTrue(active(button(activity, R.id.menuListContenter, 0)));
	}

	/**
	 * A single press of the exit button only toasts and counts the press in backClickSize.
	 */
	@Test
	public void exitButtonFirstPressAsksAgain() {
		MainActivity activity = startMain();
		activity.findViewById(R.id.ImageButtonExit).performClick();
		assertEquals(activity.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
		assertEquals(1, MainActivity.backClickSize);
	}

	/**
	 * The toast ends with the app's versionCode, which is 1 here.
	 */
	@Test
	public void aboutButtonShowsVersionCode() {
		MainActivity activity = startMain();
		activity.findViewById(R.id.ImageButtonAbout).performClick();
		assertEquals("常州市政府欢迎您的使用，当前版本：1", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The left button slides the main content right, so its x on screen becomes positive, and a
	 * second press brings it back to 0.
	 */
	@Test
	public void lefterButtonTogglesSlidingMenu() {
		MainActivity activity = startMain();
		View content = activity.findViewById(R.id.mainContenterRelativeLayout);
		int[] location = new int[2];
		activity.findViewById(R.id.ImageLefterButton).performClick();
		content.getLocationOnScreen(location);
		assertTrue(location[0] > 0);
		activity.findViewById(R.id.ImageLefterButton).performClick();
		content.getLocationOnScreen(location);
		assertEquals(0, location[0]);
	}

	/**
	 * Picking the second more-menu entry pages to 1, marks that column in both menus and slides
	 * the menu up; a second of looper time lets the slide finish.
	 */
	@Test
	public void moreMenuPagesToColumnAndHides() {
		MainActivity activity = startMain();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.listViewPager);
		View menu = activity.findViewById(R.id.fragmentLinearLayout);
		button(activity, R.id.moreMenuGrid, 1).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(menu.getTranslationY() < 0);
		assertTrue(active(button(activity, R.id.moreMenuGrid, 1)));
		assertTrue(!active(button(activity, R.id.moreMenuGrid, 0)));
		assertTrue(active(button(activity, R.id.menuListContenter, 1)));
	}

	/**
	 * The hide button alone slides the menu up by exactly the content's height and leaves the page
	 * at 0.
	 */
	@Test
	public void moreMenuHideButtonSlidesItAway() {
		MainActivity activity = startMain();
		View menu = activity.findViewById(R.id.fragmentLinearLayout);
		activity.findViewById(R.id.imageHideMenu).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(-activity.findViewById(R.id.mainContenterRelativeLayout).getHeight(), menu.getTranslationY(), 0f);
		assertEquals(0, ((ViewPager) activity.findViewById(R.id.listViewPager)).getCurrentItem());
	}

	/** A finger drag of dy pixels on the view. */
	private static void drag(View view, float dy) {
		// Sends DOWN at mid-height, a MOVE dy pixels away 50 ms later, then UP at the same spot,
		// all at x 100, through normal dispatch so the pull layout can intercept; a negative dy is
		// an upward pull.
		long time = SystemClock.uptimeMillis();
		float y = view.getHeight() / 2;
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, y + dy, 0));
	}

	/**
	 * Builds a fresh row view for the position and returns its text colour, so the check sees what
	 * the adapter would draw at that moment.
	 */
	private static int textColor(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text)).getCurrentTextColor();
	}

	/**
	 * With the list at its top, the upward drag is ignored because the last row is not in view.
	 * After scrolling to row 19, the drag shows the footer and loads the 5 remaining items,
	 * starting from NEWEST - 1200. New rows are blue and old ones #222222 until about three
	 * seconds pass, when the new rows turn #222222 too.
	 */
	@Test
	public void pullUpAtEndAppendsOlderItemsMarkedNew() throws Exception {
		MainActivity activity = startMain();
		ListView list = loaded(activity, 0, 20);
		View footer = pullList(activity, 0).getChildAt(2);
		drag(pullList(activity, 0), -100);
		assertEquals(View.GONE, footer.getVisibility());
		list.setSelection(19);
		waitFor(() -> list.getLastVisiblePosition() == 19);
		drag(pullList(activity, 0), -100);
		assertEquals(View.VISIBLE, footer.getVisibility());
		waitFor(() -> list.getAdapter().getCount() == 25);
		assertEquals("101 title " + (NEWEST - 20 * 60), ((Map<?, ?>) list.getAdapter().getItem(20)).get("title"));
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(Color.BLUE, textColor(list, 24));
		assertEquals(Color.parseColor("#222222"), textColor(list, 19));
		Thread.sleep(3200);
		waitFor(() -> textColor(list, 24) == Color.parseColor("#222222"));
	}

	/**
	 * Publishes two items newer than NEWEST, at NEWEST + 120 and NEWEST + 60. A downward drag at
	 * the top shows the header, puts them first in newest-first order and records NEWEST + 120 as
	 * column 101's minAddtime. Column 103 has no items, so its empty list refuses the pull and its
	 * header stays hidden.
	 */
	@Test
	public void pullDownAtTopPutsNewerItemsOnTop() throws Exception {
		MainActivity activity = startMain();
		ListView list = loaded(activity, 0, 20);
		publish(items("101", 2, NEWEST + 120, 0));
		drag(pullList(activity, 0), 100);
		assertEquals(View.VISIBLE, pullList(activity, 0).getChildAt(0).getVisibility());
		waitFor(() -> list.getAdapter().getCount() == 22);
		assertEquals("101 title " + (NEWEST + 120), ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
		assertEquals("101 title " + (NEWEST + 60), ((Map<?, ?>) list.getAdapter().getItem(1)).get("title"));
		assertEquals("101 title " + NEWEST, ((Map<?, ?>) list.getAdapter().getItem(2)).get("title"));
		assertEquals(View.GONE, pullList(activity, 0).getChildAt(0).getVisibility());
		assertEquals(String.valueOf(NEWEST + 120), MainActivity.minAddtime.get("101"));
		((ViewPager) activity.findViewById(R.id.listViewPager)).setCurrentItem(2);
		drag(pullList(activity, 2), 100);
		assertEquals(View.GONE, pullList(activity, 2).getChildAt(0).getVisibility());
	}

	/**
	 * Opening row 1 highlights it yellow and starts DetailActivity for fid NEWEST - 60. The detail
	 * page receives that item as JSON in a show() call, and the item is saved to 101/<fid>.xml.
	 * With the portal stopped, the same call still comes.
	 */
	@Test
	public void rowOpensDetailWhichFetchesSavesAndShowsIt() throws Exception {
		MainActivity activity = startMain();
		ListView list = loaded(activity, 0, 20);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertEquals(Color.YELLOW, ((ColorDrawable) list.getAdapter().getView(1, null, list)
				.findViewById(R.id.layout).getBackground()).getColor());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
		String fid = String.valueOf(NEWEST - 60);
		assertEquals(fid, DataPlugin.currfid);
		String shown = "javascript:show('[{\"fid\":\"" + fid + "\",\"title\":\"101 title " + fid + "\"";
		assertTrue(showDetail(intent).startsWith(shown));
		assertTrue(new File(new FileService(activity).getFilePath("101/" + fid + ".xml")).exists());
		portal.stop(0);
		assertTrue(showDetail(intent).startsWith(shown));
	}

	/** Opens DetailActivity, runs what its page's onload calls, and returns the page's show() call; the back key, and no other, closes it. */
	static String showDetail(Intent intent) throws Exception {
		DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
		WebView web = (WebView) detail.findViewById(R.id.detailWebView);
		assertEquals("file:///android_asset/detail.html", shadowOf(web).getLastLoadedUrl());
		((DetailActivity.DetailDataPlugin) shadowOf(web).getJavascriptInterface("DetailDataPlugin")).show();
		waitFor(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:show("));
		detail.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(detail.isFinishing());
		detail.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(detail.isFinishing());
		return shadowOf(web).getLastLoadedUrl();
	}

	/**
	 * After one online load, the portal stops and the in-memory state and the database are
	 * dropped, so the next start's 20 rows can only come from cached portal answers. A further
	 * start, with those cache files 600 s old, still lists the newest item first.
	 */
	@Test
	public void offlineListsComeFromFileCacheThenSqlite() throws Exception {
		MainActivity activity = startMain();
		loaded(activity, 0, 20);
		portal.stop(0);
		restartApp();
		activity.deleteDatabase("czszf");
		assertEquals(20, loaded(startMain(), 0, 20).getAdapter().getCount());
		restartApp();
		ageCacheFiles(600);
		ListView list = loaded(startMain(), 0, 20);
		assertEquals("101 title " + NEWEST, ((Map<?, ?>) list.getAdapter().getItem(0)).get("title"));
	}
}
