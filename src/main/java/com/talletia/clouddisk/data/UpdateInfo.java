/*
 * Serializable holder for an update check's answer, as UpdateCallback receives it.
 */
package com.talletia.clouddisk.data;

import java.io.Serializable;

public final class UpdateInfo
  implements Serializable
{
  public String url;
  public int versionCode;
  public String summary;
  public boolean hasUpdate;
  public String shortUrl;
}
