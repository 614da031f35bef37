package com.lorrovik.util;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PropertieUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File file(String text) throws Exception {
		File file = tmp.newFile("app.properties");
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void readsFromFileAndClasspath() throws Exception {
		PropertieUtils props = new PropertieUtils(file("port=80\ntitle=中文\nempty=\n").getPath());
		assertTrue(props.isLoaded());
		assertEquals("80", props.getValues("port"));
		assertEquals("", props.getValues("missing"));
		assertEquals("80", props.getValues("port", "1"));
		assertEquals("1", props.getValues("empty", "1"));
		assertEquals("中文", props.getValuesForUTF8("title"));
		assertEquals("d", props.getValuesForUTF8("missing", "d"));

		assertEquals("hello", new PropertieUtils("sample.properties").getValues("greeting"));
	}

	@Test
	public void missingFileIsNotLoaded() {
		PropertieUtils props = new PropertieUtils(new File(tmp.getRoot(), "none.properties").getPath());
		assertFalse(props.isLoaded());
		assertEquals("", props.getValues("port"));
		assertEquals("1", props.getValues("port", "1"));
		assertEquals("d", props.getValuesForUTF8("port", "d"));
		assertFalse(props.setValues("port", "1"));
	}

	@Test
	public void setsAndSaves() throws Exception {
		File file = file("port=80\n");
		PropertieUtils props = new PropertieUtils(file.getPath());
		assertTrue(props.setValues("host", "localhost"));
		assertTrue(props.setValues("port", "81"));
		assertTrue(props.setValuesForUTF8("title", "标题"));
		assertTrue(props.save());

		PropertieUtils saved = new PropertieUtils(file.getPath());
		assertEquals("localhost", saved.getValues("host"));
		assertEquals("81", saved.getValues("port"));
		assertEquals("标题", saved.getValuesForUTF8("title"));

		File other = tmp.newFile("other.properties");
		saved.setValues("port", "82");
		assertTrue(saved.save(other.getPath(), "copy"));
		assertEquals("82", new PropertieUtils(other.getPath()).getValues("port"));
		assertEquals("81", new PropertieUtils(file.getPath()).getValues("port"));
	}
}
