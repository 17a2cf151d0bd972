/*
 * Click handler for the menu area that toggles the sliding menu through the fragment's static
 * toggleSlidingMenu helper.
 */
package com.talletia.clouddisk.view.activity.framework;

import android.view.View;

final class MenuClickListener
  implements View.OnClickListener
{
  final FileListFragment fragment;

  MenuClickListener(FileListFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view)
  {
    FileListFragment.toggleSlidingMenu();
  }
}
