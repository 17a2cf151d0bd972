package com.talletia.clouddisk.data;

import java.io.Serializable;

public final class TaskRecord
  implements Serializable
{
  public String url;
  public int status;
  public String remoteId;
  public boolean pinned;
  public String localPath;
}
