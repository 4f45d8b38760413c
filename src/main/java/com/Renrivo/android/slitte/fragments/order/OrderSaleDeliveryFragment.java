/*
 * Shows the order basket and lets the user choose pickup or delivery for it. onCreate takes the
 * shared connector and order list from singletons, and onCreateView binds the views and creates
 * the time and address child fragments. onActivityCreated then attaches the basket adapter and
 * calls showDeliveryList, which resets the connector's order state and sends a request. It next
 * calls deliveryInitView, which shows the option rows from the TKWYData in the manager. Between
 * onResume and onPause the fragment is on the event bus. A stop event records the order type and
 * extra charge, then switches the activity to the time fragment.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IOrderUpdate;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.OrderBasketAdapter;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.TKWYData;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.events.OnDeliveryChangeVisibilityEvent;
import com.Renrivo.android.slitte.events.OnGPSAdressUpdateEvent;
import com.Renrivo.android.slitte.events.OnStartTimerEvent;
import com.Renrivo.android.slitte.events.OnStopProgressBarEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Implements IOrderUpdate so the basket adapter, which receives this fragment, can push the
 * formatted total back through updateTotalPrice.
 */
public class OrderSaleDeliveryFragment extends BaseFragment implements IOrderUpdate
{
	private TextView m_tvTotalPrice = null;
	private PayBitSystemConnector m_pbscSystemConnector = null;	
	private OrderBasketAdapter m_oaOrderAdapter = null;		
	private ListView m_lvOrderList = null;	
	private Button m_btnOrderDeliverPickUp = null;
	private Button m_btnOrderDeliverAddress = null;
	private ProgressBar m_pbOrderDeliverPickUp = null;	
	private ProgressBar m_pbOrderDeliverAddress = null;
	
	private RelativeLayout m_rlOrderDeliverAddressLayout = null;
	private RelativeLayout m_rlOrderDeliverPickUpLayout = null;
	
	/**
	 * The same map instance the OrderArticleResManager singleton holds, so the adapter and the
	 * manager see the same basket entries.
	 */
	private LinkedHashMap<String, ArrayList<Article>> m_lhmOrderlist = null;
	
	/**
	 * Kept so that callbacks on non-UI threads can reach runOnUiThread. It is set again in
	 * onCreateView because a retained instance outlives its activity.
	 */
	private Activity m_Activity = null;

	//Fragments
	private Fragment m_fOrderTimeFragment = null;
	private Fragment m_fOrderDeliveryAddressFragment = null;

	//Constructor
	public OrderSaleDeliveryFragment ()
	{
		Logger.enter();
	}

	/**
	 * Does nothing when the manager has no TKWYData yet. It may run off the UI thread (for example
	 * from an event), so every view change is posted through runOnUiThread.
	 */
	public void deliveryInitView(boolean _bUpdateGPSLocation)
	{	
		Logger.enter();
		
		// get content out of response
		final TKWYData tkwyData = OrderArticleResManager.getInstance().getTKWYData();
		
		// if not empty
		if(tkwyData != null)
		{
			// A bit mask: the bit with value 1 controls the pickup row and the bit with value 4
			// controls the address row. For example, options 5 shows both rows, and options 4
			// hides pickup and shows only delivery.
			final int iOptions = tkwyData.getOptions();
			
			m_Activity.runOnUiThread(new Runnable()
			{	
				@Override
				public void run()
				{
					// set layouts visible
					if((iOptions&1)>0)
						m_rlOrderDeliverPickUpLayout.setVisibility(View.VISIBLE);
					else
						m_rlOrderDeliverPickUpLayout.setVisibility(View.GONE);

					if((iOptions&4)>0)
					{
						m_rlOrderDeliverAddressLayout.setVisibility(View.VISIBLE);
						m_btnOrderDeliverAddress.setText(R.string.deliverservice_deliver);
						m_btnOrderDeliverAddress.setEnabled(true);
					}
					else
						m_rlOrderDeliverAddressLayout.setVisibility(View.GONE);
				}
			});		

			// Only the first entry's block time starts the timer; later times and a null first
			// entry are ignored.
			ArrayList<TKWYTime> alPickUpTimes = tkwyData.getTimes();
			
			// start the timer with the first pickup time
			if(alPickUpTimes != null  && alPickUpTimes.isEmpty() == false)
			{
				TKWYTime tkwyTime  = alPickUpTimes.get(0);
				
				if(tkwyTime != null)
				{
					EventBus.getInstance().post(new OnStartTimerEvent(tkwyTime.getBlockTime()));					
				}
			}
			// Re-enables the pickup button and hides the spinner that showDeliveryList turned on.
			// This runs whenever TKWYData exists, even when there are no pickup times.
			setButton(m_btnOrderDeliverPickUp, m_pbOrderDeliverPickUp, getString(R.string.deliverservice_pick_up));
		}
	}	
		
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		Logger.enter();
		super.onCreate( savedInstanceState );
		
		// Retained across configuration changes, so onCreate and these field assignments are not
		// repeated when the activity is recreated.
		setRetainInstance( true );
		
		m_pbscSystemConnector = PayBitSystemConnector.getInstance();
		m_lhmOrderlist = OrderArticleResManager.getInstance( ).getOrderList();	
		
		m_Activity = getActivity();
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		Logger.enter();
		
		m_Activity = getActivity();
		
		View vOrderSaleDeliverFragment = inflater.inflate( R.layout.fragment_order_deliverservice, null );
		
        m_lvOrderList = (ListView) vOrderSaleDeliverFragment.findViewById(R.id.lvOrderOrder);
        
        m_tvTotalPrice = (TextView) vOrderSaleDeliverFragment.findViewById(R.id.tvOrderTotal);

        m_rlOrderDeliverAddressLayout = (RelativeLayout) vOrderSaleDeliverFragment.findViewById(R.id.rlOrderDeliverAddressLayout);
        m_rlOrderDeliverPickUpLayout = (RelativeLayout) vOrderSaleDeliverFragment.findViewById(R.id.rlOrderDeliverPickUpLayout);       
        
        m_btnOrderDeliverPickUp = (Button) vOrderSaleDeliverFragment.findViewById(R.id.btnOrderDeliverPickUp);
        m_btnOrderDeliverAddress = (Button) vOrderSaleDeliverFragment.findViewById(R.id.btnOrderDeliverAddress);
        
		m_pbOrderDeliverPickUp = (ProgressBar) vOrderSaleDeliverFragment.findViewById(R.id.pbOrderDeliverPickUp);
		// Tints the indeterminate spinner; the same colour filter is applied to both progress
		// bars.
		m_pbOrderDeliverPickUp.getIndeterminateDrawable( ).setColorFilter( getResources( ).getColor( R.color.Percent100 ), PorterDuff.Mode.SRC_ATOP );
		
		m_pbOrderDeliverAddress = (ProgressBar) vOrderSaleDeliverFragment.findViewById(R.id.pbOrderDeliverAddress);
		m_pbOrderDeliverAddress.getIndeterminateDrawable( ).setColorFilter( getResources( ).getColor( R.color.Percent100 ), PorterDuff.Mode.SRC_ATOP );

        // create all the needed fragments
        m_fOrderTimeFragment = Fragment.instantiate(m_Activity, OrderTimeFragment.class.getName(), null);
        // Both child fragments are created again with each new view and are shown later only
        // through OrderSaleActivity.setFragment.
        m_fOrderDeliveryAddressFragment = Fragment.instantiate(m_Activity, OrderDeliveryAddressFragment.class.getName(), null);
        
        return vOrderSaleDeliverFragment;		
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		Logger.enter();
		
		super.onActivityCreated( savedInstanceState );
		//create an adapter
		m_oaOrderAdapter = new OrderBasketAdapter( m_lvOrderList, m_Activity, m_lhmOrderlist, this );
		// Must follow onCreateView, because the adapter needs the bound ListView and the cached
		// activity.
		m_lvOrderList.setAdapter( m_oaOrderAdapter );
		
		// Runs before the listeners are attached, so the pickup button is already disabled with
		// its spinner showing while the request goes out.
		showDeliveryList();
		
        m_btnOrderDeliverPickUp.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// Deliverservice connect to server to get related data
				Logger.enter();
				// Type 1 is the same value the visibility and stop events use for the pickup row;
				// showDeliveryList resets it to 0.
				m_pbscSystemConnector.setDeliverserviceType(1);
				// no additional charges in case of pickup
				m_pbscSystemConnector.setTKWYExtraCharge(0);
				// load the pickup times in the background
				TaskExecutor.executeAsynchronous( new Runnable( )
				{
					@Override
					public void run( )
					{
						Logger.enter();
						// Runs on a worker from TaskExecutor so the connector call does not block
						// the UI thread; the click handler returns at once.
						m_pbscSystemConnector.addPickUpTimes( m_Activity );
					}
				} );
			}
		});	
        
        // The cast assumes the host activity is an OrderSaleActivity; any other host would throw
        // ClassCastException.
        m_btnOrderDeliverAddress.setOnClickListener(new View.OnClickListener()
		{			
			@Override
			public void onClick(View v)
			{
				// open address page
				Logger.enter();
				((OrderSaleActivity)m_Activity).setFragment(m_fOrderDeliveryAddressFragment);				
			}
		});
        
        // Runs after showDeliveryList, so any TKWYData the manager already holds sets the row
        // visibility and restores the pickup button straight away.
        deliveryInitView(false);
	}
	
	/**
	 * Only acts in TKWY or deliver-service mode; otherwise the buttons keep their layout defaults.
	 * The place id sent is 0 when no type is stored or the type is Pickup. Otherwise
	 * deliver-service mode sends the manager's place id and TKWY mode sends -1.
	 */
	public void showDeliveryList()
	{
		Logger.enter();
		
		if(SlitteApp.isTKWY()|| SlitteApp.isDeliverService())
		{
			m_btnOrderDeliverPickUp.setEnabled(false);
	        m_pbOrderDeliverPickUp.setVisibility(View.VISIBLE);

	        m_btnOrderDeliverAddress.setText(R.string.deliverservice_deliver);
	        m_btnOrderDeliverAddress.setEnabled(true);
	        
			// set altered preferences
			m_pbscSystemConnector.setTKWYPlaceId(0);
			// Clears place id, service type and chosen time so that no choice from an earlier
			// request carries into the new one.
			m_pbscSystemConnector.setDeliverserviceType(0);
			m_pbscSystemConnector.setTKWYTime(null);
			
			// we always need an location update with a new request
			m_pbscSystemConnector.setTKWYUpdateGPSPosition(true);
			
			// if no type was set set the basic to pick up
			if(OrderArticleResManager.getInstance().getTKWYOrderType() == null)
				// set content with pick up view
				m_pbscSystemConnector.sendOrderRequest(m_Activity, 0);
			else if(OrderArticleResManager.getInstance().getTKWYOrderType()==Globals.eTKWYOrderTypes.Pickup)
				// set content with pick up view
				m_pbscSystemConnector.sendOrderRequest(m_Activity, 0);
			else
			{
				if(SlitteApp.isDeliverService())
					m_pbscSystemConnector.sendOrderRequest(m_Activity, OrderArticleResManager.getInstance().getPlaceID());
				else
					// set content with delivervice view
					m_pbscSystemConnector.sendOrderRequest(m_Activity, -1);
			}
		}
	}
	
	/**
	 * Logs and returns without change if any argument is null; otherwise sets the text, enables
	 * the button and hides its spinner on the UI thread.
	 */
	public void setButton(final Button _btn, final ProgressBar _pb, String _strTime)
	{
		Logger.enter();
		
		// some checks
		if(_btn == null || _pb == null || _strTime == null)
		{
			Logger.e("_btn == null || _pb == null || _tkwyTime == null");
			return;
		}

    	// helper for runOnUIthread
    	final String strButtonText = _strTime;
    	
		m_Activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				_btn.setText(strButtonText);
				_btn.setEnabled(true);
				_pb.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void updateTotalPrice(String _strPrice)
	{
		Logger.enter();
		
		// Guarded because the adapter may report a total before onCreateView has bound the text
		// view.
		if(m_tvTotalPrice != null)
		{
			m_tvTotalPrice.setVisibility(View.VISIBLE);
			m_tvTotalPrice.setText(_strPrice);
		}
	}
	
	@Override
	public void onResume( )
	{
		Logger.enter( );
		super.onResume( );
		
		// Subscribing only while resumed means the handlers below never run while the fragment is
		// paused; onPause removes the registration.
		EventBus.getInstance().register(this);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		EventBus.getInstance().unregister(this);
	}

	@Override
	public void onDestroy( )
	{
		Logger.enter( );

		super.onDestroy( );
	}
	
	//new Deliverservice update functions
	@Subscribe
	public void onGPSAdressUpdate(final OnGPSAdressUpdateEvent _event)
	{
		// update address
		if(_event.getUpdateInit())
		{
			// A true init flag rebuilds the option rows; otherwise only the address button's text
			// and enabled state change, using values the event carries.
			deliveryInitView(_event.getUpdateInit());
		}
		else
		{
			m_Activity.runOnUiThread(new Runnable()
			{				
				@Override
				public void run()
				{
					Logger.enter();
					// set address into button
					m_btnOrderDeliverAddress.setText(_event.getOrderTKWYAddressForButton());					
					// enable button
					m_btnOrderDeliverAddress.setEnabled(_event.isOrderTKWYAddressButtonEnable());
				}
			});
		}
	}

	@Subscribe
	public void onDeliveryChangeVisibility(final OnDeliveryChangeVisibilityEvent _event)
	{
		Logger.enter();
		
		// Service type 1 targets the pickup spinner and 2 the address spinner; any other value
		// changes nothing.
		m_Activity.runOnUiThread(new Runnable()
		{				
			@Override
			public void run()
			{
				Logger.enter();
				
				// change the visibility of the corresponding progressbar
				if(_event.getDeliverserviceType() == 1)
					m_pbOrderDeliverPickUp.setVisibility(_event.getVisibility());
				else if(_event.getDeliverserviceType() == 2)
					m_pbOrderDeliverAddress.setVisibility(_event.getVisibility());
			}
		});
	}
	
	@Subscribe
	public void onStopProgressBar(final OnStopProgressBarEvent _event)
	{
		Logger.enter();
		
		// Place id 1 finishes the pickup flow and 2 the delivery flow, each hiding its spinner
		// before switching screens; other ids do nothing.
		m_Activity.runOnUiThread(new Runnable()
		{				
			@Override
			public void run()
			{
				Logger.enter();
				
				// at first change the visibility of the corrected progressbar
				if(_event.getPlaceID() == 1)
				{
					m_pbOrderDeliverPickUp.setVisibility(View.GONE);
					deliveryShowOrderTimes(Globals.eTKWYOrderTypes.Pickup, _event.getExtraCharge());					
				}
				else if(_event.getPlaceID() == 2)
				{
					m_pbOrderDeliverAddress.setVisibility(View.GONE);
					deliveryShowOrderTimes(Globals.eTKWYOrderTypes.Delivery, _event.getExtraCharge());					
				}					
			}
		});
	}
	
	
	/**
	 * Stores the extra charge and order type in the manager singleton first, so the values are set
	 * before the time fragment is shown.
	 */
	private void deliveryShowOrderTimes(Globals.eTKWYOrderTypes _etkwyOrderType, int _iExtraCharge)
	{
		Logger.enter();
		
		// set extra charge
		OrderArticleResManager.getInstance().setExtraCharge(_iExtraCharge);
		OrderArticleResManager.getInstance().setOrderType(_etkwyOrderType);
		
		((OrderSaleActivity)m_Activity).setFragment(m_fOrderTimeFragment);
	}
}
