package com.Renrivo.android.slitte.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteServerTest;
import com.Renrivo.android.slitte.SlitteTestSupport;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/**
 * The "Articles" tab: the location's articles from the server, into the basket.
 */
public class OrderArticleOverviewFragmentTest extends SlitteServerTest
{
	/**
	 * Singletons and the article manager keep the basket and loaded articles across tests, so each
	 * test starts from an empty basket.
	 */
	@Before
	public void reset() throws Exception
	{
		SlitteTestSupport.resetSingletons();
		OrderArticleResManager.getInstance().resetResources();
	}

	/** runs the main looper _iMillis on (animations, delayed posts) */
	public static void run(int _iMillis)
	{
		// Android objects in these tests post their work to the paused main looper, so time has to
		// be advanced for that work to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(_iMillis));
	}

	/** the list of the "Articles" tab (BESTELLEN), selected in the tab pager */
	public static ExpandableListView showArticles(SlitteActivity _activity)
	{
		// The tab's position depends on which tabs the location has, so it is found by its title
		// rather than fixed. This assumes a "BESTELLEN" tab exists.
		ViewPager pager = (ViewPager) _activity.findViewById(R.id.vpSlittePager);
		int iPosition = 0;
		while (!"BESTELLEN".equals(pager.getAdapter().getPageTitle(iPosition)))
		{
			iPosition++;
		}
		pager.setCurrentItem(iPosition);
		SlitteTestSupport.idle();
		// instantiateItem returns the fragment the pager already holds for that position, so this
		// is the shown fragment.
		OrderArticleOverviewFragment fragment = (OrderArticleOverviewFragment) pager.getAdapter().instantiateItem(pager, iPosition);
		return (ExpandableListView) fragment.getView().findViewById(R.id.lvOrderArticleGroups);
	}

	/** the row of an article, its group opened by a tap if need be, scrolled into view */
	public static View findArticle(ExpandableListView _list, String _strGroup, String _strArticle) throws Exception
	{
		// Groups are matched by name. The first group with that name that holds the article wins.
		for (int i = 0; i < _list.getExpandableListAdapter().getGroupCount(); i++)
		{
			if (!_strGroup.equals(((ArticleGroup) _list.getExpandableListAdapter().getGroup(i)).getName()))
			{
				continue;
			}
			if (!_list.isGroupExpanded(i))
			{
				// getChildAt only indexes the rows laid out on screen. The group row is selected
				// first so it exists, then addressed relative to getFirstVisiblePosition.
				int iFlat = _list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i));
				_list.setSelection(iFlat);
				run(100);
				_list.performItemClick(_list.getChildAt(iFlat - _list.getFirstVisiblePosition()), iFlat, i);
				// The longer wait lets the expansion settle before its children are counted and
				// laid out.
				run(600);
			}
			for (int j = 0; j < _list.getExpandableListAdapter().getChildrenCount(i); j++)
			{
				if (_strArticle.equals(((Article) _list.getExpandableListAdapter().getChild(i, j)).getArticleName()))
				{
					// For example, with group 0 expanded to three children, child (1, 0) sits at
					// flat position 4: group 0, its three children, then group 1.
					int iFlat = _list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(i, j));
					_list.setSelection(iFlat);
					run(100);
					return _list.getChildAt(iFlat - _list.getFirstVisiblePosition());
				}
			}
		}
		throw new AssertionError(_strArticle + " not shown");
	}

	/** taps the price button of an article and waits for the basket to change */
	public static void addArticle(SlitteActivity _activity, String _strGroup, String _strArticle) throws Exception
	{
		ExpandableListView list = showArticles(_activity);
		// The count is read before the tap, so the wait expects exactly one more entry.
		final int iCount = _activity.getBasketCount();
		findArticle(list, _strGroup, _strArticle).findViewById(R.id.btnAdd).performClick();
		waitForBasket(_activity, iCount + 1);
	}

	public static void waitForBasket(final SlitteActivity _activity, final int _iCount) throws Exception
	{
		// waitFor polls until the basket count equals _iCount. The short run afterwards lets the
		// menu and badge catch up.
		SlitteTestSupport.waitFor(() -> _activity.getBasketCount() == _iCount);
		run(100);
	}

	/** the basket button of the action bar, as the menu shows it now */
	public static String basketTitle(SlitteActivity _activity)
	{
		// A fresh menu is built on each call, so the title reflects the basket at that moment. It
		// is null while the basket item is hidden.
		RoboMenu menu = new RoboMenu(_activity);
		_activity.onCreateOptionsMenu(menu);
		_activity.onPrepareOptionsMenu(menu);
		return menu.getItem(0).isVisible() ? menu.getItem(0).getTitle().toString() : null;
	}

	/** taps the button of the dialog shown last that says _strText */
	public static void clickDialogButton(String _strText)
	{
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (int iButton : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
		{
			Button button = dialog.getButton(iButton);
			// getText returns a CharSequence, so contentEquals compares it by text. Buttons the
			// dialog lacks come back null and are skipped.
			if (button != null && _strText.contentEquals(button.getText()))
			{
				button.performClick();
				SlitteTestSupport.idle();
				return;
			}
		}
		throw new AssertionError("no button " + _strText);
	}

	@Test
	public void articlesOfTheServerGoIntoTheBasketWithTheirOptionsAndTheBadgeCounts() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		ExpandableListView list = showArticles(activity);
		// An empty basket hides the basket button.
		assertEquals(null, basketTitle(activity));

		// areas, groups and articles of GetArticles; Pils with its option group "Größe" and valid tables
		View vPils = findArticle(list, "Bier", "Pils");
		assertEquals("3.20 €", ((Button) vPils.findViewById(R.id.btnAdd)).getText().toString());
		vPils.findViewById(R.id.tvTitleArticle).performClick();
		run(400);
		ViewGroup llOptions = (ViewGroup) vPils.findViewById(R.id.llOptions);
		assertEquals(2, llOptions.getChildCount());
		assertEquals("0,5 l (+1.00 €)", ((TextView) llOptions.getChildAt(1).findViewById(R.id.optionText)).getText().toString());

		// the larger size instead of the default, then into the basket: the badge follows
		llOptions.getChildAt(0).performClick();
		llOptions.getChildAt(1).performClick();
		vPils.findViewById(R.id.btnAdd).performClick();
		waitForBasket(activity, 1);
		addArticle(activity, "Bier", "Pils");
		assertEquals("Warenkorb (2)", basketTitle(activity));
		// Prices are in cents. 420 is Pils at 320 plus 100 for the "0,5 l" size.
		assertEquals(420, OrderArticleResManager.getInstance().getOrderList().values().iterator().next().get(0).getTotalPrice(false));
	}

	/** the message of the dialog shown last, once it is shown */
	public static String waitForDialog() throws Exception
	{
		// The dialog may be shown from a callback, so this waits until one is both present and
		// showing.
		SlitteTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void mandatoryOptionGroupsAndOneAreaPerBasket() throws Exception
	{
		SlitteActivity activity = SlitteTestSupport.startApp().get();
		ExpandableListView list = showArticles(activity);

		// Cola without a size: its mandatory group "Größe" has no option checked
		View vCola = findArticle(list, "Softdrinks", "Cola");
		vCola.findViewById(R.id.tvTitleArticle).performClick();
		run(400);
		((ViewGroup) vCola.findViewById(R.id.llOptions)).getChildAt(0).performClick();
		vCola.findViewById(R.id.btnAdd).performClick();
		assertEquals("Bitte wähle alle Optionen aus.", waitForDialog());
		// A refused add leaves the basket unchanged.
		assertEquals(0, activity.getBasketCount());
		clickDialogButton("OK");

		// a drink, then a snack of the other area: only after "Ja" the basket holds the snack alone
		addArticle(activity, "Bier", "Weizen");
		findArticle(list, "Snacks", "Currywurst").findViewById(R.id.btnAdd).performClick();
		assertTrue(waitForDialog().startsWith("Dieser Artikel gehört zu einem anderen Bereich"));
		// While the area question is open, the basket still holds only the drink.
		assertEquals(1, activity.getBasketCount());
		clickDialogButton("Ja");
		// The basket is keyed by area. "1004" appears once the snack's area has replaced the
		// drink's.
		SlitteTestSupport.waitFor(() -> OrderArticleResManager.getInstance().getOrderList().toString().contains("1004"));
		assertEquals(1, activity.getBasketCount());
		assertEquals("Warenkorb (1)", basketTitle(activity));
	}
}
