package com.sylazo.android.task;

import android.content.Context;
import android.os.AsyncTask;

import com.sylazo.android.error.ErrorCodeException;
import com.sylazo.android.error.FoxflyException;
import com.sylazo.android.type.ErrorInfo;
import com.sylazo.android.util.WidgetUtil;

import java.util.Observable;
import java.util.Observer;

/**
 * Base for tasks that run onExecute in the background and then call onExecuteOk or onExecuteFailed
 * on the UI thread. As an Observer, a CANCEL_ALL update can cancel it.
 */
public abstract class FoxflyTask<T extends Context> extends AsyncTask<Void, Void, Void> implements
    Observer {
  protected T context;
  private FoxflyException exception;
  private boolean isCancelable = true;

  public FoxflyTask(T context) {
    this.context = context;
  }

  /**
   * Override this method to perform any key task before this
   * {@link AsyncTask} executes its task in a background thread. The
   * {@link FoxflyTask#onExecute()} method is invoked right after this method is
   * finished. Will execute on the UI thread.
   */
  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  /**
   * Override this method when you wish to perform any task in a background
   * thread.
   * 
   * @throws {@link FoxflyException}
   */
  protected abstract void onExecute() throws FoxflyException;

  /**
   * Runs {@link FoxflyTask#onExecute()} in a background thread and keeps any
   * {@link FoxflyException} it throws for {@link #onPostExecute(Void)}.
   */
  @Override
  protected Void doInBackground(Void... params) {
    try {
      onExecute();
    } catch (FoxflyException e) {
      // Only FoxflyException is kept for the UI thread. Any other exception propagates out of
      // doInBackground.
      exception = e;
    }
    return null;
  }

  /**
   * Override this method and return true when you want to toast exceptions.
   * Default is true.
   */
  protected boolean isToastException() {
    return true;
  }

  /**
   * Runs on the UI thread after the background work. Toasts a kept exception
   * if {@link FoxflyTask#isToastException()} allows it and then calls
   * {@link FoxflyTask#onExecuteFailed()}; otherwise calls
   * {@link FoxflyTask#onExecuteOk()}.
   */
  @Override
  protected void onPostExecute(Void result) {
    if (exception != null) { // there are exceptions
      if (isToastException()) {
        if (exception instanceof ErrorCodeException) {
          ErrorCodeException ee = (ErrorCodeException) exception;
          ErrorInfo errorInfo = ee.getErrorInfo();
          // Error codes marked not to show stay silent, but they still reach onExecuteFailed.
          if (errorInfo.isShow()) {
            // When error params are present, the first ParamInfo's message is shown instead of the
            // general message.
            if (errorInfo.getErrorParams() != null) {
              WidgetUtil.ToastMessage(context,
                  errorInfo.getErrorParams().get(0).getErrorMessage());
            } else {
              WidgetUtil.ToastMessage(context, errorInfo.getErrorMessage());
            }
          }
        } else {
          WidgetUtil.ToastException(context, exception);
        }
      }
      onExecuteFailed();
    } else { // there are no exceptions
      onExecuteOk();
    }
  }

  /**
   * Override this method to perform any operation after operation completes
   * without exception.
   */
  protected void onExecuteOk() {
  }

  /**
   * Override this method to perform any operation when exception happens.
   */
  protected void onExecuteFailed() {
  }

  // getters
  public T getContext() {
    return context;
  }

  protected FoxflyException getException() {
    return exception;
  }

  @Override
  public void update(Observable observable, Object data) {
    // data must be a non-null Integer, and only CANCEL_ALL is acted on.
    if (TaskManager.CANCEL_ALL == (Integer) data) {
      if (isCancelable) {
        // check the task status
        if (getStatus() == AsyncTask.Status.RUNNING) {
          cancel(true);
        }
      }
    }
  }

  /**
   * Pass false to keep this task running through a CANCEL_ALL broadcast.
   */
  public void setCancelable(boolean flag) {
    isCancelable = flag;
  }
}
