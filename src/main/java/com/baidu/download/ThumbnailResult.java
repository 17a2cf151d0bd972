package com.baidu.download;

import android.graphics.Bitmap;

/** Result of a thumbnail call. */
public class ThumbnailResult {
    public DeleteResult status = new DeleteResult();
    public Bitmap bitmap = null;
}
