/*
 * Collects feedback text plus phone and email fields and sends them on a background thread. The
 * send button starts disabled, and FeedbackTextWatcher, given this activity, watches the content
 * field. On send, with network, a FeedbackSubmitRunnable receives this activity and runs on a new
 * thread; a toast then confirms, and the screen finishes without waiting for that thread.
 */
package com.talletia.clouddisk.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talletia.clouddisk.app.R;
import com.talletia.clouddisk.util.CloudDiskUtils;

/**
 * feedback
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;
    EditText contentEdit;
    EditText phoneEdit;
    EditText emailEdit;
    Button sendButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_activity_layout);
        backButton = (ImageView) findViewById(R.id.back);

        contentEdit = (EditText) findViewById(R.id.content);
        phoneEdit = (EditText) findViewById(R.id.phone);
        emailEdit = (EditText) findViewById(R.id.email);

        sendButton = (Button) findViewById(R.id.send);
        // Starts both unclickable and disabled; the watcher on the content field is the only hook
        // attached that could change this.
        sendButton.setClickable(false);
        sendButton.setEnabled(false);

        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        contentEdit.addTextChangedListener(new FeedbackTextWatcher(this));
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
            finish();
            break;
            case R.id.send:
            // Without network the tap does nothing: no toast, and the screen stays open.
            if (CloudDiskUtils.isNetworkConnected()) {
                new Thread(new FeedbackSubmitRunnable(this)).start();
                Toast.makeText(this, getResources().getString(R.string.send_feedback), Toast.LENGTH_LONG).show();
                finish();
            }
            break;
            default:
            break;
        }
    }

}
