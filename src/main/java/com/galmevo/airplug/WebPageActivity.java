/*
 * Reads a title and a URL from the intent extras and loads the page in a WebView whose plain
 * WebViewClient keeps link navigation inside the view.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page at the "...WebPageActivity.url" extra, titled by "...WebPageActivity.title". */
public class WebPageActivity extends BaseActivity {
	public static final String EXTRA_URL = "com.galmevo.activity.WebPageActivity.url";
	public static final String EXTRA_TITLE = "com.galmevo.activity.WebPageActivity.title";
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_web);
		setTitleVisibility(true);
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		if (title != null) {
			setTitle(title);
		}
		String url = getIntent().getStringExtra(EXTRA_URL);
		if (url != null) {
			// webView is assigned in initSubView, which must have run before this line. A missing
			// URL leaves the view blank.
			webView.loadUrl(url);
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		webView = (WebView) findViewById(R.id.web_page);
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	public void onBackPressed() {
		// Back first steps through the pages opened inside the WebView, and only on the first page
		// does it leave the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
