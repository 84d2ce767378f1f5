/*
 * Builds the job detail screen. create inflates the layout and looks up its widgets. setJobInfo
 * then fills them from a JobInfo and starts a background fetch of the job, whose result replaces
 * the snippet and hides the progress bar. Callers wire click handling through the layout and
 * button getters. create must run before setJobInfo, since setJobInfo writes to the widgets that
 * init stores.
 */
package com.sylazo.android.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylazo.android.R;
import com.sylazo.android.task.GetOneJobResultTask;
import com.sylazo.android.task.TaskManager;
import com.sylazo.android.type.JobInfo;
import com.sylazo.android.util.ResourceUtil;
import com.sylazo.android.util.TextUtil;
import com.sylazo.android.util.Utils;
import com.sylazo.android.widget.DashedLine;

import org.apache.commons.lang.StringUtils;

public class JobDetailInfoViewBuilder extends ViewBuilderBase {

    private TextView jobTitle;

    private TextView jobCompany;

    private TextView workAddress;

    private TextView publishedTime;

    private TextView description;

    private TextView source;

    private Button saveButton;

    private LinearLayout detailInfoLayout;

    private LinearLayout shareBySMSLayout;

    private LinearLayout shareBySNSLayout;

    private LinearLayout searchWithTitleLayout;
    private TextView searchWithTitleTextView;

    private LinearLayout searchWithCompanyLayout;
    private TextView searchWithCompanyTextView;

    private DashedLine dashedLine;

    /**
     * Set by the second constructor or by setJobInfo. getDetailInfo needs it non-null for the job
     * key, and the fetch callback writes the fetched snippet and URL back into it.
     */
    private JobInfo jobInfo;

    private TaskManager taskManager;

    /**
     * Keeps the last started fetch so getDetailInfo can skip starting another while that one is
     * still running.
     */
    private GetOneJobResultTask getOneJobResultTask;

    private ProgressBar progressBar;

    /**
     * Leaves jobInfo null until setJobInfo is called; fetches started later are registered with
     * the given task manager.
     */
    public JobDetailInfoViewBuilder(Context context, TaskManager taskManager) {
        super(context);
        this.taskManager = taskManager;
    }

    /**
     * Leaves taskManager null, so fetches started by getDetailInfo are never registered with a
     * task manager.
     */
    public JobDetailInfoViewBuilder(Context context, JobInfo jobInfo) {
        super(context);
        this.jobInfo = jobInfo;
    }

    /**
     * Each call inflates a fresh view, and init rebinds every widget field to it, so setJobInfo
     * and the getters act on the most recently created view.
     */
    @Override
    public View create() {
        View view = getView();
        init(view);
        return view;
    }

    private View getView() {
        return View.inflate(getContext(), R.layout.job_detail_info_activity,
                null);
    }

    private void init(View view) {
        jobTitle = (TextView) view.findViewById(R.id.job_title_text);
        jobCompany = (TextView) view.findViewById(R.id.job_company_text);
        workAddress = (TextView) view.findViewById(R.id.address_text);
        publishedTime = (TextView) view.findViewById(R.id.published_time_text);
        description = (TextView) view.findViewById(R.id.description_text);
        source = (TextView) view.findViewById(R.id.source_text);
        detailInfoLayout = (LinearLayout) view.findViewById(R.id.show_detail_view);
        saveButton = (Button) view.findViewById(R.id.save_job_btn);
        shareBySMSLayout = (LinearLayout) view.findViewById(R.id.share_via_sms_view);
        shareBySNSLayout = (LinearLayout) view.findViewById(R.id.share_via_sns_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        searchWithTitleTextView = (TextView) view.findViewById(R.id.position_relation_text);
        searchWithTitleLayout = (LinearLayout) view.findViewById(R.id.position_relation_view);
        searchWithCompanyTextView = (TextView) view.findViewById(R.id.company_relation_text);
        searchWithCompanyLayout = (LinearLayout) view.findViewById(R.id.company_relation_view);
        dashedLine = (DashedLine) view.findViewById(R.id.dash_view);
    }

    public void setJobInfo(JobInfo jobInfo) {
        this.jobInfo = jobInfo;
        String titleString = this.jobInfo.getJobtitle();
        String cityString = this.jobInfo.getFormattedLocationFull();
        jobTitle.setText(titleString);
        // The title search row joins title and city with a hyphen; for example, title "Cook" and
        // city "Lyon" give "Cook-Lyon".
        searchWithTitleTextView.setText(titleString + "-" + cityString);
        String jobCompany = this.jobInfo.getCompany();
        if (!TextUtils.isEmpty(jobCompany)) {
            this.jobCompany.setText(jobCompany);
            searchWithCompanyTextView.setText(jobCompany + "-" + cityString);
        } else {
            this.jobCompany.setVisibility(View.GONE);
            searchWithCompanyLayout.setVisibility(View.GONE);
            dashedLine.setVisibility(View.GONE);
        }
        workAddress.setText(cityString);
        // Trace for a date such as "Tue, 05 Mar 2013 10:00:00 GMT": characters 5 to 16 give "05
        // Mar 2013", which splits into day "05", month name "Mar" and year "2013".
        // StringUtils.substring clamps out-of-range indices and returns null for null input
        // instead of throwing.
        String dateString = StringUtils.substring(this.jobInfo.getDate(), 5, 16);
        String day = StringUtils.substring(dateString, 0, 2); // 日
        String mon = StringUtils.substring(dateString, 3, 6); // 月
        String year = StringUtils.substring(dateString, 7); // 年
        int siz = TextUtil.SHORT_MONTH.length;
        int month = 0;
        // The month number is the 1-based position of the matching short name, and the loop does
        // not stop at a match. When no name matches, month stays 0 and is printed as "00".
        for (int i = 0; i < siz; i++) {
            if (TextUtil.SHORT_MONTH[i].equals(mon)) {
                month = i + 1;
            }
        }
        mon = String.valueOf(month);
        // Pads the month to two digits, so "Mar" becomes "03" and the traced date prints as
        // "2013-03-05".
        if (month < 10) {
            mon = "0" + month;
        }
        publishedTime.setText(year + "-" + mon + "-" + day);
        description.setText(this.jobInfo.getSnippet());
        source.setText(ResourceUtil.getString(R.string.job_source) + " "
                + this.jobInfo.getSource());
        // Starts a fetch for the job just shown, unless an earlier fetch is still running.
        getDetailInfo();
    }

    public JobInfo getJobInfo() {
        return this.jobInfo;
    }

    public LinearLayout getDetailInfoLayout() {
        return this.detailInfoLayout;
    }

    public Button getSaveButton() {
        return this.saveButton;
    }

    public LinearLayout getShareBySMSLayout() {
        return this.shareBySMSLayout;
    }

    public LinearLayout getShareBySNSLayout() {
        return this.shareBySNSLayout;
    }

    public LinearLayout getSearchWithTitleLayout() {
        return searchWithTitleLayout;
    }

    public LinearLayout getSearchWithCompanyLayout() {
        return searchWithCompanyLayout;
    }

    public void getDetailInfo() {
        // A call made while the previous task is RUNNING starts nothing. A task that finished or
        // failed is replaced by a new one.
        if (getOneJobResultTask == null
                || getOneJobResultTask.getStatus() != AsyncTask.Status.RUNNING) {
            getOneJobResultTask = new GetOneJobResultTask(getContext(), jobInfo.getJobkey()) {
                @Override
                protected void onExecuteOk() {
                    super.onExecuteOk();
                    // With a null result or an empty job list nothing is changed, and the progress
                    // bar stays visible.
                    if (getJobResult() != null
                            && !Utils.isEmpty(getJobResult().getJobInfos())) {
                        // Only the first returned job is used.
                        JobInfo firstJobInfo = getJobResult().getJobInfos().get(0);
                        String snippet = firstJobInfo.getSnippet();
                        JobDetailInfoViewBuilder.this.description.setText(snippet);
                        JobDetailInfoViewBuilder.this.jobInfo.setSnippet(snippet);
                        JobDetailInfoViewBuilder.this.jobInfo.setUrl(firstJobInfo.getUrl());
                        JobDetailInfoViewBuilder.this.progressBar.setVisibility(View.GONE);
                    }
                }
            };
            // An exception from execute is ignored. The task is still handed to taskManager, when
            // the builder was given one, in both cases through finally.
            try {
                getOneJobResultTask.execute();
            } catch (Exception e) {
            } finally {
                if (taskManager != null) {
                    taskManager.addTask(getOneJobResultTask);
                }
            }
        }
    }

}
