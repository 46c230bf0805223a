/*
 * Serializable holder for one push notification's type, crumb id, message and activity.
 */
package com.gardavia.notify;

import java.io.Serializable;

public class Notifo implements Serializable {

	public String type;
	public String crumb_id;
	public String message;
	public String activity;

	public void extractJson(String message) {

	}
}
