/*
 * Buffers validation records in two in-memory queues that spill over to disk, and runs each record
 * through ValidateDataProcess one at a time. addData turns each ValidateData into a delimited
 * string and puts it on queue, or writes it to the temp disk cache when queue lacks room.
 * DataProcessThread moves records into secondQueue in batches of up to 1000, taking them from
 * queue or, when queue is empty, from the temp cache and then the validate cache. When secondQueue
 * is too full, it spills the batch to the validate cache instead. AsyncValidateDataProcess polls
 * secondQueue, parses each string back and gives it to ValidateDataProcessHandle, which validates
 * a copy under a shared lock. Both threads start in the constructor that builds the static
 * singleton, so initializing the class starts processing.
 */
package cn.melmera.framework.validate.validate;

import cn.melmera.framework.validate.common.DataQueue;
import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.common.ValidateLog;
import cn.melmera.framework.validate.datamgr.FileDiskCache;
import cn.melmera.framework.validate.mode.ValidateData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 话单核查流程
 * 
 */
public class AsyncValidateManager {
	private static Logger log = LoggerFactory.getLogger(AsyncValidateManager.class);
	/**
	 * 是否启动处理线程
	 */
	private static volatile boolean isStartThread = false;
	
	/**
	 * Entry queue with capacity 200000, filled by addData and drained in batches by
	 * DataProcessThread.
	 */
	private static DataQueue<String> queue;
	
	/**
	 * Built during static initialization; its constructor assigns queue and secondQueue and starts
	 * both threads.
	 */
	private static AsyncValidateManager validateProcessManager = new AsyncValidateManager();
	
	private final ValidateLog validateLog = new ValidateLog();
	
	/**
	 * Holds batches that could not go to secondQueue; DataProcessThread reloads from it, and
	 * AsyncValidateDataProcess stays awake while it holds data.
	 */
	private FileDiskCache validateFileDiskCache = new FileDiskCache("validate", "v");
	
	/**
	 * Holds records that addData could not fit into queue; it is drained before
	 * validateFileDiskCache.
	 */
	private FileDiskCache tempFileDiskCache = new FileDiskCache("temp", "t");

	/**
	 * Capacity of secondQueue and the ceiling used in every room check for it.
	 */
	private static final int QUEUE_MAX_SIZE = 30000;
	
	private static DataQueue<String> secondQueue;
	
	/**
	 * Static, so validations run one at a time across all handles.
	 */
	private static Lock lock = new ReentrantLock();

	private AsyncValidateManager() {
		if (!isStartThread) {
			queue = new DataQueue<String>(200000);
			secondQueue = new DataQueue<String>(QUEUE_MAX_SIZE);
			new Thread(new AsyncValidateDataProcess(secondQueue),
					"validate data process thread").start();
			new Thread(new DataProcessThread(), "data process thread").start();
		}
	}
	
	public static AsyncValidateManager getInstance() {
		return validateProcessManager;
	}

	/**
	 * Returns 0 when the record went to disk, otherwise whatever queue.add reports.
	 */
	public int addData(ValidateData data) throws ValidateException {
		String record = ValidateDataFormat.validateDataToString(data);
		// A record that does not fit is written to the temp disk cache instead of blocking the
		// caller.
		if (queue.isQueueFull(1)) {
			List<String> list = new ArrayList<String>();
			list.add(record);
			tempFileDiskCache.serializationFile(list);
			return 0;
		}
		return queue.add(record);
	}

	public int addData(List<ValidateData> datas) throws ValidateException {
		List<String> lists = new ArrayList<String>();
		for (ValidateData validateData : datas) {
			lists.add(ValidateDataFormat.validateDataToString(validateData));
		}
		// The whole list goes to one place, either all into queue or all to disk, so a call never
		// splits it.
		if (queue.isQueueFull(lists.size())) {
			tempFileDiskCache.serializationFile(lists);
			return 0;
		}
		return queue.add(lists);
	}

	public DataQueue<String> getQueue(){
		return queue;
	}
	
	class DataProcessThread implements Runnable {
		private static final int BATCHNUM = 1000;

		@Override
		public void run() {
			while (true) {
				try {
					// With queue empty, each pass loads at most one result of unSerializationFile
					// into secondQueue, temp cache first, and then loops.
					if (queue.isEmpty()) {// 先从磁盘加载
						if (tempFileDiskCache.isEmpty()) {
							if (validateFileDiskCache.isEmpty()) {// 队列和缓存队列均为空时休眠
								// Nothing is waiting anywhere, so pause rather than spin.
								Thread.sleep(100);
								continue;
							} else {
								// The room test uses '<' here: with size 29000, 29000 + 1000 =
								// 30000 is not loaded, though the batch step below would accept
								// it.
								if (secondQueue.size() + BATCHNUM < QUEUE_MAX_SIZE) {
									List<String> list = validateFileDiskCache
											.unSerializationFile();
									if (null != list && !list.isEmpty()) {
										secondQueue.add(list);
									}
								}
								continue;
							}
						} else {
							if (secondQueue.size() + BATCHNUM >= QUEUE_MAX_SIZE) {
								continue;
							} else {
								List<String> list = tempFileDiskCache
										.unSerializationFile();
								if (null != list && !list.isEmpty()) {
									secondQueue.add(list);
								}
							}
							continue;
						}
					}

					List<Boolean> endMarks = new ArrayList<Boolean>();
					// endMarks gets one entry per record ending in isend=1, so a non-empty list
					// means the batch carries an end record.
					List<String> listData = getValidateData(endMarks);

					if (!listData.isEmpty()) {
						// A batch with an end record goes to secondQueue only when
						// validateFileDiskCache is empty; otherwise it is appended to that cache,
						// so it is not handed on while earlier spilled records still wait there.
						// Any batch also goes to disk when secondQueue lacks room for 1000 more.
						if ((secondQueue.size() + BATCHNUM <= QUEUE_MAX_SIZE)
								&& (endMarks.isEmpty() || validateFileDiskCache.isEmpty())) {
							secondQueue.add(listData);
						} else {
							validateFileDiskCache.serializationFile(listData);
						}
					}
				} catch (Exception e) {
					log.error("数据处理线程线程异常！", e);
				}
			}
		}
		
		/**
		 * 拿出数据
		 * @param endMarks
		 * @return
		 * @throws ValidateException
		 */
		private List<String> getValidateData(List<Boolean> endMarks) throws ValidateException {
			List<String> listData = new ArrayList<String>();
			// An empty poll is retried once after 1 ms and then skipped, so the list may hold
			// fewer than BATCHNUM records, even none.
			for (int i = 0; i < BATCHNUM; i++) {
				try {
					String data = queue.poll();
					if (null == data) {
						Thread.sleep(1);
						data = queue.poll();
						if (null == data) {
							continue;
						}
					}
					// Relies on the trailing marker written by validateDataToString.
					if (data.trim().endsWith("isend=1")) {
						endMarks.add(true);
					}
					listData.add(data);
				} catch (InterruptedException e) {
					throw new ValidateException(e);
				}
			}
			
			return listData;

		}

	}

	class AsyncValidateDataProcess extends DataProcess {
		
		/**
		 * No thread pool is passed to super, so DataProcess runs each handle on this thread, one
		 * record at a time.
		 */
		public AsyncValidateDataProcess(DataQueue<?> queue) {
			super(queue);
		}
		
		@Override
		protected Object getData(DataQueue<?> queue) throws ValidateException {
			// Returns null on an empty queue; the handle then gets null and returns at once. This
			// happens when isSleep is false only because validateFileDiskCache holds data.
			String validateData = (String) queue.poll();
			if (null == validateData) {
				return null;
			}
			return ValidateDataFormat.stringToValidateData(validateData);
		}
		
		@Override
		protected void exceute() throws ValidateException {
			super.exceute();
		}
		
		@Override
		protected DataProcessHandle createHandle() {
			return new ValidateDataProcessHandle();
		}
		
		@Override
		protected boolean isSleep(DataQueue<?> queue)
				throws ValidateException {
			// Stays awake while validateFileDiskCache has data, even if secondQueue is empty.
			return queue.isEmpty() && validateFileDiskCache.isEmpty();
		}
		
	}

	class ValidateDataProcessHandle implements DataProcessHandle {
		
		private ValidateData data;
		
		@Override
		public void run() {
			try {
				if (null == data) {
					return;
				}
				validate(data);
			} catch (Exception e) {
				// A failure is logged only when validateLog.isPrint() is true and is otherwise
				// dropped; processing continues either way.
				if (validateLog.isPrint()) {
					log.error("数据核查发生异常！数据是:" + data.toString(), e);
				}
			}
		}
		
		private void validate(ValidateData data) throws Exception {
			lock.lock();
			try {
				// A new ValidateDataProcess is made for each record, inside the lock.
				ValidateDataProcess validateDataProcess = new ValidateDataProcess();
				validateDataProcess.validate(getValidateData(data));
			} finally {
				lock.unlock();
			}
		}
		
		/**
		 * Copies the same set of fields that the string format carries.
		 */
		private ValidateData getValidateData(ValidateData data) {
			ValidateData validateData = new ValidateData();
			validateData.setAppID(data.getAppID());
			validateData.setCityId(data.getCityId());
			validateData.setDataTime(data.getDataTime());
			validateData.setDataType(data.getDataType());
			validateData.setEnd(data.isEnd());
			validateData.setFiledValues(data.getFiledValues());
			validateData.setFileTime(data.getFileTime());
			validateData.setNeLevel(data.getNeLevel());
			validateData.setNeSysID(data.getNeSysID());
			validateData.setProvinceId(data.getProvinceId());
			validateData.setValidateObj(data.getValidateObj());
			validateData.setVendorId(data.getVendorId());
			return validateData;
		}
		
		@Override
		public void setData(Object data) {
			this.data = (ValidateData) data;
		}
		
	}
	
	/**
	 * 数据转换格式
	 */
	static class ValidateDataFormat {
		/**
		 * String.split reads these as regular expressions and they hold no special characters. No
		 * key or value may contain "!;", "@#" or ":;", and no field entry may contain "isend=", or
		 * parsing misreads the record.
		 */
		private static final String SPLIT="!;";
		private static final String HEADER_SPLIT="@#";
		private static final String KEY_VALUE_SPLIT=":;";
		/**
		 * For example, appID 1, validateObj test.txt, dataType 1, neSysID 3333, neLevel 1, end
		 * false and field 地址=sz give
		 * 1!;test.txt!;1!;3333!;1!;D!;F!;false!;P!;C!;V@#地址:;sz!;isend=0. Here D and F are the
		 * getDateString results and P, C and V the province, city and vendor ids.
		 */
		public static String validateDataToString(ValidateData data){
			StringBuilder sb = new StringBuilder();
			sb.append(data.getAppID())
            .append(SPLIT).append(data.getValidateObj())
            .append(SPLIT).append(data.getDataType())
            .append(SPLIT).append(data.getNeSysID())
            .append(SPLIT).append(data.getNeLevel())
            .append(SPLIT).append(ValidateDataUtil.getDateString(data.getDataTime()))
            .append(SPLIT).append(ValidateDataUtil.getDateString(data.getFileTime()))
            .append(SPLIT).append(data.isEnd())
            .append(SPLIT).append(data.getProvinceId())//省份id 8
            .append(SPLIT).append(data.getCityId())
            .append(SPLIT).append(data.getVendorId()) //厂家ID 10
            .append(HEADER_SPLIT);
            Map<String,Object> map = data.getFiledValues();
            // getFiledValues must not be null; Date values are formatted with getDateString, and
            // null values are written as empty text.
            for (Map.Entry<String, Object> entry : map.entrySet()) {
				Object obj = entry.getValue();
				if (obj instanceof Date) {
					obj = ValidateDataUtil.getDateString((Date) obj);
				}
				if(null == obj) {
					obj = "";
				}
				sb.append(entry.getKey()).append(KEY_VALUE_SPLIT).append(obj).append(SPLIT);
			}
            // Repeats the end flag as a trailing marker, which DataProcessThread tests for
            // isend=1.
            sb.append("isend=").append(data.isEnd() ? 1 : 0);
            return sb.toString();
		}
		
		/**
		 * Reverses validateDataToString using fixed header positions 0 to 10; every field value
		 * comes back as a String, a Date as its formatted text.
		 */
		public static ValidateData stringToValidateData(String data) throws ValidateException{
			ValidateData validateData = new ValidateData();
			String [] parts = data.split(HEADER_SPLIT);
			String [] headerValues = parts[0].split(SPLIT);
			validateData.setAppID(Integer.parseInt(headerValues[0]));
			validateData.setValidateObj(headerValues[1]);
			validateData.setDataType(Integer.parseInt(headerValues[2]));
			validateData.setNeSysID(headerValues[3]);
			validateData.setNeLevel(headerValues[4]);
			validateData.setDataTime(ValidateDataUtil.stringToDate(headerValues[5]));
			validateData.setFileTime(ValidateDataUtil.stringToDate(headerValues[6]));
			// The end flag comes from header position 7, matching "true" in any case; anything
			// else gives false.
			validateData.setEnd("true".equalsIgnoreCase(headerValues[7]));
			validateData.setProvinceId(Integer.parseInt(headerValues[8]));
			validateData.setCityId(Integer.parseInt(headerValues[9]));
			validateData.setVendorId(Integer.parseInt(headerValues[10]));
			String [] fieldEntries = parts[1].split(SPLIT);
			Map<String,Object> map = new HashMap<String, Object>();
			for (String string : fieldEntries) {
				// Skips the trailing marker, and with it any entry that contains isend=.
				if (!string.contains("isend=") ) {
					String [] keyValue = string.split(KEY_VALUE_SPLIT);
					// String.split drops trailing empty strings, so a null or empty value written
					// as "key:;" yields one element and is stored as empty text. A value
					// containing ":;" keeps only its part before it.
					if (keyValue.length == 1) {
						map.put(keyValue[0], "");
					} else {
						map.put(keyValue[0], keyValue[1]);
					}
					
				}
				
			}
			validateData.setFiledValues(map);
			return validateData;
		}
	}

	

}
