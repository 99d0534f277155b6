/*
 * Runs queued Runnables one at a time, in order, on one background thread started by the lazily
 * created singleton. A task whose isSync() is true is removed as soon as it has run. Any other
 * task stays at the head and blocks the worker until lastSyncTaskOver receives that task's id or
 * removeAllTask empties the list. All state sits behind the instance monitor.
 */
package com.miroro.findingmetv.utils;

import java.util.LinkedList;
import java.util.List;

/** 消息队列 **/
public class CallEventQueue1 implements Runnable {

	private static CallEventQueue1 instance = null;
	public List<CallTask> tasks = new LinkedList<CallTask>();
	/**
	 * This is set while the worker waits for the head task to be released. While it is true,
	 * addTask does not notify the worker.
	 */
	private boolean running = false;

	public interface CallTask {
		public void run(); // 执行的回调run函数

		public boolean isSync(); // 是否是同步的

		public String id();
	}

	public static synchronized CallEventQueue1 getInstance() {
		if (instance == null)
			instance = new CallEventQueue1();
		return instance;
	}

	private CallEventQueue1() {
		new Thread(this).start();
	}

	private void addTask(CallTask task) {
		synchronized (this) {
			tasks.add(task);
			if (!running)
				notify();
		}
	}

	public void addTask(final Runnable task, final String id, final boolean isSync) {
		addTask(new CallTask() {

			@Override
			public void run() {
				task.run();
			}

			@Override
			public boolean isSync() {
				return isSync;
			}

			@Override
			public String id() {
				return id;
			}
		});
	}

	public void lastSyncTaskOver(String id) {
		// 表示上次的任务执行完毕
		synchronized (this) {
			// Only an exact, non-null id match on the head releases it. Calls naming any other
			// task do nothing.
			if (tasks.size() > 0 && tasks.get(0).id() != null && tasks.get(0).id().equals(id)) {
				tasks.remove(0);
				running = false;
				notify();
			}
		}
	}

	public void removeAllTask() {
		synchronized (this) {
			if (tasks != null && tasks.size() > 0) {
				tasks.clear();
				running = false;
				notifyAll();
			}
		}
	}

	@Override
	public void run() {
		CallTask task = null;
		while (true) {
			synchronized (this) {
				if (running) {// 若队列中有同步事件在执行则等待
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				if (tasks.size() == 0) {// 没有任务需要执行
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}
				task = tasks.get(0);
				// The task runs while the lock is held, so addTask from other threads blocks until
				// run returns. A task that throws is dropped, and the queue goes on.
				try {
					task.run();
				} catch (RuntimeException e) {
					e.printStackTrace();
					tasks.remove(task);
					continue;
				}
				if (task.isSync()) {
					tasks.remove(0); // 执行run函数，不必等待，直接移除
				} else if (tasks.size() > 0 && task == tasks.get(0)) {
					running = true; // 同步队列等侍
					try {
						wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
