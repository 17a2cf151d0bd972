/*
 * Base for the screens here: each subclass that calls super registers itself with ActivityRegistry
 * in onCreate and unregisters in onDestroy, so the two calls stay paired per instance.
 */
package com.talletia.clouddisk.view.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talletia.clouddisk.util.ActivityRegistry;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityRegistry.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityRegistry.unregister(this);
    }
}
