package com.gardavia.main.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.gardavia.StandIn;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void startStandIn() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopStandIn() {
		StandIn.stop();
	}

	@Test
	public void logsInAndOpensHomeWithTheUsersId() throws Exception {
		String id = StandIn.signUp("Ada Lovelace", "ada", "secret1");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("ada");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(id, StandIn.next(login, HomeActivity.class).getIntent().getStringExtra("userID"));
	}
}
