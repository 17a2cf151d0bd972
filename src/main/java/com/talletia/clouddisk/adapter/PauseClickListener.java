/*
 * Pauses one transfer row: calls toggleTransferButtons on the row holder, then asks the adapter to
 * pause the task by its id. Unlike resume and retry, pausing does no network check.
 */
package com.talletia.clouddisk.adapter;

import android.view.View;

import com.baidu.download.TransferTask;

final class PauseClickListener implements View.OnClickListener
{
  final TransferAdapter adapter;
  final ViewHolder holder;
  final TransferTask item;

  PauseClickListener(TransferAdapter adapter, ViewHolder holder, TransferTask item)
  {
    this.adapter = adapter;
    this.holder = holder;
    this.item = item;
  }

  @Override
  public final void onClick(View view)
  {
	  TransferAdapter.toggleTransferButtons(holder);
	  TransferAdapter.pauseTask(adapter, item.getTaskId());
  }
}
