/*
 * Covers several standalone utilities. JsonUtil and DepthCloneUtil copy a Serializable bean whose
 * list field is mutable. The NumberUtil parsers return null or a given default on bad input.
 * SAXUtil reads dom4j attributes. The CacheManager settings have validity checks, MemoryUtils
 * reports usage as a percentage, and FileNameGenerator numbers files in sequence.
 */
package cn.melmera.framework.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.melmera.framework.cache.CacheManager;
import cn.melmera.framework.cache.FileNameGenerator;
import cn.melmera.framework.util.xml.SAXUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.junit.Test;

public class UtilitiesTest {

	/**
	 * A public class with a no-argument constructor and getter/setter pairs, which the JSON
	 * mapping uses; it implements Serializable, and the deep clone of a plain Object below returns
	 * null.
	 */
	public static class Bean implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		/**
		 * Starts as an empty list, so a bean built with no values has an empty list rather than
		 * null.
		 */
		private List<Integer> values = new ArrayList<Integer>();

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public List<Integer> getValues() {
			return values;
		}

		public void setValues(List<Integer> values) {
			this.values = values;
		}
	}

	/**
	 * The values go into a new ArrayList because the fixed-size Arrays.asList list could not take
	 * the add made on the clone below.
	 */
	static Bean bean(String name, Integer... values) {
		Bean bean = new Bean();
		bean.setName(name);
		bean.setValues(new ArrayList<Integer>(Arrays.asList(values)));
		return bean;
	}

	@Test
	public void jsonRoundTripAndDeepClone() throws Exception {
		String json = JsonUtil.objectToJSON(Arrays.asList(bean("a", 1, 2), bean("b")));
		// Reads the JSON back as an ArrayList of Bean, so each element and its Integer list come
		// back typed.
		List<Bean> beans = JsonUtil.jsonToObjectCollection(json, Bean.class, ArrayList.class);
		assertEquals("b", beans.get(1).getName());
		assertEquals(Arrays.asList(1, 2), beans.get(0).getValues());

		Bean original = bean("a", 1);
		@SuppressWarnings("unchecked")
		Bean copy = (Bean) DepthCloneUtil.getInstance().clone(original);
		// Adding to the copy's list leaves the original at [1], so the clone copies the list as
		// well as the bean.
		copy.getValues().add(2);
		assertNotSame(original, copy);
		assertEquals(Arrays.asList(1), original.getValues());
		// A plain Object is not Serializable, and the clone returns null for it.
		assertNull(DepthCloneUtil.getInstance().clone(new Object()));
	}

	@Test
	public void numbersAndXmlAttributes() {
		// Surrounding spaces are trimmed before parsing; text that is not a number gives null.
		assertEquals(Integer.valueOf(12), NumberUtil.parseInteger(" 12 "));
		assertNull(NumberUtil.parseInteger("x"));
		// 300 is above the byte maximum of 127, so parsing gives null.
		assertNull(NumberUtil.parseByte("300"));
		assertEquals(7, NumberUtil.parseInt(null, 7));
		assertEquals((byte) 3, NumberUtil.parseByte("x", (byte) 3));
		// 5000000000 is above the int range but parses as a long.
		assertEquals(5000000000L, NumberUtil.parseLong("5000000000", 0));

		Element element = DocumentHelper.createElement("e");
		element.addAttribute("n", "42");
		element.addAttribute("flag", "yes");
		assertEquals(Integer.valueOf(42), SAXUtil.intValue(element, "n"));
		// A missing attribute gives null for intValue but true for booleanValue, and "yes" reads
		// as false.
		assertNull(SAXUtil.intValue(element, "missing"));
		assertTrue(SAXUtil.booleanValue(element, "missing"));
		assertFalse(SAXUtil.booleanValue(element, "flag"));
	}

	@Test
	public void cacheSettingsMemoryAndFileNames() {
		try {
			// Reading the setting before initalize has been called throws.
			CacheManager.getMaxElementInMemory();
			fail();
		} catch (UnsupportedOperationException expected) {
		}
		try {
			// A negative element count or a negative file size is rejected.
			CacheManager.initalize(-1, 10);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		try {
			CacheManager.initalize(10, -1);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		CacheManager.initalize(50, 20);
		assertEquals(50, CacheManager.getMaxElementInMemory());
		assertEquals(20, CacheManager.getFileSizeMB());

		// Memory use is reported as a percentage from 0 to 100.
		int used = MemoryUtils.getMem();
		assertTrue(used >= 0 && used <= 100);
		// File numbers start at 1 with the first call in the JVM and go up by one per call.
		assertEquals("cachefile_1.data", FileNameGenerator.getFileName());
		assertEquals("cachefile_2.data", FileNameGenerator.getFileName());
	}
}
