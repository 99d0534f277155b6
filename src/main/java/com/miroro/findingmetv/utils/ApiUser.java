/*
 * Builds signed JSON POST requests for a remote user service and queues them on the app's shared
 * Volley request queue. Three of the four methods copy the caller's parameters into a fresh map,
 * sort the flattened entries and add an MD5 "sign" entry computed from them and a constant key.
 * Two of those also mix the stored session id into the signature. Every request passes its result
 * straight to the caller's FindingMeJsonCallBack and carries the caller's tag.
 */
package com.miroro.findingmetv.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.miroro.findingmetv.Constants;
import com.miroro.findingmetv.FindingmeApp;
import com.miroro.findingmetv.db.UserDB;
import com.miroro.findingmetv.listener.FindingMeJsonCallBack;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ApiUser {

	public static void doLogin(String tag, Map<String, String> params,
			final FindingMeJsonCallBack callBack) {

		// map2Array writes its entries into this map as a second argument. Together with the
		// "sign" entry added below, this map, not params, becomes the request body.
		Map<String, String> sign = new HashMap<String, String>();

		String[] paramsStr = Utils.map2Array(params, sign);

		// params is a HashMap-style map with no fixed iteration order, so sorting makes the signed
		// string the same for the same parameters on every call.
		Arrays.sort(paramsStr);

		String signStr = Utils.join(paramsStr);

		// The signature covers the sorted, joined parameters followed by the constant key. Any
		// change to the order or content here changes the sign the server receives.
		sign.put("sign", MD5Utils.encode(signStr + Constants.KEY));

		JSONObject object = new JSONObject(sign);

		MyJsonRequest _request = new MyJsonRequest(Request.Method.POST,
				Constants.getHttpDns("/services/user/doLogin"), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callBack.onSuccess(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.onError(error);
					}
				});

		// RequestQueue.add returns the request it was given, so the tag can be set in the same
		// expression. Callers can later cancel by this tag.
		FindingmeApp.getRequestQueue().add(_request).setTag(tag);
	}

	public static void tvJoinGroup(String tag, Map<String, String> params,
			final FindingMeJsonCallBack callBack) {

		// Unlike the other three methods, this one adds no "sign" entry and sends the caller's map
		// as the body unchanged.
		JSONObject object = new JSONObject(params);

		MyJsonRequest _request = new MyJsonRequest(Request.Method.POST,
				Constants.getHttpDns("/services/api/calling"), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callBack.onSuccess(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.onError(error);
					}
				});

		FindingmeApp.getRequestQueue().add(_request).setTag(tag);
	}

	public static void tvOutGroup(String tag, Context context, Map<String, String> params,
			final FindingMeJsonCallBack callBack) {

		Map<String, String> sign = new HashMap<String, String>();

		String[] paramsStr = Utils.map2Array(params, sign);

		Arrays.sort(paramsStr);

		String signStr = Utils.join(paramsStr);

		// This signature also includes the stored session id, placed between the joined parameters
		// and the key.
		sign.put("sign", MD5Utils.encode(signStr + UserDB.getSessionId(context)
				+ Constants.KEY));

		JSONObject object = new JSONObject(sign);

		MyJsonRequest _request = new MyJsonRequest(Request.Method.POST,
				Constants.getHttpDns("/services/api/calling"), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callBack.onSuccess(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.onError(error);
					}
				});

		FindingmeApp.getRequestQueue().add(_request).setTag(tag);
	}

	public static void isNeedUpdate(String tag, Context context, Map<String, String> params,
			final FindingMeJsonCallBack callBack) {

		Map<String, String> sign = new HashMap<String, String>();

		String[] paramsStr = Utils.map2Array(params, sign);

		Arrays.sort(paramsStr);

		String signStr = Utils.join(paramsStr);

		// This uses the same signing as tvOutGroup: sorted parameters, then the session id, then
		// the key.
		sign.put("sign", MD5Utils.encode(signStr + UserDB.getSessionId(context)
				+ Constants.KEY));

		JSONObject object = new JSONObject(sign);

		MyJsonRequest _request = new MyJsonRequest(Request.Method.POST,
				Constants.getHttpDns("/services/api/calling"), object,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						callBack.onSuccess(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						callBack.onError(error);
					}
				});
		
		FindingmeApp.getRequestQueue().add(_request).setTag(tag);
	}
}
