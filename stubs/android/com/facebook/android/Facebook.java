// Stand-in for the old Facebook Android SDK (not served): only the listener type the app's unused Facebook
// sign-in code names; sign-in never happens.
package com.facebook.android;

import android.os.Bundle;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
