/*
 * Previews a crumb's comments inside the hosting CrumbView. onCreateView works out the crumb id
 * and starts an asynchronous Crumb.getComments request. When the request succeeds, up to ten
 * comment rows are inflated into a LinearLayout, and each row's picture opens its author's
 * profile. With more than ten comments, the viewComments control becomes visible. Clicking it
 * stores the full list in CrumbsSession and starts CommentList.
 */
package com.gardavia.main.comment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.main.crumb.CrumbView;
import com.gardavia.main.user.UserProfileFragmentActivity;
import com.gardavia.provider.Comment;
import com.gardavia.provider.Crumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;

public class CommentsFragActivity extends Fragment {

	Activity activity;
	TextView commentContext, commentCreator, commentPrettyDate;
	SmartImageView userimagePic; 
	ListView commentsList;
	ArrayList<Comment> comments = new ArrayList<Comment>();
	private Timer myTimer;
	Crumb crumb;
	EditText commentText;
	TextView textCounter;
	Button CommentPostBtn;
	public String crumbID, comment;
	
	
		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
			activity = getActivity();
			final Crumb crumbDetails = ((CrumbView) getActivity()).crumbDetails;
			// Uses the id from crumbDetails when present and otherwise falls back to the host's
			// own crumbID.
			if (crumbDetails.id != null) {
				crumbID = crumbDetails.id;
			} else {
				crumbID = ((CrumbView) getActivity()).crumbID;
			}
			
			Log.d("crumbId", "helloGetComments" + crumbID);
			
			view = inflater.inflate(R.layout.comment_fragment, container, false);
			 commentText = (EditText) view.findViewById(R.id.commentText);
		     textCounter = (TextView) view.findViewById(R.id.textCount);
		     
		     final LinearLayout commentLinerLayout = (LinearLayout) view.findViewById(R.id.commentFragmentLayout);
		     
		     // To Get the Comments.
		     try {
		    	// Kept in a field because the viewComments click handler reads its comments later.
		    	crumb = new Crumb(crumbID, activity);
		    	crumb.getComments(new CrumbsResponse() {
		    	  
		    	 @Override
		         public void onSuccess() {
		    		 // An empty result adds no rows and only logs.
		    		 if(crumb.comments.size() != 0) {
		    			 comments = crumb.comments;
		    			 int commentSize = comments.size();
			    		 
			    		 // Caps the rows at ten. For example, 25 comments inflate rows 0 to 9 and
			    		 // reveal viewComments, while exactly 10 comments show all of them without
			    		 // touching the control.
			    		 if(commentSize > 10) {
			    			 commentSize = 10;
			    			 view.findViewById(R.id.viewComments).setVisibility(View.VISIBLE);
			    		 }
			    		 
			    		 for(int count = 0; count < commentSize; count++) {
							// container only supplies layout parameters; attachToRoot is false
							// because the row is added to commentLinerLayout below.
							final View newView = inflater.inflate(R.layout.comments_list_item, container, false);
							commentContext = (TextView) newView.findViewById(R.id.commentText);
						    commentCreator = (TextView) newView.findViewById(R.id.commentCreator);
						    commentPrettyDate = (TextView) newView.findViewById(R.id.commentPrettyDate);
						    userimagePic = (SmartImageView) newView.findViewById(R.id.userDisplayPicture);
						    
						    
						    
						    commentContext.setText(comments.get(count).text);
						    commentCreator.setText(comments.get(count).user.fullName);
						    commentPrettyDate.setText(comments.get(count).prettyDate);
						    
						    // Captured per row so each picture's listener opens that row's author
						    // rather than the last one.
						    final String userID = comments.get(count).user.getID();
						    
						    String imgfilepath = comments.get(count).user.displayPicture;
						    userimagePic.setImageUrl(imgfilepath);
						    
						    userimagePic.setOnClickListener(new View.OnClickListener() {
						    	
								public void onClick (View arg0) {
									final Intent userProfileIntent = new Intent(activity, UserProfileFragmentActivity.class);
									userProfileIntent.putExtra("userID", userID);
									
									startActivity(userProfileIntent);
								}
							});
	
						    commentLinerLayout.addView(newView);
						}
		    		 } else {
		    			 Log.d("Comments", "No comments");
		    		 }
		    		 
		         } // End of onSuccess operation
		       
		         @Override
		         public void onFailure(int statusCode, String errorResponse) {
		        	 Log.d("response", errorResponse);
		         }
		       
		    	}); //End of the crumb.getComments (Get Comments API)
		     } // End of the try block
		     
		     catch(IOException e) {
		    	 
		     }
		     catch(JSONException e) {
		    	 
		     }
		     
		     // The handler reads crumb.comments at click time, so CommentList gets the whole list,
		     // not just the ten rows shown.
		     view.findViewById(R.id.viewComments).setOnClickListener(new View.OnClickListener() {
					
		    	 @Override
		 		public void onClick (View arg0) {
		    		 
		    		 final Intent intent = new Intent(activity, CommentList.class);
		    		 
		    		 // CommentList reads this list in onCreate, so it must be stored before
		    		 // startActivity.
		    		 CrumbsSession.setComments(crumb.comments);
		    		 
		    		 startActivity(intent);
		 		}
			 });
		    return view;
		     
		}
		
		private View view;
	
}
