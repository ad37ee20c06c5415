/*
 * A plain holder of one item's fid, cfid, title, addtime and content, with a no-argument
 * constructor and a getter and setter for each field.
 */
package com.callelio.domain;

public class detailObject {
	private String fid;
	private String cfid;
	private String title;
	private String addtime;
	private String content;
	
	public detailObject(){
		
	}
	/**
	 * The arguments come in the order fid, title, content, addtime, cfid, which is not the field
	 * order, so callers must pass cfid last.
	 */
	public detailObject(String fid, String title, String content, String addtime, String cfid) {
		super();
		this.fid = fid;
		this.cfid = cfid;
		this.title = title;
		this.addtime = addtime;
		this.content = content;
	}
	public String getFid() {
		return fid;
	}
	public void setFid(String fid) {
		this.fid = fid;
	}
	public String getCfid() {
		return cfid;
	}
	public void setCfid(String cfid) {
		this.cfid = cfid;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
