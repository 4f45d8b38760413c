/*
 * Renders the entries of a menu list, one row per Tab, and keeps one tab visually marked as
 * selected. getView reuses rows through a view holder kept in the row's tag, strips a trailing "*"
 * from the tab text and shows a key icon for such tabs, picking the image by whether a
 * "facebook_id" preference is stored. selectListItemAndMarkIt sets the selection flags on the tabs
 * and then asks the list to redraw, so the colors chosen in getView follow the new selection.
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
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.List;

/**
 * @class TabListAdapter
 * @extends ArrayAdapter<Tab>
 * @brief Adapter for the slt menu
 */
public class TabListAdapter extends ArrayAdapter<Tab>
{
	/**
	 * @class ViewHolderTabListItem
	 * @brief ViewHolder representation of the tab list items
	 */
	private static class ViewHolderTabListItem
	{
		public TextView m_tvTextView;
		public ImageView m_ivImageView;
	}

	/**
	 * Instance initializers run after the ArrayAdapter constructor returns, so getContext()
	 * already holds the context passed in; the four colors are resolved once per adapter.
	 */
	private int m_nonSelectedColor = getContext().getResources().getColor( R.color.slidingmenu_textcolor );
	private int m_selectedColor = getContext().getResources().getColor( R.color.slidingmenu_textcolor_selected );
	private int m_nonSelectedBackgroundColor = getContext().getResources().getColor( R.color.slidingmenu_background );
	private int m_selectedBackgroundColor = getContext().getResources().getColor( R.color.slidingmenu_background_selected );

	/**
	 * @brief constructer
	 * @param _context application context
	 * @param _iTextViewResourceId text view resource id
	 * @param _alAllTabs list of all available tabs
	 */
	public TabListAdapter( Context _context, int _iTextViewResourceId, List<Tab> _alAllTabs )
	{
		super( _context, _iTextViewResourceId, _alAllTabs );
		Logger.enter();
	}
	
	@Override
	public View getView( int _iPosition, View _vConvertView, ViewGroup _vgParent )
	{
		Logger.enter();

		Tab tab = getItem( _iPosition );
		String text = tab.getText();
		ViewHolderTabListItem holder;

		// A recycled row already carries its holder in the tag, so the child lookups are only done
		// for freshly inflated rows.
		if ( _vConvertView != null )
		{
			holder = (ViewHolderTabListItem) _vConvertView.getTag();
		}
		else
		{
			_vConvertView = LayoutInflater.from( getContext() ).inflate( R.layout.left_menu_item, null );
			holder = new ViewHolderTabListItem();
			holder.m_ivImageView = (ImageView) _vConvertView.findViewById( R.id.ivLeftMenuItemIcon );
			holder.m_tvTextView = (TextView) _vConvertView.findViewById( R.id.tvLeftMenuItemText );
			
			holder.m_tvTextView.setSelected( true );
		}

		if ( text != null && text.endsWith( "*" ) )
		{
			// Removes the marker, e.g. "News*" becomes "News"; since the text ends with "*",
			// lastIndexOf finds that final character.
			text = text.substring( 0, text.lastIndexOf( "*" ) );
			holder.m_ivImageView.setVisibility( View.VISIBLE );

			// No stored value selects the key drawable, and any stored value selects the
			// key_closed drawable.
			if ( Preferences.getPreference( SlitteApp.getAppContext(), "facebook_id", null ) == null )
			{
				holder.m_ivImageView.setImageResource( R.drawable.key );
			}
			else
			{
				holder.m_ivImageView.setImageResource( R.drawable.key_closed );
			}
		}
		else
		{
			// A recycled row may have shown the icon for another tab, so it has to be hidden again
			// here.
			holder.m_ivImageView.setVisibility( View.GONE );
		}

		if ( tab.isSelected() )
		{
			holder.m_ivImageView.setColorFilter( m_selectedColor );
			_vConvertView.setBackgroundColor( m_selectedBackgroundColor );
			holder.m_tvTextView.setTextColor( m_selectedColor );
		}
		else
		{
			holder.m_ivImageView.setColorFilter( m_selectedBackgroundColor );
			_vConvertView.setBackgroundColor( m_nonSelectedBackgroundColor );
			holder.m_tvTextView.setTextColor( m_nonSelectedColor );
		}

		holder.m_tvTextView.setText( text );
		
		// Stores the holder so the next reuse of this row finds it through getTag.
		_vConvertView.setTag( holder );
		
		return _vConvertView;
	}

	/**
	 * @brief marks a tab in the list as selected. The former selected tab will not be selected any longer
	 * @param _iPosition list position of the new tab
	 */
	public void selectListItemAndMarkIt( int _iPosition )
	{
		Logger.enter();

		// Exactly the tab at _iPosition ends up selected; a position outside 0 to getCount()-1
		// leaves every tab unselected.
		for ( int i = 0; i < getCount(); i++ )
		{
			if ( i == _iPosition )
			{
				getItem( i ).setSelected( true );
			}
			else
			{
				getItem( i ).setSelected( false );
			}
		}

		// Without this the rows keep their old colors until the list redraws for some other
		// reason.
		notifyDataSetChanged();
	}
}
