package com.gardavia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardavia.main.SplashScreen;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the server stand-in and the app's launcher, SplashScreen, under Robolectric,
 * starting each activity that the running one starts, and prints each screen it shows.
 */
public class AppRun {

	public static void main(String[] args) throws Exception {
		// Started first, so the API settings point at the server before any app class reads them.
		StandIn.start();
		System.out.println("Server stand-in at " + StandIn.server.baseUrl());
		boolean ok = new JUnitCore().run(Host.class).wasSuccessful();
		StandIn.stop();
		System.exit(ok ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Host {

		@Test
		public void run() throws Exception {
			Activity activity = Robolectric.buildActivity(SplashScreen.class).setup().get();
			// Stops when next returns null.
			while (activity != null) {
				print(activity);
				activity = next(activity);
			}
		}

		Activity next(Activity from) throws Exception {
			final Intent[] started = new Intent[1];
			try {
				StandIn.waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
			} catch (AssertionError idle) {
				// Nothing started within waitFor's time limit, so the walk ends here.
				return null;
			}
			Class<? extends Activity> c = Class.forName(started[0].getComponent().getClassName())
					.asSubclass(Activity.class);
			// Built with the started intent, so its extras reach the new activity.
			return Robolectric.buildActivity(c, started[0]).setup().get();
		}

		void print(Activity activity) {
			System.out.println("== " + activity.getClass().getSimpleName());
			print(activity.getWindow().getDecorView());
		}

		void print(View view) {
			// A hidden view hides its whole subtree from the printout.
			if (view.getVisibility() != View.VISIBLE)
				return;
			// Buttons and edit fields are TextViews too, so their labels and text are printed.
			if (view instanceof TextView && ((TextView) view).getText().length() > 0)
				System.out.println("   " + ((TextView) view).getText());
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					print(((ViewGroup) view).getChildAt(i));
		}
	}
}
