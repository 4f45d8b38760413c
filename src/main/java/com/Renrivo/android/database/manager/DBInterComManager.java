/*
 * Stores a local copy of message threads and their messages in two SQLite tables, and reads them
 * back as JSON model objects. Callers get the single instance from getInstance, then write thread
 * rows before their messages, because each message row needs a threadUID that references an
 * existing thread row. Every thread UID is lower-cased when it is written and when it is looked
 * up, so two UIDs that differ only in letter case refer to the same row. Reads build the models
 * straight from cursors. For the unread and read lists, the query joins the message table to
 * itself so that each thread comes back with only its newest message.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.json.intercom.JsonInterComMessageModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComPostMessageResultModel;
import com.Renrivo.android.slitte.json.intercom.JsonInterComThreadModel;

import java.util.ArrayList;

/**
 * Wird verwendet für die Intercom Datenbank tabellen.
 */
@SuppressWarnings({"HardCodedStringLiteral"})
public class DBInterComManager extends DBBaseManager
{
  // Table that holds one row per thread. threadUID is the primary key.
  private static final String INTERCOM_THREADS_TABLE = "intercom_threads";
  // Table that holds one row per message. messageID is the primary key, and each message points to
  // its thread through threadUID.
  private static final String INTERCOM_THREAD_MESSAGES_TABLE = "intercom_thread_msg";
  // Lazily created singleton. clearInstance sets it back to null.
  private static DBInterComManager INSTANCE = null;

  // Creates the thread table first, because the message table's foreign key names it.
  @Override
  public void onCreateTable(SQLiteDatabase _database)
  {
    Logger.enter();
    _database.execSQL(CREATE_THREAD_TABLE);
    _database.execSQL(CREATE_MESSAGES_TABLE);
  }

  // Drops both tables and creates them again, whatever _oldVersion is, so all stored threads and
  // messages are lost on any upgrade.
  @Override
  public void onUpgrade(SQLiteDatabase _database, int _oldVersion)
  {
    Logger.enter();
    _database.execSQL("DROP TABLE IF EXISTS " + INTERCOM_THREADS_TABLE);
    _database.execSQL("DROP TABLE IF EXISTS " + INTERCOM_THREAD_MESSAGES_TABLE);
    onCreateTable(_database);
  }

  private static final String CREATE_THREAD_TABLE = "CREATE TABLE IF NOT EXISTS " + INTERCOM_THREADS_TABLE + " ("
      + "threadUID text PRIMARY KEY, " + "lastEntryDate long, " + "subject text, " + "isRead boolean, "
      + "userUID text, " + "SelfChosenName text,  " + "FBUserID text" + ")";

  // ON DELETE CASCADE removes a thread's messages together with the thread only when SQLite
  // foreign-key enforcement is on for the connection; otherwise the two tables have to be cleared
  // separately.
  private static final String CREATE_MESSAGES_TABLE = "CREATE TABLE IF NOT EXISTS " + INTERCOM_THREAD_MESSAGES_TABLE
      + " (" + "messageID integer PRIMARY KEY, " + "subject text, " + "message text, " + "messageparameter text, "
      + "date long, " + "name text, " + "eMail text, " + "messageType text, " + "isRead boolean, " + "FBUserID text, "
      + "threadUID text NOT NULL, " + "FOREIGN KEY(threadUID) REFERENCES " + INTERCOM_THREADS_TABLE
      + "(threadUID) ON DELETE CASCADE )";

  // Creates the instance on the first call, and returns that same object on every later call until
  // clearInstance runs.
  public static DBInterComManager getInstance()
  {
    if (INSTANCE == null)
    {
      INSTANCE = new DBInterComManager();
    }
    return INSTANCE;
  }

  /**
   * Setzt das statische INSTANCE Objekt auf null.
   */
  public void clearInstance()
  {
    // The field is static, so calling this on any instance makes the next getInstance call build a
    // fresh manager.
    INSTANCE = null;
  }

  @Override
  public void close()
  {
    super.close();
  }

  /**
   * Updatet oder Added ein InterComThread Objekt in der DB.
   *
   * @param _jsonThreadModel JsonIntercomThreadModel
   *
   * @return true wenn erfolgreich, ansonsten false.
   */
  public boolean updateOrAddInterComThread(JsonInterComThreadModel _jsonThreadModel)
  {
    boolean retval = false;
    Logger.enter();
    open();

    if (_jsonThreadModel != null)
    {
      ContentValues cvInterComThread = new ContentValues();
      // The UID is lower-cased here and in the WHERE clause below, so the update finds the row
      // that an earlier insert wrote.
      cvInterComThread.put("threadUID", _jsonThreadModel.getThreadUID().toLowerCase());
      // Multiplying by the long literal 1000L makes the product a long, so an int value cannot
      // overflow; for example, 12 is stored as 12000.
      cvInterComThread.put("lastEntryDate", _jsonThreadModel.getLastDate() * 1000L);
      cvInterComThread.put("subject", _jsonThreadModel.getSubject());
      cvInterComThread.put("isRead", _jsonThreadModel.isReadFlag());
      cvInterComThread.put("SelfChosenName", _jsonThreadModel.getName());
      cvInterComThread.put("FBUserID", _jsonThreadModel.getFBUserID());
      cvInterComThread.put("userUID", _jsonThreadModel.getUserUID());

      if ((database != null) && database.isOpen())
      {
        // Udapte Datensatz
        long i = database.update(INTERCOM_THREADS_TABLE, cvInterComThread, "threadUID=?",
            new String[] { _jsonThreadModel.getThreadUID().toLowerCase() });
        if (i != 0)
        {
          Logger.d("Udapte!");
          retval = true;
        }
        // Neuer Datensatz
        else
        {
          // Runs only when nothing was updated. CONFLICT_ABORT makes a clashing insert fail, and a
          // failed insert returns -1, which leaves retval false.
          i = database.insertWithOnConflict(INTERCOM_THREADS_TABLE, null, cvInterComThread, SQLiteDatabase.CONFLICT_ABORT);
          if (i != -1)
          {
            Logger.d("Neuer Datensatz eingetragen!");
            retval = true;
          }
        }
      }
      // Also reached when the database is null or closed, because then no write was tried and
      // retval is still false.
      if (!retval)
      {
        Logger.e("Fehler beim Hinzufuegen der InterComThreads!");
      }
    }
    return retval;
  }

  /**
   * Fügt einen InterComThread samt seinen Messages neu der DB hinzu.
   *
   * @param _jsonThreadModel JsonInterComThreadModel
   *
   * @return true wenn erfolgreich, ansonsten false.
   */
  public boolean insertInterComThread(JsonInterComThreadModel _jsonThreadModel)
  {
    Logger.enter();
    boolean retval = false;

    if (_jsonThreadModel != null)
    {
      // Builds the same column set as updateOrAddInterComThread, but writes it with a replace
      // instead of an update.
      ContentValues cvInterComThread = new ContentValues();
      cvInterComThread.put("threadUID", _jsonThreadModel.getThreadUID().toLowerCase());
      cvInterComThread.put("lastEntryDate", _jsonThreadModel.getLastDate() * 1000L);
      cvInterComThread.put("subject", _jsonThreadModel.getSubject());
      cvInterComThread.put("isRead", _jsonThreadModel.isReadFlag());
      cvInterComThread.put("SelfChosenName", _jsonThreadModel.getName());
      cvInterComThread.put("FBUserID", _jsonThreadModel.getFBUserID());
      cvInterComThread.put("userUID", _jsonThreadModel.getUserUID());
      try
      {
        // The database must already be open, because this method does not call open() itself.
        // CONFLICT_REPLACE overwrites an existing row with the same threadUID as a whole, so any
        // column missing from the model comes back empty.
        if (database.insertWithOnConflict(INTERCOM_THREADS_TABLE, null, cvInterComThread,
            SQLiteDatabase.CONFLICT_REPLACE) != -1)
        {
          // Messages are written only after the thread row succeeds. The overall result is the
          // result of the message insert, so a thread with a null message list returns false even
          // though its row was stored.
          retval = addAllInterComMessagesFromThread(_jsonThreadModel);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    }
    return retval;
  }

  /**
   * Fügt die UserUID hinzu
   *
   * @param _jsonPostResult Objekt mit userUID UND TheardUID
   *
   * @return true wenn hinzugefügt.
   */
  public boolean addUserUIDToThread(JsonInterComPostMessageResultModel _jsonPostResult)
  {
    boolean retval = false;
    Logger.enter();
    open();

    // Returns false without logging when the result object is missing or when either UID is null
    // or empty.
    if ((_jsonPostResult != null) && (!TextUtils.isEmpty(_jsonPostResult.getUserUID()))
        && (!TextUtils.isEmpty(_jsonPostResult.getThreadUID())))
    {
      ContentValues cvUserUID = new ContentValues();
      // Only the userUID column is put into the values, so the update leaves all other columns of
      // the thread untouched. The value is lower-cased, like the thread UID.
      cvUserUID.put("userUID", _jsonPostResult.getUserUID().toLowerCase());
      if ((database != null) && database.isOpen())
      {
        // update returns the number of matching rows, so a threadUID with no stored row still
        // gives 0 here and the method returns true.
        int i = database.update(INTERCOM_THREADS_TABLE, cvUserUID, "threadUID = ?", new String[] { _jsonPostResult
            .getThreadUID().toLowerCase() });
        if (i != -1)
        {
          retval = true;
        }
        else
        {
          Logger.e("Fehler beim Hinzufuegen der UserUID!");
        }
      }
      else
      {
        Logger.e("Fehler beim Hinzufuegen der UserUID!");
      }
    }
    return retval;
  }

  /**
   * Fügt die InterComMessages hinzu.
   *
   * @param _jsonThreadModel Messages Objekt
   *
   * @return true wenn hinzugefügt.
   */
  public synchronized boolean addAllInterComMessagesFromThread(JsonInterComThreadModel _jsonThreadModel)
  {
    boolean retval = false;
    Logger.enter();
    open();

    if (_jsonThreadModel != null)
    {
      // A null message list returns false. An empty list skips the loop and returns true.
      if (_jsonThreadModel.getMessages() != null)
      {
        ContentValues csMessages;
        for (JsonInterComMessageModel message : _jsonThreadModel.getMessages())
        {
          csMessages = new ContentValues();

          csMessages.put("messageID", message.getMessageID());
          csMessages.put("subject", message.getSubject());
          csMessages.put("message", message.getMessage());
          csMessages.put("date", message.getDate() * 1000L);
          csMessages.put("name", message.getName());
          csMessages.put("eMail", message.geteMail());
          csMessages.put("messageType", message.getMessageType());
          csMessages.put("isRead", message.isReadFlag());
          // Every message takes its threadUID from the parent model, lower-cased, so it matches
          // the key used in the thread table.
          csMessages.put("threadUID", _jsonThreadModel.getThreadUID().toLowerCase());
          csMessages.put("FBUserID", message.getFBUserID());
          csMessages.put("messageparameter", message.getMessageParameter());
          if ((database != null) && database.isOpen())
          {
            // CONFLICT_REPLACE keyed on messageID means that receiving the same message again
            // overwrites it instead of adding a duplicate.
            long i = database.insertWithOnConflict(INTERCOM_THREAD_MESSAGES_TABLE, null, csMessages,
                SQLiteDatabase.CONFLICT_REPLACE);
            if (i == -1)
            {
              Logger.e("Fehler beim Hinzufuegen der InterComMessages!");
              // Stops at the first failed insert. The messages inserted before it are not rolled
              // back, because no transaction wraps the loop.
              return retval;
            }
          }
        }
        retval = true;
      }
    }
    return retval;
  }

  /**
   * Leert die DB.
   */
  public void cleanInterComTables()
  {
    Logger.enter();
    open();
    // Clears threads first, then messages. The second delete also removes rows the cascade did not
    // remove, if any are left.
    database.delete(INTERCOM_THREADS_TABLE, null, null);
    database.delete(INTERCOM_THREAD_MESSAGES_TABLE, null, null);
  }

  /**
   * Löscht alle InterComThreads Objekte, die keine UserUID haben.
   *
   * @return Logik true = erfolgreich, false = fehlgeschlagen.
   */
  public boolean deleteInterComThreadsWithoutUserUID()
  {
    Logger.enter();
    open();
    int delCount = -1;
    try
    {
      if ((database != null) && database.isOpen())
      {
        // Deletes only threads whose userUID column is SQL NULL. A thread whose userUID is an
        // empty string is kept.
        delCount = database.delete(INTERCOM_THREADS_TABLE, "userUID IS NULL", null);
        if (delCount != -1)
        {
          // delete returns the number of rows removed, so this is true whenever the delete runs,
          // even if nothing matched. Only a closed database or an exception gives false.
          return true;
        }
      }
    }
    catch (Exception e)
    {
      Logger.e("Fehler beim Loeschen eines Datensatzes! " + e);
    }
    return false;
  }

  /**
   * Holt ein Thread aus der DB mit der gemachen ThreadUID.
   *
   * @param _strThreadUID String ThreadUID
   *
   * @return JsonInterComThreadModel Objekt des Threads oder null
   */
  public synchronized JsonInterComThreadModel getThreadWithMessagesByThreadUID(String _strThreadUID)
  {
    Logger.enter();
    open();

    // Both lookups lower-case the UID in the same way, so the thread and its messages are matched
    // by the same key.
    JsonInterComThreadModel jsonThread = getThreadByThreadUID(_strThreadUID);
    ArrayList<JsonInterComMessageModel> jsonThreadMessages = null;

    if (jsonThread != null)
    {
      // Messages zum Thread
      jsonThreadMessages = getAllMessagesByThreadUID(_strThreadUID);

      // getAllMessagesByThreadUID returns null for a thread with no messages. That makes this
      // method return null for a stored thread with no messages, exactly as for a missing thread.
      if (jsonThreadMessages != null)
      {
        // Thread ist nicht mehr NULL und hat Messages
        jsonThread.setMessages(jsonThreadMessages);
        return jsonThread;
      }
    }
    return null;
  }

  /**
   * Holt alle neuen ungelesenen Intercom Threads
   *
   * @return Anzahl an neuen ungelesenen InterCom Threads.
   */
  public synchronized int getUnreadInterComThreadsCount()
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    try
    {
      // isRead is a boolean that Android writes to SQLite as 1 or 0, so isRead=0 counts unread
      // threads.
      cursor = database.rawQuery("SELECT count(*) FROM " + INTERCOM_THREADS_TABLE + " WHERE isRead=0", null);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          int count = cursor.getInt(0);
          cursor.close();
          return count;
        }
        cursor.close();
      }
      else
      {
        Logger.e("Cursor == null");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    // Returns 0 for an empty table, a null cursor, or an exception, so a failure cannot be told
    // apart from having no unread threads.
    return 0;
  }

  /**
   * Holt die erste gefundene InterCom UserUID.
   *
   * @return String UserUID oder null
   */
  public synchronized String getInterComUserUID()
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    String strUserUID = null;
    try
    {
      // Asks for a single row with a non-null userUID. Any thread that has one can supply the
      // value.
      cursor = getDataset(INTERCOM_THREADS_TABLE, "userUID", "WHERE userUID IS NOT NULL", null, true, 1);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          strUserUID = cursor.getString(cursor.getColumnIndex("userUID"));
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return strUserUID;
  }

  /**
   * Holt alle enthaltenen Messages in einem Thread.
   *
   * @param _strThreadUID String Thread UID zu dem die Messages gelesen werden sollen...
   *
   * @return ArrayList<JsonInterComMessageModel> der enthaltenen Messages oder null.
   */
  public synchronized ArrayList<JsonInterComMessageModel> getAllMessagesByThreadUID(String _strThreadUID)
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    ArrayList<JsonInterComMessageModel> jsonThreadMessages;

    try
    {
      // sqlEscapeString quotes and escapes the UID so it can go into the WHERE text directly.
      // String.valueOf turns a null argument into the text "null" instead of throwing.
      cursor = getDataset(INTERCOM_THREAD_MESSAGES_TABLE, "*",
          "WHERE threadUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(_strThreadUID).toLowerCase()), "date", true, 0);

      jsonThreadMessages = new ArrayList<JsonInterComMessageModel>();

      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          do
          {
            jsonThreadMessages.add(new JsonInterComMessageModel(cursor));
          }
          while (cursor.moveToNext());
          cursor.close();
          return jsonThreadMessages;
        }
        // An empty result returns null, not an empty list, so callers have to check for null.
        cursor.close();
        return null;
      }
      else
      {
        Logger.e("Cursor == null");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    // Reached only when the cursor is null or an exception occurred.
    Logger.e("Fehler beim Abrufen de ThreadMessages mit der ThreadUID \"" + _strThreadUID + "\"!");
    return null;
  }

  /**
   * Holt alle neuen ungelesenen Intercom Threads
   *
   * @return ArrayList<JsonInterComThreadModel> mit allen neuen ungelesenen InterCom Threads oder null wenn keine vor
   *         handen.
   */
  public synchronized ArrayList<JsonInterComThreadModel> getNewInterComThreads()
  {
    Logger.enter();
    open();

    // Joins each thread t to every one of its messages m1. m2 then picks out any message in the
    // same thread that is newer than m1: a later date, or the same date with a higher messageid.
    String tables = INTERCOM_THREADS_TABLE + " t ";
    tables += "JOIN " + INTERCOM_THREAD_MESSAGES_TABLE + " m1 ON (t.threaduid=m1.threaduid) ";
    tables += "LEFT OUTER JOIN " + INTERCOM_THREAD_MESSAGES_TABLE + " m2 ON (t.threaduid=m2.threaduid AND ";
    tables += "(m1.date<m2.date OR m1.date=m2.date AND m1.messageid<m2.messageid))";

    Cursor cursor = null;
    ArrayList<JsonInterComThreadModel> jsonThreads = null;

    try
    {
      cursor = getDataset(tables, "t.threaduid, t.fbuserid, t.selfchosenName, t.isread, t.lastentrydate, m1.message",
          "WHERE m2.messageid is null AND t.isread=0", "t.lastentrydate", false, 0);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          // The list is created only when at least one row exists, so no unread threads gives
          // null.
          jsonThreads = new ArrayList<JsonInterComThreadModel>();
          do
          {
            jsonThreads.add(new JsonInterComThreadModel(cursor));
          }
          while (cursor.moveToNext());
          return jsonThreads;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return jsonThreads;
  }

  /**
   * Holt alle alten gelesenen Intercom Threads
   *
   * @return ArrayList<JsonInterComThreadModel> mit allen alten gelesenen InterCom Threads oder null wenn keine vorhanden.
   */
  public synchronized ArrayList<JsonInterComThreadModel> getOldInterComThreads(int _offset, int _limit)
  {
    Logger.enter();
    open();

    // Uses the same newest-message join as getNewInterComThreads.
    String tables = INTERCOM_THREADS_TABLE + " t ";
    tables += "JOIN " + INTERCOM_THREAD_MESSAGES_TABLE + " m1 ON (t.threaduid=m1.threaduid) ";
    tables += "LEFT OUTER JOIN " + INTERCOM_THREAD_MESSAGES_TABLE + " m2 ON (t.threaduid=m2.threaduid AND ";
    tables += "(m1.date<m2.date OR m1.date=m2.date AND m1.messageid<m2.messageid))";

    Cursor cursor = null;
    ArrayList<JsonInterComThreadModel> jsonThreads = null;

    try
    {
      cursor = getDataset(tables, "t.threaduid, t.fbuserid, t.selfchosenName, t.isread, t.lastentrydate, m1.message",
          "WHERE m2.messageid is null AND t.isread=1", "t.lastentrydate", false, _offset, _limit);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          jsonThreads = new ArrayList<JsonInterComThreadModel>();
          do
          {
            jsonThreads.add(new JsonInterComThreadModel(cursor));
          }
          while (cursor.moveToNext());
          return jsonThreads;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return jsonThreads;
  }

  /**
   * Holt alle Intercom Threads
   *
   * @return ArrayList<JsonInterComThreadModel> mit allen InterCom Threads oder null wenn keine vor handen.
   */
  public synchronized ArrayList<JsonInterComThreadModel> getAllInterComThreads()
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    ArrayList<JsonInterComThreadModel> jsonThreads;

    try
    {
      // No WHERE clause is given, so every thread row is read, ordered by lastEntryDate.
      cursor = getDataset(INTERCOM_THREADS_TABLE, "*", null, "lastEntryDate", false, 0);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          jsonThreads = new ArrayList<JsonInterComThreadModel>();
          do
          {
            jsonThreads.add(new JsonInterComThreadModel(cursor));
          }
          while (cursor.moveToNext());
          cursor.close();
          return jsonThreads;
        }
        // An empty table returns null instead of an empty list.
        cursor.close();
        return null;
      }
      else
      {
        Logger.e("Cursor == null");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    Logger.e("Fehler beim Abrufen des Threads!");
    return null;
  }

  /**
   * Holt die InterComUserUID zur gemachen ThreadUID.
   *
   * @param _strThreadUID String ThreadUID
   *
   * @return String UserUID
   */
  public synchronized String getInterComUserUIDByThreadUID(String _strThreadUID)
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    try
    {
      // Passes a limit of 1, and threadUID is the primary key, so at most one row can match.
      cursor = getDataset(INTERCOM_THREADS_TABLE, "userUID",
          "WHERE threadUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(_strThreadUID).toLowerCase()), null, false, 1);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          String strUserUID = cursor.getString(cursor.getColumnIndex("userUID"));
          cursor.close();
          return strUserUID;
        }
        cursor.close();
        // Returns null both when no thread matches and, through getString, when the thread has no
        // userUID.
        return null;
      }
      else
      {
        Logger.e("Cursor == null");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    Logger.e("Fehler beim Abrufen der UserUID mit der ThreadUID \"" + _strThreadUID + "\"!");
    return null;
  }

  /**
   * Holt alle gespeicherten InterCom Threads aus de DB, die eine UserUID enthalten.
   *
   * @return ArrayList<JsonInterComThreadModel> oder null.
   */
  public synchronized ArrayList<JsonInterComThreadModel> getAllInterComThreadsWithUserUID()
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    ArrayList<JsonInterComThreadModel> jsonThreads;

    try
    {
      // Only threads whose userUID is not SQL NULL are returned.
      cursor = getDataset(INTERCOM_THREADS_TABLE, "*", "WHERE userUID IS NOT NULL", "lastEntryDate", false, 0);
      jsonThreads = new ArrayList<JsonInterComThreadModel>();

      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          do
          {
            jsonThreads.add(new JsonInterComThreadModel(cursor));
          }
          while (cursor.moveToNext());
          cursor.close();
          return jsonThreads;
        }
        // No matching rows returns null. A null cursor goes on to the error log below, which also
        // returns null.
        cursor.close();
        return null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    Logger.e("Fehler beim Abrufen des Threads!");
    return null;
  }

  /**
   * Holt ein Thread aus der DB mit der UID.
   *
   * @param _strThreadUID String ThreadUID
   *
   * @return JsonInterComThreadModel Objekt des Threads oder null
   */
  public synchronized JsonInterComThreadModel getThreadByThreadUID(String _strThreadUID)
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    try
    {
      // Lowers and escapes the UID in the same way as the message lookup. String.valueOf(null)
      // becomes "null", which finds no stored thread unless one has that literal UID.
      cursor = getDataset(INTERCOM_THREADS_TABLE, "*",
          "WHERE threadUID=" + DatabaseUtils.sqlEscapeString(String.valueOf(_strThreadUID).toLowerCase()), null, false, 1);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          // Builds the model from the current row of the cursor. The cursor must be closed only
          // after this, because the constructor reads from it.
          JsonInterComThreadModel jsonThread = new JsonInterComThreadModel(cursor);
          cursor.close();
          return jsonThread;
        }
        cursor.close();
        return null;
      }
      else
      {
        Logger.e("Cursor == null");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    Logger.e("Fehler beim Abrufen des Threads mit der UID \"" + _strThreadUID + "\"!");
    return null;
  }

  /**
   * Holt die letzte Message id aus der Datenbak.
   *
   * @return Msg ID (long)
   */
  public synchronized long getLastMessageID()
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    // Stays 0 when the message table is empty or the query fails, so 0 also means that no ID is
    // known.
    long msgID = 0;
    try
    {
      // Asks getDataset for one messageID, using messageID as the sort column, so the message that
      // sorts first in that order supplies the value.
      cursor = getDataset(INTERCOM_THREAD_MESSAGES_TABLE, "messageID", null, "messageID", false, 1);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          msgID = cursor.getLong(cursor.getColumnIndex("messageID"));
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return msgID;
  }

  /**
   * Holt die ThreadUID des ersten Threads nach lastEntryDate sortiert, ansonsten null.
   *
   * @return Thread UID.
   */
  public synchronized String getThreadUIDNoAdmin()
  {
    Logger.enter();
    open();
    Cursor cursor = null;
    String threadUID = null;
    try
    {
      // Reads a single threadUID with lastEntryDate as the sort column. It stays null when the
      // table is empty or the query fails.
      cursor = getDataset(INTERCOM_THREADS_TABLE, "threadUID", null, "lastEntryDate", false, 1);
      if (cursor != null)
      {
        if (cursor.moveToFirst())
        {
          threadUID = cursor.getString(cursor.getColumnIndex("threadUID"));
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (cursor != null)
        cursor.close();
    }
    return threadUID;
  }

  /**
   * Leert alle InterCom Tabellen.
   *
   * @param _db Datenbank Reference
   */
  public static void cleanInterComTables(SQLiteDatabase _db)
  {
    // Works on the handle passed in and never calls open(), so it does not depend on the
    // singleton's own database field. It clears threads first, then messages, like the instance
    // method.
    Logger.enter();
    _db.delete(INTERCOM_THREADS_TABLE, null, null);
    _db.delete(INTERCOM_THREAD_MESSAGES_TABLE, null, null);
  }

}
