/*
 * Plain activity that only inflates the map_sdk layout and adds no behaviour of its own.
 */
package com.gardavia.location;

import android.app.Activity;
import android.os.Bundle;

import com.gardavia.main.R;

public class MapActivity extends Activity {
	 
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.map_sdk);
	    }
	}
