/*
 * Parses into a fresh map of section names to ordered key-value maps and assigns it to the
 * volatile field only when parsing ends. A reader therefore sees either the previous content or
 * the whole new file, never a partly read one. A failed read leaves the old content in place.
 */
package com.lorrodor.core.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An INI file: "[section]" lines, "key=value" lines beneath them, ";" and "#" comments. Reading
 * again replaces the whole content.
 */
public class INIConfiguration {

	private volatile Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * The stream is closed even when parsing throws, and a null stream is reported as an
	 * IOException.
	 */
	public void read(InputStream input) throws IOException {
		if (input == null) {
			throw new IOException("no input");
		}
		try {
			read(new InputStreamReader(input, StandardCharsets.UTF_8));
		} finally {
			input.close();
		}
	}

	public void read(Reader reader) throws IOException {
		Map<String, Map<String, String>> read = new LinkedHashMap<String, Map<String, String>>();
		Map<String, String> section = null;
		BufferedReader in = new BufferedReader(reader);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			// Only whole-line comments are skipped, so a ';' after a value stays part of that
			// value.
			if (line.isEmpty() || line.startsWith(";") || line.startsWith("#")) {
				continue;
			}
			// A header such as "[ db ]" gives the section "db". A repeated header replaces the
			// earlier section with an empty one.
			if (line.startsWith("[") && line.endsWith("]")) {
				section = new LinkedHashMap<String, String>();
				read.put(line.substring(1, line.length() - 1).trim(), section);
			} else if (section != null && line.indexOf('=') > 0) {
				int i = line.indexOf('=');
				section.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
			}
		}
		sections = read;
	}

	public Map<String, String> getSection(String name) {
		// Gives null for an unknown section.
		return sections.get(name);
	}

	public Map<String, Map<String, String>> getAllSection() {
		return sections;
	}

	@Override
	public String toString() {
		return sections.toString();
	}
}
