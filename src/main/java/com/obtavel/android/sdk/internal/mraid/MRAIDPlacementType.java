/*
 * Enum of two placement kinds, inline and interstitial, each holding its exact string. forValue
 * looks the string up in a map built once in the static block and returns null for an unknown or
 * differently cased string.
 */
package com.obtavel.android.sdk.internal.mraid;

import java.util.HashMap;
import java.util.Map;

public enum MRAIDPlacementType {
	INLINE(MRAIDPlacementType.INLINE_VALUE),
	INTERSTITIAL(MRAIDPlacementType.INTERSTITIAL_VALUE);

	private final String value;
	private static final Map<String, MRAIDPlacementType> VALUE_TYPE_MAP = new HashMap<String, MRAIDPlacementType>();
	private static final String INLINE_VALUE = "inline";
	private static final String INTERSTITIAL_VALUE = "interstitial";

	static {
		for (MRAIDPlacementType at : MRAIDPlacementType.values()) {
			VALUE_TYPE_MAP.put(at.getValue(), at);
		}
	}

	private MRAIDPlacementType(final String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public static MRAIDPlacementType forValue(final String value) {
		return VALUE_TYPE_MAP.get(value);
	}

}
