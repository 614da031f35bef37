package com.lorrovik.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

public class DataBufferTest {

	private final DataBuffer buffer = DataBuffer.DefBuffer;

	@Test
	public void cachesAndReadsBack() {
		assertTrue(buffer.setValue("t.name", "value"));
		assertEquals("value", buffer.getValue("t.name"));
		assertTrue(buffer.exist("t.name"));
		assertNull(buffer.getValue("t.missing"));
		assertEquals("default", buffer.getValue("t.missing", "default"));
		assertFalse(buffer.exist("t.missing"));
	}

	@Test
	public void valuesExpireAndCanBeWrittenAgain() throws Exception {
		assertTrue(buffer.setValue("t.short", "v", 10));
		Thread.sleep(30);
		assertEquals("gone", buffer.getValue("t.short", "gone"));
		assertFalse(buffer.exist("t.short"));
		assertTrue(buffer.setValue("t.short", "again"));
		assertEquals("again", buffer.getValue("t.short"));
		assertFalse(buffer.setValue(null, "v"));
	}

	@Test
	public void deleteRemovesValue() {
		buffer.setValue("t.del", "v");
		buffer.delete("t.del");
		assertFalse(buffer.exist("t.del"));
		assertNull(buffer.getValue("t.del"));
	}

	/** Moves the last release two minutes back, so the next write runs release(). */
	private Object releaseDue() throws Exception {
		Field last = DataBuffer.class.getDeclaredField("lastReleaseTime");
		last.setAccessible(true);
		last.setLong(buffer, System.currentTimeMillis() - 2 * 60 * 1000);
		Field buff = DataBuffer.class.getDeclaredField("buff");
		buff.setAccessible(true);
		return buff.get(buffer);
	}

	@Test(timeout = 20000)
	public void releasePurgesExpiredAndKeepsRewrittenKeys() throws Exception {
		buffer.setValue("t.renewed", "old", 10);
		buffer.setValue("t.renewed", "new");
		// each pass releases from a new thread
		for (int pass = 0; pass < 2; pass++) {
			buffer.setValue("t.expired", "v", 10);
			Thread.sleep(30);
			Map<?, ?>[] buckets = (Map<?, ?>[]) releaseDue();
			Thread writer = new Thread(new Runnable() {
				public void run() {buffer.setValue("t.trigger", "v");}
			});
			writer.start();
			writer.join(5000);
			assertFalse("the write hangs in release", writer.isAlive());
			for (Map<?, ?> bucket : buckets) {
				assertFalse("pass " + pass, bucket.containsKey("t.expired"));
			}
		}
		assertEquals("new", buffer.getValue("t.renewed"));
	}

	@Test(timeout = 120000)
	public void demoPrintsEveryWriter() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			DataBuffer.main(new String[0]);
			while (out.toString().split("\\[time\\]", -1).length <= 10) {
				Thread.sleep(100);
			}
		} finally {
			System.setOut(old);
		}
		String text = out.toString();
		for (int i = 0; i < 10; i++) {
			assertTrue(text.contains("[A" + i + "] CCC"));
			assertTrue(text.contains("[B" + i + "] BOY"));
		}
	}
}
