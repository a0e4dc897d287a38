/*
 * Starts the launcher activity named in the manifest with a stored id and password, and checks
 * that it finishes at once after setting isUpdate to true, and that the login screen it opens
 * shows the stored id and password.
 */
package com.dalvebex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppRunner {

	@Test
	public void launcherSetsIsUpdateAndLandsOnLoginWithStoredUser() throws Exception {
		pref("id", "driver01");
		pref("pwd", "secret1");
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvebex.activity");
		// The launcher class is loaded by the name in the launch intent, so the test follows
		// whatever the manifest declares.
		Activity start = start(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		assertTrue(start.isFinishing());
		assertEquals("true", pref("isUpdate"));
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(TrafficAidLoginActivity.class.getName(), next.getComponent().getClassName());
		Activity login = start(TrafficAidLoginActivity.class, next);
		assertEquals("driver01", text(login, R.id.user_nicname));
		assertEquals("secret1", text(login, R.id.user_password));
	}
}
