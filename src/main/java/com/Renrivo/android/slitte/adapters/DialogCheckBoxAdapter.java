/*
 * Shows a list of titled checkboxes, one row per DialogCheckBox, and turns each click into a
 * change on the model item plus calls to the registered IPushPreferenceChange listener. getView
 * fills each row from the item's title and active flag. Clicks toggle the item, make the first
 * item gate the others, report each changed title, then call notifyDataSetChanged so rows redraw
 * from the model. Rows only react to clicks when setOnChangeListener was called before they were
 * bound.
 */
package com.Renrivo.android.slitte.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IPushPreferenceChange;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.DialogCheckBox;

import java.util.List;

public class DialogCheckBoxAdapter extends ArrayAdapter<DialogCheckBox> {

	List<DialogCheckBox> m_allItems = null;
	
	private SparseArray<View> m_saAllItems;
	private IPushPreferenceChange m_onChangeListener  = null;
	
	private class ViewHolder {
		TextView tvTitle;
		CheckBox cbActive;
	}
	
	public DialogCheckBoxAdapter(Context context, int resourceid, List<DialogCheckBox> objects) {
		super(context,resourceid,objects);

		Logger.enter();
		m_allItems = objects;
		m_saAllItems = new SparseArray<View>();
		
	}
	
	public void setOnChangeListener(final IPushPreferenceChange _listener){
		m_onChangeListener = _listener;
	}
	


	@Override
	public View getView(final int _iPosition, View _vConvertView, ViewGroup _parent) {
		Logger.enter();
		View vListItem;
		ViewHolder holder;

		//checking if a converted view already exists
		if (_vConvertView != null){
			vListItem=_vConvertView;
			holder = (ViewHolder) vListItem.getTag();
		}else{
			vListItem = LayoutInflater.from(getContext()).inflate(R.layout.item_dialog_checkbox, null);			
			holder=new ViewHolder();
		}
		
		// Both views are looked up again on every bind, even when the holder came from a recycled
		// row's tag.
		holder.tvTitle = (TextView) vListItem.findViewById(R.id.tvDialogTitle);
		holder.cbActive = (CheckBox) vListItem.findViewById(R.id.cbDialogCheckBox);
		holder.tvTitle.setText(getItem(_iPosition).getTitle());
		holder.cbActive.setChecked(getItem(_iPosition).getActive());
		
		// Without a listener no click handler is attached to this row.
		if(this.m_onChangeListener != null){
			holder.cbActive.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The model flag changes here, and the box's look follows it on the next bind
					// after notifyDataSetChanged.
					getItem(_iPosition).setActive(!getItem(_iPosition).getActive());
					
					// Deactivating the first item deactivates the dependent items;
					// activating a dependent item activates the first one
					if(_iPosition == 0 && !getItem(0).getActive()){
						getItem(1).setActive(false);
						m_onChangeListener.callback(getItem(1).getTitle(), getItem(1).getActive());
						
						getItem(2).setActive(false);
						m_onChangeListener.callback(getItem(2).getTitle(), getItem(1).getActive());
					
					}else{
						// For example [off,off,off] with row 2 clicked becomes [on,off,on], and
						// row 0 is reported before row 2.
						if(_iPosition != 0 && getItem(_iPosition).getActive()){
							getItem(0).setActive(true);
							m_onChangeListener.callback(getItem(0).getTitle(), getItem(0).getActive());
							
						}
					}
					
					m_onChangeListener.callback(getItem(_iPosition).getTitle(), getItem(_iPosition).getActive());
					notifyDataSetChanged();
				}

			});
		}
		vListItem.setTag(holder);
		m_saAllItems.put(_iPosition, vListItem);
		
		return vListItem;

	}
	
	
}
