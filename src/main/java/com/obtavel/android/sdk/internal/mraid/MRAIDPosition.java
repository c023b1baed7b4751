/*
 * Enum of six positions, each paired with a hyphenated lowercase name such as top-left. forValue
 * turns a name back into its constant through a map filled once when the enum class loads.
 */
package com.obtavel.android.sdk.internal.mraid;

import java.util.HashMap;
import java.util.Map;

public enum MRAIDPosition {
	TOPLEFT(MRAIDPosition.TOPLEFT_VALUE),
	TOPRIGHT(MRAIDPosition.TOPRIGHT_VALUE),
	BOTTOMLEFT(MRAIDPosition.BOTTOMLEFT_VALUE),
	BOTTOMRIGHT(MRAIDPosition.BOTTOMRIGHT_VALUE),
	TOPCENTER(MRAIDPosition.TOPCENTER_VALUE),
	BOTTOMCENTER(MRAIDPosition.BOTTOMCENTER_VALUE);

	private final String value;
	private static final Map<String, MRAIDPosition> VALUE_TYPE_MAP = new HashMap<String, MRAIDPosition>();
	private static final String TOPLEFT_VALUE = "top-left";
	private static final String TOPRIGHT_VALUE = "top-right";
	private static final String BOTTOMLEFT_VALUE = "bottom-left";
	private static final String BOTTOMRIGHT_VALUE = "bottom-right";
	private static final String TOPCENTER_VALUE = "top-center";
	private static final String BOTTOMCENTER_VALUE = "bottom-center";

	static {
		for (MRAIDPosition at : MRAIDPosition.values()) {
			VALUE_TYPE_MAP.put(at.getValue(), at);
		}
	}

	private MRAIDPosition(final String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	/**
	 * Returns null for unknown names and for case differences such as Top-Left. It also returns
	 * null for null input, since HashMap accepts a null key on lookup.
	 */
	public static MRAIDPosition forValue(final String value) {
		return VALUE_TYPE_MAP.get(value);
	}

}
