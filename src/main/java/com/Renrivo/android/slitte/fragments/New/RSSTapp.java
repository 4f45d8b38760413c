/*
 * Shows the RSS news of one tab, using BaseListTappFragment for paging, clicks and refresh. An RSS
 * change event reloads only when it names this tab. A tab change also reloads when the stored
 * tab's display type or date setting differs from the one this fragment holds. The display type
 * picks one of three ticker adapters, and each is told whether to show dates. checkItems matches
 * the shown rows against the tab's news in the database, and both kinds of click open the item in
 * WebDetailActivity.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;

import com.Renrivo.android.database.manager.DBNewsManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterCompact;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterShort;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.network.events.OnRssChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class RSSTapp extends BaseListTappFragment<News>
{
    @Subscribe
    public void onRssChangedEvent(final OnRssChangedEvent _event)
    {
        // Events for other tabs are ignored; the tab name must match an entry exactly.
        if (_event.getTappNames().contains(getTab().getName()))
        {
            super.onServerData();
        }
    }

    @Subscribe
    public void onTabsChangedEvent(final OnTabsChangedEvent _event)
    {
        super.onTabChanged();
        // The tab is read again from the database by name so that it can be compared with the one
        // this fragment holds.
        final Tab tab = DBTabsManager.getInstance().getTab(getTab().getName());
        // A missing tab, or one with the same display type and date flag, causes no server reload
        // beyond onTabChanged.
        if (tab != null && (tab.getRssDisplayType() != getTab().getRssDisplayType() || tab.getShowRSSDate() != getTab().getShowRSSDate()))
        {
            super.onServerData();
        }
    }

    @Override
    protected void initializeAdapter()
    {
        // Display type 0 selects the default layout, 1 the compact one and 2 the short one; any
        // other value sets no adapter at all.
        switch (getTab().getRssDisplayType())
        {
            case 0:
                setAdapter(new TickerListAdapterDefault(getActivity(), new ArrayList<News>()));
                ((TickerListAdapterDefault) getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;

            case 1:
                setAdapter(new TickerListAdapterCompact(getActivity(), new ArrayList<News>()));
                ((TickerListAdapterCompact) getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;

            case 2:
                setAdapter(new TickerListAdapterShort(getActivity(), new ArrayList<News>()));
                ((TickerListAdapterShort) getAdapter()).setShowRSSDate(getTab().getShowRSSDate());
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean listValide(final Tab _tab)
    {
        return false;
    }

    @Override
    protected ArrayList<News> getItems(final int _offset, final int _limit)
    {
        return DBNewsManager.getInstance().getNews(getTab().getName(), _offset, _limit);
    }

    @Override
    protected void checkItems()
    {

        if (getAdapter().getCount() > 0)
        {
            // count is the index of the first non-null row, or 0 if there is none.
            int count = 0;

            for (int i = 0; i < getAdapter().getCount(); ++i)
            {
                if (getAdapter().getItem(i) instanceof News)
                {
                    count = i;
                    break;
                }
            }

            // The database read starts at the top of this tab's news, is keyed by id, and covers
            // as many rows as are shown from count on.
            final HashMap<Long, News> newItems = DBNewsManager.getInstance().getNewsAsHashMap(getTab().getName(), 0, getAdapter().getCount() - count);
            final ArrayList<News> removeList = new ArrayList<>();

            // Rows missing from the map are queued for removal; rows that are found take the fresh
            // values, are flagged as already animated, and are taken out of the map. Example:
            // shown 5, 6 and stored 6, 7 remove 5, update 6 and insert 7.
            for (int i = count; i < getAdapter().getCount(); ++i)
            {
                final News news = newItems.get(getAdapter().getItem(i).getId());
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

            // Removing after the scan keeps the loop's indexes stable.
            for (final News position : removeList)
            {
                getAdapter().remove(position);
            }

            // Entries left in the map are new items, and each is inserted at the top.
            for (final News newNews : newItems.values())
            {
                getAdapter().insert(newNews, 0);
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isSameItem(final News item1, final News item2)
    {
        return item1.getId() == item2.getId();
    }

    @Override
    protected Intent onListItemClick(final News _item)
    {
        final Intent intent = new Intent(getActivity(), WebDetailActivity.class);

        intent.putExtra("INTENT_EXTRA_NEWS_DATA", _item);

        return intent;
    }

    @Override
    protected Intent onListItemLongClick(final News _item)
    {
        // A long click behaves like a tap.
        return onListItemClick(_item);
    }
}
