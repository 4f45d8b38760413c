/*
 * Fills the rows of the album list with the event row layout. It reuses each row's views through a
 * holder kept in the view tag, and hands thumbnails to ImageLoader.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.Album;

import java.util.ArrayList;

/**
 * Zeilen der Albenliste (PhotosTapp): Vorschaubild, Name und Anzahl der Fotos
 */
public class AlbumAdapter extends ArrayAdapter<Album>
{
	private LayoutInflater	m_LayoutInflater	= null;

	public AlbumAdapter(Context _context, ArrayList<Album> _alAlbums)
	{
		super(_context, R.layout.item_event, _alAlbums);
		Logger.enter();

		m_LayoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int _iPosition, View _view, ViewGroup _parent)
	{
		ViewHolderAlbumList viewHolder;

		// A new row is inflated once and its views are stored in the holder; recycled rows reuse
		// the holder instead of searching again.
		if (_view == null)
		{
			_view = m_LayoutInflater.inflate(R.layout.item_event, _parent, false);
			viewHolder = new ViewHolderAlbumList();
			viewHolder.ivImage = (ImageView) _view.findViewById(R.id.ivImage);
			viewHolder.tvTitle = (TextView) _view.findViewById(R.id.tvTitle);
			viewHolder.tvText = (TextView) _view.findViewById(R.id.tvText);

			// die Zeile kennt kein Datum
			_view.findViewById(R.id.tvDate).setVisibility(View.GONE);

			_view.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolderAlbumList) _view.getTag();
			// Clears the recycled row's old thumbnail so it does not show while the new one loads.
			// ImageLoader puts into a view only the image last requested for it.
			viewHolder.ivImage.setImageDrawable(null);
		}

		Album album = getItem(_iPosition);

		ImageLoader.getInstance().load(album, viewHolder.ivImage, FileManager.eImageTypes.Album);
		viewHolder.tvTitle.setText(album.getName());

		// "1 Foto" bzw. "n Fotos"
		int iCount = album.getImagecount();
		// The singular text is used only for exactly one photo: a count of 1 picks
		// album_photo_text, while 0 or 5 pick album_photos_text. The number is put in front of the
		// resource string.
		viewHolder.tvText.setText(iCount + getContext().getString(iCount == 1 ? R.string.album_photo_text : R.string.album_photos_text));

		return _view;
	}

	/**
	 * Inner class to implement View.setTag()/getTag() to avoid repeated findViewById calls
	 */
	public static class ViewHolderAlbumList
	{
		ImageView	ivImage;
		TextView	tvTitle;
		TextView	tvText;
	}
}
