// Stand-in for the old Facebook Android SDK (not served): the dialog error type the app's unused Facebook
// sign-in code names.
package com.facebook.android;

public class DialogError extends Throwable {
}
