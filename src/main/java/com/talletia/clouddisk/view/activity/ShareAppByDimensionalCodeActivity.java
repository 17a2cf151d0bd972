/*
 * Builds a QR code for the app's download address with ZXing, draws the app icon in its centre,
 * shows it, and lets the user share it as an image. onCreate creates the bitmap once and keeps it
 * in qrBitmap. shareQrCode, run from the send button's listener, writes that bitmap as a PNG into
 * the download directory and sends a file URI for that same path through a chooser. If the bitmap
 * is not set, the share shows a wait toast instead.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.common.BitMatrix;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.application.ZteCloudDiskApplication;
import com.talletia.clouddisk.data.AppPreferences;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 扫码下载方式，将应用的下载链接制作为二维码图片，保存此二维码图片后可以共享给好友
 */
public class ShareAppByDimensionalCodeActivity extends BaseActivity {

    Bitmap qrBitmap;

    private ImageView qrView;

    private Button sendButton;

    private ImageView backButton;

    /**
     * Appended to the download directory, so it begins with a slash; the same path is used for
     * writing the file and for the shared URI.
     */
    private final String fileName = "/twoDimCode.png";

    /**
     * Requested size passed to the encoder; the pixel loop reads the matrix's own width and height
     * rather than these values.
     */
    private final int qrWidth = 300;

    private final int qrHeight = 300;

    // 保存二维码图片并分享
    void shareQrCode() {
        if (qrBitmap != null) {
            File file = new File(AppPreferences.getDownloadDir() + fileName);
            // Any earlier file is deleted first so the new PNG replaces it.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream stream = null;
            try {
                file.createNewFile();
                stream = new FileOutputStream(file);
                // PNG is lossless, so the quality value of 100 does not change the output.
                qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    try {
                        stream.flush();
                        stream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra("isLinkShare", true);
            intent.setType("image/*");
            // The URI is built from the same directory and file name written above.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + AppPreferences.getDownloadDir() + fileName));
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.findGoodScanAndInstall));
            startActivity(Intent.createChooser(intent, null));
        } else {
            Toast.makeText(ZteCloudDiskApplication.getInstance(),
                    getResources().getString(R.string.getingSecondDimCodeWait), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_app_by_dimensional_code_activity);
        qrView = (ImageView) findViewById(R.id.show_two_dim_code_pic);
        sendButton = (Button) findViewById(R.id.send_button);
        backButton = (ImageView) findViewById(R.id.back);
        sendButton.setOnClickListener(new ShareQrCodeClickListener(this));
        backButton.setOnClickListener(new ShareAppFinishListener(this));
        try {
            BitMatrix byteMatrix = new com.google.zxing.MultiFormatWriter().encode("http://download.example/appupgrade/pmd?name=ZCloudDisk",
                    com.google.zxing.BarcodeFormat.QR_CODE, qrWidth, qrHeight);
            int w = byteMatrix.getWidth();
            int h = byteMatrix.getHeight();
            // One ARGB value per module in row-major order, at index y * w + x.
            int[] data = new int[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (byteMatrix.get(x, y)) {
                        // Set modules become opaque black and unset modules opaque white.
                        data[y * w + x] = 0xff000000;
                    } else {
                        data[y * w + x] = 0xffffffff;
                    }
                }

            }
            qrBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // The stride is w because each row of data holds exactly w pixels.
            qrBitmap.setPixels(data, 0, w, 0, 0, w, h);
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }
        // If encoding threw an exception, qrBitmap is null here, and the centering below fails on it.
        qrView.setImageBitmap(qrBitmap);
        // 在二维码中央绘制应用图标
        Bitmap icon = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.small_clouddisk));
        int iconWidth = icon.getWidth();
        int iconHeight = icon.getHeight();
        // Centers the icon in the code's bitmap, whatever size the matrix came out at.
        int left = (qrBitmap.getWidth() - iconWidth) / 2;
        int top = (qrBitmap.getHeight() - iconHeight) / 2;
        Rect dst = new Rect(left, top, left + iconWidth, top + iconHeight);
        // The icon is drawn into qrBitmap itself, the same object set on qrView and later written
        // by shareQrCode, so it becomes part of the shared image.
        new Canvas(qrBitmap).drawBitmap(icon, new Rect(0, 0, iconWidth, iconHeight), dst, null);
    }

}
