/*
 * Moves validation records from DataManagerService into the database in two stages once start is
 * called. A generator thread gathers batches of up to 800 records, turns each batch into groups of
 * SQL strings and adds them to a 500-slot queue, spilling to the sqlfile disk cache when the queue
 * refuses. A writer thread feeds queued batches, or cached ones once the queue is empty, to
 * DBDataProcessHandle tasks on the pool. Batches the pool rejects are written to the same disk
 * cache, so the generator, the writer and the rejection handler all share it.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.DataQueue;
import cn.melmera.framework.validate.common.NewThreadPool;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;
import cn.melmera.framework.validate.validate.DataProcess;
import cn.melmera.framework.validate.validate.DataProcessHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StorageManager {
	private static Logger log = LoggerFactory.getLogger(StorageManager.class);
	private static volatile boolean isStartThread = false;
	private static NewThreadPool threadPool = new NewThreadPool();
	/**
	 * Static initialisers run in text order, so this instance and threadPool exist before the
	 * static block needs them; the rejection handler is an inner class and takes this instance as
	 * its outer object.
	 */
	private static StorageManager dbprocessManager = new StorageManager();
	private final static int QUEUE_MAX_SIZE = 500;
	/**
	 * Stays null until start creates it, which happens before either thread that uses it is
	 * launched.
	 */
	private static DataQueue<List<List<String>>> queue;
	private FileDiskCache sqlFileDiskCache = new FileDiskCache("sqlfile","s");//文件本地化
	
	static{
		ValidateRejectedExecutionHandle handle = dbprocessManager.new ValidateRejectedExecutionHandle();
		threadPool.createThreadPool(8,100,handle);
	}
	
	private StorageManager(){};
	
	public static StorageManager getInstance(){
		return dbprocessManager;
	}
	
	/**
	 * 启动数据解析线程
	 */
	public synchronized void start(){
		// Inside a synchronized method, so only the first call creates the queue and starts the
		// two threads.
		if(!isStartThread){
			queue  = new DataQueue<List<List<String>>>(QUEUE_MAX_SIZE);
			new Thread(new WriteDBProcess(queue, threadPool),"db process thread").start();
			new Thread(new GenerateSqlThread(),"gererate sql thread").start();
		}
		isStartThread = true;
	}
	
	DataManagerService dataManagerService = new DataManagerServiceImpl();
	
	class GenerateSqlThread implements Runnable {
		private final static int BATCHNUM=800;
		
		public void run() {
			while (true) {
				try {
					// Waits 100 ms at a time while the source is empty, so a batch is gathered
					// only when data is waiting.
					if(dataManagerService.isQueueEmpty()){
						Thread.sleep(100);
						continue;
					}
					List<ValidateDataPO> listData = getValidateDataPOs();
					
					if (!listData.isEmpty()) {
						List<List<String>> datas = dataManagerService.gererateSql(listData);
						// A return of -1 means the queue refused the batch, which then goes to the
						// disk cache instead.
						if(-1 == queue.add(datas)){
							sqlFileDiskCache.serializationFile(datas);
						}
					}
				} catch (Exception e) {
					log.error("数据处理线程线程异常！", e);
				}
			}
		}
		
		/**
		 * Makes BATCHNUM attempts; a miss gets one retry after 1 ms and is then skipped, so a
		 * batch can be smaller than 800 or empty. Example: if the source runs dry after 300
		 * records, the other 500 attempts cost about 500 ms of waits and 300 records return.
		 */
		private List<ValidateDataPO> getValidateDataPOs() throws ValidateException{
			List<ValidateDataPO> listData = new ArrayList<ValidateDataPO>();
			for (int i = 0; i < BATCHNUM; i++) {
				try {
					ValidateDataPO data = dataManagerService.getValidateDataFromQueue();
					if (null == data) {
						Thread.sleep(1);
						data = dataManagerService.getValidateDataFromQueue();
						if (null == data) {
							continue;
						}
					}
					listData.add(data);
				} catch (InterruptedException e) {
					throw new ValidateException(e);
				}
			}
			return listData;
		}
		
		
	}
	
	class WriteDBProcess extends DataProcess{

		public WriteDBProcess(DataQueue<List<List<String>>> queue, NewThreadPool threadPool) {
			super(queue, threadPool);
		}
		
		@Override
		protected void exceute() throws ValidateException{
			// While the pool reports full, this round only waits 1 ms and returns without calling
			// super.exceute.
			if(threadPool.isTaskFull()){
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					throw new ValidateException(e);
				}
				return;
			}
			super.exceute();
		}
		
		@Override
		protected Object getData(DataQueue<?> queue) throws ValidateException{
			if(queue.isEmpty()){
				// Disk batches are read only when the queue is empty, so queued batches go first.
				return sqlFileDiskCache.unSerializationFile();
			}else{
				return queue.poll();
			}
		}

		@Override
		protected DataProcessHandle createHandle() {
			return new DBDataProcessHandle();
		}

		@Override
		protected boolean isSleep(DataQueue<?> queue) throws ValidateException {
			// Idle only when both the queue and the disk cache are empty.
			return queue.isEmpty() && sqlFileDiskCache.isEmpty();
		}
	}
	
	class DBDataProcessHandle implements DataProcessHandle{
		private List<List<String>> validateDataPOs = new ArrayList<List<String>>();
		@Override
		public void run() {
			try {
				DataManagerService dataManager = new DataManagerServiceImpl();
				if(null != validateDataPOs && !validateDataPOs.isEmpty()){
					for (List<String> list : validateDataPOs) {
						// 一组失败不影响其余各组入库
						try {
							dataManager.saveDBBySqls(list);
						}catch(Exception e){
							log.error("数据库入库线程异常", e);
						}
					}
				}
			}catch(Exception e){
				log.error("数据库入库线程异常", e);
			}
		}

		@Override
		public void setData(Object obj) {
			@SuppressWarnings("unchecked")
			List<List<String>> lists = (List<List<String>>)obj;
			for (List<String> list : lists) {
				// Copies each inner list so the handle holds its own lists, apart from the
				// caller's.
				List<String> copy = new ArrayList<String>();
				for (String string : list) {
					copy.add(string);
				}
				validateDataPOs.add(copy);
			}
		}
		
		public List<List<String>> getValidateDataPOs(){
			return validateDataPOs;
		}
	}
	
	class ValidateRejectedExecutionHandle implements RejectedExecutionHandler{

		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			log.error("任务队列满，开始进行策略处理");
			// The cast requires every task submitted to this pool to be a DBDataProcessHandle.
			DBDataProcessHandle handle = (DBDataProcessHandle)r;
			List<List<String>> datas = handle.getValidateDataPOs();
			try{
				if(null == datas){
					return ;
				}
				if(!datas.isEmpty()){
					log.error("任务队列满，开始序列化文件");
					// The rejected batch is saved to disk, and WriteDBProcess reads it back once
					// its queue is empty.
					sqlFileDiskCache.serializationFile(datas);
				}
			}catch(ValidateException e){
				log.error("数据库入库线程异常", e);
			}
		}
	}
}
