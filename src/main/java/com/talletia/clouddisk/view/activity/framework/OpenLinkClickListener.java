/*
 * Positive-button handler for the update dialog. It dismisses the fragment's updateDialog, then
 * starts an ACTION_VIEW intent for the stored URL so the system can open it; updateDialog must
 * already be set.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OpenLinkClickListener
  implements View.OnClickListener
{
  final FileListFragment fragment;
  private String url;

  public OpenLinkClickListener(FileListFragment fragment, String url)
  {
    this.fragment = fragment;
    this.url = url;
  }

  @Override
  public final void onClick(View view)
  {
    this.fragment.updateDialog.dismiss();
    Uri uri = Uri.parse(this.url);
    Intent intent = new Intent("android.intent.action.VIEW", uri);
    this.fragment.getActivity().startActivity(intent);
  }
}
