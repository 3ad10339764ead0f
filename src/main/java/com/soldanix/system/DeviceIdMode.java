package com.soldanix.system;

/**
 * Set through Configuration.Builder, defaulting to ANDROID_ID_MODE, and passed to
 * DeviceIdUtils.getDeviceId.
 */
public enum DeviceIdMode {
    /**
     * Specifies that device id should be generated via ANDROID_ID
     */
    ANDROID_ID_MODE,

    /**
     * Specifies that device id should be generated via android.os.Build serial
     */
    HARDWARE_SERIAL_MODE,

    /**
     * Specifies that device id should be generated via google advertising id.
     */
    ADVERTISING_MODE
}
