/*
 * Static helpers used by the activity and the menu listeners. They reset MainActivity's back-click
 * counter, start a delayed update check, record per-cfid refresh times in the "sysdata" settings
 * and load the cfid list from a raw resource. checkUpdate starts downloadVersion() at once and
 * runs manager.checkUpdate() five seconds later on a Timer thread. That task reaches the manager
 * through the static field.
 */
package com.callelio.czszf;

import android.content.Context;
import android.os.Looper;

import com.callelio.domain.cfidObject;
import com.callelio.service.DataPlugin;
import com.callelio.service.PULLCfidService;
import com.callelio.service.SharedSetting;
import com.callelio.updater.UpdateManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainTools {
	/**
	 * Delay in milliseconds before the timer task runs: 5000 ms is five seconds after
	 * downloadVersion() is called.
	 */
	private static final int timeDelayCheckVersion = 5000;
	/**
	 * Replaced on each checkUpdate call; the TimerTask reads this field when it fires, so a second
	 * call within the delay makes the earlier task use the newer manager.
	 */
	private static UpdateManager manager;
	
	public static void clearBackClickSize(){
		// Listeners reset this on every menu, page or list navigation.
		MainActivity.backClickSize = 0;
	}
	
	public static void checkUpdate(Context context) {
		manager = new UpdateManager(context);
		manager.downloadVersion();//延迟版本升级检查
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The Timer's thread has no Looper, so one is prepared here for code in
				// checkUpdate that needs it; Looper.loop() then blocks, keeping this thread alive.
				Looper.prepare();
				manager.checkUpdate();
				Looper.loop();
			}
		};
		timer.schedule(task,timeDelayCheckVersion);
	}
	
	public static void markCfidTime(Context context){
		SharedSetting sharedSetting = new SharedSetting(context,"sysdata");
		// Key is "refreshTime_" plus DataPlugin.currCfid, e.g. cfid "101" gives "refreshTime_101";
		// the value is the current time in milliseconds, stored as "long".
		sharedSetting.setData("refreshTime_"+DataPlugin.currCfid, System.currentTimeMillis(), "long");
	}
	
	/**
	 * Same as above but for an explicitly given cfid rather than the current one.
	 */
	public static void markCfidTime(Context context,String cfid){
		SharedSetting sharedSetting = new SharedSetting(context,"sysdata");
		sharedSetting.setData("refreshTime_"+cfid, System.currentTimeMillis(), "long");
	}
	public static ArrayList<cfidObject> getCfids(Context context) {
		ArrayList<cfidObject> cfidItems = new ArrayList<cfidObject>();
		// If opening or parsing R.raw.cfids throws, the empty list created above is returned
		// instead of an exception.
		try {
			cfidItems = PULLCfidService.getCfid(context.getResources().openRawResource(R.raw.cfids));
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return cfidItems;
	}
}
