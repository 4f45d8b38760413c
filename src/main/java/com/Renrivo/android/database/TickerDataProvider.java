/*
 * Content provider whose query exposes up to MAX_ITEMS stored news entries as ticker rows. query
 * loads them from DBNewsManager, sorts them and copies each into a MatrixCursor with the
 * TickerColumns layout, then attaches the provider's base URI for change notifications. insert and
 * delete do nothing, and notifyContentProviderUpdateData raises a change notification through
 * update.
 */
package com.Renrivo.android.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.Renrivo.android.chaynswidgetlibary.constans.Static;
import com.Renrivo.android.chaynswidgetlibary.constans.TickerColumns;
import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.News;

import java.util.ArrayList;
import java.util.Collections;

public class TickerDataProvider extends ContentProvider{

	private final static int MAX_ITEMS = 100;
	
	/**
	 * Passed as the selection string, this makes query return an empty cursor that still carries
	 * the notification URI.
	 */
	private static final String QUERY_WITHOUT_DATA = "QUERY_WITHOUT_DATA";

	/**
	 * No-op: nothing is deleted, so 0 rows are reported.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Logger.enter();
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		Logger.enter();
		return "vnd.android.cursor.dir/vnd.slittewidget.ticker";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Logger.enter();
		return null;
	}

	@Override
	public boolean onCreate() {
		Logger.enter();
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Logger.enter();
		ArrayList<News> allTicker = new ArrayList<News>();
		
		// A null result is treated as no entries, which gives an empty cursor.
		ArrayList<News> tempList =  DBNewsManager.getInstance().getTickerForContentProvider(MAX_ITEMS);
		
		if(tempList != null) {
			allTicker.addAll(tempList);
		}
		
		// Uses the natural ordering of News, so the row order is whatever its compareTo defines,
		// not the database order.
		Collections.sort(allTicker);
		

		ProviderCursor cursor = new ProviderCursor();
		if(selection == null || !selection.equals(QUERY_WITHOUT_DATA)) {
			for (News n : allTicker) {
				// Only the first image URL is exported; a null or empty image list becomes an
				// empty string.
				cursor.addRow(n.getId(), n.getAlbumCount(), n.getAlbumID(), n.getCaption(), n.getCreationTimestamp(), n.getDescription(), n.getImageUrls() != null && !n.getImageUrls().isEmpty() ? n.getImageUrls().get(0).getURL() : "", n.getMessage(), n.getName(), n.getType(), n.getUrl());
			}
			
		}
		cursor.setNotificationUri(getContext().getContentResolver(), Uri.parse(Static.SLITTE_CONTENT_PROVIDER_PREFIX+ SlitteApp.getAppContext().getPackageName()+ Static.SLITTE_CONTENT_PROVIDER_POSTFIX));
		return cursor;
	}
	
	
	
	private class ProviderCursor extends MatrixCursor {

		public ProviderCursor() {
			
			super(new String[] { TickerColumns.TICKER_ID, TickerColumns.TICKER_ALBUMCOUNT, TickerColumns.TICKER_ALBUMID, TickerColumns.TICKER_CAPTION_TEXT, TickerColumns.TICKER_CREATIONTIMESTAMP, TickerColumns.TICKER_DESCRIPTIONTEXT, TickerColumns.TICKER_IMAGEURL, TickerColumns.TICKER_MESSAGE, TickerColumns.TICKER_NAME, TickerColumns.TICKER_TYPE, TickerColumns.TICKER_URL });

		}

		/**
		 * The argument order must match the column order in the constructor, since MatrixCursor
		 * fills values by position.
		 */
		public void addRow(long _lId, int _iAlbumCount, long _lAlbumId, String _strCation, long _lCreationTime, String _strDescription, String _strImageUrl, String _strMessage, String _strName, int _iType, String _strUrl) {
			Logger.enter();
			super.addRow(new Object[] { _lId, _iAlbumCount, _lAlbumId, _strCation, _lCreationTime, _strDescription, _strImageUrl, _strMessage, _strName, _iType, _strUrl });

		}

	}

	public static void notifyContentProviderUpdateData() {
		Logger.enter();
		ContentResolver r = SlitteApp.getAppContext().getContentResolver();
		// The sentinel selection means no rows are added, although query still loads and sorts the
		// news entries.
		Cursor c = r.query(Uri.parse(Static.SLITTE_CONTENT_PROVIDER_PREFIX+ SlitteApp.getAppContext().getPackageName()+ Static.SLITTE_CONTENT_PROVIDER_POSTFIX), null, QUERY_WITHOUT_DATA, null, null);
		// Appends /0 to the provider URI; update ignores the id and notifies on exactly this URI.
		Uri uri = ContentUris.withAppendedId(Uri.parse(Static.SLITTE_CONTENT_PROVIDER_PREFIX+ SlitteApp.getAppContext().getPackageName()+ Static.SLITTE_CONTENT_PROVIDER_POSTFIX), 0);
		ContentValues values = new ContentValues();

		r.update(uri, values, null, null);

		c.close();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Logger.enter();

		// Values and selection are ignored; the only effect is a change notification on the given
		// URI, and 1 is always returned.
		getContext().getContentResolver().notifyChange(uri, null);

		return 1;
	}

}
