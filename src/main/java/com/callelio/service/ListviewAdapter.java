/*
 * Binds a list of maps to rows showing each map's "title" text, highlighting one selected position
 * and any positions marked as new. The adapter reads the caller's list directly rather than a
 * copy, so callers set the selection or marks before the list redraws.
 */
package com.callelio.service;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callelio.czszf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ListviewAdapter extends BaseAdapter {
	private LayoutInflater inflater = null; 
	private LinkedList<HashMap<String,Object>> items=null;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;// 选中的位置
	/**
	 * Positions may repeat; contains only checks membership, so duplicates have no extra effect.
	 */
	private ArrayList<Integer> newPosition =new ArrayList<Integer>();
	
	public ListviewAdapter(Context context, LinkedList<HashMap<String,Object>> arraylist) {
		inflater = LayoutInflater.from(context);
		items=arraylist;
	}
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}
	public void setNewItem(int position) {
		newPosition.add(position);
	}
	public void clearNewItem(){
		newPosition.clear();
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	class ViewHolder {
		TextView text;
		LinearLayout layout;
		
	}
	@Override
	public View getView(int position, View convert, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new row has its child views looked up once and stored in its tag,
		// and a reused row takes them back from the tag.
		if (convert == null) {
			convert = inflater.inflate(R.layout.list_row, null);
			holder = new ViewHolder();
			holder.text = (TextView) convert.findViewById(R.id.text);
			holder.layout = (LinearLayout) convert.findViewById(R.id.layout);
			convert.setTag(holder);
		} else {
			holder = (ViewHolder) convert.getTag();
		}
		// The "title" value must be a String, or the cast throws ClassCastException.
		holder.text.setText((String)items.get(position).get("title"));
		// 设置选中效果
        if (selectedPosition == position) {
        	// The selected position wins over a new-item mark and shows blue text on yellow.
        	holder.text.setTextColor(Color.BLUE);
        	holder.layout.setBackgroundColor(Color.YELLOW);
        }else if(newPosition.size()>0&&newPosition.contains(position)){
        	holder.text.setTextColor(Color.BLUE);
        	holder.layout.setBackgroundColor(Color.WHITE);
        }else {
        	// Every branch sets both colors because a recycled row still carries the colors of the
        	// row it last showed.
        	holder.text.setTextColor(Color.parseColor("#222222"));
        	holder.layout.setBackgroundColor(Color.WHITE);
        }

		return convert;
	}
}
