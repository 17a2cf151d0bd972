package com.talletia.clouddisk.util;

/**
 * Defines an image request with a listener to send the downloaded image to.
 * 图片请求实体
 */
public final class ImageRequest {
    /** Attached listener **/
    ImageLoadListener listener;
    
    /** Corresponding key **/
    ImageKey key;
    
    /** URL for the image **/
    String url;
    
    /**
     * url is what BitmapLoadTask loads from. listener is notified only on success.
     */
    public ImageRequest( ImageKey key, String url, ImageLoadListener listener )
    {
        this.key =  key;
        this.url = url;
        this.listener = listener;
    }
}
