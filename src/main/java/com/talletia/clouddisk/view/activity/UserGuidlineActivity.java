/*
 * First-run guide: onCreate inflates three page layouts, hands them to a ViewPager through
 * UserGuidePagerAdapter, and wires the button on the third page to goToLogin. goToLogin, also
 * reached from the back key, opens the login screen with this activity's intent extras and then
 * finishes the guide.
 */
package com.talletia.clouddisk.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.talletia.clouddisk.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面用途:新用户引导
 */
public class UserGuidlineActivity extends BaseActivity {

    /**
     * 引导页面列表
     */
    private List pages = new ArrayList();

    private ViewPager viewPager;

    // 立即体验按钮
    private Button startButton;

    // 前进到登陆页面
    final void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        // The extras this screen was started with are copied onto the new intent, so whatever the
        // caller passed reaches the login screen.
        intent.putExtras(this.getIntent());
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_guid_line);
        LayoutInflater inflater = this.getLayoutInflater();
        View firstPage = inflater.inflate(R.layout.user_guid_line_first, null);
        // Pages are added in display order; the pager shows list index 0 first.
        pages.add(firstPage);
        View secondPage = inflater.inflate(R.layout.user_guid_line_second, null);
        pages.add(secondPage);
        View thirdPage = inflater.inflate(R.layout.user_guid_line_third, null);
        pages.add(thirdPage);
        // The start button is in the third page's layout, so it is looked up in that inflated view
        // rather than in the activity layout.
        startButton = (Button) thirdPage.findViewById(R.id.start_button);
        viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        viewPager.setAdapter(new UserGuidePagerAdapter(this, pages));
        startButton.setOnClickListener(new UserGuideStartListener(this));
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves for the login screen and returns false; every other key gets the default
        // handling.
        boolean returnCode = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToLogin();
        } else {
            returnCode = super.onKeyDown(keyCode, event);
        }
        return returnCode;
    }
}
