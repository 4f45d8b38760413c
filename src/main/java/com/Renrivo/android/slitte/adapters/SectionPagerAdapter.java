/*
 * Supplies a ViewPager with one fragment for each tab, in the order of m_alAllTabs. Fragments are
 * cached by tab name, so a tab keeps its fragment when updateAllTabs replaces the list.
 * checkIfUpdatedNeeded compares a new tab list with the current one by name, sort ID, URL and
 * text.
 */
package com.Renrivo.android.slitte.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.URLFragement;
import com.Renrivo.android.slitte.manager.TabManager;

import java.util.ArrayList;
import java.util.HashMap;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Tab> m_alAllTabs = null;
	private HashMap<String, Fragment> m_allFragments = null;

	public SectionPagerAdapter(FragmentManager fragmentManager,
			ViewPager _viewPager) {
		super(fragmentManager);
		Logger.enter();
		m_alAllTabs = new ArrayList<Tab>();
		m_allFragments = new HashMap<String, Fragment>();
	}

	public void updateAllTabs(ArrayList<Tab> _alAllTabs) {
		Logger.enter();
		// Clears and refills the same list, so the reference returned by getTabs stays valid; null
		// leaves the list empty.
		m_alAllTabs.clear();
		if (_alAllTabs != null) {
			m_alAllTabs.addAll(_alAllTabs);
		}

	}

	/**
	 * True when the sizes differ, when a new tab has no old tab with the same name ignoring case,
	 * or when a match differs in sort ID, URL or text. URL and text are compared ignoring case and
	 * only when both sides are non-null. Example: ["News","Menu"] against ["menu","news"] with the
	 * same sort IDs gives false.
	 */
	public boolean checkIfUpdatedNeeded(ArrayList<Tab> _alAllTabs) {
		Logger.enter();
		boolean bFound = false;

		if (_alAllTabs.size() == m_alAllTabs.size()) {
			for (Tab tab : _alAllTabs) {
				bFound = false;
				for (Tab tabOld : m_alAllTabs) {
					if (tab.getName().equalsIgnoreCase(tabOld.getName())) {
						bFound = true;

						if (tab.getSortId() != tabOld.getSortId()) {
							return true;
						} else if (tab.getUrl() != null
								&& tabOld.getUrl() != null
								&& tab.getUrl().equalsIgnoreCase(
										tabOld.getUrl()) == false) {
							return true;
						} else if (tab.getText() != null
								&& tabOld.getText() != null
								&& tab.getText().equalsIgnoreCase(
										tabOld.getText()) == false) {
							return true;

						}
					}
				}
				if (bFound == false) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	@Override
	public Fragment getItem(int _iPosition) {
		Logger.enter();
		if (_iPosition < m_alAllTabs.size()) {

			Fragment fragment = m_allFragments.get(m_alAllTabs.get(_iPosition)
					.getName());

			if (fragment == null) {
				// The first request for a tab name creates the fragment through TabManager and
				// caches it under that name.
				fragment = TabManager.createViewFragment(m_alAllTabs
						.get(_iPosition));
				m_allFragments.put(m_alAllTabs.get(_iPosition).getName(),
						fragment);

			} else {
				// Cached URL fragments receive the current tab object, and the one at position 0
				// is also told to load on first show.
				if (fragment instanceof URLFragement) {
					((URLFragement) fragment).setTab(m_alAllTabs
							.get(_iPosition));
					if (_iPosition == 0) {
						((URLFragement) fragment).setLoadOnFirstShow(true);
					}

				}
			}

			return fragment;
		}
		// Positions past the end of the tab list return null.
		return null;
	}

	public ArrayList<Tab> getTabs() {
		Logger.enter();
		return m_alAllTabs;
	}

	@Override
	public int getCount() {
		return m_alAllTabs.size();
	}

	@Override
	public CharSequence getPageTitle(int _iPosition) {
		// Requires non-null tab text; it is upper-cased in the default locale.
		return m_alAllTabs.get(_iPosition).getText().toUpperCase();
	}
}
