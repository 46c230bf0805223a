/*
 * Lists saved draft Crumbs. Each row shows the draft's info text and a downsampled bitmap decoded
 * from the draft's local image path. Tapping the image starts CreateCrumb for that draft, passing
 * its id and the origin "drafts". A ViewHolder tag is attached when a row is first inflated, while
 * the text and image views are looked up again on every bind.
 */
package com.gardavia.util.CrumbsAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.main.crumb.CreateCrumb;
import com.gardavia.provider.Crumb;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class DraftViewAdapter extends ArrayAdapter<Crumb> {

	public ArrayList<Crumb> drafts;
	public Context c;
	public String imgfilepath;
	public Activity activity;

	TextView crumbCreator;
	ImageView userImage;
	public SmartImageView user_avatar;
	SmartImageView userDP;
	public Crumb crumb = new Crumb();

	public DraftViewAdapter(Context context, int textViewResourceId,
			ArrayList<Crumb> drafts, Object activity) {
		super(context, textViewResourceId, drafts);
		this.drafts = drafts;
		this.activity = (Activity) activity;
		this.c = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.draft_view_list, parent,
					false);
			// The holder is attached only when a row is inflated.
			final ViewHolder holder = new ViewHolder();
			// Only header is filled in. The holder's other fields keep their defaults: null views
			// and zero offsets.
			holder.header = (TextView) convertView.findViewById(R.id.username);
			convertView.setTag(holder);
		}

		final Crumb draft = drafts.get(position);

		final TextView crumbText = (TextView) convertView
				.findViewById(R.id.crumbText);
		final SmartImageView crumbPic = (SmartImageView) convertView
				.findViewById(R.id.crumbImage);
		crumbText.setText(draft.getCrumbInfo());
		this.imgfilepath = draft.getImageBlob();

		// downsampled decode of the local draft image
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inPurgeable lets the system reclaim the decoded pixel memory under pressure on platforms
		// that honor the flag.
		options.inPurgeable = true;
		// The decoder rounds inSampleSize down to a power of two, so 6 acts as 4. A 1200x1200
		// image decodes to 300x300.
		options.inSampleSize = 6;
		// decodeFile returns null when the path is null or the file cannot be decoded, and
		// setImageBitmap(null) then leaves the image empty.
		Bitmap bitMap = BitmapFactory.decodeFile(imgfilepath, options);

		crumbPic.setImageBitmap(bitMap);

		crumbPic.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// draft is captured when the row is bound. Each bind sets a new listener, so a
				// recycled row opens its current draft.
				final String id = String.valueOf(draft.getId());
				
				Intent draftIntent = new Intent(activity, CreateCrumb.class);
				// The id travels as a String rather than a number, for example id 42 becomes "42".
				draftIntent.putExtra("CRUMB_ID", id);
				draftIntent.putExtra("fromWhere", "drafts");
				
				activity.startActivity(draftIntent);
			}
		});
		return convertView;
	}

	/**
	 * Every field is public or package-visible with no accessors. Only header is assigned in this
	 * file.
	 */
	public static class ViewHolder {
		public TextView header;
		int previousTop = 0;
		int followPreviousTop = 0;
		int userDPTop = 0;
		public TextView followersCount;
		public SmartImageView userDP;
	}
}
