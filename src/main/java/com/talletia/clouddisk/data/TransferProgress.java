package com.talletia.clouddisk.data;

public final class TransferProgress
{
  /**
   * Bytes moved so far, out of bytesTotal.
   */
  public long bytesDone;
  public long bytesTotal;
}
