package com.lorrodor.core.logging;

/**
 * The logger every class of the library writes through; messages use slf4j's {} placeholders.
 */
public interface Log {

	void debug(String format, Object... args);

	void info(String format, Object... args);

	void warn(String format, Object... args);

	void error(String format, Object... args);

	/**
	 * Logs the throwable together with its stack trace.
	 */
	void error(Throwable t);
}
