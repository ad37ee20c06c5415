/*
 * Handles file storage for cached content. The constructor picks a root: a czszf folder on
 * external storage when it is mounted, otherwise the app's files directory. getFilePath builds
 * paths under that root and creates their parent directories. checkTimeOut uses a file's
 * modification time to decide whether a cache is stale, save writes a whole file at a full path,
 * and readFile or readFileByte loads it back. The remaining save methods write by bare name into
 * the app's private files directory.
 */
package com.callelio.service;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;

public class FileService {
	private Context context;
	/**
	 * Always ends with a slash, so file names can be appended directly.
	 */
	private String fileRoot;

	public FileService(Context context) {
		this.context = context;

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			fileRoot = Environment.getExternalStorageDirectory().getPath()
					+ "/czszf" + "/";
		} else {
			fileRoot = context.getFilesDir() + "/";
		}
	}

	public void checkFile(String path) {
		File destDir = new File(path);
		// Creates only the parent directories, not the file itself.
		destDir.getParentFile().mkdirs();
	}

	public String getFilePath(String filename) {
		String path = fileRoot + filename;
		this.checkFile(path);
		return path;

	}

	public void saveToSDCard(String filename, String content) throws Exception {
		// Writes at the top of external storage rather than under fileRoot, replacing any existing
		// file.
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		FileOutputStream outStream = new FileOutputStream(file);
		outStream.write(content.getBytes());
		outStream.close();
	}

	/**
	 * 判断缓存文件是否超时，文件不存在或已超时则返回true
	 * 
	 * @param file 缓存文件
	 * @param mm 有效秒数
	 * @return 是否超时
	 */
	public boolean checkTimeOut(File file, int mm) {
		boolean timeOut = true;
		if (file.exists()) {
			Log.i("JsonDataTest", "缓存文件存在，正在读取中");
			Date now = new Date();
			long nowTime = now.getTime();
			long lastModifiedTime = file.lastModified();
			// mm is in seconds and is compared in milliseconds. With mm=60 and a file modified 30
			// s ago, 30000 < 60000, so it has not timed out; at 90 s it has.
			if (nowTime - lastModifiedTime < mm * 1000) {
				Log.i("JsonDataTest", "缓存文件可用，未超时，正在读取");
				timeOut = false;
			} else {
				Log.i("JsonDataTest", "缓存文件超时，不可用");
			}
		} else {
			Log.i("JsonDataTest", "缓存文件不存在");
		}
		return timeOut;
	}

	public void save(String filename, String content) throws Exception {
		// filename is a full path here, not one relative to fileRoot.
		this.checkFile(filename);
		File file = new File(filename);
		Log.i("JsonDataTest", "开始保存缓存文件");
		// The file is deleted and recreated, and the FileOutputStream that follows also truncates,
		// so old contents never remain.
		if (file.exists()) {
			Log.i("JsonDataTest", "缓存文件已经缓存，进行删除");
			file.delete();
			file.createNewFile();
		}
		FileOutputStream outStream = new FileOutputStream(file);
		outStream.write(content.getBytes());
		outStream.close();
		Log.i("JsonDataTest", "保存缓存文件成功");
	}

	/**
	 * Same steps as the String version, but writes the bytes unchanged.
	 */
	public void save(String filename, byte[] data) throws Exception {
		this.checkFile(filename);
		File file = new File(filename);
		Log.i("JsonDataTest", "开始保存缓存文件");
		if (file.exists()) {
			Log.i("JsonDataTest", "缓存文件已经缓存，进行删除");
			file.delete();
			file.createNewFile();
		}
		FileOutputStream outStream = new FileOutputStream(file);
		outStream.write(data);
		outStream.close();
		Log.i("JsonDataTest", "保存缓存文件成功");
	}

	public void saveAppend(String filename, String content) throws Exception {
		// openFileOutput takes a bare name in the app's private files directory. MODE_APPEND adds
		// to the end instead of replacing.
		FileOutputStream outStream = this.context.openFileOutput(filename,
				Context.MODE_APPEND);
		outStream.write(content.getBytes());
		outStream.close();
	}

	/**
	 * This method, saveWriteable and saveRW all open with MODE_PRIVATE and replace the file, so
	 * the three behave the same.
	 */
	public void saveReadable(String filename, String content) throws Exception {
		FileOutputStream outStream = this.context.openFileOutput(filename,
				Context.MODE_PRIVATE);
		outStream.write(content.getBytes());
		outStream.close();
	}

	public void saveWriteable(String filename, String content) throws Exception {
		FileOutputStream outStream = this.context.openFileOutput(filename,
				Context.MODE_PRIVATE);
		outStream.write(content.getBytes());
		outStream.close();
	}

	public void saveRW(String filename, String content) throws Exception {
		FileOutputStream outStream = this.context.openFileOutput(filename,
				Context.MODE_PRIVATE);
		outStream.write(content.getBytes());
		outStream.close();
	}

	public String readFile(String filename) throws Exception {
		FileInputStream inStream = new FileInputStream(filename);
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		// Reads in 1024-byte chunks until end of stream, gathering the whole file in memory.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		// Decodes as UTF-8, while save encodes with the platform default charset, which is UTF-8
		// on Android.
		return new String(data, "utf-8");
	}

	/**
	 * Same read loop as readFile, but returns the raw bytes.
	 */
	public byte[] readFileByte(String filename) throws Exception {
		FileInputStream inStream = new FileInputStream(filename);
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

}
