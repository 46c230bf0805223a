/*
 * Shows every comment of a crumb in a ListView. onCreate takes the list that CommentsFragActivity
 * stored in CrumbsSession just before starting this activity and hands it to a
 * CommentsViewAdapater bound to the injected list view.
 */
package com.gardavia.main.comment;

import android.os.Bundle;
import android.widget.ListView;

import com.gardavia.main.R;
import com.gardavia.plugins.RoboSherlockActivity;
import com.gardavia.provider.Comment;
import com.gardavia.provider.CrumbsSession;
import com.gardavia.util.CrumbsAdapter.CommentsViewAdapater;

import java.util.ArrayList;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.comment_list)
public class CommentList extends RoboSherlockActivity{
	
	@InjectView (R.id.CommentListView)
	ListView commentListView; 
	
	public ArrayList<Comment> comments = new ArrayList<Comment>();
	
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Replaces the empty default list, so the session must hold the comments before this
        // activity starts.
        comments = CrumbsSession.getComments();
        // commentListView is injected during super.onCreate, so this call must come after it.
        commentsActivity();
    }
	
	public void commentsActivity() {
		final CommentsViewAdapater commentList = new CommentsViewAdapater(this, R.layout.comments_list_item, comments, this);
		commentListView.setAdapter(commentList);
	}
}
