/*
 * Tests Register through StandIn.register and StandIn.done. A valid form creates the account on
 * the server and opens Home for it. An invalid form gets an error on its first failing field only.
 * A username the server refuses as taken shows up as that field's error.
 */
package com.gardavia.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.gardavia.StandIn;
import com.gardavia.main.HomeActivity;
import com.gardavia.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.CrumbsServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends StandIn {

	static CharSequence error(Register r, int field) {
		return ((EditText) r.findViewById(field)).getError();
	}

	@Test
	public void createsTheAccountLogsInAndOpensHome() throws Exception {
		Register r = StandIn.register("Katherine Johnson", "katherine", "orbits62", "kj@example.com");
		HomeActivity home = StandIn.next(r, HomeActivity.class);
		CrumbsServer.User made = null;
		// The loop keeps the last user named katherine; if none was created, made stays null and
		// the next line throws.
		for (CrumbsServer.User u : StandIn.server.users.values())
			if (u.username.equals("katherine"))
				made = u;
		assertEquals("Katherine Johnson", made.fullName);
		assertEquals("kj@example.com", made.email);
		assertEquals(made.id, home.getIntent().getStringExtra("userID"));
	}

	@Test
	public void firstFailingFieldGetsTheErrorAndTheServersRefusalReachesItsField() throws Exception {
		Register r = StandIn.register("Al", "ab", "12345", "");
		// Each correction moves the error on by one field. A 2-character name fails first, then
		// username "ab", then password "12345", then the empty email once the password is
		// "123456".
		assertEquals("Name should be more than 2 characters.", error(r, R.id.fullname).toString());
		assertNull(error(r, R.id.username));
		StandIn.done(r, "Alice Ball", "ab", "12345", "");
		assertEquals("Username should be a minimum of 3 characters.", error(r, R.id.username).toString());
		assertNull(error(r, R.id.password));
		StandIn.done(r, "Alice Ball", "alice", "12345", "");
		assertEquals("Too short, minimim 5 characters", error(r, R.id.password).toString());
		assertNull(error(r, R.id.email_id));
		StandIn.done(r, "Alice Ball", "alice", "123456", "");
		assertEquals("Required", error(r, R.id.email_id).toString());

		StandIn.signUp("Alice Ball", "alice", "123456");
		Register taken = StandIn.register("Alice Ball", "alice", "123456", "ab@example.com");
		// The refusal comes back from the server, so the test waits for the username error to
		// appear. The email field stays clear.
		StandIn.waitFor(() -> error(taken, R.id.username) != null);
		assertEquals("Wrong username. Enter again.", error(taken, R.id.username).toString());
		assertNull(error(taken, R.id.email_id));
	}
}
