/*
 * Runs the three OAuth steps against Twitter with signpost. onCreate takes a request token in the
 * background and opens the authorize page in a browser. onNewIntent takes the callback, trades the
 * verifier for an access token and calls onAccessToken. The consumer and provider keep the tokens
 * between steps, so all steps must run on this one instance. Any failed step shows a toast and
 * finishes.
 */
package com.gardavia.main.account.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.gardavia.provider.OAuth;
import com.gardavia.service.CrumbsResponse;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.basic.DefaultOAuthProvider;

/**
 * Twitter OAuth 1.0a: gets a request token, opens the authorize page, and takes the callback back
 * through onNewIntent to get the access token. Then actionCall "register" signs up or logs in
 * with Twitter, and "addtwitteruser" links Twitter to the logged-in user.
 */
public class PrepareRequestTokenActivity extends Activity {

	/**
	 * Sent along with the request token; onNewIntent ignores any intent whose data does not start
	 * with it.
	 */
	static final String CALLBACK_URL = "gardavia-oauth://callback";
	final String TWITTER_URL = System.getProperty("twitter.api.url", "https://api.twitter.com/");
	static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	OAuthConsumer consumer = new DefaultOAuthConsumer(CONSUMER_KEY, CONSUMER_SECRET);
	OAuthProvider provider = new DefaultOAuthProvider(TWITTER_URL + "oauth/request_token",
			TWITTER_URL + "oauth/access_token", TWITTER_URL + "oauth/authorize");
	String actionCall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actionCall = getIntent().getStringExtra("actionCall");
		// The network calls run off the main thread; any exception becomes a null URL and then
		// fail().
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return provider.retrieveRequestToken(consumer, CALLBACK_URL);
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(String authUrl) {
				if (authUrl == null)
					fail();
				else
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl)));
			}
		}.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		final Uri uri = intent.getData();
		if (uri == null || !uri.toString().startsWith(CALLBACK_URL))
			return;
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// The verifier is the oauth_verifier query parameter of the callback.
					provider.retrieveAccessToken(consumer, uri.getQueryParameter("oauth_verifier"));
					return true;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				if (done)
					onAccessToken();
				else
					fail();
			}
		}.execute();
	}

	void onAccessToken() {
		// getIntent still returns the intent that started this screen, because onNewIntent does
		// not replace it, so the email and coordinates come from the caller.
		Intent intent = getIntent();
		CrumbsResponse response = new CrumbsResponse() {
			@Override
			public void onFailure(int statusCode, String responseString) {
				fail();
			}
		};
		// With any other actionCall nothing is sent and the screen stays open.
		if ("register".equals(actionCall))
			new OAuth().checkTwitterRegisteration(consumer.getToken(), consumer.getTokenSecret(),
					intent.getStringExtra("email"), intent.getStringExtra("latitude"),
					intent.getStringExtra("longitude"), this, response);
		else if ("addtwitteruser".equals(actionCall))
			new OAuth().addTwitterRegisteration(consumer.getToken(), consumer.getTokenSecret(),
					provider.getResponseParameters().getFirst("screen_name"), this, response);
	}

	void fail() {
		Toast.makeText(this, "Twitter sign-in failed", Toast.LENGTH_LONG).show();
		finish();
	}
}
