/*
 * Requests a server thumbnail for a remote path, sized to a 42dp square in pixels (84 by 84 at
 * density 2.0). Returns it only when the status errorCode is 0, and null otherwise.
 */
package com.talletia.clouddisk.util;

import android.graphics.Bitmap;

import com.baidu.download.ThumbnailResult;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;

/**
 * Helper class used to get a thumbnail image for a specific path
 * 连接远端服务，获取图片资源
 */
public final class BitmapFetcher
{
	private static final float density = ZteCloudDiskApplication.getInstance().getResources().getDisplayMetrics().density;
	
    public static Bitmap fetchBitmap(String path) 
    {
    	ThumbnailResult result = ZteCloudDiskApplication.getInstance().getCloudClient().getThumbnail(path, 20, 
    			(int)(density * 42.0F), (int)(density * 42.0F));
    	if (result.status.errorCode == 0)
    		return result.bitmap;
    	else
    		return null;
    }
}
