/*
 * Click handler for the guide's start button that calls goToLogin on the activity given at
 * construction.
 */
package com.talletia.clouddisk.view.activity;

import android.view.View;

final class UserGuideStartListener implements View.OnClickListener {

    final UserGuidlineActivity activity;

    UserGuideStartListener(UserGuidlineActivity ac) {
        activity = ac;
    }

    @Override
    public final void onClick(View v) {
        activity.goToLogin();
    }

}
