package com.lorrovik.util;

import static org.junit.Assert.*;

import java.io.File;
import java.util.Scanner;

import org.junit.Test;

public class ExampleTest {

	@Test
	public void exampleRunsAgainstTheLibrary() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), "example/Example.java")
				.redirectErrorStream(true).start();
		String out;
		try (Scanner s = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A")) {
			out = s.hasNext() ? s.next() : "";
		}
		assertEquals(out, 0, p.waitFor());
		assertTrue(out, out.contains("\"message\"   : \"操作成功\""));
		assertTrue(out, out.contains("\"message\"   : \"user not found\""));
		assertTrue(out, out.contains("cached: 你好"));
		assertTrue(out, out.contains("date: 2024年2月29日"));
		assertTrue(out, out.contains("\"size\" : 3"));
	}
}
