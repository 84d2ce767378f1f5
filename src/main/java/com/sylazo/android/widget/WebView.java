/*
 * Adds nothing to the platform WebView: each constructor passes its arguments straight to the
 * matching super constructor, giving layouts a class in the app's own package.
 */
package com.sylazo.android.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's web view, inflated from layouts in place of android.webkit.WebView.
 */
public class WebView extends android.webkit.WebView {

	public WebView(Context context) {
		super(context);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
