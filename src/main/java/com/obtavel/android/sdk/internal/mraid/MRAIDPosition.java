package com.obtavel.android.sdk.internal.mraid;

import java.util.HashMap;
import java.util.Map;

public enum MRAIDPosition {
	TOPLEFT("top-left"),
	TOPRIGHT("top-right"),
	BOTTOMLEFT("bottom-left"),
	BOTTOMRIGHT("bottom-right"),
	TOPCENTER("top-center"),
	BOTTOMCENTER("bottom-center");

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

	public static MRAIDPosition forValue(final String value) {
		return VALUE_TYPE_MAP.get(value);
	}

}
