/*
 * Discovers the classes in a package and lists a class's public methods by reflection. getClasses
 * asks the context class loader for every resource matching the package path. Directory resources
 * are walked by findAndAddClassesInPackageByFile, which recurses into subfolders, and jar
 * resources are scanned entry by entry. Both routes load each .class file they meet, nested
 * classes included, into one insertion-ordered set. Names that fail to load are printed and
 * skipped.
 */
package com.lorrovik.util;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * 类或方法执行
 * 
 */

public class InvokeUtil {

	/**
	 * 根据包名取得此包下所有类
	 * 
	 * @param packageName
	 * @return 此包下所有类
	 */
	public static Set<Class<?>> getClasses(String packageName) {
		// 保持类的查找顺序
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		// Fixed at true, so subpackages are always included.
		boolean recursive = true;
		String packageDirName = packageName;
		String packageDirPathName = packageDirName.replace('.', '/');
		// 枚举资源
		Enumeration<URL> dirs;

		try {
			// The same package can appear in several classpath roots, and each one is scanned. The
			// set drops any class found twice.
			dirs = Thread.currentThread().getContextClassLoader().getResources(packageDirPathName);
			while (dirs.hasMoreElements()) {
				URL url = dirs.nextElement();
				String protocol = url.getProtocol();
				if ("file".equals(protocol)) {
					// URL paths escape characters such as spaces, so the path is decoded before it
					// is used as a file name.
					String filePath = URLDecoder.decode(url.getFile(), "UTF-8");
					findAndAddClassesInPackageByFile(packageName, filePath, recursive, classes);
				} else if ("jar".equals(protocol)) {
					JarFile jar;
					try {
						jar = ((JarURLConnection) url.openConnection()).getJarFile();
						Enumeration<JarEntry> entries = jar.entries();
						while (entries.hasMoreElements()) {
							JarEntry entry = entries.nextElement();
							String name = entry.getName();
							if (name.charAt(0) == '/') {
								name = name.substring(1);
							}

							// The trailing slash keeps sibling packages whose name starts with the
							// same text out.
							if (name.startsWith(packageDirPathName + "/")) {
								int idx = name.lastIndexOf('/');

								// 含有 "/" 时取其前部作为包名
								if (idx != -1) {
									// The package name is recomputed from each entry's own folder,
									// so classes in subpackages get their full names. Example:
									// com/x/a/B.class gives package com.x.a and class name B,
									// after cutting the 6 characters of .class.
									packageDirName = name.substring(0, idx).replace('/', '.');
								}

								if ((idx != -1) || recursive) {
									// 如果是一个.class文件 而且不是目录
									if (name.endsWith(".class") && !entry.isDirectory()) {
										String className = name.substring(packageDirName.length() + 1, name.length() - 6);

										try {
											// Class.forName initialises the class and runs its
											// static initialisers, whereas the directory branch
											// uses loadClass, which does not.
											classes.add(Class.forName(packageDirName + '.' + className));
										} catch (ClassNotFoundException e) {
											e.printStackTrace();
										}
									}
								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return classes;
	}

	/**
	 * 以文件的形式来获取包下的所有Class
	 * 
	 * @param packageName
	 *            包名称
	 * @param packagePath
	 *            包路径
	 * @param recursive
	 *            是否递归查询子包
	 * @param classes
	 *            保存查询到的Class
	 */
	public static void findAndAddClassesInPackageByFile(String packageName, String packagePath, final boolean recursive, Set<Class<?>> classes) {

		File dir = new File(packagePath);
		// 如果不存在或者 也不是目录就直接返回
		if (!dir.exists() || !dir.isDirectory()) {
			// A missing path, or a path to a plain file, yields no classes and no error.
			return;
		}

		File[] dirfiles = dir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				// Subdirectories pass only when recursing, and files pass only with a .class
				// suffix.
				return (recursive && file.isDirectory()) || (file.getName().endsWith(".class"));
			}
		});

		// 循环所有文件
		for (File file : dirfiles) {
			// 如果是目录 则继续扫描
			if (file.isDirectory()) {
				// Each folder level adds its own name to the package.
				findAndAddClassesInPackageByFile(packageName + "." + file.getName(), file.getAbsolutePath(), recursive, classes);
			} else {
				// 如果是java类文件 去掉后面的.class 只留下类名
				String className = file.getName().substring(0, file.getName().length() - 6);
				Class<?> clazz;
				try {
					clazz = Thread.currentThread().getContextClassLoader().loadClass(packageName + '.' + className);
					classes.add(clazz);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 取得某类的所有公共方法
	 * @param cls 类
	 * @return Method[]
	 */
	public static <T> Method[] getClassMethodList(Class<T> cls){
		// Returns public methods only, including inherited ones.
		return cls.getMethods();
	}

}
