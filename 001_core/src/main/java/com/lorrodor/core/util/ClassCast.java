/*
 * Builds a new instance of a target class and fills it from a source object's getters found by
 * bean introspection. Each value goes to the public setter for the same property on the target.
 * Besides exact type matches, a long or Long may go into a Date setter and a Date into a long
 * setter, and each primitive type is tried against both its primitive and boxed setter. A failure
 * on one property is swallowed, so the result can be only partly filled.
 */
package com.lorrodor.core.util;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * 从一个对象中复制匹配的属性到另一个类
 * 
 * 
 */
public class ClassCast {
	/**
	 * 从一个对象中复制匹配的属性到另一个类
	 * 
	 * @param <T>
	 * @param fromObject
	 * @param clazz
	 * @return
	 */
	public static <T> T cast(Object fromObject, Class<T> clazz) {
		// A null source gives null without creating the target instance.
		if (fromObject == null) {
			return null;
		}

		try {
			// Needs a public no-argument constructor. If that fails, or introspection fails, the
			// outer catch prints the trace and the method returns null.
			T t = clazz.newInstance();

			BeanInfo info = Introspector.getBeanInfo(fromObject.getClass());
			MethodDescriptor[] methods = info.getMethodDescriptors();

			for (MethodDescriptor method : methods) {
				if (method.getParameterDescriptors() == null) {
					// 只处理get方法和is方法
					// 前置条件
					// 1) 没有参数
					// 2) 名字是get或者is开头
					// 3) to类有同名字的set方法
					// 4) 参数类型相同
					if (method.getName().startsWith("get")) {
						// 处理参数
						try {
							Class<?> returnType = method.getMethod()
									.getReturnType();
							String simpleName = returnType.getSimpleName();

							// The getter is invoked with no arguments, and a primitive result
							// arrives boxed, which is why the casts below use Long and Date.
							Object value = method.getMethod().invoke(
									fromObject, (Object[]) null);
							// do long to Date
							if ("long".equals(simpleName)
									|| "Long".equals(simpleName)) {
								// A long value goes first to a Date setter when the target has
								// one, so a getter returning 1000L reaches setX(new Date(1000)).
								// getMethod throws rather than returning null, so a missing setter
								// or a null value lands in the catch and the later checks still
								// run.
								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											java.util.Date.class);
									if (m != null) {
										m.invoke(t, new java.util.Date(
												((Long) value).longValue()));
										continue;
									}
								} catch (Exception e) {
									// donothing
								}
							}
							// done
							// do Date to long
							if ("Date".equals(simpleName)) {
								// This is the reverse case: a Date goes to a long setter through
								// getTime().
								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											long.class);
									if (m != null) {
										m.invoke(
												t,
												((java.util.Date) value)
														.getTime());
										continue;
									}
								} catch (Exception e) {
									// donothing
								}
							}
							// done

							if ("long".equals(simpleName)
									|| "Long".equals(simpleName)) {
								// The primitive setter is tried first, then the boxed one. An int
								// getter with a target setAge(Integer) fails the int lookup and
								// succeeds on Integer, and a null value can only reach the boxed
								// setter.
								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											long.class);
									if (m != null) {
										m.invoke(t, value);
										continue;
									}
								} catch (Exception e) {
									// donothing
								}

								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											Long.class);
									if (m != null) {
										m.invoke(t, value);
										continue;
									}
								} catch (Exception e) {
									// donothing
								}
							}

							if ("int".equals(simpleName)
									|| "Integer".equals(simpleName)) {
								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											int.class);
									if (m != null) {
										m.invoke(t, value);
										continue;
									}
								} catch (Exception e) {
									// donothing
								}

								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											Integer.class);
									if (m != null) {
										m.invoke(t, value);
										continue;
									}
								} catch (Exception e) {
									// donothing
								}
							}

							if ("double".equals(simpleName)
									|| "Double".equals(simpleName)) {
								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											double.class);
									if (m != null) {
										m.invoke(t, value);
										continue;
									}
								} catch (Exception e) {
									// donothing
								}

								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											Double.class);
									if (m != null) {
										m.invoke(t, value);
										continue;
									}
								} catch (Exception e) {
									// donothing
								}
							}

							if ("float".equals(simpleName)
									|| "Float".equals(simpleName)) {
								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											float.class);
									if (m != null) {
										m.invoke(t, value);
										continue;
									}
								} catch (Exception e) {
									// donothing
								}

								try {
									Method m = clazz.getMethod("set"
											+ method.getName().substring(3),
											Float.class);
									if (m != null) {
										m.invoke(t, value);
										continue;
									}
								} catch (Exception e) {
									// donothing
								}
							}

							// This is the fallback to a setter taking exactly the getter's return
							// type. Every successful branch above skips it through continue, so
							// each getter sets at most one value.
							Method m = clazz.getMethod("set"
									+ method.getName().substring(3), method
									.getMethod().getReturnType());
							if (m != null) {
								m.invoke(t, value);
							}
						} catch (Exception e) {
							// donothing
						}
					} else if (method.getName().startsWith("is")) {
						// 处理参数
						try {
							Object value = method.getMethod().invoke(
									fromObject, (Object[]) null);
							// The prefix here has two letters, so isActive maps to setActive, and
							// no boxed alternatives are tried.
							clazz.getMethod("set"
									+ method.getName().substring(2), method
									.getMethod().getReturnType()).invoke(t,
									value);
						} catch (Exception e) {
							// donothing
						}
					}
				}
			}
			// The instance is returned even when some properties were not copied.
			return t;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
