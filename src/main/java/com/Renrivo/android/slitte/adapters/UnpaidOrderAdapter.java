/*
 * Shows a list of unpaid orders, one row per order, and opens UnpaidOrderActivity for a tapped
 * row. The constructor and setUnpaidTables sort the list using UnpaidOrder's own ordering and
 * store it in m_alUnpaidOrders, which getCount, getView and onItemClick all read by position.
 * getView fills a recycled row with a bold title, the order time, the article count, the total
 * price and the article text. A click gathers the articles of every order that ties with the
 * tapped one and passes them to the activity.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.UnpaidOrderActivity;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.UnpaidOrder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

/**
 * @class UnpaidOrderAdapter
 * @extends ArrayAdapter<UnpaidOrder>
 * @implements AdapterView.OnItemClickListener
 * @brief adapter for unpaid orders
 */
public class UnpaidOrderAdapter extends ArrayAdapter<UnpaidOrder> implements AdapterView.OnItemClickListener
{
	private LayoutInflater m_Inflater = null;
	private ArrayList<UnpaidOrder> m_alUnpaidOrders = null;
	/**
	 * Row title prefix, always ending in a space so the table number follows it directly.
	 */
	private String m_strTableText = null;
	/**
	 * One formatter is built once and reused for every row.
	 */
	private SimpleDateFormat m_SimpleDateFormat = null;

	/**
	 * @brief constructor
	 * @param context application context
	 * @param _alUnpaidOrders list of unpaid orders
	 */
	public UnpaidOrderAdapter( Context context, ArrayList<UnpaidOrder> _alUnpaidOrders )
	{
		super( context, 0, _alUnpaidOrders );

		m_Inflater = LayoutInflater.from( context );

		if ( _alUnpaidOrders == null )
		{
			_alUnpaidOrders = new ArrayList<UnpaidOrder>();
		}

		// Collections.sort reorders the given list in place, so the caller's list ends up sorted
		// too.
		Collections.sort( _alUnpaidOrders );
		m_alUnpaidOrders = _alUnpaidOrders;

		// SlitteApp.isTKWY() decides whether rows are labelled with an order number or a table
		// number.
		if ( SlitteApp.isTKWY() )
		{
			m_strTableText = context.getString( R.string.tkwy_order_nr ) + " ";
		}
		else
		{
			m_strTableText = context.getString( R.string.table_text ) + " ";
		}

		m_SimpleDateFormat = new SimpleDateFormat( "HH:mm" );
		// Formatting in UTC prints the timestamp's UTC clock time, not the device's local time.
		m_SimpleDateFormat.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
	}

	/**
	 * @brief set the unpaid order list
	 * @param _alUnpaidOrders unpaid orders to be set
	 */
	public void setUnpaidTables( ArrayList<UnpaidOrder> _alUnpaidOrders )
	{
		Logger.enter();

		Collections.sort( _alUnpaidOrders );

		m_alUnpaidOrders = _alUnpaidOrders;
		// getCount reads the new list, so the swap only shows after this refresh.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		// This overrides ArrayAdapter's own count, so the rows follow m_alUnpaidOrders rather than
		// the list given to super.
		return ( m_alUnpaidOrders == null ? 0 : m_alUnpaidOrders.size() );
	}

	@Override
	public View getView( int _iPosition, View _convertView, ViewGroup _parent )
	{
		ViewHolderUnpaidTable viewHolder;

		// A new row is inflated only when there is none to recycle; its view lookups are cached in
		// the holder tag.
		if ( _convertView == null )
		{
			viewHolder = new ViewHolderUnpaidTable();

			_convertView = m_Inflater.inflate( R.layout.item_unpaid_order, null );

			viewHolder.tvTitle = (TextView) _convertView.findViewById( R.id.tvTitle );
			viewHolder.tvArticleCount = (TextView) _convertView.findViewById( R.id.tvArticleCount );
			viewHolder.tvTotalPrice = (TextView) _convertView.findViewById( R.id.tvTotalPrice );
			viewHolder.tvText = (TextView) _convertView.findViewById( R.id.tvText );

			_convertView.setTag( viewHolder );
		}
		else
		{
			viewHolder = (ViewHolderUnpaidTable) _convertView.getTag();
		}

		UnpaidOrder unpaidTable = m_alUnpaidOrders.get( _iPosition );

		Calendar calendar = Calendar.getInstance();
		// The timestamp is in seconds. With 3600, the long literal gives 3,600,000 ms, which shows
		// as "01:00".
		calendar.setTimeInMillis( unpaidTable.getTimestamp() * 1000L );
		String strTime = m_SimpleDateFormat.format( calendar.getTime() );

		viewHolder.tvTitle.setText( Html.fromHtml( "<b>" + m_strTableText + unpaidTable.getTablenumber() + "</b> (um " + strTime + " Uhr)" ) );
		viewHolder.tvArticleCount.setText( unpaidTable.getArticleCountText() );
		viewHolder.tvTotalPrice.setText( unpaidTable.getTotalPriceText() );
		viewHolder.tvText.setText( unpaidTable.getArticleText() );

		return _convertView;
	}

	/**
	 * @brief get the number of unpaid orders
	 * @return number of unpaid orders
	 */
	public int count()
	{
		return m_alUnpaidOrders.size();
	}

	@Override
	public void onItemClick( AdapterView< ? > _parent, View _view, int _position, long _id )
	{
		// The position indexes the same sorted list that getView drew.
		UnpaidOrder unpaidTable = m_alUnpaidOrders.get( _position );
		ArrayList< Article > alArticles = new ArrayList< Article >();

		// Take over the articles of every order that compares equal to the clicked one
		for ( UnpaidOrder order : m_alUnpaidOrders )
		{
			if ( order.compareTo( unpaidTable ) == 0 )
			{
				alArticles.addAll( order.getArticles() );
			}
		}

		Intent intent = new Intent( getContext(), UnpaidOrderActivity.class );
		// UnpaidOrderActivity reads these two extra keys, so the strings must match there.
		intent.putExtra( "INTENT_EXTRA_UNPAIDARTICLE_DATA", unpaidTable );
		intent.putParcelableArrayListExtra( "INTENT_EXTRA_BOOKING_DATA", alArticles );

		getContext().startActivity( intent );
	}

	/**
	 * Holds a row's four TextViews, so findViewById runs once per inflated row.
	 */
	class ViewHolderUnpaidTable
	{
		TextView tvTitle;
		TextView tvArticleCount;
		TextView tvTotalPrice;
		TextView tvText;
	}
}
