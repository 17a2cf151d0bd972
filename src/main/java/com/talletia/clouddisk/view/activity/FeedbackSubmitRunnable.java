/*
 * Runnable that sends the feedback form: it picks one contact value, initializes the feedback
 * agent with the application instance, and submits the content text with that contact.
 */
package com.talletia.clouddisk.view.activity;

import android.text.TextUtils;

import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.feedback.client.FeedbackAgent;

/**
 * 反馈提交runnable
 * 
 */
final class FeedbackSubmitRunnable implements Runnable
{
    final FeedBackActivity activity;
    
    FeedbackSubmitRunnable(FeedBackActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        String contactInfo = "";
        // The phone field wins when both fields are filled. Email is used only if the phone is
        // empty, and with neither filled the contact stays an empty string.
        if (!TextUtils.isEmpty(activity.phoneEdit.getText().toString()))
        {
            contactInfo = activity.phoneEdit.getText().toString();
        }
        else if (!TextUtils.isEmpty(activity.emailEdit.getText().toString()))
        {
            contactInfo = activity.emailEdit.getText().toString();
        }
        FeedbackAgent.init(ZteCloudDiskApplication.getInstance());
        FeedbackAgent.submit(activity.contentEdit.getText().toString(), contactInfo);
    }
}
