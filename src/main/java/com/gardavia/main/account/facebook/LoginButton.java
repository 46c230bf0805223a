/*
 * An ImageButton with nothing added; its two-argument constructor is the one a layout uses to
 * inflate it.
 */
package com.gardavia.main.account.facebook;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * The type of Register's unused Facebook login button field.
 */
public class LoginButton extends ImageButton {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
