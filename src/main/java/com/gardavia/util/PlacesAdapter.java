/*
 * Binds Place entries to places_list_item rows: the name, the vicnity text and an icon that
 * SmartImageView loads from the place's icon URL. Views are looked up again on each bind, so
 * recycled rows show the current place.
 */
package com.gardavia.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.provider.Place;
import com.loopj.android.image.SmartImageView;

import java.util.ArrayList;

public class PlacesAdapter extends ArrayAdapter<Place> {

	/**
	 * The constructor replaces this initial list with the caller's list, which the superclass also
	 * holds. The caller and adapter therefore share one list.
	 */
	public ArrayList<Place> places = new ArrayList<Place>();
	public Context c;
	public Activity activity;
	

	public PlacesAdapter(Context context, int textViewResourceId,
			ArrayList<Place> places, Object activity) {
		super(context, textViewResourceId, places);
		this.places = places;
		c = context;
		this.activity = (Activity) activity;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) c
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflation happens only when no row is passed in for reuse.
			view = inflater.inflate(R.layout.places_list_item, null);
		}

		Place place = places.get(position);

		// A null entry leaves a recycled row with the previous place's name, text and icon.
		if (place != null) {

			final TextView placeName = (TextView) view
					.findViewById(R.id.placeName);
			TextView placeDescription = (TextView) view
					.findViewById(R.id.placeDescription);
			SmartImageView placeIcon = (SmartImageView) view
					.findViewById(R.id.placeIconPic);
			placeName.setText(place.name);
			placeDescription.setText(place.vicnity);
			placeIcon.setImageUrl(place.icon);

		}

		return view;

	}

	
}
