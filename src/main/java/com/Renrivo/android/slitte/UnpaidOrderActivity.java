/*
 * Shows the open articles of one unpaid order, lets the user select them through
 * UnpaidArticleAdapter and books the selection as paid through PayBitSystemConnector. onCreate
 * builds the list from the intent and hands the adapter the total-price view, the pay button and
 * the select-all image. pay runs the booking on a background thread and reports a refusal on the
 * UI thread. onUnpaidArticleListChange reloads the still-open articles from the server, then swaps
 * them into the adapter or closes the screen when none remain. m_alArticles is shared by all three
 * and is only replaced on the UI thread.
 */
package com.Renrivo.android.slitte;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IUnpaidArticleListChange;
import com.Renrivo.android.slitte.adapters.UnpaidArticleAdapter;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.UnpaidOrder;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * Unbezahlte Artikel einer offenen Bestellung (Pro): Artikel wählen und als bezahlt buchen (SetArticlePayment).
 */
public class UnpaidOrderActivity extends BaseActivity implements IUnpaidArticleListChange
{
	/**
	 * Keys of the intent extras read in onCreate: the order, and an optional article list that,
	 * when present, is used instead of the order's own articles.
	 */
	private static final String INTENT_EXTRA_UNPAIDARTICLE_DATA = "INTENT_EXTRA_UNPAIDARTICLE_DATA";
	private static final String INTENT_EXTRA_BOOKING_DATA = "INTENT_EXTRA_BOOKING_DATA";

	private UnpaidOrder m_unpaidOrder = null;
	private ArrayList<Article> m_alArticles;
	private UnpaidArticleAdapter m_uaaArticles;
	private Button m_btnPay;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unpaid_order);

		UnpaidOrder unpaidOrder = getIntent().getParcelableExtra(INTENT_EXTRA_UNPAIDARTICLE_DATA);
		m_alArticles = getIntent().getParcelableArrayListExtra(INTENT_EXTRA_BOOKING_DATA);
		// Fallback chain: the booking extra, else the order's articles, else an empty list, so the
		// adapter and pay never get null.
		if (m_alArticles == null)
		{
			m_alArticles = (unpaidOrder != null && unpaidOrder.getArticles() != null) ? unpaidOrder.getArticles() : new ArrayList<Article>();
		}
		if (unpaidOrder != null)
		{
			m_unpaidOrder = unpaidOrder;
			setTitle(getString(R.string.table_text) + " " + unpaidOrder.getTablenumber());
		}

		ListView lvArticles = (ListView) findViewById(R.id.lvSlitteProUnpaidArticlesList);
		m_btnPay = (Button) findViewById(R.id.btnSlitteProUnpaidArticlesPayButton);
		m_btnPay.setText(R.string.pay);

		m_uaaArticles = new UnpaidArticleAdapter(this, m_alArticles);
		m_uaaArticles.setTextViewTotalPrice((TextView) findViewById(R.id.tvSlitteProUnpaidArticlesPriceTotal));
		m_uaaArticles.setButtonPayButton(m_btnPay);
		m_uaaArticles.setImageViewSelectAll((ImageView) findViewById(R.id.ivSlitteProUnpaidArticleSelectAll));
		m_uaaArticles.calculateTotalPrice();
		lvArticles.setAdapter(m_uaaArticles);

		m_btnPay.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				pay();
			}
		});
	}

	private void pay()
	{
		Logger.enter();
		// Disabled before the request so a second tap cannot start another booking while this one
		// runs.
		m_btnPay.setEnabled(false);

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				// Blocking network call, kept off the UI thread; only a false result is handled
				// here.
				final boolean bSuccess = PayBitSystemConnector.getInstance().slitteProSetArticlePayment(m_alArticles, UnpaidOrderActivity.this);

				if (!bSuccess)
				{
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							// View changes must run on the UI thread; the total is recomputed
							// before the refusal dialog is shown.
							m_uaaArticles.calculateTotalPrice();
							DialogManager.showOkDialog(UnpaidOrderActivity.this, getString(R.string.slitte_pro_payment_refused), null, true);
						}
					});
				}
			}
		});
	}

	/**
	 * Nach dem Zahlversuch (gebucht oder abgelehnt, im Hintergrund): die noch offenen Artikel dieser Bestellung und der ihr gleichen (Tisch und Zeit) vom Server;
	 * ist nichts mehr offen, schließen.
	 */
	@Override
	public void onUnpaidArticleListChange()
	{
		Logger.enter();
		final ArrayList<Article> alOpenArticles = new ArrayList<Article>();
		ArrayList<UnpaidOrder> alOrders = PayBitSystemConnector.getInstance().slitteProGetUnpaidOrders(false);
		// A failed fetch (null) keeps the current articles, so the screen stays open instead of
		// closing as if everything were paid.
		if (alOrders == null)
		{
			alOpenArticles.addAll(m_alArticles);
		}
		else
		{
			for (UnpaidOrder order : alOrders)
			{
				// Every order that compares equal to this one adds its articles, so several orders
				// shown together stay together after the reload; with no order known the list
				// stays empty and the screen closes.
				if (m_unpaidOrder != null && order.compareTo(m_unpaidOrder) == 0)
				{
					alOpenArticles.addAll(order.getArticles());
				}
			}
		}

		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				// The new list is assigned on the UI thread, where the adapter and the pay handler
				// read it.
				m_alArticles = alOpenArticles;

				if (m_alArticles.isEmpty())
				{
					finish();
				}
				else
				{
					m_uaaArticles.setUnpaidArticles(m_alArticles);
				}
			}
		});
	}
}
