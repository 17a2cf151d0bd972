/*
 * Turns transfer task callbacks into messages for the Handler given to the constructor. Each
 * message has a status code in what, optional text in obj, and the task id in its data bundle
 * under "transferId". onTaskChanged sends code 0. onTaskStatus either stops TransferService and
 * sends code 6 for error codes 110 and 111, or sends a code chosen from the task's type and state
 * and then a code 0 message.
 */
package com.talletia.clouddisk.listener;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.download.TransferTask;
import com.baidu.download.task.TaskCallback;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.resident.TransferService;

public final class TransferStatusListener implements TaskCallback {
    private Handler handler;

    public TransferStatusListener(Handler handler) {
        this.handler = handler;
    }

    private void sendStatus(int flag, String info, long transferId) {
        Message msg = new Message();
        msg.what = flag;
        msg.obj = info;
        Bundle data = new Bundle();
        data.putLong("transferId", transferId);
        msg.setData(data);
        // The message is handled on the thread of the Handler's looper, not on the thread that
        // reported the task.
        this.handler.sendMessage(msg);
    }

    @Override
    public final void onTaskChanged(TransferTask job) {
        sendStatus(0, null, job.getTaskId());
    }

    @Override
    public final void onTaskStatus(TransferTask job, int errorCode, String errorMsg) {
        boolean NetworkUnavailable;
        Log.d("ZteTransferTaskStatusListener", "on status errorCode is " + errorCode + ", errorMsg is " + errorMsg);

        // In this branch only code 6 is sent; the trailing code 0 message below is not sent.
        if (errorCode == 110 || errorCode == 111) {
            NetworkUnavailable = true;
        } else {
            NetworkUnavailable = false;
        }

        if (NetworkUnavailable) {
            Intent i = new Intent();
            i.setClass(ZteCloudDiskApplication.getInstance(), TransferService.class);
            ZteCloudDiskApplication.getInstance().stopService(i);
            sendStatus(6, null, job.getTaskId());
        } else {
            // task types 0 and 2 report with one set of codes, 1 and 3 with another
            if (job.getType() == 0 || job.getType() == 2) {
                if (job.getState() == 110) {
                    String downloadFilePath = job.getPath();
                    // Code 1 carries the folder of the task's path, e.g. "/sdcard/dl/a.mp3" gives
                    // "/sdcard/dl"; a path without "/" makes substring throw.
                    sendStatus(1, downloadFilePath.substring(0, downloadFilePath.lastIndexOf("/")), job.getTaskId());
                } else if (job.getState() == 106) {
                    sendStatus(2, null, job.getTaskId());
                } else if (job.getState() == 105) {
                    sendStatus(8, null, job.getTaskId());
                }
            } else if (job.getType() == 1 || job.getType() == 3) {
                // Types 1 and 3 map states 110, 106 and 105 to codes 3, 4 (with errorMsg as text)
                // and 7; any other state or type sends nothing here.
                if (job.getState() == 110) {
                    sendStatus(3, null, job.getTaskId());
                } else if (job.getState() == 106) {
                    sendStatus(4, errorMsg, job.getTaskId());
                } else if (job.getState() == 105) {
                    sendStatus(7, null, job.getTaskId());
                }
            }
            // Sent for every type and state on this branch; obj holds errorMsg only when it is
            // exactly this cancel text, and is null otherwise.
            if (errorMsg != null && errorMsg.equals("task not finished,cancel startTask")) {
                sendStatus(0, errorMsg, job.getTaskId());
            } else {
                sendStatus(0, null, job.getTaskId());
            }
        }
    }
}
