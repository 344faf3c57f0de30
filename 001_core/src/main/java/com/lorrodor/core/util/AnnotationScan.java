/*
 * Turns the package name into a resource path and asks the context class loader for every root
 * holding it. Folder roots are walked as file trees and jar roots through their entry names. Each
 * candidate class name goes to addClass, which keeps the class only if it carries the annotation.
 * The results go into a LinkedHashSet, so their order follows discovery and a class found under
 * two roots appears once. Roots with other URL protocols are skipped.
 */
package com.lorrodor.core.util;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the classes of a package, in folders and jars on the classpath, that carry an annotation.
 */
public class AnnotationScan {

	/**
	 * Keeps no state, so one shared instance serves every caller.
	 */
	private static final AnnotationScan instance = new AnnotationScan();

	public static AnnotationScan getInstance() {
		return instance;
	}

	public Set<Class<?>> getPackageClass(String packageName, Class<? extends Annotation> annotation, boolean recursive) {
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		// For example, "com.x.api" becomes "com/x/api".
		String packagePath = packageName.replace('.', '/');
		try {
			Enumeration<URL> urls = Thread.currentThread().getContextClassLoader().getResources(packagePath);
			while (urls.hasMoreElements()) {
				URL url = urls.nextElement();
				if ("file".equals(url.getProtocol())) {
					// The URL path is decoded so that escapes such as %20 in folder names match
					// the real path.
					scanFolder(new File(URLDecoder.decode(url.getFile(), "UTF-8")), packageName, annotation, recursive, classes);
				} else if ("jar".equals(url.getProtocol())) {
					JarFile jar = ((JarURLConnection) url.openConnection()).getJarFile();
					Enumeration<JarEntry> entries = jar.entries();
					while (entries.hasMoreElements()) {
						String name = entries.nextElement().getName();
						// The trailing '/' keeps a sibling package such as com/x/apiextra out. For
						// "com/x/api/Foo.class" the last '/' sits at index 9, the length of
						// "com/x/api", so it is a direct child. "com/x/api/sub/Bar.class" passes
						// only when recursive.
						if (name.startsWith(packagePath + "/") && name.endsWith(".class")
								&& (recursive || name.lastIndexOf('/') == packagePath.length())) {
							// Drops the six characters of ".class"; nested classes such as Foo$Bar
							// are kept under their binary names.
							addClass(name.substring(0, name.length() - 6).replace('/', '.'), annotation, classes);
						}
					}
				}
			}
		} catch (IOException e) {
			// An IOException from finding resources or opening a jar ends the whole scan.
			throw new IllegalStateException(e);
		}
		return classes;
	}

	private void scanFolder(File folder, String packageName, Class<? extends Annotation> annotation, boolean recursive, Set<Class<?>> classes) {
		File[] files = folder.listFiles();
		// listFiles gives null when the path is not a readable directory.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isDirectory()) {
				if (recursive) {
					scanFolder(file, packageName + "." + name, annotation, recursive, classes);
				}
			} else if (name.endsWith(".class")) {
				addClass(packageName + "." + name.substring(0, name.length() - 6), annotation, classes);
			}
		}
	}

	private void addClass(String className, Class<? extends Annotation> annotation, Set<Class<?>> classes) {
		try {
			// Passing false for initialize keeps the classes' static initializers from running
			// during the scan.
			Class<?> clazz = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
			if (clazz.isAnnotationPresent(annotation)) {
				classes.add(clazz);
			}
		} catch (Throwable e) {
			// a class whose dependencies are missing cannot carry the annotation for us
		}
	}
}
