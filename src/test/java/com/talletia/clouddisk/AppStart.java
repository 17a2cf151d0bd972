package com.talletia.clouddisk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.view.activity.framework.CloudDiskSlidingActivity;
import com.talletia.clouddisk.view.activity.framework.FileListFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false): the app from
 * its launcher activity to the main screen, AppHost doing the phone's part and the user's taps (the
 * disclaimer, the account app's login, the guide). It prints the folder the main screen shows and
 * the names listed there, and saves target/main-screen.png; where the flow stops elsewhere, it says
 * where and why, and the screenshot shows that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @BeforeClass
    public static void servers() throws Exception {
        AppHost.startServers();
    }

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        try {
            CloudDiskSlidingActivity main = AppHost.firstStart();
            FileListFragment files = (FileListFragment) main.getSupportFragmentManager().findFragmentById(R.id.middle_fragment);
            System.out.println("Main screen: folder " + files.getCurrentPath() + " (title \""
                    + AppHost.text(main.findViewById(R.id.current_dir)) + "\")");
            for (String name : AppHost.names(main))
                System.out.println("  " + name);
        } finally {
            // In finally, so a start that stops on another screen still leaves a picture of that
            // screen; the failure is still reported after it.
            screenshot(AppHost.current, "target/main-screen.png");
        }
    }

    private static void screenshot(Activity activity, String file) throws Exception {
        // No activity was current, as when the start failed before any screen came up, so there is
        // nothing to draw.
        if (activity == null)
            return;
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come out of this draw only because the class runs in native graphics mode.
        screen.draw(new Canvas(bitmap));
        // Makes target/ if it is missing, because FileOutputStream does not create folders.
        new File(file).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file);
    }
}
