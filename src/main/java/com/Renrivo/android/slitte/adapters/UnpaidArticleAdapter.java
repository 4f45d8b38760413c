/*
 * Shows unpaid articles as checkable rows and keeps a running total of the selected ones, with a
 * pay button that is enabled only while at least one article is selected. A row click flips that
 * row's Article flag, a select-all image view flips all of them, and both paths end in
 * calculateTotalPrice and notifyDataSetChanged so total, button and checkboxes agree. The
 * select-all view keeps its state as a Boolean in its tag. The constructor looks the total, button
 * and select-all views up in a layout it inflates itself; the three setters replace them, and only
 * setImageViewSelectAll attaches the select-all click handler.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleOption;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * @class UnpaidArticleAdapter
 * @extends ArrayAdapter<Article>
 * @brief adapter for unpaid articles
 */
public class UnpaidArticleAdapter extends ArrayAdapter<Article>
{
	private Context m_Context = null;
	private LayoutInflater m_LayoutInflater = null;
	/**
	 * Read by getCount, getView and the total; setUnpaidArticles replaces only this field, not the
	 * list handed to the superclass.
	 */
	private ArrayList<Article> m_alArticles = null;
	private View.OnClickListener m_Listener = null;
	private ImageView m_ivSlitteProUnpaidArticlesSelectAll = null;
	private TextView m_tvSlitteProUnpaidArticlesPriceTotal = null;
	private Button m_btnSlitteProUnpaidArticlesPayButton = null;

	/**
	 * The article field links a row view to the Article it currently shows, so the shared click
	 * listener can find it through the view's tag.
	 */
	private static class ViewHolderUnpaidArticleList
	{
		TextView tvName;
		TextView tvPrice;
		TextView tvOptions;
		ImageView ivSelect;
		Article article;
	}

	/**
	 * @brief constructor
	 * @param _context application context
	 * @param _alArticles list of articles
	 */
	public UnpaidArticleAdapter( Context _context, ArrayList<Article> _alArticles )
	{
		super( _context, 0, _alArticles );

		m_Context = _context;
		m_LayoutInflater = (LayoutInflater) m_Context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		m_alArticles = _alArticles;

		// Inflated without a parent and used only to fetch the three views below.
		View vUnpaidArticleAdapterView = m_LayoutInflater.inflate( R.layout.slitte_pro_unpaid_articles, null );

		m_ivSlitteProUnpaidArticlesSelectAll = (ImageView) vUnpaidArticleAdapterView.findViewById( R.id.ivSlitteProUnpaidArticleSelectAll );
		m_tvSlitteProUnpaidArticlesPriceTotal = (TextView) vUnpaidArticleAdapterView.findViewById( R.id.tvSlitteProUnpaidArticlesPriceTotal );
		m_btnSlitteProUnpaidArticlesPayButton = (Button) vUnpaidArticleAdapterView.findViewById( R.id.btnSlitteProUnpaidArticlesPayButton );

		// Runs before any setter, so the total and button of the inflated layout start at zero and
		// disabled unless articles arrive already selected.
		calculateTotalPrice();

		// One listener instance is shared by every row created in getView.
		m_Listener = new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				Article article = ( (ViewHolderUnpaidArticleList) v.getTag() ).article;
				boolean bSelected = article.isSelected();
				article.setSelected( !bSelected );

				// Deselecting any article clears the select-all state; selecting one never sets
				// it, even when all articles end up selected.
				if ( bSelected )
				{
					m_ivSlitteProUnpaidArticlesSelectAll.setTag( false );
					m_ivSlitteProUnpaidArticlesSelectAll.setImageResource( R.drawable.checkbox_normal );
				}

				calculateTotalPrice();
				notifyDataSetChanged();
			}
		};

		m_ivSlitteProUnpaidArticlesSelectAll.setImageResource( R.drawable.checkbox_normal );
		m_ivSlitteProUnpaidArticlesSelectAll.setTag( false );
	}

	/**
	 * @brief set the unpaid articles list of this adapter
	 * @param _alArticles list of unpaid articles
	 */
	public void setUnpaidArticles( ArrayList<Article> _alArticles )
	{
		Logger.enter();
		m_alArticles = _alArticles;

		// The checkbox reset, total and redraw are run through TaskExecutor.executeSynchronous
		// after the new list is stored.
		TaskExecutor.executeSynchronous( new Runnable()
		{
			@Override
			public void run()
			{
				m_ivSlitteProUnpaidArticlesSelectAll.setImageResource( R.drawable.checkbox_normal );
				m_ivSlitteProUnpaidArticlesSelectAll.setTag( false );
				calculateTotalPrice();
				notifyDataSetChanged();
			}
		} );
	}

	/**
	 * @brief get the unpaid articles list of this adapter
	 * @return list of unpaid articles
	 */
	public ArrayList<Article> getUnpaidArticles()
	{
		return m_alArticles;
	}

	@Override
	public View getView( int _iPosition, View _vItem, ViewGroup _list )
	{
		ViewHolderUnpaidArticleList viewHolder;

		if ( _vItem == null )
		{
			_vItem = m_LayoutInflater.inflate( R.layout.item_unpaid_article, null );

			viewHolder = new ViewHolderUnpaidArticleList();
			viewHolder.tvName = (TextView) _vItem.findViewById( R.id.tvName );
			viewHolder.tvPrice = (TextView) _vItem.findViewById( R.id.tvPrice );
			viewHolder.tvOptions = (TextView) _vItem.findViewById( R.id.tvOptions );
			viewHolder.ivSelect = (ImageView) _vItem.findViewById( R.id.ivSelect );

			_vItem.setOnClickListener( m_Listener );
			_vItem.setTag( viewHolder );
		}
		else
		{
			viewHolder = (ViewHolderUnpaidArticleList) _vItem.getTag();
		}

		// Rebinds every field, including the holder's article, because a recycled row may have
		// shown a different article.
		Article article = m_alArticles.get( _iPosition );
		viewHolder.article = article;
		viewHolder.tvName.setText( article.getArticleName() );
		// Prices are integers in hundredths, e.g. 1250 is shown as 12.50 followed by the suffix;
		// the decimal separator follows the default locale.
		viewHolder.tvPrice.setText( String.format( "%1.2f", (float)article.getTotalPrice( true ) / 100 ) + " \u20ac" );

		// Joins every option name of every group with newlines, e.g. groups holding "Cheese" and
		// "Bacon" give two lines; null groups or option lists are skipped.
		String strOptions = "";

		if ( article.getArticleOptionGroups() != null )
		{
			for ( ArticleOptionGroup articleGroup : article.getArticleOptionGroups() )
			{
				if ( articleGroup.getOptions() != null )
				{
					for ( ArticleOption articleOption : articleGroup.getOptions() )
					{
						if ( strOptions.length() > 0 )
						{
							strOptions += "\n";
						}
						strOptions += articleOption.getArticleOptionName();
					}
				}
			}
		}
		if ( viewHolder.tvOptions != null && strOptions.length() > 0 )
		{
			viewHolder.tvOptions.setText( strOptions );
			viewHolder.tvOptions.setVisibility( View.VISIBLE );
		}
		else
		{
			viewHolder.tvOptions.setVisibility( View.GONE );
		}

		// The row checkbox drawable is set as background, while the select-all view uses
		// setImageResource.
		if ( article.isSelected() )
		{
			viewHolder.ivSelect.setBackgroundResource( R.drawable.checkbox_checked );
		}
		else
		{
			viewHolder.ivSelect.setBackgroundResource( R.drawable.checkbox_normal );
		}

		return _vItem;
	}

	@Override
	public int getCount()
	{
		return ( m_alArticles == null ? 0 : m_alArticles.size() );
	}

	/**
	 * @brief calculates the total price
	 */
	public void calculateTotalPrice()
	{
		Logger.enter();

		// Summed in hundredths like the row prices; a null or empty list, or no selection, gives
		// 0.00 and a disabled button.
		int iPriceTotal = 0;
		boolean bEnableButton = false;
		if ( m_alArticles != null )
		{
			for ( Article article : m_alArticles )
			{
				if ( article.isSelected() )
				{
					iPriceTotal += article.getTotalPrice( true );
					bEnableButton = true;
				}
			}
		}

		m_tvSlitteProUnpaidArticlesPriceTotal.setText( String.format( "%1.2f", (float)iPriceTotal / 100 ) + " \u20ac" );

		if ( !bEnableButton )
		{
			m_btnSlitteProUnpaidArticlesPayButton.setEnabled( false );
		}
		else
		{
			m_btnSlitteProUnpaidArticlesPayButton.setEnabled( true );
		}
	}
	
	/**
	 * @brief selects / unselects all articles
	 * @param _bSelect if all articles shall be selected or not
	 */
	public void selectAll( boolean _bSelect )
	{
		Logger.enter();

		if ( m_alArticles != null )
		{
			for ( Article article : m_alArticles )
			{
				// Only the flags change here; the redraw and the total follow in the runnable
				// below.
				article.setSelected( _bSelect );
			}
		}
		
		TaskExecutor.executeSynchronous( new Runnable()
		{
			@Override
			public void run()
			{
				notifyDataSetChanged();
				calculateTotalPrice();
			}
		} );
	}

	/**
	 * @brief set total price text view
	 * @param TotalPrice text view to set
	 */
	public void setTextViewTotalPrice( TextView TotalPrice )
	{
		// Later calls to calculateTotalPrice write to this view instead of the one found in the
		// constructor.
		m_tvSlitteProUnpaidArticlesPriceTotal = TotalPrice;
	}

	/**
	 * @brief set pay button
	 * @param buttonPay button to set
	 */
	public void setButtonPayButton( Button buttonPay )
	{
		m_btnSlitteProUnpaidArticlesPayButton = buttonPay;
	}

	/**
	 * @brief set select all image view
	 * @param _ivSelectAll image view to set
	 */
	public void setImageViewSelectAll( ImageView _ivSelectAll )
	{
		m_ivSlitteProUnpaidArticlesSelectAll = _ivSelectAll;
		m_ivSlitteProUnpaidArticlesSelectAll.setImageResource( R.drawable.checkbox_normal );
		m_ivSlitteProUnpaidArticlesSelectAll.setTag( false );
		m_ivSlitteProUnpaidArticlesSelectAll.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// The tag is a Boolean here because it is set to false just before this listener
				// is attached and every branch that touches it writes true or false.
				if ( (Boolean)m_ivSlitteProUnpaidArticlesSelectAll.getTag() )
				{
					selectAll( false );
					m_ivSlitteProUnpaidArticlesSelectAll.setTag( false );
					m_ivSlitteProUnpaidArticlesSelectAll.setImageResource( R.drawable.checkbox_normal );
				}
				else
				{
					selectAll( true );
					m_ivSlitteProUnpaidArticlesSelectAll.setTag( true );
					m_ivSlitteProUnpaidArticlesSelectAll.setImageResource( R.drawable.checkbox_checked );
				}
			}
		} );
	}
}
