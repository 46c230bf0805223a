/*
 * Binds a list of Crumb objects to rows inflated from home_crumbs_view, one row per position. For
 * each row it fills in the text, category, creator name, relative date, location, crumb-up count
 * and two remote images. getView only reads from the Crumb and its nested user and sets no
 * listeners. Each Crumb needs a non-null user, because the creator name, avatar and follower count
 * come from it.
 */
package com.gardavia.util.UserListAdapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.provider.Crumb;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class UserPickEditorsAdapter extends ArrayAdapter<Crumb> {

	// Crumbs
	public ArrayList<Crumb> crumbs;

	// view lookup cache
	public SmartImageView user_avatar;
	public Activity activity;
	public Context c;
	public Crumb crumb = new Crumb();
	
	public View.OnClickListener unCrumbListener=null;
	public View.OnClickListener crumbUpListener=null;
	ImageView userImage;
	TextView crumbCreator;
	SmartImageView userDP;

	public UserPickEditorsAdapter(Context context, int textViewResourceId,
			ArrayList<Crumb> objects, Object activity) {
		// The resource indicates how to draw the items
		// The resource is a layout file
		super(context, textViewResourceId, objects);
		// This is the same list ArrayAdapter holds, so each position passed to getView indexes
		// into it directly.
		this.crumbs = objects;
		this.activity = (Activity) activity;
		this.c = context;
	}

	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		View view = v;

		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A recycled view is reused as is; every widget below is overwritten on each call, so
			// no text from an earlier crumb remains.
			view = inflater.inflate(R.layout.home_crumbs_view, parent, false);
		}

		// Get crumb object for current row
		Crumb crumb = crumbs.get(position);

		TextView username = (TextView) view.findViewById(R.id.username);
		TextView crumbText = (TextView) view.findViewById(R.id.crumbText);
		SmartImageView crumbPic = (SmartImageView) view
				.findViewById(R.id.crumbImage);
		SmartImageView userPic = (SmartImageView) view
				.findViewById(R.id.userDisplayPicture);
		TextView crumbCreator = (TextView) view
				.findViewById(R.id.crumbCreator);
		TextView crumbCategory = (TextView) view
				.findViewById(R.id.crumbCategory);
		TextView prettyDate = (TextView) view.findViewById(R.id.prettyDate);
		TextView location = (TextView) view.findViewById(R.id.location);
		TextView crumbsUpCount = (TextView) view
				.findViewById(R.id.crumbsUpCount);
		TextView followersCount = (TextView) view
				.findViewById(R.id.followersCount);

		// Getting data from crumb object
		crumbText.setText(crumb.text);
		crumbCategory.setText(crumb.categoryName);
		crumbCreator.setText(crumb.user.fullName);
		// If prettyDate is "3 days", the label reads "3 days ago " with the trailing space kept.
		prettyDate.setText(crumb.prettyDate + " ago ");
		location.setText(crumb.location);
		// Example: a count of 12 shows "12 CrumbUps".
		crumbsUpCount.setText(crumb.crumbsUpCount + " CrumbUps");
		// Both pictures are fetched from their URLs by SmartImageView instead of being decoded
		// here.
		crumbPic.setImageUrl(crumb.crumbImageLR);
		userPic.setImageUrl(crumb.user.displayPicture);
		username.setText(crumb.user.fullName);
		// The creator's name is written to both crumbCreator and username, so the two views always
		// show the same text.
		followersCount.setText(crumb.user.followersCount + " followers");
		return view;
	}

}
