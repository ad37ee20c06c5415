/*
 * Keeps a list of node entries with a cursor, working like a back/forward history. insertNode
 * drops every entry after the cursor and then appends. getLast steps the cursor back and getNext
 * steps it forward; each returns the node at the new position, or null at either end.
 */
package com.callelio.domain;

import android.util.Log;

import java.util.ArrayList;

public class linkNode {
		/**
		 * Static, so it is shared by all instances, and each constructor call replaces it with an
		 * empty list.
		 */
		private static ArrayList<node> nodeList=null;
		/**
		 * -1 means nothing has been inserted yet; otherwise it is the position of the current
		 * node.
		 */
		private int index=-1;
		private node first=null;
		public linkNode(){
			nodeList=new ArrayList<node>();
		}
		public boolean isEmpty(){
			if(first==null){
				return true;
			}else{
				return false;
			}
		}
		public node getLast(){
			// Needs index of at least 1; at 0 or -1 the cursor stays put and null is returned.
			if(index-1>-1){
				index--;
				return nodeList.get(index);
			}
			return null;
		}
		public node getNext(){
			if(nodeList.size()>index+1){
				index++;
				return nodeList.get(index);
			}
			return null;
		}
		public void insertNode(node data){
			// Example: with [A,B,C] and index 1, inserting D removes C and appends D, giving
			// [A,B,D] with index 2. If data equals B instead, C is still removed but nothing is
			// appended.
			if(index!=-1){
				for(int i=nodeList.size()-1;i>index;i--){
					nodeList.remove(i);
				}
				node old=nodeList.get(index);
				// Calls node's equals(node) overload, which compares cfid, url, fid and position.
				if(!old.equals(data)){
					nodeList.add(data);
					index++;
				}
			}else{
				nodeList.add(data);
				// first is set only here, on the very first insert, and isEmpty checks it.
				first=data;
				index++;
			}
		}
		public void show(){
			int i=0;
			Log.i("JsonDataTest", "currIndex"+index);
			for(node n:nodeList){
				i++;
				Log.i("JsonDataTest",i+"=="+n.toString());
			}
		}
		public int getIndex(){
			return index;
		}
}
