package com.talletia.backup.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

public final class BackupDatabase
{
  SQLiteDatabase database;

  public BackupDatabase(String paramString)
  {
    this.database = SQLiteDatabase.openOrCreateDatabase(paramString, null);
  }

  public static void createTable(SQLiteDatabase paramSQLiteDatabase, String paramString, ArrayList paramArrayList)
  {
    StringBuilder localStringBuilder = new StringBuilder().append("CREATE TABLE IF NOT EXISTS ").append(paramString).append("(").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
    int i = paramArrayList.size();
    for (int j = 0; j < i; j++)
    {
      ColumnDef localColumnDef = (ColumnDef)paramArrayList.get(j);
      localStringBuilder.append(localColumnDef.name).append(" ").append(localColumnDef.type);
      if (j != i - 1)
        localStringBuilder.append(",");
      localStringBuilder.append(" ");
    }
    localStringBuilder.append(")");
    try
    {
      paramSQLiteDatabase.execSQL(localStringBuilder.toString());
    }
    catch (Exception localException)
    {
      Log.v("YMDB", localException.toString());
    }
  }
}
