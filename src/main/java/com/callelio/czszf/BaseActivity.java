/*
 * Sets up the screen frame that subclasses inherit. onCreate installs the left sliding menu from
 * the lefter layout, styles it, and then places the header layout in the action bar as a custom
 * view. The home item toggles that menu, and the options menu is inflated from the main menu
 * resource. A subclass that calls super.onCreate first therefore has all of this in place before
 * it sets its own content.
 */
package com.callelio.czszf;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ImageView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

public class BaseActivity extends SlidingFragmentActivity {
	protected ListFragment mFrag;
	/**
	 * 标签处理
	 */
    ActionBar.TabListener tablistener = new ActionBar.TabListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// 未选中选项卡的处理
		}
		
    	@Override
    	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// 选中选项卡的处理
    	}
    	
    	@SuppressWarnings("deprecation")
		@Override
    	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// 已经选中选项卡的处理
    	}
    };

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.lefter);
		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		// The behind width is a fixed 400 pixels rather than a dimension resource, so its
		// on-screen size varies with density.
		sm.setBehindWidth(400);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.65f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		
		ImageView imageView = new ImageView(this);
		imageView.setImageDrawable(getResources().getDrawable(R.drawable.top));
		
		initActionBar();
	}
	/**
	 * 初始化ActionBar
	 */
	public void initActionBar()
	{
		final ActionBar actionBar = getActionBar();
		
		actionBar.setCustomView(R.layout.header);
		actionBar.setDisplayShowCustomEnabled(true);
	}
	
	/**
	 * 初始化左边菜单栏
	 */
	public void initLefter(){
		setBehindContentView(R.layout.lefter);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns true only for the home item, after opening or closing the menu; every other
			// item goes to the superclass.
			toggle();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
}
