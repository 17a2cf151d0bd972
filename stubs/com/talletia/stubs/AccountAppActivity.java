// Stands in for the account app's login and account screens (AccountApp hands out their intents):
// the login screen signs the user in and returns add_account_result = 0; the account screen shows
// the signed-in account's name.
package com.talletia.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public final class AccountAppActivity extends Activity {
    static final String LOGIN = "org.zx.AuthComp.LOGIN";
    static final String ACCOUNT = "org.zx.AuthComp.ACCOUNT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LOGIN.equals(getIntent().getAction())) {
            AccountApp.signIn(this);
            setResult(RESULT_OK, new Intent().putExtra("add_account_result", 0));
            finish();
            return;
        }
        TextView name = new TextView(this);
        name.setText(AccountApp.account(this) != null ? AccountApp.NAME : "");
        setContentView(name);
    }
}
