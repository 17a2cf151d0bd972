/*
 * Negative-button handler for the update dialog. It dismisses the dialog and records the offered
 * version code as the last cancelled one, so onUpdateChecked skips that version and any lower one
 * later.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;

import com.talletia.clouddisk.data.AppPreferences;

final class UpdateClickListener
  implements View.OnClickListener
{
  final FileListFragment fragment;
  private int versionCode;

  public UpdateClickListener(FileListFragment fragment, int versionCode)
  {
    this.fragment = fragment;
    this.versionCode = versionCode;
  }

  @Override
  public final void onClick(View view)
  {
    this.fragment.updateDialog.dismiss();
    AppPreferences.setLastCancelVersion(this.versionCode);
  }
}
