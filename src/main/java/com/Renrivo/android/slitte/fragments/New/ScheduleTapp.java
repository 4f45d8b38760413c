/*
 * Lists events as News rows in a tab, with paging and refresh from BaseListTappFragment. Every
 * read passes DBEventsManager a flag that is true only for the tab named etickets, in any case.
 * Each event is wrapped in a News, and checkItems reconciles the shown rows against events looked
 * up by id. A tap reloads the event by the row's id and opens it in WebDetailActivity; a long
 * click adds it to the calendar and returns no intent.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;
import android.widget.Toast;

import com.Renrivo.android.database.manager.DBEventsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.data.model.Event;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListTappFragment;
import com.Renrivo.android.slitte.network.events.OnEventsChangedEvent;
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleTapp extends BaseListTappFragment<News>
{
    @Subscribe
    public void onEventsChangedEvent(final OnEventsChangedEvent _event)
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

        setAdapter(new TickerListAdapterDefault(getActivity(), new ArrayList<News>(), false));
    }

    @Override
    protected boolean listValide(final Tab _tab)
    {
        return false;
    }

    @Override
    protected ArrayList<News> getItems(final int _offset, final int _limit)
    {
        // The flag from isETicketTapp selects which events are read.
        final ArrayList<Event> events = DBEventsManager.getInstance().getEvents(isETicketTapp(), _offset, _limit);

        final ArrayList<News> retval = new ArrayList<>();

        // A null or empty result gives an empty list rather than null.
        if (events != null && events.size() > 0)
        {
            for (final Event news : events)
            {
                retval.add(new News(news));
            }
        }

        return retval;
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

            // The rows shown from count on are compared with as many events read from the top and
            // keyed by id; a row's id is taken as the event's id.
            final HashMap<Long, Event> newItems = DBEventsManager.getInstance().getEventsAsHashMap(isETicketTapp(), 0, getAdapter().getCount() - count);
            final ArrayList<News> removeList = new ArrayList<>();

            // A missing event queues the row for removal; a found event is converted and copied
            // into the row, flagged as animated, and taken out of the map.
            for (int i = count; i < getAdapter().getCount(); ++i)
            {
                final Event event = newItems.get(getAdapter().getItem(i).getId());
                if (event == null)
                {
                    removeList.add(getAdapter().getItem(i));
                }
                else
                {
                    final News news = convertEventToNews(event);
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

            // Events left in the map are new; each is converted to News and inserted at the top.
            for (final Event newNews : newItems.values())
            {
                getAdapter().insert(convertEventToNews(newNews), 0);
            }

            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected boolean isSameItem(final News item1, final News item2)
    {
        return item1.getId() == item2.getId();
    }

    /**
     * Returns null for a null event, and otherwise a News built from it.
     */
    private News convertEventToNews(final Event _event)
    {
        Logger.enter();

        News retval = null;

        if (_event != null)
        {
            retval = new News(_event);
        }

        return retval;
    }

    /**
     * True only for the tab named etickets, ignoring case.
     */
    private boolean isETicketTapp()
    {
        return getTab().getName().equalsIgnoreCase("etickets");
    }

    @Override
    protected Intent onListItemClick(final News _item)
    {
        // Null is returned when the event is no longer stored.
        Intent intent = null;

        final Event event = DBEventsManager.getInstance().getEvent(_item.getId());

        if (event != null)
        {
            intent = new Intent(SlitteApp.getAppContext(), WebDetailActivity.class);
            intent.putExtra("INTENT_EXTRA_EVENT_DATA", event);
        }

        return intent;
    }

    @Override
    protected Intent onListItemLongClick(final News _item)
    {
        // The toast is shown before the lookup, so it appears even when no event is found; this
        // method returns null on every path.
        Toast.makeText(SlitteApp.getAppContext(), SlitteApp.getAppContext().getString(R.string.add_event_to_calendar), Toast.LENGTH_LONG).show();
        final Event event = DBEventsManager.getInstance().getEvent(_item.getId());

        if (event != null)
        {
            StaticMethods.addEventToCalendar(event, getActivity());
        }

        return null;
    }
}
