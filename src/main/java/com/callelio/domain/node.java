/*
 * One history entry holding a cfid, an optional url and fid, and a list position. The shorter
 * constructors set the missing strings to null. linkNode uses the equals(node) method here to skip
 * inserting a copy of its current entry.
 */
package com.callelio.domain;

import android.text.TextUtils;

public class node {
		private String cfid;
		private String url;
		private String fid;
		private int position;
		
		public node(String cfid,String url,String fid,int position){
			this.cfid=cfid;
			this.url=url;
			this.fid=fid;
			this.position=position;
		}
		public node(String cfid,String url,int position){
			this.cfid=cfid;
			this.url=url;
			this.fid=null;
			this.position=position;
		}
		public node(String cfid,int position){
			this.cfid=cfid;
			this.url=null;
			this.fid=null;
			this.position=position;
		}
		/**
		 * This overloads Object.equals rather than overriding it. It is picked only when the
		 * argument's static type is node; equals(Object) still compares identity. TextUtils.equals
		 * treats two nulls as equal, and a null data throws NullPointerException.
		 */
		public boolean equals(node data){
			if(!TextUtils.equals(this.cfid, data.getCfid())){
				return false;
			}else if(!TextUtils.equals(this.url, data.getUrl())){
				return false;
			}else if(!TextUtils.equals(this.fid, data.getFid())){
				return false;
			}else if(this.position!=data.getPosition()){
				return false;
			}
			return true;
		}
		
		public int getPosition() {
			return position;
		}
		public void setPosition(int position) {
			this.position = position;
		}
		public String getCfid() {
			return cfid;
		}
		public void setCfid(String cfid) {
			this.cfid = cfid;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getFid() {
			return fid;
		}
		public void setFid(String fid) {
			this.fid = fid;
		}
		@Override
		public String toString() {
			// Omits position, so entries that differ only in position print the same.
			return "node [cfid=" + cfid + ", url=" + url + ", fid=" + fid + "]";
		}
}
