/*
 * Lets the user write and post a comment on the crumb shown by the hosting CrumbView. onCreateView
 * takes the crumb id from the host and inflates the form. A text watcher shows the character count
 * and toggles the post button's selected state. The click handler validates the text and posts it
 * through Crumb.postComment. On success the new comment goes to the host through
 * OnHeadlineSelectedListener, which onAttach requires the host to implement; on failure the text
 * is put back and a toast appears.
 */
package com.gardavia.main.comment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gardavia.main.R;
import com.gardavia.main.crumb.CrumbView;
import com.gardavia.provider.Comment;
import com.gardavia.provider.Crumb;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.service.CrumbsResponse;
import com.loopj.android.image.SmartImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPostFragActivity extends Fragment {

	Activity activity;
	TextView commentContext, commentCreator, commentPrettyDate;
	SmartImageView userimagePic;
	ListView commentsList;
	ArrayList<Comment> comments = new ArrayList<Comment>();
	private Timer myTimer;
	Crumb crumb;
	EditText commentText;
	TextView textCounter;
	Button CommentPostBtn, testBtn;
	public String crumbID, comment;
	/**
	 * Callback the host activity implements to receive a comment that was just posted.
	 */
	public interface OnHeadlineSelectedListener {
	    public void onCommentPosted(Comment comment);
	}
    OnHeadlineSelectedListener mCallback;
	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        // The cast runs at attach time, so a host without the interface fails here instead of
	        // at the first successful post.
	        mCallback = (OnHeadlineSelectedListener) activity;
	    } catch (ClassCastException e) {
	        throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
	    }
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		// The host must be a CrumbView whose crumbDetails is already set, because its id is read
		// right away.
		final Crumb crumbDetails = ((CrumbView) getActivity()).crumbDetails;
		crumbID = crumbDetails.id;
		
		view = inflater.inflate(R.layout.comment_post_fragment, container, false);
		 commentText = (EditText) view.findViewById(R.id.commentText);
	     textCounter = (TextView) view.findViewById(R.id.textCount);
	     CommentPostBtn = (Button) view.findViewById(R.id.fragmentCommentPostBtn);
	     // Selected marks the empty form; the watcher clears it once text is typed.
	     CommentPostBtn.setSelected(true);
	     
	     commentText.addTextChangedListener(mTextEditorWatcher);
	     
	     view.findViewById(R.id.fragmentCommentPostBtn).setOnClickListener(new View.OnClickListener() {
				
	    	 @Override
	 		public void onClick (View v) {
	    		 // The shared counter restarts at each click, and only the first onSuccess after
	    		 // it (count becomes 1) forwards the comment. For example, two successes for one
	    		 // click give counts 1 and 2, so the callback runs once.
	    		 CrumbsSession.count = 0;
	    		 final Activity activity = CommentPostFragActivity.this.activity;
	    		 try{
	    				 if(activity != null) {
			    		 	 // A new Crumb is made for each click; after a successful post its
			    		 	 // comment field holds the new comment.
			    		 	 CommentPostFragActivity.this.crumb = new Crumb(CommentPostFragActivity.this.crumbID, CommentPostFragActivity.this.activity);
			    			 // The text is kept in a field because formValidation empties the
			    			 // EditText, and the failure handler needs the text afterwards.
			    			 CommentPostFragActivity.this.comment = commentText.getText().toString();
			    			
			    			  boolean valid = formValidation();
			    			 
			    			  if(valid) {	    				  
			    				  crumb.postComment(comment, crumbID, new CrumbsResponse() {
			    					  @Override
			    					  public void onSuccess(JSONObject response) {
			    						  // Reads the comment from the crumb created for this
			    						  // click, not from the text field.
			    						  Comment comment = crumb.comment;
			    						  CrumbsSession.count++;
			    						  if(CrumbsSession.count == 1) {
			    							 mCallback.onCommentPosted(comment);
			    						  }
			    					  }
			    					  @Override
			    					  public void onFailure(int statusCode, String errorResponse) {
			    						  Log.d("response", errorResponse);
			    						  // formValidation cleared the field: the text goes back for another try.
			    						  commentText.setText(CommentPostFragActivity.this.comment);
			    						  Toast.makeText(activity, "Oops ! Comment not posted , try again .", Toast.LENGTH_LONG).show();
			    					  }
			    				  });
			    			  }
			    			  else {
			    				  Toast.makeText(activity, "Please correct the errors .", Toast.LENGTH_LONG).show();
			    			  }
	    			 		}
	    		 	
	    	 		}
	    		
	    	 		catch(IOException e) {
					
	    	 		}
	    	 		catch(JSONException e) {
	    	 			
	    	 		}
	    	 		
	 		}	// End of the onClick method
		
	     }); // End of onClick Listener.
	     
		 return view;
		
	}
	
	/**
	 * Returns true only for non-empty text and then empties the input. Empty text sets an error on
	 * the field and leaves it as is. For example, "" gives false with an error, while "hi" gives
	 * true and a cleared field. Whitespace-only text counts as valid because nothing is trimmed.
	 * The comment field must be assigned before the call.
	 */
	public Boolean formValidation() {
		Boolean valid = true;

		if( comment.length() == 0) {
			commentText.setError("Please enter your comment .");
			valid = false;
		}
		else {
			commentText.setText("");
		}
		return valid;
	}
	
	/**
	 * Keeps the counter and the post button's selected state in step with the text length.
	 */
	private final TextWatcher mTextEditorWatcher = new TextWatcher() {
	    //This is called before the text is changed.
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	    }

	    //This is called when the text is changed.
	    public void onTextChanged(CharSequence s, int start, int before, int count) {
	    	textCounter.setText(String.valueOf(s.length()));
	    	
	    	// Typing "abc" shows "3" and unselects the button; deleting back to empty selects it
	    	// again.
	    	int i = s.length();
	    	if(i != 0) {
	    		CommentPostBtn.setSelected(false);
	    	}
	    	else if(i == 0) {
	    		CommentPostBtn.setSelected(true);
	    	}
	    }
	    //This is called after the text is changed.
	    public void afterTextChanged(Editable s) {
	    }
	};
	
	private View view;
	
}
