/*
 * Hosts the checkout flow in a single fragment container. onCreate picks the starting page by
 * order mode. Fragments, menu actions and bus events then push follow-up pages with setFragment,
 * which always adds to the back stack, so Back returns step by step. A "Next" action bar item
 * appears only on the two address pages. It either validates the pickup address locally or sends
 * the delivery address in the background, and the answer later arrives as an event. The activity
 * also runs the countdown of a TKWY hold and posts a renewal event when it expires; a completed
 * order ends the activity with RESULT_OK.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.adapters.OrderServiceAdapter;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.events.OnDeliveryAddressValidationEvent;
import com.Renrivo.android.slitte.events.OnOrderServiceStartSelectionEvent;
import com.Renrivo.android.slitte.events.OnPaymentViewUpdateEvent;
import com.Renrivo.android.slitte.events.OnSendOrderCompleteEvent;
import com.Renrivo.android.slitte.events.OnStartTimerEvent;
import com.Renrivo.android.slitte.events.OnTKWYServiceSelectedEvent;
import com.Renrivo.android.slitte.fragments.Pro.ServiceListFragment;
import com.Renrivo.android.slitte.fragments.order.OrderDeliveryAddressFragment;
import com.Renrivo.android.slitte.fragments.order.OrderNormalAddressFragment;
import com.Renrivo.android.slitte.fragments.order.OrderNormalTimeFragment;
import com.Renrivo.android.slitte.fragments.order.OrderSaleDeliveryFragment;
import com.Renrivo.android.slitte.fragments.order.OrderSaleNormalFragment;
import com.Renrivo.android.slitte.fragments.order.OrderSaleTKWYFragment;
import com.Renrivo.android.slitte.fragments.order.OrderTKWYAddressFragment;
import com.Renrivo.android.slitte.fragments.order.OrderTimeFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

/**
 * Warenkorb und Bestellabschluss: zeigt je nach Modus das Normal-, TKWY- oder Lieferservice-Fragment
 * und die Folgeseiten (Adresse, Zeiten, Service-Orte), die die Fragmente über setFragment() öffnen.
 */
public class OrderSaleActivity extends FragmentActivity
{
	// Kontaktauswahl von OrderTKWYAddressFragment
	private static final int REQUEST_CODE_PICK_CONTACT = 128;

	/**
	 * Id of the "Next" item, which is shown only on the normal and delivery address pages.
	 */
	private static final int MENU_ITEM_NEXT = 1;

	// Reservierungszeit (BlockTime) der TKWY-Bestellung
	private CountDownTimer m_cdtBlockTime = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_sale_container);

		// Every push or pop of a page rebuilds the menu, so onPrepareOptionsMenu can show or hide
		// "Next" for the new page.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
		{
			@Override
			public void onBackStackChanged()
			{
				invalidateOptionsMenu();
			}
		});

		// On recreation the fragment manager restores the shown page itself; adding the start
		// fragment again would stack a second one on top.
		if (savedInstanceState == null)
		{
			String strFragmentClass;
			// TKWY mode takes precedence over the delivery service when both flags are set;
			// otherwise the normal order page is used.
			if (SlitteApp.isTKWY())
			{
				strFragmentClass = OrderSaleTKWYFragment.class.getName();
			}
			else if (SlitteApp.isDeliverService())
			{
				strFragmentClass = OrderSaleDeliveryFragment.class.getName();
			}
			else
			{
				strFragmentClass = OrderSaleNormalFragment.class.getName();
			}

			getSupportFragmentManager().beginTransaction()
					.add(R.id.flOrderSaleContainer, Fragment.instantiate(this, strFragmentClass, null))
					.commit();
			// sofort ausführen: ein leerer Warenkorb ruft in onActivityCreated onBackPressed() auf
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	protected void onResume()
	{
		Logger.enter();
		super.onResume();
		EventBus.getInstance().register(this);
	}

	@Override
	protected void onPause()
	{
		Logger.enter();
		super.onPause();
		EventBus.getInstance().unregister(this);
	}

	@Override
	protected void onDestroy()
	{
		Logger.enter();
		// Cancels the countdown so its onFinish cannot post a renewal after the activity is gone.
		if (m_cdtBlockTime != null)
		{
			m_cdtBlockTime.cancel();
			m_cdtBlockTime = null;
		}
		super.onDestroy();
	}

	/**
	 * Zeigt das Fragment an Stelle des aktuellen; die Zurück-Taste kehrt zum vorigen zurück.
	 * Darf auch aus einem Hintergrund-Thread aufgerufen werden.
	 *
	 * @param _fragment das anzuzeigende Fragment
	 */
	public void setFragment(final Fragment _fragment)
	{
		Logger.enter();
		// The transaction is posted to the UI thread, so network callbacks on worker threads may
		// call this. addToBackStack(null) makes Back pop exactly this page.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.flOrderSaleContainer, _fragment)
						.addToBackStack(null)
						.commit();
			}
		});
	}

	private Fragment getCurrentFragment()
	{
		return getSupportFragmentManager().findFragmentById(R.id.flOrderSaleContainer);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logger.enter();
		super.onActivityResult(requestCode, resultCode, data);

		// Only the contact picker result is handled, and only while the TKWY address page is still
		// shown to receive it.
		if (requestCode == REQUEST_CODE_PICK_CONTACT)
		{
			Fragment fCurrent = getCurrentFragment();
			if (fCurrent instanceof OrderTKWYAddressFragment)
			{
				((OrderTKWYAddressFragment) fCurrent).onActivityAddressResult(requestCode, resultCode, data);
			}
		}
	}

	// "Weiter" auf den Adressseiten
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Logger.enter();
		MenuItem miNext = menu.add(Menu.NONE, MENU_ITEM_NEXT, Menu.NONE, R.string.next);
		miNext.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		Logger.enter();
		Fragment fCurrent = getCurrentFragment();
		MenuItem miNext = menu.findItem(MENU_ITEM_NEXT);
		if (miNext != null)
		{
			// Runs after each invalidateOptionsMenu from the back stack listener, so "Next"
			// follows whatever page is on top.
			miNext.setVisible(fCurrent instanceof OrderNormalAddressFragment || fCurrent instanceof OrderDeliveryAddressFragment);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();
		switch (item.getItemId())
		{
			case MENU_ITEM_NEXT:
				onNextClicked();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void onNextClicked()
	{
		Logger.enter();
		Fragment fCurrent = getCurrentFragment();

		if (fCurrent instanceof OrderNormalAddressFragment)
		{
			// Bestell-Location: Pflichtfelder (mit "!") prüfen, dann den Abholtag wählen
			OrderNormalAddressFragment fAddress = (OrderNormalAddressFragment) fCurrent;
			String strInvalidFields = fAddress.getInvalidFields();
			// Moves on when the address is valid or no invalid fields are reported. Otherwise
			// strInvalidFields holds the list, which is shown without its first two characters.
			if (fAddress.isAddressValid() || strInvalidFields == null)
			{
				TKWYAddress tkwyAddress = OrderArticleResManager.getInstance().getTKWYAddress();
				if (tkwyAddress != null)
				{
					// Stores the entered address as JSON under "PREF_ORDER_ADDRESS" before opening
					// the pickup time page.
					Preferences.setPreference(SlitteApp.getAppContext(), "PREF_ORDER_ADDRESS", tkwyAddress.toJSON().toString());
				}
				setFragment(Fragment.instantiate(this, OrderNormalTimeFragment.class.getName(), null));
			}
			else
			{
				DialogManager.show(this, getString(R.string.hint), strInvalidFields.substring(2), getString(R.string.ok), null, true);
			}
		}
		else if (fCurrent instanceof OrderDeliveryAddressFragment)
		{
			// Lieferservice: Adresse senden, die Antwort (OnDeliveryAddressValidationEvent) öffnet die Zeitauswahl
			if (OrderArticleResManager.getInstance().addressValidation())
			{
				// The address is sent on a worker thread, and this method does not change the
				// page; that happens in onDeliveryAddressValidation.
				TaskExecutor.executeAsynchronous(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.enter();
						PayBitSystemConnector.getInstance().setTKWYAddressFromGPS(false);
						PayBitSystemConnector.getInstance().tkwySetDeliveryAddress(OrderSaleActivity.this);
					}
				});
			}
			else
			{
				DialogManager.showOkDialog(this, getString(R.string.tkwy_incomplete_address_text), null, true);
			}
		}
	}

	@Subscribe
	public void onOrderServiceStartSelection(OnOrderServiceStartSelectionEvent _event)
	{
		Logger.enter();
		// The places from the event go into the adapter held by OrderArticleResManager, where the
		// service list page reads them.
		OrderArticleResManager.getInstance().setOrderServiceAdapter(new OrderServiceAdapter(_event.getListPlaces()));
		setFragment(new ServiceListFragment());
	}

	@Subscribe
	public void onTKWYServiceSelected(OnTKWYServiceSelectedEvent _event)
	{
		Logger.enter();
		// das TKWY-Fragment übernimmt die Auswahl beim Zurückkehren vom Stack
		OrderArticleResManager.getInstance().setServiceSelectedEventStack(_event);
		// Pops only when the service list is actually showing, so a late event does not close
		// another page.
		if (getCurrentFragment() instanceof ServiceListFragment)
		{
			onBackPressed();
		}
	}

	@Subscribe
	public void onDeliveryAddressValidation(OnDeliveryAddressValidationEvent _event)
	{
		Logger.enter();
		// Lieferadresse angenommen und Lieferzeiten geladen: weiter zur Zeitauswahl
		if (_event.isValidate() && _event.isTimesReady() && getCurrentFragment() instanceof OrderDeliveryAddressFragment)
		{
			// Reached only when the address was accepted, the delivery times are loaded and the
			// delivery address page is still on top, so an answer arriving after Back does
			// nothing.
			OrderArticleResManager.getInstance().setOrderType(Globals.eTKWYOrderTypes.Delivery);
			setFragment(Fragment.instantiate(this, OrderTimeFragment.class.getName(), null));
		}
	}

	@Subscribe
	public void onSendOrderComplete(OnSendOrderCompleteEvent _event)
	{
		Logger.enter();
		// The caller receives RESULT_OK before this screen closes.
		setResult(RESULT_OK);
		finish();
	}

	@Subscribe
	public void onStartTimer(OnStartTimerEvent _event)
	{
		Logger.enter();
		// Only one hold countdown runs at a time: a new event replaces the previous timer.
		if (m_cdtBlockTime != null)
		{
			m_cdtBlockTime.cancel();
			m_cdtBlockTime = null;
		}

		// A block time of 0 or less just leaves the timer cleared. Example: 300 gives 300000 ms,
		// ticking once a second with nothing done per tick.
		if (_event.getBlockTime() > 0)
		{
			m_cdtBlockTime = new CountDownTimer(_event.getBlockTime() * 1000L, 1000L)
			{
				@Override
				public void onTick(long _lMillisUntilFinished)
				{
				}

				@Override
				public void onFinish()
				{
					Logger.i("TKWY-Reservierung abgelaufen");
					// Cleared before posting, so onDestroy and the next onStartTimer do not cancel
					// a timer that has already finished.
					m_cdtBlockTime = null;
					// Reservierung stornieren und neu anlegen (wie bei einer Änderung des Warenkorbs)
					EventBus.getInstance().post(new OnPaymentViewUpdateEvent(0));
				}
			}.start();
		}
	}
}
