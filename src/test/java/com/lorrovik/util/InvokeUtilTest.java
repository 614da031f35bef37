package com.lorrovik.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lorrovik.util.errcode.ErrCode;
import com.lorrovik.util.errcode.Errs;

public class InvokeUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsClassesInClassFolder() {
		Set<Class<?>> classes = InvokeUtil.getClasses("com.lorrovik.util.errcode");
		assertTrue(classes.contains(ErrCode.class));
		assertTrue(classes.contains(Errs.class));
	}

	@Test
	public void findsClassesInJar() throws Exception {
		File jar = tmp.newFile("errcode.jar");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			out.putNextEntry(new JarEntry("com/lorrovik/util/err/"));
			out.putNextEntry(new JarEntry("com/lorrovik/util/errcode/"));
			for (Class<?> c : new Class<?>[] { ErrCode.class, Errs.class }) {
				String name = c.getName().replace('.', '/') + ".class";
				out.putNextEntry(new JarEntry(name));
				try (InputStream in = c.getClassLoader().getResourceAsStream(name)) {
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
				}
			}
		}
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		try (URLClassLoader jarOnly = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null)) {
			Thread.currentThread().setContextClassLoader(jarOnly);
			Set<Class<?>> classes = InvokeUtil.getClasses("com.lorrovik.util.errcode");
			assertEquals(2, classes.size());
			assertTrue(classes.contains(Errs.class));
			// errcode is a sibling of err, not a part of it
			assertTrue(InvokeUtil.getClasses("com.lorrovik.util.err").isEmpty());
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	@Test
	public void scansFolderWithAndWithoutSubpackages() throws Exception {
		String dir = new File(DateUtil.class.getResource("DateUtil.class").toURI()).getParent();
		Set<Class<?>> flat = new LinkedHashSet<Class<?>>();
		InvokeUtil.findAndAddClassesInPackageByFile("com.lorrovik.util", dir, false, flat);
		assertTrue(flat.contains(DateUtil.class));
		assertFalse(flat.contains(Errs.class));

		Set<Class<?>> deep = new LinkedHashSet<Class<?>>();
		InvokeUtil.findAndAddClassesInPackageByFile("com.lorrovik.util", dir, true, deep);
		assertTrue(deep.contains(Errs.class));
	}

	@Test
	public void listsPublicMethods() {
		boolean found = false;
		for (Method m : InvokeUtil.getClassMethodList(Errs.class)) {
			found |= m.getName().equals("errWithParams");
		}
		assertTrue(found);
	}
}
