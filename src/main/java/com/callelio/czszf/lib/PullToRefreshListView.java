/*
 * The ListView form of the pull-to-refresh layout. A pull counts only when the list has rows and
 * is scrolled fully to its first or last row; an empty or adapterless list refuses both
 * directions.
 */
package com.callelio.czszf.lib;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView listView = getRefreshableView();
		if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
			return false;
		}
		View first = listView.getChildAt(0);
		// At the top means row 0 is the first visible row and its top edge is not above the list.
		return listView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
			return false;
		}
		View last = listView.getChildAt(listView.getChildCount() - 1);
		// For 20 rows, the last visible position must be 19 and that row's bottom must lie within
		// the list's height.
		return listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1
				&& last != null && last.getBottom() <= listView.getHeight();
	}
}
