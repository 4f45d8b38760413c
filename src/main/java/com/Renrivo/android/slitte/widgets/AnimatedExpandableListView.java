/*
 * Expands and collapses groups of an ExpandableListView with a height animation. The WithAnimation
 * methods mark the group's GroupInfo as animating. The adapter then reports one DummyView, plus
 * zero-height placeholders, instead of the real children. The DummyView measures and draws the
 * real child views while ExpandAnimation changes its height. When the animation ends, its listener
 * clears the mark, finishes a collapse, refreshes the list and runs the stored callback. Groups
 * whose children would not be visible skip the animation and get their callback at once.
 */
package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;

import java.util.ArrayList;

/**
 * ExpandableListView, die Gruppen animiert auf- und zuklappt.
 * Waehrend der Animation liefert der Adapter fuer die Gruppe statt der Kinder eine einzige Platzhalter-View
 * (DummyView), die die echten Kinder zeichnet und deren Hoehe animiert wird. Danach wird die Gruppe wirklich
 * auf- bzw. zugeklappt und der Callback ausgefuehrt.
 */
public class AnimatedExpandableListView extends ExpandableListView
{
	/**
	 * Length of each height animation in milliseconds.
	 */
	private static final int				ANIMATION_DURATION	= 300;

	/**
	 * Set only for an AnimatedExpandableListAdapter; null makes both WithAnimation methods fall
	 * back to plain expandGroup or collapseGroup.
	 */
	private AnimatedExpandableListAdapter	m_adapter			= null;

	public AnimatedExpandableListView(Context _context)
	{
		super(_context);
		Logger.enter();
	}

	public AnimatedExpandableListView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
		Logger.enter();
	}

	@Override
	public void setAdapter(ExpandableListAdapter _adapter)
	{
		Logger.enter();

		super.setAdapter(_adapter);

		if (_adapter instanceof AnimatedExpandableListAdapter)
		{
			m_adapter = (AnimatedExpandableListAdapter)_adapter;
			m_adapter.setParent(this);
		}
		else
		{
			m_adapter = null;
		}
	}

	/**
	 * Klappt die Gruppe animiert auf; _callback laeuft, wenn die Animation fertig ist
	 */
	public boolean expandGroupWithAnimation(int _iGroupPos, ICallback _callback)
	{
		Logger.enter();

		if (m_adapter == null)
		{
			boolean bResult = expandGroup(_iGroupPos);
			// On the fallback paths the callback runs before this method returns, unlike on the
			// animated path.
			runCallback(_callback);
			return bResult;
		}

		boolean bLastGroup = _iGroupPos == m_adapter.getGroupCount() - 1;
		// expandGroup(int, boolean) exists from API 14 and scrolls the expanded group into view;
		// on older versions the last group takes the normal path below.
		if (bLastGroup && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// letzte Gruppe: ohne Animation, aber in den sichtbaren Bereich scrollen
			boolean bResult = expandGroup(_iGroupPos, true);
			runCallback(_callback);
			return bResult;
		}

		// A flat position of -1 skips the visibility test, so the group is animated anyway.
		int iGroupFlatPos = getFlatListPosition(getPackedPositionForGroup(_iGroupPos));
		if (iGroupFlatPos != -1)
		{
			// Turns the flat position into an index among the rows on screen; for example, flat
			// position 12 with first visible position 10 gives child 2.
			int iChildIndex = iGroupFlatPos - getFirstVisiblePosition();
			if (iChildIndex < 0 || iChildIndex >= getChildCount() || getChildAt(iChildIndex).getBottom() >= getHeight())
			{
				// Gruppe nicht oder am unteren Rand sichtbar: die Kinder waeren nicht zu sehen (und die DummyView
				// wuerde nie angefordert), ohne Animation aufklappen
				boolean bResult = expandGroup(_iGroupPos);
				runCallback(_callback);
				return bResult;
			}
		}

		// Adapter liefert ab jetzt die DummyView, expandGroup aktualisiert die Liste
		m_adapter.startExpandAnimation(_iGroupPos, 0, _callback);
		// The adapter now reports one child row for this group, so expandGroup makes the list
		// request the DummyView, which starts the animation.
		return expandGroup(_iGroupPos);
	}

	/**
	 * Klappt die Gruppe animiert zu; _callback laeuft, wenn die Gruppe zugeklappt ist
	 */
	public boolean collapseGroupWithAnimation(int _iGroupPos, ICallback _callback)
	{
		Logger.enter();

		if (m_adapter == null)
		{
			boolean bResult = collapseGroup(_iGroupPos);
			runCallback(_callback);
			return bResult;
		}

		// Same visibility test as when expanding: a group row on screen whose bottom is above the
		// list's lower edge is animated.
		int iGroupFlatPos = getFlatListPosition(getPackedPositionForGroup(_iGroupPos));
		if (iGroupFlatPos != -1)
		{
			int iChildIndex = iGroupFlatPos - getFirstVisiblePosition();
			if (iChildIndex >= 0 && iChildIndex < getChildCount())
			{
				View vGroup = getChildAt(iChildIndex);
				if (vGroup.getBottom() >= getHeight())
				{
					// Kinder nicht sichtbar: ohne Animation zuklappen
					boolean bResult = collapseGroup(_iGroupPos);
					runCallback(_callback);
					return bResult;
				}
			}
			else
			{
				// Gruppe ausserhalb des Bildschirms: ohne Animation zuklappen
				boolean bResult = collapseGroup(_iGroupPos);
				runCallback(_callback);
				return bResult;
			}
		}

		// erstes sichtbares Kind der Gruppe, damit die Liste ihre Scroll-Position behaelt
		long lPackedPos = getExpandableListPosition(getFirstVisiblePosition());
		// A packed child of -1 means the first visible row is a group header.
		int iFirstChildPos = getPackedPositionChild(lPackedPos);
		int iFirstGroupPos = getPackedPositionGroup(lPackedPos);
		// Example: if the top row on screen is child 3 of this group, children 0 to 2 become
		// zero-height placeholders and drawing starts at child 3; otherwise it starts at child 0.
		iFirstChildPos = (iFirstChildPos == -1 || iFirstGroupPos != _iGroupPos) ? 0 : iFirstChildPos;

		// The group stays expanded; collapseGroup runs only in the animation's end listener.
		m_adapter.startCollapseAnimation(_iGroupPos, iFirstChildPos, _callback);

		// Liste neu aufbauen, damit die DummyView die Animation startet
		m_adapter.notifyDataSetChanged();
		// Because the collapse is deferred, this still reports the state from before it.
		return isGroupExpanded(_iGroupPos);
	}

	private static void runCallback(ICallback _callback)
	{
		if (_callback != null)
		{
			_callback.callback();
		}
	}

	/**
	 * Animationszustand einer Gruppe
	 */
	private static class GroupInfo
	{
		/**
		 * True from a start call until stopAnimation; while true, the adapter serves DummyViews
		 * for this group.
		 */
		boolean		m_bAnimating			= false;
		boolean		m_bExpanding			= false;
		int			m_iFirstChildPosition	= 0;
		/**
		 * Height in pixels that ExpandAnimation writes each frame; -1 means none is recorded, so a
		 * collapse uses the measured height.
		 */
		int			m_iDummyHeight			= -1;
		/**
		 * Pending callback, handed out and cleared by stopAnimation.
		 */
		ICallback	m_callback				= null;
	}

	/**
	 * Adapter der AnimatedExpandableListView: Unterklassen liefern ihre Kinder ueber getRealChildView und
	 * getRealChildrenCount, getChildView und getChildrenCount tauschen sie waehrend der Animation gegen die DummyView
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter
	{
		/**
		 * Stored as the DummyView's tag to record which animation that view is already running.
		 */
		private static final int			STATE_IDLE			= 0;
		private static final int			STATE_EXPANDING		= 1;
		private static final int			STATE_COLLAPSING	= 2;

		// Typ 0: DummyView, Typ 1: echte Kinder
		private static final int			TYPE_DUMMY			= 0;
		/**
		 * Two view types keep the recycler from passing a DummyView to getRealChildView as
		 * convertView, or the reverse.
		 */
		private static final int			TYPE_REAL			= 1;

		/**
		 * Keyed by group position; entries are created on first access and never removed.
		 */
		private SparseArray<GroupInfo>		m_saGroupInfo		= new SparseArray<GroupInfo>();
		private AnimatedExpandableListView	m_parent			= null;

		private void setParent(AnimatedExpandableListView _parent)
		{
			m_parent = _parent;
		}

		public abstract View getRealChildView(int _iGroupPosition, int _iChildPosition, boolean _bIsLastChild, View _convertView, ViewGroup _parent);

		public abstract int getRealChildrenCount(int _iGroupPosition);

		/**
		 * Never returns null: a missing entry is created in its idle default state.
		 */
		private GroupInfo getGroupInfo(int _iGroupPosition)
		{
			GroupInfo info = m_saGroupInfo.get(_iGroupPosition);
			if (info == null)
			{
				info = new GroupInfo();
				m_saGroupInfo.put(_iGroupPosition, info);
			}
			return info;
		}

		/**
		 * Overwrites any callback still pending for this group, and that callback is never run.
		 */
		private void startExpandAnimation(int _iGroupPosition, int _iFirstChildPosition, ICallback _callback)
		{
			GroupInfo info = getGroupInfo(_iGroupPosition);
			info.m_bAnimating = true;
			info.m_iFirstChildPosition = _iFirstChildPosition;
			info.m_bExpanding = true;
			info.m_callback = _callback;
		}

		private void startCollapseAnimation(int _iGroupPosition, int _iFirstChildPosition, ICallback _callback)
		{
			GroupInfo info = getGroupInfo(_iGroupPosition);
			info.m_bAnimating = true;
			info.m_iFirstChildPosition = _iFirstChildPosition;
			info.m_bExpanding = false;
			info.m_callback = _callback;
		}

		/**
		 * Beendet die Animation der Gruppe und liefert den wartenden Callback
		 */
		private ICallback stopAnimation(int _iGroupPosition)
		{
			// Clearing the stored callback means it is returned, and so run, at most once.
			GroupInfo info = getGroupInfo(_iGroupPosition);
			info.m_bAnimating = false;
			ICallback callback = info.m_callback;
			info.m_callback = null;
			return callback;
		}

		@Override
		public int getChildType(int _iGroupPosition, int _iChildPosition)
		{
			// Placeholders and the DummyView both get TYPE_DUMMY while the group animates.
			return getGroupInfo(_iGroupPosition).m_bAnimating ? TYPE_DUMMY : TYPE_REAL;
		}

		@Override
		public int getChildTypeCount()
		{
			return 2;
		}

		@Override
		public View getChildView(final int _iGroupPosition, int _iChildPosition, boolean _bIsLastChild, View _convertView, final ViewGroup _parent)
		{
			final GroupInfo info = getGroupInfo(_iGroupPosition);

			if (!info.m_bAnimating)
			{
				return getRealChildView(_iGroupPosition, _iChildPosition, _bIsLastChild, _convertView, _parent);
			}

			// A null convertView or a real child view is replaced by a new DummyView whose layout
			// height starts at 0.
			if (!(_convertView instanceof DummyView))
			{
				_convertView = new DummyView(_parent.getContext());
				_convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
			}

			if (_iChildPosition < info.m_iFirstChildPosition)
			{
				// leere Platzhalter vor dem ersten sichtbaren Kind, damit die Liste ihre Scroll-Position behaelt
				_convertView.getLayoutParams().height = 0;
				return _convertView;
			}

			final ExpandableListView listView = (ExpandableListView)_parent;
			final DummyView dummyView = (DummyView)_convertView;

			// A recycled DummyView still holds the views from its previous use.
			dummyView.clearViews();
			// If the list has no divider, setDivider keeps whatever divider the view had before.
			dummyView.setDivider(listView.getDivider(), _parent.getMeasuredWidth(), listView.getDividerHeight());

			// Children get exactly the list's width and an unconstrained height, so each one
			// reports its natural height.
			final int iMeasureSpecW = View.MeasureSpec.makeMeasureSpec(_parent.getWidth(), View.MeasureSpec.EXACTLY);
			final int iMeasureSpecH = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

			int iTotalHeight = 0;
			int iClipHeight = _parent.getHeight();

			final int iLength = getRealChildrenCount(_iGroupPosition);
			for (int i = info.m_iFirstChildPosition; i < iLength; i++)
			{
				// A null convertView makes the subclass build new views; only the DummyView draws
				// them.
				View vChild = getRealChildView(_iGroupPosition, i, (i == iLength - 1), null, _parent);

				ViewGroup.LayoutParams lp = vChild.getLayoutParams();
				// Without this default, lp.height below would be read from null.
				if (lp == null)
				{
					lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0);
					vChild.setLayoutParams(lp);
				}

				// A positive fixed height is measured exactly; wrap, match or zero use the
				// unspecified spec.
				int iChildHeightSpec = lp.height > 0 ? View.MeasureSpec.makeMeasureSpec(lp.height, View.MeasureSpec.EXACTLY) : iMeasureSpecH;
				vChild.measure(iMeasureSpecW, iChildHeightSpec);
				iTotalHeight += vChild.getMeasuredHeight();
				dummyView.addFakeView(vChild);

				if (iTotalHeight >= iClipHeight)
				{
					// mehr als der Bildschirm: Resthoehe nur schaetzen
					int iAverageHeight = iTotalHeight / (i - info.m_iFirstChildPosition + 1);
					iTotalHeight += (iLength - i - 1) * iAverageHeight;
					break;
				}
			}

			Object oState = dummyView.getTag();
			int iState = oState == null ? STATE_IDLE : (Integer)oState;

			// Each frame calls requestLayout, so getChildView runs again; the tag check keeps
			// those calls from restarting the animation.
			if (info.m_bExpanding && iState != STATE_EXPANDING)
			{
				ExpandAnimation animation = new ExpandAnimation(dummyView, 0, iTotalHeight, info);
				animation.setDuration(ANIMATION_DURATION);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation _animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation _animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation _animation)
					{
						// stopAnimation comes first so that notifyDataSetChanged rebuilds the
						// group with its real children. The tag then goes back to idle so a
						// recycled view can animate again, and the callback runs last, after the
						// refresh.
						ICallback callback = stopAnimation(_iGroupPosition);
						notifyDataSetChanged();
						dummyView.setTag(STATE_IDLE);
						runCallback(callback);
					}
				});
				dummyView.startAnimation(animation);
				dummyView.setTag(STATE_EXPANDING);
			}
			else if (!info.m_bExpanding && iState != STATE_COLLAPSING)
			{
				// Reuses the height ExpandAnimation last wrote for this group, such as the end
				// height of an earlier expand, and uses the measured total only when none is
				// recorded.
				if (info.m_iDummyHeight == -1)
				{
					info.m_iDummyHeight = iTotalHeight;
				}

				ExpandAnimation animation = new ExpandAnimation(dummyView, info.m_iDummyHeight, 0, info);
				animation.setDuration(ANIMATION_DURATION);
				animation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation _animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation _animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation _animation)
					{
						ICallback callback = stopAnimation(_iGroupPosition);
						// The group collapses only now, so it stayed expanded throughout the
						// animation.
						listView.collapseGroup(_iGroupPosition);
						notifyDataSetChanged();
						// Cleared so that the next collapse does not start from this animation's
						// end height of 0.
						info.m_iDummyHeight = -1;
						dummyView.setTag(STATE_IDLE);
						runCallback(callback);
					}
				});
				dummyView.startAnimation(animation);
				dummyView.setTag(STATE_COLLAPSING);
			}

			return _convertView;
		}

		@Override
		public int getChildrenCount(int _iGroupPosition)
		{
			GroupInfo info = getGroupInfo(_iGroupPosition);
			// Example: with m_iFirstChildPosition 3 the group reports 4 rows: placeholders 0 to 2
			// and the DummyView.
			if (info.m_bAnimating)
			{
				// Platzhalter bis zum ersten sichtbaren Kind plus die DummyView
				return info.m_iFirstChildPosition + 1;
			}
			return getRealChildrenCount(_iGroupPosition);
		}
	}

	/**
	 * Platzhalter, der die Kinder einer Gruppe untereinander zeichnet, waehrend seine Hoehe animiert wird
	 */
	private static class DummyView extends View
	{
		/**
		 * Drawn top to bottom; these views are never added as children of this view.
		 */
		private ArrayList<View>	m_alViews			= new ArrayList<View>();
		private Drawable		m_divider			= null;
		private int				m_iDividerWidth		= 0;
		private int				m_iDividerHeight	= 0;

		public DummyView(Context _context)
		{
			super(_context);
		}

		public void setDivider(Drawable _divider, int _iDividerWidth, int _iDividerHeight)
		{
			if (_divider != null)
			{
				m_divider = _divider;
				m_iDividerWidth = _iDividerWidth;
				m_iDividerHeight = _iDividerHeight;
				_divider.setBounds(0, 0, _iDividerWidth, _iDividerHeight);
			}
		}

		public void addFakeView(View _vChild)
		{
			// Laid out at the origin because dispatchDraw positions each view by translating the
			// canvas.
			_vChild.layout(0, 0, _vChild.getMeasuredWidth(), _vChild.getMeasuredHeight());
			m_alViews.add(_vChild);
		}

		public void clearViews()
		{
			m_alViews.clear();
		}

		@Override
		protected void onLayout(boolean _bChanged, int _iLeft, int _iTop, int _iRight, int _iBottom)
		{
			super.onLayout(_bChanged, _iLeft, _iTop, _iRight, _iBottom);
			for (View v : m_alViews)
			{
				v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			}
		}

		@Override
		protected void dispatchDraw(Canvas _canvas)
		{
			_canvas.save();
			if (m_divider != null)
			{
				m_divider.setBounds(0, 0, m_iDividerWidth, m_iDividerHeight);
			}

			for (View v : m_alViews)
			{
				_canvas.save();
				// Clips each child to its measured height so it cannot draw over the next one.
				_canvas.clipRect(0, 0, getWidth(), v.getMeasuredHeight());
				v.draw(_canvas);
				_canvas.restore();

				if (m_divider != null)
				{
					m_divider.draw(_canvas);
					_canvas.translate(0, m_iDividerHeight);
				}
				// Moves down by the child's height, plus the divider's height when there is a
				// divider, before the next child is drawn.
				_canvas.translate(0, v.getMeasuredHeight());
			}
			_canvas.restore();
		}
	}

	/**
	 * Animiert die Hoehe der DummyView von startHeight nach endHeight
	 */
	private static class ExpandAnimation extends Animation
	{
		/**
		 * The signed change is negative when collapsing.
		 */
		private int			m_iBaseHeight	= 0;
		private int			m_iDelta		= 0;
		private View		m_view			= null;
		private GroupInfo	m_groupInfo		= null;

		private ExpandAnimation(View _view, int _iStartHeight, int _iEndHeight, GroupInfo _info)
		{
			m_iBaseHeight = _iStartHeight;
			m_iDelta = _iEndHeight - _iStartHeight;
			m_view = _view;
			m_groupInfo = _info;

			// Applies the start height at once, so the first layout already uses it.
			m_view.getLayoutParams().height = _iStartHeight;
			m_view.requestLayout();
		}

		@Override
		protected void applyTransformation(float _fInterpolatedTime, Transformation _transformation)
		{
			super.applyTransformation(_fInterpolatedTime, _transformation);

			// Example: start 0, change 600 and interpolated time 0.5 give 300 px; at 1.0 the exact
			// end height is used, without float rounding.
			int iHeight = _fInterpolatedTime < 1.0f ? m_iBaseHeight + (int)(m_iDelta * _fInterpolatedTime) : m_iBaseHeight + m_iDelta;
			m_view.getLayoutParams().height = iHeight;
			// Records the height each frame so that a later collapse can start from it.
			m_groupInfo.m_iDummyHeight = iHeight;
			m_view.requestLayout();
		}
	}
}
