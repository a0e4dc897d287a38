package com.dalvebex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host, Robolectric (see README): starts the stub server and the launcher
 * activity named in the manifest, follows it to the screen the user lands on and prints its texts.
 */
public class StartApp extends AppRunner {

	@Test
	public void start() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalvebex.activity");
		Activity screen = null;
		while (intent != null) {
			System.out.println("started " + intent.getComponent().getClassName());
			screen = start(getClass().getClassLoader().loadClass(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent);
			intent = screen.isFinishing() ? shadowOf(screen).getNextStartedActivity() : null;
		}
		System.out.println("server " + server.address() + ", screen " + screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView tv = (TextView) view;
			System.out.println(tv.getText().length() > 0 ? "  " + tv.getText() : "  [" + tv.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
