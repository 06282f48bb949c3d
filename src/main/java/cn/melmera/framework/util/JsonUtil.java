package cn.melmera.framework.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringWriter;
import java.util.List;

/**
 * <strong>Title : JsonUtil<br> </strong>
 */
public final class JsonUtil {
	/**
	 * 简述：〈object 到json〉<br>
	 * @param obj
	 * @return
	 * @throws Exception <br>
	 */
	public final static String objectToJSON(Object obj) throws Exception{
		StringWriter w = new StringWriter();
		// A new mapper per call. The whole JSON text is built in memory before it is returned.
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.writeValue(w, obj);
		return	w.toString();
	}
	/**
	 * 简述：〈json 到Object〉<br>
	 * @param json
	 * @param cls  Bean
	 * @param collectionType 集合 JavaType<List<Bean>>
	 * @return List<T>
	 * @throws Exception <br>
	 */
	public final static <T,C> List<T> jsonToObjectCollection(String json,Class<T> cls,Class<C> collectionType) throws Exception{
		// collectionType must be a List class such as ArrayList.class; with Bean.class as cls the
		// target type becomes ArrayList<Bean>.
		ObjectMapper mapper=new ObjectMapper();
		return mapper.readValue(json,mapper.getTypeFactory().constructParametricType(collectionType, cls));
	}
	private JsonUtil(){}
	
	public static void main(String[] args) {
		
	}
}
