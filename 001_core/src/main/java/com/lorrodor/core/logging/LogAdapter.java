package com.lorrodor.core.logging;

import org.slf4j.Logger;

/**
 * Log over an slf4j Logger. slf4j logs a Throwable given as the last argument as the exception.
 */
public class LogAdapter implements Log {

	private final Logger logger;

	public LogAdapter(Logger logger) {
		this.logger = logger;
	}

	@Override
	public void debug(String format, Object... args) {
		// args goes on as one array, so slf4j sees the varargs form; a trailing Throwable is
		// logged as the exception.
		logger.debug(format, args);
	}

	@Override
	public void info(String format, Object... args) {
		logger.info(format, args);
	}

	@Override
	public void warn(String format, Object... args) {
		logger.warn(format, args);
	}

	@Override
	public void error(String format, Object... args) {
		logger.error(format, args);
	}

	@Override
	public void error(Throwable t) {
		// String.valueOf gives class name and message, and "null" for a null throwable.
		logger.error(String.valueOf(t), t);
	}
}
