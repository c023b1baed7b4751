/*
 * Process-wide registry keyed by identity hash code, which lets an object travel as an int such as
 * an Intent extra. set stores the object and returns its key, get looks the key up, and remove
 * drops the entry.
 */
package com.obtavel.android.sdk.internal.mraid;

import java.util.HashMap;
import java.util.Map;

public class MRAIDData {

	private Map<Integer, Object> map = new HashMap<>();

	static MRAIDData getInstance() {
		return Singleton.INSTANCE;
	}

	private MRAIDData() {
	}

	Object get(int key) {
		return map.get(key);
	}

	int set(Object o) {
		int key = System.identityHashCode(o);
		map.put(key, o);
		return key;
	}

	void remove(Object o) {
		map.remove(System.identityHashCode(o));
	}

	private static class Singleton {
		private static final MRAIDData INSTANCE = new MRAIDData();
	}

}
