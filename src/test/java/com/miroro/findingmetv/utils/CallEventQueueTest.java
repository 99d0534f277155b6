package com.miroro.findingmetv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** A queued show holds its slot until it is released under its own name. */
public class CallEventQueueTest {

	private final List<String> ran = new CopyOnWriteArrayList<>();

	private void add(String name, String id, boolean sync) {
		CallEventQueue4.getInstance().addTask(() -> ran.add(name), id, sync);
	}

	private void settle() throws InterruptedException {
		TimeUnit.MILLISECONDS.sleep(200);
	}

	@Test
	public void aSlotIsFreedOnlyByItsOwnName() throws InterruptedException {
		add("first", "showAbord", false);
		add("second", "showAbord", false);
		settle();
		assertEquals(List.of("first"), ran);

		CallEventQueue4.getInstance().lastSyncTaskOver("showGift");
		settle();
		assertEquals(List.of("first"), ran);

		CallEventQueue4.getInstance().lastSyncTaskOver("showAbord");
		settle();
		assertEquals(List.of("first", "second"), ran);

		CallEventQueue4.getInstance().removeAllTask();
		add("sync", "x", true);
		add("after sync", "y", false);
		settle();
		assertEquals(List.of("first", "second", "sync", "after sync"), ran);
		CallEventQueue4.getInstance().removeAllTask();

		// A task that throws is dropped and the next one still runs.
		CallEventQueue4.getInstance().addTask(() -> {
			throw new IllegalStateException("broken");
		}, "showAbord", false);
		add("after broken", "z", true);
		settle();
		assertEquals(List.of("first", "second", "sync", "after sync", "after broken"), ran);
	}
}
