/*
 * The WebView form of the pull-to-refresh layout, which also makes hideFooter public as
 * closeFooter.
 */
package com.callelio.czszf.lib;

import android.content.Context;
import android.webkit.WebView;

public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	@Override
	protected WebView createRefreshableView(Context context) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected boolean isReadyForPullUp() {
		WebView webView = getRefreshableView();
		// Content height is scaled to screen pixels: with content 1000 and scale 1.5, an 800-high
		// view counts as at the bottom from scrollY 700.
		return webView.getScrollY() + webView.getHeight() >= (int) (webView.getContentHeight() * webView.getScale());
	}

	public void closeFooter() {
		hideFooter();
	}
}
