package cn.melmera.framework.util.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.melmera.framework.util.collection.BlockingMap;
import cn.melmera.framework.util.collection.MapUtil;
import cn.melmera.framework.util.thread.ex.CompletionThreadPool;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Checks ExecutorThreadPool and CompletionThreadPool, which return results in completion order,
 * and a timeout in CompletionThreadPool that cancels its task. It also checks BlockingMap's put,
 * which waits at capacity and can be interrupted, and MapUtil.size.
 */
public class ThreadPoolAndCollectionTest {

	/**
	 * Returns a task that sleeps for the given time and then returns its name, so the order of
	 * results shows the order in which tasks finished.
	 */
	static Callable<String> sleeper(final String name, final long millis) {
		return new Callable<String>() {
			public String call() throws Exception {
				Thread.sleep(millis);
				return name;
			}
		};
	}

	@Test
	public void executorThreadPoolReturnsResultsAsTasksComplete() throws Exception {
		ExecutorThreadPool<String> pool = new ExecutorThreadPool<String>(2);
		pool.submit(sleeper("slow", 400));
		pool.submit(sleeper("fast", 10));
		// "fast" was submitted second but finishes first, so take returns it first.
		assertEquals("fast", pool.take());
		assertEquals("slow", pool.take(2000));
		// Nothing is left to complete, so the timed take returns null after 10 ms.
		assertEquals(null, pool.take(10));
		pool.shutdown();
	}

	@Test
	public void completionThreadPoolCancelsATaskPastItsTimeout() throws Exception {
		CompletionThreadPool<String> pool = new CompletionThreadPool<String>(2);
		// This task would sleep 10 s but has a 200 ms timeout, so the pool cancels it.
		pool.submit(sleeper("slow", 10000), 200, TimeUnit.MILLISECONDS, true);
		pool.submit(sleeper("fast", 10), 5, TimeUnit.SECONDS, true);
		assertEquals("fast", pool.take());
		try {
			// The cancelled task surfaces as a CancellationException from take.
			pool.take();
			fail();
		} catch (CancellationException expected) {
		}
		pool.shutdownNow();
	}

	@Test
	public void blockingMapPutWaitsAtCapacity() throws Exception {
		// Capacity 1: once "a" is in, a second put waits.
		final BlockingMap<String, String> map = new BlockingMap<String, String>(1);
		map.put("a", "1");
		Thread remover = new Thread() {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				map.remove("a");
			}
		};
		long start = System.currentTimeMillis();
		remover.start();
		// Blocks until the remover deletes "a" after 300 ms; the check allows 250 ms for timing
		// slack.
		map.put("b", "2");
		assertTrue(System.currentTimeMillis() - start >= 250);
		assertEquals("2", map.get("b"));
		assertTrue(!map.containsKey("a"));
		// a put waiting at capacity ends when its thread is interrupted
		final Exception[] thrown = new Exception[1];
		Thread putter = new Thread() {
			public void run() {
				try {
					map.put("c", "3");
				} catch (InterruptedException e) {
					thrown[0] = e;
				}
			}
		};
		putter.start();
		// Gives the putter time to start waiting before it is interrupted.
		Thread.sleep(200);
		putter.interrupt();
		putter.join(2000);
		assertTrue(thrown[0] instanceof InterruptedException);
		// The interrupted put did not add its entry.
		assertTrue(!map.containsKey("c"));
	}

	@Test
	public void mapUtilSizeKeepsTheLoadFactor() {
		// Returns the smallest power of two that holds n entries under a 0.75 load factor: 12 /
		// 0.75 = 16; 20 needs 26.7, so 32; 100 needs 133.3, so 256; 64 needs 85.3, so 128.
		assertEquals(16, MapUtil.size(12));
		assertEquals(32, MapUtil.size(20));
		assertEquals(256, MapUtil.size(100));
		assertEquals(128, MapUtil.size(64));
	}
}
