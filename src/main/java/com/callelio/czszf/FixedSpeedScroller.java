/*
 * A Scroller that ignores the duration the caller asks for and runs every scroll for mDuration.
 * That value stays 400 ms until setmDuration changes it, and setNormal puts it back.
 */
package com.callelio.czszf;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * ViewPager的Scroller，每次滑动都使用设定的时长
 */
public class FixedSpeedScroller extends Scroller {
	/**
	 * 正常翻页时长(ms)
	 */
	private static final int NORMAL_DURATION = 400;
	private int mDuration = NORMAL_DURATION;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * Both overloads go to the same five-argument call, so a requested duration of, say, 250 ms is
	 * replaced by mDuration.
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	public void setNormal() {
		mDuration = NORMAL_DURATION;
	}
}
