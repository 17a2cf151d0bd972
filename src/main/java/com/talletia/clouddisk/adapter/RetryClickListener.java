/*
 * Retries one failed transfer row, only while the network is connected. It differs from
 * HideRetryClickListener in hiding the row's progress text rather than its retry button. It then
 * takes one failure off the matching notifier, resumes the task through the adapter and reports
 * the network as up to the application's network listener. Offline taps change nothing.
 */
package com.talletia.clouddisk.adapter;

import android.view.View;

import com.baidu.download.TransferTask;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.service.task.TransferNotification;
import com.talletia.clouddisk.service.task.UploadNotifier;
import com.talletia.clouddisk.util.CloudDiskUtils;

final class RetryClickListener
  implements View.OnClickListener
{
  final TransferAdapter adapter;
  final ViewHolder holder;
  final TransferTask item;

  RetryClickListener(TransferAdapter adapter, ViewHolder holder, TransferTask item)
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
    	 // The progress text is hidden before the task is refreshed; the failure count is handled
    	 // the same way as in HideRetryClickListener.
    	 holder.progressText.setVisibility(View.GONE);
        if ((item.getType() != 1) && (item.getType() != 3))
            UploadNotifier.getInstance().decrementFailed();
      else
        TransferNotification.getInstance().undoFailure();
        	// This call is outside the preceding if/else, so the task is resumed whichever
        	// notifier was updated.
        	TransferAdapter.resumeTask(adapter, item);
      ZteCloudDiskApplication.getInstance().notifyNetwork(true);
    }
  }
}
