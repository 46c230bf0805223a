/*
 * Parses a JSON array of comment objects into new Comment instances, taking text and id from each
 * element and the author's id and picture from its nested "user" object; prettyDate and user are
 * left unset.
 */
package com.gardavia.provider;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment implements Serializable {
	
	public User user;
	
	public String prettyDate, text, displayPicture, userId, id;
    
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	private int arrLen;
	
	public ArrayList<Comment> getComments(JSONArray JsonArray) throws JSONException {
		ArrayList<Comment> commArray = new ArrayList<Comment>();
		
		// The length is kept in a field of the parsing instance, not of the returned comments.
		arrLen= JsonArray.length();
		
		for (int i=0; i < arrLen ; i++) {
			Comment newCom = new Comment();
			
			newCom.text = JsonArray.getJSONObject(i).getString("text");
			newCom.id =  JsonArray.getJSONObject(i).getString("id");

			JSONObject userDetails = JsonArray.getJSONObject(i).getJSONObject("user");		
				
			newCom.userId = userDetails.getString("id");
			newCom.displayPicture = userDetails.getString("display_picture");
			
			commArray.add(newCom);
			
		}
		
		return commArray;
	}

}
