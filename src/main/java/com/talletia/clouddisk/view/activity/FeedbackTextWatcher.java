/*
 * Text watcher that keeps the feedback send button in step with the watched field: after every
 * edit, the button is clickable and enabled only while the text is not empty.
 */
package com.talletia.clouddisk.view.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.talletia.clouddisk.util.CloudDiskUtils;

final class FeedbackTextWatcher implements TextWatcher
{
    final FeedBackActivity activity;
    
    FeedbackTextWatcher(FeedBackActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void afterTextChanged(Editable edit)
    {
        // Both clickable and enabled are set in each branch, so with empty text the button neither
        // responds to taps nor looks active.
        if (CloudDiskUtils.isNotEmpty(edit.toString()))
        {
            activity.sendButton.setClickable(true);
            activity.sendButton.setEnabled(true);
        }
        else
        {
            activity.sendButton.setClickable(false);
            activity.sendButton.setEnabled(false);
        }
    }
    
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
        /* 预留 */
    }
    
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        /* 预留 */
    }
}
