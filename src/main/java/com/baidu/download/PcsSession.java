/*
 * Lazily created, process-wide holder of the access token, user name and Context that TaskManager
 * fills during initialize and clears during destroy. Empty strings and a null context are its
 * defaults, and TaskManager reads them as a sign that no session is active.
 */
package com.baidu.download;

import android.content.Context;

public final class PcsSession
{
  private static PcsSession instance = null;
  private String accessToken = "";
  private String userName = "";
  private Context context = null;

  public static PcsSession getInstance() {
    if (null == instance) {
      instance = new PcsSession();
    }
    return instance;
  }

  final void setContext(Context context) {
    this.context = context;
  }

  final void setUserName(String userName) {
    this.userName = userName;
  }

  /**
   * Clears both the static reference and this object's fields, so callers still holding the old
   * object see empty values, and the next getInstance builds a fresh one.
   */
  public final void reset() {
    instance = null;
    this.accessToken = "";
    this.userName = "";
    this.context = null;
  }

  final void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public final String getUserName() {
    return this.userName;
  }

  public final String getAccessToken() {
    return this.accessToken;
  }

  public final Context getContext() {
    return this.context;
  }
}
