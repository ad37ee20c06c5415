/*
 * Plain record for one news item. fid identifies it, title and short_title are the shown text, and
 * cfid names its category. addtime_int and addtime_str hold its add time as a number string and as
 * display text. DataPlugin keys cached items by fid and parses addtime_int as an int to order and
 * page them, so that field must hold a decimal integer string.
 */
package com.callelio.domain;

public class newObject {
	private String fid;
	private String title;
	/**
	 * Kept as a String; DataPlugin calls Integer.parseInt on it, so a non-numeric value throws
	 * NumberFormatException there.
	 */
	private String addtime_int;
	private String addtime_str;
	private String cfid;
	private String short_title;
	
	public String getShort_title() {
		return short_title;
	}
	public void setShort_title(String short_title) {
		this.short_title = short_title;
	}
	public newObject(){
		
	}
	/**
	 * Leaves cfid and both add-time fields null.
	 */
	public newObject(String fid,String title,String short_title){
		this.fid=fid;
		this.title=title;
		this.short_title=short_title;
	}
	public newObject(String fid, String title,
			String short_title,String cfid,String addtime_int,String addtime_str) {
		super();
		this.fid = fid;
		this.cfid = cfid;
		this.title = title;
		this.short_title = short_title;

		this.addtime_int = addtime_int;
		this.addtime_str = addtime_str;
	}
	/**
	 * Leaves both add-time fields null.
	 */
	public newObject(String fid, String title,
			String short_title,String cfid) {
		super();
		this.fid = fid;
		this.cfid = cfid;
		this.title = title;
		this.short_title = short_title;
	}
	@Override
	public String toString() {
		// Returns Object's default class-and-hash text, not the field values.
		return super.toString();
	}
	public String getCfid() {
		return cfid;
	}
	public void setCfid(String cfid) {
		this.cfid = cfid;
	}

	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAddtime_int() {
		return addtime_int;
	}
	public void setAddtime_int(String addtime_int) {
		this.addtime_int = addtime_int;
	}
	public String getAddtime_str() {
		return addtime_str;
	}
	public void setAddtime_str(String addtime_str) {
		this.addtime_str = addtime_str;
	}
}
