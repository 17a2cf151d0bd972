package com.talletia.clouddisk.util;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A simple utility class used to retain a fragment so that its list of
 * images are maintained across configuration changes.
 *
 */
public final class RetainFragment extends Fragment
{
    private Object retained;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Keeps this instance across activity recreation, so the retained object survives. This
        // applies only once the fragment is added to a FragmentManager.
        this.setRetainInstance(true);   
    }
    
    public void setRetained(Object retained)
    {
        this.retained = retained;
    }
    
    public Object getRetained()
    {
        return retained;
    }
}
