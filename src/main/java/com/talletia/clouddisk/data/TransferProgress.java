package com.talletia.clouddisk.data;

public final class TransferProgress
{
  /**
   * The cloud quota: the total space and the used space, in bytes.
   */
  public long totalSpace;
  public long usedSpace;
}
