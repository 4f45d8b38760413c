/*
 * Holds a push payload. The JSONObject goes to the BaseJSONModel constructor, and the nested aps
 * part is kept as its own model. The constructor only logs entry after the superclass has run, and
 * every field also has a plain setter.
 */
package com.Renrivo.android.slitte.json.push;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

public class JsonPushBaseModel extends BaseJSONModel {

	private String B;
	private JsonPushAPSModel aps;
	private String T;
	private int index;

	public JsonPushBaseModel(JSONObject _json) throws Exception {
		super(_json);
		Logger.enter();
	}

	public String getT() {
		return T;
	}

	public void setT(String t) {
		T = t;
	}

	public JsonPushAPSModel getAps() {
		return aps;
	}

	public void setB(String b) {
		this.B = b;
	}

	public String getB() {
		return B;
	}

	public void setAps(JsonPushAPSModel aps) {
		this.aps = aps;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
