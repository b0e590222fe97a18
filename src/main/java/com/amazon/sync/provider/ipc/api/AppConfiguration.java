/*
 * Holds a provider's XML configuration together with its package name and its last sync and last
 * executed times, and can be parcelled. SyncContextImpl's builder fills the package-private fields
 * after construction. The parcel carries the nested config first, then the name and the two times,
 * and CREATOR reads them back in that same order.
 */
package com.amazon.sync.provider.ipc.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sync.provider.ipc.api.utils.Utils;

final public class AppConfiguration implements Parcelable {
    public static final Creator<AppConfiguration> CREATOR = new Creator<AppConfiguration>() {
        public AppConfiguration createFromParcel(Parcel inParcel) {
            return new AppConfiguration(SyncProviderXmlConfiguration.CREATOR.createFromParcel(inParcel),
                    inParcel.readString(),
                    inParcel.readLong(),
                    inParcel.readLong());
        }

        public AppConfiguration[] newArray(int size) {
            return new AppConfiguration[size];
        }
    };

    /**
     * Set through Utils.requireNonNull on the builder path; toString and writeToParcel dereference
     * it without a further check.
     */
    final SyncProviderXmlConfiguration providerConfig;
    String packageName;
    long lastSyncTime;
    long lastExecutedTime;

    /**
     * packageName stays null and both times stay 0 until the caller assigns them.
     */
    AppConfiguration(SyncProviderXmlConfiguration providerXmlConfig) {
        providerConfig = Utils.requireNonNull(providerXmlConfig);
    }

    /**
     * Used by CREATOR, and takes the values as read with no null check.
     */
    private AppConfiguration(SyncProviderXmlConfiguration providerConfig, String packageName, long lastSyncTime, long lastExecutedTime) {
        this.providerConfig = providerConfig;
        this.packageName = packageName;
        this.lastSyncTime = lastSyncTime;
        this.lastExecutedTime = lastExecutedTime;
    }

    public SyncProviderXmlConfiguration getProviderConfig() {
        return providerConfig;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public long getLastExecutedTime() {
        return lastExecutedTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(128);

        sb.append("AppConfiguration:{");
        // A null name prints as ?packageName, so an unset field still shows in logs.
        if (packageName != null) {
            sb.append("packageName=").append(packageName);
        } else {
            sb.append("?packageName");
        }
        sb.append(", ").append(providerConfig.toString());
        sb.append(", lastSyncTime=").append(lastSyncTime);
        sb.append(", lastExecutedTime=").append(lastExecutedTime);
        sb.append('}');

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        providerConfig.writeToParcel(dest, flags);
        dest.writeString(packageName);
        dest.writeLong(lastSyncTime);
        dest.writeLong(lastExecutedTime);
    }
}
