/*
 * Fragment showing one cfid's news as a pull-to-refresh list, optionally headed by a
 * ChildViewPager of images. onCreateView builds the layout in code and starts background threads
 * for the images and the first news page. The first page comes from DataPlugin's cache when it
 * holds items for the cfid, otherwise over HTTP. Those threads post messages 1 and 2 to the
 * handler, which builds the views on the handler's thread. Pull gestures run GetDataTask, which
 * appends or prepends rows and marks them as new; about 3.5 seconds later, message 3 clears the
 * marks.
 */
package com.callelio.czszf.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callelio.czszf.ChildViewPager;
import com.callelio.czszf.MainActivity;
import com.callelio.czszf.MainTools;
import com.callelio.czszf.lib.PullToRefreshBase;
import com.callelio.czszf.lib.PullToRefreshListView;
import com.callelio.domain.imageObject;
import com.callelio.domain.newObject;
import com.callelio.service.DataPlugin;
import com.callelio.service.ListviewAdapter;
import com.callelio.service.httpRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ListViewFragment extends Fragment{

	private static final String TAG = "JsonDataTest";
	/**
	 * Used in the first-load URLs and cache lookup; GetDataTask instead uses DataPlugin.currCfid.
	 */
	private String cfid = null;
	private Context context;
	
	/**
	 * When true, an image pager 300 px high sits above the list.
	 */
	private boolean showImage;
	private imageObject[] imageItems;
	private List<newObject> newItems;
	/**
	 * Static, so shared by every instance: each fragment created with showImage replaces it, and
	 * message 1 fills whichever list is current.
	 */
	public static ArrayList<ImageView> imageViews ;
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	/**
	 * Static like imageViews; the latest fragment with showImage owns it.
	 */
	public static ChildViewPager viewPager;
	private httpRequest httpRequest;
	/**
	 * Adapter rows, each a map with keys title, short_title, cfid and fid; a LinkedList so refresh
	 * can addFirst and load-more addLast.
	 */
	private LinkedList<HashMap<String,Object>> listItem;
	private ListviewAdapter listViewAdapter;
	private PullToRefreshListView mPullRefreshListView;

	/**
	 * The system restores the fragment with this constructor; onCreateView sets context and
	 * httpRequest, and cfid and showImage come from the saved state.
	 */
	public ListViewFragment() {

	}
	
	@SuppressLint("ValidFragment")
	public ListViewFragment(String cfid,Context context,Boolean showImage) {
		super();
		this.cfid = cfid;
		this.context = context;
		this.showImage = showImage;
		httpRequest = new httpRequest(this.context);
		// The retained instance keeps cfid and showImage; onCreateView takes the current activity
		// as context.
		setRetainInstance(true);
	}
	
	/**
	 * Bound to the Looper of the thread that creates the fragment. Messages: 1 means images
	 * fetched, 2 means the first news page is ready, and 3 clears the new-item marks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				//image 获取结束后更新界面
				if (imageItems.length > 0) {
					for (imageObject imageNew : imageItems) {
						if (imageNew != null) {
							ImageView ivTemp = new ImageView(context);
							ivTemp.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
							ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
							ivTemp.setImageBitmap(imageNew.getBitmap());
							ivTemp.setOnClickListener(new ImageOnClickListener(imageNew.getFid()));
							// View id is the first six characters of fid parsed as an int, e.g.
							// fid "123456789" gives 123456; fid needs at least six leading digits
							// or substring/parseInt throw.
							ivTemp.setId(Integer.parseInt(imageNew.getFid().substring(0, 6)));
							ivTemp.setClickable(true);
							imageViews.add(ivTemp);
						}
					}
					// Set once all views are added; page 0 is shown first.
					viewPager.setAdapter(new ImageViewPagerAdapter(imageViews));
					viewPager.setCurrentItem(0);
					viewPager.setOnPageChangeListener(new ImageViewPageChangeListener());
				}
				break;
			case 2:
				if (newItems.size() > 0) {
					//news 获取结束后数据处理
					for (newObject item : newItems) {
						if (item != null) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", item.getTitle());
							map.put("short_title", item.getShort_title());
							map.put("cfid", item.getCfid());
							map.put("fid", item.getFid());
							// Each item is stored in DataPlugin under its own cfid, and its
							// addtime widens that cfid's min and max addtime.
							DataPlugin.setCfidNews(item.getCfid(),item);

							DataPlugin.setMinAddtime(item.getCfid(),item.getAddtime_int());
							DataPlugin.setMaxAddtime(item.getCfid(),item.getAddtime_int());
							listItem.addLast(map);
						}
					}
					// Replaces any earlier adapter; listItem already exists because it is assigned
					// before the loading thread starts.
					listViewAdapter = new ListviewAdapter(context, listItem);
					//	为ListView设置Adapter、对ListView中Item点击监听
					mPullRefreshListView.getRefreshableView().setAdapter(listViewAdapter);
					mPullRefreshListView.getRefreshableView().setOnItemClickListener(new ListViewItemClickListener());
				}
				break;
			case 3:
				// 清空new_item标记
				listViewAdapter.clearNewItem();
				listViewAdapter.notifyDataSetInvalidated();
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cfid and showImage are restored; context and httpRequest follow the current activity.
		if (savedInstanceState != null) {
            cfid = savedInstanceState.getString("cfid");
            showImage = savedInstanceState.getBoolean("showImage");
        }
		context = getActivity();
		httpRequest = new httpRequest(context);
		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		if(showImage) {
			viewPager = new ChildViewPager(context);
			// String hashCode gives a constant id, the same for every instance.
			viewPager.setId("viewPager".hashCode());
			viewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,300));
			// Recreated before the fetch starts, so message 1 fills a fresh list.
			imageViews = new ArrayList<ImageView>();
			// Network fetch off the UI thread; message 1 is sent only if getJSONImage returns
			// without throwing.
			new Thread() {  
				public void run() {
					super.run();
					try {
						imageItems = httpRequest.getJSONImage("http://www.city-portal.example/gova/android/imageapi.php", cfid);
						handler.sendEmptyMessage(1);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
			linearLayout.addView(viewPager);
			mPullRefreshListView =new PullToRefreshListView(context);
		}
		else{
			mPullRefreshListView =new PullToRefreshListView(context);
		}
		mPullRefreshListView.setId("pull_refresh_list".hashCode());
		mPullRefreshListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.i(TAG, "mPullRefreshListView.onRefresh");
			}

			@Override
			public void onLoadMore(int effect, Context context) {
				Log.i(TAG, "mPullRefreshListView.onLoadMore="+effect);
				// Loads are skipped while MainActivity reports the "detail" page type.
				if (!MainActivity.getCurrPageType().equals("detail")) {
					// effect becomes GetDataTask.state: 2 appends items older than maxtime, 1 puts
					// items after mintime on top.
					new GetDataTask().execute(effect);
				}
			}
		});
		// Must exist before the first-load thread starts, since message 2 appends to it.
		listItem = new LinkedList<HashMap<String, Object>>();
		// 获取首次数据
		new Thread() {
			public void run() {
				super.run();
				try {
					// Cached items are ordered newest first by sorting their keys with
					// ByValueComparator, e.g. addtimes 100, 300, 200 give 300, 200, 100.
					HashMap<String, newObject> getCfidNews = DataPlugin.cfidNews.get(cfid);
					if (getCfidNews != null && getCfidNews.size() > 0) {
						newItems = new ArrayList<newObject>();
						Log.i(TAG, "从内存中读取数据");
						ByValueComparator bvc =  new ByValueComparator(getCfidNews);
						List<String> keys = new ArrayList<String>(getCfidNews.keySet());
						Collections.sort(keys,bvc);
						for (String key : keys) {
							newItems.add(getCfidNews.get(key));
						}
					}
					else{
						// No cache for this cfid: fetch the first DataPlugin.firstsize items.
						newItems = httpRequest.getNews("http://www.city-portal.example/gova/android/datapi.php?cfid=" + cfid + "&more=" + DataPlugin.firstsize, cfid);
					}
					// Reached from either branch; if anything above throws, no message is sent and
					// the list stays empty.
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		linearLayout.addView(mPullRefreshListView);
		return linearLayout;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreateView when the fragment is recreated through the no-argument
		// constructor.
		outState.putString("cfid",cfid);
		outState.putBoolean("showImage",showImage);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Opens the detail page for the image's fid; context must be a MainActivity or the cast throws
	 * ClassCastException.
	 */
	public class ImageOnClickListener implements View.OnClickListener{

		private String fid;

		public ImageOnClickListener(String fid) {
			this.fid = fid;
		}

		@Override
		public void onClick(View v) {
			MainTools.clearBackClickSize();
			DataPlugin.currfid = fid;
			((MainActivity)context).showDetail();
		}
		
	}
	
	/**
	 * instantiateItem adds the stored view itself and returns it as the page key, so
	 * isViewFromObject is an identity check.
	 */
	public class ImageViewPagerAdapter extends PagerAdapter {

		private ArrayList<ImageView> imageViews;

		public ImageViewPagerAdapter(ArrayList<ImageView> imageViews) {
			this.imageViews = imageViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(imageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(imageViews.get(position), 0);
			return imageViews.get(position);
		}

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}
	public class ImageViewPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		/**
		 * Selecting any image page resets the back-click count.
		 */
		@Override
		public void onPageSelected(int arg0) {

			MainTools.clearBackClickSize();

		}
		
	}
	/**
	 * 异步请求列表加载数据
	 */
	private class GetDataTask extends AsyncTask<Integer, Void, List<newObject>> {
		
		/**
		 * 2 loads older items and appends them, 1 loads newer items and prepends them; any other
		 * value fetches nothing.
		 */
		private int state;
		
		@Override
		protected List<newObject> doInBackground(Integer... params) {
			state = params[0];
			Log.i(TAG,"doInBackground");
			List<newObject> newItems = null;
			// The current cfid from DataPlugin, not this fragment's cfid field.
			String cfid = DataPlugin.currCfid;
			try {
				Log.i(TAG,"doInBackground="+params[0]);
				String urlPath;
				if(state==2){
					//上拉加载更多
					String maxtime = MainActivity.maxAddtime.get(cfid);
					Log.i(TAG,"maxtime="+maxtime);
					if(maxtime!=null&&!maxtime.equals("")){
						urlPath = "http://www.city-portal.example/gova/android/datapi.php?cfid=" + cfid + "&maxtime=" + maxtime + "&more=" + DataPlugin.moresize;
						newItems = httpRequest.getNews(urlPath,null);
					}
				}
				else if(state==1){
					//重新读取
					String mintime = MainActivity.minAddtime.get(cfid);
					Log.i(TAG,"mintime="+mintime);
					if(mintime!=null&&!mintime.equals("")){
						urlPath = "http://www.city-portal.example/gova/android/datapi.php?cfid=" + cfid + "&mintime=" + mintime;
						newItems = httpRequest.getFreshNews(urlPath);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when state is neither 1 nor 2, the bound is missing, or the request threw.
			return newItems;
		}

		@Override
		protected void onPostExecute(List<newObject> result) {
			// With no results, only the notify and refresh-complete steps below run.
			if (result != null&&result.size()>0) {
				Log.i(TAG,"onPostExecute="+result.size());
				super.onPostExecute(result);
				// position starts at the current row count and pos at 0. With 10 rows and 3
				// results, state 2 marks rows 10, 11 and 12 as they are appended. State 1 marks
				// rows 0, 1 and 2, and each addFirst leaves the last result at index 0.
				int pos=0,position=listViewAdapter.getCount();
				// Chosen before rows are added: for state 2 this is where the first appended row
				// lands.
				if(state==2)mPullRefreshListView.getRefreshableView().setSelection(position);
				else mPullRefreshListView.getRefreshableView().setSelection(0);
				for (newObject item : result) {
					if (item != null) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("title", item.getTitle());
						map.put("short_title", item.getShort_title());
						map.put("cfid", item.getCfid());
						map.put("fid", item.getFid());
						DataPlugin.setMinAddtime(item.getCfid(),item.getAddtime_int());
						DataPlugin.setMaxAddtime(item.getCfid(),item.getAddtime_int());
						DataPlugin.setCfidNews(item.getCfid(),item);
						if(state==2){
							//上拉加载更多
							listItem.addLast(map);
							listViewAdapter.setNewItem(position);
							position++;
						}
						else if(state==1){
							//重新读取
							listViewAdapter.setNewItem(pos);
							pos++;
							listItem.addFirst(map);
						}
					}
				}
			}
			listViewAdapter.notifyDataSetChanged();
			listViewAdapter.notifyDataSetInvalidated();
			try {
				// onPostExecute runs on the UI thread, so this pause holds the UI for 500 ms
				// before the pull header is reset.
				Thread.sleep(500);
				//	list滑动加载结束
				mPullRefreshListView.onRefreshComplete();
				// After 3 more seconds, message 3 clears the marks, so new rows stay marked about
				// 3.5 seconds in total.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							handler.sendEmptyMessage(3);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 对列表的选中事件的监听
	 */
	private class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// position indexes listItem, the list the adapter was built from.
			HashMap<String, Object> map = listItem.get(position);
			//在切换到详细信息页面之前显示出选中效果
			listViewAdapter.setSelectedPosition(position);
			//通知数据模型更改
			listViewAdapter.notifyDataSetInvalidated();
			String fid = (String) map.get("fid");
			MainTools.clearBackClickSize();
			DataPlugin.currfid = fid;
			((MainActivity)context).showDetail();
		}
	} 
	
	//Java 根据map的value值进行排序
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
			if(Integer.parseInt(base_map.get(arg0).getAddtime_int()) < Integer.parseInt(base_map.get(arg1).getAddtime_int())) {
				return 1;
			}
			else if(Integer.parseInt(base_map.get(arg0).getAddtime_int()) == Integer.parseInt(base_map.get(arg1).getAddtime_int())) {
		      return 0;
		    }
			else {
		      return -1;
		    }
		}
	}
}
