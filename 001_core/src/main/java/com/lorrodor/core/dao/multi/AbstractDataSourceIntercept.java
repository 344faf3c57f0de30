/*
 * Around advice that reads a @DataSource annotation from the called method and stores its value in
 * ReplicationDataSourceHolder for the calling thread. MultiRouteDataSource then routes to that
 * key, and the set flag makes MuDsRoutePlugin leave the choice alone. Subclasses supply the
 * pointcut. The method on the target's interface is checked first, then the method from the join
 * point's signature.
 */
package com.lorrodor.core.dao.multi;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.reflect.MethodSignature;

public abstract class AbstractDataSourceIntercept {
	/**
	 * A subclass puts its pointcut expression on this method, and the advice below refers to it by
	 * name.
	 */
	public abstract void pointcut();
	
	@Around("pointcut()")
	public Object around(ProceedingJoinPoint point) throws Throwable {
		boolean isannotation = false;
		Object target = point.getTarget();
		String method = point.getSignature().getName();
		Class<?>[] classz = target.getClass().getInterfaces();
		Class<?>[] parameterTypes = ((MethodSignature) point.getSignature()).getMethod().getParameterTypes();
		Method m = null;
		try { 
			// Only the target's first interface is searched. If the target has no interface or the
			// method is absent, the exception is swallowed and m stays null.
			m = classz[0].getMethod(method, parameterTypes);
		} catch (Exception e) {
			
		}
		
		if (m != null && m.isAnnotationPresent(DataSource.class)) {
			DataSource data = m.getAnnotation(DataSource.class);
			ReplicationDataSourceHolder.putDataSourceName(data.value());
			ReplicationDataSourceHolder.setAnnotation();
			isannotation = true;
		} else {
			MethodSignature signature = (MethodSignature) point.getSignature();  
            Method class_method = signature.getMethod();  
			if (class_method.isAnnotationPresent(DataSource.class)) {
				DataSource data = class_method.getAnnotation(DataSource.class);
				ReplicationDataSourceHolder.putDataSourceName(data.value());
				ReplicationDataSourceHolder.setAnnotation();
				isannotation = true;
			}
		}
		
		// The holder is cleared only when this advice set it, so an unannotated call leaves any
		// outer choice in place; it is cleared when the method throws too.
		try {
			return point.proceed();
		} finally {
			if (isannotation) {
				// 还原
				ReplicationDataSourceHolder.clear();
			}
		}
	}
}
