/*
 * Runnable that starts the account login flow on the welcome screen when it is run.
 */
package com.talletia.clouddisk.view.activity;

/**
 * 定时进入应用的runnable
 * 
 */
final class WelcomeStartRunnable implements Runnable
{
    final WelcomeActivity activity;
    
    WelcomeStartRunnable(WelcomeActivity activity)
    {
        super();
        this.activity = activity;
    }
    
    @Override
    public void run()
    {
        activity.startAccountLogin();
    }
}
