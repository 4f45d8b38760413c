/*
 * Shows an album's images as a thumbnail grid. The album comes from the intent, and its images are
 * loaded once on a background task. Only then is an AlbumImageAdapter attached, which also handles
 * taps on the grid.
 */
package com.Renrivo.android.slitte;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.GridView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.adapters.AlbumImageAdapter;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * Die Bilder eines Albums als Raster von Vorschaubildern; ein Klick oeffnet PhotoAlbumImagesBigActivity
 */
public class PhotoAlbumImagesActivity extends BaseActivity
{
	public static final String	INTENT_EXTRA_ALBUM_DATA	= "INTENT_EXTRA_ALBUM_DATA";

	private GridView			m_gvImages				= null;
	private Album				m_Album					= null;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		setContentView(R.layout.activity_photo_album_images);
		m_gvImages = (GridView) findViewById(R.id.gvPhotoAlbumImages);

		// The album extra must be present, because its name becomes the action bar title right
		// away.
		m_Album = getIntent().getParcelableExtra(INTENT_EXTRA_ALBUM_DATA);

		getSupportActionBar().setTitle(m_Album.getName());
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// die Bilder kommen beim ersten getImages() aus der Datenbank: im Hintergrund holen
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... _params)
			{
				m_Album.getImages();
				return null;
			}

			@Override
			protected void onPostExecute(Void _result)
			{
				// Runs on the UI thread after getImages() has finished, so the adapter is built
				// from loaded images; until then the grid stays empty.
				AlbumImageAdapter adapter = new AlbumImageAdapter(PhotoAlbumImagesActivity.this, m_Album);
				m_gvImages.setAdapter(adapter);
				m_gvImages.setOnItemClickListener(adapter);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		Logger.enter();
		// The Up arrow enabled in onCreate just closes this screen.
		if (_item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(_item);
	}
}
