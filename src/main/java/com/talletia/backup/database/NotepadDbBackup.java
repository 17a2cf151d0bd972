package com.talletia.backup.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.talletia.backup.composer.BackupComposer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class NotepadDbBackup extends DbBackupTask
{
  public NotepadDbBackup(BackupComposer paramBackupComposer)
  {
    super(paramBackupComposer);
    this.logTag = "NotepadDBBackup";
  }

  public final ContentValues transformValues(Context paramContext, ContentValues paramContentValues)
  {
    return paramContentValues;
  }

  public final Uri getContentUri()
  {
    return Uri.parse("content://talletia.com.cn.provider.NotePad/notes");
  }

  public final void prepareDatabase(BackupDatabase paramBackupDatabase)
  {
  }

  public final String getTableName()
  {
    return "notes";
  }

  public final String getDbFileName()
  {
    return "note.db";
  }

  public final String getSelection()
  {
    return null;
  }

  /**
   * A restored note counts as a duplicate only when both title and note match an existing row.
   */
  public final List getKeyColumns()
  {
    ArrayList keyColumns = new ArrayList();
    keyColumns.add("title");
    keyColumns.add("note");
    return keyColumns;
  }

  /**
   * null makes restore read every column even when the stored version differs.
   */
  public final String[] getRestoreColumns()
  {
    return null;
  }

  /**
   * Size of the notepad app's own database file, or 0 when the provider has no rows. File.length
   * gives 0 for a missing file.
   */
  public final long getDataSize()
  {
    File notepadDb = null;;
    long l = 0L;
    if (getProviderRowCount() > 0L)
    {
      notepadDb = new File("/data/data/talletia.com.cn.notepad/databases/note_pad.db");
      l = notepadDb.length();
    }
    return l;
  }

  public final int getDbVersion()
  {
    return 0;
  }

  public final String[] getProjection()
  {
    return null;
  }
}
