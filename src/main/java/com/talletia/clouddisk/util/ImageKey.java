/*
 * Identifies an image slot by list position and parent view. It is the key of
 * ImageLoader.pendingRequests, so a new request for the same slot replaces the older one.
 */
package com.talletia.clouddisk.util;

import android.view.View;

public final class ImageKey
{
    /** Position in list **/
    int position;

    /** Parent view **/
    View view;

    public ImageKey(int position, View view) {
        super();
        this.position = position;
        this.view = view;
    }

    public boolean equals(Object obj) 
    {
        if (this == obj)
            return true;
                
        if (obj == null)
            return false;
                
        if (getClass() != obj.getClass())
            return false;
                
        ImageKey other = (ImageKey) obj;
        
        // Views are compared with equals, and two null views count as equal.
        if (position != other.position)
            return false;
        
        if (view == null) 
        {
            if (other.view != null)
                return false;
        } 
        else if (!view.equals(other.view))
            return false;
        
        return true;        
    }


    @Override
    public int hashCode() 
    {
        final int prime = 31;
        
        int result = 1;
        // A 31-based hash that agrees with equals; position 3 with a null view gives 31 * (31 + 3)
        // = 1054.
        result = prime * result + position;
        result = prime * result + ((view == null) ? 0 : view.hashCode());
        
        return result;
    }
}
