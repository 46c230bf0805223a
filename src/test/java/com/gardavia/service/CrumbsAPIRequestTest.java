/*
 * Checks how CrumbsAPIRequest builds request URLs. Fixed OAuth parameters follow the path, joined
 * with ? for a bare path and with & when the path already carries a query. The token and user id
 * stored in the CRUMBS preferences come last.
 */
package com.gardavia.service;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrumbsAPIRequestTest {

	@Test
	public void getAbsolueteUrlPutsQuestionMarkOrAmpersandBeforeTheOAuthParameters() {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The request is expected to read OAUTH_TOKEN and USER_ID from these preferences, since t1
		// and 7 must reappear at the end of the URL.
		activity.getSharedPreferences("CRUMBS", Context.MODE_PRIVATE).edit().putString("OAUTH_TOKEN", "t1").putString("USER_ID", "7").commit();
		CrumbsAPIRequest request = new CrumbsAPIRequest(activity);
		request.BASE_URL = "http://api/";
		String oauth = "oauth_signature_method=PLAINTEXT&oauth_consumer_key=android&oauth_signature=";
		String plain = "http://api/explore/users?" + oauth, query = "http://api/users/7/crumbs?type=crumb&" + oauth;
		// Only the prefix is compared because the value after oauth_signature= is not pinned by
		// this test.
		assertEquals(plain, request.getAbsolueteUrl("explore/users").substring(0, plain.length()));
		String url = request.getAbsolueteUrl("users/7/crumbs?type=crumb");
		assertEquals(query, url.substring(0, query.length()));
		assertEquals("&oauth_token=t1&userid=7", url.substring(url.indexOf("&oauth_token=")));
	}
}
