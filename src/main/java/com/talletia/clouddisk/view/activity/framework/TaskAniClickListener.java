/*
 * Click handler for the transfer animation icon; it opens the sliding menu through showSlidingMenu
 * rather than toggling it.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;

final class TaskAniClickListener
  implements View.OnClickListener
{
  final FileListFragment fragment;

  TaskAniClickListener(FileListFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileListFragment.showSlidingMenu();
  }
}
