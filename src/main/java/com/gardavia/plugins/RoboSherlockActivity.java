/*
 * Gives the library's RoboSherlockActivity a name in this app's package, adding nothing.
 */
package com.gardavia.plugins;

public class RoboSherlockActivity extends com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockActivity {
}
