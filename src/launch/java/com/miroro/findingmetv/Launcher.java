package com.miroro.findingmetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Clock;
import java.time.Duration;

import stubserver.StubServer;

/**
 * Starts the app the way Android does, with Robolectric as its host: the Application, then the
 * manifest's launcher activity, which gets the user id and password typed in and its login button
 * pressed. It follows every activity the app starts and keeps the main looper running in real
 * time for the given seconds, printing each toast and activity change and saving the screen as a
 * PNG under target/launch every second. Run through the README's launch command, not as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class Launcher {

	/**
	 * Each loop step moves the app's clock this far. 1000 is a multiple of it, so every whole
	 * second falls on a step and passes the app % 1000 check.
	 */
	private static final long FRAME_MS = 50;

	/**
	 * Runs the test class by hand and prints each failure's trace. The exit status is 0 when it
	 * passed and 1 otherwise.
	 */
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launcher.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/**
	 * The activity being driven. follow() replaces it when the app starts another one.
	 */
	private ActivityController<? extends Activity> current;
	/**
	 * How many toasts have been printed so far. A higher count from ShadowToast means new ones
	 * arrived.
	 */
	private int toasts;

	@Test
	public void run() throws Exception {
		// With the choreographer paused, frame callbacks run only as idleFor below moves the
		// clock.
		ShadowChoreographer.setPaused(true);
		ShadowView.setUseRealDrawTraversals(true);
		ShadowView.setUseRealViewAnimations(true);
		StubServer.start();
		File out = new File("target/launch");
		out.mkdirs();
		// Run length in seconds, 20 when launch.seconds is unset. A value that is not a whole
		// number throws NumberFormatException here.
		long seconds = Long.parseLong(System.getProperty("launch.seconds", "20"));

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		open(launch);
		type(R.id.et_login_username, System.getProperty("launch.user", ""));
		type(R.id.et_login_password, System.getProperty("launch.password", ""));
		current.get().findViewById(R.id.btn_login).performClick();

		// The app's clock moves a frame at a time, kept in step with the real one.
		Clock clock = Clock.systemUTC();
		long start = clock.millis();
		// app counts the app's milliseconds. With 20 s this makes 400 steps of 50 ms and saves
		// screen-000.png to screen-019.png.
		for (long app = 0; app < seconds * 1000; app += FRAME_MS) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			follow();
			if (app % 1000 == 0) {
				save(new File(out, String.format("screen-%03d.png", app / 1000)));
			}
			// Waits until real time reaches the app clock. A late step waits 0, so the following
			// steps run back to back until they catch up.
			Thread.sleep(Math.max(0, start + app + FRAME_MS - clock.millis()));
		}
		save(new File(out, "screen-final.png"));
		System.out.println("[launch] done after " + seconds + " s; screens in " + out.getPath());
	}

	/**
	 * The intent must name its component; follow() passes only those. setup() takes the activity
	 * through create, start and resume.
	 */
	private void open(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		System.out.println("[launch] activity " + type.getSimpleName());
		current = Robolectric.buildActivity(type, intent).setup();
	}

	private void type(int id, String text) {
		((EditText) current.get().findViewById(id)).setText(text);
	}

	/** Prints new toasts and moves to the activity the current one started. */
	private void follow() throws ClassNotFoundException {
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("[launch] toast " + ShadowToast.getTextOfLatestToast());
		}
		Intent next = shadowOf(current.get()).getNextStartedActivity();
		if (next == null) {
			return;
		}
		// An intent with no component names no activity of this app, so it is only printed.
		if (next.getComponent() == null) {
			System.out.println("[launch] the app asks another app for " + next);
			return;
		}
		ActivityController<? extends Activity> previous = current;
		open(next);
		// The previous activity is torn down only if it called finish(). Otherwise it stays
		// created behind the new one.
		if (previous.get().isFinishing()) {
			previous.pause().stop().destroy();
		}
	}

	/**
	 * Draws the current window's whole view tree into an ARGB bitmap and writes it as PNG. PNG
	 * ignores the quality of 100.
	 */
	private void save(File file) throws IOException {
		View root = current.get().getWindow().getDecorView();
		if (root.getWidth() == 0) {
			return; // not laid out yet
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream stream = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
	}
}
