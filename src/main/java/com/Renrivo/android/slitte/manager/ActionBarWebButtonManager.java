package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.web.HTML5WebView;

public enum ActionBarWebButtonManager {

	INSTANCE;

	/**
	 * Static, so there is one shared map. Keys are chosen by the caller, and putting an existing
	 * key replaces its holder.
	 */
	private static final SparseArray<WebButtonDataHolder> m_spaWebButtonData = new SparseArray<WebButtonDataHolder>();

	/**
	 * Get instance of this object
	 */
	public static ActionBarWebButtonManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Class to store webviews and the JavaScript method to call for later use
	 * 
	 */
	public class WebButtonDataHolder {
		public String strButtonText;
		public String strMethodeName;
		public HTML5WebView webView;

		/**
		 * Runs strMethodeName as JavaScript in the stored web view. Both must be set before
		 * calling.
		 */
		public void loadJSMethod() {
			webView.loadUrl("javascript:" + strMethodeName);
		}
	}

	/**
	 * add given WebButtonDataHolder to manager
	 * 
	 * @param iKey
	 * @param _data
	 */
	public void putItem(int iKey, WebButtonDataHolder _data) {
		Logger.enter();

		m_spaWebButtonData.put(iKey, _data);
	}

	/**
	 * remove WebButtonDataHolder with given key from manager
	 * 
	 * @param iKey
	 */
	public void removeItem(int iKey) {
		Logger.enter();

		m_spaWebButtonData.remove(iKey);
	}

	/**
	 * get WebButtonDataHolder with given key from manager
	 * 
	 * @param iKey
	 */
	public WebButtonDataHolder getItem(int iKey) {
		Logger.enter();

		return m_spaWebButtonData.get(iKey);
	}

	/**
	 * Get the count of WebButtonData items in this manager
	 */
	public int getCount() {
		Logger.enter();

		return m_spaWebButtonData.size();
	}

	/**
	 * return the key at the given index from the sparse array within the
	 * manager
	 * 
	 * @param iIndex
	 *            the index of the key to be returned
	 */
	public int getKeyAtIndex(int iIndex) {
		Logger.enter();

		return m_spaWebButtonData.keyAt(iIndex);
	}
}
