/*
 * Pager adapter for the picture preview screen that builds one page per entry in the activity's
 * picture list and also tracks page changes. Each new page inflates its own layout and starts a
 * thumbnail load, and that load's callback updates the page's views. Removing a page cancels its
 * load by the picture's path. Selecting a page writes the current index back to the activity and
 * shows that picture's display name.
 */
package com.talletia.clouddisk.view.activity;

import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.service.task.ThumbnailLoader;
import com.talletia.clouddisk.util.CloudDiskUtils;

/**
 * 图片预览页面的适配器<br>
 * 
 */
final class PreviewPagerAdapter extends android.support.v4.view.PagerAdapter
    implements ViewPager.OnPageChangeListener
{
    final PreviewPictureActivity activity;
    
    /**
     * Taken from the activity once at construction and reused for every page.
     */
    private LayoutInflater inflater;
    
    /**
     * 构造函数
     */
    public PreviewPagerAdapter(PreviewPictureActivity activity)
    {
        super();
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }
    
    @Override
    public int getCount()
    {
        return activity.pictures.size();
    }
    
    /**
     * Returning POSITION_NONE makes every page count as changed, so pages are rebuilt when the data changes.
     */
    @Override
    public int getItemPosition(Object object)
    {
        return POSITION_NONE;
    }
    
    @Override
    public Object instantiateItem(ViewGroup view, int position)
    {
        // 新建View
        View viewAdd = inflater.inflate(R.layout.preview_picture_item, null);
        ImageView imgView = (ImageView)viewAdd.findViewById(R.id.picture);
        final ImageView loadingImg = (ImageView)viewAdd.findViewById(R.id.loading_img);
        final ImageView previewFailed = (ImageView)viewAdd.findViewById(R.id.preview_failed);
        // The loading drawable is set as the background, then read back as an AnimationDrawable so
        // the callback can start and stop it.
        loadingImg.setBackgroundResource(R.anim.loading);
        final AnimationDrawable animation = (AnimationDrawable)loadingImg.getBackground();
        
        // A new loader is made for each page. The load gets the picture's path and name, and
        // destroyItem later cancels it by the same path.
        ThumbnailLoader loader = new ThumbnailLoader();
        
        loader.loadThumbnail(activity.pictures.get(position).getPath(), activity.pictures.get(
            position).getName(), new PreviewImageLoadCallback(this, loadingImg, previewFailed,
            animation, imgView));
        
        // A tap on the picture goes to the activity, which is itself the click listener.
        imgView.setOnClickListener(activity);
        // 添加页卡
        view.addView(viewAdd, 0);
        return viewAdd;
    }
    
    @Override
    public void onPageSelected(int position)
    {
        activity.currentIndex = position;
        
        activity.pictureNameView.setText(CloudDiskUtils.getDisplayName(activity.pictures
            .get(activity.currentIndex).getPath()));
    }
    
    @Override
    public void destroyItem(View view, int position, Object object)
    {
        ((ViewPager)view).removeView((View)object);
        
        ThumbnailLoader loader = new ThumbnailLoader();
        loader.cancelTask(activity.pictures.get(position).getPath());
    }
    
    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // A page matches its key object because instantiateItem returns the page view itself as
        // the key.
        return view.equals(object);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
    
}
