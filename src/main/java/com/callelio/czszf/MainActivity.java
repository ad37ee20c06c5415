/*
 * Runs the main screen: a ViewPager of list pages, one for each entry from MainTools.getCfids,
 * under a scrollable row of text buttons, plus image buttons for home, back, forward, exit and
 * about. Most state is static and shared through DataPlugin. That state covers the current cfid,
 * position and page type, the cfid array indexed by page, and a linkNode history that page changes
 * append to and the back and forward buttons walk. onCreate must find the pager before initParams
 * builds the buttons. initDataViewPager then needs the cfidObjects that initParams fills, and work
 * wires the bottom buttons last.
 */
package com.callelio.czszf;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.callelio.czszf.fragments.ListViewFragment;
import com.callelio.czszf.fragments.MenusFragment;
import com.callelio.domain.cfidObject;
import com.callelio.domain.linkNode;
import com.callelio.domain.node;
import com.callelio.service.DataPlugin;
import com.callelio.service.httpRequest;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("ShowToast") 
public class MainActivity extends BaseActivity {
	
	private static final String TAG = "JsonDataTest";
	/**
	 * Counts presses toward exiting. The exit button and the back key share it, and both leave on
	 * the press that finds it at 1.
	 */
	public static int backClickSize = 0;
	public static String detailPage;
	/**
	 * Hold per-cfid time values as numeric strings. setMinAddtime and setMaxAddtime fill them, and
	 * clearAddtime empties both together.
	 */
	public static HashMap<String, String> minAddtime = new HashMap<String, String>();
	public static HashMap<String, String> maxAddtime = new HashMap<String, String>();
	
	private RelativeLayout mainContenterRelativeLayout;
	private RelativeLayout fragmentLinearLayout;
	private HorizontalScrollView horizontalScrollView;
	
	private ArrayList<cfidObject> cfidObjects;
	private ArrayList<Button> cfidButtons;
	private ArrayList<Button> cfidMoreButtons;
	private ImageButton ImageButtonIndex;
	private ImageButton ImageButtonLast;
	private ImageButton ImageButtonNext;
	private ImageButton ImageButtonExit;
	private ImageButton ImageButtonAbout;
	private ImageButton ImageLefterButton;
	private ImageButton imageHideMenu = null;
	
	private ViewPager vp;
	private FixedSpeedScroller scroller;
	
	WebView mWebView;
	httpRequest httpRequest;
	
	/**
	 * Set by the back and forward buttons so the page change they cause does not add a new history
	 * node; onPageSelected clears it again.
	 */
	private static boolean skipNode = false;

	/**
	 * Resets the history to a single node at position 0 for whatever DataPlugin.currCfid holds,
	 * then builds one button per entry. Each button's id is its cfid's hash code, which
	 * findButtonFromCfid later matches on. The loop counter serves as the page index, so button n,
	 * cfids[n] and pager page n stay aligned.
	 */
	public void initParams()
	{
		DataPlugin.currPageType = "list";
		DataPlugin.linkNode = new linkNode();
		DataPlugin.linkNode.insertNode(new node(DataPlugin.currCfid, 0));
		httpRequest = new httpRequest(this);
		mainContenterRelativeLayout = (RelativeLayout)findViewById(R.id.mainContenterRelativeLayout);
		cfidObjects = MainTools.getCfids(this);
		LinearLayout menuListContenter = (LinearLayout)findViewById(R.id.menuListContenter);
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		int number = 0;
		cfidButtons = new ArrayList<Button>();
		DataPlugin.cfids = new String[cfidObjects.size()];
		for(cfidObject itemMenu:cfidObjects){
			Button btn = new Button(this);
			btn.setId(itemMenu.getCfid().hashCode());
			btn.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			btn.setText(itemMenu.getName());
			btn.setTextColor(Color.WHITE);
			btn.setTextSize(12);
			btn.setOnClickListener(new buttonMenuListener(itemMenu.getCfid(), MainActivity.this, vp, number));
			cfidButtons.add(btn);
			menuListContenter.addView(btn);
			DataPlugin.cfids[number] = itemMenu.getCfid();
			number++;
		}
		// Page 0 starts as current; an empty entry list leaves cfids empty, and this index then
		// throws.
		DataPlugin.currCfid = DataPlugin.cfids[0];
	}
	
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom);
		vp = (ViewPager)findViewById(R.id.listViewPager);
		// vp is looked up first because initParams passes it into every button listener, and the
		// adapter built next reads the cfidObjects that initParams fills.
		initParams();
		initDataViewPager();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		MenusFragment fragment = new MenusFragment();
		fragmentLinearLayout = (RelativeLayout)findViewById(R.id.fragmentLinearLayout);
		fragmentTransaction.add(R.id.fragmentLinearLayout,fragment);
		fragmentTransaction.commit();
		work();
	}
	
	private void initDataViewPager() {
		vp.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));
		
		scroller = new FixedSpeedScroller(vp.getContext(), new AccelerateInterpolator());
		
		// Reflection swaps the pager's private mScroller field for the FixedSpeedScroller, so page
		// changes use its duration. If the field is missing or cannot be written, the errors are
		// ignored and the default scroller stays, while later speed calls still go to this
		// scroller object.
		try {
			Field mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			scroller.setNormal();
			mScroller.set(vp, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		
		//启动滑动屏幕page时间间隔
		setViewpagerChangeSpeed();
		
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int state) { }

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

			@Override
			public void onPageSelected(int position) {
				// Keeps the selected button near the left by scrolling to one slot before it,
				// where a slot is a fifth of the strip's width. For example, a 500-pixel strip at
				// position 3 scrolls to x = 2 × 100 = 200, and position 0 asks for -100.
				horizontalScrollView.smoothScrollTo((position-1)*(horizontalScrollView.getWidth()/5), 100);
				DataPlugin.currPosition = position;
				DataPlugin.currPageType = "list";
				// The page index maps straight into cfids, which relies on the pager and the
				// button row being built from the same cfidObjects in the same order.
				DataPlugin.currCfid = DataPlugin.cfids[position];
				if(!skipNode){
					DataPlugin.linkNode.insertNode(new node(DataPlugin.currCfid, "file:///android_asset/"+DataPlugin.currCfid+".html", position));
				}
				skipNode = false;
				MainTools.clearBackClickSize();
				activeButton(DataPlugin.currCfid);
				activeMoreButton("moremenu"+DataPlugin.currCfid);
				setViewpagerChangeSpeed();
				// On the first page a swipe anywhere opens the sliding menu; on other pages only
				// the edge does, so swipes in the middle turn pages instead.
				switch(position){
				case 0:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
					break;
				default:
					getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
					break;
				}
			}
			
		});

		vp.setCurrentItem(0);
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	private void work()
	{
	    MainTools.checkUpdate(this);
	    activeButton(DataPlugin.cfids[0]);
	    ImageButtonIndex = (ImageButton) findViewById(R.id.ImageButtonIndex);
	    ImageButtonIndex.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Log.i(TAG, "ImageButtonIndex.onClick");
				unactiveImageButton();
				ImageButtonIndex.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_index_active));
				vp.setCurrentItem(0);
			}
	    });
	    ImageButtonExit = (ImageButton) findViewById(R.id.ImageButtonExit);
	    ImageButtonExit.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				unactiveImageButton();
				ImageButtonExit.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_exit_active));
				// The first press counts and warns; the next one, from here or from the back key,
				// ends the whole process rather than only this activity.
				if(backClickSize==1){
					System.exit(0);
				}else{
	 				backClickSize++;
					Toast.makeText(MainActivity.this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
				}
			}
	    });
	    ImageButtonLast = (ImageButton) findViewById(R.id.ImageButtonLast);
	    ImageButtonLast.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Log.i(TAG, "goBack");
				unactiveImageButton();
				ImageButtonLast.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_last_active));
				// A non-null node from getLast supplies the page position to return to, and
				// skipNode keeps that move from being recorded as a new history step.
				node node = DataPlugin.linkNode.getLast();
				if(node!=null){
					MainTools.clearBackClickSize();
					skipNode = true;
					vp.setCurrentItem(node.getPosition());
				}else{
					Toast.makeText(MainActivity.this, "退后失败，已经是最后", Toast.LENGTH_SHORT).show();
				}
			}
	    });
	    ImageButtonNext = (ImageButton) findViewById(R.id.ImageButtonNext);
	    ImageButtonNext.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				unactiveImageButton();
				ImageButtonNext.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_next_active));
				node node = DataPlugin.linkNode.getNext();
				if(node!=null){
					MainTools.clearBackClickSize();
					skipNode = true;
					vp.setCurrentItem(node.getPosition());
				}else{
					Toast.makeText(MainActivity.this, "前进失败，已经是最新", Toast.LENGTH_SHORT).show();
				}
			}
	    });
	    ImageButtonAbout = (ImageButton) findViewById(R.id.ImageButtonAbout);
	    ImageButtonAbout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				unactiveImageButton();
				ImageButtonAbout.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_about_active));
				try {
					// Shows the installed version code of this package; if the package lookup
					// fails, only the stack trace is printed and no toast appears.
					int num = getPackageManager().getPackageInfo("com.callelio.czszf", 0).versionCode;
					Toast.makeText(MainActivity.this, "常州市政府欢迎您的使用，当前版本："+num, Toast.LENGTH_SHORT).show();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
	    });
		
	    ImageLefterButton = (ImageButton)findViewById(R.id.ImageLefterButton);
	    ImageLefterButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				toggle();
			}
	    });
	}
	
	/**
	 * Both overloads act on the scroller installed above: one sets a given duration, and the other
	 * restores its normal duration, which every page selection does.
	 */
	public void setViewpagerChangeSpeed(int speed)
	{
		scroller.setmDuration(speed);
	}
	
	public void setViewpagerChangeSpeed()
	{
		scroller.setNormal();
	}
	
	private Button findButtonFromCfid(String cfid)
	{
		Button button = null;
		for(Button btn:cfidButtons){
			// Matching on hash codes means the first button whose id equals the hash wins. With no
			// match the result is null, which activeButton(String) does not check, so its cfid
			// must belong to a built button.
			if (btn.getId()==cfid.hashCode()){
				button = btn;
				break;
			}
		}
		return button;
	}
	
	
	private Button findMoreButtonFromCfid(String cfid)
	{
		Button button = null;
		// The more buttons arrive later through setCfidMoreButtons, so a null or empty list is
		// allowed here and gives null.
		if (cfidMoreButtons!=null && cfidMoreButtons.size()>0)
		{
			for(Button btn:cfidMoreButtons){
				if (btn.getId()==cfid.hashCode()){
					button = btn;
					break;
				}
			}
		}
		return button;
	}
	
	
	@SuppressLint("NewApi")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Handles only the first event of a held back key, and returns true so the superclass
		// never sees it. A non-empty history steps back through the back button's handler;
		// otherwise two presses finish the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if(DataPlugin.linkNode.getIndex()>0){
				MainTools.clearBackClickSize();
				ImageButtonLast.callOnClick();
			}else if (backClickSize==1) {  
				finish();
			}else{
 				backClickSize++;
				Toast.makeText(this, R.string.press_again_exit, Toast.LENGTH_SHORT).show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	public void unactiveImageButton()
	{
		ImageButtonIndex.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_index));
		ImageButtonLast.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_last));
		ImageButtonNext.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_next));
		ImageButtonExit.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_exit));
		ImageButtonAbout.setImageDrawable(getResources().getDrawable(R.drawable.imagebutton_about));
	}
	
	public void unactiveButton()
	{
		for(Button btn:cfidButtons){
			btn.setTextColor(Color.WHITE);
			// Inactive buttons drop to size 9 and the active one gets 10, although initParams
			// created them at 12.
			btn.setTextSize(9);
		}
	}
	
	public void unactiveMoreButton()
	{
		if (cfidMoreButtons!=null && cfidMoreButtons.size()>0)
		{
			Log.i(TAG, "unactiveMoreButton="+cfidMoreButtons.size());
			for(Button btn:cfidMoreButtons){
				// Inactive more buttons are red and the active one is yellow. For activeMoreButton
				// to find a button, its id must be the hash of "moremenu" plus the cfid.
				btn.setTextColor(Color.RED);
			}
		}
	}
	
	public void activeButton(Button button)
	{
		unactiveButton();
		button.setTextColor(Color.YELLOW);
		button.setTextSize(10);
	}
	
	public void showDetail()
	{
		Intent intent = new Intent(this, DetailActivity.class);
		// REORDER_TO_FRONT brings an existing DetailActivity in the task forward rather than
		// adding a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	public void activeButton(String cfid)
	{
		unactiveButton();
		findButtonFromCfid(cfid).setTextColor(Color.YELLOW);
		findButtonFromCfid(cfid).setTextSize(10);
	}
	
	public void activeMoreButton(String cfid)
	{
		unactiveMoreButton();
		Button btn = findMoreButtonFromCfid(cfid);
		if(btn!=null){
			Log.i(TAG, "activeMoreButton="+btn.getText().toString());
			btn.setTextColor(Color.YELLOW);
		}
	}
	
	public static String getCurrPage()
	{
		return DataPlugin.currPage;
	}
	
	public static String getCurrPageType()
	{
		return DataPlugin.currPageType;
	}
	
	public static String getDetailPage()
	{
		return detailPage;
	}
	
	public static void clearAddtime()
	{
		minAddtime.clear();
		maxAddtime.clear();
	}

	@SuppressLint("SimpleDateFormat")
	public static void setMinAddtime(String cfid, String addtime)
	{
		String mintime = minAddtime.get(cfid);
		if (mintime==null || mintime.equals("")){
			minAddtime.put(cfid, addtime);
		}else{
			int mt = Integer.parseInt(addtime);
			int mtLocal = Integer.parseInt(mintime);
			if (mt>mtLocal){
				minAddtime.put(cfid, addtime);
			}
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void setMaxAddtime(String cfid, String addtime)
	{
		String maxtime = maxAddtime.get(cfid);
		if (maxtime==null || maxtime.equals("")){
			maxAddtime.put(cfid, addtime);
		}else{
			int mt = Integer.parseInt(addtime);
			int mtLocal = Integer.parseInt(maxtime);
			if (mt<mtLocal){
				maxAddtime.put(cfid, addtime);
			}
		}
	}
	
	public class imageMenuListener implements View.OnClickListener
	{

		public void onClick(View v) {
			// Slides the menu overlay up by the main content's height while the main content moves
			// from that height back to 0. Both run for 500 ms, so the content appears to push the
			// menu off the top.
			float translationY = mainContenterRelativeLayout.getHeight(); 
			Log.i(TAG, "translationY="+translationY);
			
			ObjectAnimator animFromTop = ObjectAnimator.ofFloat(fragmentLinearLayout, "translationY", 0, -translationY);
			animFromTop.setDuration(500);
			animFromTop.start();
			
			ObjectAnimator animToBottom = ObjectAnimator.ofFloat(mainContenterRelativeLayout, "translationY", translationY, 0);
			animToBottom.setDuration(500);
			animToBottom.start();
		}

	}
	
	public ImageButton getImageHideMenu() {
		return imageHideMenu;
	}

	public void setImageHideMenu(ImageButton imageHideMenu) {
		this.imageHideMenu = imageHideMenu;
	}

	public void setCfidMoreButtons(ArrayList<Button> cfidMoreButtons) {
		this.cfidMoreButtons = cfidMoreButtons;
	}
	
	public class ViewPagerAdapter extends FragmentPagerAdapter
	{
		/**
		 * One ListViewFragment per entry is built up front, in cfidObjects order, and kept in this
		 * list, so getItem returns the same instance for a position every time.
		 */
		private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	    
		public ViewPagerAdapter(FragmentManager fm) {
			super(fm);
			Fragment fragment;
			for(cfidObject itemMenu:cfidObjects){
				fragment = new ListViewFragment(itemMenu.getCfid(), MainActivity.this, itemMenu.getShowimage());
				mFragments.add(fragment);
			}
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

	}
	
}
