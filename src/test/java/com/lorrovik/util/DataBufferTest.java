package com.lorrovik.util;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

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
