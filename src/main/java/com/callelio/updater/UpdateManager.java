/*
 * Checks for a newer app version in two steps. downloadVersion fetches a JSON object from
 * versionPage on a background thread and stores its url and versionCode. checkUpdate later
 * compares that code with the installed one and offers to open the url. The fields are volatile
 * because the worker thread writes them and the calling thread reads them.
 */
package com.callelio.updater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.callelio.service.DataPlugin;
import com.callelio.service.StreamTool;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 版本升级检查：从门户网站取得最新版本信息，比本地版本新时提示下载
 */
public class UpdateManager {
	private static final String TAG = "JsonDataTest";
	/**
	 * version.php 与 DataPlugin.dataPage 在同一路径下
	 */
	public static final String versionPage = DataPlugin.dataPage.replace("datapi.php", "version.php");
	private Context context;
	/**
	 * The value stays -1 until a download succeeds, and since -1 is not above any installed
	 * versionCode, checkUpdate shows nothing before then or after a failure.
	 */
	private volatile int serverVersionCode = -1;
	private volatile String apkUrl = null;

	public UpdateManager(Context context) {
		this.context = context;
	}

	/**
	 * 后台下载门户网站的版本信息
	 */
	public void downloadVersion() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(versionPage).openConnection();
					conn.setReadTimeout(5 * 1000);
					conn.setRequestMethod("GET");
					String json = new String(StreamTool.readInputStream(conn.getInputStream()), "utf-8");
					JSONObject version = new JSONObject(json);
					// apkUrl is written before serverVersionCode, so a reader that sees the new
					// code also sees the url; a missing key throws and leaves the later field
					// unchanged.
					apkUrl = version.getString("url");
					serverVersionCode = version.getInt("versionCode");
				} catch (Exception e) {
					Log.i(TAG, "获取版本信息失败");
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 门户网站的版本比本地版本新时，提示下载新版本
	 */
	public void checkUpdate() {
		try {
			int localVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Example: a server code of 2 against a local code of 1 shows the dialog, while equal
			// codes do not; the context must be one that can host a dialog.
			if (serverVersionCode <= localVersionCode) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		new AlertDialog.Builder(context)
			.setTitle("版本更新")
			.setMessage("发现新版本，是否下载？")
			.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
				}
			})
			.setNegativeButton("以后再说", null)
			.show();
	}
}
