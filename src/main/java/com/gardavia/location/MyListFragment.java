/*
 * Fragment that inflates R.layout.main and fills its fragmentLocationContent container with three
 * location_list_item rows, each showing the fixed text "hello". setRetainInstance keeps the
 * instance across configuration changes. onCreate therefore runs once per instance, while
 * onCreateView runs each time the view is rebuilt.
 */
package com.gardavia.location;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardavia.main.R;
import com.gardavia.provider.Location;

import java.util.ArrayList;

public class MyListFragment extends Fragment {
	public static final String TAG = "listFragment";
	private final String[] mItems = { "item1", "item2", "item3" };
	private View view;
	/**
	 * Grows by one entry in onCreate and one per onCreateView; the rows are not drawn from it.
	 */
	ArrayList<Location> locations = new ArrayList<Location>();

	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    setRetainInstance(true);
		Location location = new Location();
		location.address = "hello";
		locations.add(location);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		Log.d("here", "locationadapter2");
		Location location = new Location();
		location.address = "hello";
		locations.add(location);
	    View view = inflater.inflate(R.layout.main, container, false);
	    LinearLayout commentLinerLayout = (LinearLayout) view.findViewById(R.id.fragmentLocationContent);
		 for (int i = 0; i < 3; i++) {
			 // Inflated unattached so that it can be added explicitly to the container below.
			 View viewBody = inflater.inflate(R.layout.location_list_item, container, false);
			
		 address = (TextView) viewBody.findViewById(R.id.address);
		 Location itemLocation = new Location();
			itemLocation.address = "hello";

		address.setText(itemLocation.address);
			 commentLinerLayout.addView(viewBody);
		 
		 }
	    return view;
	  }
	
	  @Override
	  public void onViewCreated(View view, Bundle savedInstanceState) {
	    super.onViewCreated(view, savedInstanceState);
	  }
	 
	  /**
	   * Ends up holding the TextView of the last row built.
	   */
	  TextView address;
	}
