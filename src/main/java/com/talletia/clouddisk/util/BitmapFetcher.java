package com.talletia.clouddisk.util;

import android.graphics.Bitmap;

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
    	com.baidu.b.t result = ZteCloudDiskApplication.getInstance().getCloudClient().a(path, 20, 
    			(int)(density * 42.0F), (int)(density * 42.0F));
    	if (result.a.a == 0)
    		return result.b;
    	else
    		return null;
    }
}
