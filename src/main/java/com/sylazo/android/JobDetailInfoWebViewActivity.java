/*
 * Shows a job's page in a WebView, built from the JobInfo passed in the launching intent. The
 * screen has a back button that closes it and a save button that is shown once the page has
 * loaded. ensureUi reads the job from the intent, and makeUrl dereferences it, so the job must be
 * read before any URL is built. Saving stores the built URL on the job and passes its key to the
 * JobActions shared with the job detail screen. Tasks on the TaskManager it shares with JobActions
 * are cancelled when the activity is destroyed.
 */
package com.sylazo.android;

import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.sylazo.android.task.TaskManager;
import com.sylazo.android.type.JobInfo;

public class JobDetailInfoWebViewActivity extends WebPageActivity {

	private TaskManager taskManager = new TaskManager();
	private JobDetailInfoActivity.JobActions jobActions = new JobDetailInfoActivity.JobActions(this, taskManager);
	private LinearLayout emptyView;
	private JobInfo jobInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Links followed from the page are kept inside this WebView by the client below.
		getWebView().setWebViewClient(webViewClient);
		loadUrl(makeUrl());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}

	/**
	 * Puts the job key in the jk query value; throws NullPointerException if jobInfo has not yet
	 * been read from the intent.
	 */
	@Override
	protected String makeUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append("http://www.indeed.com");
		sb.append("/rc/clk?");
		sb.append("jk=");
		sb.append(jobInfo.getJobkey());
		sb.append("&atk=");
		return sb.toString();
	}

	@Override
	protected String getActivityTitle() {
		return null;
	}

	@Override
	protected int getLayout() {
		return R.layout.web_view_for_job_activity;
	}

	@Override
	protected void setWebViewParams(CookieManager cookieManager) {
	}

	
	@Override
	protected void ensureUi() {
		// Read first, since makeUrl and the save listener both dereference jobInfo.
		jobInfo = (JobInfo) getIntent().getSerializableExtra("JOB_INFO");
		
		super.ensureUi();
	
		setLeftButtonAction(R.string.back_for_job, onBackClickListener);
		setRightButtonAction(R.string.save, onSaveClickListener);
		emptyView = (LinearLayout)findViewById(R.id.empty_view);
	}

	@Override
	protected void onLoadComplete() {
		super.onLoadComplete();
		emptyView.setVisibility(View.GONE);
		// The save action becomes visible here, once the page has finished loading.
		setRightButtonActionVisible(true);
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			// Returning true tells WebView the app handled the navigation, which here means
			// loading it in the same view.
			return true;
		}
	};

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Saves through the code the job detail screen uses.
	 */
	private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Overwrites the job's URL with the built page URL, then saves by job key.
			jobInfo.setUrl(makeUrl());
			jobActions.save(jobInfo.getJobkey());
		}
	};

}
