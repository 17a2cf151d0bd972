// Stands in for the account app org.zx.AuthComp: the binder of its bound service
// (auth.remote.api.AuthService, action org.zx.AuthComp.IMyService) gives the signed-in user, the
// user's photo and the intents of its login and account screens (AccountAppActivity). The user is
// signed in while an account of type org.zx.authenticator.ztecloud is in AccountManager: the login
// screen adds it, and removeAccount drops it and sends zte_account_removed, as signing out in the
// account app does.
package com.talletia.stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import auth.remote.api.AuthServiceStub;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountApp extends AuthServiceStub {
    public static final String PACKAGE = "org.zx.AuthComp";
    public static final String ACCOUNT_TYPE = "org.zx.authenticator.ztecloud";
    /** The user its login screen signs in: account name (e-mail), uid, token, mobile, nickname. */
    public static final String NAME = "stub.user@example.com";
    public static final String UID = "20001";
    public static final String TOKEN = "stub-account-token";
    public static final String MOBILE = "13800000000";
    public static final String NICKNAME = "Stub User";

    private final Context context;

    public AccountApp(Context context) {
        this.context = context;
    }

    static Account account(Context context) {
        Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    /** Signs the user in, as the login screen does. */
    public static void signIn(Context context) {
        AccountManager.get(context).addAccountExplicitly(new Account(NAME, ACCOUNT_TYPE), null, null);
    }

    /** Signs the user out and tells the apps that the account is gone. */
    public static void removeAccount(Context context) {
        AccountManager.get(context).removeAccountExplicitly(account(context));
        context.sendBroadcast(new Intent("zte_account_removed"));
    }

    @Override
    public String getUserInfo() {
        try {
            JSONObject user = new JSONObject();
            if (account(context) != null)
                user.put("uid", UID).put("token", TOKEN).put("mobile", MOBILE).put("email", NAME)
                        .put("nickname", NICKNAME);
            return user.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Bitmap getAvatar() {
        Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xff3a7bd5);
        return photo;
    }

    @Override
    public Bundle getLoginBundle() {
        return screen(AccountAppActivity.LOGIN);
    }

    @Override
    public Bundle getBindBundle() {
        return screen(AccountAppActivity.ACCOUNT);
    }

    private static Bundle screen(String action) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", new Intent(action).setClassName(PACKAGE, AccountAppActivity.class.getName()));
        return bundle;
    }
}
