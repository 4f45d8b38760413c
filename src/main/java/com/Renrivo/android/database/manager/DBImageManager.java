/*
 * Keeps article image records (id, server path, timestamp, downloaded flag) in an SQLite table
 * through one lazily created shared instance. Each public method calls open() before it uses the
 * database inherited from the base manager. Adding a record replaces any row with the same id and
 * then deletes the cached image files for that id. Lookups return either one record or the list of
 * all stored ids.
 */
package com.Renrivo.android.database.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.ArticleImage;

import java.util.ArrayList;

public class DBImageManager extends DBBaseManager
{

private static DBImageManager INSTANCE;

public static final String IMAGE_TABLE = "images";
		
		@Override
		public void onCreateTable(SQLiteDatabase _database) 
		{
			Logger.enter();
			// The unique index on _id lets insertWithOnConflict with CONFLICT_REPLACE overwrite an
			// existing row instead of storing a second one.
			_database.execSQL("CREATE TABLE IF NOT EXISTS " + IMAGE_TABLE + " (_id long, serverimagepath text, timestamp integer, downloaded integer)");
			_database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS " + IMAGE_TABLE + "_INDEX ON " + IMAGE_TABLE + "(_id)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase _database, int _oldVersion)
		{			
			Logger.enter();
			// Every schema upgrade discards all stored image rows, whatever the old version was,
			// and recreates the table empty.
			_database.execSQL("DROP TABLE IF EXISTS " + IMAGE_TABLE);
			onCreateTable(_database);
		}
		
		
		public static DBImageManager getInstance()
		{
			// The instance is created on the first call and reused until clearInstance sets the
			// field back to null.
			if(INSTANCE == null)
			{
				INSTANCE = new DBImageManager();
			}
			
			return INSTANCE;
		}
		
		public void clearInstance()
		{
			INSTANCE = null;
		}
		
		@Override
		public boolean del(String _table, String _Where)
		{
			// Opens the connection first so that the base class delete has a database to work on.
			open();
			return super.del(_table, _Where);
		}
		
		/**
		 * @param _image Das hinzuzufuegende Bild
		 * @return true bei Erfolg, false bei Fehler
		 */
		public boolean addImage(ArticleImage _image)
		{
			Logger.enter();
			
			open();
			
			boolean bRet = true;
			ContentValues cvImage = new ContentValues();
			
			cvImage.put("_id", _image.getImageId());
			cvImage.put("serverimagepath", _image.getServerImagePath());
			cvImage.put("timestamp", _image.getTimeStamp());
			cvImage.put("downloaded", _image.isDownloaded() ? 1 : 0);

			if(database != null && database.isOpen())
			{
				long lId = database.insertWithOnConflict(IMAGE_TABLE, null, cvImage, SQLiteDatabase.CONFLICT_REPLACE);
				// insertWithOnConflict returns -1 when the row could not be written.
				if(lId == -1)
				{
					Logger.e("Fehler beim Hinzufuegen des Bildes!");
					bRet = false;
				}
			}
			else
			{
				Logger.e("Fehler beim Hinzufuegen des Bildes!");
				bRet = false;
			}
			
			if(bRet)
			{
				// Both files are named from the image id, with the mini version using the negated
				// id; for id 42 the files are "42" and "-42". Both are deleted so that old image
				// files are not shown after the record changes.
				String imagePath;

				//Full size Top Image
				imagePath = FileManager.getImagePath(SlitteApp.getAppContext(),
								FileManager.eImageTypes.ArticleImage, Long.toString(_image.getImageId()));
				
				FileManager.deleteFile(imagePath);
				
				//Mini Top Image
				imagePath = FileManager.getImagePath(SlitteApp.getAppContext(),
								FileManager.eImageTypes.ArticleImage, Long.toString(-1 * _image.getImageId()));
				
				FileManager.deleteFile(imagePath);
			}
			
			return bRet;
		}

		/**
		 * 
		 * @param _lImageId	Anhand dieser ID wird das Bild ermittelt
		 * @return Bild oder null bei Fehler
		 */
		public ArticleImage getImage(long _lImageId)
		{
			Logger.enter();

			open();
			Cursor cursor = null;
			
			try
			{
				// The limit is 1 because _id is unique, and the long id is written straight into
				// the where clause.
				cursor = getDataset(IMAGE_TABLE, "*", "WHERE _id="+_lImageId, null, false, 1);
				if(cursor != null)
				{
					// When no row matches, null is returned, and the finally block still closes
					// the cursor.
					if (!cursor.moveToFirst())
						return null;
					
					return new ArticleImage(cursor); 
					
				}
				else
				{
					Logger.e("Cursor ist null!");
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(cursor != null) 
					cursor.close();
			}
			
			// Reached only when the cursor was null or an exception was caught.
			Logger.e("Fehler beim Abrufen des Bildes!");
			return null;
		}
		
		
		public ArrayList<Long> getImages()
		{
			// Stays null when the table is empty, the cursor is null or the database is not open,
			// so callers must check for null rather than for an empty list.
			ArrayList<Long> idList = null;

			open();
			
			if(database != null && database.isOpen())
			{
				Cursor cursor = null;					
				try
				{
					
					cursor = getDataset(IMAGE_TABLE, "_id", null, null, false, 0);
					if(cursor != null)
					{
						if (!cursor.moveToFirst())
							return null;							
						
						do
						{
							int myCol = cursor.getColumnIndex("_id");								
							
							if(myCol != -1)
							{
								if(idList == null)
								{	
									idList = new ArrayList<Long>();
								}
								
								idList.add(cursor.getLong(myCol));
							}
						}
						while(cursor.moveToNext());
						
						cursor.close();
					}
					else
					{
						Logger.e("Cursor ist null!");
					}
					
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(cursor != null) 
						cursor.close();
				}
			}	
			
			return idList;
		}
		
		
}
