/*
 * Carries device serial number, device name and OS version, with one cached object per user.
 * getInstance keeps one object for the unregistered user and one per directedId in a static map,
 * both under the map's lock, so each user's DSN lookup happens once per process. The lookup reads
 * DeviceDataStore and falls back to the user's own DSN. The parcel path restores all three strings
 * in the order they were written.
 */
package com.amazon.sync.provider.ipc.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.identity.auth.device.api.DeviceDataStore;
import com.amazon.identity.auth.device.api.DeviceDataStoreException;
import com.amazon.sync.provider.ipc.api.logger.Logger;
import com.amazon.sync.provider.ipc.api.logger.PrivateObject;
import com.amazon.sync.provider.ipc.api.utils.Utils;

import java.util.HashMap;
import java.util.Map;

final public class DeviceConfiguration implements Parcelable {
    /**
     * Kept separate from the map because the unregistered user is matched by reference, not by
     * directedId.
     */
    private static DeviceConfiguration s_unregisteredDeviceConfig = null;
    public static final Creator<DeviceConfiguration> CREATOR = new Creator<DeviceConfiguration>() {
        public DeviceConfiguration createFromParcel(Parcel inParcel) {
            return new DeviceConfiguration(inParcel.readString(), inParcel.readString(), inParcel.readString());
        }

        public DeviceConfiguration[] newArray(int size) {
            return new DeviceConfiguration[size];
        }
    };
    private static final Map<String, DeviceConfiguration> s_deviceConfigMap = new HashMap<String, DeviceConfiguration>();
    String dsn;
    String deviceName;
    String osVersion;

    static DeviceConfiguration getInstance(UserInfo user, Context context) {
        Utils.requireNonNull(user);
        Utils.requireNonNull(context);

        // Reference comparison, so only the UNREGISTERED_USER instance itself takes this branch;
        // any other object goes to the map.
        if (user == UserInfo.UNREGISTERED_USER) {
            synchronized (s_deviceConfigMap) {
                if (s_unregisteredDeviceConfig == null) {
                    Logger.d("User is unregistered");
                    s_unregisteredDeviceConfig = new DeviceConfiguration(user, context);
                }

                return s_unregisteredDeviceConfig;
            }
        }

        // if user is registered
        synchronized (s_deviceConfigMap) {
            // The context from the first request for a directedId is the one used; later calls get
            // the cached object whatever context they pass.
            if (!s_deviceConfigMap.containsKey(user.directedId)) {
                s_deviceConfigMap.put(user.directedId, new DeviceConfiguration(user, context));
            }

            return s_deviceConfigMap.get(user.directedId);
        }
    }

    DeviceConfiguration(UserInfo user, Context context) {
        try {
            // A DeviceDataStoreException switches to the DSN carried in the user info; other
            // exceptions reach getInstance's caller.
            this.dsn = DeviceDataStore.getInstance(context).getValue("Device Serial Number");
        } catch (DeviceDataStoreException ex) {
            Logger.e(ex, "Unable to retrieve DSN from deviceDataStore. Falling back to user");
            this.dsn = user.dsn;
        }
        deviceName = user.deviceName;
        // This constructor leaves it null, so toString prints ?osVersion.
        osVersion = null;
    }

    private DeviceConfiguration(String dsn, String deviceName, String osVersion) {
        this.dsn = dsn;
        this.deviceName = deviceName;
        this.osVersion = osVersion;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(128);

        sb.append("DeviceConfiguration:{");
        if (dsn != null) {
            sb.append("dsn=").append(PrivateObject.wrap(dsn));
        } else {
            sb.append("?dsn");
        }
        if (deviceName != null) {
            sb.append(", deviceName=").append(PrivateObject.wrap(deviceName));
        } else {
            sb.append(", ?deviceName");
        }
        if (osVersion != null) {
            sb.append(", osVersion=").append(osVersion);
        } else {
            sb.append(", ?osVersion");
        }
        sb.append('}');

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(dsn);
        dest.writeString(deviceName);
        dest.writeString(osVersion);
    }
}
