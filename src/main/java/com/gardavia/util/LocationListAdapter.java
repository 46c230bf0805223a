/*
 * Binds Location entries to location_list_item rows, writing each entry's address into the address
 * TextView. The row layout is inflated through the system LayoutInflater service, and supplied
 * rows are recycled.
 */
package com.gardavia.util;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.provider.Location;

import java.util.ArrayList;

public class LocationListAdapter extends ArrayAdapter<Location> {

	public ArrayList<Location> locations;
	public Context c;
	public View v;

	public LocationListAdapter(View v, Context context, int textViewResourceId,
			ArrayList<Location> objects) {
		super(context, textViewResourceId, objects);
		locations = objects;
		c = context;
		this.v = v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// With a null root, the item's root layout attributes have no parent to resolve
			// against when it is inflated.
			view = inflater.inflate(R.layout.location_list_item, null);
		}

		Location location = locations.get(position);
		// This logs the first entry's address on every bind, whatever the position.
		Log.d("here1", locations.get(0).address);

		// A null entry leaves a recycled row showing its previous address.
		if (location != null) {
			TextView locationAddress = (TextView) view.findViewById(R.id.address);
			locationAddress.setText(location.address);
		}

		return view;

	}
}
