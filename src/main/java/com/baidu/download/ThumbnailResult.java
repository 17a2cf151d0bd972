package com.baidu.download;

import android.graphics.Bitmap;

/** Result of a thumbnail call. */
public class ThumbnailResult {
    public PcsStatus status = new PcsStatus();
    public Bitmap bitmap = null;
}
