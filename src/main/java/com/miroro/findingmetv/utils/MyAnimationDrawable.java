package com.miroro.findingmetv.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays an animation-list's frames on an ImageView one by one, without holding every frame as
 * one AnimationDrawable.
 */
public class MyAnimationDrawable {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	/**
	 * onStart runs before the first frame and onComplete after the last one; either may be null.
	 */
	public static void animateRawManuallyFromXML(int resourceId, final ImageView imageView,
			final Runnable onStart, final Runnable onComplete) {
		// Frames are read before onStart, so an unreadable resource throws before any callback
		// runs.
		final List<int[]> frames = readFrames(imageView.getContext(), resourceId);
		if (onStart != null) {
			onStart.run();
		}
		// An empty list runs onComplete right away.
		showFrame(imageView, frames, 0, onComplete);
	}

	private static void showFrame(final ImageView imageView, final List<int[]> frames, final int index,
			final Runnable onComplete) {
		if (index >= frames.size()) {
			if (onComplete != null) {
				onComplete.run();
			}
			return;
		}
		int[] frame = frames.get(index);
		imageView.setImageResource(frame[0]);
		// Each frame schedules the next after its own duration, so the view holds one frame's
		// drawable at a time.
		imageView.postDelayed(new Runnable() {
			@Override
			public void run() {
				showFrame(imageView, frames, index + 1, onComplete);
			}
		}, frame[1]);
	}

	/** Each frame is {drawable id, duration in ms}. */
	private static List<int[]> readFrames(Context context, int resourceId) {
		List<int[]> frames = new ArrayList<int[]>();
		XmlResourceParser parser = context.getResources().getXml(resourceId);
		try {
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					// A missing drawable attribute gives 0 and a missing duration gives 100 ms.
					frames.add(new int[] { parser.getAttributeResourceValue(ANDROID_NS, "drawable", 0),
							parser.getAttributeIntValue(ANDROID_NS, "duration", 100) });
				}
				event = parser.next();
			}
		} catch (Exception e) {
			// Any parse failure comes out as IllegalArgumentException with the resource id.
			throw new IllegalArgumentException("not an animation-list: " + resourceId, e);
		} finally {
			// Runs on success and failure alike, so the parser is always closed.
			parser.close();
		}
		return frames;
	}
}
