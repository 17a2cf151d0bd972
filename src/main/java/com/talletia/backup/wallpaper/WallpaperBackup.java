/*
 * Saves the current static wallpaper as a PNG into a backup task's directory, and restores a
 * wallpaper image from it. The task supplies the Context, the directory path and a cancel flag
 * that is polled between steps. Each method reports its outcome as one of the integer codes listed
 * on the class rather than throwing. restoreWallpaper also marks the task's item as done.
 */
package com.talletia.backup.wallpaper;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.talletia.backup.composer.BackupComposer;

// Result codes: 8193 success, 8194 failure, 8195 cancelled, 8197 nothing to restore.
public final class WallpaperBackup {
    private Context context;

    private BackupComposer task = null;

    public WallpaperBackup(BackupComposer task) {
        super();
        this.task = task;
        this.context = task.getContext();
    }

    /**
     * Returns null for a missing file, for an image decodeFile cannot read, or when decoding runs
     * out of memory.
     */
    private static Bitmap loadBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }

        try {
            return BitmapFactory.decodeFile(file.getPath());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The guard lets the same bitmap be passed twice without recycling it a second time.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            bitmap.recycle();
        }
    }

    public int backupWallpaper() {
        // getBackupDir must end with a separator; "/sdcard/bk/" gives "/sdcard/bk/wallpaper.png".
        String path = task.getBackupDir() + "wallpaper.png";

        if (task.isCancelled()) {
            return 8195;
        }

        FileOutputStream fos = null;

        try {

            Bitmap backupBitmap = null;
            // With a live wallpaper set, nothing is written and the method still returns 8193.
            if (isWallpaperDefault()) {
                WallpaperManager wm = WallpaperManager.getInstance(context);
                Drawable drawable = wm.getDrawable();
                // A drawable that is not a BitmapDrawable throws ClassCastException, which the
                // catch below turns into 8194.
                backupBitmap = ((BitmapDrawable) drawable).getBitmap();

                File f = new File(path);
                fos = new FileOutputStream(f);

                // Cancellation is checked before opening, before compressing and before flushing,
                // so a long step is never started after a cancel.
                if (task.isCancelled()) {
                    return 8195;
                }

                // PNG is lossless, so the quality of 100 is ignored by the compressor.
                backupBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);

                if (task.isCancelled()) {
                    return 8195;
                }

                fos.flush();
            }
        } catch (Exception e) {
            Log.e("WallpaperBackup", "backupWallpapers copy Image failed "
                    + e.getMessage());
            return 8194;

        } finally {
            // Closes the stream on every exit, including the cancel returns inside the try.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }

        return 8193;
    }

    /**
     * A null Context gives false; otherwise true only when no live wallpaper is set.
     */
    public boolean isWallpaperDefault() {
        if (null == context) {
            return false;
        }

        WallpaperManager wallpaperManager = WallpaperManager
                .getInstance(context);
        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

        // no live wallpaper is set
        return (null == wallpaperInfo) ? true : false;
    }

    public long getWallpaperSize() {
        Bitmap curbtm = null;

        WallpaperManager manager = WallpaperManager.getInstance(context);
        Drawable drawable = manager.getDrawable();
        curbtm = ((BitmapDrawable) drawable).getBitmap();

        // The result is a pixel count, not bytes: 1080 by 1920 gives 2073600, computed as an int
        // and then widened to long.
        return curbtm.getHeight() * curbtm.getWidth();
    }

    public int restoreWallpaper() {
        String retpath = task.getBackupDir() + "wallpaper";

        File dir = new File(task.getBackupDir());
        // listFiles returns null when the directory does not exist or is not a directory, which is
        // reported as nothing to restore.
        if (null == dir.listFiles()) {
            return 8197;
        }

        Bitmap bmpResult = null;
        File file = null;
        try {
            String path = retpath + ".png";
            String jpegpath = retpath + ".jpg";
            // The PNG is preferred; the JPEG is used only when no PNG exists, and when neither
            // exists the method returns 8194 after the cancel check.
            if (!(new File(path)).exists()) {
                if ((new File(jpegpath)).exists())
                    path = jpegpath;
                else
                    path = null;
            }

            if (task.isCancelled()) {
                return 8195;
            }

            if (path == null) {
                return 8194;
            }

            file = new File(path);
            WallpaperManager wm = WallpaperManager.getInstance(context);
            bmpResult = loadBitmap(file);

            if (bmpResult == null) {
                return 8194;
            }

            if (task.isCancelled()) {
                return 8195;
            }
            // The item is counted as done before setBitmap, so it counts even if setBitmap then
            // throws.
            task.notifyItemDone();
            wm.setBitmap(bmpResult);
        } catch (Exception e) {
            Log.d("WallpaperBackup", "backupWallpapers failed " + e.getMessage());
            return 8194;
        } finally {
            // The decoded bitmap is recycled after setBitmap on every path, including failure and
            // cancel.
            if (bmpResult != null) {
                recycleBitmap(bmpResult);
            }
        }

        return 8193;
    }
}
