/*
 * Click handler for the share screen's back icon that keeps the activity given at construction and
 * calls finish on it.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

final class ShareCloudDiskFinishListener implements View.OnClickListener {

    final ShareCloudDiskActivity activity;

    ShareCloudDiskFinishListener(ShareCloudDiskActivity shareCloudDiskActivity) {
        activity = shareCloudDiskActivity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }

}
