/*
 * Lists photo albums in a tab, using the paging, click handling and refresh flow of
 * BaseListTappFragment. An album change event calls onServerData on the base class, and a tab
 * change calls onTabChanged. Each page is read from the album database and sorted by the sort type
 * stored in preferences. checkItems reconciles the shown rows with the database, and both kinds of
 * click open the album's images.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.slitte.PhotoAlbumImagesActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.AlbumAdapter;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.network.events.OnAlbumChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class PhotosTapp extends BaseListTappFragment<Album>
{

    @Subscribe
    public void onAlbumChangedEvent(final OnAlbumChangedEvent _event)
    {
        super.onServerData();
    }

    @Subscribe
    public void onTabsChangedEvent(final OnTabsChangedEvent _event)
    {
        super.onTabChanged();
    }

    @Override
    protected void initializeAdapter()
    {
        setAdapter(new AlbumAdapter(getActivity(), new ArrayList<Album>()));
    }

    @Override
    protected boolean listValide(final Tab _tab)
    {
        return false;
    }

    @Override
    protected ArrayList<Album> getItems(final int _offset, final int _limit)
    {
        final ArrayList<Album> retval = DBAlbumsManager.getInstance().getAlbums(_offset, _limit);

        // The stored preference is an index into eAlbumSortTypes; when it is unset, the default 0
        // selects the first constant. Only the rows of this page are sorted.
        Collections.sort(retval, new Album.AlbumComperator(Album.eAlbumSortTypes.values()[Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ALBUM_SORT_TYPE", 0)]));

        return retval;
    }

    @Override
    protected void checkItems()
    {

        if (getAdapter().getCount() > 0)
        {
            // count becomes the index of the first non-null row; it stays 0 if the first row
            // qualifies or if none does.
            int count = 0;

            for (int i = 0; i < getAdapter().getCount(); ++i)
            {
                if (getAdapter().getItem(i) instanceof Album)
                {
                    count = i;
                    break;
                }
            }

            // Reads, from the top of the table and keyed by id, as many albums as there are rows
            // shown from count on.
            final HashMap<Long, Album> newItems = DBAlbumsManager.getInstance().getAlbumsAsHashMap(0, getAdapter().getCount() - count);
            final ArrayList<Album> removeList = new ArrayList<>();

            // Each shown row is either queued for removal when its id is gone, or updated in place
            // from the fresh album, which is then taken out of the map. Example: rows 1, 2, 3 and
            // a map of 1, 3, 4 remove 2, update 1 and 3, and leave 4 as new.
            for (int i = count; i < getAdapter().getCount(); ++i)
            {
                final Album news = newItems.get(getAdapter().getItem(i).getId());
                if (news == null)
                {
                    removeList.add(getAdapter().getItem(i));
                }
                else
                {
                    news.setHasAnimated(true);
                    getAdapter().getItem(i).setAllValues(news);
                    newItems.remove(getAdapter().getItem(i).getId());
                }
            }

            // Removal waits until the scan is done, because removing during it would shift the
            // indexes being walked.
            for (final Album position : removeList)
            {
                getAdapter().remove(position);
            }

            // Albums left in the map are not shown yet; each is inserted at index 0, so later ones
            // in the map's iteration order end up above earlier ones.
            for (final Album newNews : newItems.values())
            {
                getAdapter().insert(newNews, 0);
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isSameItem(final Album item1, final Album item2)
    {
        return item1.getId() == item2.getId();
    }

    @Override
    protected Intent onListItemClick(final Album _item)
    {
        final Intent intent = new Intent(getActivity(), PhotoAlbumImagesActivity.class);

        intent.putExtra("INTENT_EXTRA_ALBUM_DATA", _item);

        return intent;
    }

    @Override
    protected Intent onListItemLongClick(final Album _item)
    {
        // A long click opens the same album view as a tap.
        return onListItemClick(_item);
    }
}
