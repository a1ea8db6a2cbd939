/*
 * Runs TestMemoryUsage in a separate JVM with a 16 MB heap and compact strings off, captures its
 * merged output, and checks that it exits with 0, names all three concurrent set classes, and
 * reports exactly three positive per-entry overheads.
 */
package it.geosolutions.concurrencytest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class TestMemoryUsageTest {

	@Test
	public void reportsOnAllThreeSets() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
				"-Xmx16m", "-XX:-CompactStrings", "-cp", System.getProperty("java.class.path"),
				TestMemoryUsage.class.getName()).redirectErrorStream(true).start();
		// The output is read fully before waitFor, so the child cannot stall on a full pipe.
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
		for (String c : new String[] {"ConcurrentSkipListSet", "CopyOnWriteArraySet", "ConcurrentHashMap$KeySetView"}) {
			assertTrue(out, out.contains("Testing class java.util.concurrent." + c + "\n"));
		}
		// The optional minus lets negative figures match, so the loop below fails on them instead
		// of skipping them.
		Matcher m = Pattern.compile("Per entry overhead: (-?\\d+)").matcher(out);
		int reports = 0;
		while (m.find()) {
			assertTrue(out, Long.parseLong(m.group(1)) > 0);
			reports++;
		}
		assertEquals(out, 3, reports);
	}

}
