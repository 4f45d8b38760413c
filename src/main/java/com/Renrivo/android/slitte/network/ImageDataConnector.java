/*
 * Downloads the first image of a news item to a local file and assigns each item an image layout
 * position. setImagePosition stores the position that downloadNewsImagesToSD later reads to pick
 * the width written into the image URL. An existing decodable file is kept unless an update is
 * forced.
 */
package com.Renrivo.android.slitte.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.NewsImage;

public class ImageDataConnector extends NetworkConnectorInterface
{
	public static class NewsReturnValue
	{
		@Deprecated
		public Bitmap		image	= null;
		public News			news	= null;
	}

	public ImageDataConnector()
	{
		Logger.enter();
	}

	/**
	 * Synchronized, so calls on one instance run one at a time. Returns news set to _news on every
	 * path except event items, which get both fields null; image is never set to a bitmap.
	 */
	public synchronized NewsReturnValue downloadNewsImagesToSD(News _news, boolean _bUpdate)
	{
		Logger.enter();
		NewsReturnValue returnValue = new NewsReturnValue();
		// News of type 2 have no images to download
		if (_news.getType() == News.TYPE_EVENT)
		{
			return returnValue;
		}

		if (_news.getImageUrls() != null && _news.getImageUrls().size() > 0)
		{
			String strFileName = _news.getImageUrls().get(0).getURL();
			String[] straSplits = strFileName.split("/");
			String path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.NewsImage, straSplits[straSplits.length - 1]);

			if (!_bUpdate)
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Decodes only the header, so positive bounds show that a decodable file already
				// exists without loading its pixels.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opt);

				if (opt.outHeight > 0 && opt.outWidth > 0)
				{
					// Image already exists.
					returnValue.image = null;
					returnValue.news = _news;
					return returnValue;
				}
			}

			int width = _news.getImageUrls().get(0).getWidth();
			if (_news.getImageUrls().get(0).getWidth() == 0 || _news.getImageUrls().get(0).getHeight() == 0)
			{
				width = 480;
			} else
			{
				// The stored position must be a valid ordinal of eImagePosition, as set by
				// setImagePosition; when width or height is 0, this switch is skipped and 480 is
				// used.
				switch (News.eImagePosition.values()[_news.getImagePosition()])
				{
					case TOP:
						width = 480;
						break;
					case BOTTOM:
						width = 480;
						break;
					case LEFT:
						width = 200;
						break;
					case RIGHT:
						width = 200;
						break;
					default:
						break;
				}
			}

			String strUrl = _news.getImageUrls().get(0).getURL();
			if (strUrl != null)
			{
				int breakIt = strUrl.lastIndexOf(".");
				if (breakIt != -1)
				{
					// The width goes before the extension, e.g. img/a.jpg with width 200 becomes
					// img/a_w200.jpg; a URL without a dot is requested unchanged.
					strUrl = strUrl.substring(0, breakIt) + "_w" + width + strUrl.substring(breakIt, strUrl.length());
				}
			}
			Bitmap bitmap = loadImageFromServer(strUrl);
			if (bitmap != null)
			{
				FileManager.saveImage(bitmap, path);
				// Only the saved file is kept. A failed download saves nothing but still returns
				// the news.
				bitmap.recycle();
			}
		}
		returnValue.image = null;
		returnValue.news = _news;

		return returnValue;
	}

	/**
	 * When height is at least width, the image goes beside the text, and wider images go above or
	 * below it. Even ids take RIGHT or TOP and odd ids take LEFT or BOTTOM, e.g. 300 wide, 400
	 * high, id 7 gives LEFT. Below Honeycomb, or when there are no image URLs, the position is
	 * left unchanged.
	 */
	public static void setImagePosition(News _news)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if (_news != null && _news.getImageUrls() != null && _news.getImageUrls().size() > 0)
			{
				int height = _news.getImageUrls().get(0).getHeight();
				int width = _news.getImageUrls().get(0).getWidth();

				if (height >= width)
				{
					if (_news.getId() % 2 == 0)
					{
						_news.setImagePosition(News.eImagePosition.RIGHT.ordinal());
					} else
					{
						_news.setImagePosition(News.eImagePosition.LEFT.ordinal());
					}
				} else
				{
					if (_news.getId() % 2 == 0)
					{
						_news.setImagePosition(News.eImagePosition.TOP.ordinal());
					} else
					{
						_news.setImagePosition(News.eImagePosition.BOTTOM.ordinal());
					}
				}
			}
		}
	}

	public Bitmap downloadImageFromServer(String _strUrl)
	{
		return loadImageFromServer(_strUrl);
	}
}
