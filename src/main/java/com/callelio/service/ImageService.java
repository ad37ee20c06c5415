/*
 * Fetches images by URL with a file cache in front. getImage hashes the URL into a file name under
 * a cache directory chosen at construction. It reads the bytes from that file while
 * FileService.checkTimeOut reports it as fresh; otherwise it downloads them with getImageFromUrl
 * and stores them through setImage before decoding. The cache directory sits on external storage
 * when that is mounted, and under the app's files directory otherwise.
 */
package com.callelio.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageService{
	private static final String TAG = "JsonDataTest";
	private String fileRoot;
	private FileService fileService;
	/**
	 * Passed as the age limit to FileService.checkTimeOut for every cached image.
	 */
	private int cacheTime=60*60*100;
	public ImageService(Context context){
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			fileRoot = Environment.getExternalStorageDirectory().getPath()+"/czszf/caches_image/";    
        }
        else {
        	fileRoot = context.getFilesDir()+"/caches_image/";
        }
		// Creates the whole directory chain up front, so later saves into fileRoot have a parent
		// folder.
		File file=new File(fileRoot);
		if(!file.exists()){
			file.mkdirs();
		}
		fileService=new FileService(context);
	}
	public static byte[] getImageFromUrl(String imageurl)
			throws Exception {
		Log.i(TAG,"图片从网络上读取");
		URL url = new URL(imageurl);
		// openConnection() 返回的是URLConnection 所以需要转化为HttpURLConnection
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		// Connecting and reading are limited to 5 seconds each; any failure throws to the caller.
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(5 * 1000);
		// 文件写到手机的输入流
		InputStream inStream = conn.getInputStream();
		return StreamTool.readInputStream(inStream);
	}
	public void setImage(String url,byte[] content){
		// Cached files are named only by the hash of the URL, with no extension, so the same URL
		// always maps to the same file.
		String filename = fileRoot+ImageService.MD5Encrypt(url);
		try {
			Log.i(TAG,"图片文件写入缓存文件中");
			fileService.save(filename, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Bitmap getImage(String url){
		Bitmap bitmap=null;
		String filename = fileRoot+ImageService.MD5Encrypt(url);
		byte[] content=null;
		File file=new File(filename);
		if(!fileService.checkTimeOut(file, cacheTime)){
			try {
				Log.i(TAG,"图片从文件缓存中读取");
				content=fileService.readFileByte(filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// A download failure is printed and leaves content null, so nothing is cached and the
			// method returns null.
			try {
				content=ImageService.getImageFromUrl(url);
				this.setImage(url, content);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// decodeByteArray returns null for bytes that are not a decodable image, so callers must
		// handle a null bitmap from every failure path.
		if(content != null && content.length > 0)
			bitmap=BitmapFactory.decodeByteArray(content, 0, content.length);
		return bitmap;
	}
	//MD5加码 生成缓存文件名
	public static String MD5Encrypt(String inStr){
		MessageDigest md5 = null;
	    String outStr = null;
		try {
			md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest( inStr.getBytes() );//16位的加密
		    outStr = bytetoString(digest);
		} catch (NoSuchAlgorithmException nsae) {
			nsae.printStackTrace();
		}
		return outStr;
	}
	//byte转换成string（跳过第一个字节）
	public static String bytetoString(byte[] digest) {
		String str = "";
		String tempStr = "";
		// Starting at index 1 leaves 15 of the 16 MD5 bytes, so every name is 30 characters long.
		for (int i = 1; i < digest.length; i++) {
			// Masking with 0xff turns the signed byte into 0..255. For example, byte -1 becomes
			// 255, giving "ff", and byte 10 becomes "a", which is padded below to "0a".
			tempStr = (Integer.toHexString(digest[i] & 0xff));
			if (tempStr.length() == 1) {
				str = str + "0" + tempStr;
			} else {
				str = str + tempStr;
			}
		}
		return str.toLowerCase();
	}
}
