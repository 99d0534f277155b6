/*
 * A Volley JSON-object request that passes all five constructor arguments unchanged to
 * JsonObjectRequest and adds nothing of its own.
 */
package com.miroro.findingmetv.utils;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class MyJsonRequest extends JsonObjectRequest {

	public MyJsonRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}
}
