/*
 * Wraps a JSONObject and offers typed getters that never throw: a missing or mistyped key is
 * logged and yields a default ("", false, 0 or null). Nested objects and arrays come back wrapped
 * as AUL_Config and AUL_ConfigArray around the same JSON nodes, so a config tree is walked by
 * chaining configForKey and arrayForKey with null checks at each level.
 */
package com.pribevel.buildit.core;

import com.pribevel.buildit.utils.AUL_Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AUL_Config {

	private JSONObject json;


	public AUL_Config() {
		this.json = new JSONObject();
	}


	/**
	 * A parse failure becomes a plain Exception with a fixed message, so the JSONException's
	 * details are not passed on.
	 */
	public AUL_Config(String config)  throws Exception {
		try {
			this.json = new JSONObject(config);
		} catch (JSONException e) {
			throw new Exception("Invalid JSON String");
		}
	}


	/**
	 * Shares the other config's JSONObject reference rather than copying it.
	 */
	public AUL_Config(AUL_Config other) {
		this.json = other.json;
	}


	public AUL_Config(JSONObject jsonObject) {
		this.json = jsonObject;
	}

	/**
	 * Returns the plugin type for a screen (st key).
	 * @return The plugin type associated to the plugin.
	 */
	public String getPluginType() {
		// Returns "" when "st" is absent; unlike the other getters, the failure is logged as an
		// error.
		String type = "";

		try {
			type = this.json.getString("st");
		} 
		catch (JSONException e) {
			AUL_Log.e("Config", "Cannot parse screen type", e);
		}

		return type;
	}


	public boolean booleanForKey(String key) {
		boolean bool = false;

		try {
			bool = this.json.getBoolean(key);
		} 
		catch (JSONException e) {
			AUL_Log.d("Config", "No boolean value for key " + key);
		}

		return bool;
	}


	public int intForKey(String key) {
		int value = 0;

		try {
			value = this.json.getInt(key);
		} 
		catch (JSONException e) {
			// Fallback for flags stored as booleans: for {"k":true}, getInt throws, booleanForKey
			// gives true and the result is 1; for false or a missing key, the result stays 0.
			AUL_Log.d(this.getClass().getName(), "No int found. Try to get boolean instead. Key: " + key);
			boolean boolValue = booleanForKey(key);
			if (boolValue) {
				value = 1;
			}
		}

		return value;
	}


	public String stringForKey(String key) {
		String value = "";

		try {
			// A missing key returns "" without logging; only a value that getString rejects
			// reaches the catch.
			if (this.json.has(key)) {
				value = this.json.getString(key);
			}
		} 
		catch (JSONException e) {
			AUL_Log.d("Config", "Unable to get string for key: " + key);
			value = "";
		}

		return value;
	}


	public AUL_ConfigArray arrayForKey(String key) {
		AUL_ConfigArray array = null;

		try {
			// Returns null when the key is missing or not an array, so callers must check the
			// result, as the "sm" loop in getContentFiles does.
			array = new AUL_ConfigArray(this.json.getJSONArray(key));
		} 
		catch (JSONException e) {
			AUL_Log.d("Config", "No array for key " + key);
		}

		return array;
	}


	public String[] stringArrayForKey(String key) {
		String[] array = null;

		try {
			JSONArray jsonArray = this.json.getJSONArray(key);
			// If any element fails getString, the whole result is null and the partly filled array
			// is discarded.
			String[] strings = new String[jsonArray.length()];
			for (int i = 0; i < jsonArray.length(); i++) {
				strings[i] = jsonArray.getString(i);
			}
			array = strings;
		} 
		catch (JSONException e) {
			AUL_Log.d("Config", "No string value for key " + key);
		}

		return array;
	}


	public AUL_Config configForKey(String key) {
		AUL_Config config = null;

		try {
			// Returns null both when the key is absent and when its value is not an object.
			if (this.json.has(key)) {
				JSONObject jsonObj = this.json.getJSONObject(key);
				config = new AUL_Config(jsonObj);
			}
		} 
		catch (JSONException e) {
			AUL_Log.d("Config", "No config value for key " + key);
		}

		return config;
	}


	@Override
	public String toString() {
		return this.json.toString();
	}


}
