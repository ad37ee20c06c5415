/*
 * Caches text responses in files named by a hash of their URL. setContent writes the text, and
 * getContent returns it only while FileService.checkTimeOut reports the file as fresh. Otherwise
 * getContent returns null, so the caller must fetch again and call setContent. The directory is on
 * external storage when that is mounted, and under the app's files directory otherwise.
 */
package com.callelio.service;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class cacheService {
	
	private String fileRoot;
	private FileService fileService;
	/**
	 * Default age limit for the one-argument getContent; the two-argument form takes its own.
	 */
	private int cacheTime=60*5;
	public cacheService(Context context){
		//外存中的缓存文件路径
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			fileRoot = Environment.getExternalStorageDirectory().getPath()+"/czszf/caches/";    
        }
        else {
        	fileRoot = context.getFilesDir()+"/caches/";
        }
		File file=new File(fileRoot);
		if(!file.exists()){
			file.mkdirs();
		}
		fileService=new FileService(context);	//构造文件操作类
	}
	public void setContent(String url,String content){
		// setContent and both getContent forms must build the name the same way, hash plus ".txt",
		// or reads miss the written file.
		String filename = fileRoot+cacheService.MD5Encrypt(url)+".txt";
		try {
			fileService.save(filename, content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public String getContent(String url){
		String content = null;
		String filename = fileRoot+cacheService.MD5Encrypt(url)+".txt";
		File file=new File(filename);
		if(!fileService.checkTimeOut(file,this.cacheTime)){
			try {
				content=fileService.readFile(filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// null means stale or unreadable; a read failure is printed, not thrown.
		return content;
	}
	public String getContent(String url,int cacheTime){
		String content = null;
		String filename = fileRoot+cacheService.MD5Encrypt(url)+".txt";
		File file=new File(filename);
		if(!fileService.checkTimeOut(file,cacheTime)){
			try {
				content=fileService.readFile(filename);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return content;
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
		// Skipping index 0 leaves 15 of the 16 MD5 bytes, giving a 30-character name. Masking with
		// 0xff maps byte -1 to "ff", and a single digit such as "a" is padded to "0a".
		for (int i = 1; i < digest.length; i++) {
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
