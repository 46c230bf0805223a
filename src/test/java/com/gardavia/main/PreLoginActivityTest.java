/*
 * Checks that the two buttons of PreLoginActivity start Login and Register, reading the started
 * intents from Robolectric's shadow instead of launching them.
 */
package com.gardavia.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import com.gardavia.main.account.Login;
import com.gardavia.main.account.Register;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreLoginActivityTest {

	@Test
	public void itsButtonsOpenLoginAndRegister() throws Exception {
		Intent login = click(0), register = click(1);
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals(Register.class.getName(), register.getComponent().getClassName());
		assertEquals("nonFb", register.getStringExtra("login"));
	}

	private Intent click(int button) {
		// A new activity per click keeps getNextStartedActivity from returning the other button's
		// intent.
		PreLoginActivity pre = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
		// Buttons are found by position, login at 0 and register at 1, inside the first child of
		// the content root. Reordering the layout breaks this test.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) pre.findViewById(android.R.id.content)).getChildAt(0);
		buttons.getChildAt(button).performClick();
		return shadowOf(pre).getNextStartedActivity();
	}
}
