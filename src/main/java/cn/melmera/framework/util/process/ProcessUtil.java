/*
 * Runs an external command, passes its standard output and error text to a StreamHandler on two
 * reader threads, and returns the exit code. executeProcess starts the process and both readers.
 * It optionally starts a TimeoutHandler whose work destroys the process, then waits for the
 * process to exit and for the readers to finish. The shorter overloads pass a null handler, so
 * output is read but thrown away. A timeout of zero or less means no limit. The finally block
 * destroys the process and stops the monitor, whether the call returns normally or throws.
 */
package cn.melmera.framework.util.process;

import cn.melmera.framework.util.thread.TimeoutHandler;

import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 进程操作工具类。
 * 
 * 
 */
public final class ProcessUtil {
	private static final Logger log = LoggerFactory
			.getLogger(ProcessUtil.class);

	public static final int executeProcess(String cmd, long timeoutMills)
			throws Exception {
		return executeProcess(cmd, null, timeoutMills);
	}

	public static final int executeProcess(String cmd) throws Exception {
		return executeProcess(cmd, null, 0);
	}

	/**
	 * 执行进程并等待进程输出结束返回。任何对进程内、外流的操作由streamHandle完成。
	 * 
	 * @param cmd
	 * @param streamHandle
	 *            进程内、外流读取器
	 * @param timeoutMills
	 *            超时时间（毫秒），0表示不设置超时。
	 * @return
	 * @throws Exception
	 */
	public static final int executeProcess(String cmd,
			final StreamHandler streamHandle, long timeoutMills)
			throws Exception {
		Process proc = null;
		int ret = -1;
		TimeoutHandler timeoutHandler = null;

		try {
			log.trace("准备执行进程，超时={}毫秒，StreamHandler={}，命令={}",
					new Object[] { timeoutMills, streamHandle, cmd });
			// The readers start right after exec so both pipes are drained while waitFor blocks; a
			// process that fills a pipe nobody reads can stall.
			proc = Runtime.getRuntime().exec(cmd);
			_InputStreamReader isReader = new _InputStreamReader(proc
					.getInputStream(), streamHandle);
			isReader.start();
			_ErrorStreamReader esReader = new _ErrorStreamReader(proc
					.getErrorStream(), streamHandle);
			esReader.start();

			if (timeoutMills > 0) {
				timeoutHandler = new TimeoutHandler(timeoutMills,
						new _TimeoutWorks(proc));
				timeoutHandler.workStart();
			}
			long deadline = System.currentTimeMillis() + timeoutMills;

			log.trace("等待进程结束……");
			ret = proc.waitFor();
			// 等待进程输出读取结束，之后才销毁进程、关闭流。设置了超时的，最多等到超时为止：
			// 超时销毁的进程所启动的子进程可能仍占用着输出流
			for (Thread reader : new Thread[] { isReader, esReader }) {
				// Each reader gets only the time left before the deadline. Math.max keeps the wait
				// at 1 or more because join(0) waits forever. Example: timeout 5000 and exit after
				// 3000 ms leaves the readers 2000 ms in all. With no timeout, join(0) waits until
				// each stream ends.
				reader.join(timeoutMills > 0 ? Math.max(1, deadline - System.currentTimeMillis()) : 0);
			}
			log.trace("进程已结束，ExitValue={}", ret);

			// 进程返回则立即取消超时监控
			if (timeoutHandler != null)
				timeoutHandler.workEnd();
		} finally {
			// This runs on success and on exception alike, so a process left running by a failure
			// after exec is still destroyed.
			if (proc != null)
				proc.destroy();
			// Calling workEnd again does nothing extra, since interrupting a thread that has
			// already ended has no effect.
			if (timeoutHandler != null)
				timeoutHandler.workEnd();
		}

		return ret;
	}

	private static abstract class _StreamReader extends Thread {
		private static final Logger _log = LoggerFactory
				.getLogger(_StreamReader.class);
		protected InputStream in;
		protected StreamHandler handler;

		_StreamReader(InputStream in, StreamHandler handler) {
			this.in = in;
			this.handler = handler;
			// As daemon threads, readers blocked on a stream do not keep the JVM alive.
			this.setDaemon(true);
			this.setPriority(Thread.MIN_PRIORITY);
		}

		public void run() {
			InputStreamReader reader = new InputStreamReader(in);

			char[] buf = new char[1024];
			int ret = -1;
			try {
				// Reads until the end of the stream; with a null handler the chunks are still read
				// but dropped.
				while ((ret = reader.read(buf)) > -1) {
					if (handler != null) {
						String str = new String(buf, 0, ret);// FIXME ?编码
						handleString(str);
					}
				}
			} catch (Exception e) {
				// Any exception, including one thrown by the handler, stops reading this stream
				// and is only logged.
				_log.warn("进程数据流读取中发生异常。", e);
			} finally {
				// FIXME 是否应该在finally语句中关闭输入流
				IOUtils.closeQuietly(reader);
				IOUtils.closeQuietly(in);
			}
		}

		abstract void handleString(String str) throws Exception;
	}

	private static class _InputStreamReader extends _StreamReader {

		_InputStreamReader(InputStream in, StreamHandler handler) {
			super(in, handler);
		}

		void handleString(String str) throws Exception {
			handler.inputStreamContentArrived(str);
		}
	}

	private static class _ErrorStreamReader extends _StreamReader {

		_ErrorStreamReader(InputStream in, StreamHandler handler) {
			super(in, handler);
		}

		void handleString(String str) throws Exception {
			handler.errorStreamContentArrived(str);
		}
	}

	/**
	 * 当前提供的超时操作直接销毁外部进程。
	 * 
	 * 
	 */
	private final static class _TimeoutWorks implements Runnable {
		private static final Logger _log = LoggerFactory
				.getLogger(_TimeoutWorks.class);
		Process proc;

		_TimeoutWorks(Process proc) {
			this.proc = proc;
		}

		public void run() {
			if (proc != null) {
				proc.destroy();
				_log.trace("因为超时，已调用了进程的destroy方法。");
			}
		}
	}

	/**
	 * Sample run with no-op handlers and no timeout; it prints the exit code.
	 */
	public static void main(String[] args) {
		try {
			System.out
					.println(executeProcess(
							"sqlldr userid=username/password@dbservice skip=1 "
									+ "control=e:\\datacollector_path\\innerdata\\cdma_ue_info_sqlldr\\1\\CLT_TAIZ_T_SA_TERMINAL_1368779321370.ctl "
									+ "bad=e:\\datacollector_path\\innerdata\\cdma_ue_info_sqlldr\\1\\CLT_TAIZ_T_SA_TERMINAL_1368779321370.bad "
									+ "log=e:\\datacollector_path\\innerdata\\cdma_ue_info_sqlldr\\1\\CLT_TAIZ_T_SA_TERMINAL_1368779321370.log "
									+ "errors=9999999", new StreamHandler() {
								@Override
								public void inputStreamContentArrived(String str) {

								}

								@Override
								public void errorStreamContentArrived(String str) {

								}
							}, 0));
		} catch (Exception e) {
		}
		System.out.println("hhh");
	}
}
