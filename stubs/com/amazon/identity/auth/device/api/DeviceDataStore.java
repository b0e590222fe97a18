// Plain stand-in for the sign-in service's device data store: it knows only the device's own serial.
package com.amazon.identity.auth.device.api;

import android.content.Context;
import android.os.Build;

public final class DeviceDataStore {
    private static final String DEVICE_SERIAL_NUMBER = "Device Serial Number";

    private DeviceDataStore() {
    }

    public static DeviceDataStore getInstance(Context context) {
        return new DeviceDataStore();
    }

    /**
     * The device's serial for "Device Serial Number"; any other key, or a device without a serial,
     * throws.
     */
    public String getValue(String key) throws DeviceDataStoreException {
        String serial = Build.getSerial();
        if (!DEVICE_SERIAL_NUMBER.equals(key) || Build.UNKNOWN.equals(serial)) {
            throw new DeviceDataStoreException("No value for " + key);
        }
        return serial;
    }
}
