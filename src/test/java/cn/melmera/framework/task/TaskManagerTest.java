/*
 * Runs TaskManager with a fake DAO that hands out prepared task lists, one list per call, and
 * worker factories that build RecordingWorker variants. Shared static counters record which tasks
 * ran and the highest number running at once. From these the tests check that a duplicate task in
 * a load is dropped, that no more tasks run at once than the manager allows, and that a worker
 * that throws frees its slot. A last test checks the TaskQueue capacity rule and TaskIndex
 * equality.
 */
package cn.melmera.framework.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.melmera.framework.task.dao.TaskDAO;
import cn.melmera.framework.task.worker.TaskWorker;
import cn.melmera.framework.task.worker.TaskWorkerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class TaskManagerTest {

	/**
	 * A periodic task gets a run time, because TaskIndex tells periodic tasks apart by it, as
	 * queueAndIndexRules shows.
	 */
	static Task task(long id, boolean periodic, Date runTime) {
		Task task = new Task();
		task.setTaskId(id);
		task.setTaskName("task" + id);
		task.setPeriodFlag(periodic);
		task.setCurrRunTime(runTime);
		return task;
	}

	/** Each worker sleeps a little and records the task it ran and how many ran at once. */
	static class RecordingWorker implements TaskWorker {
		/**
		 * These are static, so every worker writes to the same record; the overridden call in
		 * aWorkerThatThrowsGivesBackItsSlot skips them.
		 */
		static final List<String> RAN = Collections.synchronizedList(new ArrayList<String>());
		static final AtomicInteger RUNNING = new AtomicInteger();
		static final AtomicInteger MOST_AT_ONCE = new AtomicInteger();
		/**
		 * The task to run, set through setTask and read by work.
		 */
		Task task;

		public void setTask(Task task) {
			this.task = task;
		}

		public void beforeWork() {
			// The new count and the read-compare-set of the maximum run under one lock, so two
			// workers starting together record 2 rather than overwrite each other with 1.
			int running = RUNNING.incrementAndGet();
			synchronized (MOST_AT_ONCE) {
				MOST_AT_ONCE.set(Math.max(MOST_AT_ONCE.get(), running));
			}
		}

		public TaskFuture work() throws Exception {
			Thread.sleep(300);
			// A periodic run is recorded as id@runTimeMillis, so the two runs of task 9 show as
			// "9@1000" and "9@2000".
			RAN.add(task.getTaskId() + (task.getPeriodFlag() ? "@" + task.getCurrRunTime().getTime() : ""));
			return new TaskFuture(task, 0, null);
		}

		public void afterWork() {
			RUNNING.decrementAndGet();
		}

		/**
		 * afterWork is in the finally block, so RUNNING goes down even if work throws.
		 */
		public TaskFuture call() throws Exception {
			beforeWork();
			try {
				return work();
			} finally {
				afterWork();
			}
		}
	}

	/**
	 * Each call returns the next queued load and then null once the loads run out; synchronized so
	 * that two concurrent callers never remove the same load.
	 */
	static TaskDAO<Task> dao(final LinkedList<List<Task>> loads) {
		return new TaskDAO<Task>() {
			public synchronized List<Task> loadTasks() {
				return loads.isEmpty() ? null : loads.removeFirst();
			}

			// Returns null for any id.
			public Task loadTask(long taskId) {
				return null;
			}
		};
	}

	@Test
	public void runsEveryLoadedTaskAtMostMaxAtOnce() throws Exception {
		final LinkedList<List<Task>> loads = new LinkedList<List<Task>>();
		// task 1 twice in one load: the second is dropped while the first runs
		loads.add(Arrays.asList(task(1, false, null), task(1, false, null), task(2, false, null),
				task(3, false, null), task(4, false, null), task(5, false, null), task(9, true, new Date(1000))));
		// A second run of periodic task 9 with a different run time, so TaskIndex does not treat
		// it as the same task as 9@1000.
		loads.add(Arrays.asList(task(9, true, new Date(2000))));
		TaskWorkerFactory factory = new TaskWorkerFactory() {
			public TaskWorker getTaskWorker(int taskType) {
				return new RecordingWorker();
			}
		};
		// The first argument is 2, and the last assertion expects two workers to run at once but
		// never more.
		new TaskManager<Task>(2, 1, factory, dao(loads)).start();
		// Waits up to 10 s for the seven expected runs, then 500 ms more so that an extra run of
		// the duplicate task 1 would have time to show as an eighth entry.
		for (int i = 0; i < 100 && RecordingWorker.RAN.size() < 7; i++) {
			Thread.sleep(100);
		}
		Thread.sleep(500);
		// The list is copied and sorted because completion order varies; as strings, "9@1000"
		// sorts before "9@2000".
		List<String> ran = new ArrayList<String>(RecordingWorker.RAN);
		Collections.sort(ran);
		assertEquals(Arrays.asList("1", "2", "3", "4", "5", "9@1000", "9@2000"), ran);
		assertEquals(2, RecordingWorker.MOST_AT_ONCE.get());
	}

	@Test
	public void aWorkerThatThrowsGivesBackItsSlot() throws Exception {
		LinkedList<List<Task>> loads = new LinkedList<List<Task>>();
		loads.add(Arrays.asList(task(7, false, null)));
		loads.add(Arrays.asList(task(8, false, null)));
		final CountDownLatch ran = new CountDownLatch(1);
		TaskWorkerFactory factory = new TaskWorkerFactory() {
			public TaskWorker getTaskWorker(int taskType) {
				// Overrides call entirely, so beforeWork, afterWork and RAN are not used; task 7
				// throws and task 8 counts the latch down.
				return new RecordingWorker() {
					public TaskFuture call() throws Exception {
						if (task.getTaskId() == 7) {
							throw new Exception("task 7 fails");
						}
						ran.countDown();
						return new TaskFuture(task, 0, null);
					}
				};
			}
		};
		// one slot: task 8 runs only once the failed task 7 has left it
		new TaskManager<Task>(1, 1, factory, dao(loads)).start();
		// Fails if task 8 has not run within 10 s.
		assertTrue(ran.await(10, TimeUnit.SECONDS));
	}

	@Test
	public void queueAndIndexRules() throws Exception {
		try {
			// A capacity of 0 must be rejected.
			new TaskQueue<Task>(0);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// periodic tasks are told apart by run time, others by id alone
		assertEquals(new TaskIndex(task(1, true, new Date(1000))), new TaskIndex(task(1, true, new Date(1000))));
		// Same id and periodic, but run times 1000 and 2000, so the two indexes differ.
		assertFalse(new TaskIndex(task(1, true, new Date(1000))).equals(new TaskIndex(task(1, true, new Date(2000)))));
		// For non-periodic tasks the run time is ignored, so these are equal.
		assertEquals(new TaskIndex(task(1, false, new Date(1000))), new TaskIndex(task(1, false, new Date(2000))));
		assertFalse(new TaskIndex(task(1, false, null)).equals(new TaskIndex(task(2, false, null))));
	}
}
