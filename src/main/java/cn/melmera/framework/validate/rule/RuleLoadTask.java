package cn.melmera.framework.validate.rule;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 加载规则任务线程
 * 
 *
 */
public class RuleLoadTask {
	private static Logger log = LoggerFactory.getLogger(RuleLoadTask.class);

	public static void start() {
		// Each call starts another reload thread. The thread is not a daemon; interrupting it ends
		// it, and a later call starts a new one.
		new Thread(new Task(), "rule load thread").start();
	}

	/**
	 * 执行规则装载任务
	 * 
	 *
	 */
	static class Task implements Runnable {
		/**
		 * 3600 * 1000 ms is one hour between reloads.
		 */
		private static final long SLEEP_TIME = 3600 * 1000;

		@Override
		public void run() {
			while (true) {
				try {
					RuleManager.reload();
					// If reload throws, the sleep is skipped and the next reload starts at once.
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					log.error("定时刷新规则线程异常！", e);
					return;
				} catch (Exception e) {
					log.error("定时刷新规则线程异常！", e);
				}
			}
		}
	}
}
