/*
 * Validates one incoming record against the rules set for its fields and queues each outcome as a
 * ValidateDataPO through DataManagerService. validate first replaces the field values with escaped
 * ones. It then either runs end-of-file handling or collects the matching rules and checks them.
 * Checking runs rule by rule on the calling thread or, when ValidateConfig enables it, splits the
 * rule list across one static pool of eight workers shared by all instances, waits on a latch and
 * rethrows a worker's ValidateException. Each rule's pass or fail result, together with its print
 * type, decides whether a record is queued and how it is printed.
 */
package cn.melmera.framework.validate.validate;

import cn.melmera.framework.validate.FileEndProcess;
import cn.melmera.framework.validate.FileEndProcessAdapater;
import cn.melmera.framework.validate.common.PrintDBType;
import cn.melmera.framework.validate.common.ThreadPool;
import cn.melmera.framework.validate.common.ValidateConfig;
import cn.melmera.framework.validate.common.ValidateDataUtil;
import cn.melmera.framework.validate.common.ValidateException;
import cn.melmera.framework.validate.datamgr.DataManagerService;
import cn.melmera.framework.validate.datamgr.DataManagerServiceImpl;
import cn.melmera.framework.validate.mode.RulePO;
import cn.melmera.framework.validate.mode.ValidateData;
import cn.melmera.framework.validate.mode.ValidateDataPO;
import cn.melmera.framework.validate.rule.EscapeChars;
import cn.melmera.framework.validate.rule.Rule;
import cn.melmera.framework.validate.rule.RuleManager;
import cn.melmera.framework.validate.rule.SimpleEscapeChars;
import cn.melmera.framework.validate.rule.filter.AbstractFilter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 校验服务，使用统一的校验接口{{@link #validate(ValidateData)}
 * @see {@link ValidateData} {@link Rule}
 */
public class ValidateDataProcess {

	private static Logger log = LoggerFactory.getLogger(ValidateDataProcess.class);
	/**指向那些需要被转义的字段，ValidateData中包含的filedValues*/
	private EscapeChars escapeChars = new SimpleEscapeChars();
	/**
	 * Each instance has its own MultiThreadCheck, but its pool and thread count are static, so
	 * every instance submits to the same eight threads.
	 */
	private MultiThreadCheck multiThreadCheck = new MultiThreadCheck();

	/**
	 * Replaces the default SimpleEscapeChars; the escaper runs at the start of every validate
	 * call, before rules are looked up by field name.
	 */
	public void setEscapeChars(EscapeChars escapeChars) {
		this.escapeChars = escapeChars;
	}

	/**
	 * Null input is ignored. The record's field map is replaced in place by its escaped form
	 * first, so end markers and normal records both see escaped values.
	 */
	public void validate(ValidateData data) throws ValidateException{
		if (null == data) return;
		data = escapeChars(data); // 字符转换
		if (data.isEnd()) { // 文件处理结束时进行特殊处理
			processFileEnd(data);
			return;
		}
		check(data);
	}

	private void check(ValidateData data) throws ValidateException {
		List<RulePO> listRules = findAllRule(data);	// 获取所有需要校验的规则
		// Both branches end in check(RulePO, ValidateData) for each rule; the flag only chooses
		// whether that runs on this thread or on the shared pool.
		if (ValidateConfig.isMultCheck()) {
			multiThreadCheck.checkData(listRules, data);
		} else {
			this.singleThreadCheck(listRules, data);
		}
	}

	/**校验数据文件最后的处理*/
	private void processFileEnd(ValidateData data) throws ValidateException {
		// Every matching rule queues one record with isValidate false, so it goes to the detail
		// table; rules whose handler implements FileEndProcess first have their rule text and the
		// record passed to it.
		List<RulePO> listRules = findAllRule(data);
		DataManagerService dataManagerService = new DataManagerServiceImpl();
		for (RulePO rulePO : listRules) {
			Rule rule = RuleManager.getRuleHandle(rulePO);
			if (rule instanceof FileEndProcess) {
				FileEndProcessAdapater.getInstace((FileEndProcess) rule).process(rulePO.getRule(), data);
			}
			dataManagerService.saveQueue(this.getValidateDataPO(data, rulePO, false));
		}
	}

	private void singleThreadCheck(List<RulePO> listRules, ValidateData data) throws ValidateException {
		for (RulePO rulePO : listRules) {
			check(rulePO, data);
		}
	}
	
	private void check(RulePO rulePOs, ValidateData data) throws ValidateException{
		DataManagerService dataManagerService = new DataManagerServiceImpl();
		RulePO rulePO = null;
		try {
			// The handler is looked up from this copy, and the rule text is read into a local
			// string, so the compareTime rewrite below leaves the stored rule unchanged.
			rulePO = rulePOs.clone();
		} catch (CloneNotSupportedException e) {
			throw new ValidateException("克隆规则失败！",e);
		}
		String tempRule = rulePO.getRule();
		// A true result from the filter skips the rule entirely: nothing is checked and nothing is
		// queued.
		if (AbstractFilter.filterRule(tempRule, data.getFiledValues())) {
			return;
		}
		// 时间比较类条件在此处替换为恒真表达式，跳过校验
		if(tempRule.contains("compareTime")){
			tempRule = tempRule.replace(ValidateDataUtil.getDataTimeEl(tempRule), "0==0");
		}
		Rule rule = RuleManager.getRuleHandle(rulePO);
		// On failure, a record flagged as an error is queued unless the print type is the temp
		// table. On success, the result-table type queues nothing, the temp-table type queues an
		// error-flagged record that keeps its print type, and any other type queues an unflagged
		// record that goes to the detail table.
		if(!rule.check(tempRule, data)) {
			if (rulePO.getPrintType() != PrintDBType.TEMP_TALBE.getValue()) { // 临时表除外
				dataManagerService.saveQueue(this.getValidateDataPO(data, rulePO, true));
			}
		} else if (rulePO.getPrintType() != PrintDBType.RESULT_TABLE.getValue()) { // 校验通过时，输出的是校验结果 || 比较时间需要进行存校验结果
			if (rulePO.getPrintType() == PrintDBType.TEMP_TALBE.getValue()) { // 临时表存为校验错误数据
				dataManagerService.saveQueue(this.getValidateDataPO(data, rulePO, true));
			} else {
				dataManagerService.saveQueue(this.getValidateDataPO(data, rulePO, false));
			}
		}
	}

	/**
	 * Mutates the given record and returns that same object.
	 */
	private ValidateData escapeChars(ValidateData data) {
		data.setFiledValues(this.escapeChars.escapeFiled(data.getFiledValues()));
		return data;
	}

	/**
	 * Collects rules in two passes. The first looks up, for each trimmed field name, the rules
	 * registered under the app ID, data type and name, skipping null or empty results. The second
	 * appends the rules RuleManager matches against the whole field map. Nothing is deduplicated
	 * here.
	 */
	private List<RulePO> findAllRule(ValidateData data) throws ValidateException {
		List<RulePO> listRule = new ArrayList<RulePO>();
		for (Map.Entry<String, Object> entry : data.getFiledValues().entrySet()) {
			List<RulePO> rule = RuleManager.getRuleByKey(data.getAppID(), data.getDataType(), entry.getKey().trim());
			if (null != rule && !rule.isEmpty()) {
				listRule.addAll(rule);
			}
		}
		listRule.addAll(RuleManager.getMutilFiledRule(data.getAppID(), data.getDataType(), data.getFiledValues()));
		return listRule;
	}

	/**
	 * Copies the record's identifying and location fields, stamps the current time, and stores the
	 * rule's field name and ID. isValidate true keeps the rule's print type; false forces the
	 * detail table, which is how passing results and end-of-file records are routed.
	 */
	private ValidateDataPO getValidateDataPO(ValidateData validateData, RulePO rulePO, boolean isValidate) {
		ValidateDataPO validateDataPO = new ValidateDataPO();
		validateDataPO.setAppID(validateData.getAppID());
		validateDataPO.setCreatedTime(new Date());
		validateDataPO.setDataTime(validateData.getDataTime());
		validateDataPO.setDataType(validateData.getDataType());
		validateDataPO.setFiledName(rulePO.getFiledName());
		validateDataPO.setRuleID(rulePO.getRuleID());
		// With no field map, the stored value is an empty string.
		if (null != validateData.getFiledValues()) {
			validateDataPO.setFiledValue(this.getFiledValue(validateData, rulePO.getFiledName()));
		} else {
			validateDataPO.setFiledValue("");
		}
		validateDataPO.setNeLevel(validateData.getNeLevel());
		validateDataPO.setNeSysID(validateData.getNeSysID());
		validateDataPO.setValidateObj(validateData.getValidateObj());
		validateDataPO.setValidate(isValidate);
		validateDataPO.setProvinceId(validateData.getProvinceId());
		validateDataPO.setCityId(validateData.getCityId());
		validateDataPO.setVendorId(validateData.getVendorId());
		validateDataPO.setEnd(validateData.isEnd());
		validateDataPO.setFileTime(validateData.getFileTime());
		if (isValidate) { // 设置打印错误表或正确表
			validateDataPO.setPrintType(rulePO.getPrintType());
		} else {
			validateDataPO.setPrintType(PrintDBType.DETAIL_TALBE.getValue());
		}
		return validateDataPO;
	}

	/**通过filedName获取FiledValue*/
	private String getFiledValue(ValidateData validateData, String filedName) {
		// A comma means a multi-field rule: values are joined in name order with commas, and
		// string concatenation turns a missing value into the text null. For example, names a,b
		// with only a=1 give 1,null.
		if (filedName.contains(",")) { // 有些校验是基于多个字段的
			String[] filedNameInfos = filedName.split(",");
			String values = "";
			for (int i = 0; i < filedNameInfos.length; i++) {
				if (i == filedNameInfos.length - 1) {
					values += validateData.getFiledValues().get(filedNameInfos[i]);
				} else {
					values += (validateData.getFiledValues().get(filedNameInfos[i]) + ",");
				}
			}
			return values;
		} else {
			return getValueByFiledName(validateData, filedName);
		}
	}

	/**基于单个字段获取filedValue*/
	private String getValueByFiledName(ValidateData validateData, String filedName) {
		Object value = validateData.getFiledValues().get(filedName);
		// A missing or null single value becomes an empty string, unlike the multi-field join
		// above.
		return null==value ? "" : String.valueOf(value);
	}

	/** 多线程校验 */
	static class MultiThreadCheck {

		/**
		 * Used as the pool size, as the segment count passed to segmentList, and as the latch
		 * count.
		 */
		private static int threadSize = 8;
		private static ThreadPool threadPool = new ThreadPool();

		static {
			// Runs once when the class is loaded, so one pool serves every check; nothing here
			// shuts it down.
			threadPool.createThreadPool(threadSize);
		}

		public void checkData(List<RulePO> listRules, ValidateData data) throws ValidateException {
			List<List<RulePO>> subLists = (List<List<RulePO>>) ValidateDataUtil.segmentList(listRules, threadSize);
			// Interrupted and broken-barrier failures are rewrapped as ValidateException, so
			// callers see one exception type.
			try {
				startCheckThread(subLists, data);
			} catch (InterruptedException e) {
				throw new ValidateException(e);
			} catch (BrokenBarrierException e) {
				throw new ValidateException(e);
			}
		}

		private void startCheckThread(List<List<RulePO>> subLists, ValidateData data) throws InterruptedException,
				BrokenBarrierException, ValidateException {
			CountDownLatch countDownLatch = new CountDownLatch(threadSize);
			List<ExecuteRuleCheck> checks = new ArrayList<ExecuteRuleCheck>();
			for (List<RulePO> list : subLists) {
				// The task needs an enclosing instance only to call check, which reads none of
				// that instance's fields.
				ExecuteRuleCheck executeRuleCheck = new ValidateDataProcess().new ExecuteRuleCheck(list, data);
				executeRuleCheck.setCountDownLatch(countDownLatch);
				checks.add(executeRuleCheck);
				threadPool.exceute(executeRuleCheck);
			}
			// Blocks until the tasks have counted down in their finally blocks; returning from
			// await also makes each task's error field visible to this thread.
			countDownLatch.await();
			// 任一线程校验异常时，抛给调用方
			for (ExecuteRuleCheck check : checks) {
				// Errors are inspected in submission order, so only the first failing sublist's
				// exception reaches the caller; later ones were only logged.
				if (null != check.error) throw check.error;
			}
		}
	}

	/**规则校验线程*/
	class ExecuteRuleCheck implements Runnable {
		private CountDownLatch countDownLatch;
		private ValidateData data;
		private final List<RulePO> rulePOs;
		/**
		 * Written by the worker thread and read by the submitting thread after the latch await
		 * returns.
		 */
		private ValidateException error;
		
		public ExecuteRuleCheck(List<RulePO> rulePOs, ValidateData data){
			this.rulePOs = rulePOs;
			this.data = data;
		}

		/**
		 * Must be set before the task is submitted, since run counts this latch down in its
		 * finally block.
		 */
		public void setCountDownLatch(CountDownLatch countDownLatch){
			this.countDownLatch = countDownLatch;
		}

		@Override
		public void run() {
			// A ValidateException is logged and kept for the waiting caller, which throws it; the
			// remaining rules in this sublist are skipped.
			try {
				for (RulePO rulePO : rulePOs) {
					check(rulePO, data);
				}
			} catch (ValidateException e) {
				log.error(e.getMessage(),e);
				error = e;
			}finally{
				// Runs on every exit, so an unchecked exception from a rule still releases this
				// task's count.
				countDownLatch.countDown();
			}
		}
	}

}
