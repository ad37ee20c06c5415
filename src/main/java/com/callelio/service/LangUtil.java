/*
 * Static reflection helpers over a class: getFields returns its public fields, including inherited
 * ones, and getGetter looks up a method by name.
 */
package com.callelio.service;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LangUtil {
	static public void setValue(Object bean,String nm,Object val) {
	}
	
	static public Field[] getFields(Class<?> classz) {
		return classz.getFields();
	}
	
	static public Method getGetter(Class<?> classz , String name) {
		Method getter;
		try {
			Class<?>[] paramTypes = new Class[]{ String[].class } ;
			// Matches only a public method taking exactly one String[] argument; any lookup
			// failure is printed and yields null.
			getter = classz.getMethod( name , paramTypes );
		} catch (Exception e) {
			e.printStackTrace();
			getter = null;
		}   
		return getter;
	}
	
	static public Class<?> getWrapperClass( Class<?> classz ) {
		return classz;
	}
}
