/*
 * Share menu screen with two ways to pass the app on: a plain-text share of the download address,
 * built in shareLink, and a move to the QR code screen. Each row gets its own listener class
 * holding this activity, and the back icon closes the screen.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.clouddisk.app.R;

/**
 * 分享页面
 */
public class ShareCloudDiskActivity extends BaseActivity {

    private ImageView backButton;

    private TextView shareAddressView;

    private TextView twoDimCodeView;

    // 分享下载地址
    void shareLink() {
        // The chooser lists apps that accept plain text; the message is the localized share text,
        // a space, then the download address.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra("isLinkShare", true);
        intent.setType("text/plain");
        intent.putExtra("isLinkShare", true);
        intent.putExtra(Intent.EXTRA_TEXT, String.format("%s %s",
                getResources().getString(R.string.shareDownloadInatall),
                "http://download.example/appupgrade/pmd?name=ZCloudDisk"));
        startActivity(Intent.createChooser(intent, null));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_cloud_disk);
        backButton = (ImageView) findViewById(R.id.back);
        shareAddressView = (TextView) findViewById(R.id.share_address_to_friend);
        twoDimCodeView = (TextView) findViewById(R.id.two_dim_code_to_friend);
        shareAddressView.setOnClickListener(new ShareDiskClickListener(this));
        twoDimCodeView.setOnClickListener(new ShareAppStartListener(this));
        backButton.setOnClickListener(new ShareCloudDiskFinishListener(this));
    }
}
