/*
 * An immutable holder of an item's fid, cfid, title, typefilepath and Bitmap; only the fid and the
 * bitmap can be read back.
 */
package com.callelio.domain;

import android.graphics.Bitmap;

public class imageObject {
	private String fid;
	private String cfid;
	private String title;
	private String typefilepath;
	private Bitmap bitmap;
	
	public imageObject(String fid, String cfid, String title, String typefilepath, Bitmap bitmap) {
		super();
		this.fid = fid;
		this.cfid = cfid;
		this.title = title;
		this.typefilepath = typefilepath;
		this.bitmap = bitmap;
	}
	public String getFid() {
		return fid;
	}
	public Bitmap getBitmap() {
		return bitmap;
	}
}
