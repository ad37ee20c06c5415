/*
 * Click handler bound to one menu button. It makes its cfid DataPlugin's current cfid and resets
 * the back-click count. It then sets the pager change speed to 1 and moves the ViewPager to the
 * stored page index.
 */
package com.callelio.czszf;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import com.callelio.service.DataPlugin;

class buttonMenuListener implements View.OnClickListener {

    private MainActivity mainActivity = null;
	private String cfid;
	private ViewPager vp;
	private int position;

	public buttonMenuListener(String cfid,MainActivity mainActivity,ViewPager vp,int position) {
		this.cfid = cfid;
		this.mainActivity = mainActivity;
		this.vp = vp;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		DataPlugin.currCfid = cfid;
    	Log.i("JsonDataTest", "onClick:"+DataPlugin.currCfid);
		MainTools.clearBackClickSize();
		// Set before setCurrentItem so the page jump below happens with speed 1.
		mainActivity.setViewpagerChangeSpeed(1);
		vp.setCurrentItem(position);
	}
	
}
