package com.lorrodor.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Registered as a bean, it keeps the ApplicationContext for code that is not a bean itself.
 */
public class SpringUtil implements ApplicationContextAware {

	/**
	 * Static, so the last context set wins for every caller.
	 */
	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	public static Object getBean(String name) {
		// Works only after Spring has set the context; before that the context is null and this
		// throws.
		return context.getBean(name);
	}
}
