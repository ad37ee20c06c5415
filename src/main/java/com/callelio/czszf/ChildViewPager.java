/*
 * A ViewPager that stops its parent from intercepting for the length of each touch gesture on it,
 * so a drag pages this pager rather than an outer one.
 */
package com.callelio.czszf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

/**
 * 栏目ViewPager中的图片ViewPager：拖动图片时不让外层ViewPager拦截触摸事件
 */
public class ChildViewPager extends ViewPager {

	public ChildViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		// DOWN and MOVE keep the block on, while UP or CANCEL lift it, so the parent can intercept
		// again from the next gesture.
		boolean dragging = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		getParent().requestDisallowInterceptTouchEvent(dragging);
		return super.dispatchTouchEvent(ev);
	}
}
