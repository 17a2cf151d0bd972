package com.talletia.backup.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public final class ProviderReader
{
  private Context context = null;
  private Uri uri = null;

  public ProviderReader(Context context, Uri uri)
  {
    this.context = context;
    this.uri = uri;
  }

  /**
   * False when a row with this title and deleted = 0 already exists; values is then cleared. A
   * query failure counts as unique.
   */
  private boolean isTitleUnique(String title, ContentValues values)
  {
    Cursor localCursor = null;
    String[] arrayOfString = new String[1];
    arrayOfString[0] = "_id";
    try
    {
      localCursor = context.getContentResolver().query(this.uri, arrayOfString, " title = ?  and " + "deleted" + " = 0 ", new String[] { title }, null);
      if ((localCursor != null) && (localCursor.getCount() > 0))
      {
        values.clear();
        return false;
      }
      return true;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localCursor != null)
        localCursor.close();
    }
    return true;
  }

  /**
   * Gives -1 on failure, including a null cursor, whose moveToFirst throws. Gives 0 when there are
   * no rows.
   */
  public final long countRows(String selection)
  {
    Cursor cursor = null;
    long l = 0L;
    try
    {
      cursor = context.getContentResolver().query(this.uri, null, selection, null, null);
      if (cursor.moveToFirst())
        l = cursor.getCount();
    }
    catch (Exception localException)
    {
      l = -1L;
    }
    finally
    {
      if (cursor != null)
        cursor.close();
	}
    return l;
  }

  /**
   * _id is left out so the target assigns new ids. Image columns are read as blobs and omitted
   * when null; all others are read as strings.
   */
  public final ContentValues readRow(Cursor paramCursor, boolean forBackup)
  {
    ContentValues localContentValues = new ContentValues();
    int i = paramCursor.getColumnCount();
    for (int j = 0; j < i; j++)
    {
      String tmp = paramCursor.getColumnName(j);
      if (tmp.equals("_id"))
      	continue;
      if ((tmp.equals("icon")) || (tmp.equals("favicon")) || (tmp.equals("thumbnail")) || (tmp.equals("touch_icon")))
      {
    	  byte[] imgBytes = paramCursor.getBlob(j);
        if (imgBytes != null)
          localContentValues.put(tmp, imgBytes);
        continue;
      }

      String parent;
      // Only providers whose URI contains "ume.browser" get parent and folder handling.
      if (this.uri.toString().contains("ume.browser"))
      {
    	  parent = null;
          if (tmp.equals("parent"))
          {
        	  parent = paramCursor.getString(j);
    		  // An empty parent or "1" is kept as it is, without mapping.
    		  if ((TextUtils.isEmpty(parent)) || (parent.equals("1")))
      	        {
      		    localContentValues.put(tmp, paramCursor.getString(j));
      	      }
      	    else if (forBackup)
      	      {
      	        // backup: store the parent folder's title instead of its id
      	        Cursor titleCursor = null;
      	        String[] arrayOfString2 = new String[1];
      	        arrayOfString2[0] = "title";
      	        try
      	        {
      	          // If no row has this id, parent is left out of the values.
      	          titleCursor = context.getContentResolver().query(this.uri, arrayOfString2, " _id = ? ", new String[] { parent }, null);
      	          if ((titleCursor != null) && (titleCursor.getCount() > 0))
      	          {
      	            titleCursor.moveToFirst();
      	            localContentValues.put("parent", titleCursor.getString(0));
      	          }
      	        }
      	        catch (Exception localException2)
      	        {
      	          localException2.printStackTrace();
      	        }
      	        finally
      	        {
      	          if (titleCursor != null)
      	            titleCursor.close();
    	        }
    	    }
    	    else
    	      {
    	        // restore: map the stored parent title back to the folder's id
    	        Cursor idCursor = null;
    	        String[] arrayOfString1 = new String[1];
    	        arrayOfString1[0] = "_id";
    	        try
    	        {
    	          // When several folders share the title, the first match's id is used.
    	          idCursor = context.getContentResolver().query(this.uri, arrayOfString1, " title= ? ", new String[] { parent }, null);
    	          if ((idCursor != null) && (idCursor.getCount() > 0))
    	          {
    	            idCursor.moveToFirst();
    	            localContentValues.put("parent", Long.valueOf(idCursor.getLong(0)));
    	          }
    	        }
    	        catch (Exception localException1)
    	        {
    	          localException1.printStackTrace();
    	        }
    	        finally
    	        {
    	          if (idCursor != null)
    	            idCursor.close();
    	        }
    	    }
    	}
    	else if ((forBackup) || (!tmp.equals("folder")))	
    		localContentValues.put(tmp, paramCursor.getString(j));
    	
        else 
        {
      	  int 
      	  k = paramCursor.getInt(j);
      	  // On restore, a folder row (folder nonzero) whose title is already taken ends the loop
      	  // with values cleared, so an empty set is returned.
      	  if ((k == 0) || (isTitleUnique(paramCursor.getString(paramCursor.getColumnIndex("title")), localContentValues))) 
          {
            localContentValues.put(tmp, Integer.valueOf(k));
          }
          else
          {
        	break;
          }
    	}    	
      }      
      else
    	  {
    	    localContentValues.put(tmp, paramCursor.getString(j));
    	  }
      }
    return localContentValues;
  }

  /**
   * Reads only the listed columns, in cursor order, as strings or blobs, with no parent or folder
   * mapping. null falls back to readRow in restore mode.
   */
  public final ContentValues readColumns(Cursor paramCursor, String[] columns)
  {
    if (columns == null)
    	return readRow(paramCursor, false);
    
    ContentValues values = new ContentValues();
    int i = paramCursor.getColumnCount();
    for (int j = 0; j < i; j++)
    {
	  String tmp = paramCursor.getColumnName(j);

      int k = columns.length;

      for (int m = 0; m < k; m++)
      {
        if (!tmp.equals(columns[m]))
          continue;
        if ((tmp.equals("icon")) || (tmp.equals("favicon")) || (tmp.equals("thumbnail")) || (tmp.equals("touch_icon")))
        {
          byte[] imgBytes = paramCursor.getBlob(j);
          if (imgBytes != null)
            values.put(tmp, imgBytes);

          break;
        }
        values.put(tmp, paramCursor.getString(j));
          break;
        }
    }
    return values;
  }

  public final Cursor query(String selection, String[] projection)
  {
    try
    {
    	return context.getContentResolver().query(this.uri, projection, selection, null, null);
    }
    catch (Exception localException)
    {
        // Resolver exceptions reach the caller; backupTable turns them into 8194.
        throw localException;
    }
  }
}
