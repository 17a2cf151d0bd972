/*
 * Reads MMS messages from the Android MMS content provider into public fields and writes those
 * fields back as a new MMS row. On the read path, listMessageIds fills an id list for a box URI,
 * getMessageId picks one, and loadMessage queries that row; readMessage then fills the header
 * fields and calls loadParts and loadAddresses. On the write path, restore first runs isDuplicate,
 * then inserts a temporary SMS to get a thread id, inserts the MMS row, calls insertAddresses and
 * insertParts, and deletes the temporary SMS. All state lives in the instance fields, so restore
 * writes whatever loadMessage or a caller last put there. Numeric provider codes for priority,
 * message type and report flags become names on read and are converted back on write, and dates
 * are kept as "yyyy/MM/dd HH:mm:ss" text in the default time zone.
 */
package com.talletia.backup.mms.message;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.talletia.backup.logging.BackupLog;
import com.talletia.backup.logging.BackupUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public final class MmsRestorer
{
  /**
   * Recipient addresses, meaning addr rows of type 151; addressCount gives how many entries are
   * valid, and the array stays null when there are none.
   */
  public String[] addresses;
  public int addressCount;
  /**
   * When non-null, counts and id lists are limited to messages having an addr row equal to this
   * value; when null, no address filter applies.
   */
  private String address = null;
  private int messageCount = 0;
  /**
   * Filled by listMessageIds, and only the first messageCount entries are meaningful; getMessageId
   * reads it by index.
   */
  private String[] messageIds = null;
  /**
   * The part arrays from here down are parallel and indexed by part position, with length
   * partCount; loadParts fills them and insertParts reads them back in the same order.
   */
  public String[] partCharsets;
  public String[] partContentDispositions;
  public String[] partContentIds;
  public String[] partContentLocations;
  public String[] partContentTypeParams;
  public String[] partContentTypeStarts;
  public String[] partContentTypes;
  public int partCount;
  /**
   * Base64 text of each part's binary content, or null when the part has no _data file;
   * insertParts writes it back only when it is non-null.
   */
  public String[] partData;
  public String[] partFileNames;
  public String[] partNames;
  public String[] partSequences;
  public String[] partTexts;
  private Context context;
  public String contentLength;
  public String contentType;
  /**
   * Date text in "yyyy/MM/dd HH:mm:ss", produced in readMessage from provider seconds and parsed
   * back to seconds in isDuplicate and restore.
   */
  public String date;
  public String deliveryReport;
  public String expiry;
  public String fromAddress;
  public String messageClass;
  public String messageSize;
  public String messageType;
  public String mmsId;
  public String mmsVersion;
  public String priority;
  public String readReport;
  public int readStatus;
  public String retrieveStatus;
  public String sender;
  public String subId;
  public String subject;
  public String subjectCharset;
  public String transactionId;
  /**
   * Set once by the constructor probes; they decide whether restore writes the sub_id and sim_id
   * columns.
   */
  public boolean useSimId;
  public boolean useSubId;
  /**
   * msg_box value written on restore; restore reads 1 as needing fromAddress and 2 or 3 as using
   * the first recipient for the temporary SMS.
   */
  public int messageBox;
  public int locked;
  
  /**
   * Probes the provider for the optional sub_id and sim_id columns before any restore, so that
   * restore never puts a column the provider rejects.
   */
  public MmsRestorer(Context context)
  {
    this.context = context;
    useSubId = canQueryMms("sub_id");
    useSimId = canQueryMms("sim_id");
  }
  
  /**
   * Sums, over every message row, the number of addr rows equal to address. A message with two
   * matching addr rows adds 2, so the result counts address rows, not messages. The method leaves
   * the cursor past its last row, and on an exception it returns the partial sum gathered so far.
   */
  private int countRecipients(Cursor messages)
  {
    Cursor addrCursor = null;
    int count = 0;
    try
    {
      if (messages.moveToFirst()) {
        do
        {
          String id = messages.getString(messages.getColumnIndex("_id"));
          Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
          String[] projection = null;
          String selection = "address = ?";
          // String.valueOf binds the filter as text for the selection argument.
          addrCursor = this.context.getContentResolver().query(addrUri, projection, selection, new String[] { String.valueOf(address) }, null);
          if (addrCursor != null)
          {
            count += addrCursor.getCount();
            // Each per-message cursor is closed as soon as it is counted; the finally block covers
            // the last one when an exception interrupts the loop.
            addrCursor.close();
          }
        } while (messages.moveToNext());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (addrCursor != null) {
        addrCursor.close();
      }
    }
    return count;
  }
  
  /**
   * Reads the part's whole content through the provider stream into memory in 256-byte chunks,
   * then stores it Base64-encoded in partData[index]. It returns true on reaching end of stream.
   * IOException propagates, so loadParts and readMessage then report failure.
   */
  private boolean loadPartData(int index, String partId) throws IOException
  {
    InputStream in = null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try
    {
      Uri partUri = Uri.parse("content://mms/part/" + partId);
      in = this.context.getContentResolver().openInputStream(partUri);
      int bufferLength = 256;
      byte[] buffer = new byte[bufferLength];
      for (;;)
      {
        int read = in.read(buffer);
        if (read != -1)
        {
          out.write(buffer, 0, read);
        }
        else
        {
          byte[] bytes = out.toByteArray();
          // Flag 0 is Base64.DEFAULT; writePartData decodes with the same flag, so the text
          // round-trips to the same bytes.
          partData[index] = ((bytes != null) ? Base64.encodeToString(bytes, 0) : null);
          return true;
        }
      }
    }
    finally
    {
      if (in != null) {
        in.close();
      }
      out.close();
    }
  }
  
  private boolean insertParts(Uri mmsUri) throws IOException
  {
    long mmsId = ContentUris.parseId(mmsUri);
    // With no parts there is nothing to insert, and the method counts that as success.
    if (partCount > 0) {
      try
      {
        for (int i = 0; i < partCount; i++)
        {
          ContentValues values = new ContentValues();
          values.put("seq", partSequences[i]);
          values.put("ct", partContentTypes[i]);
          values.put("name", partNames[i]);
          values.put("chset", partCharsets[i]);
          values.put("cd", partContentDispositions[i]);
          values.put("fn", partFileNames[i]);
          values.put("cid", partContentIds[i]);
          values.put("cl", partContentLocations[i]);
          values.put("ctt_s", partContentTypeStarts[i]);
          values.put("ctt_t", partContentTypeParams[i]);
          values.put("text", partTexts[i]);
          Uri temp = Uri.parse("content://mms/" + mmsId + "/part");
          Uri partUri = this.context.getContentResolver().insert(temp, values);
          if (partUri == null) {
            return false;
          }
          if (partData[i] != null) {
            writePartData(partUri, i);
          }
        }
        return true;
      }
      catch (SQLiteFullException e)
      {
        Log.d("MessageMms", e.getMessage());
        throw e;
      }
      catch (Exception e)
      {
        Log.d("MessageMms", e.getMessage());
        throw e;
      }
    }
    return true;
  }
  
  private boolean writePartData(Uri partUri, int index) throws IOException
  {
    OutputStream out = null;
    long partId = ContentUris.parseId(partUri);
    try
    {
      byte[] bytes = partData[index] == null ? null : Base64.decode(partData[index], 0);
      ByteArrayInputStream in = new ByteArrayInputStream(bytes);
      try
      {
        Uri temp = Uri.parse("content://mms/part/" + partId);
        out = this.context.getContentResolver().openOutputStream(temp);
        int bufferSize = 256;
        byte[] buffer = new byte[bufferSize];
        for (;;)
        {
          int len = in.read(buffer);
          if (len != -1) {
            out.write(buffer, 0, len);
          } else {
            return true;
          }
        }
      }
      finally
      {
        in.close();
        if (out != null) {
          out.close();
        }
      }
    }
    catch (SQLiteFullException e)
    {
      Log.d("MessageMms", e.getMessage());
      throw e;
    }
  }
  
  /**
   * Treats the current fields as a duplicate when an existing MMS has the same type code, date in
   * seconds, msg_box and tr_id. That message must also have a type-151 addr row for every
   * recipient, plus a sender row when fromAddress is set. Any exception returns false, so restore
   * goes ahead and inserts.
   */
  private boolean isDuplicate()
  {
    Cursor cursor = null;
    try
    {
      String selection = "m_type ='" + toMessageTypeCode(messageType) + "'";
      selection = selection + " AND ";
      // Parsing gives milliseconds and the provider stores seconds, hence the division by 1000;
      // the same default-zone format as readMessage keeps the round trip consistent.
      selection = selection + "date =" + new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date).getTime() / 1000L + " AND ";
      selection = selection + "msg_box = '" + messageBox + "'";
      selection = selection + " AND ";
      selection = selection + "tr_id = ?";
      Uri resultsUri = Uri.parse("content://mms/");
      cursor = this.context.getContentResolver().query(resultsUri, null, selection, new String[] { String.valueOf(transactionId) }, null);
      if ((cursor == null) || (cursor.getCount() == 0)) {
        return false;
      }
      // Each candidate is checked on its own, and the first one whose recipients and sender all
      // match ends the search with true.
      while (cursor.moveToNext())
      {
        String id = cursor.getString(cursor.getColumnIndex("_id"));
        boolean mismatch = false;
        for (int i = 0; i < addressCount; i++)
        {
          String addrSelection = "address = ? AND type = '151'";
          Uri addrUri = Uri.parse("content://mms/" + id + "/addr");
          Cursor addrCursor = this.context.getContentResolver().query(addrUri, null, addrSelection, new String[] { String.valueOf(addresses[i]) }, null);
          if (addrCursor == null)
          {
            // A null cursor marks the candidate as non-matching, but without a break the remaining
            // recipients are still queried.
            mismatch = true;
          }
          else if (addrCursor.getCount() == 0)
          {
            addrCursor.close();
            mismatch = true;
            break;
          }
          else
          {
            addrCursor.close();
          }
        }
        // hasNoFromMatch returns false when fromAddress is null, so a message without a sender is
        // judged on its recipients alone.
        if ((!mismatch) && (!hasNoFromMatch(id))) {
          return true;
        }
      }
      return false;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
  
  /**
   * Fills the header fields from the first row of cursor and then loads parts and addresses for
   * that message id. It returns true only when both loads succeed. A missing column or non-numeric
   * value throws, which is logged and turns into false.
   */
  private boolean readMessage(Cursor cursor)
  {
    if (cursor != null) {
      try
      {
        if (cursor.moveToFirst())
        {
          this.mmsId = cursor.getString(cursor.getColumnIndex("_id"));
          this.subject = cursor.getString(cursor.getColumnIndex("sub"));
          this.contentType = cursor.getString(cursor.getColumnIndex("ct_t"));
          this.contentLength = cursor.getString(cursor.getColumnIndex("ct_l"));
          this.messageClass = cursor.getString(cursor.getColumnIndex("m_cls"));
          this.mmsVersion = cursor.getString(cursor.getColumnIndex("v"));
          this.messageSize = cursor.getString(cursor.getColumnIndex("m_size"));
          this.transactionId = cursor.getString(cursor.getColumnIndex("tr_id"));
          // read and locked are parsed as integers, so a null or non-numeric value ends up in the
          // catch below.
          this.readStatus = Integer.parseInt(cursor.getString(cursor.getColumnIndex("read")));
          this.locked = Integer.parseInt(cursor.getString(cursor.getColumnIndex("locked")));
          this.priority = toPriorityName(cursor.getString(cursor.getColumnIndex("pri")));
          this.messageType = toMessageTypeName(cursor.getString(cursor.getColumnIndex("m_type")));
          this.readReport = toReadFlag(cursor.getString(cursor.getColumnIndex("rr")));
          this.deliveryReport = toReadFlag(cursor.getString(cursor.getColumnIndex("d_rpt")));
          // Provider dates are seconds, hence the multiplication by 1000; trim removes surrounding
          // whitespace that would make parseLong throw.
          Date messageDate = new Date(1000L * Long.parseLong(cursor.getString(cursor.getColumnIndex("date")).trim()));
          SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
          this.date = format.format(messageDate);
          if (cursor.getString(cursor.getColumnIndex("exp")) != null) {
            this.expiry = format.format(new Date(1000L * Long.parseLong(cursor.getString(cursor.getColumnIndex("exp")).trim())));
          }
          this.subId = BackupUtils.getSimIdFromCursor(cursor, this.context);
          if (loadParts(this.mmsId))
          {
            return loadAddresses(this.mmsId);
          }
        }
      }
      catch (Exception e)
      {
        Log.d("MessageMms", e.getMessage());
      }
    }
    return false;
  }
  
  /**
   * Inserts one type-151 addr row per recipient and then one type-137 row for the sender. A failed
   * recipient insert does not stop the loop, but it sets the result to false and suppresses the
   * sender insert. A failed sender insert returns false. With no recipients and no sender, the
   * method returns true without inserting.
   */
  private boolean insertAddresses(Uri mmsUri)
  {
    boolean result = true;
    long mmsId = ContentUris.parseId(mmsUri);
    if ((addressCount > 0) || (fromAddress != null)) {
      try
      {
        for (int k = 0; k < addressCount; k++)
        {
          ContentValues values = new ContentValues();
          values.put("address", addresses[k]);
          values.put("type", "151");
          Uri url = Uri.parse("content://mms/" + mmsId + "/addr");
          if (this.context.getContentResolver().insert(url, values) == null) {
            result = false;
          }
        }
        if (result && (fromAddress != null))
        {
          ContentValues values = new ContentValues();
          values.put("address", fromAddress);
          values.put("type", "137");
          Uri url = Uri.parse("content://mms/" + mmsId + "/addr");
          if (this.context.getContentResolver().insert(url, values) == null) {
            return false;
          }
        }
        return result;
      }
      catch (SQLiteFullException e)
      {
        Log.d("MessageMms", e.getMessage());
        throw e;
      }
      catch (Exception e)
      {
        Log.d("MessageMms", e.getMessage());
        throw e;
      }
    }
    return result;
  }

  /**
   * Returns false only when the projection query throws, for example because the column does not
   * exist; a null cursor still counts as queryable.
   */
  private boolean canQueryMms(String columnName)
  {
    Cursor cursor;
    try
    {
      Uri mmsUri = Uri.parse("content://mms/");
      cursor = this.context.getContentResolver().query(mmsUri, new String[] { columnName }, null, null, null);
    }
    catch (Exception e)
    {
      return false;
    }
    if (cursor != null) {
      cursor.close();
    }
    return true;
  }
  
  /**
   * Maps a box URI to an m_type filter: inbox keeps 132, 130 and 160, which the type-name table
   * calls RETRIEVE_CONF, NOTIFICATION_IND and PUSH_SI; sent keeps 128 (SEND_REQ). Drafts and any
   * other URI get null, meaning no filter.
   */
  private static String getBoxSelection(String boxUri)
  {
    String selection = null;
    if (boxUri.equals("content://mms/inbox")) {
      selection ="m_type = 132 OR m_type = 130 OR m_type = 160";
    } else if (boxUri.equals("content://mms/sent")) {
      selection = "m_type = 128";
    } else if (boxUri.equals("content://mms/drafts")) {
      selection = null;
    }
    return selection;
  }
  
  /**
   * Returns false, so the message is kept, when no address filter is set; otherwise it returns
   * true when no addr row equals address, when the cursor is null, or when the query throws.
   */
  private boolean hasNoAddressMatch(String messageId)
  {
    if (address == null)
    {
      return false;
    }
    Cursor cursor = null;
    try
    {
      String selection = "address = ?";
      Uri addrUri = Uri.parse("content://mms/" + messageId + "/addr");
      cursor = this.context.getContentResolver().query(addrUri, null, selection, new String[] { address }, null);
      if (cursor != null) {
        return cursor.getCount() <= 0;
      }
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return true;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
  
  /**
   * Returns true only when fromAddress is set and no type-137 addr row equals it, or the cursor is
   * null; an exception counts as a match and returns false.
   */
  private boolean hasNoFromMatch(String messageId)
  {
    Cursor cursor = null;
    boolean noMatch = false;
    try
    {
      if (fromAddress != null)
      {
        String selection = "address = ? AND type = '137'";
        Uri addrUri = Uri.parse("content://mms/" + messageId + "/addr");
        cursor = this.context.getContentResolver().query(addrUri, null, selection, new String[] { fromAddress }, null);
        if (cursor != null) {
          noMatch = cursor.getCount() <= 0;
        } else {
          noMatch = true;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      noMatch = false;
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return noMatch;
  }
  
  /**
   * Removes the temporary SMS inserted by restore; it is called from restore's finally block,
   * where smsId is still null if the insert never happened.
   */
  private void deleteMessage(String smsId)
  {
    SmsMessage sms = new SmsMessage(this.context);
    sms.deleteById(smsId);
  }
  
  /**
   * Queries every part of the message and copies each row into the parallel part arrays, reading
   * binary content for parts that have a _data path. partCount is set from the row count before
   * the arrays are rebuilt, so with zero parts the old arrays remain but partCount 0 keeps
   * insertParts from using them. An exception from loadPartData is logged and the method returns
   * false.
   */
  private boolean loadParts(String messageId)
  {
    Cursor cursor = null;
    try
    {
      Uri partUri = Uri.parse("content://mms/" + messageId + "/part");
      cursor = this.context.getContentResolver().query(partUri, null, null, null, null);
      if (cursor != null)
      {
        partCount = cursor.getCount();
        if (cursor.moveToFirst())
        {
          partSequences = new String[partCount];
          partContentTypes = new String[partCount];
          partNames = new String[partCount];
          partCharsets = new String[partCount];
          partContentDispositions = new String[partCount];
          partFileNames = new String[partCount];
          partContentIds = new String[partCount];
          partContentLocations = new String[partCount];
          partContentTypeStarts = new String[partCount];
          partContentTypeParams = new String[partCount];
          partData = new String[partCount];
          String[] dataPaths = new String[partCount];
          partTexts = new String[partCount];
          int i = 0;
          do
          {
            partSequences[i] = cursor.getString(cursor.getColumnIndex("seq"));
            partContentTypes[i] = cursor.getString(cursor.getColumnIndex("ct"));
            partNames[i] = cursor.getString(cursor.getColumnIndex("name"));
            partCharsets[i] = cursor.getString(cursor.getColumnIndex("chset"));
            partContentDispositions[i] = cursor.getString(cursor.getColumnIndex("cd"));
            partFileNames[i] = cursor.getString(cursor.getColumnIndex("fn"));
            partContentIds[i] = cursor.getString(cursor.getColumnIndex("cid"));
            partContentLocations[i] = cursor.getString(cursor.getColumnIndex("cl"));
            partContentTypeStarts[i] = cursor.getString(cursor.getColumnIndex("ctt_s"));
            partContentTypeParams[i] = cursor.getString(cursor.getColumnIndex("ctt_t"));
            // _data is kept only locally to decide whether binary content exists; it is not
            // restored.
            dataPaths[i] = cursor.getString(cursor.getColumnIndex("_data"));
            partTexts[i] = cursor.getString(cursor.getColumnIndex("text"));
            String partId = cursor.getString(cursor.getColumnIndex("_id"));
            // Only parts stored in a file carry binary data to read.
            if ((dataPaths[i] != null) && (dataPaths[i].length() != 0)) {
              Log.d("MessageMms", " length = " + dataPaths[i].length());
              loadPartData(i, partId);
            }
            i++;
          } while (cursor.moveToNext());
        }
        cursor.close();
        return true;
      }
    }
    catch (Exception e)
    {
      Log.d("MessageMms", e.getMessage());
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return false;
  }
  
  /**
   * Clears the previous message's addresses, then loads all type-151 rows into addresses and the
   * first type-137 row into fromAddress. addressCount comes from the cursor count, and the copy
   * loop stops early if the cursor runs out of rows first.
   */
  private boolean loadAddresses(String messageId)
  {
    String[] columnHead = { "address" };
    try
    {
      // A message without recipient or sender rows keeps none of the previous message's.
      addresses = null;
      fromAddress = null;
      Uri addrUri = Uri.parse("content://mms/" + messageId + "/addr");
      Cursor cursor = this.context.getContentResolver().query(addrUri, columnHead, "type =151", null, null);
      if (cursor != null)
      {
        addressCount = cursor.getCount();
        if (cursor.moveToFirst())
        {
          addresses = new String[addressCount];
          for (int i = 0; i < addressCount; i++)
          {
            addresses[i] = cursor.getString(cursor.getColumnIndex("address"));
            if (!cursor.moveToNext()) {
              break;
            }
          }
        }
        cursor.close();
      }
      Uri resultsUri = Uri.parse("content://mms/" + messageId + "/addr");
      cursor = this.context.getContentResolver().query(resultsUri, columnHead, "type =137", null, null);
      if (cursor != null)
      {
        if (cursor.moveToFirst()) {
          // Only the first sender row is kept. If there is none, fromAddress stays null.
          fromAddress = cursor.getString(cursor.getColumnIndex("address"));
        }
        cursor.close();
      }
      return true;
    }
    catch (Exception e)
    {
      Log.d("MessageMms", e.getMessage());
    }
    return false;
  }
  
  /**
   * Converts the pri code into a name: 128 gives "low", 129 gives "normal" and 130 gives "high".
   * Any other number yields null, and a non-numeric value is logged and also yields null.
   */
  private static String toPriorityName(String code)
  {
    String name = null;
    
    boolean empty = (code == null) || ((code != null) && (code.length() == 0));
    if (empty) {
      return null;
    }
    try
    {
      switch (Integer.parseInt(code))
      {
      case 128: 
        name = "low";
        break;
      case 129: 
        name = "normal";
        break;
      case 130: 
        name = "high";
        break;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      BackupLog.logError(e.getMessage());
    }
    return name;
  }
  
  /**
   * Inverse of toPriorityName. matches takes a regex, but these literal names contain no
   * metacharacters, so it behaves as an equality test; an unknown name yields 0.
   */
  private static int toPriorityCode(String name)
  {
    int code = 0;
    if (name != null) {
      if (name.matches("low")) {
        code = 128;
      } else if (name.matches("normal")) {
        code = 129;
      } else if (name.matches("high")) {
        code = 130;
      }
    }
    return code;
  }
  
  /**
   * parseInt throws on non-numeric text, and readMessage catches that. Example: 132 maps to
   * names[4], "RETRIEVE_CONF"; 155 maps to names[27], which is null; 200 is out of range and also
   * gives null.
   */
  private static String toMessageTypeName(String code)
  {
    if (code == null) {
      return null;
    }
    int value = Integer.parseInt(code);
    // Indexed by type code minus 128; codes 152 to 159 have no name.
    String[] names = new String[34];
    names[0] = "SEND_REQ";
    names[1] = "SEND_CONF";
    names[2] = "NOTIFICATION_IND";
    names[3] = "NOTIFYRESP_IND";
    names[4] = "RETRIEVE_CONF";
    names[5] = "ACKNOWLEDGE_IND";
    names[6] = "DELIVERY_IND";
    names[7] = "READ_REC_IND";
    names[8] = "READ_ORIG_IND";
    names[9] = "FORWARD_REQ";
    names[10] = "FORWARD_CONF";
    names[11] = "MBOX_STORE_REQ";
    names[12] = "MBOX_STORE_CONF";
    names[13] = "MBOX_VIEW_REQ";
    names[14] = "MBOX_VIEW_CONF";
    names[15] = "MBOX_UPLOAD_REQ";
    names[16] = "MBOX_UPLOAD_CONF";
    names[17] = "MBOX_DELETE_REQ";
    names[18] = "MBOX_DELETE_CONF";
    names[19] = "MBOX_DESCR";
    names[20] = "DELETE_REQ";
    names[21] = "DELETE_CONF";
    names[22] = "CANCEL_REQ";
    names[23] = "CANCEL_CONF";
    names[32] = "PUSH_SI";
    names[33] = "PUSH_SL";
    return (value >= 128 && value <= 161) ? names[value - 128] : null;
  }
  
  /**
   * Converts the rr and d_rpt codes into flags: 128 gives "1", 129 gives "0", and any other number
   * gives null; non-numeric text throws into readMessage's catch.
   */
  private static String toReadFlag(String code)
  {
    String flag = null;
    if (code != null) {
      switch (Integer.parseInt(code))
      {
      case 128: 
        flag = "1";
        break;
      case 129: 
        flag = "0";
        break;
      }
    }
    return flag;
  }
  
  /**
   * Inverse of toReadFlag. A null or unknown flag gives null, and restore stores that null as the
   * column value.
   */
  private static String toReadFlagCode(String flag)
  {
    String code = null;
    if (flag != null) {
      if (flag.matches("1")) {
        code = "128";
      } else if (flag.matches("0")) {
        code = "129";
      }
    }
    return code;
  }
  
  /**
   * Inverse of toMessageTypeName. A null or unknown name gives 0, which isDuplicate and restore
   * then use as the m_type value.
   */
  private static int toMessageTypeCode(String name)
  {
    int i = 0;
    if (name != null) {
      if (name.matches("SEND_REQ")) {
        i = 128;
      } else if (name.matches("SEND_CONF")) {
        i = 129;
      } else if (name.matches("NOTIFICATION_IND")) {
        i = 130;
      } else if (name.matches("NOTIFYRESP_IND")) {
        i = 131;
      } else if (name.matches("RETRIEVE_CONF")) {
        i = 132;
      } else if (name.matches("ACKNOWLEDGE_IND")) {
        i = 133;
      } else if (name.matches("DELIVERY_IND")) {
        i = 134;
      } else if (name.matches("READ_REC_IND")) {
        i = 135;
      } else if (name.matches("READ_ORIG_IND")) {
        i = 136;
      } else if (name.matches("FORWARD_REQ")) {
        i = 137;
      } else if (name.matches("FORWARD_CONF")) {
        i = 138;
      } else if (name.matches("MBOX_STORE_REQ")) {
        i = 139;
      } else if (name.matches("MBOX_STORE_CONF")) {
        i = 140;
      } else if (name.matches("MBOX_VIEW_REQ")) {
        i = 141;
      } else if (name.matches("MBOX_VIEW_CONF")) {
        i = 142;
      } else if (name.matches("MBOX_UPLOAD_REQ")) {
        i = 143;
      } else if (name.matches("MBOX_UPLOAD_CONF")) {
        i = 144;
      } else if (name.matches("MBOX_DELETE_REQ")) {
        i = 145;
      } else if (name.matches("MBOX_DELETE_CONF")) {
        i = 146;
      } else if (name.matches("MBOX_DESCR")) {
        i = 147;
      } else if (name.matches("DELETE_REQ")) {
        i = 148;
      } else if (name.matches("DELETE_CONF")) {
        i = 149;
      } else if (name.matches("CANCEL_REQ")) {
        i = 150;
      } else if (name.matches("CANCEL_CONF")) {
        i = 151;
      } else if (name.matches("PUSH_SI")) {
        i = 160;
      } else if (name.matches("PUSH_SL")) {
        i = 161;
      }
    }
    return i;
  }
  
  /**
   * Writes the current fields as a new MMS and returns a result code. It returns 8193 for a
   * duplicate or a full success, and 8196 for an address insert failure or SQLiteFullException. It
   * returns 8194 in every other case: a part insert failure, a null MMS insert result or any other
   * exception. The temporary SMS is deleted in the finally block on every path after the duplicate
   * check, including failures.
   */
  public final int restore()
  {
    int result = 8194;
    if (isDuplicate()) {
      return 8193;
    } else {
      String smsId = null;
      try
      {
        // A temporary SMS is inserted to obtain a thread id; it is deleted again at the end.
        SmsMessage sms = new SmsMessage(this.context);
        sms.type = 1;
        switch (messageBox)
        {
        // An inbox message needs a sender for the temporary SMS; without one the exception leaves
        // the result at 8194.
        case 1: 
          if (fromAddress == null) {
            throw new Exception("create sms failed");
          }
          sms.address = fromAddress;
          break;
        case 2:
        case 3:
          if (addresses != null) {
            sms.address = addresses[0];
          }
          break;
        }
        // When no address was found, the temporary SMS gets placeholder body text instead.
        if (sms.address == null) {
          sms.body = "test";
        }
        smsId = sms.insert2();
        if (smsId == null) {
          throw new Exception("create sms failed");
        }
        // The thread id assigned to the temporary SMS is reused for the MMS row, so the message
        // lands in the same conversation.
        String threadId = new SmsMessage(this.context).getThreadId(smsId);
        if (threadId == null) {
          throw new Exception("can not create get threadId");
        }
        
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("date", String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date).getTime() / 1000L));
        values.put("read", String.valueOf(readStatus));
        if (subject != null) {
          values.put("sub", String.valueOf(subject));
        }
        if (subjectCharset != null) {
          values.put("sub_cs", subjectCharset);
        }
        values.put("ct_t", contentType);
        values.put("ct_l", contentLength);
        if (expiry != null) {
          values.put("exp", String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(expiry).getTime() / 1000L));
        }
        values.put("m_cls", messageClass);
        // Writes the numeric code, not the name; an unknown or missing messageType becomes 0.
        values.put("m_type", Integer.valueOf(toMessageTypeCode(messageType)));
        values.put("v", mmsVersion);
        values.put("m_size", messageSize);
        if (priority != null) {
          values.put("pri", Integer.valueOf(toPriorityCode(priority)));
        }
        values.put("tr_id", transactionId);
        values.put("locked", String.valueOf(locked));
        values.put("rr", toReadFlagCode(readReport));
        values.put("d_rpt", toReadFlagCode(deliveryReport));
        values.put("msg_box", String.valueOf(messageBox));
        values.put("seen", "1");
        values.put("_id", "-1");
        
        // The stored subscription value is converted for this device before being written to
        // whichever of the two columns the constructor found.
        subId = BackupUtils.convertSimIdString(this.subId, this.context);
        if (useSubId) {
          values.put("sub_id", subId);
        }
        if (useSimId) {
          values.put("sim_id", String.valueOf(subId));
        }
        Uri mmsUri = this.context.getContentResolver().insert(Uri.parse("content://mms/"), values);
        if (mmsUri != null)
        {
          // The date is written again by a separate update on the new row, and the update's return
          // value is ignored.
          ContentValues dateValues = new ContentValues();
          dateValues.put("date", String.valueOf(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(date).getTime() / 1000L));
          this.context.getContentResolver().update(mmsUri, dateValues, null, null);
        }
        if (mmsUri != null)
        {
          // Parts are inserted only after all addresses succeed; if insertParts returns false, the
          // result stays 8194.
          if (!insertAddresses(mmsUri)) {
            result = 8196;
          } else if (insertParts(mmsUri)) {
            result = 8193;
          }
        }
      }
      catch (SQLiteFullException e)
      {
        // A full database is reported with its own code, and the temporary SMS is still removed by
        // the finally block.
        Log.d("MessageMms", e.getMessage());
        return 8196;
      }
      catch (Exception e)
      {
        Log.d("MessageMms", "" + e.getMessage());
      }
      finally
      {
        deleteMessage(smsId);
      }
    }
    return result;
  }
  
  /**
   * Without an address filter, returns the number of rows in the box. With one, it returns
   * countRecipients, which counts matching addr rows, so a message with several matching rows is
   * counted more than once. Exceptions are logged and the count stays at 0.
   */
  public final int countMessages(String boxUri)
  {
    Cursor cursor = null;
    String boxSelection = getBoxSelection(boxUri);
    String sortOrder = "date desc";
    int count = 0;
    
    try
    {
      Uri uri = Uri.parse(boxUri);
      String[] projection = null;
      String selection = boxSelection;
      String[] selectionArgs = null;
      cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
      if (cursor != null)
      {
        if (address == null)
        {
          count = cursor.getCount();
        }
        else
        {
          count = countRecipients(cursor);
        }
      }
      else {
        count = 0;
      }
    }
    catch (Exception e)
    {
      Log.d("MessageMms",
          "exception:" + e.getMessage());
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return count;
  }
  
  /**
   * Valid only after listMessageIds; indexes outside 0 to messageCount minus 1 are logged and give
   * null.
   */
  public final String getMessageId(int index)
  {
    String id = null;
    if ((index >= messageCount) || (index < 0))
    {
      Log.d("MessageMms", "index arrange error");
      return null;
    }
    id = messageIds[index];
    return id;
  }
  
  /**
   * Queries the box URI for the row whose _id equals id and hands the cursor to readMessage. It
   * returns false when the cursor is null, when no row matches or when reading fails.
   */
  public final boolean loadMessage(String boxUri, int id)
  {
    Cursor cursor = null;
    String sortOrder = "date desc";
    boolean loaded = false;
    try
    {
      Uri uri = Uri.parse(boxUri);
      String[] projection = null;
      String selection = "_id = " + id;
      String[] selectionArgs = null;
      cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
      if (cursor != null) {
        loaded = readMessage(cursor);
      } else {
        loaded = false;
      }
    }
    catch (Exception e)
    {
      Log.d("MessageMms", e.getMessage());
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return loaded;
  }
  
  /**
   * Rebuilds messageIds for a box, newest first, keeping only messages that pass the address
   * filter, and returns how many were kept. State is reset first, and messageCount is assigned
   * only after the loop, so any failure leaves an empty list.
   */
  public final int listMessageIds(String boxUri)
  {
    Cursor cursor = null;
    String[] projection = { "_id" };
    String boxSelection = getBoxSelection(boxUri);
    String sortOrder = "date desc";
    messageCount = 0;
    messageIds = null;
    try
    {
      int total;
      Uri uri = Uri.parse(boxUri);
      String selection = boxSelection;
      String[] selectionArgs = null;
      cursor = this.context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
      if (cursor == null) {
        return messageCount;
      }
      // With a filter, total counts matching addr rows; every kept message has at least one such
      // row, so found never exceeds total. Without a filter, every row is kept and total equals
      // the row count.
      if (address != null) {
        total = countRecipients(cursor);
      } else {
        total = cursor.getCount();
      }
      // countRecipients leaves the cursor past its last row, so moveToFirst is needed before the
      // id loop.
      if ((total == 0) || (!cursor.moveToFirst()))
      {
        return messageCount;
      }
      else
      {
        messageIds = new String[total];
        int found = 0;
        do
        {
          // Column 0 is _id, because the projection holds only that column.
          String id = cursor.getString(0);
          if (!hasNoAddressMatch(id))
          {
            messageIds[found] = id;
            found++;
          }
        } while (cursor.moveToNext());
        // Array slots beyond found stay null; getMessageId never reaches them because it checks
        // bounds against messageCount.
        messageCount = found;
      }
    }
    catch (Exception e)
    {
      Log.d("MessageMms", e.getMessage());
    }
    finally
    {
      if (cursor != null) {
        cursor.close();
      }
    }
    return messageCount;
  }
}
