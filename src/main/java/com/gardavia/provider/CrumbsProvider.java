/*
 * Turns JSON from the service into User, Crumb and Comment objects, one static method per response
 * shape. Each method reads fixed keys off each element and copies them onto a new model object,
 * and nested "user" and "following_user" objects become User objects attached to the crumb or
 * comment. Six of the nine methods let a missing key or a wrong type end the whole parse with
 * JSONException. getUsers, getCrumbsUpUsers and getCrumbsUpUsersDP catch errors per element and
 * drop only the bad entry. Coordinate text that fails to parse as a number sets both latitude and
 * longitude to 0.0.
 */
package com.gardavia.provider;

import android.app.Activity;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.gardavia.sqldb.CrumbsDataHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrumbsProvider {
	private static Activity activity;

	private static CrumbsDataHandler crumbsHandler; 

	/**
	 * An element missing any of the six keys, or holding a wrong type, is reported to BugSense and
	 * left out, so the result can be shorter than the array. An empty array gives an empty list.
	 */
	public static ArrayList<User> getUsers(JSONArray jsonArray) {

		ArrayList<User> users = new ArrayList<User>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try {
				User user = new User(jsonArray.getJSONObject(i).getString("id"));
				user.fullName = jsonArray.getJSONObject(i).getString("full_name");
				user.followersCount = jsonArray.getJSONObject(i).getString("followers_count");
				user.followStatus = jsonArray.getJSONObject(i).getBoolean("follow_status");
				user.displayPicture = jsonArray.getJSONObject(i).getString("display_picture");
				user.location = jsonArray.getJSONObject(i).getString("location");
				users.add(user);
			} catch (Exception e) {
				BugSenseHandler.sendExceptionMessage("Crumb Provider","Crumb Json parsing", e);
			}
		}

		return users;
	}

	/**
	 * Reads only text, id and pretty_date_short. If any element lacks one of them, JSONException
	 * is thrown and nothing is returned, even for the elements already parsed.
	 */
	public static ArrayList<Crumb> getCrumbs(JSONArray jsonArray)
			throws JSONException {

		ArrayList<Crumb> crumbs = new ArrayList<Crumb>();

		for (int j = 0; j < jsonArray.length(); j++) {

			Crumb crumb = new Crumb();

			crumb.text = jsonArray.getJSONObject(j).getString("text");
			crumb.id = jsonArray.getJSONObject(j).getString("id");
			crumb.prettyDate = jsonArray.getJSONObject(j).getString("pretty_date_short");

			crumbs.add(crumb);

		}
		return crumbs;

	}
	
	
	/**
	 * Every element must carry a "user" object, even when created_by is not "user", because its
	 * full_name, id and display_picture are copied onto the crumb's username, userID and userImage
	 * at the end of each pass.
	 */
	public static ArrayList<Crumb> getCrumbUps(JSONArray jsonArray)
			throws JSONException {

		ArrayList<Crumb> crumbs = new ArrayList<Crumb>();

		for (int i = 0; i < jsonArray.length(); i++) {

			Crumb crumb = new Crumb();
			JSONObject userObject = jsonArray.getJSONObject(i).getJSONObject("user");

			// crumb.user is set only when created_by is exactly "user". For any other value it
			// keeps the Crumb default, while the flat user fields below are still filled.
			if(jsonArray.getJSONObject(i).getString("created_by").compareTo("user") == 0) {
				User user = new User(userObject.getString("id"));
				user.fullName = userObject.getString("full_name");
				user.username = userObject.getString("username");
				crumb.user = user;
			}
			

			// optJSONObject returns null both when following_user is absent and when it is not an
			// object, so either case leaves followingUser unset instead of throwing.
			if(jsonArray.getJSONObject(i).optJSONObject("following_user")!=null){
				JSONObject followingUserObject = jsonArray.getJSONObject(i).getJSONObject("following_user");
				User followingUser = new User(followingUserObject.getString("id"));
				followingUser.fullName = followingUserObject.getString("full_name");
				followingUser.followersCount = followingUserObject.getString("followers_count");
				crumb.followingUser = followingUser;
			}


			crumb.text = jsonArray.getJSONObject(i).getString("text");
			crumb.crumbsUpCount = jsonArray.getJSONObject(i).getString("crumbsup_count");
			crumb.commentsCount = jsonArray.getJSONObject(i).getString("comments_count");
			crumb.crumbImageLR = jsonArray.getJSONObject(i).getString("display_picture");
			crumb.crumbImageHR = jsonArray.getJSONObject(i).getString("display_picture_large");

			crumb.id = jsonArray.getJSONObject(i).getString("id");
			crumb.prettyDate = jsonArray.getJSONObject(i).getString("pretty_date_short");
			crumb.location = jsonArray.getJSONObject(i).getString("location");

			crumb.shareUrl = jsonArray.getJSONObject(i).getString("share_url");

			if(crumb.location !=null)
			{
				// Text that does not parse throws NumberFormatException and sets both values to
				// 0.0. For example, latitude "12.5" with longitude "abc" ends as 0.0, 0.0. A
				// missing latitude or longitude key throws JSONException, which this catch does
				// not handle, so it ends the parse.
				try{
					if(jsonArray.getJSONObject(i).getString("latitude")!=null) { 
						Log.d("JSON", jsonArray.getJSONObject(i).getString("latitude"));
					}
					crumb.latitude = Double.valueOf(jsonArray.getJSONObject(i).getString("latitude"));
					if(jsonArray.getJSONObject(i).getString("longitude")!=null) 
						crumb.longitude = Double.valueOf(jsonArray.getJSONObject(i).getString("longitude"));

				}catch( NumberFormatException exception)
				{
					crumb.latitude = 0.0;
					crumb.longitude = 0.0;
				}
			}

			// getBoolean throws JSONException if crumbsup_status is missing or not a boolean, and
			// that ends the whole parse.
			crumb.crumbsUpStatus= jsonArray.getJSONObject(i).getBoolean("crumbsup_status");

			crumb.username = userObject.getString("full_name");
			crumb.userID  = userObject.getString("id");
			crumb.userImage  = userObject.getString("display_picture");
			



			crumbs.add(crumb);

		}
		return crumbs;

	}

	/**
	 * Unlike the list parsers, this stores display_picture as the high-resolution image and always
	 * attaches the nested user. It also copies the user's id and picture onto userID and
	 * userImage.
	 */
	public static Crumb getCrumb(JSONObject jsonObject) throws JSONException {

		Crumb crumb = new Crumb();


		Log.d("crumbjson", "hellocrumbjson" + jsonObject);

		crumb.crumbImageHR = jsonObject.getString("display_picture");
		crumb.text = jsonObject.getString("text");
		crumb.id = jsonObject.getString("id");
		crumb.prettyDate = jsonObject.getString("pretty_date_short");

		crumb.location = jsonObject.getString("location");

		crumb.shareUrl = jsonObject.getString("share_url");

		if(crumb.location != null)
		{
			try{

				// Text equal to "null" is skipped, which leaves that coordinate at the Crumb
				// default. Any other non-numeric text sets both values to 0.0, even if the other
				// one already parsed.
				if(!"null".equals(jsonObject.getString("latitude")))
					crumb.latitude = Double.valueOf(jsonObject.getString("latitude"));
				if(!"null".equals(jsonObject.getString("longitude")))
					crumb.longitude = Double.valueOf(jsonObject.getString("longitude"));

			}catch(NumberFormatException exception)
			{
				crumb.latitude = 0.0;
				crumb.longitude = 0.0;

			}

		}




		crumb.crumbsUpCount = jsonObject.getString("crumbsup_count");
		crumb.crumbsUpStatus= jsonObject.getBoolean("crumbsup_status");
		Log.d("crumb Text", "hellocrumbtext" + crumb.text);

		// The nested user must have id, full_name, followers_count, display_picture and username,
		// or JSONException ends the parse.
		JSONObject userObject = jsonObject.getJSONObject("user");
		User user = new User(userObject.getString("id"));
		user.fullName = userObject.getString("full_name");
		user.followersCount = userObject.getString("followers_count");
		user.displayPicture= userObject.getString("display_picture");
		user.username = userObject.getString("username");
		crumb.user = user;
		crumb.userID = user.getID();
		crumb.userImage = user.displayPicture;
		return crumb;
	}

	/**
	 * Same coordinate fallback as getCrumbUps: a null or non-numeric latitude or longitude makes
	 * both 0.0.
	 */
	public static ArrayList<Crumb> getEditorsPickCrumbUpsProvider(JSONArray jsonArray)
			throws JSONException {
		ArrayList<Crumb> crumbs = new ArrayList<Crumb>();

		for (int i = 0; i < jsonArray.length(); i++) {


			Crumb crumb = new Crumb();
			// Unlike getCrumbUps, the nested user is attached for every element, and it must also
			// carry followers_count, display_picture and username.
			JSONObject userObject = jsonArray.getJSONObject(i).getJSONObject("user");
			User user = new User(userObject.getString("id"));
			user.fullName = userObject.getString("full_name");
			user.followersCount = userObject.getString("followers_count");
			user.displayPicture= userObject.getString("display_picture");
			user.username = userObject.getString("username");
			crumb.user = user;

			crumb.text = jsonArray.getJSONObject(i).getString("text");
			crumb.crumbsUpCount = jsonArray.getJSONObject(i).getString("crumbsup_count");
			crumb.crumbImageLR = jsonArray.getJSONObject(i).getString("display_picture");

			crumb.id = jsonArray.getJSONObject(i).getString("id");
			crumb.prettyDate = jsonArray.getJSONObject(i).getString("pretty_date_short");
			crumb.location = jsonArray.getJSONObject(i).getString("location");

			crumb.shareUrl = jsonArray.getJSONObject(i).getString("share_url");

			// Coordinates are parsed here without any location check. A missing latitude or
			// longitude key throws JSONException, which passes out of this method.
			try{
				crumb.latitude =Double.valueOf(jsonArray.getJSONObject(i).getString("latitude"));
				crumb.longitude =Double.valueOf(jsonArray.getJSONObject(i).getString("longitude"));
			}catch(NumberFormatException exception)
			{
				crumb.latitude = 0.0;
				crumb.longitude = 0.0;
			}

			crumb.crumbsUpStatus= jsonArray.getJSONObject(i).getBoolean("crumbsup_status");



			crumbs.add(crumb);

		}
		return crumbs;

	}

	/**
	 * Any element missing text, pretty_date_short or a complete "user" object ends the parse with
	 * JSONException.
	 */
	public static ArrayList<Comment> getComments(JSONArray jsonArray) throws JSONException {

		ArrayList<Comment> comments = new ArrayList<Comment>();


		for (int i = 0; i < jsonArray.length(); i++) {


			Comment comment = new Comment();

			comment.text = jsonArray.getJSONObject(i).getString("text");
			comment.prettyDate = jsonArray.getJSONObject(i).getString("pretty_date_short");


			JSONObject userObject = jsonArray.getJSONObject(i).getJSONObject("user");

			User user = new User(userObject.getString("id"));
			user.fullName = userObject.getString("full_name");
			user.displayPicture= userObject.getString("display_picture");
			// Holds the same id that was passed to the User constructor.
			user.userID = userObject.getString("id");
			comment.user = user;




			comments.add(comment);
		}



		return comments;

	}

	/**
	 * Single-object form of getComments, reading the same keys.
	 */
	public static Comment getComment(JSONObject jsonObject) throws JSONException {

		Comment comment = new Comment();

		comment.text = jsonObject.getString("text");
		comment.prettyDate = jsonObject.getString("pretty_date_short");


		JSONObject userObject = jsonObject.getJSONObject("user");

		User user = new User(userObject.getString("id"));
		user.fullName = userObject.getString("full_name");
		user.displayPicture= userObject.getString("display_picture");
		user.userID = userObject.getString("id");
		comment.user = user;




		return comment;

	}

	/**
	 * Like getUsers but without location, and a bad element is dropped with no report.
	 */
	public static ArrayList<User> getCrumbsUpUsers (JSONArray jsonArray) throws JSONException {

		ArrayList<User> users = new ArrayList<User>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try{
				User user = new User(jsonArray.getJSONObject(i).getString("id"));
				user.fullName = jsonArray.getJSONObject(i).getString("full_name");
				user.followersCount = jsonArray.getJSONObject(i).getString("followers_count");
				user.followStatus = jsonArray.getJSONObject(i).getBoolean("follow_status");
				user.displayPicture= jsonArray.getJSONObject(i).getString("display_picture");	
				users.add(user);
			} catch (Exception e){

			}
		}

		return users;
	}

	/**
	 * Users come from the no-argument constructor and hold only display_picture. Elements missing
	 * that key are dropped.
	 */
	public static ArrayList<User> getCrumbsUpUsersDP (JSONArray jsonArray) throws JSONException {

		ArrayList<User> users = new ArrayList<User>();
		for (int i = 0; i < jsonArray.length(); i++) {
			try{
				User user = new User();

				user.displayPicture= jsonArray.getJSONObject(i).getString("display_picture");	
				users.add(user);
			} catch (Exception e){

			}
		}
		return users;
	}

}
