/*
 * Tests Login against the server. A correct username and password open HomeActivity with the
 * user's id and write a row to the local oauth table. Empty or wrong fields leave the user on the
 * screen with errors. Validation checks the fields in order and stops at the first empty one, so
 * each empty case shows an error on that field alone.
 */
package com.gardavia.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;

import com.gardavia.StandIn;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;
import com.gardavia.sqldb.MySQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandIn {

	@Test
	public void logsInAndOpensHomeWithTheUsersId() throws Exception {
		String id = StandIn.signUp("Ada Lovelace", "ada", "secret1");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.username)).setText("ada");
		((EditText) login.findViewById(R.id.password)).setText("secret1");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(id, StandIn.next(login, HomeActivity.class).getIntent().getStringExtra("userID"));
		// the login's row in the oauth table holds all its values
		Cursor row = new MySQLiteHelper(login).getReadableDatabase().rawQuery("select DEMO, time, contactFlag from oauth", null);
		// The newest row is the one this login wrote.
		row.moveToLast();
		// The three columns are joined into one string so a single failing assertion shows every
		// value.
		assertEquals("false|12960000|0", row.getString(0) + "|" + row.getLong(1) + "|" + row.getInt(2));
	}

	@Test
	public void emptyFieldGetsTheErrorAndWrongPasswordStaysOnLogin() throws Exception {
		StandIn.signUp("Alan Turing", "alan", "enigma1");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		EditText username = (EditText) login.findViewById(R.id.username);
		EditText password = (EditText) login.findViewById(R.id.password);
		username.setText("");
		password.setText("enigma1");
		login.findViewById(R.id.loginBtn).performClick();
		// The password is filled yet gets no error: the check stopped at the empty username.
		assertEquals("required field ", username.getError().toString());
		assertNull(password.getError());
		username.setText("alan");
		password.setText("");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals("required field ", password.getError().toString());
		// Empty fields produce field errors only. The toast appears just for the server's refusal
		// below.
		assertNull(ShadowToast.getLatestToast());
		password.setText("enigma2");
		login.findViewById(R.id.loginBtn).performClick();
		// A wrong password puts errors on both fields and shows the toast. The activity neither
		// finishes nor starts another.
		assertEquals("Oops! Wrong password or username.", username.getError().toString());
		assertEquals("Error", password.getError().toString());
		assertEquals("Oops! Wrong password or username.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
