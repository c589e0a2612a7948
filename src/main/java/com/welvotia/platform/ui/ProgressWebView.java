/*
 * Wraps a WebView with a thin horizontal progress bar laid over its content and an optional title
 * label. In the constructors that install the inner clients, page progress from the chrome client
 * drives setProgressBarProgress, and received titles go to setTitle, which writes a shortened copy
 * into a TextView registered with setTitle(TextView). Link clicks pass from the view client into
 * overrideUrlLoading, downloads are handed to another activity, and onScrollChanged moves the bar
 * so it stays at the visible top edge.
 */
package com.welvotia.platform.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvotia.utils.futils.LoggerUtil;
import com.welvotia.utils.ui.DimensionUtil;

public class ProgressWebView extends WebView {

	private static final String TAG = "ProgressWebView";
	/**
	 * Public so callers can style or hide it directly; it is a child of this WebView, placed with
	 * AbsoluteLayout parameters that onScrollChanged rewrites.
	 */
	public ProgressBar progressbar;
	private TextView titleTextView;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		requestFocus();
		progressbar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);

		// Full width and 6 pixels high at (0,0); AbsoluteLayout.LayoutParams takes pixels, so this
		// height does not scale with screen density.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 6, 0, 0);
		progressbar.setLayoutParams(layoutParams);
		addView(progressbar);

		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());

		// Downloads are not rendered in the WebView. The URL is handed to whatever activity
		// handles ACTION_VIEW; with no such activity, the download is only logged.
		this.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Only creates and adds the progress bar; it sets no view client, chrome client or download
	 * listener, so page progress does not move the bar unless the caller installs clients.
	 */
	public ProgressWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		progressbar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		addView(progressbar);
	}

	public ProgressWebView(Context context) {
		super(context);

		progressbar = new ProgressBar(context, null,android.R.attr.progressBarStyleHorizontal);

		// Height comes from DimensionUtil.dip2px(context, 6) instead of a fixed 6 pixels.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT , DimensionUtil.dip2px(context, 6), 0, 0);
		progressbar.setLayoutParams(layoutParams);
		addView(progressbar);

		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());
		this.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * A bar hidden here reappears on the next progress value below 100.
	 */
	public void setProgressBarVisible(boolean isVisible) {
		if (progressbar != null) {
			if (isVisible) {
				progressbar.setVisibility(VISIBLE);
			} else {
				progressbar.setVisibility(GONE);
			}
		}
	}

	/**
	 * When the view has back history and a hit-test result, it loads the URL itself with loadUrl;
	 * otherwise it only logs. It returns false in every case, including after an exception, so the
	 * WebView also goes on with its own loading of the URL.
	 */
	public boolean overrideUrlLoading(WebView view, String url) {
		try {
			HitTestResult hitTestResult = view.getHitTestResult();
			if (!view.canGoBack() || hitTestResult == null) {
				LoggerUtil.d("!view.canGoBack()");
			} else {
				LoggerUtil.d(TAG, "shouldOverrideUrlLoading url=" + url);
				view.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			setProgressBarProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			setTitle(view.getTitle());
		}
	}

	/**
	 * Example: 35 makes a hidden bar visible and sets it to 35; 100 sets it to GONE, so it takes
	 * no space while idle.
	 */
	public void setProgressBarProgress(int newProgress) {
		LoggerUtil.d(" onProgressChanged  + newProgress" + newProgress);
		if (newProgress == 100) {
			progressbar.setVisibility(GONE);
		} else {
			if (progressbar.getVisibility() == GONE) {
				progressbar.setVisibility(VISIBLE);
			}
			progressbar.setProgress(newProgress);
		}
	}

	/**
	 * Does nothing while no label is registered or the title is null or empty. A 14-character
	 * title keeps its first 10 characters plus three dots, 13 in all.
	 */
	public void setTitle(String title) {
		LoggerUtil.d("webview title:" + title);
		if (titleTextView != null && !TextUtils.isEmpty(title)) {
			if (title.length() > 10) {
				title = title.substring(0, 10) + "...";
			}
			titleTextView.setText(title);
		}
	}

	// Keeps the progress bar pinned to the visible top-left corner while scrolling
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams alp = (AbsoluteLayout.LayoutParams) progressbar.getLayoutParams();
		// l and t are the scroll offsets, so using them as x and y places the bar at the visible
		// corner of the scrolled content.
		alp.x = l;
		alp.y = t;
		progressbar.setLayoutParams(alp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	/**
	 * Private, so link handling goes through overrideUrlLoading; history updates are only logged
	 * before the default handling.
	 */
	private class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return overrideUrlLoading(view, url);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url,
				boolean isReload) {
			LoggerUtil.d(TAG, "doUpdateVisitedHistory url=" + url);
			super.doUpdateVisitedHistory(view, url, isReload);
		}
	}

	/**
	 * Registers the label written by setTitle(String); passing null stops title updates.
	 */
	public void setTitle(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}
}
