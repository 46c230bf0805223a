package com.gardavia.notify;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * Holds push payload fields; Notify.jsonMessage sets type, crumb_id and message.
 */
public class Notifo implements Serializable {

	public String type;
	public String crumb_id;
	public String message;
	public String activity;

	public void extractJson(String message) {
		Gson gson = new Gson();

	}
}
