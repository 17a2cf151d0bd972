package com.talletia.backup.model;

import android.graphics.drawable.Drawable;

/**
 * Info model of an item in the backup and restore lists.
 */
public final class ItemInfo
{
    /**
     * item selected in list.
     */
    private boolean checked = false;
    
    /**
     * summary of item.
     */
    private String summary = null;
    
    /**
     * backup or restore path
     */
    private String path = null;
    
    /**
     * progress of item.
     */
    private float progress = 0.0f;
    
    /**
     * icon of item.
     */
    private Drawable icon = null;
    
    /**
     * number of records.
     */
    private int count = 0;
    
    /**
     * Title of item.
     */
    private String title = null;
    
    /**
     * check box visible or not
     */
    private boolean visible = false;
    
    /**
     *  Get item title
     * @return Title of item
     */
    public final String getTitle()
    {
        // Null until setTitle is called.
        return title;
    }
    
    /**
     *  Set backup/restore record number of item.
     * @param count the records number.
     */
    public final void setCount(int count)
    {
        // Stored without validation; negative values are accepted.
        this.count = count;
    }
    
    /**
     *  Set icon.
     * @param icon Drawable.
     */
    public final void setIcon(Drawable icon)
    {
        this.icon = icon;
    }
    
    /**
     *  Set title for item.
     * @param title title of item
     */
    public final void setTitle(String title)
    {
        this.title = title;
    }
    
    /**
     *  Get backup or restore path of item.
     * @return path of item.
     */
    public final String getPath()
    {
        return path;
    }
    
    /**
     *  Set backup path
     * @param path backup or restore path
     */
    public final void setPath(String path)
    {
        this.path = path;
    }
    
    /**
     *  Get item icon.
     * @return icon drawable.
     */
    public final Drawable getIcon()
    {
        return icon;
    }

}
