/*
 * List screen with two modes chosen by the intent: a search result passed in whole, or a
 * subscription whose first page is fetched here. Paging, sorting and subscribing run as tasks
 * registered with one TaskManager. Each success callback replaces or extends jobResult and then
 * refreshes the adapter and the foot view, whose visibility depends on hasMore, the loaded count
 * and the total. The row buttons and the detail screen share JobActions, and onDestroy cancels
 * every task.
 */
package com.sylazo.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylazo.android.adapter.FoxflyAdapter;
import com.sylazo.android.adapter.JobInfoHolder;
import com.sylazo.android.task.FetchMoreJobResultTask;
import com.sylazo.android.task.FetchOrderJobResultTask;
import com.sylazo.android.task.FoxflyTask;
import com.sylazo.android.task.LoginTask;
import com.sylazo.android.task.RegisterTask;
import com.sylazo.android.task.SubscribeTask;
import com.sylazo.android.task.TaskManager;
import com.sylazo.android.type.JobInfo;
import com.sylazo.android.type.JobResult;
import com.sylazo.android.type.RegisterInfo;
import com.sylazo.android.type.SubscribeInfo;
import com.sylazo.android.util.ActivityUtil;
import com.sylazo.android.util.DataUtil;
import com.sylazo.android.util.DateUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.Utils;
import com.sylazo.android.util.WidgetUtil;

import java.util.Collections;
import java.util.List;

/**
 * A job list: JOB_RESULT's jobs under the KEYWORD_STRING title, or, opened with SUBSCRIBEINFO,
 * the jobs of that subscription, whose unread count is cleared. The foot view loads the next
 * page; the head view subscribes to the keyword, logging in or registering first when no token
 * is stored. The list reloads when the sort order has changed in settings.
 */
public class JobListActivity extends FoxflyListActivity {

	/**
	 * 86,400,000 ms; rows dated less than this before now are marked new.
	 */
	private static final long ONE_DAY_TIME = 24 * 60 * 60 * 1000;

	private TaskManager taskManager = new TaskManager();
	/**
	 * Shares this screen's TaskManager, so onDestroy also cancels the save, share and search tasks
	 * the rows start.
	 */
	private JobDetailInfoActivity.JobActions jobActions = new JobDetailInfoActivity.JobActions(
			this, taskManager);

	private Adapter adapter;
	private View headView;
	private View footView;
	private View moreView;
	private View moreProgressView;

	private JobResult jobResult;
	private SubscribeInfo subscribeInfo;
	/**
	 * The title and what a subscription subscribes to.
	 */
	private String keyword;
	/**
	 * What the list searches for: the query the result echoes, else the keyword.
	 */
	private String query;
	private String city;
	private String webType;
	/**
	 * The sort order the list was loaded with; onResume reloads when the stored one differs.
	 */
	private String orderString;
	/**
	 * Index of the last page loaded. The first-page fetch resets it to 0, and each non-empty page
	 * from the foot view adds 1.
	 */
	private int pageIndex;
	/**
	 * Cleared once a next-page request returns no jobs; only a fresh first-page fetch sets it
	 * again.
	 */
	private boolean hasMore = true;
	/**
	 * The row whose button bar is shown, -1 for none.
	 */
	private int expandedPosition = -1;

	private FetchOrderJobResultTask fetchOrderJobResultTask;
	private FetchMoreJobResultTask fetchMoreJobResultTask;
	private SubscribeTask subscribeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		subscribeInfo = (SubscribeInfo) getIntent().getSerializableExtra("SUBSCRIBEINFO");
		ListView listView = getListView();
		// A subscription's list has nothing to subscribe to, so it gets no head view.
		if (subscribeInfo == null) {
			listView.addHeaderView(headView);
		}
		// headView and footView already exist because super.onCreate ran ensureUi, and both are
		// added before setListAdapter.
		listView.addFooterView(footView);
		adapter = new Adapter();
		setListAdapter(adapter);
		listView.setOnItemLongClickListener(onItemLongClickListener);

		// The order is captured before any fetch, so onResume can compare against it.
		orderString = PreferencesUtil.getOrderString();
		if (subscribeInfo != null) {
			keyword = subscribeInfo.getQuery();
			query = keyword;
			city = subscribeInfo.getLocation();
			webType = subscribeInfo.getSiteType();

			// Opening a subscription reads its new jobs.
			int subId = subscribeInfo.getId();
			// The subscription's unread row is deleted. The cached unread entry is cleared only
			// when it belongs to this subscription.
			Application.getUnreadSubscribeProvider().deleteItem(subId);
			if (DataUtil.getUnreadSubscribeInfo() != null
					&& DataUtil.getUnreadSubscribeInfo().getSubId() == subId) {
				DataUtil.clear();
			}
			// jobResult is still null here, so this hides the foot view until the first page
			// arrives.
			updateFootView();
			fetchJobs();
		} else {
			jobResult = (JobResult) getIntent().getSerializableExtra("JOB_RESULT");
			keyword = getIntent().getStringExtra("KEYWORD_STRING");
			// JOB_RESULT must be present in this mode. An empty echoed query falls back to the
			// title keyword.
			query = TextUtils.isEmpty(jobResult.getQuery()) ? keyword : jobResult.getQuery();
			// A search list filters by the stored city and site type, while a subscription list
			// uses the ones saved with the subscription.
			city = PreferencesUtil.getCity();
			webType = PreferencesUtil.getWebType();
			((TextView) headView.findViewById(R.id.subscribe_text)).setText(String.format(
					getString(R.string.subscribe_message_format), keyword));
			updateFootView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings is started without a result, so a changed order is noticed here.
		if (!orderString.equals(PreferencesUtil.getOrderString())) {
			fetchJobs();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		taskManager.cancelAll();
	}

	@Override
	protected void ensureUi() {
		Button backButton = (Button) findViewById(R.id.title_left_button);
		backButton.setOnClickListener(onBackClickListener);
		Button settingButton = (Button) findViewById(R.id.title_right_button);
		settingButton.setOnClickListener(onSettingClickListener);

		headView = LayoutInflater.from(this).inflate(R.layout.job_list_head, null);
		headView.setOnClickListener(onSubscribeClickListener);
		footView = LayoutInflater.from(this).inflate(R.layout.foot_view, null);
		moreView = footView.findViewById(R.id.foot);
		moreView.setOnClickListener(onMoreClickListener);
		moreProgressView = footView.findViewById(R.id.progress);
	}

	@Override
	protected int getLayout() {
		return R.layout.job_list_activity;
	}

	@Override
	protected String getActivityTitle() {
		SubscribeInfo info = (SubscribeInfo) getIntent().getSerializableExtra("SUBSCRIBEINFO");
		// Read straight from the intent because this runs inside super.onCreate, before onCreate
		// has set subscribeInfo and keyword.
		return info != null ? info.getQuery() : getIntent().getStringExtra("KEYWORD_STRING");
	}

	private List<JobInfo> getJobInfos() {
		// An empty list stands in while nothing is loaded, so the adapter and click handlers need
		// no null checks.
		if (jobResult == null || jobResult.getJobInfos() == null) {
			return Collections.emptyList();
		}
		return jobResult.getJobInfos();
	}

	/**
	 * The foot view is shown while fewer jobs than the total are loaded and the last page was not
	 * empty.
	 */
	private void updateFootView() {
		// The progress view is hidden on every update, so a finished page request, whether ok or
		// failed, stops the spinner.
		moreProgressView.setVisibility(View.GONE);
		// Example: a total of 50 with 20 loaded shows the more view; 50 loaded, a null jobResult
		// or hasMore false hides it.
		moreView.setVisibility(hasMore && jobResult != null
				&& getJobInfos().size() < jobResult.getTotalResults() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Loads the first page again with the stored sort order, behind a processing dialog.
	 */
	private void fetchJobs() {
		if (fetchOrderJobResultTask != null
				&& fetchOrderJobResultTask.getStatus() == AsyncTask.Status.RUNNING) return;

		orderString = PreferencesUtil.getOrderString();
		// Always page 0: the new result replaces the whole list, and the page index, the expanded
		// row and hasMore start over in onExecuteOk.
		fetchOrderJobResultTask = new FetchOrderJobResultTask(this, city, query, 0, orderString,
				webType) {
			@Override
			protected void onExecuteOk() {
				super.onExecuteOk();
				jobResult = getJobResult();
				pageIndex = 0;
				hasMore = true;
				expandedPosition = -1;
				// An empty first page still replaces the list and toasts, so the old jobs
				// disappear.
				if (Utils.isEmpty(getJobInfos())) {
					WidgetUtil.ToastMessage(JobListActivity.this, R.string.search_job_no_result);
				}
				adapter.notifyDataSetChanged();
				updateFootView();
			}
		};
		try {
			fetchOrderJobResultTask.execute();
		} catch (Exception ignored) {
		} finally {
			taskManager.addTask(fetchOrderJobResultTask);
		}
	}

	private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (fetchMoreJobResultTask != null
					&& fetchMoreJobResultTask.getStatus() == AsyncTask.Status.RUNNING) return;

			moreProgressView.setVisibility(View.VISIBLE);
			fetchMoreJobResultTask = new FetchMoreJobResultTask(JobListActivity.this,
					city, query, pageIndex + 1, orderString, webType) {
				@Override
				protected void onExecuteOk() {
					super.onExecuteOk();
					if (getJobResult() != null && !Utils.isEmpty(getJobResult().getJobInfos())) {
						pageIndex++;
						// New jobs are appended to the list the adapter reads, so earlier rows
						// keep their positions.
						jobResult.getJobInfos().addAll(getJobResult().getJobInfos());
						adapter.notifyDataSetChanged();
					} else {
						// An empty or missing page ends paging for this list until a fresh
						// first-page fetch.
						hasMore = false;
					}
					updateFootView();
				}

				@Override
				protected void onExecuteFailed() {
					super.onExecuteFailed();
					// A failed request keeps hasMore, so the foot view returns and the user can
					// tap it to retry.
					updateFootView();
				}
			};
			try {
				fetchMoreJobResultTask.execute();
			} catch (Exception ignored) {
			} finally {
				taskManager.addTask(fetchMoreJobResultTask);
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions count the head view: with one header, position 3 is job 2. The foot view's
		// position, the job count plus the headers, falls outside the range.
		int index = position - l.getHeaderViewsCount();
		if (index >= 0 && index < getJobInfos().size()) {
			ActivityUtil.startJobDetailInfoActivity(this, jobResult, index);
		}
	}

	/**
	 * A long press shows the row's save, share and relation buttons, and hides them again.
	 */
	private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position - getListView().getHeaderViewsCount();
			if (index < 0 || index >= getJobInfos().size()) {
				return false;
			}
			// Pressing the expanded row again collapses it; any other row takes over, as only one
			// row shows its buttons at a time.
			expandedPosition = expandedPosition == index ? -1 : index;
			adapter.notifyDataSetChanged();
			return true;
		}
	};

	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener onSettingClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ActivityUtil.startJobSettingsActivity(JobListActivity.this, true);
		}
	};

	private View.OnClickListener onSubscribeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// No stored token means no account yet, so the dialog comes first and subscribe runs
			// from onLoggedIn.
			if (TextUtils.isEmpty(PreferencesUtil.getToken())) {
				showLoginDialog();
			} else {
				subscribe();
			}
		}
	};

	/**
	 * Subscribes to the keyword with the stored filters and keeps the answer in the subscription
	 * store.
	 */
	private void subscribe() {
		if (subscribeTask != null && subscribeTask.getStatus() == AsyncTask.Status.RUNNING) return;

		subscribeTask = new SubscribeTask(this, keyword) {
			@Override
			protected void onExecuteOk() {
				super.onExecuteOk();
				// The answer is stored only when the server returned one, but the success toast
				// shows either way.
				if (getSubscribeInfo() != null) {
					Application.getSubscribeProvider().addSubscribes(
							Collections.singletonList(getSubscribeInfo()));
				}
				WidgetUtil.ToastMessage(JobListActivity.this, R.string.subscribe_ok);
			}
		};
		try {
			subscribeTask.execute();
		} catch (Exception ignored) {
		} finally {
			taskManager.addTask(subscribeTask);
		}
	}

	/**
	 * Asks for an account and password, then logs in or registers; either keeps the answer's token
	 * and identity and goes on to subscribe.
	 */
	private void showLoginDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.login_register_dialog, null);
		final EditText accountEditText = (EditText) view.findViewById(R.id.account);
		final EditText passwordEditText = (EditText) view.findViewById(R.id.password);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.login);
		builder.setView(view);
		builder.setPositiveButton(R.string.login, new AccountClickListener(accountEditText,
				passwordEditText, false));
		builder.setNeutralButton(R.string.register, new AccountClickListener(accountEditText,
				passwordEditText, true));
		// A null listener lets Cancel simply close the dialog.
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/**
	 * Logs in, or registers, with the dialog's account and password.
	 */
	private class AccountClickListener implements DialogInterface.OnClickListener {
		private EditText accountEditText;
		private EditText passwordEditText;
		private boolean register;

		AccountClickListener(EditText accountEditText, EditText passwordEditText, boolean register) {
			this.accountEditText = accountEditText;
			this.passwordEditText = passwordEditText;
			this.register = register;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// An empty account toasts and returns. The dialog has already closed by then, so the
			// user must tap subscribe again.
			String account = accountEditText.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				WidgetUtil.ToastMessage(JobListActivity.this, R.string.account_empty_tip);
				return;
			}
			// The password is not trimmed, so spaces are part of it, and it may be empty.
			String password = passwordEditText.getText().toString();
			FoxflyTask<?> task;
			if (register) {
				task = new RegisterTask(JobListActivity.this, account, password) {
					@Override
					protected void onExecuteOk() {
						super.onExecuteOk();
						onLoggedIn(getRegisterInfo(), R.string.register_ok);
					}
				};
			} else {
				task = new LoginTask(JobListActivity.this, account, password) {
					@Override
					protected void onExecuteOk() {
						super.onExecuteOk();
						onLoggedIn(getRegisterInfo(), R.string.login_ok);
					}
				};
			}
			try {
				task.execute();
			} catch (Exception ignored) {
			} finally {
				taskManager.addTask(task);
			}
		}
	}

	/**
	 * The token is stored first, so later subscribe taps skip the dialog.
	 */
	private void onLoggedIn(RegisterInfo registerInfo, int messageId) {
		PreferencesUtil.setToken(registerInfo.getAuthToken());
		PreferencesUtil.setFoxId(registerInfo.getIdentityId());
		WidgetUtil.ToastMessage(this, messageId);
		subscribe();
	}

	private class Adapter extends FoxflyAdapter<JobInfo> {

		public JobInfo getItem(int position) {
			// Positions here are adapter positions without the head view, so they index the job
			// list directly.
			return getJobInfos().get(position);
		}

		public int getCount() {
			return getJobInfos().size();
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			JobInfoHolder holder;
			if (convertView == null) {
				holder = new JobInfoHolder(JobListActivity.this);
				convertView = holder.view;
			} else {
				// The cast assumes each row's holder was set as its view's tag when the
				// JobInfoHolder built it.
				holder = (JobInfoHolder) convertView.getTag();
			}

			final JobInfo jobInfo = getItem(position);
			holder.positionName.setText(jobInfo.getJobtitle());
			holder.companyName.setText(jobInfo.getCompany());
			holder.address.setText(jobInfo.getFormattedLocationFull());
			// Jobs published within a day are marked new.
			boolean isNew = System.currentTimeMillis()
					- DateUtil.getDateFromFormatGMT(jobInfo.getDate()).getTime() < ONE_DAY_TIME;
			holder.newImageView.setVisibility(isNew ? View.VISIBLE : View.GONE);

			// Only the row matching expandedPosition shows its buttons; every other row, recycled
			// or not, hides them.
			holder.btnLayout.setVisibility(position == expandedPosition ? View.VISIBLE : View.GONE);
			// Rebound on every call, so a recycled row acts on the job it shows now.
			holder.saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jobActions.save(jobInfo.getJobkey());
				}
			});
			holder.shareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jobActions.shareBySns(jobInfo);
				}
			});
			holder.relationButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					jobActions.search(jobInfo.getJobtitle());
				}
			});
			return convertView;
		}
	}
}
