/*
 * Enum of three orientations, each tied to its lowercase string. forValue maps a string back to
 * its constant and returns null for anything else, including a string in a different case.
 */
package com.obtavel.android.sdk.internal.mraid;

import java.util.HashMap;
import java.util.Map;

public enum MRAIDOrientation {
	PORTRAIT(MRAIDOrientation.PORTRAIT_VALUE),
	LANDSCAPE(MRAIDOrientation.LANDSCAPE_VALUE),
	NONE(MRAIDOrientation.NONE_VALUE);

	private final String value;
	private static final Map<String, MRAIDOrientation> VALUE_TYPE_MAP = new HashMap<String, MRAIDOrientation>();
	private static final String PORTRAIT_VALUE = "portrait";
	private static final String LANDSCAPE_VALUE = "landscape";
	private static final String NONE_VALUE = "none";

	static {
		// The static block runs after every constant is built, so values() is complete here.
		for (MRAIDOrientation at : MRAIDOrientation.values()) {
			VALUE_TYPE_MAP.put(at.getValue(), at);
		}
	}

	private MRAIDOrientation(final String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public static MRAIDOrientation forValue(final String value) {
		return VALUE_TYPE_MAP.get(value);
	}

}
