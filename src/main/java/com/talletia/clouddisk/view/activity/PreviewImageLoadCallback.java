/*
 * Callback for one preview page's image load that switches between that page's three views: the
 * loading animation, the failed image and the picture itself. The pager adapter builds one
 * callback per page and hands it to the thumbnail loader along with the picture's path and name.
 */
package com.talletia.clouddisk.view.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import com.talletia.clouddisk.listener.ImageCallback;

final class PreviewImageLoadCallback extends ImageCallback
{
    final PreviewPagerAdapter adapter;
    
    final ImageView loadingImg;
    
    final ImageView previewFailed;
    
    final AnimationDrawable animation;
    
    final ImageView imgView;
    
    PreviewImageLoadCallback(PreviewPagerAdapter adapter, ImageView loadingImg,
                             ImageView previewFailed, AnimationDrawable animation,
                             ImageView imgView)
    {
        super();
        this.adapter = adapter;
        this.loadingImg = loadingImg;
        this.previewFailed = previewFailed;
        this.animation = animation;
        this.imgView = imgView;
    }
    
    /**
     * onStart shows the loading animation; onFailed stops it and shows the failed image.
     */
    @Override
    public void onStart()
    {
        loadingImg.setVisibility(View.VISIBLE);
        previewFailed.setVisibility(View.GONE);
        animation.start();
    }
    
    @Override
    public void onLoaded(Bitmap bitmap)
    {
        // Both the loading and failed images are hidden before the picture is shown, so a page
        // that failed before and then loads shows only the bitmap.
        animation.stop();
        previewFailed.setVisibility(View.GONE);
        loadingImg.setVisibility(View.GONE);
        imgView.setVisibility(View.VISIBLE);
        imgView.setImageBitmap(bitmap);
    }
    
    @Override
    public void onFailed()
    {
        // The animation is stopped before the failed image appears. The picture view is not
        // touched here, so it keeps whatever state the layout gave it.
        animation.stop();
        loadingImg.setVisibility(View.GONE);
        previewFailed.setVisibility(View.VISIBLE);
    }
}
