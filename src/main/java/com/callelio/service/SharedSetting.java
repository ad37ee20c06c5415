/*
 * Wraps a private SharedPreferences file named by the caller, with typed getters and one setter
 * that picks the value type from a string.
 */
package com.callelio.service;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedSetting {
	private Context context;
	private SharedPreferences sharedPreferences;
	
	public SharedSetting(Context context,String dataName){
		this.context = context;
		sharedPreferences=this.context.getSharedPreferences(dataName, Context.MODE_PRIVATE);
	}
	
	//获取数据
	public String getStringData(String key){return sharedPreferences.getString(key, null);}
	/**
	 * Missing keys come back as -9999 for numbers, null for strings and false for booleans, so a
	 * stored -9999 reads the same as an absent key.
	 */
	public int getIntData(String key){return sharedPreferences.getInt(key, -9999);}
	public boolean getBooleanData(String key){return sharedPreferences.getBoolean(key, false);}
	public float getFloatData(String key){return sharedPreferences.getFloat(key, -9999);}
	public long getLongData(String key){return sharedPreferences.getLong(key, -9999);}
	//写入数据
	public void setData(String key,Object data,String dataType){
		SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
		// dataType must be "string", "int", "boolean", "float" or "long", and data must be the
		// matching boxed type or the cast throws. Any other dataType commits with no change.
		if(dataType.equals("string"))editor.putString(key, (String) data);
		else if(dataType.equals("int"))editor.putInt(key, (Integer) data);
		else if(dataType.equals("boolean"))editor.putBoolean(key, (Boolean) data);
		else if(dataType.equals("float"))editor.putFloat(key, (Float) data);
		else if(dataType.equals("long"))editor.putLong(key, (Long) data);
		// commit writes synchronously before returning.
		editor.commit();
	}
}
