/*
 * Swaps an ImageView's background between a static transfer icon and a frame animation.
 */
package com.talletia.clouddisk.view.dialog;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.talletia.clouddisk.app.R;

/**
 * transfer animation 
 *
 */
public final class TransferAnimator
{
    private ImageView imageView;

    private AnimationDrawable animation;

    public TransferAnimator(ImageView view)
    {
        imageView = view;
        imageView.setBackgroundResource(R.drawable.ic_menu_task);
    }

    /** 
     * start animition 
     **/
    public void start()
    {
        // The animation resource becomes the background, and its drawable is cast to
        // AnimationDrawable and started. Each start replaces the earlier drawable.
        imageView.setBackgroundResource(R.anim.transfer_ain);
        animation = (AnimationDrawable)imageView.getBackground();
        animation.start();
    }

    /** 
     * stop animition 
     **/
    public void stop()
    {
        // Calling stop before any start just resets the icon.
        if (null != animation)
        {
            animation.stop();
        }
        imageView.setBackgroundResource(R.drawable.ic_menu_task);
    }

}
