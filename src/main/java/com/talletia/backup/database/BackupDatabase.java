package com.talletia.backup.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public final class BackupDatabase
{
  SQLiteDatabase database;

  public BackupDatabase(String path)
  {
    this.database = SQLiteDatabase.openOrCreateDatabase(path, null);
  }

  public static void createTable(SQLiteDatabase db, String tableName, ArrayList columns)
  {
    // Every backup table gets its own autoincrement _id, so callers must leave _id out of columns.
    StringBuilder localStringBuilder = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(tableName).append("(").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
    int i = columns.size();
    for (int j = 0; j < i; j++)
    {
      ColumnDef localColumnDef = (ColumnDef)columns.get(j);
      localStringBuilder.append(localColumnDef.name).append(" ").append(localColumnDef.type);
      // Commas go only between columns: two defs give "..., a TEXT, b BLOB )".
      if (j != i - 1)
        localStringBuilder.append(",");
      localStringBuilder.append(" ");
    }
    localStringBuilder.append(")");
    try
    {
      db.execSQL(localStringBuilder.toString());
    }
    catch (Exception localException)
    {
      // A failed CREATE is only logged; the caller is not told and goes on to insert.
      Log.v("YMDB", localException.toString());
    }
  }
}
