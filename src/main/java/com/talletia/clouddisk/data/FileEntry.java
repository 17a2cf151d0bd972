/*
 * Serializable holder for one file's path, name and size, with plain accessors and no checks. The
 * fields stay null or 0 until they are set.
 */
package com.talletia.clouddisk.data;

import java.io.Serializable;

public final class FileEntry
  implements Serializable
{
  private String path;
  private String name;
  private long size;

  public final String getPath()
  {
    return this.path;
  }

  public final void setSize(long size)
  {
    this.size = size;
  }

  public final void setPath(String path)
  {
    this.path = path;
  }

  public final String getName()
  {
    return this.name;
  }

  public final void setName(String name)
  {
    this.name = name;
  }

  public final long getSize()
  {
    return this.size;
  }
}
