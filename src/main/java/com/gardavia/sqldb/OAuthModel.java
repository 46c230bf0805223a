/*
 * Holds one oauth row in memory: setters fill the token, token string, user id and logged state,
 * and only the id has a getter here.
 */
package com.gardavia.sqldb;

/**
 * One row of the oauth table. The no-argument setContactFlag and setTime store the values that
 * OAuth.setAllOauthToken writes for those columns.
 */
public class OAuthModel {

	private long id;
	private String oauthToken, oauthTokenString, userId, logged;
	private long time;
	private boolean contactFlag;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOauthToken(String oauthToken) {
		this.oauthToken = oauthToken;
	}

	public void setOauthTokenString(String oauthTokenString) {
		this.oauthTokenString = oauthTokenString;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setLogged(String logged) {
		this.logged = logged;
	}

	/**
	 * Takes no argument; every row gets this same value.
	 */
	public void setTime() {
		time = 12960000L;
	}

	public void setContactFlag() {
		contactFlag = false;
	}
}
