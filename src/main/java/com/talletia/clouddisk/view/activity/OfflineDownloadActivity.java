/*
 * Starts an offline download from a URL that is either typed in or scanned with the zxing
 * CaptureActivity. Both sources end in UrlDownloadStarter, which receives this activity. Request
 * code 13 links the scanner launch in onClick to its result in onActivityResult. A scanned URL
 * closes the screen once the download starts, while a typed one leaves it open.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.client.android.CaptureActivity;
import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.service.task.UrlDownloadStarter;

public class OfflineDownloadActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private Button leftButton;
    private Button rightButton;
    private Button scanButton;
    private EditText urlEditText;

    private void startOfflineDownload(String url) {
        new UrlDownloadStarter(this).startDownload(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 13:
                        if (data != null) {
                            Bundle bundle = data.getExtras();
                            // The scanned text is read from the "scan_result" extra and passed on
                            // as the URL unchanged.
                            String scanUrl = bundle.getString("scan_result");
                            startOfflineDownload(scanUrl);
                            finish();
                        }
                        break;
                    default:
                }

                break;
            default:
                Log.d("OfflineDownloadActivity", "Unknown Activity Result : " + resultCode);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rightButton:
                String url = urlEditText.getText().toString();
                // The field text is passed as is, even when it is empty, and the screen stays open
                // afterwards.
                startOfflineDownload(url);
                break;
            case R.id.leftButton:
            case R.id.back:
                finish();
                break;
            case R.id.scan_button:
                Intent intent = new Intent();
                intent.setClass(OfflineDownloadActivity.this, CaptureActivity.class);
                // 13 must match the case in onActivityResult, or the scan result will be ignored.
                startActivityForResult(intent, 13);
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offline_download_activity);
        backButton = (ImageView)findViewById(R.id.back);
        leftButton = (Button)findViewById(R.id.leftButton);
        rightButton = (Button)findViewById(R.id.rightButton);
        urlEditText = (EditText)findViewById(R.id.offline_download_url);
        scanButton = (Button)findViewById(R.id.scan_button);
        backButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }
}
