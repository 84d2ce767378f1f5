package com.sylazo.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylazo.android.util.WidgetUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.NameValuePair;

/**
 * Base screen that hosts a web view with a title bar. Subclasses supply makeUrl and
 * setWebViewParams, which run during onCreate, so they must not depend on state set after
 * super.onCreate.
 */
public abstract class WebPageActivity extends Activity {
	
	private Object lock = new Object();

	/** Set when the page reaches progress 100; cleared when a new load starts. */
	private volatile boolean loadComplete;
	
	private com.sylazo.android.widget.WebView webView;
	
	private TextView title;
	private ImageView leftActionView;
	private Button leftButtonAction;
	private ImageView rightActionView;
	private Button rightButtonAction;
	private RelativeLayout loadingView;
	
	protected WebChromeClient webChromeClient = new WebChromeClient() {
		
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Progress 100 counts as load complete. It hides the progress bar, calls the
			// onLoadComplete hook, marks the load complete and wakes one thread blocked in
			// waitForLoadComplete.
			if (newProgress == 100) {
				setTitleProgressBarVisible(false);
				onLoadComplete();
				
				synchronized (lock) {
					loadComplete = true;
					lock.notify();
				}
			}
		}
	};
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// The layout is set before ensureUi, because the view lookups there need it. The cookies
		// are set last, once the web view exists.
		setContentView(getLayout());
		ensureUi();
		setWebViewCookie();
	}
	
	protected void ensureUi() {
		title = (TextView) findViewById(R.id.title);
		title.setText(getActivityTitle());
		
		leftActionView = (ImageView) findViewById(R.id.title_left_action);
		leftButtonAction = (Button) findViewById(R.id.title_left_button);
		rightActionView = (ImageView) findViewById(R.id.title_right_action);
		rightButtonAction = (Button) findViewById(R.id.title_right_button);
		loadingView = (RelativeLayout) findViewById(R.id.title_loading_view);
		
		webView = (com.sylazo.android.widget.WebView) findViewById(R.id.web);
		webView.setWebChromeClient(webChromeClient);
		webView.setVerticalScrollBarEnabled(isVerticalScrollBarEnabled());
		
		WebSettings webSetting = webView.getSettings();
		// A cached copy is used even when it is stale. The network is used only when nothing is
		// cached.
		webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSetting.setJavaScriptEnabled(true);
		webSetting.setBuiltInZoomControls(false);
		webSetting.setSupportZoom(false);
		webSetting.setSavePassword(false);
	}
	
	protected boolean isVerticalScrollBarEnabled() {
		return false;
	}
	
	protected void onLoadComplete() {
		
	}
	
	protected int getLayout() {
		return R.layout.web_page_activity;
	}
	
	public void loadUrl(String url, NameValuePair... postParams) {
		loadComplete = false;
		setTitleProgressBarVisible(true);
		WidgetUtil.loadUrlInWebView(webView, url, postParams);
	}
	
	public void postUrl(String url, NameValuePair... postParams) {
		loadComplete = false;
		setTitleProgressBarVisible(true);
		WidgetUtil.postUrlInWebView(webView, url, postParams);
 	}
	
	/**
	 * Blocks the calling thread until the page has reached progress 100, also when it got there
	 * before the wait began.
	 */
	public void loadUrlSync(String url, NameValuePair... postParams) {
		loadUrl(url, postParams);
		waitForLoadComplete();
	}
	
	public void postUrlSync(String url, NameValuePair... postParams) {
		postUrl(url, postParams);
		waitForLoadComplete();
	}
	
	/**
	 * An interrupt also ends the wait, and it returns as if the page had loaded.
	 */
	private void waitForLoadComplete() {
		synchronized (lock) {
			try {
				while (!loadComplete) {
					lock.wait();
				}
			} catch (InterruptedException e) {			
			}
		}
	}
	
	public com.sylazo.android.widget.WebView getWebView() {
		return webView;
	}
	
	protected String getActivityTitle() {
		return null;
	}
	
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void setTitleProgressBarVisible(boolean isVisible) {
		loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	protected void setLeftActionVisible(boolean isVisible) {
		leftActionView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	protected void setLeftAction(int actionRes, View.OnClickListener onClickListener) {
		leftActionView.setBackgroundResource(actionRes);
		leftActionView.setOnClickListener(onClickListener);
	}
	
	protected void setLeftButtonAction(String actionTitle, View.OnClickListener onClickListener) {
		// The image action and the button share the left slot, so showing the button hides the
		// image. INVISIBLE keeps its space in the layout.
		leftActionView.setVisibility(View.INVISIBLE);
		leftButtonAction.setVisibility(View.VISIBLE);

		leftButtonAction.setText(actionTitle);
		leftButtonAction.setOnClickListener(onClickListener);
	}

	protected void setLeftButtonAction(int actionTitleRes, View.OnClickListener onClickListener) {
		setLeftButtonAction(getString(actionTitleRes), onClickListener);
	}
	
	protected void setLeftButtonActionEnabled(boolean enabled) {
		leftButtonAction.setEnabled(enabled);
	}
	
	protected void setRightActionVisible(boolean isVisible) {
		rightActionView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}

	protected void setRightAction(int actionRes, View.OnClickListener onClickListener) {
		rightActionView.setBackgroundResource(actionRes);
		rightActionView.setOnClickListener(onClickListener);
	}
	
	protected void setRightButtonAction(String actionTitle, View.OnClickListener onClickListener) {
		rightActionView.setVisibility(View.INVISIBLE);
		rightButtonAction.setVisibility(View.VISIBLE);
		
		rightButtonAction.setText(actionTitle);
		rightButtonAction.setOnClickListener(onClickListener);
	}
	
	protected void setRightButtonAction(int actionTitleRes, View.OnClickListener onClickListener) {
		setRightButtonAction(getString(actionTitleRes), onClickListener);
	}

	protected void setRightButtonActionVisible(boolean isVisible) {
		rightButtonAction.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
	}
	
	protected void setRightButtonActionEnabled(boolean enabled) {
		rightButtonAction.setEnabled(enabled);
	}

	private void setWebViewCookie() {
		// createInstance must come before CookieSyncManager.getInstance below. sync then pushes
		// the cookies set here to the web view's store.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		
		String url = makeUrl();
		cookieManager.setCookie(url, "source=android");
		setWebViewParams(cookieManager);
		
		CookieSyncManager.getInstance().sync();
	}
	
	protected abstract String makeUrl();
	
	protected abstract void setWebViewParams(CookieManager cookieManager);
}
