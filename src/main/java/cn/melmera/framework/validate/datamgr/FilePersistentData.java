/*
 * Spills validation records to text files and feeds them back through an in-memory line queue. put
 * appends one delimited line to the current validate_N.txt.temp file. A file is finished by
 * renaming away its .temp suffix, either once it has grown past 10 GB or, when it is the only file
 * in the folder, after a minute without changes. A scan thread registers finished files in
 * fileMap, pool tasks stream each file into the shared line queue, and a cleanup thread deletes a
 * file once all of its lines are queued. get pops one line and parses it back into a
 * ValidateDataPO.
 */
package cn.melmera.framework.validate.datamgr;

import cn.melmera.framework.validate.common.DataQueue;
import cn.melmera.framework.validate.common.FileUtil;
import cn.melmera.framework.validate.common.ThreadPool;
import cn.melmera.framework.validate.common.ValidateConfig;
import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilePersistentData implements PersistentData {
	private static Logger log = LoggerFactory.getLogger(FilePersistentData.class);
	
	private final static int QUEUE_SIZE = 20000;
	/**
	 * Static and shared by every instance: ParseFileThreadHandle tasks add raw lines and get
	 * removes them.
	 */
	private static DataQueue<String> queue = new DataQueue<String>(QUEUE_SIZE);
	/**
	 * Static, so only an instance whose check sees false starts the background threads; later
	 * instances share those threads.
	 */
	private static volatile boolean isStartThread = false;
	/**
	 * String.split reads this as a regex, but neither character is special, so lines split on the
	 * literal pair.
	 */
	private final static String DELIMITER ="!;";
	/**
	 * 10 × 1024³ bytes, checked only before a write, so a file rolls over only once it is already
	 * past this size, by up to one record.
	 */
	private static final long FILE_SIZE=10737418240L;//文件大小小于10GB
	private static final String LINE ="\r\n";
	/**
	 * Static and shared across instances: the last number used in a file name; makeFileName adds
	 * one before building the next name.
	 */
	private static int fileIndex=0;
	/**
	 * Serialises put calls on this instance; tempFileHandle takes it only with tryLock, so its
	 * rename never overlaps a put holding it and is retried on the next 1 s round when busy.
	 */
	private final Lock lock = new ReentrantLock();
	/**
	 * Keeps prepareProcessFile's listing and map check from interleaving with a deletion in
	 * CleanFileMapThread.
	 */
	private final Lock fileLock = new ReentrantLock();
	private String currentPath="";
	
	private static ThreadPool threadPool = new ThreadPool();
	static{
		threadPool.createThreadPool(2);
	}
	/**
	 * Maps each finished file's path to its state: 0 found, 1 handed to the pool, 2 fully queued
	 * and ready to delete. The scan, reader and cleanup threads all change it.
	 */
	private static final Map<String, Integer> fileMap = new ConcurrentHashMap<String, Integer>();
	
	public FilePersistentData(){
		// Every "/bin" or "\bin" folder in the path is removed, e.g. "/app/bin/cache/validate"
		// becomes "/app/cache/validate", while "/app/binary" stays.
		currentPath = ValidateConfig.getCacheFilePath()+File.separator+"validate";
		if(currentPath.contains("/bin")){
			currentPath = currentPath.replaceAll("/bin(?=/|$)", "");
		}
		if(currentPath.contains("\\bin")){
			currentPath = currentPath.replaceAll("\\\\bin(?=\\\\|$)", "");
		}
		start();
		// The result replaces the static fileIndex, which affects every instance, including ones
		// built earlier.
		fileIndex = init();
	}
	/**
	 * 启动数据解析线程
	 */
	private void start(){
		if(!isStartThread){
			// These Runnables are inner instances of this object, so the threads keep using its
			// currentPath and lock.
			new Thread(new ParseFileThread(threadPool),"file parse thread").start();
			new Thread(new CleanFileMapThread(),"CleanFileMapThread").start();
		}
		isStartThread = true;
	}
	
	/**
	 * Returns the highest file number, 0 for an empty folder and 1 when the folder cannot be
	 * listed; makeFileName then adds one, so an empty folder starts at validate_1.
	 */
	private int init(){
		List<Integer> list = new ArrayList<Integer>();
		File[] listFile = getAllFile();
		if(null == listFile){
			return 1;
		}
		for (File file : listFile) {
			if(file.getAbsolutePath().endsWith(".temp")){ 
				//文件可能没有结束，重命名文件
				renameFile(file);
			}
			//获取系统当前文件最大值
			String fileName = file.getName();
			//validate_1.txt
			list.add(Integer.parseInt(fileName.substring(9,fileName.indexOf("."))));
		}
		if(list.isEmpty()){
			return 0;
		}
		// After sorting, the last element is the maximum.
		Collections.sort(list);
		log.debug("初始化文件处理类，目前存在文件最大值为："+list.get(list.size()-1));
		return list.get(list.size()-1);
	}
	@Override
	public boolean put(ValidateDataPO validateDataPO) throws ValidateException {
		// Choosing the file and appending happen under one lock, so concurrent puts on this
		// instance run one at a time; an IOException is wrapped in ValidateException.
		lock.lock();
		try {
			WriteFile.write(getFileName(),validateDataToString(validateDataPO));
		} catch (IOException e){
			throw new ValidateException(e.getMessage(),e);
		}finally{
			lock.unlock();
		}
		return true;
	}

	@Override
	public ValidateDataPO get() throws ValidateException {
		// Returns null when the line queue has nothing; only lines already queued by the reader
		// tasks are seen here, not records still in files.
		return stringToValidateData(queue.poll());
	}
	
	/**
	 * The first .temp file in the listing is the current file; once past FILE_SIZE it is finished
	 * by rename and a new number is taken. Example: fileIndex 3 and no .temp file gives
	 * validate_4.txt.temp and sets fileIndex to 4.
	 */
	private String getFileName(){
		File[] listFile = getAllFile();
		if(null == listFile){
			return makeFileName(fileIndex);
		}
		for (File file : listFile) {
			if(-1 !=file.getName().lastIndexOf(".temp")){
				if((file.length()) > FILE_SIZE){
					renameFile(file);
					return makeFileName(fileIndex);
				}else{
					return file.getAbsolutePath();
				}
			}
		}
		return makeFileName(fileIndex);
	}
	
	private File[] getAllFile(){
		return FileUtil.getAllFile(currentPath);
	}
	
	/**
	 * Advances the shared fileIndex as a side effect, so each call yields a new number.
	 */
	private String makeFileName(int index){
		this.fileIndex = index+1;
		return currentPath+File.separator+"validate_"+fileIndex+".txt.temp";
	}
	
	private void renameFile(File file){
		String  absolutePath = file.getAbsolutePath();
		// Cuts the last five characters, ".temp"; every caller passes a .temp file.
		file.renameTo(new File(absolutePath.substring(0,absolutePath.length()-5)));
	}
	
	/**
	 * 判断缓存中是否有未处理数据
	 * @return isEmpty 是否为空，true为空，否反
	 * @throws ValidateException 
	 */
	public boolean isEmpty() throws ValidateException{
		// Counts only lines already queued; finished files still waiting on disk are not included.
		return queue.isEmpty();
	}
	
	class ParseFileThread implements Runnable{
		/**
		 * A lone .temp file is finished after 60 s without modification.
		 */
		private final static long TEMP_EXIST_TIME=60000;
		private final ThreadPool threadPool;

		public ParseFileThread(ThreadPool threadPool) {
			this.threadPool = threadPool;
		}
		
		@Override
		public void run() {
		    while(true){
		    		try{
		    			File[] files = getAllFile();
		        		// Nothing to parse when the folder cannot be listed or holds only the
		        		// current .temp file; the loop then polls once a second.
		        		if(null == files || (files.length == 1 && files[0].getName().endsWith(".temp"))){
		        			if(null != files){
		        				//临时文件的处理，一分钟后若文件没有数据增加则认定为写完文件
		            			tempFileHandle(files[0]);
		        			}
		        			Thread.sleep(1000);
		        			continue;
		        		}
		        		
		        		prepareProcessFile();
		        		
		        		Iterator<Map.Entry<String, Integer>> tIterator = fileMap.entrySet().iterator();
		        		while(tIterator.hasNext()){
		        			Map.Entry<String, Integer> entry = tIterator.next();
		        			// Only state 0 is submitted, and it is set to 1 right after, so each
		        			// file goes to the pool once; ConcurrentHashMap allows updating
		        			// existing keys during this iteration.
		        			if(entry.getValue() == 0){
		        				threadPool.exceute(new ParseFileThreadHandle(new File(entry.getKey())));
		        				fileMap.put(entry.getKey(), 1);
		        			}
		        		}
		        		
		    		}catch(Exception e){
		    			// Errors are logged and the loop continues; the loop has no exit
		    			// condition.
		    			log.error("解析临时文件线程异常:",e);
		    		}
		    }
		}
		
		/**
		 * Skips .temp files and keys already present, so a rescan never resets a file's state.
		 */
		private void prepareProcessFile(){
			fileLock.lock();
			try{
				File[] files = getAllFile();
				for (File file : files) {
					if(file.getName().endsWith(".temp")){
						continue;
					}
					if(fileMap.containsKey(file.getAbsolutePath())){
						continue;
					}
					fileMap.put(file.getAbsolutePath(),0);
				}
			}finally{
				fileLock.unlock();
			}
		}

		private void tempFileHandle(File file){
			long lastTime = file.lastModified();
			
			// Example: a file last changed 90 s ago passes (now − 60000 > lastModified), while one
			// changed 30 s ago waits for a later round.
			if((System.currentTimeMillis()-TEMP_EXIST_TIME)>lastTime){
				if(lock.tryLock()){//缩短临界值
					try{
						renameFile(file);
					}finally{
						lock.unlock();
					}
				}
			}
		}
	}
	
	/**
	 * Reads the file line by line and queues each line, pausing 100 ms while the queue holds more
	 * than QUEUE_SIZE lines. State 2 is set only after every line is queued. On an exception the
	 * file stays at 1 and is not submitted again.
	 */
	class ParseFileThreadHandle implements Runnable{
		private final File file;
		
		public ParseFileThreadHandle(File file) {
			this.file = file;
		}

		@Override
		public void run(){
			try {
				// 逐行读取，文件可达10GB，不整体读入内存
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String string;
					while ((string = reader.readLine()) != null) {
						while(queue.size()>QUEUE_SIZE){
							Thread.sleep(100);
						}
						queue.add(string);
					}
				} finally {
					reader.close();
				}
				// State 2 hands the file to CleanFileMapThread for deletion.
				fileMap.put(file.getAbsolutePath(),2);
			} catch (Exception e) {
				log.error("异常数据临时文件解析线程异常",e);
			}
		}
	}
	
	/**
	 * Once a second, deletes each state-2 file and drops its key from fileMap.
	 */
	class CleanFileMapThread implements Runnable{

		@Override
		public void run() {
			while(true){
		    	try{
		    		Iterator<String> iterator = fileMap.keySet().iterator();
		    		while(iterator.hasNext()){
		    			String key = iterator.next();
		    			// Keys are removed only by this thread, so a key taken from the iterator
		    			// is still present here.
		    			int value = fileMap.get(key);
		    			if(value == 2){
		    				deleteFile(key);
		    				iterator.remove();
		    			}
		    		}
		    		Thread.sleep(1000);
		    	}catch(Exception e){
		    		log.error("异常数据临时文件解析线程异常",e);
		    	}
		    }
		}
		
		private void deleteFile(String fileName){
			fileLock.lock();
			try{
				log.debug("开始删除文件:"+fileName);
				new File(fileName).delete();
			}finally{
				fileLock.unlock();
			}
		}
	}
	

	/**
	 * One record per line: 16 fields joined by "!;", ending in CRLF. Field 9 is the write time,
	 * not a record value, and is read back as createdTime. Field order must match the indexes in
	 * stringToValidateData. Null values are written as the text "null" and read back as null.
	 */
	private String validateDataToString(ValidateDataPO validateData){
		StringBuffer sb = new StringBuffer();
		sb.append(validateData.getAppID()).append(DELIMITER);
		sb.append(validateData.getDataType()).append(DELIMITER);
		sb.append(validateData.getValidateObj()).append(DELIMITER);
		sb.append(validateData.getFiledName()).append(DELIMITER);
		sb.append(validateData.getFiledValue()).append(DELIMITER);
		sb.append(validateData.getRuleID()).append(DELIMITER);
		sb.append(validateData.getNeSysID()).append(DELIMITER);
		sb.append(validateData.getNeLevel()).append(DELIMITER);
		sb.append(ValidateDataUtil.getDateString(validateData.getDataTime())).append(DELIMITER);
		sb.append(ValidateDataUtil.getDateString(new Date())).append(DELIMITER);
		sb.append(validateData.isEnd()?"true":"false").append(DELIMITER);
		sb.append(validateData.getPrintType()).append(DELIMITER);
		sb.append(validateData.getProvinceId()).append(DELIMITER);
		sb.append(validateData.getVendorId()).append(DELIMITER);
		sb.append(validateData.getCityId()).append(DELIMITER);
		sb.append(validateData.isValidate()?"true":"false").append(LINE);
		
		return sb.toString();
	}
	
	/**
	 * Maps fields by position, e.g. values[5] to ruleID and values[9] to createdTime; fields 12 to
	 * 14 become 0 when empty, booleans match "true" ignoring case, and non-numeric text in a
	 * numeric field throws NumberFormatException.
	 */
	private ValidateDataPO stringToValidateData(String value) throws ValidateException{
		// An empty line or null gives null.
		if("".equalsIgnoreCase(value) || null == value){
			return null;
		}
		// split drops trailing empty strings, but the last field is always "true" or "false", so a
		// line from validateDataToString keeps all 16 slots.
		String []values = value.split(DELIMITER);
		ValidateDataPO validateDataPO = new ValidateDataPO();
		validateDataPO.setAppID(Integer.parseInt(values[0]));
		validateDataPO.setDataType(Integer.parseInt(values[1]));
		validateDataPO.setValidateObj(textOrNull(values[2]));
		validateDataPO.setFiledName(textOrNull(values[3]));
		validateDataPO.setFiledValue(textOrNull(values[4]));
		validateDataPO.setRuleID(Integer.parseInt(values[5]));
		validateDataPO.setNeSysID(textOrNull(values[6]));
		validateDataPO.setNeLevel(textOrNull(values[7]));
		validateDataPO.setDataTime(ValidateDataUtil.stringToDate(values[8]));
		validateDataPO.setCreatedTime(ValidateDataUtil.stringToDate(values[9]));
		validateDataPO.setEnd("true".equalsIgnoreCase(values[10]));
		validateDataPO.setPrintType(Integer.parseInt(values[11]));
		validateDataPO.setProvinceId(null != values[12] && !"".equalsIgnoreCase(values[12])?Integer.valueOf(values[12]):0);
		validateDataPO.setVendorId(null != values[13] && !"".equalsIgnoreCase(values[13])?Integer.valueOf(values[13]):0);
		validateDataPO.setCityId(null != values[14] && !"".equalsIgnoreCase(values[14])?Integer.valueOf(values[14]):0);
		validateDataPO.setValidate("true".equalsIgnoreCase(values[15]));
		log.debug("从文件队列获取到数据:"+validateDataPO.toString());
		return validateDataPO;
	}
	
	/**
	 * 写入时null记为文本"null"，读回时还原为null
	 */
	private static String textOrNull(String value){
		return "null".equals(value) ? null : value;
	}
	
	//功能描述：文件写入实现类
	static class WriteFile {
		
	    /**
	     * @param fileName 文件路径
	     * @param context 需要写入的内容
	     */
	    public static void write(String fileName,String context) throws IOException {  
	        // Opens in append mode on every call and closes after flushing. mkdirs creates the
	        // parent and any missing ancestors.
	        FileWriter fw = null;
	        try {
	        	File file = new File(fileName);
	        	if(!file.getParentFile().exists()){
	        		file.getParentFile().mkdirs();
	        	}
	        	if(!file.exists()){
	        		file.createNewFile();
	        	}
	        	fw = new FileWriter(fileName, true);
				fw.write(context);
				fw.flush();
	        }finally{
	        	if(null != fw){
	        		fw.close();
	        	}
	        }
	        
	    } 
	    
	    /**
	     * Loads every line of the file into a list in order, holding the whole file in memory, and
	     * closes the reader in finally.
	     */
	    public static List<String> reader(String fileName) throws IOException{
	    	List<String> list = new ArrayList<String>();
	    	File file = new File(fileName);
	    	BufferedReader reader = null;
	    	try {
	            reader = new BufferedReader(new FileReader(file));
	            String tempString = null;
	            while ((tempString = reader.readLine()) != null) {
	            	list.add(tempString);
	            }
	        } finally {
	            if (reader != null) {
	                reader.close();
	            }
	        }
	    	return list;
	    }
	}
}
