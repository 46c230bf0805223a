/*
 * Checks that OAuth.getQueryMap splits a query on & and =, dropping a piece such as "linked" that
 * has no equals sign.
 */
package com.gardavia.provider;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class OAuthTest {

	@Test
	public void getQueryMapLeavesOutAPairWithoutEquals() {
		Map<String, String> map = OAuth.getQueryMap("oauth_token=t1&linked&userid=7");
		assertEquals(2, map.size());
		assertEquals("t1", map.get("oauth_token"));
		assertEquals("7", map.get("userid"));
	}
}
