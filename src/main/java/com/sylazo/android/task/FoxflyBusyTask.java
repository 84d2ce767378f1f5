/*
 * Adds a modal, indeterminate progress dialog to the base task. The dialog opens in onPreExecute
 * and is dismissed when the task succeeds, fails or is cancelled.
 */
package com.sylazo.android.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

/**
 * Task with ProgressDialog
 */
public abstract class FoxflyBusyTask<T extends Context> extends FoxflyTask<T> {
  private ProgressDialog dialog;
  private String message;

  public FoxflyBusyTask(T context, String message) {
    super(context);
    this.message = message;
  }

  public FoxflyBusyTask(T context) {
    this(context, null);
  }
  
  public FoxflyBusyTask(T context, int messageId) {
    this(context, context.getString(messageId));
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();

    // No dialog is shown when the message is null or empty, as with the one-argument constructor.
    // This is why every dismiss below first checks dialog for null.
    if (!TextUtils.isEmpty(getMessage()) && getContext() != null) { // show progress dialog
      dialog = ProgressDialog.show(getContext(), null, getMessage(), true);
      // The back key can close the dialog, but no listener is attached, so the background work
      // keeps running.
      dialog.setCancelable(true);
    }
  }

  @Override
  protected void onExecuteOk() {
    super.onExecuteOk();

    if (dialog != null && getContext() != null) { // dismiss progress dialog
      dialog.dismiss();
    }
  }

  @Override
  protected void onExecuteFailed() {
    super.onExecuteFailed();

    if (dialog != null && getContext() != null) { // dismiss progress dialog
      dialog.dismiss();
    }
  }

  /**
   * A cancelled task skips onPostExecute, so without this override the dialog would stay open.
   */
  @Override
  protected void onCancelled() {
    super.onCancelled();

    if (dialog != null && getContext() != null) { // dismiss progress dialog
      dialog.dismiss();
    }
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

  public ProgressDialog getProgressDialog() {
    return dialog;
  }
}
