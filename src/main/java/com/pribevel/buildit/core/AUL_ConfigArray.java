package com.pribevel.buildit.core;

import com.pribevel.buildit.utils.AUL_Log;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Wraps a JSONArray with the same default-on-failure lookups as AUL_Config.
 */
public class AUL_ConfigArray {

	private JSONArray jsonArr;

	public AUL_ConfigArray(JSONArray jsonArr) {
		this.jsonArr = jsonArr;
	}


	public AUL_ConfigArray(AUL_ConfigArray configArr) {
		// Shares the underlying JSONArray with the other instance.
		this.jsonArr = configArr.jsonArr;
	}


	public AUL_ConfigArray(String jsonArrayString) throws Exception {
		try {
			this.jsonArr = new JSONArray(jsonArrayString);
		} 
		catch (JSONException e) {
			throw new Exception("Invalid JSON String");
		}
	}

	/**
	 * Returns the Config at an index in the JSONArray, or null if there is none.
	 */
	public AUL_Config getConfigAtIndex(int index) {
		AUL_Config config = null;

		try {
			// An index out of range or a non-object element gives null, which callers must check.
			config = new AUL_Config(jsonArr.getJSONObject(index));
		} catch (JSONException e) {
			AUL_Log.d("getConfigAtIndex", "Error", e);
		}

		return config;
	}

	/**
	 * Returns an int value at an index in the JSONArray, or 0 if there is none.
	 */
	public int getInt(int i) {
		int returnInt = 0;

		try {
			returnInt = jsonArr.getInt(i);
		} catch (JSONException jex) {
			AUL_Log.d("get Int", "Error", jex);
		}

		return returnInt;
	}
	/**
	 * Gets the length of the JSONArray.
	 */
	public int length() {
		return this.jsonArr.length();
	}

	/**
	 * Gets a copy of this ConfigArray.
	 */
	@Override
	protected AUL_ConfigArray clone() throws CloneNotSupportedException {
		AUL_ConfigArray tempArray = null;
		try {
			// Round-trips through the JSON text, so the copy shares nothing with the original; on
			// a parse error null is returned.
			tempArray = new AUL_ConfigArray (new JSONArray(jsonArr.toString()));
		} catch (JSONException jex) {
			jex.printStackTrace();
		}
		return tempArray;
	}

	@Override
	public String toString() {
		return jsonArr.toString();
	}

}
