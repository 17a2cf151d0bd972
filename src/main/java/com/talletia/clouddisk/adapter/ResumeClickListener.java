/*
 * Resumes one transfer row only while the network is connected. It calls toggleTransferButtons on
 * the holder, resumes the task through the adapter and reports the network as up. Offline, the
 * click is ignored and the row's buttons keep their state.
 */
package com.talletia.clouddisk.adapter;

import android.view.View;

import com.baidu.download.TransferTask;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.util.CloudDiskUtils;

final class ResumeClickListener implements View.OnClickListener
{
  final TransferAdapter adapter;
  final ViewHolder holder;
  final TransferTask item;

  ResumeClickListener(TransferAdapter adapter, ViewHolder holder, TransferTask item)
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
    	 TransferAdapter.toggleTransferButtons(holder);
    	 TransferAdapter.resumeTask(adapter, item);
      ZteCloudDiskApplication.getInstance().notifyNetwork(true);
    }
  }
}
