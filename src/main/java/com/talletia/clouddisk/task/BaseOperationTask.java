/*
 * Base for AsyncTasks tied to an activity. A subclass calls showProgress to open a progress dialog
 * that the user cannot cancel, with the text of a string resource, and calls dismissProgress to
 * close it. The dialog is kept in a field between the two calls.
 */
package com.talletia.clouddisk.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.talletia.clouddisk.view.dialog.AlertType;
import com.talletia.clouddisk.view.dialog.CustomAlertDialog;

/**
 * A cloud or task operation that shows a progress dialog over its activity while it runs.
 */
public abstract class BaseOperationTask extends AsyncTask<Object, Object, Object>
{
    protected Activity activity;

    private CustomAlertDialog progressDialog;

    public BaseOperationTask(Activity activity)
    {
        this.activity = activity;
    }

    protected void showProgress(int res)
    {
        // Each call makes a new dialog and replaces the field, so dismissProgress closes only the
        // latest one.
        progressDialog = new CustomAlertDialog(activity, AlertType.AlertWithProgressbar);
        progressDialog.setProgressText(activity.getString(res));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    protected void dismissProgress()
    {
        // Before any showProgress call the field is null, and nothing happens.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
