/*
 * Shows recommended apps from a fixed web address in a WebView, keeping navigation inside the
 * view. A link containing the back-to-client marker closes the activity, and download links are
 * handed to the system through an ACTION_VIEW intent. The back key steps through the page history
 * before it leaves the screen. ensureUi sets the url field that makeUrl and setWebViewParams read,
 * so it must run before either is used.
 */
package com.sylazo.android;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import org.apache.http.message.BasicNameValuePair;

public class RecommendAppActivity extends WebPageActivity {

	private WebViewClient client = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null URL is swallowed: returning true without loading anything leaves the current
			// page in place.
			if (url != null) {
				if (url.contains("zazzer://service/back2client")) {
					finish();
				} else {
					view.loadUrl(url);
					// Once this listener is installed, downloads open through whatever app handles
					// the URL's ACTION_VIEW intent.
					view.setDownloadListener(new MyWebViewDownLoadListener());
				}
			}
			return true;
		}
	};
	
	private class MyWebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
          Uri uri = Uri.parse(url);
          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          startActivity(intent);
        }
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWebView().getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
		getWebView().setWebViewClient(client);

		// Loads the page with source=android attached as a name-value parameter.
		loadUrl(makeUrl(), new BasicNameValuePair("source", "android"));

		findViewById(R.id.include).setVisibility(View.GONE);
	}

	@Override
	protected int getLayout() {
		return R.layout.recommend_app_activity;
	}

	private String url;
	private LinearLayout emptyView;

	@Override
	protected void ensureUi() {
	    url = "http://c.recommend.example/service/tzb_android_apps";
		super.ensureUi();

    emptyView = (LinearLayout) findViewById(R.id.empty_view);
		loadUrl(url);
	}

	@Override
	protected void onLoadComplete() {
		super.onLoadComplete();
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected String makeUrl() {
		return url;
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	@Override
	protected void setWebViewParams(CookieManager cookieManager) {
		// Sets a cookie on the page's own URL, which is null until ensureUi has assigned url.
		cookieManager.setCookie(makeUrl(), "title_bar=1");
	}

	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history first; only when there is no history does the default
		// handling close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && getWebView().canGoBack()) {
			getWebView().goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
