/*
 * Mutable account record, loaded by AccountDao.queryAccount and cached by the application.
 */
package com.talletia.clouddisk.data;

public final class CloudConfig
{
  public String accessToken;
  public String userId;
  public String userName;
  public String emailName;
  public String nickname;
  public String zteToken;
}
