/*
 * Keeps one status-bar download notification, posted under id 1, together with success and failure
 * counts. showStartNotification resets both counts and posts an in-progress view flagged
 * FLAG_NO_CLEAR. recordResult and undoFailure adjust the counts, and recordResult also reposts a
 * summary. showMessage makes the notification auto-cancel and reposts it with a ticker message;
 * cancelNotification removes it. The single instance is built eagerly, so the application instance
 * must exist when this class first loads.
 */
package com.talletia.clouddisk.service.task;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.common.NotificationType;

/**
 * Manages the transfer notification (download progress indicator) shown in the system status bar.
 */
public final class TransferNotification {

    private static TransferNotification instance = new TransferNotification();
    /**
     * Counts since the last showStartNotification; that method is the only place here that resets
     * them to zero.
     */
    private int successCount;
    private int failedCount;
    private final NotificationManager notificationManager;
    /**
     * Obtained once from TransferNotifications and changed in place on every update.
     */
    private Notification notification;

    private TransferNotification() {
        notificationManager = (NotificationManager)
                ZteCloudDiskApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        TransferNotifications transferNotis = TransferNotifications.getInstance();
        notification = transferNotis.getNotification(NotificationType.downloadNotification);
    }

    public static TransferNotification getInstance() {
        return instance;
    }

    private void updateNotification(String message) {
        notification.tickerText = message;

        String successText = String.format(
                ZteCloudDiskApplication.getInstance().getString(R.string.download_success_num),
                "" + successCount);
        String failedText = String.format(
                ZteCloudDiskApplication.getInstance().getString(R.string.download_failed_num),
                "" + failedCount);
        // Both texts appear only when both counts are nonzero. With successCount 0 only the
        // failure text remains, and with failedCount 0 only the success text, including when both
        // are 0. For example, 3 and 1 show both texts joined by a comma.
        String statusMessage = successText + "," + failedText;
        if (successCount == 0) {
            statusMessage = failedText;
        }
        if (failedCount == 0) {
            statusMessage = successText;
        }

        RemoteViews contentView = new RemoteViews(
                ZteCloudDiskApplication.getInstance().getPackageName(), R.layout.notification_layout);
        contentView.setImageViewResource(R.id.image, R.drawable.ic_notification_mail_transmission);
        contentView.setTextViewText(R.id.text, statusMessage);
        contentView.setTextViewText(R.id.title,
                ZteCloudDiskApplication.getInstance().getString(R.string.notification_title));
        notification.contentView = contentView;

        notificationManager.notify(1, notification);
    }

    public final void showMessage(int messageId) {
        // Replaces all flags, which clears the FLAG_NO_CLEAR set by showStartNotification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        updateNotification(ZteCloudDiskApplication.getInstance().getString(messageId));
    }

    public final void recordResult(boolean success) {
        if (success) {
            successCount++;
        } else {
            failedCount++;
        }
        // A null ticker means a progress update shows no ticker text.
        updateNotification(null);
    }

    public final void cancelNotification() {
        notificationManager.cancel(1);
    }

    public final void showStartNotification() {
        ZteCloudDiskApplication.getInstance().notifyNetwork(true);
        successCount = 0;
        failedCount = 0;
        notification.flags = Notification.FLAG_NO_CLEAR;
        notification.tickerText = ZteCloudDiskApplication.getInstance().getString(R.string.download_begin);
        RemoteViews contentView = new RemoteViews(
                ZteCloudDiskApplication.getInstance().getPackageName(), R.layout.notification_layout);
        contentView.setImageViewResource(R.id.image, R.drawable.ic_notification_mail_transmission);
        contentView.setTextViewText(R.id.text,
                ZteCloudDiskApplication.getInstance().getString(R.string.download_ing));
        contentView.setTextViewText(R.id.title,
                ZteCloudDiskApplication.getInstance().getString(R.string.notification_title));
        notification.contentView = contentView;
        notificationManager.notify(1, notification);
    }

    /**
     * Keeps failedCount from going below zero. It does not repost the notification, so the new
     * count appears only at the next update.
     */
    public final void undoFailure() {
        if (failedCount > 0) {
            failedCount--;
        }
    }
}
