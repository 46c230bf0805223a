/*
 * Models a user of the crumbs service and wraps the server calls made on that user's behalf. The
 * constructors that take credentials post to "accounts/" at once and report only through the given
 * CrumbsResponse, without filling fields. The asynchronous methods build a CrumbsAPIRequest with
 * an anonymous CrumbsRequest that copies parsed JSON into this object's public fields and then
 * signals the caller. The synchronous methods use CrumbsHttpRequestImpl and throw IOException or
 * JSONException. Most URLs are built from _userID, so it must be set by a constructor, getUser or
 * userProfile before those calls.
 */
package com.gardavia.provider;

import android.app.Activity;
import android.graphics.Bitmap;

import com.gardavia.service.CrumbsAPIRequest;
import com.gardavia.service.CrumbsHttpRequestImpl;
import com.gardavia.service.CrumbsRequest;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements UserInterface, Serializable {
    public String fullName;
    public String username;
    public String emailAddress;
    public String mobileNumber;
    public String firstName;
    public String lastName;
    /**
     * Separate from _userID and never filled by the shown code; it is only sent as "user_id" by
     * checkTwitterRegisteration, while getID and the URLs use _userID.
     */
    public String userID;
    public String displayPicture;
    public boolean nullDpFlag = false;
    public String imageUrl;
    public String crumbsCount;
    public String followersCount;
    /**
     * Stays true until getUser parses "is_contributor".
     */
    public boolean is_contributor = true;
    public boolean collapseHeight;
    /**
     * Boxed so that it reads null until getUser parses "follow_status".
     */
    public Boolean followStatus;
    public String location;
    public String set_twitter_details;
    public boolean twitter_auth;

    /**
     * Replaced wholesale by getCrumbups, getCrumbsList and getCrumbUpsForFollowing, so whichever
     * response arrives last decides its contents.
     */
    public ArrayList<Crumb> crumbUps = new ArrayList<Crumb>();
    public ArrayList<User> following = new ArrayList<User>();
    public ArrayList<User> followers = new ArrayList<User>();
    public List<User> followers1 = new ArrayList<User>();
    public List<User> following1 = new ArrayList<User>();
    public List<User> userList = new ArrayList<User>();
    private List<User> _followers = new ArrayList<User>();
    public List<Crumb> crumbsUpList = new ArrayList<Crumb>();
    /**
     * Appended to by userExploreProfile and getExploreUserList; nothing here clears it, so a
     * second call adds a second copy of the explore list.
     */
    public List<User> users= new ArrayList<User>();
    /**
     * Holds the server's "message" from the last follow, unfollow or asynchronous crumbsUp that
     * returned one; callers read it after success because those callbacks pass no JSON on.
     */
    public String responseMessage;

    private String _userID;
    /**
     * Transient, so it is not serialized; a deserialized User has a null activity until a method
     * that takes one sets it again.
     */
    private transient Activity _activity;

    public User(Activity activity) {
        this._activity = activity;
    }

    public User() {
    }

    /**
     * Only stores the id and activity; no request is made, so profile fields stay empty until
     * getUser runs.
     */
    public User(String UserID, Activity activity) throws IOException, JSONException {
        this._activity = activity;
        this._userID = UserID;
    }

    public User(String userID) {
        this._userID = userID;
    }

    /**
     * Sends a login-style post of the credentials with the consumer key and signature; the
     * object's own fields are not filled, and the response goes straight to crumbsResponse. self
     * must be an Activity or the cast throws ClassCastException.
     */
    public User(String username, String password, Object self, CrumbsResponse crumbsResponse) {
        final OAuth oauth = new OAuth();
        this._activity = (Activity) self;
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                crumbsResponse.onSuccess(json);
            }

            @Override
            public void onFailure(int statusCode, JSONObject json) {
                crumbsResponse.onFailure(statusCode, json);
            }
        };
        RequestParams params = new RequestParams();
        params.put("username", username);
        params.put("password", password);
        params.put("oauth_consumer_key", OAuth.consumerKey);
        params.put("oauth_signature", oauth.getOAuthSignatureForAccessToken());
        crumbsAPIRequest.post("accounts/", params, crumbsRequest);
    }

    /**
     * Registers an account with the plain form fields; phone_number and country_code are accepted
     * but "mobile_number" and "country_code" are always sent as empty strings.
     */
    public User(String fullname, String username, String password, String emailid, String phone_number, String country_code, double latitude, double longitude, Object self, CrumbsResponse crumbsResponse) {
        final OAuth oauth = new OAuth();
        this._activity = (Activity) self;
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                crumbsResponse.onSuccess(json);
            }

            @Override
            public void onFailure(int statusCode, JSONObject json) {
                crumbsResponse.onFailure(statusCode, json);
            }
        };
        // A zero coordinate is sent as missing
        String lat;
        // For example latitude 0.0 becomes null while 12.5 becomes "12.5"; only an exact 0.0 is
        // treated this way.
        if (latitude == 0d) {
            lat = null;
        } else {
            lat = Double.toString(latitude);
        }
        String lon;
        if (longitude == 0d) {
            lon = null;
        } else {
            lon = Double.toString(longitude);
        }
        RequestParams params = new RequestParams();
        params.put("full_name", fullname);
        params.put("username", username);
        params.put("password", password);
        params.put("email_address", emailid);
        params.put("mobile_number", "");
        params.put("country_code", "");
        params.put("latitude", lat);
        params.put("longitude", lon);

        params.put("oauth_consumer_key", OAuth.consumerKey);
        params.put("oauth_signature", oauth.getOAuthSignatureForAccessToken());
        crumbsAPIRequest.post("accounts/", params, crumbsRequest);
    }

    /**
     * Registers through a social login; unlike the other registration constructor it sends phone
     * and country, and always sends coordinates as text, so 0.0 goes out as "0.0". social_id is
     * accepted but not sent.
     */
    public User(String fullname, String username, String password, String emailid, String phone_number, String country_code, double latitude, double longitude, String social_oauth_token, String social_oauth_token_secret, String social, String social_id, Object self, CrumbsResponse crumbsResponse) {
        final OAuth oauth = new OAuth();
        this._activity = (Activity) self;
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                crumbsResponse.onSuccess(json);
            }

            @Override
            public void onFailure(int statusCode, JSONObject json) {
                crumbsResponse.onFailure(statusCode, json);
            }
        };

        RequestParams params = new RequestParams();
        params.put("full_name", fullname);
        params.put("username", username);
        params.put("password", password);
        params.put("email_address", emailid);
        params.put("mobile_number", phone_number);
        params.put("country_code", country_code);
        params.put("latitude", Double.toString(latitude));
        params.put("longitude", Double.toString(longitude));
        // Only the exact lowercase "twitter" adds the token fields; a null or differently cased
        // social sends a plain registration.
        if ("twitter".equals(social)) {
            params.put("twitter_token", social_oauth_token);
            params.put("twitter_secret", social_oauth_token_secret);
            params.put("social_auth", "twitter");
        }


        params.put("oauth_consumer_key", OAuth.consumerKey);
        params.put("oauth_signature", oauth.getOAuthSignatureForAccessToken());
        crumbsAPIRequest.post("accounts/", params, crumbsRequest);

    }

    /**
     * Returns the private _userID, not the public userID field; when it is null the string
     * concatenation in callers yields "users/null/...".
     */
    public String getID() {
        return _userID;
    }

    /**
     * Fetches every crumb of this user; if parsing throws, crumbUps keeps its previous list but
     * the caller is still told of success.
     */
    public void getCrumbups(CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONArray json) {
                try {
                    crumbUps = CrumbsProvider.getCrumbUps(json);
                } catch (JSONException e) {
                }
                super.onSuccess(json);
            }
        };
        crumbsAPIRequest.get("users/" + getID() + "/crumbs/", crumbsRequest);
    }

    /**
     * Same as getCrumbups but asks the server to filter by "type=crumb", and writes the same
     * crumbUps field.
     */
    public void getCrumbsList(CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONArray json) {
                try {
                    crumbUps = CrumbsProvider.getCrumbUps(json);
                } catch (JSONException e) {
                }
                super.onSuccess(json);
            }
        };
        crumbsAPIRequest.get("users/" + getID() + "/crumbs?type=crumb", crumbsRequest);

    }


    /**
     * Posts with no body; on success it stores the message and calls the no-argument onSuccess, so
     * the caller gets no JSON. A body without "message" leaves responseMessage unchanged.
     */
    public void follow(CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    responseMessage = json.getString("message");
                } catch (JSONException e) {
                }
                super.onSuccess();
            }
        };
        crumbsAPIRequest.post("users/" + getID() + "/follow/", null, crumbsRequest);
    }

    public void unfollow(CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    responseMessage = json.getString("message");
                } catch (JSONException e) {
                }
                super.onSuccess();
            }
        };
        crumbsAPIRequest.post("users/" + getID() + "/unfollow/", null, crumbsRequest);

    }

    /**
     * The crumb id goes both into the path and into the "crumbid" form field.
     */
    public void crumbsUp(String crumbID, CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest curumbsApiRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    responseMessage = json.getString("message");
                } catch (JSONException e) {

                }
                super.onSuccess();
            }

        };
        RequestParams params = new RequestParams();
        params.put("crumbid", crumbID);
        curumbsApiRequest.post("crumbs/" + crumbID + "/crumbsup/", params, crumbsRequest);
    }

    @Override
    public void getUser(CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                // Every key here except the two Twitter ones is required. The first missing one
                // throws, fields parsed before it stay set, and the caller gets onFailure with the
                // body instead of onSuccess.
                try {
                    // The request URL was built from _userID before this runs; this overwrites it
                    // with the id the server returns.
                    _userID = json.getString("id");
                    fullName = json.getString("full_name");
                    username = json.getString("username");
                    displayPicture = json.getString("display_picture");
                    followersCount = json.getString("followers_count");
                    followStatus = json.getBoolean("follow_status");
                    crumbsCount = json.getString("crumbs_count");
                    // Nested so a missing Twitter key doesn't fail the whole parse. If
                    // "social_auth_twitter" or "set_twitter_details" is absent, twitter_auth keeps
                    // its old value; set_twitter_details changes only when both keys are present.
                    try {
                        String twitter = json.getString("social_auth_twitter");
                        set_twitter_details = json.getString("set_twitter_details");
                        // Matching ignores case, so "Twitter" also sets the flag; any other value
                        // clears it.
                        if (twitter.equalsIgnoreCase("twitter"))
                            twitter_auth = true;
                        else
                            twitter_auth = false;
                    } catch (Exception e) {

                    }
                    is_contributor = json.getBoolean("is_contributor");
                    location = json.getString("location");
                    super.onSuccess(json);
                } catch (JSONException e) {
                    super.onFailure(200, json.toString());
                }

            }
        };
		crumbsAPIRequest.get("users/" + _userID + "/", crumbsRequest);

    }

    public void getFollowingUser(CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONArray json) {
                // Needs no catch because CrumbsProvider.getUsers declares no checked exception
                // here; the list is replaced, not merged.
                following = CrumbsProvider.getUsers(json);
                super.onSuccess(json);
            }
        };
        crumbsAPIRequest.get("users/" + _userID + "/following/", crumbsRequest);
    }

    public void getFollowers(CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONArray json) {
                followers = CrumbsProvider.getUsers(json);
                super.onSuccess(json);
            }
        };
		crumbsAPIRequest.get("users/" + _userID + "/followers/", crumbsRequest);
    }

    /**
     * Synchronous follow posting a single fixed form pair; the response code is not read, so only
     * an exception signals a problem.
     */
    public void followUser() throws IOException, JSONException {
        String url = "users/" + getID() + "/follow/";
        CrumbsHttpRequestImpl c = new CrumbsHttpRequestImpl(_activity);
        List<NameValuePair> postItems = new ArrayList<NameValuePair>(1);
        postItems.add(new BasicNameValuePair("gopsl", "todo"));
        c.SendPostRequest(url, postItems);
    }

    /**
     * Synchronous counterpart of the asynchronous crumbsUp; it returns true only for status 201,
     * so a 200 reply yields false.
     */
    public boolean crumbsUp(String crumbId) throws IOException, JSONException {
        CrumbsHttpRequestImpl c = new CrumbsHttpRequestImpl(_activity);
        String url = "crumbs/" + crumbId + "/crumbsup/";
        List<NameValuePair> postItems = new ArrayList<NameValuePair>(1);
        postItems.add(new BasicNameValuePair("crumbid", crumbId));
        boolean suc;
        c.SendPostRequest(url, postItems);
        if (c.responseCode == 201) {
            suc = true;
        } else {
            suc = false;
        }
        return suc;
    }

    /**
     * Loads the logged-in profile from "profile/"; if a key is missing, the JSONException is
     * thrown after any earlier fields were already set.
     */
    public void userProfile() throws IOException, JSONException {
        CrumbsHttpRequestImpl c = new CrumbsHttpRequestImpl(_activity);
        final String u = c.sendGetRequest("profile/");
        JSONObject userJSON = new JSONObject(u);
        _userID = (userJSON.getString("id"));
        firstName = (userJSON.getString("first_name"));
        lastName = (userJSON.getString("last_name"));
    }

    /**
     * Built without an activity, and each listed user is created without one, so those entries
     * cannot start activity-based requests. Each entry costs two getJSONObject lookups for the
     * first and last names.
     */
    public void userExploreProfile() throws IOException, JSONException {
        CrumbsHttpRequestImpl c = new CrumbsHttpRequestImpl();
        final String u = c.sendGetRequest("explore/users/");
        JSONArray userListJSON = new JSONArray(u);
        for (int i = 0; i < userListJSON.length(); i++) {
            User user = new User();
            user.firstName = (userListJSON.getJSONObject(i).getString("first_name"));
            user.lastName = (userListJSON.getJSONObject(i).getString("last_name"));
            users.add(user);
        }
    }

    public void imageUpload() {
        RequestParams params = new RequestParams();
        params.put("contacts", "");
    }

    /**
     * Same endpoint as userExploreProfile but reads only "first_name", and each new user shares
     * this object's activity.
     */
    public void getExploreUserList() throws JSONException, IOException {
        CrumbsHttpRequestImpl c = new CrumbsHttpRequestImpl(_activity);
        final String u = c.sendGetRequest("explore/users/");
        JSONArray usersListJSON = new JSONArray(u);
        for (int i = 0; i < usersListJSON.length(); i++) {
            User user = new User(_activity);
            user.firstName = (usersListJSON.getJSONObject(i).getString("first_name"));
            users.add(user);
        }
    }

    /**
     * Replaces the stored activity before the request is built; the username argument is what is
     * sent as "contacts".
     */
    public void userContacts(String username, Activity activity) throws IOException, JSONException {

        this._activity = activity;
        String url = "settings/phone_contacts/";
        CrumbsHttpRequestImpl c = new CrumbsHttpRequestImpl(_activity);
        List<NameValuePair> createContactDetails = new ArrayList<NameValuePair>(
                1);
        createContactDetails.add(new BasicNameValuePair("contacts", username));
        c.SendPostRequest(url, createContactDetails);
    }

    public void saveImage(CrumbsResponse crumbsResponse, Bitmap bitMap) {
        final String contentType = "image/jpeg";
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        byte[] byteArray = null;
        ByteArrayOutputStream byeArrayOutputStream = new ByteArrayOutputStream();

        // A null bitmap uploads nothing; the caller is told of the failure.
        if (bitMap != null) {
            // Quality 100 keeps the most detail at the cost of a larger upload.
            bitMap.compress(Bitmap.CompressFormat.JPEG, 100,
                    byeArrayOutputStream);
            byteArray = byeArrayOutputStream.toByteArray();

        } else {
            crumbsResponse.onFailure(0);
            return;
        }
        // Only onSuccess is overridden, so failures follow CrumbsRequest's own handling.
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                try {
                    // A reply without "display_picture" leaves the old value but still reports
                    // success.
                    displayPicture = json.getString("display_picture");
                } catch (JSONException e) {
                }
                crumbsResponse.onSuccess();
            }
        };
        // The target user comes from CrumbsSession, not from _userID, so this always uploads for
        // the session's user even when called on another User.
        crumbsAPIRequest.putFile("users/" + CrumbsSession.getUserID()
                        + "/display_picture/", crumbsRequest,
                new ByteArrayEntity(byteArray), contentType);
    }

    /**
     * Fetches crumb-ups of the users this user follows and stores them in crumbUps, replacing any
     * list loaded by the other crumb calls.
     */
    public void getCrumbUpsForFollowing(CrumbsResponse crumbsResponse) {
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONArray json) {
                try {
                    crumbUps = CrumbsProvider.getCrumbUps(json);
                } catch (JSONException e) {
                }
                super.onSuccess(json);
            }
        };
        crumbsAPIRequest
                .get("users/" + getID() + "/following/crumbsuplist", crumbsRequest);
    }

    /**
     * Posts Twitter tokens with the public userID field, which is null unless a caller set it;
     * only success is forwarded explicitly.
     */
    public void checkTwitterRegisteration(String twitterAccessToken, String twitterAccessTokenSecret, Object self, CrumbsResponse crumbsResponse){

        final OAuth oauth = new OAuth();
        this._activity = (Activity) self;
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                crumbsResponse.onSuccess(json);
            }
        };

        RequestParams params = new RequestParams();
        params.put("twitter_oauth_token", twitterAccessToken);
        params.put("twitter_oauth_token_secret", twitterAccessTokenSecret);
        params.put("user_id", userID);
        params.put("oauth_consumer_key", OAuth.consumerKey);
        params.put("oauth_signature", oauth.getOAuthSignatureForAccessToken());
        crumbsAPIRequest
                .post("twitter/auth/", params, crumbsRequest);

    }

    /**
     * Posts Twitter sharing options together with an Instagram name; both callbacks pass the reply
     * straight through without touching fields.
     */
    public void addTwitterDetails(String followCrumbs, String tweetCrumbs, String instagramUsername, Object self, CrumbsResponse crumbsResponse){
        final OAuth oauth = new OAuth();
        this._activity = (Activity) self;
        CrumbsAPIRequest crumbsAPIRequest = new CrumbsAPIRequest(_activity);
        CrumbsRequest crumbsRequest = new CrumbsRequest(crumbsResponse) {

            @Override
            public void onSuccess(JSONObject json) {
                crumbsResponse.onSuccess(json);
            }

            @Override
            public void onFailure(int statusCode, JSONObject json) {
                crumbsResponse.onFailure(statusCode, json);
            }
        };

        RequestParams params = new RequestParams();
        params.put("follow_crumbs", followCrumbs);
        params.put("tweet_crumbs", tweetCrumbs);
        params.put("instagram_user_name", instagramUsername);

        params.put("oauth_consumer_key", OAuth.consumerKey);
        params.put("oauth_signature", oauth.getOAuthSignatureForAccessToken());
        crumbsAPIRequest.post("twitter/twitinfo/", params, crumbsRequest);
    }
}
