/*
 * Enumerates two kinds of device identifier, each with a one-byte code and a text prefix, and maps
 * a byte code back to its constant. The static block fills the lookup map from values() once the
 * constants exist.
 */
package com.obtavel.android.sdk.internal;

import java.util.HashMap;
import java.util.Map;

public enum DeviceInfoType {

    IFA(DeviceInfoType.DEVICE_INFO_TYPE_IFA, DeviceInfoType.DEVICE_INFO_TYPE_IFA_IDENTIFIER),
    SHA(DeviceInfoType.DEVICE_INFO_TYPE_SHA1, DeviceInfoType.DEVICE_INFO_TYPE_SHA_IDENTIFIER);

    /**
     * The byte and string constants below are compile-time constants, so the enum constructors can
     * use them before this map is initialized.
     */
    private static final Map<Byte, DeviceInfoType> DEVICE_INFO_TYPE_MAP = new HashMap<>();

    private static final byte DEVICE_INFO_TYPE_IFA = 0x01;
    private static final String DEVICE_INFO_TYPE_IFA_IDENTIFIER = "ifa:";

    private static final byte DEVICE_INFO_TYPE_SHA1 = 0x02;
    private static final String DEVICE_INFO_TYPE_SHA_IDENTIFIER = "sha:";

    static {
        for (final DeviceInfoType deviceInfoType : DeviceInfoType.values()) {
            DEVICE_INFO_TYPE_MAP.put(deviceInfoType.getValue(), deviceInfoType);
        }
    }

    private byte value;
    private String identifier;

    DeviceInfoType(final byte value, final String identifier) {
        setValue(value);
        setIdentifier(identifier);
    }

    public byte getValue() {
        return value;
    }

    private void setValue(final byte value) {
        this.value = value;
    }

    public String getIdentifier() {
        return identifier;
    }

    private void setIdentifier(final String identifier) {
        this.identifier = identifier;
    }

    /**
     * Overloads the name-based valueOf to look up by byte code: 0x02 returns SHA, and an
     * unassigned byte returns null.
     */
    public static DeviceInfoType valueOf(final byte deviceInfoTypeValue) {
        return DEVICE_INFO_TYPE_MAP.get(deviceInfoTypeValue);
    }

}
