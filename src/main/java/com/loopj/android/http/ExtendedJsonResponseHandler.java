/*
 * Subclasses the library's JSON handler to route bodies that are not JSON: success goes to the
 * string callback, and failure goes to the throwable-and-body callback.
 */
package com.loopj.android.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JsonHttpResponseHandler that also takes bodies which are not JSON: a success body such as
 * oauth_token=..&oauth_token_secret=.. reaches onSuccess(String), and every failure reaches
 * onFailure(Throwable, String) with the raw body.
 */
public class ExtendedJsonResponseHandler extends JsonHttpResponseHandler {

	@Override
	protected void handleSuccessJsonMessage(int statusCode, Object jsonResponse) {
		// Objects and arrays keep the library's JSON path; anything else is cast to a String.
		if (jsonResponse instanceof JSONObject || jsonResponse instanceof JSONArray)
			super.handleSuccessJsonMessage(statusCode, jsonResponse);
		else
			onSuccess(statusCode, (String) jsonResponse);
	}

	@Override
	protected void handleFailureMessage(Throwable e, String responseBody) {
		// The superclass handling is not called, so failures reach only this callback.
		onFailure(e, responseBody);
	}
}
