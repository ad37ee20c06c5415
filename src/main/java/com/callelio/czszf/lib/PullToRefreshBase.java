/*
 * A vertical LinearLayout that stacks a hidden header label, a scrollable view made by the
 * subclass, and a hidden footer label, and turns a vertical drag into refresh or load-more
 * callbacks. checkPull sees every touch, both while intercepting and in onTouchEvent. When a drag
 * passes the touch slop and the subclass reports its view at the top or bottom, checkPull shows a
 * label and calls the listener. The refreshing flag then blocks further triggers until
 * onRefreshComplete or hideFooter clears it.
 */
package com.callelio.czszf.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载更多的布局：上方刷新提示、可刷新的View、下方加载提示
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		public void onRefresh();
		/**
		 * @param effect 1 下拉刷新(读取更新的内容)，2 上拉加载更多(读取更早的内容)
		 */
		public void onLoadMore(int effect, Context context);
	}

	private T refreshableView;
	private TextView headerView;
	private TextView footerView;
	private OnRefreshListener onRefreshListener;
	private final int touchSlop;
	private float downY;
	/**
	 * Set when a pull fires; while it is true, moves are ignored, so neither one long gesture nor
	 * a slow load can fire the listener twice.
	 */
	private boolean refreshing = false;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerView = createIndicator(context, "正在刷新…");
		// createRefreshableView runs inside this constructor, before the subclass's own field
		// initialisers, so implementations must not rely on subclass fields.
		refreshableView = createRefreshableView(context);
		footerView = createIndicator(context, "正在加载…");
		addView(headerView);
		// A height of 0 with weight 1 gives the child all the height the two labels leave.
		addView(refreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerView);
	}

	private TextView createIndicator(Context context, String text) {
		TextView indicator = new TextView(context);
		indicator.setText(text);
		indicator.setGravity(Gravity.CENTER);
		indicator.setPadding(0, 20, 0, 20);
		indicator.setVisibility(View.GONE);
		return indicator;
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		headerView.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		refreshing = false;
	}

	protected void hideFooter() {
		footerView.setVisibility(View.GONE);
		refreshing = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return checkPull(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 没有子View接收的手势，以及拉动触发刷新后余下的事件，都由这里处理
		checkPull(event);
		return true;
	}

	/**
	 * 拉过阈值时显示提示并通知监听器，返回是否已触发
	 */
	private boolean checkPull(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - downY;
			// Without a listener nothing is shown, and during a refresh no second one starts.
			if (refreshing || onRefreshListener == null) {
				break;
			}
			// Example: with a slop of 8 px, a move 100 px below the down point, with the view at
			// its top, shows the header and calls onRefresh and then onLoadMore with 1.
			if (dy > touchSlop && isReadyForPullDown()) {
				refreshing = true;
				headerView.setVisibility(View.VISIBLE);
				onRefreshListener.onRefresh();
				onRefreshListener.onLoadMore(1, getContext());
				// A true result from onInterceptTouchEvent takes the rest of the gesture from the
				// child, and the remaining events arrive in onTouchEvent.
				return true;
			}
			if (dy < -touchSlop && isReadyForPullUp()) {
				refreshing = true;
				footerView.setVisibility(View.VISIBLE);
				onRefreshListener.onLoadMore(2, getContext());
				return true;
			}
			break;
		}
		return false;
	}
}
