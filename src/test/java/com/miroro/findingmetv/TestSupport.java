package com.miroro.findingmetv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.miroro.findingmetv.ry.TvLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Runs the app's screens against the stand-in server, idling the paused main looper while waiting. */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * The running stand-in server, back to its data file. Views are then drawn and animated as on
	 * a device, frame by frame as the clock moves. Glide starts afresh, as in a new process: the
	 * looper reset between tests drops its pending completions, which would hang later loads.
	 */
	public static StubServer server() throws ReflectiveOperationException {
		// tearDown is private, so it is reached by reflection; invoke(null) works only because it
		// is static.
		Method tearDown = Glide.class.getDeclaredMethod("tearDown");
		tearDown.setAccessible(true);
		tearDown.invoke(null);
		// With the choreographer paused, frames run only as the looper clock is moved on, which
		// idleFor does.
		ShadowChoreographer.setPaused(true);
		ShadowView.setUseRealDrawTraversals(true);
		ShadowView.setUseRealViewAnimations(true);
		StubServer server = StubServer.start();
		server.reset();
		return server;
	}

	/**
	 * Runs the main looper in step with real time until the condition holds; network answers come
	 * from other threads.
	 */
	public static void waitUntil(String what, Callable<Boolean> condition) {
		try {
			// 1000 rounds of 10 ms looper time plus 10 ms real sleep, so at least about 10 s pass
			// before the timeout; anything thrown, including from work run while idling, fails
			// with the description.
			for (int i = 0; i < 1000; i++) {
				idleFor(10);
				if (condition.call()) {
					return;
				}
				// The real sleep gives network threads time to post their answers.
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(what, e);
		}
		fail("timed out waiting for " + what);
	}

	/** Moves the app's clock on a frame (50 ms) at a time, running what falls due on the main looper. */
	public static void idleFor(long millis) {
		// Steps are at most 50 ms, e.g. 120 runs as 50, 50, 20; zero or a negative value runs
		// nothing.
		for (long left = millis; left > 0; left -= 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, left)));
		}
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
		// Peek while waiting so the intent is not used up; getNextStartedActivity then removes it.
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
