/*
 * Maps each location-tracking preference to a one-byte code and back. The static block indexes
 * every constant by its code once all constants exist, so valueOf(byte) can turn a stored code
 * into its constant.
 */
package com.obtavel.android.sdk;

import java.util.HashMap;
import java.util.Map;

public enum LocationSetting {
	NORMAL(LocationSetting.OBTAVEL_LOCATION_SETTING_NORMAL), 				// User agrees to location tracking with full accuracy
	TRUNCATED(LocationSetting.OBTAVEL_LOCATION_SETTING_TRUNCATED), 			// User is ok with tracking, but wants their location truncated
	DISABLED(LocationSetting.OBTAVEL_LOCATION_SETTING_DISABLED); 							// User prohibited location tracking
	
	/**
	 * These bytes are compile-time constants, so the entries above may name them before this
	 * declaration.
	 */
	private final static byte OBTAVEL_LOCATION_SETTING_DISABLED = 3;
	private final static byte OBTAVEL_LOCATION_SETTING_NORMAL = 1;
	private final static byte OBTAVEL_LOCATION_SETTING_TRUNCATED = 2; 

	private final static Map<Byte, LocationSetting> OBTAVEL_LOCATION_SETTING_MAP = new HashMap<Byte, LocationSetting>();

	static {
		for (LocationSetting obtavelLocationSetting : values()) {
			OBTAVEL_LOCATION_SETTING_MAP.put(obtavelLocationSetting.getValue(), obtavelLocationSetting);
		}
	}

	private byte value;

	LocationSetting(byte value) {
		setValue(value);
	}

	public byte getValue() {
		return value;
	}

	private void setValue(byte value) {
		this.value = value;
	}
	
	/**
	 * Overloads the implicit valueOf(String). For example, valueOf((byte) 2) gives TRUNCATED, and
	 * a code with no entry, such as 0, gives null.
	 */
	public static LocationSetting valueOf(byte value) {
		return OBTAVEL_LOCATION_SETTING_MAP.get(value);
	}
};
