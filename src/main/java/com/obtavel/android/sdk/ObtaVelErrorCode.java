/*
 * Pairs each kind of ad-request failure with a one-byte code and a readable description. The
 * static block indexes every constant by its code after all constants are built, and valueOf(byte)
 * looks a code up in that map.
 */
package com.obtavel.android.sdk;

import java.util.HashMap;
import java.util.Map;

public enum ObtaVelErrorCode {
	NO_FILL(ObtaVelErrorCode.OBTAVEL_ERROR_CODE_NO_FILL, ObtaVelErrorCode.OBTAVEL_ERROR_CODE_NO_FILL_DESCRIPTION),
	SERVER_ERROR(ObtaVelErrorCode.OBTAVEL_ERROR_CODE_SERVER_ERROR, ObtaVelErrorCode.OBTAVEL_ERROR_CODE_SERVER_ERROR_DESCRIPTION),
	INTERNAL_ERROR(ObtaVelErrorCode.OBTAVEL_ERROR_CODE_INTERNAL_ERROR, ObtaVelErrorCode.OBTAVEL_ERROR_CODE_INTERNAL_ERROR_DESCRIPTION),
	CANCELLED(ObtaVelErrorCode.OBTAVEL_ERROR_CODE_CANCELLED, ObtaVelErrorCode.OBTAVEL_ERROR_CODE_CANCELLED_DESCRIPTION);
	
	/**
	 * The codes run from 1 to 4. Being compile-time constants, they can be named by the entries
	 * above before they are declared.
	 */
	private final static byte OBTAVEL_ERROR_CODE_NO_FILL = 1;
	private final static String OBTAVEL_ERROR_CODE_NO_FILL_DESCRIPTION = "No ad found.";
	
	private final static byte OBTAVEL_ERROR_CODE_SERVER_ERROR = 2;
	private final static String OBTAVEL_ERROR_CODE_SERVER_ERROR_DESCRIPTION = "Unable to connect to obtaVel AdServer.";
	
	private final static byte OBTAVEL_ERROR_CODE_INTERNAL_ERROR = 3;
	private final static String OBTAVEL_ERROR_CODE_INTERNAL_ERROR_DESCRIPTION = "Unable to serve ad due to invalid internal state.";
	
	private final static byte OBTAVEL_ERROR_CODE_CANCELLED = 4;
	private final static String OBTAVEL_ERROR_CODE_CANCELLED_DESCRIPTION = "Ad request was cancelled.";
	
	/**
	 * Filled once by the static block, which runs after every constant exists, so values() is
	 * complete.
	 */
	private final static Map<Byte, ObtaVelErrorCode> OBTAVEL_ERROR_CODE_MAP = new HashMap<Byte, ObtaVelErrorCode>();
	
	static {
		for (ObtaVelErrorCode obtaVelErrorCode : values()) {
			OBTAVEL_ERROR_CODE_MAP.put(obtaVelErrorCode.getValue(), obtaVelErrorCode);
		}
	}
	
	private byte value;
	private String description;
	
	/**
	 * Each constant stores its code and description exactly once, and the private setters are
	 * called only from here.
	 */
	ObtaVelErrorCode(byte value, String description) {
		setValue(value);
		setDescription(description);
	}
	
	public byte getValue() {
		return value;
	}

	private void setValue(byte value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	private void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Overloads the implicit valueOf(String) to take the numeric code. For example, valueOf((byte)
	 * 2) gives SERVER_ERROR, while any code outside 1 to 4 gives null rather than an exception.
	 */
	public static ObtaVelErrorCode valueOf(byte value) {
		return OBTAVEL_ERROR_CODE_MAP.get(value);
	}
};
