/*
 * Checks that records put into the store beyond its in-memory queue are written to a file in the
 * cache folder and read back in put order, and that a disk cache built later still reads files an
 * earlier instance left behind. Both tests set the shared ValidateConfig before they build
 * anything.
 */
package cn.melmera.framework.validate.datamgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.melmera.framework.validate.common.Config;
import cn.melmera.framework.validate.common.ValidateConfig;
import cn.melmera.framework.validate.mode.ValidateDataPO;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PersistentDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void recordsBeyondTheMemoryQueueGoToFileAndComeBack() throws Exception {
		// a cache folder whose parent does not exist yet
		Config config = new Config(null, null, null, null, 2);
		config.setChaceFilePath(new File(folder.getRoot(), "cache").getPath());
		ValidateConfig.setConfig(config);
		PersistentData store = PersistentDataAdapter.newPersistentData();
		for (int i = 1; i <= 4; i++) {
			ValidateDataPO po = new ValidateDataPO();
			po.setRuleID(i);
			po.setFiledName("f");
			po.setFiledValue("v" + i);
			po.setDataTime(new Date());
			assertTrue(store.put(po));
		}
		String[] files = new File(folder.getRoot(), "cache/validate").list();
		// After four puts there is exactly one file, still marked .temp, holding the records the
		// memory queue did not keep.
		assertEquals(1, files.length);
		assertTrue(files[0].endsWith(".temp"));
		// a store made later (as after a restart) finishes the file left on disk
		new FilePersistentData();
		List<Integer> ruleIds = new ArrayList<Integer>();
		// Polls up to 100 times with 100 ms sleeps, about ten seconds in all, because get returns
		// null until a record is ready.
		for (int i = 0; i < 100 && ruleIds.size() < 4; i++) {
			ValidateDataPO po = store.get();
			if (po == null) {
				Thread.sleep(100);
			} else {
				ruleIds.add(po.getRuleID());
				// NeSysID was never set, so it must still be null after the round trip.
				assertNull(po.getNeSysID());
			}
		}
		assertEquals(Arrays.asList(1, 2, 3, 4), ruleIds);
	}

	@Test
	public void aDiskCacheMadeAfterARestartKeepsTheFilesItFinds() throws Exception {
		Config config = new Config(null, null, null, null, 2);
		config.setChaceFilePath(folder.getRoot().getPath());
		ValidateConfig.setConfig(config);
		// This first instance is dropped right after writing, as if its process had stopped.
		new FileDiskCache("sqlfile", "s").serializationFile("first");
		FileDiskCache cache = new FileDiskCache("sqlfile", "s");
		cache.serializationFile("second");
		// A set is used because the test does not fix the order in which the two files are read.
		Set<Object> read = new HashSet<Object>();
		read.add(cache.unSerializationFile());
		read.add(cache.unSerializationFile());
		assertEquals(new HashSet<Object>(Arrays.asList("first", "second")), read);
		assertTrue(cache.isEmpty());
	}
}
