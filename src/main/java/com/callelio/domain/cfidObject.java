/*
 * Data holder pairing a display name with a cfid string and a showimage flag. The flag can be set
 * from a boolean or from an int.
 */
package com.callelio.domain;

public class cfidObject {
	private String name;
	private String cfid;
	private boolean showimage;
	public cfidObject(){

	}
	public cfidObject(String name,String cfid){
		this.name=name;
		this.cfid=cfid;
	}
	@Override
	public String toString() {
		// Leaves showimage out of the text.
		return "cfidObject [name=" + name + ", cfid=" + cfid + "]";
	}

	public boolean getShowimage() {
		return showimage;
	}
	/**
	 * Any value of 1 or more gives true, and 0 or a negative value gives false. For example, 2
	 * gives true and 0 gives false.
	 */
	public void setShowimage(int showimage) {
		if(showimage>0){
			this.showimage=true;
		}else{
			this.showimage=false;
		}
	}
	public void setShowimage(boolean showimage) {
		this.showimage = showimage;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCfid() {
		return cfid;
	}
	public void setCfid(String cfid) {
		this.cfid = cfid;
	}
}
