/*
 * Shows the service agreement layout and hands its back button to a listener that receives this
 * activity.
 */
package com.talletia.clouddisk.view.activity;

import android.os.Bundle;

import com.talletia.clouddisk.app.R;

public class BaiduServiceAgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baidu_service_agreement_activity);
        findViewById(R.id.back_button).setOnClickListener(new BaiduAgreementFinishListener(this));
    }

}
