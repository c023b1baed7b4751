/*
 * Enum of five states, each carrying its lowercase string. getValue gives the string, and forValue
 * maps it back through a static map, returning null for any string not listed exactly.
 */
package com.obtavel.android.sdk.internal.mraid;

import java.util.HashMap;
import java.util.Map;

public enum MRAIDState {
	LOADING(MRAIDState.LOADING_VALUE),
	DEFAULT(MRAIDState.DEFAULT_VALUE),
	EXPANDED(MRAIDState.EXPANDED_VALUE),
	RESIZED(MRAIDState.RESIZED_VALUE),
	HIDDEN(MRAIDState.HIDDEN_VALUE);

	private final String value;
	private static final Map<String, MRAIDState> VALUE_TYPE_MAP = new HashMap<String, MRAIDState>();
	private static final String LOADING_VALUE = "loading";
	private static final String DEFAULT_VALUE = "default";
	private static final String EXPANDED_VALUE = "expanded";
	private static final String RESIZED_VALUE = "resized";
	private static final String HIDDEN_VALUE = "hidden";

	static {
		// The constants' strings are all distinct, so no entry overwrites another.
		for (MRAIDState at : MRAIDState.values()) {
			VALUE_TYPE_MAP.put(at.getValue(), at);
		}
	}

	private MRAIDState(final String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}

	public static MRAIDState forValue(final String value) {
		return VALUE_TYPE_MAP.get(value);
	}
}
