package com.sylazo.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sylazo.android.adapter.FoxflyAdapter;
import com.sylazo.android.adapter.SubscribeInfoHolder;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.task.TaskManager;
import com.sylazo.android.task.UnSubscribeTask;
import com.sylazo.android.type.CheckSubscribe;
import com.sylazo.android.type.IndustryInfo;
import com.sylazo.android.type.SubscribeInfo;
import com.sylazo.android.type.UnreadSubscribeInfo;
import com.sylazo.android.util.ActivityUtil;
import com.sylazo.android.util.ApplicationUtil;
import com.sylazo.android.util.DataUtil;
import com.sylazo.android.util.PreferencesUtil;
import com.sylazo.android.util.ResourceUtil;
import com.sylazo.android.util.TextUtil;
import com.sylazo.android.util.Utils;
import com.sylazo.android.util.WidgetUtil;

import java.util.ArrayList;
import java.util.List;

public class SubscribeListActivity extends RefreshableFoxflyListActivity {
	
	public static SubscribeListActivity instance;
	
	private Adapter adapter;
	private Button backButtonView;
	private Button editButton;
	private boolean isEdit;
	private ListView listView;
	
	private List<SubscribeInfo> subscribeInfos;
	private List<UnreadSubscribeInfo> unreadSubscribeInfos;
	
	private UnSubscribeTask unSubscribeTask;
	private CheckSubscribe checkSubscribe;
	
	private View headView;
	
	private TaskManager taskManager = new TaskManager();
	
	private View.OnClickListener onBackClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
		}
	};
	
	private View.OnClickListener onEditClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if (isEdit) {
				adapter.setShowCancel(false);
				isEdit = false;
				editButton.setText(getString(R.string.edit));
			} else {
				adapter.setShowCancel(true);
				isEdit = true;
				editButton.setText(getString(R.string.done));
			}
		}
	};
	
	private BroadcastReceiver onReceiveNotiBroadcastReceiver = new BroadcastReceiver() {
		
		public void onReceive(Context context, Intent intent) {
			unreadSubscribeInfos = Application.getUnreadSubscribeProvider().fetchAllUnreadSubscribeInfos();
			adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * The receiver is registered before the first refresh, so unread-count broadcasts that arrive
	 * while loading still refetch the counts.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(onReceiveNotiBroadcastReceiver,
				new IntentFilter("INTENT_RECEIVE_NOTI"));
		
		adapter = new Adapter();
		listView = getListView();
		refresh();
	}
	
	/**
	 * The receiver is unregistered and pending unsubscribe tasks are cancelled here, so no
	 * callback touches this activity after it is destroyed.
	 */
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(onReceiveNotiBroadcastReceiver);
		taskManager.cancelAll();
	}
	
	private void updateListView() {
		// The header must be added before the adapter is set. It occupies list position 0, which
		// onListItemClick compensates for.
		listView.addHeaderView(headView);
		listView.setAdapter(adapter);
	}
	
	protected int getLayout() {
		return R.layout.subscribe_list_activity;
	}
	
	protected String getActivityTitle() {
		return null;
	}
	
	protected void ensureUi() {
		backButtonView = (Button) findViewById(R.id.title_left_button);
		backButtonView.setOnClickListener(onBackClickListener);
		
		editButton = (Button) findViewById(R.id.title_right_button);
		editButton.setOnClickListener(onEditClickListener);
		
		headView = LayoutInflater.from(this).inflate(
				R.layout.subscribe_list_head, null);
	}
	
	public void onPreRefresh() {
		
	}
	
	/**
	 * instance is non-null only between onResume and onPause, so it refers to this activity only
	 * while it is in the foreground.
	 */
	protected void onResume() {
		super.onResume();
		SubscribeListActivity.instance = this;          
		subscribeInfos = Application.getSubscribeProvider().fetchAllSubscribeInfos();
		unreadSubscribeInfos = Application.getUnreadSubscribeProvider().fetchAllUnreadSubscribeInfos();
	    adapter.notifyDataSetChanged();
	    if (Utils.isEmpty(subscribeInfos)) {
			setEmptyView(getEmptyInfo());
			setEmptyVisible(true);
		}
	}
	
	protected void onPause() {
		super.onPause();
		SubscribeListActivity.instance = null;
	}
	
	/**
	 * Subscriptions already in the local store are used as they are. Only when the store is empty
	 * is the service asked, with a null argument.
	 */
	public void onRefresh() throws FoxflyException {
		int count = Application.getSubscribeProvider().getCount();
		if (count > 0) {
			checkSubscribe = new CheckSubscribe();
			checkSubscribe.setAll(Application.getSubscribeProvider().fetchAllSubscribeInfos());
		} else {
			checkSubscribe = Application.getServiceProvider().checkSubscribeInfo(null);
		}
	}
	
	public void onRefreshOk() {
		setLoadingView(false);
		ApplicationUtil.getNotificationService().cancelAll();
		
		// A null result and an empty list both lead to the empty view, and the stored
		// subscriptions are left untouched.
		if (checkSubscribe == null || Utils.isEmpty(checkSubscribe.getAll())) {
			setEmptyView(getEmptyInfo());
			setEmptyVisible(true);
		} else {
			subscribeInfos = checkSubscribe.getAll();
			Application.getSubscribeProvider().clear();
			// Entries with an empty query are dropped before the store is rewritten. Because
			// subscribeInfos is the result's own list, it is filtered into a separate list first,
			// then cleared and refilled.
			List<SubscribeInfo> resultInfos = new ArrayList<SubscribeInfo>();
			
			int size = subscribeInfos.size();
			for (int i = 0; i < size; i++) {
				SubscribeInfo subscribeInfo = subscribeInfos.get(i);
				if (!TextUtils.isEmpty(subscribeInfo.getQuery())) {
					resultInfos.add(subscribeInfo);
				}
			}
			subscribeInfos.clear();
			subscribeInfos.addAll(resultInfos);
			
			Application.getSubscribeProvider().addSubscribes(subscribeInfos);

			// An empty lastChecked value leaves the previously saved preference in place.
			if (!TextUtils.isEmpty(checkSubscribe.getLastChecked())) {
				PreferencesUtil.setLastChecked(checkSubscribe.getLastChecked());
			}
			
			unreadSubscribeInfos = Application.getUnreadSubscribeProvider().fetchAllUnreadSubscribeInfos();
			updateListView();
		}
	}
	
	protected ListAdapter getAdapter() {
		return null;
	}
	
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position 0 is the header view, so list position n maps to subscription n - 1.
		if (position > 0) {
			ActivityUtil.startJobListActivity(this,
					subscribeInfos.get(position - 1));
		}
	}
	
	protected String getEmptyInfo() {
		return getString(R.string.empty_subscribe);
	}
	
	class CancelClick implements View.OnClickListener {
		
		private SubscribeInfo subscribeInfo;
		
		public CancelClick(SubscribeInfo subscribeInfo) {
			this.subscribeInfo = subscribeInfo;
		}
		
		public void onClick(View v) {
			// Only one unsubscribe runs at a time. Taps made while a task is running are ignored.
			if (unSubscribeTask == null
					|| unSubscribeTask.getStatus() != AsyncTask.Status.RUNNING) {
				unSubscribeTask = new UnSubscribeTask(SubscribeListActivity.this,
						subscribeInfo.getId()) {
					
					protected void onExecuteOk() {
						super.onExecuteOk();
						// After the server confirms, the subscription is removed from both local
						// stores. The deletion is also broadcast with its id under SUB_ID.
						int subId = subscribeInfo.getId();
						Application.getSubscribeProvider().deleteItem(subId);
						Application.getUnreadSubscribeProvider().deleteItem(subId);
						Intent intent = new Intent("INTENT_DELETE_SUBSCRIBE");
						intent.putExtra("SUB_ID", subId);
						sendBroadcast(intent);
						
						// Any cached unread record that points to the removed subscription is
						// cleared too.
						if (DataUtil.getUnreadSubscribeInfo() != null
								&& DataUtil.getUnreadSubscribeInfo().getSubId() == subscribeInfo
										.getId()) {
							DataUtil.clear();
						}
						WidgetUtil.ToastMessage(SubscribeListActivity.this, R.string.cancel_ok);
						adapter.removeItem(subscribeInfo);
						// Removing the last subscription switches the list to the empty view.
						if (subscribeInfos.size() == 0) {
							setEmptyView(getEmptyInfo());
							setEmptyVisible(true);
						}
					}
				};
				
				try {
					unSubscribeTask.execute();
				} catch (Exception e) {

				} finally {
					taskManager.addTask(unSubscribeTask);
				}
			}
		}
	}
	
	private class Adapter extends FoxflyAdapter<SubscribeInfo> {
		
		private boolean showCancel;
		
		public void setShowCancel(boolean showCancel) {
			this.showCancel = showCancel;
			notifyDataSetChanged();
		}
		
		public SubscribeInfo getItem(int position) {
			return subscribeInfos.get(position);
		}
		
		public void removeItem(SubscribeInfo subscribeInfo) {
			subscribeInfos.remove(subscribeInfo);
			notifyDataSetChanged();
		}
		
		public int getCount() {
			return subscribeInfos == null ? 0 : subscribeInfos.size();
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			SubscribeInfoHolder holder;
			if (convertView == null) {
				holder = new SubscribeInfoHolder(SubscribeListActivity.this);
				convertView = holder.view;
			} else {
				holder = (SubscribeInfoHolder) convertView.getTag();
			}
			
			SubscribeInfo subscribeInfo = subscribeInfos.get(position);
			
			// Recycled rows may still show a badge, so it is hidden before the unread counts are
			// checked. If several records match, the last one with a positive count sets the text.
			holder.markTextView.setVisibility(View.GONE);
			if (!Utils.isEmpty(unreadSubscribeInfos)) {
				int size = unreadSubscribeInfos.size();
				for (int i = 0; i < size; i++) {
					UnreadSubscribeInfo unreadSubscribeInfo = unreadSubscribeInfos.get(i);
					if (subscribeInfo.getId() == unreadSubscribeInfo.getSubId() && unreadSubscribeInfo.getUnreadNum() > 0) {
						holder.markTextView.setVisibility(View.VISIBLE);
						holder.markTextView.setText(String.valueOf(unreadSubscribeInfo.getUnreadNum()));
					}
				}
			} else {
				holder.markTextView.setVisibility(View.GONE);
			}
			
			holder.query.setText(subscribeInfo.getQuery());
			
			String location = subscribeInfo.getLocation();
			if (TextUtils.isEmpty(location)) {
				location = getString(R.string.china);
			}
			
			String jobType = getString(R.string.all_type);
			// Index 0 of WORK_TYPE_PARAM keeps the "all types" label. For any other matched index,
			// the label at the same index of the WORK_TYPE[0] array is used.
			for (int i = 0, length = TextUtil.WORK_TYPE_PARAM.length; i < length; i++) {
				if (TextUtil.WORK_TYPE_PARAM[i].equals(subscribeInfo.getJobType())) {
					if (i != 0) {
						jobType = ResourceUtil.getStringArray(TextUtil.WORK_TYPE[0])[i];
					}
					break;
				}
			}
			
			int industryCode = subscribeInfo.getIndustryCode();
			String industryName = getString(R.string.all_industry);
			List<IndustryInfo> industryInfos = DataUtil.industryInfos;
			int size = industryInfos.size();
			for (int i = 0; i < size; i++) {
				IndustryInfo industryInfo = industryInfos.get(i);
				if (industryInfo.getCode() == industryCode) {
					industryName = industryInfo.getName();
					break;
				}
			}

			String webType = getString(R.string.all_web);
			// Index 0, or no match at all, keeps the "all sites" label.
			for (int i = 0; i < TextUtil.WEB_TYPE_PARAM.length; i++) {
				if (TextUtil.WEB_TYPE_PARAM[i].equals(subscribeInfo.getSiteType())) {
					if (i > 0) {
						webType = TextUtil.WEB_TYPE[i];
					}
					break;
				}
			}

			holder.descTextView.setText(location + " / " + jobType + " / " + webType + " / " + industryName);
			// The listener is rebound on every call because a recycled row would otherwise cancel
			// the subscription it showed before.
			holder.cancelButton.setOnClickListener(new CancelClick(subscribeInfo));
			if (showCancel) {
				holder.cancelButton.setVisibility(View.VISIBLE);
			} else {
				holder.cancelButton.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
