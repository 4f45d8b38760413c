/*
 * Shows three-state checkbox preferences as rows with a title, a summary and a checkbox image. A
 * disabled preference gets a grey title, and its image is the tristate one when sound or vibrate
 * is active, or the hint image otherwise. An enabled preference gets a dark title and its own
 * drawable. Every view that is returned is also recorded under its position in m_saAllPreferences.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference;

import java.util.List;

public class PreferenceAdapter extends ArrayAdapter<ThreeStateCheckBoxPreference> {
	List<ThreeStateCheckBoxPreference> m_allPreferences = null;
	private SparseArray<View> m_saAllPreferences;

	public PreferenceAdapter(Context context, int _iTextViewResourceId, List<ThreeStateCheckBoxPreference> objects) {
		super(context, _iTextViewResourceId, objects);
		Logger.enter();
		m_allPreferences = objects;
		m_saAllPreferences = new SparseArray<View>();
	}

	// ---------------------------------------------------------------------------------------------
	// implement ArrayAdapter
	// ---------------------------------------------------------------------------------------------

	@Override
	public View getView(int _iPosition, View _vConvertView, ViewGroup _parent) {
		Logger.enter();
		View vListItem = null;
		ViewHolder holder = null;

		if (_vConvertView != null) {
			vListItem = _vConvertView;
			holder = (ViewHolder) vListItem.getTag();
		} else {

			vListItem = LayoutInflater.from(getContext()).inflate(R.layout.item_checkboxpreference_pushsetting, null);
			holder = new ViewHolder();
		}

		// The views are looked up again on every call, including for recycled rows, so the holder
		// always matches the current view.
		holder.tvTitle = (TextView) vListItem.findViewById(R.id.tvtitle);
		holder.tvSummary = (TextView) vListItem.findViewById(R.id.tvsummary);
		holder.cbCheckBox = (ImageView) vListItem.findViewById(R.id.checkbox_checked);
		// Cleared first so that a recycled row never shows the previous image if no drawable is
		// set below.
		holder.cbCheckBox.setImageDrawable(null);
		if (!getItem(_iPosition).isEnabled()) {

			holder.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_grey));
			if (getItem(_iPosition).getActiveSound() || getItem(_iPosition).getActiveVibrate()) {
				holder.cbCheckBox.setImageDrawable(SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_tristate));

			} else {
				holder.cbCheckBox.setImageDrawable(SlitteApp.getAppContext().getResources().getDrawable(R.drawable.checkbox_normal_hint));
			}
		} else {
			holder.tvTitle.setTextColor(SlitteApp.getAppContext().getResources().getColor(R.color.text_color_dark));
			holder.cbCheckBox.setImageDrawable(getItem(_iPosition).getDrawable());
		}

		holder.tvTitle.setText(getItem(_iPosition).getTitle());
		holder.tvSummary.setText(getItem(_iPosition).getSummary());

		vListItem.setTag(holder);

		// Holds the latest view for each position; because views are recycled, the same view can
		// be stored under more than one position.
		m_saAllPreferences.put(_iPosition, vListItem);
		return vListItem;
	}

	private class ViewHolder {
		TextView tvTitle;
		TextView tvSummary;
		ImageView cbCheckBox;
	}

}
