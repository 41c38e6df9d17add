/*
 * Stores attributes in a string-keyed HashMap; setting a key again replaces its value, and an
 * unknown key yields null.
 */
package br.com.dalsatro.androidcrudutils.business;

import java.util.HashMap;
import java.util.Map;

public class Bag {

	private Map<String, Object> applicationBag = new HashMap<String, Object>();

	public Object getAttribute(String key) {
		return this.applicationBag.get(key);
	}

	public void setAttribute(String key, Object value) {
		this.applicationBag.put(key, value);
	}

	
}
