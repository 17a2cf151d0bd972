/*
 * Keeps one transfer row's views so its click listeners can change button and text visibility
 * directly. The byte constructor ignores its marker and only forwards the adapter.
 */
package com.talletia.clouddisk.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

 final class ViewHolder
{
  public CheckBox checkBox;
  public TextView nameView;
  public TextView sizeView;
  public ImageView thumbnail;
  ImageView pauseButton;
  TextView progressText;
  ImageView startButton;
  ImageView retryButton;

   final TransferAdapter adapter;
   private ViewHolder(final TransferAdapter _adapter)
  {
	  adapter = _adapter;
  }

 ViewHolder( TransferAdapter adapter, byte marker) { this(adapter); }
}
