/*
 * Fetches news lists, slideshow images and article details over HTTP GET and turns the JSON
 * replies into newObject, imageObject and detailObject values. The list methods follow one route:
 * read a cached reply keyed by URL, or else download it, save it through cacheService and parse it
 * with jsonToNews, which also writes each item into the SQLite store. getJSONNews and getNews fall
 * back to that store when the download fails. Details are kept as per-article files and read back
 * through PULLNewService. The database, cache and image helpers are static, so the first
 * instance's Context builds them and later instances reuse them.
 */
package com.callelio.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.callelio.czszf.MainTools;
import com.callelio.domain.detailObject;
import com.callelio.domain.imageObject;
import com.callelio.domain.newObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class httpRequest {  
	public static final boolean USECACHE = true; //是否启用缓存文件
	public static final boolean READSQLITE = true; //缓存无效时，是否从数据库获取
	/**
	 * Shared by every instance; it is created by the first constructor call and used by jsonToNews
	 * and by the offline fallbacks.
	 */
	private static SqliteUtil sqliteUtil = null; // 数据库
	private static cacheService cacheService = null; //文件缓存管理
	private static ImageService imageService = null; //图片管理
	private FileService fileService = null; // 管理外部文件
	private Context context;

	public httpRequest(Context context){ 
		this.context = context;
		if(sqliteUtil == null){
			sqliteUtil = new SqliteUtil(this.context, "czszf"); 
		}
		// fileService is an instance field, so it is always null here and each instance builds its
		// own FileService.
		if(fileService == null){
			fileService = new FileService(this.context);
		}
		if(cacheService == null){
			cacheService = new cacheService(this.context);
		}
		if(imageService == null){
			imageService = new ImageService(this.context);
		}
	}
	
	/**
	 * 把json数据转换成newObject对象集合
	 * @param jsonContent
	 * @return List<newObject>
	 */
	private static List<newObject> jsonToNews(String jsonContent){
		// Each array element needs fid, cfid, title, short_title, addtime_int and addtime_str;
		// getString throws JSONException when any of them is missing.
		List<newObject> newObjects = new ArrayList<newObject>(); 
		try {
			JSONArray array = new JSONArray(jsonContent);
			String lastCfid = null;
			for(int i = 0; i < array.length(); i++)
			{
				// JSONOBject封装了一条详细数据
				JSONObject item = array.getJSONObject(i);
				String fid = item.getString("fid");
				String cfid = item.getString("cfid");
				String title = item.getString("title");
				String short_title = item.getString("short_title");
				String addtime_int = item.getString("addtime_int");
				String addtime_str = item.getString("addtime_str");
				// 新建一条记录
				newObject newItem = new newObject(fid, title, short_title, cfid, addtime_int, addtime_str);
				// Only the last item's cfid is kept, so the pruning after the loop works on that
				// one category.
				lastCfid = cfid;
				sqliteUtil.insertNew(newItem);
				newObjects.add(newItem);
			}
			// An empty array leaves lastCfid null, so clearMoreNews is not called.
			if(lastCfid != null){
				sqliteUtil.clearMoreNews(lastCfid);
			}
		} catch (JSONException e) {
			// On malformed JSON, the items read before the bad element are already stored and are
			// still returned, and clearMoreNews is skipped.
			e.printStackTrace();
		}
		return newObjects;
	}
	
	@SuppressLint("ShowToast")
	public List<newObject> getJSONRefreshNews(String path) throws Exception {
		// 拿到返回的JSON字符串
		List<newObject> newObjects = new ArrayList<newObject>();
		// Always downloads without reading the cache, but still saves the reply so later cached
		// reads see it; any failure yields an empty list instead of an exception.
		try {  
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			InputStream inStream = conn.getInputStream();
			byte[] data = StreamTool.readInputStream(inStream);
		    String json = new String(data, "utf-8"); 
		    cacheService.setContent(path, json); 
		    newObjects = jsonToNews(json);
		} catch (Exception e) { 
			// 在工作线程上调用，Toast要交给主线程显示
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, "网络不给力，获取数据失败", Toast.LENGTH_SHORT).show();
				}
			});
			e.printStackTrace();
		} 
		return newObjects;
	}
	
	public List<newObject> getJSONNews(String path) throws Exception {
		// 拿到返回的JSON字符串
		List<newObject> newObjects = new ArrayList<newObject>();
		String newJsonContent = null;
		// Because USECACHE is on, a non-empty cached reply for this exact URL skips the network
		// entirely.
		if(USECACHE){
			newJsonContent = cacheService.getContent(path);
		} 
		if(newJsonContent == null || newJsonContent.equals("")){
			try {
				// 向远程服务器发起信息请求
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				byte[] data = StreamTool.readInputStream(conn.getInputStream());
			    String json = new String(data, "utf-8"); 
			    Log.i("JsonDataTest", "将文件缓存至本地文件系统中"); 
			    cacheService.setContent(path, json); 
			    newObjects = jsonToNews(json); 
			} catch (Exception e) {
				if(READSQLITE){
					/**
					 * 从本地数据读取数据
					 */
					Log.i("JsonDataTest", "网络出错，开始读取sqlite数据库中的内容");
					// The offline query is rebuilt from the URL's query string; for example
					// "...?cfid=3&maxtime=100&more=1" gives getNews("3", 100, 1). A path without
					// "?", a pair without "=", or a missing "more" throws from inside this catch
					// block and leaves the method.
					String pathOptions = path.split("\\?")[1];
					String[] pairs = pathOptions.split("\\&");
					HashMap<String, String> params = new HashMap<String, String>();
					for (String pair : pairs) { 
						String[] keyValue = pair.split("=");
						params.put(keyValue[0], keyValue[1]); 
					}
					String maxtime = params.get("maxtime"); 
					int maxint = 0;
					// An absent or empty maxtime becomes 0.
					if(maxtime != null && !maxtime.equals("")){
						maxint = Integer.parseInt(params.get("maxtime"));
					}
					newObjects = sqliteUtil.getNews(params.get("cfid"), maxint, Integer.parseInt(params.get("more")));
				} 
			}
		}else{
			Log.i("JsonDataTest", "数据内容从文件缓存中读取成功");
			newObjects = jsonToNews(newJsonContent);
		}
		// Runs after the cache, network and fallback paths alike, closing the shared helper before
		// the list is returned.
		sqliteUtil.close();
		return newObjects;
	}
	
	public List<newObject> getNews(String path,String cfid) throws Exception {
		// 拿到返回的JSON字符串
		List<newObject> newObjects = new ArrayList<newObject>();
		String newJsonContent = null;
		// Same cache, network and SQLite route as getJSONNews, but the cache is read regardless of
		// USECACHE, the fallback runs regardless of READSQLITE, and the database is not closed
		// here.
		newJsonContent = cacheService.getContent(path); 
		if(newJsonContent == null || newJsonContent.equals("")){
			try {
				// 向远程服务器发起信息请求
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(5 * 1000);
				conn.setRequestMethod("GET");
				byte[] data = StreamTool.readInputStream(conn.getInputStream());
			    String json = new String(data, "utf-8"); 
			    Log.i("JsonDataTest", "将文件缓存至本地文件系统中"); 
			    cacheService.setContent(path, json); 
			    newObjects = jsonToNews(json);
			    // The category time is stamped only after a successful download, never when
			    // serving from the cache or from SQLite.
			    if(cfid != null){
			    	MainTools.markCfidTime(context, cfid); //标记分类最后请求的时间
			    }
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("JsonDataTest", "网络出错，开始读取sqlite数据库中的内容");
				String pathOptions = path.split("\\?")[1];
				String[] pairs = pathOptions.split("\\&");
				HashMap<String, String> params = new HashMap<String, String>();
				for (String pair : pairs) { 
					String[] keyValue = pair.split("=");
					params.put(keyValue[0], keyValue[1]); 
				}
				String maxtime = params.get("maxtime"); 
				int maxint = 0;
				if(maxtime != null && !maxtime.equals("")){
					maxint = Integer.parseInt(params.get("maxtime"));
				}
				newObjects = sqliteUtil.getNews(params.get("cfid"), maxint, Integer.parseInt(params.get("more")));
			}
		}else{
			Log.i("JsonDataTest", "数据内容从文件缓存中读取成功");
			newObjects = jsonToNews(newJsonContent);
		}
		return newObjects;
	}
	
	public List<newObject> getFreshNews(String path) throws Exception {
		// 拿到返回的JSON字符串
		List<newObject> newObjects = new ArrayList<newObject>();
		// Always uses the network and neither reads nor writes the cache; on failure it logs and
		// returns an empty list, and markCfidTime runs only when the download succeeds.
		try {
				// 向远程服务器发起信息请求
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// 设置请求超时为5s
				conn.setReadTimeout(5 * 1000);
				// 设置请求的方式
				conn.setRequestMethod("GET");
				// 获取远程返回的一个输入流
				InputStream inStream = conn.getInputStream();
				// 把输入流封装成字节数组
				byte[] data = StreamTool.readInputStream(inStream);
		
				String json = new String(data, "utf-8");
				newObjects = jsonToNews(json);
				MainTools.markCfidTime(context);
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("JsonDataTest", "网络出错,刷新最新内容");
		}
		return newObjects;
	}
	
	/*
	 * 从远程服务器获取一组幻灯片图片
	 * */
	public imageObject[] getJSONImage(String path,String cfid) throws Exception {  
		// The full URL serves as the cache key; for example, path P with cfid "7" gives P +
		// "?cfid=7&limit=5".
		String s = path + "?cfid=" + cfid + "&limit=" + 5;
		// Slots the reply does not fill stay null; a reply with more than five items throws
		// ArrayIndexOutOfBoundsException at the sixth.
		imageObject[] imageItem = new imageObject[5];
		String newJsonContent = null;
		if(USECACHE){
			newJsonContent = cacheService.getContent(s,3600);
		}
		if(newJsonContent == null || newJsonContent.equals("")){
			HttpURLConnection conn = (HttpURLConnection) new URL(s).openConnection();
			conn.setReadTimeout(5 * 1000); 
			conn.setRequestMethod("GET");
			// Unlike the list methods, network and JSON errors here are not caught and reach the
			// caller.
			int responseCode = conn.getResponseCode();
			if(responseCode == 200) { 
				byte[] data = StreamTool.readInputStream(conn.getInputStream());
				String json = new String(data, "utf-8");
				JSONArray array = new JSONArray(json);
				// JSONOBject封装了一条详细数据
				for(int i = 0; i < array.length(); i++)
				{
					JSONObject item = array.getJSONObject(i);
					String fid = item.getString("fid");
					String title = item.getString("title");
					String typefilepath = item.getString("typefilepath");
					// Each bitmap is fetched through imageService during parsing, so the method
					// returns only after every image has loaded.
					Bitmap bitmap = imageService.getImage(typefilepath);
					imageItem[i] = new imageObject(fid,cfid,title,typefilepath,bitmap); 
				}
				// The reply is cached only after every item has parsed and every image has loaded,
				// so a failure inside the loop leaves no cache entry.
				cacheService.setContent(s, json); 
				return imageItem;
			} else
				Log.i("JsonDataTest", "网络出错："+responseCode);
		}else{
			JSONArray array = new JSONArray(newJsonContent); 
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject item = array.getJSONObject(i);
				String fid = item.getString("fid");
				String title = item.getString("title");
				String typefilepath = item.getString("typefilepath");
				Bitmap bitmap = imageService.getImage(typefilepath);
				imageItem[i] = new imageObject(fid,cfid,title,typefilepath,bitmap); 
			} 
			return imageItem;
		}
		// Reached only on a non-200 response, and returns five null slots.
		return imageItem;
	}

	/*
	 * 从远程服务器获取详细内容 如果SDcard（filePath）中有，则从SDCard中取出来。 如果没有，从服务器端上面取。
	 * */
	public detailObject getJSONDetail(String path, String fid, String cfid) throws Exception {
		detailObject detail = null;
		// Details are cached per cfid/fid. The network is consulted when this file is missing,
		// empty or fails to parse, and its answer is saved over the file.
		String filePath = cfid + "/" + fid + ".xml";
		// fileService resolves the relative name; for example, cfid "4" and fid "12" give
		// "4/12.xml".
		File file = new File(fileService.getFilePath(filePath));
		if (file.exists()) {
			// 开始读取文件信息
			FileInputStream inStream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int len = -1;
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			// Reads the whole file in 1 KB chunks into memory before decoding it as UTF-8.
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			byte[] file_data = outStream.toByteArray();
			outStream.close();
			inStream.close( );
			String fileStr = new String(file_data, "utf-8");
			if(fileStr!=null&&!fileStr.trim().equals("")){ //如果读取出来的不为空
				// getBytes() re-encodes with the platform default charset, which may differ from
				// the UTF-8 used to decode.
				ByteArrayInputStream stream = new ByteArrayInputStream(fileStr.getBytes());
				try {
					detail = PULLNewService.getNew(stream);
					Log.i("JsonDataTest", "数据详情从文件中读取成功");
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		if (detail == null) { // file不存在、为空或读取失败
		// 向远程服务器发起信息请求
			HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
			conn.setReadTimeout(5 * 1000);
			conn.setRequestMethod("GET"); 
			int responseCode = conn.getResponseCode();
			if(responseCode == 200) { 
				byte[] data = StreamTool.readInputStream(conn.getInputStream());
				String json = new String(data, "utf-8");
				JSONArray array = new JSONArray(json);
				// Only the first element of the reply array is used, and an empty array throws
				// JSONException to the caller.
				JSONObject item = array.getJSONObject(0);
				String title = item.getString("title");
				String content = item.getString("content");
				String addtime = item.getString("addtime");
				detail = new detailObject(fid, title, content, addtime, cfid);
				Log.i("JsonDataTest", "从网络中读取");
				// The file is opened only after a 200 reply, so a failed request leaves an
				// existing file as it was; a save error is only logged, and the parsed detail is
				// still returned.
				FileOutputStream outStream = new FileOutputStream(file);
				try {
					PULLNewService.save(detail, outStream);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}else
				Log.i("JsonDataTest", "网络出错："+responseCode);
		} 
		return detail;
	}
}
