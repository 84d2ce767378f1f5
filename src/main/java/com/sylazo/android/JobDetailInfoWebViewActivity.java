package com.sylazo.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sylazo.android.task.SaveJobTask;
import com.sylazo.android.task.TaskManager;
import com.sylazo.android.type.JobInfo;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.WidgetUtil;
import com.sylazo.util.TextUtil;

import java.lang.reflect.Field;

public class JobDetailInfoWebViewActivity extends WebPageActivity {

	private TaskManager taskManager = new TaskManager();
	private LinearLayout emptyView;
	private JobInfo jobInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWebView().setWebViewClient(webViewClient);
		loadUrl(makeUrl());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}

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
	protected void setWebViewParams(CookieManager mCookieManager) {
	}

	
	@Override
	protected void ensureUi() {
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
		setRightButtonActionVisible(true);
	}

	private WebViewClient webViewClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	};

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String email = PreferencesUtil.getJobEmail();

            if (TextUtils.isEmpty(email)) {
                final EditText et = new EditText(JobDetailInfoWebViewActivity.this);
                et.setHint(getString(R.string.email));

                final AlertDialog.Builder builder = new AlertDialog.Builder(JobDetailInfoWebViewActivity.this);

                builder.setTitle(R.string.save_to_email);
                builder.setMessage(R.string.send_email_tip);
                builder.setView(et);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Mark the dialog as showing so it gets dismissed normally
                        try {
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, true);
                        } catch (Exception e) {
                        }
                    }
                });

                builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = et.getText().toString().trim();
                        Field field = null;

                        // The dialog's "mShowing" flag controls whether clicking closes it
                        try {
                            field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                        } catch (Exception e1) {
                        }

                        if (TextUtils.isEmpty(email) || !TextUtil.isValidEmailAddress(email)) {
                            if (field != null) {
                                try {
                                    field.set(dialog, false);
                                } catch (Exception e) {
                                }
                            }

                            WidgetUtil.ToastMessage(JobDetailInfoWebViewActivity.this, R.string.invalid_email_address_format);
                        } else {
                            if (field != null) {
                                try {
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                }
                            }

                            PreferencesUtil.setJobEmail(email);
                            saveJob(email);
                        }
                    }
                });

                builder.create().show();
            } else {
                saveJob(email);
            }
        }
    };

    private SaveJobTask saveJobTask;

    private void saveJob(String email) {
        if (saveJobTask != null && saveJobTask.getStatus() == AsyncTask.Status.RUNNING) return;

        jobInfo.setUrl(makeUrl());

        saveJobTask = new SaveJobTask(JobDetailInfoWebViewActivity.this, email, jobInfo.getJobkey()) {
            @Override
            protected void onExecuteOk() {
                super.onExecuteOk();

                WidgetUtil.ToastMessage(JobDetailInfoWebViewActivity.this, String.format(getString(R.string.send_to_email_ok), email));
            }
        };

        try {
            saveJobTask.execute();
        } catch (Exception e) {
        } finally {
            taskManager.addTask(saveJobTask);
        }
    }

}
