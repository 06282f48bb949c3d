/*
 * Deep-copies an object by writing it with Java serialization to an in-memory byte array and
 * reading it straight back, so the copy shares no reachable objects with the original. Callers get
 * the shared instance through getInstance. Any serialization failure is logged and yields null.
 */
package cn.melmera.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <strong>Title : 深度克隆工具<br> </strong>
 * 复制对象到副本时使用
 */
public class DepthCloneUtil<T> {

    private final static Logger LOG = LoggerFactory.getLogger(DepthCloneUtil.class);


    private DepthCloneUtil() {

    }

    @SuppressWarnings("rawtypes")
    private static DepthCloneUtil instance = new DepthCloneUtil<>();

    /**
     * Holder class, loaded on the first getInstance call, giving lazy, thread-safe creation of the
     * instance that getInstance returns.
     */
    private static class MyObjectContainer {

        @SuppressWarnings("rawtypes")
        private static DepthCloneUtil instance = new DepthCloneUtil<>();

    }

    @SuppressWarnings("rawtypes")
    public static DepthCloneUtil getInstance() {

        return MyObjectContainer.instance;

    }

    // 通过序列化和反序列化完成对象的深度克隆
    @SuppressWarnings("unchecked")
	public final T clone(T oldObj) {

        T newObj = null;

        try {
            // 通过序列化方式深度克隆值
            ByteArrayOutputStream bo = new ByteArrayOutputStream();

            ObjectOutputStream oo = new ObjectOutputStream(bo);

            // Every object reachable from oldObj must be Serializable. Otherwise writeObject
            // throws an IOException and the method returns null.
            oo.writeObject(oldObj);

            ByteArrayInputStream bi = new ByteArrayInputStream(bo.toByteArray());

            ObjectInputStream oi = new ObjectInputStream(bi);

            newObj = (T) oi.readObject();

        } catch (IOException e) {
        	LOG.error("克隆数据发生异常",e);
        	 
        } catch (ClassNotFoundException e) {
        	LOG.error("克隆数据发生异常",e);
        }

        return newObj;
    }

}
