package com.miroro.findingmetv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.miroro.findingmetv.ry.TvLoginActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs the app's screens against the stand-in server, idling the paused main looper while waiting. */
public final class TestSupport {

	private TestSupport() {
	}

	/** The running stand-in server, back to its data file. */
	public static StubServer server() {
		StubServer server = StubServer.start();
		server.reset();
		return server;
	}

	/** Idles the main looper until the condition holds; network answers come from other threads. */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		try {
			for (int i = 0; i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				if (condition.call()) {
					return;
				}
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Moves the app's clock on, running what falls due on the main looper. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	public static TvLoginActivity openLogin() {
		return Robolectric.buildActivity(TvLoginActivity.class).setup().get();
	}

	public static void typeAndLogin(TvLoginActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.et_login_username)).setText(user);
		((EditText) activity.findViewById(R.id.et_login_password)).setText(password);
		activity.findViewById(R.id.btn_login).performClick();
	}

	/** Waits for the next activity that the given one starts, and hands its intent back. */
	public static Intent nextStarted(final android.app.Activity activity) {
		waitUntil("the next activity", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs the TV in through the login screen and hands back the intent of the group screen. */
	public static Intent login(String user, String password) {
		TvLoginActivity activity = openLogin();
		typeAndLogin(activity, user, password);
		return nextStarted(activity);
	}
}
