/*
 * Shows one item's detail in a WebView. onCreate loads a bundled HTML page and exposes a plugin to
 * its script under the name DetailDataPlugin. When the page calls show(), the plugin fetches the
 * item for the current ids and packs it as a one-element JSON array. It then returns that array by
 * calling the page's show function through a javascript: URL on the main thread. The ids are read
 * from DataPlugin's static fields when the activity is created, so they must be set before it
 * starts.
 */
package com.callelio.czszf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.callelio.domain.detailObject;
import com.callelio.service.DataPlugin;
import com.callelio.service.StreamTool;
import com.callelio.service.httpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class DetailActivity extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        getActionBar().hide();
        WebView detailWebView = (WebView)findViewById(R.id.detailWebView);
        detailWebView.getSettings().setJavaScriptEnabled(true);
        detailWebView.addJavascriptInterface(new DetailDataPlugin( DetailActivity.this, detailWebView, DataPlugin.currCfid, DataPlugin.currfid ), "DetailDataPlugin");
        detailWebView.loadUrl("file:///android_asset/detail.html");
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			// Finishing with the reverse slide animation mirrors the slide-in that
			// MainActivity.showDetail uses to open this screen.
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		return super.onKeyDown(keyCode, event);
	}
    
	public class DetailDataPlugin
    {
		private String dataPage = "http://www.changzhou.gov.cn/gova/android/datapi.php";
		private httpRequest httpRequest = null;
		private Context context = null;
		private String Cfid = null;
		private String Fid = null;
		private WebView webView = null;
		private String jsonStr = null;
		
		DisplayMetrics dm = null;
		
		public DetailDataPlugin(Context context, WebView webView, String Cfid, String Fid)
		{
			this.context = context;
			this.webView = webView;
			this.Cfid = Cfid;
			this.Fid = Fid;
		}
		
		@JavascriptInterface
	    public void show()
		{
			httpRequest = new httpRequest(this.context);
			try{
				detailObject detailObject = httpRequest.getJSONDetail(dataPage+"?fid="+Fid, Fid, Cfid);
				JSONArray jsonArray = new JSONArray();
		        JSONObject json = new JSONObject();
		        
		        json.put("fid", detailObject.getFid());
		        json.put("title", StreamTool.string2Json(detailObject.getTitle()));
		        json.put("content", StreamTool.string2Json(detailObject.getContent()));
		        json.put("addtime", detailObject.getAddtime());
		        
		        jsonArray.put(json);
		        
		        this.jsonStr = jsonArray.toString();
		        
		        // The handler was created on the main thread when onCreate built the plugin, so
		        // message 1 makes loadUrl run there. jsonStr is assigned before the message is
		        // sent, which the handler relies on.
		        new Thread(){
		        	public void run() {
		        		super.run();
		        		try {
		            		handler.sendEmptyMessage(1);	
		        		}catch(Exception e){
		        			e.printStackTrace();
		        		}
		        	};
		        }.start();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		
		private Handler handler = new Handler()
		{
	        @Override
	        public void handleMessage(Message msg)
	        {
	        	switch (msg.what) {
	        	case 1:
	        		webView.loadUrl( "javascript:show('" + toJsStringContent(jsonStr) + "')" );
	        		break;
	        		
	        	default:
	        		break;
	        	}
	        }
	    };
	    
	    private String toJsStringContent(String value)
	    {
	    	if (value == null) {
	    		return "";
	    	}
	    	return value.replace("'", "\\'").replace("%", "\\u0025");
	    }
    }
}
