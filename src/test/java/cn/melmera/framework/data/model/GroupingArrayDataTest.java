/*
 * Tests GroupingArrayData, which keeps a row's values in one array per type, and the descriptor
 * that gives each named field its type and its index in that array.
 */
package cn.melmera.framework.data.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class GroupingArrayDataTest {

	static FieldInfo field(String name, String type) {
		FieldInfo info = new FieldInfo();
		info.setName(name);
		info.setType(type);
		return info;
	}

	@Test
	public void descriptorIndexesFieldsByType() throws Exception {
		// Types match regardless of case, so A and c are the two int fields and c gets int index
		// 1.
		GroupingArrayDataDescriptor descriptor = new GroupingArrayDataDescriptor(Arrays.asList(field("A", "INT"),
				field("b", "string"), field("c", "int"), field("d", "long"), field("e", "date")));
		assertEquals(2, descriptor.intNum());
		assertEquals(1, descriptor.getFileIndexInfo("c").getIndex());
		// A field named a, differing from A only in case, is expected to be refused with null, and
		// no float slot is added.
		assertNull(descriptor.addColumnByFieldsInfo(field("a", "float")));
		assertEquals(0, descriptor.floatNum());
		try {
			// An unsupported type such as blob throws.
			descriptor.addColumnByFieldsInfo(field("x", "blob"));
			fail();
		} catch (Exception expected) {
		}

		GroupingArrayData row = new GroupingArrayData(descriptor);
		row.setIntegerValue(descriptor.getFileIndexInfo("c").getIndex(), 7);
		row.setStringValue(0, "s");
		row.setLongValue(0, Long.MAX_VALUE);
		row.setDateValue(0, new Date(5));
		assertEquals(7, row.getPropertyValue(descriptor.getFileIndexInfo("c")));
		assertEquals("s", row.getPropertyValue(descriptor.getFileIndexInfo("b")));
		assertNull(row.getPropertyValue(descriptor.getFileIndexInfo("d")));

		// The copy must share no arrays or Date objects with the original: changing the copy's int
		// and its Date leaves the original row unchanged.
		GroupingArrayData copy = new GroupingArrayData(row);
		copy.setIntegerValue(1, 8);
		((Date) copy.getPropertyValue(descriptor.getFileIndexInfo("e"))).setTime(6);
		assertEquals(7, row.getPropertyValue(descriptor.getFileIndexInfo("c")));
		assertEquals(new Date(5), row.getPropertyValue(descriptor.getFileIndexInfo("e")));
	}

	@Test
	public void sizedFromTheEightCounts() {
		// byte, short, int, float, long, double, string, date
		GroupingArrayData row = new GroupingArrayData(1, 1, 1, 2, 3, 1, 1, 0);
		row.setFloatValue(1, 1.5f);
		row.setLongValue(2, 9L);
		row.setByteValue(0, Byte.MAX_VALUE);
		assertEquals(Float.valueOf(1.5f), row.floatValue(1));
		// With two float slots, index 2 is out of range and reads as null rather than throwing.
		assertNull(row.floatValue(2));
		assertEquals(Long.valueOf(9L), row.longValue(2));
		FieldIndexInfo info = new FieldIndexInfo();
		info.setFieldType("byte");
		assertNull(row.getPropertyValue(info));
		// A date count of 0 leaves no date slot, so dateValue(0) is null as well.
		assertNull(row.dateValue(0));
	}
}
