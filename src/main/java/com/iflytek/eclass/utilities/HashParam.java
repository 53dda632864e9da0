package com.iflytek.eclass.utilities;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named text values describing the app and the device (AppInfoUtil), sent as a JSON object.
 */
public class HashParam {

	private final LinkedHashMap<String, String> mParams = new LinkedHashMap<String, String>();

	public void putParam(String key, String value) {
		mParams.put(key, value);
	}

	/** Copies the value of key from another set, when it has one. */
	public void putParam(HashParam from, String key) {
		if (from.mParams.containsKey(key)) {
			mParams.put(key, from.mParams.get(key));
		}
	}

	public void clear() {
		mParams.clear();
	}

	/** Trims each value and drops the keys that have none. */
	public void trimParam() {
		Iterator<Map.Entry<String, String>> iterator = mParams.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			if (entry.getValue() == null || entry.getValue().trim().length() == 0) {
				iterator.remove();
			} else {
				entry.setValue(entry.getValue().trim());
			}
		}
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, String> entry : mParams.entrySet()) {
			try {
				json.put(entry.getKey(), entry.getValue());
			} catch (JSONException e) {
				LogUtil.error("HashParam", e.getMessage());
			}
		}
		return json;
	}
}
