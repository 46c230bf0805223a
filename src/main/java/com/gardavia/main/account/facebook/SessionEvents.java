/*
 * Two static hooks that take their event and do nothing.
 */
package com.gardavia.main.account.facebook;

/**
 * Facebook login events of Register's unused Facebook listener; nobody listens to them.
 */
public class SessionEvents {

	public static void onLoginSuccess() {
	}

	public static void onLoginError(String error) {
	}
}
