package com.talletia.clouddisk.data;

public final class CloudConfig
{
  public String secret;
  public String apiHost;
  public String uploadUrl;
  public String downloadUrl;
  public String token;
  public String appKey;
}
