/*
 * Builds the more-menu panel with one button per column returned by MainTools.getCfids. Each
 * button is wired to a moreMenuListener that gets its column, the main list pager and its
 * position. The host must be MainActivity with listViewPager already in its layout, because the
 * activity is cast and the pager is looked up there. The buttons and the hide button are then
 * handed to the activity, which is asked to highlight the button of DataPlugin.currCfid.
 */
package com.callelio.czszf.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageButton;

import com.callelio.czszf.MainActivity;
import com.callelio.czszf.MainTools;
import com.callelio.czszf.R;
import com.callelio.czszf.moreMenuListener;
import com.callelio.domain.cfidObject;
import com.callelio.service.DataPlugin;

import java.util.ArrayList;

/**
 * 更多菜单：每个栏目一个按钮，点击后收起菜单并翻到该栏目
 */
public class MenusFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.menus_fragment, container, false);
		MainActivity mainActivity = (MainActivity) getActivity();
		ViewPager vp = (ViewPager) mainActivity.findViewById(R.id.listViewPager);
		GridLayout moreMenuGrid = (GridLayout) view.findViewById(R.id.moreMenuGrid);
		ArrayList<Button> cfidMoreButtons = new ArrayList<Button>();
		// number counts buttons in the order getCfids returns them, so the third column gets 2,
		// and that is the page index its listener is given.
		int number = 0;
		for (cfidObject itemMenu : MainTools.getCfids(mainActivity)) {
			Button btn = new Button(mainActivity);
			// The id is the hash of "moremenu" plus the cfid, the same key string that is later
			// passed to activeMoreButton for the current column.
			btn.setId(("moremenu" + itemMenu.getCfid()).hashCode());
			btn.setText(itemMenu.getName());
			btn.setTextColor(Color.RED);
			btn.setBackgroundColor(Color.DKGRAY);
			btn.setOnClickListener(new moreMenuListener(itemMenu.getCfid(), mainActivity, vp, number));
			cfidMoreButtons.add(btn);
			moreMenuGrid.addView(btn);
			number++;
		}
		ImageButton imageHideMenu = (ImageButton) view.findViewById(R.id.imageHideMenu);
		imageHideMenu.setOnClickListener(mainActivity.new imageMenuListener());
		mainActivity.setImageHideMenu(imageHideMenu);
		mainActivity.setCfidMoreButtons(cfidMoreButtons);
		mainActivity.activeMoreButton("moremenu" + DataPlugin.currCfid);
		return view;
	}
}
