/*
 * Feeds hand-written JSON to CrumbsProvider's parsers and checks the Crumb and User objects they
 * build. The JSON uses org.json's lenient syntax, with unquoted keys and values. Each test pins
 * one edge case: a missing following_user, coordinates that are not numbers, the creator's id and
 * picture taken from the nested user, and a user entry that lacks a key being dropped.
 */
package com.gardavia.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrumbsProviderTest {

	@Test
	public void crumbUpsTakeFollowingUserAsOptionalAndCoordinatesThatAreNotNumbersAsZero() throws Exception {
		// These are the fields both crumbs share. The string stops at "longitude:" so that each
		// array entry supplies its own longitude and, for the second entry, a following_user.
		String crumb = "id:'5',text:'Tea',created_by:user,user:{id:'2',full_name:Bob,username:bob,display_picture:''},"
				+ "crumbsup_count:'0',comments_count:'0',display_picture:'',display_picture_large:'',"
				+ "pretty_date_short:1m,location:Lisbon,share_url:'',crumbsup_status:false,latitude:'38.7',longitude:";
		// The first entry gets longitude None, an unquoted string. Both of its coordinates are
		// then expected as 0.0 even though its latitude is '38.7', so one value that is not a
		// number zeroes the pair. The second entry gets '-9.1' and keeps 38.7.
		ArrayList<Crumb> crumbs = CrumbsProvider.getCrumbUps(new JSONArray("[{" + crumb + "None}, {" + crumb
				+ "'-9.1',following_user:{id:'3',full_name:Cat,followers_count:'4'}}]"));
		assertNull(crumbs.get(0).followingUser);
		assertEquals(0.0, crumbs.get(0).latitude, 0);
		assertEquals(0.0, crumbs.get(0).longitude, 0);
		assertEquals("Cat|4", crumbs.get(1).followingUser.fullName + "|" + crumbs.get(1).followingUser.followersCount);
		assertEquals(38.7, crumbs.get(1).latitude, 0);
		assertEquals(-9.1, crumbs.get(1).longitude, 0);
	}

	@Test
	public void editorsPicksTakeCoordinatesThatAreNotNumbersAsZero() throws Exception {
		// Here latitude is JSON null and longitude is '-9.1', yet both are expected as 0.0, the
		// same pair rule as for crumb-ups.
		ArrayList<Crumb> picks = CrumbsProvider.getEditorsPickCrumbUpsProvider(new JSONArray("[{id:'5',text:Tea,"
				+ "user:{id:'2',full_name:Bob,followers_count:'0',display_picture:'',username:bob},crumbsup_count:'1',"
				+ "display_picture:'',pretty_date_short:1m,location:'',share_url:'',latitude:null,longitude:'-9.1',"
				+ "crumbsup_status:false}]"));
		assertEquals("Tea|0.0|0.0", picks.get(0).text + "|" + picks.get(0).latitude + "|" + picks.get(0).longitude);
	}

	@Test
	public void getCrumbTakesTheCreatorsIdAndPicture() throws Exception {
		// The expected id and picture come from the nested user object, not from the crumb's own
		// id '5' or its empty display_picture.
		Crumb crumb = CrumbsProvider.getCrumb(new JSONObject("{id:'5',text:Tea,display_picture:'',pretty_date_short:1m,"
				+ "location:Lisbon,share_url:'',latitude:'38.7',longitude:'-9.1',crumbsup_count:'0',crumbsup_status:false,"
				+ "user:{id:'2',full_name:Bob,followers_count:'0',display_picture:'bob.jpg',username:bob}}"));
		assertEquals("2|bob.jpg", crumb.userID + "|" + crumb.userImage);
	}

	@Test
	public void getUsersLeavesOutAnEntryThatLacksAKey() throws Exception {
		// Bob's entry has no location key. The parser is expected to skip that entry rather than
		// fail the whole array, which leaves only Ann.
		ArrayList<User> users = CrumbsProvider.getUsers(new JSONArray("[{id:'1',full_name:Ann,followers_count:'0',"
				+ "follow_status:true,display_picture:'',location:Lisbon}, {id:'2',full_name:Bob,followers_count:'0',"
				+ "follow_status:false,display_picture:''}]"));
		assertEquals(1, users.size());
		assertEquals("1|Ann|true|Lisbon", users.get(0).getID() + "|" + users.get(0).fullName + "|"
				+ users.get(0).followStatus + "|" + users.get(0).location);
	}
}
