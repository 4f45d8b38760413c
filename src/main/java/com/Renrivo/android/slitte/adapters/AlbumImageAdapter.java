package com.Renrivo.android.slitte.adapters;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.PhotoAlbumImagesBigActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.ImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;
import com.Renrivo.android.slitte.widgets.SquareImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid adapter for an album's thumbnails. A tap opens the large-image screen, but only once the
 * thumbnail has been downloaded.
 */
public class AlbumImageAdapter extends ArrayAdapter<AlbumImage> implements AdapterView.OnItemClickListener {

	private LayoutInflater m_LayoutInflater = null;
	private Album m_Album = null;

	/**
	 * Constructor
	 * @param _context the given context
	 * @param _album the given album
	 */
	public AlbumImageAdapter(Context _context, Album _album) {
		// The super adapter is given the album's list, but getCount() and getView() read
		// m_Album.getImages() again on every call.
		super(_context, R.layout.item_albumimage, _album.getImages());
		Logger.enter();
		
		m_Album = _album;
		
		// Set the layout inflater to be able to inflate views
		m_LayoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		ArrayList<AlbumImage> alImages = m_Album.getImages();
		// An album with no image list shows an empty grid instead of failing.
		return (alImages == null) ? 0 : alImages.size();
	}
	
	@Override
    public View getView(int _iPosition, View _view, ViewGroup _parent) {
    	ViewHolderAlbumImageList viewHolder = null;
		if (_view == null) {
			_view = m_LayoutInflater.inflate(R.layout.item_albumimage, null);
			viewHolder = new ViewHolderAlbumImageList();
			viewHolder.ivImage = (SquareImageView)_view.findViewById(R.id.ivImage);
			_view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolderAlbumImageList)_view.getTag();
			// A recycled cell is cleared first, so the old thumbnail does not stay visible while
			// the new one loads.
			viewHolder.ivImage.setImageDrawable(null);
		}
		viewHolder.album = m_Album;

		AlbumImage image = m_Album.getImages().get(_iPosition);
		
		ImageLoader.getInstance().load(image.getThumbnail(), viewHolder.ivImage, FileManager.eImageTypes.AlbumImage);
		return _view;
	}
	
	@Override
	public void onItemClick(AdapterView<?> _adapterView, View _view, int _iPosition, long _lId) {
		Logger.enter();
		int nPosition = _iPosition;
		// A negative position is clamped to 0, so the first image opens.
		if (nPosition < 0) {
			nPosition = 0;
		}
		
		// The album comes from the tapped cell's holder, which getView() fills on every bind.
		Album album = ((ViewHolderAlbumImageList)_view.getTag()).album;
		
		if (album.getImages().get(nPosition).getThumbnail() == null) {
			// no album image thumbnail URL => do not open PhotoAlbumImagesBigActivity
			return;
		}
		
		String strFileName = null;
		String[] straSplits = null;
		straSplits = album.getImages().get(nPosition).getThumbnail().split("/");
		if (straSplits != null) {
			// The file name is the last path segment of the thumbnail URL, e.g. "x/y/pic.jpg"
			// gives "pic.jpg".
			strFileName = straSplits[straSplits.length - 1];
			
			if (Build.VERSION.SDK_INT < 11) {
				if (strFileName != null) {
					// Below SDK 11 the image is stored with a width of 480 pixel
					int nWidth = 480;
					
					// The new file name is the original file name with '_w' and
					// the width of the image, followed by the extension.
					int nIndex = strFileName.lastIndexOf(".");
					if (nIndex != -1) {
						// Worked example: "pic.jpg" becomes "pic_w480.jpg". A name with no dot is
						// left unchanged.
						strFileName = strFileName.substring(0, nIndex) + "_w" + nWidth + strFileName.substring(nIndex, strFileName.length());
					}
				}
			}
			
			// Check if the file exists
			File file = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.AlbumImage, strFileName));
			// The same path must be used as the one ImageLoader stores the AlbumImage file under.
			// Otherwise taps never open anything.
			if (!file.exists()) {
				// file does not exist => ImageLoader didn't download the file yet.
				// Open of PhotoAlbumImagesBigActivity will be stopped here
				return;
			}
		}
		
		Intent i = new Intent(_view.getContext(), PhotoAlbumImagesBigActivity.class);
		try {
			i.putExtra("INTENT_EXTRA_ALBUM_DATA", album);
			i.putExtra("INTENT_EXTRA_POSITION_DATA", nPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// ActivityOptions.makeThumbnailScaleUpAnimation needs API 16.
		if (Build.VERSION.SDK_INT >= 16) {
			// Make the animated transition between the two activities possible
			if ((_view.getTag() != null) && (_view.getTag() instanceof ViewHolderAlbumImageList)) {
				try {
					ActivityOptions options;
					ViewHolderAlbumImageList viewHolder = (ViewHolderAlbumImageList)_view.getTag();
					// Convert the the Imageview.Drawable to a Bitmap
					BitmapDrawable drawable = (BitmapDrawable)viewHolder.ivImage.getDrawable();
					Bitmap bm = drawable.getBitmap();
					if (bm != null) {
					    options = ActivityOptions.makeThumbnailScaleUpAnimation(_view, bm, 0,0);
					    _view.getContext().startActivity(i, options.toBundle());
					} else {
						_view.getContext().startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Logger.e(e.getMessage());
					_view.getContext().startActivity(i);
				}
			} else {
				_view.getContext().startActivity(i);
			}
		} else {
	        // open PhotoAlbumImagesBigActivity
	        _view.getContext().startActivity(i);
		}

	}

	/**
	 * Inner class to implement View.setTag()/getTag() to avoid repeated findViewById calls
	 */
	public static class ViewHolderAlbumImageList {
		SquareImageView ivImage;
		Album album;
	}
}
