package com.lorrodor.core;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

/**
 * Settings files written at test time (a server's free port goes into them) onto the context
 * class path, where the library looks for its settings.
 */
public class TestClasspath {

    private static File dir;

    public static synchronized void put(String resource, String content) throws Exception {
        // The folder and its loader are made once; later calls only add files, so every settings
        // file lands under one class path root.
        if (dir == null) {
            dir = Files.createTempDirectory("settings").toFile();
            Thread.currentThread().setContextClassLoader(
                    new URLClassLoader(new URL[] {dir.toURI().toURL()}, TestClasspath.class.getClassLoader()));
        }
        File file = new File(dir, resource);
        // Creates the subfolders a path such as properties/x.properties names.
        file.getParentFile().mkdirs();
        Writer out = new FileWriter(file);
        out.write(content);
        out.close();
    }
}
