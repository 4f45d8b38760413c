package com.Renrivo.android.slitte.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IImageDownloaderCallback;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleImage;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.NewsImage;
import com.Renrivo.android.slitte.network.ImageDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Laedt Bilder in ImageViews: zuerst aus dem Speicher-Cache (Schluessel = URL), dann von der Speicherkarte
 * (FileManager-Pfad des Bildtyps), sonst im Hintergrund vom Server (wird danach gespeichert).
 * Aufrufe von load() kommen aus dem UI-Thread; eine ImageView bekommt nur das Bild der zuletzt fuer sie angeforderten URL.
 */
public class ImageLoader
{
	private static ImageLoader m_instance = null;

	private final LruCache<String, Bitmap> m_lruCache;
	private final ImageDataConnector m_idc;

	// zuletzt angeforderte URL je ImageView (nur im UI-Thread benutzt)
	private final WeakHashMap<ImageView, String> m_whmViewUrls = new WeakHashMap<ImageView, String>();

	// URLs, die gerade geladen werden, mit den Callbacks, die auf das Bild warten (nur im UI-Thread benutzt)
	private final HashMap<String, ArrayList<IImageDownloaderCallback>> m_hmLoading = new HashMap<String, ArrayList<IImageDownloaderCallback>>();

	/**
	 * Holt das Bild im Hintergrund (Speicherkarte oder Server)
	 */
	private interface IBitmapSource
	{
		Bitmap getBitmap();
	}

	private ImageLoader()
	{
		Logger.enter();

		// ein Achtel des Heaps, gerechnet in KB
		int iCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		// Sizes are in KB. An example: a 64 MB heap gives 65536 KB / 8 = 8192 KB of cache.
		m_lruCache = new LruCache<String, Bitmap>(iCacheSize)
		{
			@Override
			protected int sizeOf(String _strKey, Bitmap _bitmap)
			{
				// This must use the same KB unit as the cache size. A 100x100 ARGB_8888 bitmap is
				// 400 * 100 / 1024 = 39 KB. Anything under 1 KB counts as 0.
				return _bitmap.getRowBytes() * _bitmap.getHeight() / 1024;
			}
		};

		m_idc = new ImageDataConnector();
	}

	/**
	 * Synchronized so that calls from different threads cannot create two instances.
	 */
	public static synchronized ImageLoader getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new ImageLoader();
		}
		return m_instance;
	}

	/**
	 * Laedt das erste Bild einer News (Datei unter dem Namen aus der URL im News-Ordner;
	 * der Download in der Breite zur Bildposition uebernimmt der ImageDataConnector)
	 */
	public void load(final News _news, ImageView _imageView)
	{
		Logger.enter();

		String strUrl = null;
		if (_news.getImageUrls() != null && !_news.getImageUrls().isEmpty())
		{
			// Only the first image of a News is loaded.
			strUrl = _news.getImageUrls().get(0).getURL();
		}

		if (TextUtils.isEmpty(strUrl))
		{
			clearView(_imageView);
			return;
		}

		final String strPath = getPath(strUrl, FileManager.eImageTypes.NewsImage);

		loadIntoView(strUrl, _imageView, new IBitmapSource()
		{
			@Override
			public Bitmap getBitmap()
			{
				Bitmap bitmap = BitmapFactory.decodeFile(strPath);
				if (bitmap == null)
				{
					// After the download the same path is decoded again. The result is null if the
					// file still does not exist there.
					m_idc.downloadNewsImagesToSD(_news, false);
					bitmap = BitmapFactory.decodeFile(strPath);
				}
				return bitmap;
			}
		});
	}

	/**
	 * Laedt das Vorschaubild eines Albums
	 */
	public void load(Album _album, ImageView _imageView, FileManager.eImageTypes _imageType)
	{
		Logger.enter();

		load(_album.getThumbnail(), _imageView, _imageType);
	}

	/**
	 * Laedt das Bild eines Artikels (Datei unter der Bild-ID im Artikelbilder-Ordner, Schluessel = Serverpfad)
	 */
	public void load(Article _article, ImageView _imageView)
	{
		Logger.enter();

		ArticleImage image = _article.getImage();
		if (image == null || TextUtils.isEmpty(image.getServerImagePath()))
		{
			clearView(_imageView);
			return;
		}

		String strPath = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.ArticleImage,
				Long.toString(image.getImageId()));

		loadIntoView(image.getServerImagePath(), _imageView, createSource(image.getServerImagePath(), strPath));
	}

	/**
	 * Laedt ein Bild in die ImageView; die Datei liegt im Ordner des Bildtyps
	 */
	public void load(String _strUrl, ImageView _imageView, FileManager.eImageTypes _imageType)
	{
		Logger.enter();

		if (TextUtils.isEmpty(_strUrl))
		{
			clearView(_imageView);
			return;
		}

		// unter API 11 werden Albumbilder in 480 Pixel Breite geladen (und so gespeichert)
		String strUrl = _strUrl;
		// The URL is changed before the cache key and the file name are derived. For example,
		// ".../a.jpg" becomes ".../a_w480.jpg" and is cached and stored under that name.
		if (_imageType == FileManager.eImageTypes.AlbumImage && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			int iBreak = strUrl.lastIndexOf(".");
			if (iBreak != -1)
			{
				strUrl = strUrl.substring(0, iBreak) + "_w480" + strUrl.substring(iBreak);
			}
		}

		loadIntoView(strUrl, _imageView, createSource(strUrl, getPath(strUrl, _imageType)));
	}

	/**
	 * Laedt ein Albumbild und gibt es an den Callback (im UI-Thread, null bei Fehler)
	 */
	public void load(String _strUrl, IImageDownloaderCallback _callback)
	{
		Logger.enter();

		if (TextUtils.isEmpty(_strUrl))
		{
			_callback.callbackImageDownloaded(null);
			return;
		}

		// On a cache hit the callback is called at once, in the caller's thread.
		Bitmap bitmap = m_lruCache.get(_strUrl);
		if (bitmap != null)
		{
			_callback.callbackImageDownloaded(bitmap);
			return;
		}

		startLoading(_strUrl, _callback, createSource(_strUrl, getPath(_strUrl, FileManager.eImageTypes.AlbumImage)));
	}

	/**
	 * Entfernt ein Bild aus dem Speicher-Cache (die Datei bleibt)
	 */
	public void removeBitmapFromCache(String _strUrl)
	{
		Logger.enter();

		if (_strUrl != null)
		{
			m_lruCache.remove(_strUrl);
		}
	}

	private void clearView(ImageView _imageView)
	{
		m_whmViewUrls.remove(_imageView);
		_imageView.setImageDrawable(null);
	}

	private void loadIntoView(String _strUrl, ImageView _imageView, IBitmapSource _source)
	{
		// Recorded before the cache check. A recycled view that now wants another URL is then no
		// longer served by an older pending load.
		m_whmViewUrls.put(_imageView, _strUrl);

		Bitmap bitmap = m_lruCache.get(_strUrl);
		if (bitmap != null)
		{
			_imageView.setImageBitmap(bitmap);
			return;
		}

		startLoading(_strUrl, null, _source);
	}

	/**
	 * Startet das Laden im Hintergrund, falls die URL nicht schon geladen wird
	 */
	private void startLoading(final String _strUrl, IImageDownloaderCallback _callback, final IBitmapSource _source)
	{
		ArrayList<IImageDownloaderCallback> alCallbacks = m_hmLoading.get(_strUrl);
		// Only the first request for a URL starts a task. Later requests only add their callback,
		// and views are found through m_whmViewUrls.
		boolean bStart = alCallbacks == null;
		if (bStart)
		{
			alCallbacks = new ArrayList<IImageDownloaderCallback>();
			m_hmLoading.put(_strUrl, alCallbacks);
		}
		if (_callback != null)
		{
			alCallbacks.add(_callback);
		}
		if (!bStart)
		{
			return;
		}

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();

				Bitmap bitmap = null;
				try
				{
					bitmap = _source.getBitmap();
				}
				catch (Throwable t)
				{
					Logger.e("Fehler beim Laden des Bildes (" + _strUrl + "): " + t);
				}

				final Bitmap bitmapLoaded = bitmap;
				// Back to the UI thread, where both maps are used.
				TaskExecutor.executeSynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						onBitmapLoaded(_strUrl, bitmapLoaded);
					}
				});
			}
		});
	}

	/**
	 * Im UI-Thread: Bild cachen und an alle ImageViews und Callbacks geben, die noch auf diese URL warten
	 */
	private void onBitmapLoaded(String _strUrl, Bitmap _bitmap)
	{
		Logger.enter();

		// Removed first so that a later request, even after a failure, starts a new load.
		ArrayList<IImageDownloaderCallback> alCallbacks = m_hmLoading.remove(_strUrl);

		// On failure the views keep what they show, while the callbacks receive null.
		if (_bitmap != null)
		{
			m_lruCache.put(_strUrl, _bitmap);

			for (Map.Entry<ImageView, String> entry : m_whmViewUrls.entrySet())
			{
				// Only views whose latest requested URL is this one get the bitmap.
				if (_strUrl.equals(entry.getValue()) && entry.getKey() != null)
				{
					entry.getKey().setImageBitmap(_bitmap);
				}
			}
		}

		if (alCallbacks != null)
		{
			for (IImageDownloaderCallback callback : alCallbacks)
			{
				callback.callbackImageDownloaded(_bitmap);
			}
		}
	}

	/**
	 * Bild von der Speicherkarte, sonst vom Server laden und speichern
	 */
	private IBitmapSource createSource(final String _strUrl, final String _strPath)
	{
		return new IBitmapSource()
		{
			@Override
			public Bitmap getBitmap()
			{
				Bitmap bitmap = BitmapFactory.decodeFile(_strPath);
				if (bitmap == null)
				{
					bitmap = m_idc.downloadImageFromServer(_strUrl);
					if (bitmap != null)
					{
						// The file is written only after a successful download, so a failure
						// leaves nothing on disk.
						FileManager.saveImage(bitmap, _strPath);
					}
				}
				return bitmap;
			}
		};
	}

	/**
	 * Dateipfad zum Bild: Ordner des Bildtyps, Name = letzter Teil der URL
	 */
	private static String getPath(String _strUrl, FileManager.eImageTypes _imageType)
	{
		// The file name is the last URL segment. For example, ".../images/abc.jpg" gives
		// "abc.jpg".
		String[] straSplits = _strUrl.split("/");
		String strName = straSplits[straSplits.length - 1];

		// Facebook-Profilbilder heissen alle "picture?type=normal": die Datei bekommt die Facebook-ID als Namen
		if (_imageType == FileManager.eImageTypes.FacebookImage && straSplits.length > 1 && strName.startsWith("picture"))
		{
			// For example, ".../12345/picture?type=normal" is stored as "12345".
			strName = straSplits[straSplits.length - 2];
		}

		return FileManager.getImagePath(SlitteApp.getAppContext(), _imageType, strName);
	}
}
