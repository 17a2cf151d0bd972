/*
 * Redraws the transfer list when it receives message 1 by calling notifyDataSetChanged; messages
 * with any other what are dropped.
 */
package com.talletia.clouddisk.adapter;

import android.os.Handler;
import android.os.Message;

final class TransferRefreshHandler extends Handler
{ 
  final TransferAdapter adapter;

  TransferRefreshHandler(TransferAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public final void handleMessage(Message msg)
  {
    switch (msg.what)
    {
    default:
      return;
    case 1:
        adapter.notifyDataSetChanged();
        return;
    }
  }
}
