/*
 * Click handler that closes the service agreement detail screen: it keeps the activity given at
 * construction and calls finish on it when the bound view is clicked.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

/**
 * 此类的用途，点击返回按钮，退出百度用户协议详情页面
 */
final class BaiduAgreementFinishListener implements View.OnClickListener {

    final BaiduServiceAgreementActivity activity;

    /**
     * 此类的用途，点击返回按钮，退出百度用户协议详情页面
     */
    BaiduAgreementFinishListener(BaiduServiceAgreementActivity ac) {
        activity = ac;
    }

    /*
     * 此类的用途，点击返回按钮，退出百度用户协议详情页面
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public final void onClick(View v) {
        activity.finish();
    }

}
