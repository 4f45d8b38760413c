/*
 * Loads ad banner bitmaps through a three-level lookup: an in-memory LRU cache keyed by news id,
 * then the image file on storage, then a server download that is also saved to that file. The
 * lookup runs in an AsyncTask, and onPostExecute puts the result into the given ImageView. Each
 * loaded bitmap is scaled to the requested width before it is cached. The enum singleton creates
 * its connector and decode options lazily through checkInit.
 */
package com.Renrivo.android.slitte.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.network.ImageDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

public enum TickerResManager
{
    INSTANCE;

    /**
     * The budget is one sixteenth of the maximum heap, in KiB; for example a 64 MiB heap gives
     * 67108864 / 1024 / 16 = 4096 KiB.
     */
    private static int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 16);
    private static final LruCache<Long, Bitmap> m_lruCache = new LruCache<Long, Bitmap>(cacheSize)
    {
        @Override
        protected int sizeOf(Long key, Bitmap value)
        {
            // Measured in KiB to match the budget; a 320x200 ARGB_8888 bitmap has 1280 row bytes,
            // so 1280 * 200 / 1024 = 250.
            return value.getRowBytes() * value.getHeight() / 1024;
        }
    };

    private boolean m_bHasInit = false;
    private BitmapFactory.Options m_bitmapFactoryOptions = null;
    private ImageDataConnector m_idc = null;

    private void init()
    {
        // Runs once per process; the flag prevents a second connector and a second options object.
        if (!m_bHasInit)
        {
            m_idc = new ImageDataConnector();
            m_bHasInit = true;
            m_bitmapFactoryOptions = new BitmapFactory.Options();
            // Both branches decode at full resolution (sample size 1).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            {
                m_bitmapFactoryOptions.inSampleSize = 1;
            }
            else
            {
                m_bitmapFactoryOptions.inSampleSize = 1;
            }
        }
    }

    private void checkInit()
    {
        if (!m_bHasInit)
        {
            init();
        }
    }

    public static TickerResManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * removes all images from lruCache
     */
    public void clearCache()
    {
        Logger.enter();
        m_lruCache.evictAll();
    }

    private Bitmap readImageFromFile(String _strImageUrl)
    {
        Logger.enter();

        // parse the filename from the suburl
        String[] straSplits = _strImageUrl.split("/");

        // read download datei from sdcard
        return BitmapFactory.decodeFile(FileManager.getImagePath(SlitteApp.getAppContext(),
                FileManager.eImageTypes.NewsImage, straSplits[straSplits.length - 1]), m_bitmapFactoryOptions);
    }

    public void loadAdBannerImage(final ImageView _view, final News _ad, final int _iWidth)
    {
        Logger.enter();
        checkInit();

        final ImageDataConnector idc = new ImageDataConnector();

        // With no ad or no image URLs, no task is started and the view is left unchanged.
        if (_ad != null && _ad.getImageUrls() != null && !_ad.getImageUrls().isEmpty())
        {

            TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, Bitmap>()
            {
                @Override
                protected Bitmap doInBackground(Void... params)
                {
                    Logger.enter();
                    // The cache key is the ad id, so an ad keeps one cached bitmap even if its URL
                    // changes.
                    Bitmap bitmap = m_lruCache.get(_ad.getId());

                    if (bitmap == null)
                    {
                        bitmap = readImageFromFile(_ad.getImageUrls().get(0).getURL());

                        if (bitmap == null)
                        {
                            bitmap = loadFromServer(_ad);
                        }
                        else
                        {
                            // The file is already on disk, so the connector's download to storage
                            // is started in the background while the stored copy is shown now.
                            TaskExecutor.executeAsynchronous(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    idc.downloadNewsImagesToSD(_ad, false);
                                }
                            });
                        }

                        // cache it in ram
                        if (bitmap != null)
                        {
                            // Scaled before caching, so cache hits are already at the requested
                            // width; a width change for the same ad still returns the earlier
                            // size.
                            bitmap = StaticMethods.fitInX(bitmap, _iWidth);
                            m_lruCache.put(_ad.getId(), bitmap);
                        }
                    }

                    return bitmap;
                }

                @Override
                protected void onPostExecute(Bitmap result)
                {
                    _view.setImageBitmap(result);
                    _view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));
                }
            });
        }
    }

    private Bitmap loadFromServer(final News _news)
    {
        Logger.enter();
        Bitmap bitmapFromServer = null;

        // Event items get no server image, so the caller receives null and sets a null bitmap.
        if (_news.getType() == News.TYPE_EVENT)
        {
            bitmapFromServer = null;
        }
        else
        {
            String[] straSplits = _news.getImageUrls().get(0).getURL().split("/");
            String path = FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.NewsImage,
                    straSplits[straSplits.length - 1]);

            bitmapFromServer = m_idc.downloadImageFromServer(_news.getImageUrls().get(0).getURL());

            if (bitmapFromServer != null)
            {
                // Written to the path readImageFromFile reads, so the next cache miss is served
                // from storage.
                FileManager.saveImage(bitmapFromServer, path);
            }
            else
            {
                bitmapFromServer = null;
            }
        }

        return bitmapFromServer;
    }
}
