/*
 * Gives the library's RoboSherlockFragmentActivity a name in this app's package, adding nothing.
 */
package com.gardavia.plugins;

public class RoboSherlockFragmentActivity extends com.github.rtyley.android.sherlock.roboguice.activity.RoboSherlockFragmentActivity {
}
