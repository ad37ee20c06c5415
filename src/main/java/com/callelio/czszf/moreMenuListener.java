/*
 * Click handler for one entry in the "more" menu. It makes its cfid DataPlugin's current cfid,
 * then clicks the view from getImageHideMenu(). It then resets the back-click count, sets pager
 * speed 1 and moves the ViewPager to the stored page.
 */
package com.callelio.czszf;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.callelio.service.DataPlugin;

public class moreMenuListener implements View.OnClickListener{
	
	private MainActivity mainActivity = null;
	
	private String cfid;
	private ViewPager vp;
	private int position;
	
	public moreMenuListener(String cfid,MainActivity mainActivity,ViewPager vp,int position){
		this.cfid = cfid;
		this.mainActivity = mainActivity;
		this.vp = vp;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		DataPlugin.currCfid = cfid;
    	Log.i("JsonDataTest", "onClick:"+DataPlugin.currCfid);
		// Simulated click on the hide-menu view, done before the page switch.
		mainActivity.getImageHideMenu().callOnClick();
		MainTools.clearBackClickSize();
		mainActivity.setViewpagerChangeSpeed(1);
		vp.setCurrentItem(position);
	}
	
}
