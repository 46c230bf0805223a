/*
 * Turns a pushed JSON message into a status-bar notification, and posts this device's push
 * registration details to the server path settings/notifications/. The two-argument constructor
 * supplies the raw message for getJson, which parses it and copies type, optional crumb_id and
 * message into the shared notifo field. It then posts the notification. ActivateNotification
 * collects the device details and sends them through registerDevice.
 */
package com.gardavia.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.service.CrumbsAPIRequest;
import com.gardavia.service.CrumbsRequest;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Notify {

	private Context _context;
	private String _message;
	public Notifo notifo = new Notifo();
	private String deviceId;
	private String deviceName;
	private String osVersion;
	private String regId;
	private String deviceType;
	private String notificationMessage;

	public Notify() {
	}

	public Notify(Context context) {
		_context = context;
	}

	public Notify(Context context, String message) {
		_context = context;
		_message = message;
	}

	/**
	 * Needs _message from the two-argument constructor. A top-level value that is not an object
	 * becomes a JSONException, so it is swallowed like malformed JSON or a missing "type" or
	 * "message", and no notification appears.
	 */
	public void getJson() {
		try {
			Object jsonObject = parseResponse(_message);

			if (jsonObject instanceof JSONObject) {
				jsonMessage((JSONObject) jsonObject);

			} else {
				throw new JSONException("Unexpected type "
						+ jsonObject.getClass().getName());
			}
		} catch (JSONException e) {
		}
	}

	public void jsonMessage(JSONObject jsonObject) throws JSONException {

		notifo.type = jsonObject.getString("type");
		// crumb_id is optional and keeps its previous value (null on a new holder) when absent,
		// while type and message are required.
		if (jsonObject.has("crumb_id")) {
			notifo.crumb_id = jsonObject.getString("crumb_id");
		}
		notifo.message = jsonObject.getString("message");
		startNotification(notifo);
	}

	public void makeNotification(Notifo notifo) {
	}

	protected Object parseResponse(String responseBody) throws JSONException {
		return new JSONTokener(responseBody).nextValue();
	}

	// For push notification
	protected void startNotification(Notifo notifo) {
		// The notification id is a fixed constant, so each new push replaces the previous
		// notification instead of adding another.
		int NOTIFICATION = R.string.hello;
		// The title is fixed; the text and the ticker are the pushed message.
		String setMessage = notifo.message;
		String setTitle = "Crumb";

		NotificationManager nm = (NotificationManager) _context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence text = notifo.message;
		Notification notification = new Notification(R.drawable.ic_crumbs_logo,
				text, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(_context, HomeActivity.class);
		SharedPreferences sharedPreferencesGetter = _context
				.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE);
		// Tapping opens HomeActivity with the logged-in user's id from the "CRUMBS" preferences,
		// or an empty string when none is saved.
		String prefLoggedUserID = sharedPreferencesGetter.getString("USER_ID",
				"");
		intent.putExtra("userID", prefLoggedUserID);
		// FLAG_UPDATE_CURRENT gives a reused PendingIntent the current extras.
		PendingIntent contentIntent = PendingIntent.getActivity(_context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(_context, setTitle, setMessage,
				contentIntent);
		// number starts at 0 on a newly built Notification, so this sets it to 1 each time.
		notification.number += 1;
		nm.notify(NOTIFICATION, notification);
	}

	public void registerDevice(String deviceId, String reg_id,
			String device_name, String os_version, String device_type,
			final Object self, final CrumbsResponse crumbsResponse) {

		// self must be an Activity; any other object throws ClassCastException here, before any
		// request is sent.
		final Activity context = (Activity) self;
		final CrumbsAPIRequest crumbsAPI = new CrumbsAPIRequest(context);

		// Passes both outcomes straight to the caller's response and also logs failure bodies.
		CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

			@Override
			public void onSuccess(JSONObject response) {
				crumbsResponse.onSuccess(response);
			}

			@Override
			public void onFailure(int statusCode, JSONObject errorResponse) {
				Log.d("json", String.valueOf(errorResponse));
				crumbsResponse.onFailure(statusCode, errorResponse);
			}

		};

		RequestParams params = new RequestParams();
		params.put("device_id", deviceId);
		params.put("device_name", device_name);
		params.put("os_version", os_version);
		params.put("registration_id", reg_id);
		params.put("device_type", device_type);

		crumbsAPI.post("settings/notifications/", params, crumbsRequest);

	}

	public void ActivateNotification(String reg_ID, final Object self) {
		// Needs a Context from a constructor. The device id comes from Installation.id and the OS
		// version is the SDK level as a string, for example "17". These values are also kept in
		// the fields, and the server's reply is only logged.
		deviceId = Installation.id(_context);
		deviceName = android.os.Build.MODEL;
		osVersion = String.valueOf(android.os.Build.VERSION.SDK_INT);
		regId = reg_ID;
		deviceType = "android";
		registerDevice(deviceId, regId, deviceName, osVersion, deviceType,
				self, new CrumbsResponse() {
					@Override
					public void onSuccess(String response) {
						Log.d("response", response);
					}

				});

	}

}
