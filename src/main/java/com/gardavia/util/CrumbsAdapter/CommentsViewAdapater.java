/*
 * Binds each Comment to a comments_list_item row, showing its text, its author's full name, its
 * pretty date and the author's display picture, which the SmartImageView loads from the stored
 * URL. Rows handed back as convertView are reused. Every bind looks up the row's views again and
 * stores them in shared fields.
 */
package com.gardavia.util.CrumbsAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.provider.Comment;
import com.gardavia.provider.Crumb;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class CommentsViewAdapater extends ArrayAdapter<Comment> {

	public ArrayList<Comment> comments;
	public Context c;
	public String imgfilepath;
	public Activity activity;

	TextView commentText;
	TextView commentCreator;
	TextView commentPrettyDate;
	ImageView userImage;
	SmartImageView userimagePic;
	public Crumb crumb = new Crumb();

	public CommentsViewAdapater(Context context, int textViewResourceId,
			ArrayList<Comment> comments, Object activity) {
		super(context, textViewResourceId, comments);
		this.comments = comments;
		this.activity = (Activity) activity;
		this.c = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflation happens only when no recycled row is passed in. attachToRoot is false because
		// the list attaches the returned row itself.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.comments_list_item, parent,
					false);
		}
		
		Comment comment = comments.get(position);
		// These lookups run on every bind, recycled rows included, and overwrite the adapter-wide
		// fields, so those fields always refer to the row bound last.
		commentText = (TextView) convertView.findViewById(R.id.commentText);
		commentCreator = (TextView) convertView.findViewById(R.id.commentCreator);
		commentPrettyDate = (TextView) convertView.findViewById(R.id.commentPrettyDate);
		userimagePic = (SmartImageView) convertView
				.findViewById(R.id.userDisplayPicture);
		
		commentText.setText(comment.text);
		commentCreator.setText(comment.user.fullName);
		commentPrettyDate.setText(comment.prettyDate);
		// imgfilepath likewise holds only the picture URL of the most recently bound comment.
		imgfilepath = comment.user.displayPicture;

		userimagePic.setImageUrl(this.imgfilepath);

		userimagePic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
			}
		});
		return convertView;
	}

}
