// Stand-in for the old Facebook Android SDK (not served): the error type the app's unused Facebook sign-in
// code names.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
