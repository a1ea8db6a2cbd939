package it.geosolutions.concurrencytest;

import com.google.common.collect.Sets;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArraySet;

public class TestMemoryUsage {

	public static void main(String[] args) {
		reportOnSet(new ConcurrentSkipListSet<>());
		reportOnSet(new CopyOnWriteArraySet<>());
		reportOnSet(Sets.newConcurrentHashSet());
	}

	private static void reportOnSet(Set<Object> s) {
		System.out.println("Testing " + s.getClass());
		long lengthOfStrings = 0;
		// The loop is meant to end in the OutOfMemoryError catch, which returns so the next set
		// can be tried.
		for (int i = 0; i < Integer.MAX_VALUE; i++) {
			try {
				String ostr = "aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa" + i;
				// rough heap size of the string: two bytes per char plus a fixed header, in 8 byte units
				long incrementalLengthOfString = ostr.length() * 2
						 + 45;
				// Rounded up to a multiple of 8, e.g. a 110-char string gives
				// 220 + 45 = 265, stored as 272.
				incrementalLengthOfString = 8 * ((incrementalLengthOfString + 7) / 8);
				s.add(ostr);
				lengthOfStrings += incrementalLengthOfString;
			} catch (OutOfMemoryError e) {
				s = null;
				System.out.println(i);
				// we need to estimate the length of the stuff we put in
				long ourOverhead = Runtime.getRuntime().maxMemory() - lengthOfStrings;
				System.out.println("Memory used by strings: " + lengthOfStrings);
				System.out.println("Overhead: " + ourOverhead);
				System.out.println("Per entry overhead: " + (ourOverhead/i));
				e.printStackTrace();
				return;
			}
		}
		
	}

}
