/*
 * Keeps one upload notification, id 2, showing running counts of successful and failed uploads.
 * startProgress resets the counts and posts a non-clearable notice, and recordResult bumps a count
 * and reposts. showMessage posts a final ticker text that can be swiped away. The Notification
 * object comes from TransferNotifications and is reused and changed in place on every post.
 */
package com.talletia.clouddisk.service.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.NotificationType;

public final class UploadNotifier {
    /**
     * Created when the class loads, so the application instance must be available by then.
     */
    private static UploadNotifier instance = new UploadNotifier();

    private final NotificationManager notificationManager;

    private Notification notification;

    private int successCount;
    private int failedCount;

    private UploadNotifier() {
        notificationManager = (NotificationManager) ZteCloudDiskApplication.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        TransferNotifications notifications = TransferNotifications.getInstance();
        notification = notifications.getNotification(NotificationType.uploadNotification);
    }

    public static UploadNotifier getInstance() {
        return instance;
    }

    private void updateNotification(String status) {
        notification.tickerText = status;
        String message = ZteCloudDiskApplication.getInstance().getString(R.string.upload_success_num);
        String successMessage = String.format(message, "" + successCount);
        message = ZteCloudDiskApplication.getInstance().getString(R.string.upload_failed_num);
        String failureMessage = String.format(message, "" + failedCount);

        String str = successMessage + "," + failureMessage;
        // Picks the text. With both counts nonzero it shows success,failure; with 0 successes it
        // shows the failure text; with 0 failures it shows the success text. The success text also
        // wins when both are 0, so 0 and 0 shows the success text with 0.
        if (successCount == 0) {
            str = failureMessage;
        }
        if (failedCount == 0) {
            str = successMessage;
        }

        RemoteViews views = new RemoteViews(ZteCloudDiskApplication.getInstance().getPackageName(),
                R.layout.notification_layout);
        views.setImageViewResource(R.id.image, R.drawable.ic_notification_mail_transmission);
        views.setTextViewText(R.id.text, str);
        views.setTextViewText(R.id.title,
                ZteCloudDiskApplication.getInstance().getString(R.string.notification_title));
        notification.contentView = views;
        notificationManager.notify(2, notification);
    }

    public final void showMessage(final int id) {
        // Auto-cancel replaces the FLAG_NO_CLEAR set by startProgress, so the final notice can be
        // dismissed.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        String status = ZteCloudDiskApplication.getInstance().getString(id);
        updateNotification(status);
    }

    public final void recordResult(boolean success) {
        if (success) {
            successCount++;
        } else {
            failedCount++;
        }
        updateNotification(null);
    }

    /**
     * Never goes below 0 and does not repost, so the shown count changes only on the next update.
     */
    public final void decrementFailed() {
        if (failedCount > 0) {
            failedCount--;
        }
    }

    public final void startProgress() {
        // Counts restart at 0 for each new batch started by TransferHelper.
        ZteCloudDiskApplication.getInstance().notifyNetwork(true);
        successCount = 0;
        failedCount = 0;
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.tickerText = ZteCloudDiskApplication.getInstance().getString(R.string.upload_begin);
        RemoteViews views = new RemoteViews(ZteCloudDiskApplication.getInstance().getPackageName(),
                R.layout.notification_layout);
        views.setImageViewResource(R.id.image, R.drawable.ic_notification_mail_transmission);

        views.setTextViewText(R.id.text, ZteCloudDiskApplication.getInstance().getString(R.string.upload_ing));
        views.setTextViewText(R.id.title,
                ZteCloudDiskApplication.getInstance().getString(R.string.notification_title));
        notification.contentView = views;

        notificationManager.notify(2, notification);
    }

    public final void cancelNotification() {
        notificationManager.cancel(2);
    }

}
