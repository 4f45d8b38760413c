package com.Renrivo.android.slitte.json.push;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.utils.base.BaseJSONModel;

import org.json.JSONObject;

/**
 * "aps"-Teil einer Push-Nachricht: Text der Benachrichtigung und Name des Sounds (z.B. "a.caf")
 */
public class JsonPushAPSModel extends BaseJSONModel {

	private String alert;
	private String sound;

	/**
	 * Throws whatever BaseJSONModel throws while reading _json; Logger.enter is reached only if
	 * that succeeds.
	 */
	public JsonPushAPSModel(JSONObject _json) throws Exception {
		super(_json);
		Logger.enter();
	}

	public String getAlert() {
		return alert;
	}

	public String getSound() {
		return sound;
	}
}
