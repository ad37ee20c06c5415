/*
 * Activity whose own code only sets the select_menu layout on top of BaseActivity.
 */
package com.callelio.czszf;

import android.annotation.SuppressLint;
import android.os.Bundle;

@SuppressLint("SetJavaScriptEnabled")
public class SelectMenuActivity extends BaseActivity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_menu);
	}
}
