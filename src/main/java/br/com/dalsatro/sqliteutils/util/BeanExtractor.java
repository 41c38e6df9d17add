/*
 * Reads and writes bean properties by reflection, turning a property name into a getX or setX
 * method name. Dotted read paths are resolved one segment at a time by recursion. Reflection
 * failures are caught and turned into null results.
 */
package br.com.dalsatro.sqliteutils.util;

import java.util.List;

public class BeanExtractor {
	/**
	 * Follows a dotted path: "a.b" calls getA(), then getB() on the result. When a step returns a
	 * List, only its first element is followed; an empty List gives null.
	 */
	public static Object executeGetMethod(String methodName, Object bean)
			throws Exception {
		String[] methods = methodName.split("\\.");
		Object obj = getProperty(methods[0], bean);
		if (methods.length > 1) {
			// Keeps everything after the first dot, e.g. "a.b.c" becomes "b.c" for the recursive
			// call.
			String s = methodName.substring(methodName.indexOf(".") + 1);

			if (obj instanceof List) {
				obj = ((List<?>) obj).isEmpty() ? null : ((List<?>) obj).get(0);
			}

			obj = executeGetMethod(s, obj);
		}
		return obj;
	}

	public static Object getProperty(String methodName, Object bean)
			throws Exception {
		Object o = null;
		// Any failure, such as no matching getter, a null bean or an exception thrown by the
		// getter, yields null, so a missing property cannot be told apart from a null value.
		try {
			o = bean.getClass()
					.getMethod(BeanExtractor.transformGetMethodName(methodName))
					.invoke(bean);
		} catch (Exception e) {
		}
		return o;
	}

	public static Object executeSetMethod(String methodName, Object bean,
			Object value, Class<?> valueClass) throws Exception {
		return setProperty(methodName, bean, value, valueClass);
	}

	public static Object executeSetMethod(String methodName, Object bean,
			Object value) throws Exception {
		// Looks the setter up by the value's runtime class, so a setter taking a primitive or a
		// supertype is not found; a null value throws here, outside the try.
		return setProperty(methodName, bean, value, value.getClass());
	}

	public static Object setProperty(String methodName, Object bean,
			Object value, Class<?> valueClass) throws Exception {
		Object o = null;
		try {
			// Returns the setter's own result, which is null for void setters.
			o = bean.getClass()
					.getMethod(BeanExtractor.transformSetMethodName(methodName),
							valueClass).invoke(bean, value);
		} catch (Exception e) {
		}
		return o;
	}

	public static String transformSetMethodName(String atributeName) {
		// "name" becomes "setName"; an empty name throws here.
		String first = atributeName.substring(0, 1).toUpperCase();
		String others = atributeName.substring(1);
		return "set" + first + others;
	}

	public static String transformGetMethodName(String methodName) {

		// "name" becomes "getName"; an empty name throws here.
		String first = methodName.substring(0, 1).toUpperCase();
		String others = methodName.substring(1);
		return "get" + first + others;
	}
}
