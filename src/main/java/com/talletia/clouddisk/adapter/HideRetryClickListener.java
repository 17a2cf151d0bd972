/*
 * Retries one failed transfer row, but only while the network is connected; offline taps do
 * nothing. Online, it hides the row's retry button, takes one failure off the notifier that
 * matches the task type, resumes the task through the adapter, and then tells the application's
 * network listener the network is up.
 */
package com.talletia.clouddisk.adapter;

import android.view.View;

import com.baidu.download.TransferTask;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.TransferNotification;
import com.talletia.clouddisk.service.task.UploadNotifier;
import com.talletia.clouddisk.util.CloudDiskUtils;

final class HideRetryClickListener
  implements View.OnClickListener
{
  final TransferAdapter adapter;
  final ViewHolder holder;
  final TransferTask item;

  HideRetryClickListener(TransferAdapter adapter, ViewHolder holder, TransferTask item)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.item = item;
  }

  @Override
  public final void onClick(View view)
  {
    if (CloudDiskUtils.isNetworkConnected())
    {
    	 // The retry button is hidden first so the user cannot tap it again while the task is
    	 // refreshed.
    	 holder.retryButton.setVisibility(View.GONE);
        // Types 1 and 3 call TransferNotification.undoFailure, and every other type calls
        // UploadNotifier.decrementFailed. The resumeTask call below sits outside this if/else, so
        // it runs for every type.
        if ((item.getType() != 1) && (item.getType() != 3))
             UploadNotifier.getInstance().decrementFailed();
      else
        TransferNotification.getInstance().undoFailure();
        	TransferAdapter.resumeTask(adapter, item);
      ZteCloudDiskApplication.getInstance().notifyNetwork(true);
    }
  } 
}
