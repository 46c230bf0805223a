/*
 * Shows android.location.Address results in search_list rows. It writes one readable line per
 * address into the row's addressText, built from the first address line, the locality and the
 * admin area. Rows are reused when the list supplies a recycled convertView.
 */
package com.gardavia.util.CrumbsAdapter;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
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

public class SearchAddressAdapater extends ArrayAdapter<Address> {

	public ArrayList<Address> addresses;
	public Context c;
	public String imgfilepath;
	public Activity activity;

	TextView crumbCreator;
	ImageView userImage;
	public SmartImageView user_avatar;
	SmartImageView userDP;
	public Crumb crumb = new Crumb();

	public SearchAddressAdapater(Context context, int textViewResourceId,
			ArrayList<Address> addresses, Object activity) {
		super(context, textViewResourceId, addresses);
		this.addresses = addresses;
		this.activity = (Activity) activity;
		this.c = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated only when the list has none to recycle. attachToRoot is false so
		// the list can add the row itself.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.search_list, parent,
					false);
		}
		// The parts present are joined with ", ": "12 Main St", "Springfield" and "IL" become
		// "12 Main St, Springfield, IL"; a missing part is left out.
		String address = "";
		// Address.getAddressLine(0) returns null when the address has no lines. If all three parts
		// are null, the string stays empty and the row shows blank text.
		for (String part : new String[] { addresses.get(position).getAddressLine(0), addresses.get(position).getLocality(), addresses.get(position).getAdminArea() }) {
			if (part != null) {
				address += (address.length() == 0 ? "" : ", ") + part;
			}
		}
		// The view is looked up on every bind, so recycled rows get the current address.
		TextView addressText = (TextView) convertView.findViewById(R.id.addressText);
		addressText.setText(address);
		return convertView;
	}
}
