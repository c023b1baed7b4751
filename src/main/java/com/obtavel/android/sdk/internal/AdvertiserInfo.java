/*
 * Value holding an advertiser identifier, the DeviceInfoType that describes its kind, and the
 * limit-ad-tracking flag. All three are set only in the constructor and can only be read
 * afterwards.
 */
package com.obtavel.android.sdk.internal;

public final class AdvertiserInfo {

    private DeviceInfoType deviceInfoType;
    private String advertiserId;
    private boolean limitAdTrackingEnabled;

    public AdvertiserInfo(final DeviceInfoType deviceInfoType, final String advertiserId, final boolean limitAdTrackingEnabled) {
        this.deviceInfoType = deviceInfoType;
        this.advertiserId = advertiserId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public DeviceInfoType getDeviceInfoType() {
        return deviceInfoType;
    }

    public String getAdvertiserId() {
        return advertiserId;
    }

    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }

}
