/*
 * Bridges a WebView news list to the server and to an in-memory cache. Page JavaScript calls the
 * @JavascriptInterface methods, which fetch items through httpRequest or read them from cfidNews.
 * Those methods track per-cfid time bounds in MainActivity.minAddtime and maxAddtime, and push
 * each item back through javascript: URLs such as appendData. Paging (getmoredata) and refreshing
 * read currCfid and need bounds already stored, which initdata records. WebView, Toast and footer
 * work is posted to the main thread.
 */
package com.callelio.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.callelio.czszf.DetailActivity;
import com.callelio.czszf.MainActivity;
import com.callelio.czszf.MainTools;
import com.callelio.czszf.R;
import com.callelio.czszf.lib.PullToRefreshWebView;
import com.callelio.domain.linkNode;
import com.callelio.domain.newObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressLint("ShowToast")
public class DataPlugin{
	public static final String detailPage="file:///android_asset/detail.html";
	/**
	 * Minimum item count for the first load; see initdata.
	 */
	public static final int firstsize = 20;
	/**
	 * Number of items requested when paging older items.
	 */
	public static final int moresize = 10;
	/**
	 * Number of items requested when pulling newer items.
	 */
	public static final int refreshsize = 6;
	public static final String dataPage = "http://www.citygov.example/gova/android/datapi.php";
	public static final String imagePage = "http://www.citygov.example/gova/android/imageapi.php";
	/**
	 * Read by getmoredata and refreshing; it is not assigned in this class.
	 */
	public static String currCfid = null;
	public static String currfid = null;
	public static String currPageType;
	public static String currPage;
	public static String[] cfids;
	/**
	 * Cache of items per cfid, keyed by fid; a repeated fid replaces the stored item.
	 */
	public static HashMap<String, HashMap<String, newObject>> cfidNews = new HashMap<String, HashMap<String, newObject>>();
 	public static int currPosition = 0;
 	public static linkNode linkNode;
 	private static final String TAG = "JsonDataTest";
	private httpRequest httpRequest = null;
	private Context context = null;
	private WebView webView = null;
	DisplayMetrics dm = null;
	PullToRefreshWebView mPullRefreshWebView; 
	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper());
	
	public DataPlugin(Context context, DisplayMetrics dm, WebView webView, PullToRefreshWebView mPullRefreshWebView) {
		this.context = context;
		this.dm = dm;
		this.webView = webView;
		this.mPullRefreshWebView = mPullRefreshWebView;
	}
	public DataPlugin(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	// 转义后放入javascript单引号字符串中
	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		// Backslashes are doubled first, so the backslashes added for quotes and newlines are not
		// doubled again. For example, it's becomes it\'s.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	// 页面的调用在JavaBridge线程上执行，WebView和Toast只能在主线程上使用
	private void loadUrl(final String url) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	private void toast(final String text) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@JavascriptInterface
	public void initdata(String cfid) {
		// A missing or empty cache means a network fetch; otherwise the cached items are shown
		// again without a request.
		HashMap<String, newObject> getCfidNews = cfidNews.get(cfid);
		if (getCfidNews == null || getCfidNews.size() <= 0) {
			Log.i(TAG, "从后台中读取数据");
			httpRequest = new httpRequest(context);
			// Counts the rows that fit below a 180-pixel header at 77 pixels each, with a floor of
			// firstsize. A 1920 px screen gives (1920-180)/77 = 22, while 800 px gives 8, which is
			// raised to 20. dm must be set, so this path needs the four-argument constructor.
			int more = (dm.heightPixels - 180) / 77;
			try {
				if (more < firstsize) {
					more = firstsize;
				}
				// Runs the request on the calling thread. Any exception, including an unparsable
				// addtime, is printed, and items already appended stay on the page.
				List<newObject> newObjects = httpRequest
						.getJSONNews(dataPage + "?cfid=" + cfid + "&" + "more=" + more);
				for (newObject newItem : newObjects) {
					// Both bounds are updated for each item, so after the loop minAddtime holds
					// the largest addtime seen and maxAddtime the smallest.
					setMinAddtime(cfid, newItem.getAddtime_int());
					setMaxAddtime(cfid, newItem.getAddtime_int());
					setCfidNews(cfid, newItem);
					loadUrl("javascript:appendData('"
							+ escapeJs(newItem.getFid()) + "',"
							+ "'" + escapeJs(newItem.getTitle()) + "',"
							+ "'" + escapeJs(newItem.getShort_title()) + "')");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.i(TAG, "从内存中读取数据");
			// HashMap order is arbitrary, so keys are sorted newest first by addtime before
			// showing.
			ByValueComparator bvc = new ByValueComparator(getCfidNews);
			List<String> keys = new ArrayList<String>(getCfidNews.keySet());
			Collections.sort(keys, bvc);
			// The page list is cleared first so showing items from the cache does not duplicate
			// rows.
			loadUrl("javascript:clearNews()");
			for (String key : keys) {
				newObject newItem = getCfidNews.get(key);
				setMinAddtime(cfid, newItem.getAddtime_int());
				setMaxAddtime(cfid, newItem.getAddtime_int());
				loadUrl("javascript:appendData('" + escapeJs(newItem.getFid())
						+ "'," + "'" + escapeJs(newItem.getTitle()) + "'," + "'"
						+ escapeJs(newItem.getShort_title()) + "')");
			}
		}

	}
	@SuppressLint("SimpleDateFormat")
	public static void setMinAddtime(String cfid, String addtime) {
		// Keeps the largest addtime seen for cfid. With 100 stored, 150 replaces it and 90 does
		// not. A missing or empty entry takes the value as it is; otherwise both strings must
		// parse as ints.
		String mintime = MainActivity.minAddtime.get(cfid);
		if (mintime == null || mintime.equals("")) {
			MainActivity.minAddtime.put(cfid, addtime);
		} else {
			int i_addtime=Integer.parseInt(addtime);
			int i_mintime=Integer.parseInt(mintime);
			if (i_addtime>i_mintime) {
				MainActivity.minAddtime.put(cfid, addtime);
			}
		}
	}
	@JavascriptInterface
	public void getmoredata() {
		Log.i(TAG, "getmoredata:"+currCfid);
		httpRequest = new httpRequest(context);
		// Read once, so the request, bounds and cache all use one cfid.
		String cfid=currCfid;
		String maxtime = MainActivity.maxAddtime.get(cfid);
		// With no stored bound the method returns without a request and without closing the
		// footer.
		if (maxtime != null) {
			if (!maxtime.equals("")) {
				int more=moresize;
				try {
					Log.i(TAG, dataPage+"?cfid=" + cfid + "&maxtime="+maxtime+ "&more=" + more);
					// Asks for moresize items using maxtime, the smallest addtime seen, and lowers
					// that bound with each item returned.
					List<newObject> newObjects = httpRequest.getJSONNews(dataPage+"?cfid=" + cfid +"&maxtime="+maxtime +"&more=" + more);
					Log.i(TAG, "获取数据成功，" + newObjects.size() + "条数据加载中");
					if (newObjects.size() > 0) {
						for (newObject newObject : newObjects) {
							setMaxAddtime(cfid, newObject.getAddtime_int());
							setCfidNews(cfid, newObject);
							loadUrl("javascript:appendMoreData('"+ escapeJs(newObject.getFid()) + "'," + "'"+ escapeJs(newObject.getTitle()) + "'," + "'"+ escapeJs(newObject.getShort_title()) + "');");	
						}
						// Signals completion to the page only when at least one item arrived; an
						// empty result shows a toast instead.
						loadUrl("javascript:getMoreListCommplete();");	
					} else {
						toast("获取不到更多的数据");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Runnable closeAction = new Runnable() {
					@Override
					public void run() {
						mPullRefreshWebView.closeFooter();

					}
				};
				// Posted to the pull-to-refresh view so closeFooter runs on its thread after both
				// success and failure. mPullRefreshWebView is set only by the four-argument
				// constructor.
				mPullRefreshWebView.post(closeAction);
				
			}
		}
	}
	/**
	 * Creates the cfid's map on first use and stores the item under its fid. A null item still
	 * registers an empty map. The remove before put gives the same result as put alone.
	 */
	public static void setCfidNews(String cfid, newObject newObject) {
		HashMap<String, newObject> news = cfidNews.get(cfid);
		if (news == null) {
			news = new HashMap<String, newObject>();
		}
		if (newObject != null) {
			news.put(newObject.getFid(), newObject);
		}
		cfidNews.remove(cfid);
		cfidNews.put(cfid, news);
	}
	@SuppressLint("SimpleDateFormat")
	public static void setMaxAddtime(String cfid, String addtime) {
		// Keeps the smallest addtime seen for cfid. With 100 stored, 90 replaces it and 150 does
		// not.
		String maxtime = MainActivity.maxAddtime.get(cfid);
		if (maxtime == null || maxtime.equals("")) {
			MainActivity.maxAddtime.put(cfid, addtime);
		} else {
			int i_addtime=Integer.parseInt(addtime);
			int i_maxtime=Integer.parseInt(maxtime);
			if (i_addtime<i_maxtime) {
				MainActivity.maxAddtime.put(cfid, addtime);
			}
		}
	}
	@JavascriptInterface
	public void showDetailPage(String fid) {
		MainTools.clearBackClickSize();
		// Stored in a static field, since the Intent carries only the target class.
		currfid = fid;
		Intent intent = new Intent(context, DetailActivity.class);
		// REORDER_TO_FRONT brings an existing DetailActivity forward instead of stacking a new
		// one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// context must be an Activity, because the transition call that follows casts it.
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in, 0);
	}

	@JavascriptInterface
	public void refreshing() {
		Log.i(TAG, "refreshing:" + currCfid);
		httpRequest = new httpRequest(context);
		// Uses minAddtime, the largest addtime seen, as the bound for newer items, and raises it
		// with each item returned.
		String mintime = MainActivity.minAddtime.get(currCfid);
		if (mintime != null) {
			if (!mintime.equals("")) {
				int more = refreshsize;
				try {
					// Uses getJSONRefreshNews rather than getJSONNews, and the URL carries mintime
					// instead of maxtime.
					List<newObject> newObjects = httpRequest
							.getJSONRefreshNews(dataPage + "?cfid=" + currCfid
									+ "&more=" + more + "&mintime=" + mintime);
					Log.i(TAG,
							dataPage + "?cfid=" + currCfid + "&more=" + more
									+ "&mintime=" + mintime);
					Log.i(TAG, "获取数据成功，" + newObjects.size() + "条数据加载中=="
							+ currCfid);
					if (newObjects.size() > 0) {
						for (newObject newObject : newObjects) {

							setMinAddtime(currCfid, newObject.getAddtime_int());
							setCfidNews(currCfid, newObject);
							loadUrl("javascript:appendRefreshData('"
									+ escapeJs(newObject.getFid()) + "'," + "'"
									+ escapeJs(newObject.getTitle()) + "'," + "'"
									+ escapeJs(newObject.getShort_title()) + "');");
						}
						loadUrl("javascript:getRefreshListCommplete();");
					} else {
						toast("没有更新数据可以获取");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Runnable closeAction = new Runnable() {
					@Override
					public void run() {
						mPullRefreshWebView.closeFooter();
					}
				};
				mPullRefreshWebView.post(closeAction);

			}
		}
	}

	/**
	 * Orders fids by their items' addtime_int, largest first. Addtimes 200 and 100 compare as -1,
	 * so 200 sorts ahead. A key missing from the map compares equal to anything.
	 */
	static class ByValueComparator implements Comparator<String> {
		HashMap<String, newObject> base_map;

		public ByValueComparator(HashMap<String, newObject> getCfidNews) {
			this.base_map = getCfidNews;
		}

		@Override
		public int compare(String arg0, String arg1) {
			if (!base_map.containsKey(arg0) || !base_map.containsKey(arg1)) {
				return 0;
			}
			// Both values must parse as ints, or the sort throws NumberFormatException.
			int aAddtime=Integer.parseInt(base_map.get(arg0).getAddtime_int());
			int bAddtime=Integer.parseInt(base_map.get(arg1).getAddtime_int());
			if (aAddtime < bAddtime) {
				return 1;
			} else if (aAddtime == bAddtime) {
				return 0;
			} else {
				return -1;
			}
		}

	}
}
