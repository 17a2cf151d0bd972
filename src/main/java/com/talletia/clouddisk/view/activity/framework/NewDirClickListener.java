/*
 * Forwards a click on the new-folder button to createNewDir on the fragment's normal bottom bar.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;

final class NewDirClickListener implements View.OnClickListener
{
  final FileListFragment fragment;

  NewDirClickListener(FileListFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    this.fragment.normalBottomBar.createNewDir();
  }
}
