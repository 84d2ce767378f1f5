/*
 * Detail screen that pages through one job list. onCreate reads the list from the intent, builds a
 * title bar and a filling container by hand, and showJob swaps in a fresh view builder for each
 * job. Clicks on the builder's views read the current builder at click time and hand the job to
 * the nested JobActions, which runs the save, short-URL and search tasks. Every task is registered
 * with the screen's TaskManager, and onDestroy cancels them all.
 */
package com.sylazo.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sylazo.android.adapter.JobDetailInfoViewBuilder;
import com.sylazo.android.adapter.TitleViewHolderForJob;
import com.sylazo.android.task.FetchJobResultTask;
import com.sylazo.android.task.FetchShortUrlTask;
import com.sylazo.android.task.SaveJobTask;
import com.sylazo.android.task.TaskManager;
import com.sylazo.android.type.JobInfo;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.util.ActivityUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.TextUtil;
import com.sylazo.android.util.Utils;
import com.sylazo.android.util.WidgetUtil;
import com.umeng.analytics.MobclickAgent;

import org.apache.commons.lang.StringUtils;

import java.lang.reflect.Field;
import java.util.List;

/**
 * One job of a result list (extras JOB_RESULT and POSITION) under the job title bar, whose turn
 * buttons show the previous and next job. The content is built by JobDetailInfoViewBuilder, one
 * builder per shown job, so the title bar and a container are made here rather than from a
 * layout.
 */
public class JobDetailInfoActivity extends Activity {

	private TaskManager taskManager = new TaskManager();
	/**
	 * Built in the field initializer with this, which works because JobActions only stores the
	 * activity and uses it later, on clicks.
	 */
	private JobActions jobActions = new JobActions(this, taskManager);

	private List<JobInfo> jobInfos;
	private int position;

	private TitleViewHolderForJob titleViewHolder;
	private FrameLayout container;
	private JobDetailInfoViewBuilder builder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);

		JobResult jobResult = (JobResult) getIntent().getSerializableExtra("JOB_RESULT");
		// JOB_RESULT must be present; a missing extra throws NullPointerException here.
		jobInfos = jobResult.getJobInfos();

		titleViewHolder = new TitleViewHolderForJob(this);
		titleViewHolder.setLeftButtonAction(R.string.back_for_job, onBackClickListener);
		titleViewHolder.getTurnLeftButton().setOnClickListener(onTurnLeftClickListener);
		titleViewHolder.getTurnRightButton().setOnClickListener(onTurnRightClickListener);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(titleViewHolder.getView());
		container = new FrameLayout(this);
		// Height 0 with weight 1 lets the container take all the height left under the title bar.
		root.addView(container, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 1));
		setContentView(root);

		// A missing POSITION opens the first job. The position must lie within the list, or get
		// throws.
		showJob(getIntent().getIntExtra("POSITION", 0));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every task this screen and its JobActions registered.
		taskManager.cancelAll();
	}

	/**
	 * Replaces the shown job with a fresh view for the job at position. The turn buttons are
	 * enabled only where there is a job to turn to.
	 */
	private void showJob(int position) {
		this.position = position;
		// A new builder per job drops the old view and its listeners entirely. The click listeners
		// below read the builder field when clicked, so they act on the job shown at that moment.
		builder = new JobDetailInfoViewBuilder(this, taskManager);
		container.removeAllViews();
		container.addView(builder.create());
		builder.setJobInfo(jobInfos.get(position));

		builder.getSaveButton().setOnClickListener(onSaveClickListener);
		builder.getShareBySMSLayout().setOnClickListener(onShareBySMSClickListener);
		builder.getShareBySNSLayout().setOnClickListener(onShareBySNSClickListener);
		builder.getSearchWithTitleLayout().setOnClickListener(onSearchWithTitleClickListener);
		builder.getSearchWithCompanyLayout().setOnClickListener(onSearchWithCompanyClickListener);
		builder.getDetailInfoLayout().setOnClickListener(onDetailInfoClickListener);

		// Example: with 5 jobs, position 0 disables only left, position 4 disables only right, and
		// a single job disables both.
		titleViewHolder.getTurnLeftButton().setEnabled(position > 0);
		titleViewHolder.getTurnRightButton().setEnabled(position < jobInfos.size() - 1);
	}

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onTurnLeftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The check repeats the enabled state, so a click that lands anyway cannot step past
			// either end.
			if (position > 0) {
				showJob(position - 1);
			}
		}
	};

	private View.OnClickListener onTurnRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (position < jobInfos.size() - 1) {
				showJob(position + 1);
			}
		}
	};

	private View.OnClickListener onSaveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jobActions.save(builder.getJobInfo().getJobkey());
		}
	};

	private View.OnClickListener onShareBySMSClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jobActions.shareBySms(builder.getJobInfo());
		}
	};

	private View.OnClickListener onShareBySNSClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jobActions.shareBySns(builder.getJobInfo());
		}
	};

	private View.OnClickListener onSearchWithTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jobActions.search(builder.getJobInfo().getJobtitle());
		}
	};

	private View.OnClickListener onSearchWithCompanyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			jobActions.search(builder.getJobInfo().getCompany());
		}
	};

	private View.OnClickListener onDetailInfoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the job's full page in the web view screen, using the JobInfo of the job now
			// shown.
			ActivityUtil.startJobDetailInfoWebViewActivity(JobDetailInfoActivity.this,
					builder.getJobInfo());
		}
	};

	/**
	 * What a job's buttons do: save it to the job email, share it by SMS or to other apps, search
	 * with its title or company. Used by this screen, the job list rows and, for saving,
	 * JobDetailInfoWebViewActivity. Its tasks go to the owner's TaskManager.
	 */
	static class JobActions {

		private Activity activity;
		private TaskManager taskManager;
		/**
		 * One task of each kind is kept, so a second tap while that task is still RUNNING is
		 * ignored rather than starting a duplicate.
		 */
		private SaveJobTask saveJobTask;
		private FetchShortUrlTask fetchShortUrlTask;
		private FetchJobResultTask fetchJobResultTask;

		JobActions(Activity activity, TaskManager taskManager) {
			this.activity = activity;
			this.taskManager = taskManager;
		}

		/**
		 * Saves to the stored job email. With none stored, a dialog asks for it first; an invalid
		 * address toasts and keeps the dialog open.
		 */
		void save(final String jobKey) {

			// A stored address is reused without asking, so the dialog appears only until a valid
			// address has been saved once.
			String email = PreferencesUtil.getJobEmail();

			if (TextUtils.isEmpty(email)) {
				final EditText et = new EditText(activity);
				et.setHint(activity.getString(R.string.email));

				final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

				builder.setTitle(R.string.save_to_email);
				builder.setMessage(R.string.send_email_tip);
				builder.setView(et);
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Mark the dialog as showing so it gets dismissed normally
						try {
							// getSuperclass reaches the class that declares mShowing, which is
							// looked up by name. Any failure is swallowed and the dialog is left
							// as it is.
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
						// The field is resolved before validating, so both branches can use it.
						// When the lookup fails it stays null, and neither branch touches the
						// dialog's state.
						Field field = null;

						// The dialog's "mShowing" flag controls whether clicking closes it
						try {
							field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
							field.setAccessible(true);
						} catch (Exception ignored) {
						}

						if (TextUtils.isEmpty(email) || !TextUtil.isValidEmailAddress(email)) {
							if (field != null) {
								try {
									field.set(dialog, false);
								} catch (Exception e) {
								}
							}

							WidgetUtil.ToastMessage(activity, R.string.invalid_email_address_format);
						} else {
							if (field != null) {
								try {
									field.set(dialog, true);
								} catch (Exception e) {
								}
							}

							// The address is stored before the job is sent, so later saves skip
							// the dialog even if this send fails.
							PreferencesUtil.setJobEmail(email);
							saveJob(email, jobKey);
						}
					}
				});

				// A fresh dialog is built each time save runs without a stored email, so each tap
				// gets its own input box.
				builder.create().show();
			} else {
				saveJob(email, jobKey);
			}
		}

		private void saveJob(final String email, String jobKey) {
			// If a save is still RUNNING this returns silently; a finished or failed task is
			// replaced.
			if (saveJobTask != null && saveJobTask.getStatus() == AsyncTask.Status.RUNNING) return;

			saveJobTask = new SaveJobTask(activity, email, jobKey) {
				@Override
				protected void onExecuteOk() {
					super.onExecuteOk();

					// The toast names the address the job was sent to, formatted into
					// send_to_email_ok.
					WidgetUtil.ToastMessage(activity, String.format(activity.getString(R.string.send_to_email_ok), email));
				}
			};

			try {
				saveJobTask.execute();
			} catch (Exception e) {
			} finally {
				// addTask sits in finally, so the task is registered for cancelling even when
				// execute throws; the exception itself is dropped.
				taskManager.addTask(saveJobTask);
			}
		}

		/**
		 * Opens the SMS composer with the job text and its short URL, or its long URL when no
		 * short one comes back.
		 */
		void shareBySms(final JobInfo jobInfo) {
			if (fetchShortUrlTask != null && fetchShortUrlTask.getStatus() == AsyncTask.Status.RUNNING) return;

			fetchShortUrlTask = new FetchShortUrlTask(activity, jobInfo.getUrl()) {
				@Override
				protected void onExecuteOk() {
					super.onExecuteOk();
					// getShortUrlString is passed as is; sendSms falls back to the long URL only
					// when it is null.
					sendSms(jobInfo, getShortUrlString());
				}

				@Override
				protected void onExecuteFailed() {
					super.onExecuteFailed();
					// A failed lookup still opens the composer, with the job's long URL.
					sendSms(jobInfo, null);
				}
			};

			try {
				fetchShortUrlTask.execute();
			} catch (Exception e) {
			} finally {
				taskManager.addTask(fetchShortUrlTask);
			}
		}

		private void sendSms(JobInfo jobInfo, String shortUrl) {
			// An smsto: URI with no number opens the composer with no recipient, leaving the
			// choice to the user.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			intent.putExtra("sms_body", getShareText(jobInfo, shortUrl == null ? jobInfo.getUrl() : shortUrl));
			activity.startActivity(intent);
		}

		/**
		 * Hands the job text to whichever app the user picks.
		 */
		void shareBySns(JobInfo jobInfo) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The long URL is used here; only the SMS path fetches a short one.
			intent.putExtra(Intent.EXTRA_TEXT, getShareText(jobInfo, jobInfo.getUrl()));
			// createChooser shows the picker every time instead of using a default app.
			activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_to_sns)));
		}

		private String getShareText(JobInfo jobInfo, String url) {
			// defaultString turns a null company into "", so the company never reads "null"; the
			// other values are passed as they are.
			return activity.getString(R.string.share_content, jobInfo.getJobtitle(),
					StringUtils.defaultString(jobInfo.getCompany()), jobInfo.getFormattedLocationFull(), url);
		}

		/**
		 * Searches with the keyword as the search screen does and opens the job list, or toasts
		 * that nothing was found.
		 */
		void search(final String keyWord) {
			if (fetchJobResultTask != null && fetchJobResultTask.getStatus() == AsyncTask.Status.RUNNING) return;

			fetchJobResultTask = new FetchJobResultTask(activity, keyWord) {
				@Override
				protected void onExecuteOk() {
					super.onExecuteOk();

					// A null result and an empty list both count as nothing found.
					if (getJobResult() != null && !Utils.isEmpty(getJobResult().getJobInfos())) {
						ActivityUtil.startJobListActivity(activity, getJobResult(), keyWord);
					} else {
						WidgetUtil.ToastMessage(activity, R.string.search_job_no_result);
					}
				}
			};

			try {
				fetchJobResultTask.execute();
			} catch (Exception e) {
			} finally {
				taskManager.addTask(fetchJobResultTask);
			}
		}
	}
}
