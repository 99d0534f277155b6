/*
 * Callback pair for a JSON request: onSuccess gets the parsed reply object, onError the Volley
 * failure.
 */
package com.miroro.findingmetv.listener;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface FindingMeJsonCallBack {

	void onSuccess(JSONObject response);

	void onError(VolleyError error);
}
