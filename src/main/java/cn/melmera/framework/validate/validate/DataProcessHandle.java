/*
 * A Runnable unit of work that receives its item through setData before it is run.
 */
package cn.melmera.framework.validate.validate;

public interface DataProcessHandle extends Runnable{
	public void setData(Object data);
}
