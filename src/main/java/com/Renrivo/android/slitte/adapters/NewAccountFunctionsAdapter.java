/*
 * Shows a set of account functions in an expandable list. Each group is a title row with an arrow,
 * and its single child is an action panel (pay, transfer, top-up, payout or card handling) chosen
 * by the group's string resource id. The constructor registers the adapter as the list's click,
 * expand and collapse listener. onGroupClick then drives the animated expand and collapse and sets
 * per-group animation flags, which getGroupView reads to rotate the arrow. getRealChildView builds
 * each panel once, caches it by resource id, and on every bind re-wires its buttons to methods of
 * the owning fragment.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.ExpandableGroup;
import com.Renrivo.android.slitte.fragments.NewAccountFragment;
import com.Renrivo.android.slitte.manager.ActiveCardResManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.Renrivo.android.slitte.widgets.TextStyleAnimTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class NewAccountFunctionsAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupExpandListener, ExpandableListView.OnGroupCollapseListener
{
	/**
	 * Keeps references to the parts of a group row, so findViewById runs only when a row is first
	 * inflated. getGroupView stores the holder as the row's tag and reads it back when the row is
	 * recycled.
	 */
	private class GroupViewHolder
	{
		// Variablendeklaration 
		protected LinearLayout llGroupParentChild = null;
		protected TextStyleAnimTextView tvTitle = null;
		/**
		 * There are three arrow images: one rotates during an animation, one shows the resting
		 * collapsed state and one the resting expanded state. Each branch in getGroupView makes
		 * exactly one of them visible and hides the other two.
		 */
		protected ImageView ivParentArrowAnimate = null;
		protected ImageView ivParentArrowNormal = null;
		protected ImageView ivParentArrowExpanded = null;
	}
	
	// Variablendeklaration 
	private Context m_context = null;
	/**
	 * The group data in list order; every position passed to getGroup indexes straight into this
	 * list.
	 */
	private ArrayList<ExpandableGroup> m_headers = null;
	/**
	 * Holds one child panel per group, keyed by the group's string resource id rather than by
	 * position. A panel is inflated once and the same instance is returned on later binds.
	 */
	private HashMap<Integer, View> m_childs = null;
	private LayoutInflater m_inflater = null;
	private NewAccountFragment m_parentFragment = null;
	private AnimatedExpandableListView m_parentListView = null;
	/**
	 * Runs on the main looper, so the delayed reset of mIsAnimating runs on the UI thread together
	 * with the click handling.
	 */
	private Handler m_Handler = null;
	/**
	 * Set while a click-driven animation is in progress; onGroupClick ignores further clicks until
	 * the handler clears it 500 ms later.
	 */
	private boolean mIsAnimating = false;

	/**
	 * Construktor (Konstruktor) der Klasse
	 * 
	 */
	public NewAccountFunctionsAdapter(Context _context, ArrayList<ExpandableGroup> _listHeaders,  
			NewAccountFragment _parent, AnimatedExpandableListView _parentListView)		
	{
		super();
		Logger.enter();

		// Variablendefinition und -initialisierung
		this.m_parentListView = _parentListView;
		this.m_context = _context;
		// The context must be an Activity, because it is cast to one to reach its main looper; any
		// other Context type throws a ClassCastException here.
		this.m_Handler = new Handler(((Activity)this.m_context).getMainLooper());
		this.m_headers = _listHeaders;
		this.m_childs = new HashMap<Integer, View>();
		this.m_parentFragment = _parent; 

		// Initialisierung des LayoutInflater
		this.m_inflater = (LayoutInflater)this.m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Constructing the adapter wires it into the list, so group clicks, expands and collapses
		// all go through this class. No separate setup call is needed.
		this.m_parentListView.setOnGroupClickListener(this);
		this.m_parentListView.setOnGroupExpandListener(this);
		this.m_parentListView.setOnGroupCollapseListener(this);
	}

	/**
	 * Die Methode onGroupCollapse
	 * 
	 * OnGroupCollapseListener für die ExpandableListView
	 * 
	 * @param groupPosition - Integer - die Position der Gruppe
	 */
	@Override
	public void onGroupCollapse(int groupPosition)
	{
		Logger.enter();
	}

	/**
	 * Die Methode onGroupExpand
	 * 
	 * OnGroupExpandListener für die ExpandableListView
	 * 
	 * @param groupPosition - Integer - die Position der Gruppe
	 */
	@Override
	public void onGroupExpand(int groupPosition)
	{
		Logger.enter();

		// Marks the group so that the next getGroupView call draws the arrow rotating open. This
		// also covers expansions that do not come from onGroupClick.
		this.getGroup(groupPosition).setIsExpandAnimated(true);
	}

	/**
	 * Die Methode onGroupClick
	 * 
	 * OnGroupClickListener für die ExpandableListView
	 * 
	 * @param parent - ExpandableListView - die ExpandableListView
	 * @param v - View - die View
	 * @param groupPosition - Integer - die Position der Gruppe
	 * @param id - Long - die Gruppen-ID
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id)
	{
		Logger.enter();
		
		// Debounces clicks: the first click starts the work and any click within the next 500 ms
		// is swallowed, though it still returns true.
		if(!this.mIsAnimating)
		{
			this.mIsAnimating = true;
			
			int iLength = this.getGroupCount();

			// Accordion behaviour: every other expanded group is collapsed, so at most the clicked
			// group stays open. For example, with group 1 open and group 3 clicked, group 1 gets
			// its collapse flag set and is animated shut.
			for(int iCounter = 0; iCounter < iLength; iCounter++)
			{
				if(this.m_parentListView.isGroupExpanded(iCounter) && iCounter != groupPosition)
				{

					// A final copy of the loop index is needed because the anonymous callback
					// captures it; the callback clears the collapse flag once that group's
					// animation ends.
					final int ti = iCounter;
					this.getGroup(ti).setIsCollapseAnimated(true);
					this.m_parentListView.collapseGroupWithAnimation(iCounter, new ICallback()
					{

						@Override
						public void callback()
						{
							NewAccountFunctionsAdapter.this.getGroup(ti).setIsCollapseAnimated(false);
						}
					});
				}
			}

			// Toggles the clicked group. The matching flag is set before the animation starts, so
			// that the redraw triggered by the list already rotates the arrow, and the callback
			// resets the flag when the animation finishes.
			if(parent.isGroupExpanded(groupPosition))
			{
				this.getGroup(groupPosition).setIsCollapseAnimated(true);
				this.m_parentListView.collapseGroupWithAnimation(groupPosition, new ICallback()
				{

					@Override
					public void callback()
					{
						NewAccountFunctionsAdapter.this.getGroup(groupPosition).setIsCollapseAnimated(false);
					}
				});
			}
			else
			{

				this.getGroup(groupPosition).setIsExpandAnimated(true);
				this.m_parentListView.expandGroupWithAnimation(groupPosition, new ICallback()
				{

					@Override
					public void callback()
					{
						NewAccountFunctionsAdapter.this.getGroup(groupPosition).setIsExpandAnimated(false);
					}
				});
			}			
			
			

			// The 500 ms delay equals the arrow rotation duration in getGroupView. The guard is
			// released on this timer, not by the animation callbacks.
			this.m_Handler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					NewAccountFunctionsAdapter.this.mIsAnimating = false;
				}
			}, 500);
		}

		// Rückgabe von true, da wir die Aktion selber managen
		return true;
	}

	/**
	 * Die Methode getChild
	 * 
	 * Liefert einen Child-Datensatz anhand von Gruppen- und Child-Position zurück
	 * 
	 * @param int - the position of the child within the group
	 * @return Die View für das Child an der angeforderten Position
	 */
	@Override
	public View getChild(int groupPosition, int childPosition)
	{
		// childPosition is not used, because each group has exactly one child. The lookup returns
		// the cached panel for the group's resource id, or null if getRealChildView has not built
		// it yet.
		return this.m_childs.get(this.getGroup(groupPosition).getRessource());
	}

	/**
	 * Die Methode getChildId
	 * 
	 * Liefert die ID des Children an der angeforderten Position zurück
	 * 
	 * @param int - die Position des Children innerhalb der Gruppe
	 * @return long - Die ID des Children
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition)
	{
		return(long)0;
	}

	/**
	 * Die Methode getGroup
	 * 
	 * Liefert einen Group-Datensatz anhand Postion zurück
	 * 
	 * @param Integer - die Position der Gruppe innerhalb der Liste von Gruppen 
	 * @return ExpandableGroup - Die Gruppe an der angeforderten Position
	 */
	@Override
	public ExpandableGroup getGroup(int groupPosition)
	{
		// Throws IndexOutOfBoundsException for a position outside the header list. All listener
		// and view methods go through this call.
		return this.m_headers.get(groupPosition);
	}

	@Override
	public int getGroupCount()
	{
		return this.m_headers.size();
	}

	/**
	 * Die Methode getGroupId
	 * 
	 * Liefert die ID der Gruppe an der angeforderten Position zurück
	 * 
	 * @param int - die Position des Groups innerhalb der Liste
	 * @return long - Die ID des Groups
	 */
	@Override
	public long getGroupId(int groupPosition)
	{
		return(long)0;
	}

	/**
	 * Die Methode getGroupView
	 * 
	 * Liefert die View für die gegebene Postion
	 * 
	 * @param int - die Position des Groups innerhalb der Liste
	 * @param isExpanded - boolean - true wenn die Gruppe expandiert ist, false wenn nicht
	 * @param convertView - View - die alte View um diese wiederzuverwenden, wenn möglich; es wird aber die convertView automatisch auf null gesetzt, wenn sie nicht cebraucht werden konnte
	 * @param parent - ViewGroup - eventuelle Elter-ViewGroup
	 * 
	 *  @return View - die View für die gegebene Gruppe
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		Logger.enter();

		// Variablendefinition und -initialisierung
		GroupViewHolder groupViewholder = null;
		// Builds or rebinds a group row. The animation flags are checked before the expanded
		// state, so a running expand or collapse animation takes precedence over the static arrow.
		ExpandableGroup group = this.getGroup(groupPosition);

		if(convertView == null) 
		{     
			// The holder is created only for a new row; it is attached with setTag further down,
			// and that tag is what the else branch reads back.
			convertView = this.m_inflater.inflate(R.layout.item_expandable_parent, null);

			groupViewholder = new GroupViewHolder();
			groupViewholder.llGroupParentChild = (LinearLayout)convertView.findViewById(R.id.llGroupParentChild);
			groupViewholder.tvTitle = (TextStyleAnimTextView)convertView.findViewById(R.id.tvTitleGroup);
			groupViewholder.ivParentArrowAnimate = (ImageView)convertView.findViewById(R.id.ivParentArrowAnimate);
			groupViewholder.ivParentArrowNormal = (ImageView)convertView.findViewById(R.id.ivParentArrowNormal);
			groupViewholder.ivParentArrowExpanded = (ImageView)convertView.findViewById(R.id.ivParentArrowExpanded);
		}
		else
		{
			groupViewholder = (GroupViewHolder)convertView.getTag();
		}

		groupViewholder.llGroupParentChild.setVisibility(View.VISIBLE);
		// The group's string resource id is used as the title here, and is also the key that
		// selects and caches the child panel.
		groupViewholder.tvTitle.setText(group.getRessource());

		RotateAnimation ra = null;
		if(group.isExpandAnimated())
		{
			groupViewholder.ivParentArrowNormal.setVisibility(View.GONE);
			groupViewholder.ivParentArrowAnimate.setVisibility(View.VISIBLE);
			groupViewholder.ivParentArrowExpanded.setVisibility(View.GONE);
			groupViewholder.tvTitle.setTypeface(null, Typeface.BOLD, true);	

			// Rotates the arrow from 0 to 90 degrees around its centre over 500 ms. setFillAfter
			// keeps it at 90 degrees after the animation ends, so it does not snap back to 0
			// before the resting image replaces it.
			ra = new RotateAnimation(0f, 90f, RotateAnimation.RELATIVE_TO_SELF , (float)0.5, RotateAnimation.RELATIVE_TO_SELF, (float)0.5);
			ra.setDuration(500);
			ra.setFillEnabled(true);
			ra.setFillAfter(true);
			groupViewholder.ivParentArrowAnimate.startAnimation(ra);
		}
		else if(group.isCollapseAnimated())
		{
			groupViewholder.ivParentArrowNormal.setVisibility(View.GONE);
			groupViewholder.ivParentArrowAnimate.setVisibility(View.VISIBLE);
			groupViewholder.ivParentArrowExpanded.setVisibility(View.GONE);
			// The title returns to normal weight as the group collapses. The third setTypeface
			// argument is true in both animated branches and false in both resting branches.
			groupViewholder.tvTitle.setTypeface(null, Typeface.NORMAL, true);				

			// This is the expand rotation in reverse, from 90 back to 0 degrees, with the same
			// pivot, duration and fill behaviour.
			ra = new RotateAnimation(90f, 0f, RotateAnimation.RELATIVE_TO_SELF , (float)0.5, RotateAnimation.RELATIVE_TO_SELF, (float)0.5);			
			ra.setDuration(500);
			ra.setFillEnabled(true);
			ra.setFillAfter(true);
			groupViewholder.ivParentArrowAnimate.startAnimation(ra);
		}		
		else if(isExpanded)
		{
			groupViewholder.ivParentArrowNormal.setVisibility(View.GONE);
			groupViewholder.ivParentArrowAnimate.setVisibility(View.GONE);
			groupViewholder.ivParentArrowExpanded.setVisibility(View.VISIBLE);
			groupViewholder.tvTitle.setTypeface(null, Typeface.BOLD, false);			
		}
		else if(!isExpanded)
		{
			groupViewholder.ivParentArrowAnimate.setVisibility(View.GONE);
			groupViewholder.ivParentArrowNormal.setVisibility(View.VISIBLE);
			groupViewholder.ivParentArrowExpanded.setVisibility(View.GONE);
			groupViewholder.tvTitle.setTypeface(null, Typeface.NORMAL, false);
		}

		// All three arrows get the same colour tint on every bind. SRC_ATOP recolours only the
		// opaque pixels of each image, so the arrow shape is kept whichever one is visible.
		groupViewholder.ivParentArrowAnimate.setColorFilter(this.m_context.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		groupViewholder.ivParentArrowExpanded.setColorFilter(this.m_context.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		groupViewholder.ivParentArrowNormal.setColorFilter(this.m_context.getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		groupViewholder.ivParentArrowAnimate.requestLayout();
		groupViewholder.ivParentArrowNormal.requestLayout();
		groupViewholder.ivParentArrowExpanded.requestLayout();

		// The holder is re-tagged on every call; for a freshly inflated row this is where it is
		// first attached.
		convertView.setTag(groupViewholder);
		convertView.requestLayout();

		// Rückgabe des Ergebnisses
		return convertView;
	}

	/**
	 * Die Methode hasStableIds
	 * 
	 * Rückgabe, ob dieselbe ID einem immer dasselbe Objekt liefert
	 * 
	 * @return boolean - true wenn dieselbe ID einem immer dasselbe Objekt liefert, false wenn nicht
	 */
	@Override
	public boolean hasStableIds()
	{			
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return false;
	}	

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		Logger.enter();

		// The convertView parameter is ignored: the panel comes from m_childs, and a layout is
		// inflated only when no cached panel exists for this group's resource id. Click listeners
		// and enabled states are applied on every call, so they reflect the fragment's state at
		// bind time.
		View child = this.getChild(groupPosition, childPosition);
		final int resStringID = this.getGroup(groupPosition).getRessource();

		if(resStringID == R.string.pay)
		{
			if(child == null)
			{
				child = this.m_inflater.inflate(R.layout.account_item_pay, null);
			}

			((Button)child.findViewById(R.id.btnAccountPayByApp)).setOnClickListener(new OnClickListener()
			{							
				@Override
				public void onClick(View v) 
				{
					NewAccountFunctionsAdapter.this.m_parentFragment.showPayByMoneyActivity();
				}
			});
		}
		else if(resStringID == R.string.transfer_money)
		{
			if(child == null)
			{
				child = this.m_inflater.inflate(R.layout.account_item_transfer, null);
			}

			Button btnTransferMoney = (Button)child.findViewById(R.id.btnAccountTransferMoney);
			// The enabled state comes from the fragment on each bind, so a rebind picks up changes
			// in whether a transfer is allowed.
			btnTransferMoney.setEnabled(this.m_parentFragment.canTransferMoney());
			btnTransferMoney.setOnClickListener(new OnClickListener()
			{							
				@Override
				public void onClick(View v) 
				{
					NewAccountFunctionsAdapter.this.m_parentFragment.showTransferMoneyActivity();
				}
			});
		}
		else if(resStringID == R.string.account_charging)
		{
			if(child == null)
			{
				child = this.m_inflater.inflate(R.layout.account_item_load, null);
			}

			View llAccountPayPalMasterContainer = child.findViewById(R.id.llAccountPayPalMasterContainer); 
			// The PayPal amount buttons are shown only when the app settings accept PayPal. When
			// they are shown, each button carries its amount as a tag string, and the clicked view
			// is handed to the fragment handler along with that tag.
			if(!SlitteApp.getSettings().getAcceptPayPal())
			{
				llAccountPayPalMasterContainer.setVisibility(View.GONE);				
			}
			else
			{
				// Variablendefinition und -initialisierung 
				Button btnPayPalAmountOne = (Button)child.findViewById(R.id.btnAccountPayPal10Euros);
				Button btnPayPalAmountTwo = (Button)child.findViewById(R.id.btnAccountPayPal25Euros);
				Button btnPayPalAmountThree = (Button)child.findViewById(R.id.btnAccountPayPal50Euros);

				// Initialisierung des Elements und Setzen des Tags
				btnPayPalAmountOne.setTag("10");						
				btnPayPalAmountTwo.setTag("25");
				btnPayPalAmountThree.setTag("50");
				btnPayPalAmountOne.setText("10,-");						
				btnPayPalAmountTwo.setText("25,-");
				btnPayPalAmountThree.setText("50,-");
				btnPayPalAmountOne.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						NewAccountFunctionsAdapter.this.m_parentFragment.payPalOCL(v);								
					}
				});
				btnPayPalAmountTwo.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						NewAccountFunctionsAdapter.this.m_parentFragment.payPalOCL(v);								
					}
				});
				btnPayPalAmountThree.setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						NewAccountFunctionsAdapter.this.m_parentFragment.payPalOCL(v);								
					}
				});
			}

			// The debit section is made visible unless debit is disabled for the account. Once
			// debit is set up, the PayPal container is hidden even if PayPal is accepted.
			if(!ActiveCardResManager.getInstance().getAccountData().hasDisableDebit())
			{
				child.findViewById(R.id.rlAccountDebitMasterContainer).setVisibility(View.VISIBLE);
				if(ActiveCardResManager.getInstance().getAccountData().hasSetupDebit())
				{
					llAccountPayPalMasterContainer.setVisibility(View.GONE);
					TextView tvAccountDebitSummary = (TextView)child.findViewById(R.id.tvAccountDebitSummary);

					if(!TextUtils.isEmpty(ActiveCardResManager.getInstance().getAccountData().getDebitBank()))
					{
						SpannableString debitText = new SpannableString(SlitteApp.getAppContext().getString(R.string.account_debit_summary, ActiveCardResManager.getInstance().getAccountData().getDebitBank()));
						// Underlines the bank name, assuming it is followed by exactly one more
						// character at the end of the formatted text. For example, with formatted
						// text of length 20 and a bank name of length 6, the span covers indices
						// 13 to 19, leaving the last character unstyled.
						debitText.setSpan(new UnderlineSpan(), debitText.length() - ActiveCardResManager.getInstance().getAccountData().getDebitBank().length() - 1, debitText.length() - 1, 0);						
						tvAccountDebitSummary.setText(debitText);						
					}
					tvAccountDebitSummary.setOnClickListener(new OnClickListener()
					{

						@Override
						public void onClick(View v) {
							NewAccountFunctionsAdapter.this.m_parentFragment.setupDebitOCL();								
						}
					});
				}

			}	

			((Button)child.findViewById(R.id.btnAccountSendCashCode)).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					NewAccountFunctionsAdapter.this.m_parentFragment.cashCodeOCL();					
				}
			});


			// The input field is captured as final so that the click handler passes the field
			// itself, not its current text, to the fragment.
			final EditText etAccountCouponCodeInput = (EditText)child.findViewById(R.id.etAccountCouponCodeInput);
			((Button)child.findViewById(R.id.btnAccountSendCoupnCode)).setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v) 
				{
					NewAccountFunctionsAdapter.this.m_parentFragment.sendCouponCodeOCL(etAccountCouponCodeInput);
				}
			});


			// Variablendefinition und -initialisierung 
			Button btnAccountDebit10Euros = (Button)child.findViewById(R.id.btnAccountDebit10Euros);
			Button btnAccountDebit25Euros = (Button)child.findViewById(R.id.btnAccountDebit25Euros);
			Button btnAccountDebit50Euros = (Button)child.findViewById(R.id.btnAccountDebit50Euros);

			// Initialisierung des Elements und Setzen des Tags
			btnAccountDebit10Euros.setTag("10");						
			btnAccountDebit25Euros.setTag("25");
			btnAccountDebit50Euros.setTag("50");
			btnAccountDebit10Euros.setText("10,-");						
			btnAccountDebit25Euros.setText("25,-");
			btnAccountDebit50Euros.setText("50,-");
			btnAccountDebit10Euros.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					NewAccountFunctionsAdapter.this.m_parentFragment.debitOCL(v);								
				}
			});
			btnAccountDebit25Euros.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					NewAccountFunctionsAdapter.this.m_parentFragment.debitOCL(v);								
				}
			});
			btnAccountDebit50Euros.setOnClickListener(new OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					NewAccountFunctionsAdapter.this.m_parentFragment.debitOCL(v);								
				}
			});
		}
		else if(resStringID == R.string.account_uncharging)
		{
			if(child == null)
			{
				child = this.m_inflater.inflate(R.layout.account_item_unload, null);
			}

			Button btnUnload = (Button)child.findViewById(R.id.btnAccountUnLoad);
			// As with transfers, the payout button's enabled state is taken from the fragment on
			// each bind.
			btnUnload.setEnabled(this.m_parentFragment.canUnload());
			btnUnload.setOnClickListener(new OnClickListener()
			{							
				@Override
				public void onClick(View v) 
				{
					NewAccountFunctionsAdapter.this.m_parentFragment.unLoadOCL();
				}
			});
		}
		else if(resStringID == R.string.account_group_rfid)
		{
			if(child == null)
			{
				child = this.m_inflater.inflate(R.layout.account_item_rfid, null);
			}

			// Exactly one of the two containers is shown: blocking the card when an RFID card is
			// assigned to the account, or the assignment options otherwise.
			if(ActiveCardResManager.getInstance().getAccountData().hasRFID())
			{
				child.findViewById(R.id.AccountOptionAssignCardContainer).setVisibility(View.GONE);
				child.findViewById(R.id.AccountOptionBlockCardContainer).setVisibility(View.VISIBLE);

				child.findViewById(R.id.btnAccountBlockCard).setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						NewAccountFunctionsAdapter.this.m_parentFragment.blockCardOCL();								
					}
				});
			}
			else
			{
				child.findViewById(R.id.AccountOptionAssignCardContainer).setVisibility(View.VISIBLE);
				child.findViewById(R.id.AccountOptionBlockCardContainer).setVisibility(View.GONE);

				((Button)child.findViewById(R.id.btnAccountAssignCardEnterData)).setOnClickListener(new OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						NewAccountFunctionsAdapter.this.m_parentFragment.assignCardEnterOCL();								
					}
				});

				Button btnAssignCard = (Button)child.findViewById(R.id.btnAccountAssignCard);
				// The assign button needs NFC; on devices that do not support it, the button is
				// hidden and only the manual data-entry option remains.
				if(!StaticMethods.isNFCCompatible(SlitteApp.getAppContext()))
				{
					btnAssignCard.setVisibility(View.GONE);
				}
				else
				{
					btnAssignCard.setOnClickListener(new OnClickListener()
					{							
						@Override
						public void onClick(View v) 
						{
							NewAccountFunctionsAdapter.this.m_parentFragment.assignCardOCL();
						}
					});
				}
			}
		}

		// Stores the panel under the group's resource id and returns that same cached instance, so
		// getChild and later binds see the same view.
		this.m_childs.put(this.getGroup(groupPosition).getRessource(), child);

		// Rückgabe des Ergebnisses
		return this.m_childs.get(this.getGroup(groupPosition).getRessource());
	}

	/**
	 * Every group reports exactly one child: the action panel built by getRealChildView.
	 */
	@Override
	public int getRealChildrenCount(int groupPosition)
	{
		// Rückgabe von 1, da es nur ein Child pro Group gibt
		return 1;
	}
}
