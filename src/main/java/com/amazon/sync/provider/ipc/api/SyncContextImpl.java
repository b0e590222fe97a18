/*
 * Implements SyncContext over four parts: app configuration, sync event, user info and device
 * configuration, plus an Android Context that is not parcelled. The Builder assembles it, wrapping
 * the provider config in a new AppConfiguration. writeToParcel and CREATOR move the four parts in
 * the order app config, event, user, device, and never the Context. After unparcelling, the
 * Context is null until setAndroidContext is called, as ProviderCallsBinder does before handing
 * the object to a provider.
 */
package com.amazon.sync.provider.ipc.api;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sync.api.SyncContext;
import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.api.SyncProviderConfiguration;
import com.amazon.sync.provider.ipc.api.utils.Utils;

public class SyncContextImpl implements SyncContext, Parcelable {

    public static final Creator<SyncContextImpl> CREATOR = new Creator<SyncContextImpl>() {

        public SyncContextImpl createFromParcel(Parcel inParcel) {
            return new SyncContextImpl(AppConfiguration.CREATOR.createFromParcel(inParcel),
                    SyncEventImpl.CREATOR.createFromParcel(inParcel),
                    UserInfo.CREATOR.createFromParcel(inParcel),
                    DeviceConfiguration.CREATOR.createFromParcel(inParcel));
        }

        public SyncContextImpl[] newArray(int size) {
            return new SyncContextImpl[size];
        }
    };
    private final AppConfiguration m_appConfig;
    private final SyncEventImpl m_syncEvent;
    private final UserInfo m_userInfo;
    private final DeviceConfiguration m_deviceConfig;
    /**
     * Not final and not parcelled, so a received object has no context until setAndroidContext is
     * called.
     */
    private Context m_context;

    /**
     * Copies builder state into a fresh AppConfiguration. The provider config is not among the
     * validated fields, but it is dereferenced here, so build() fails when it is unset.
     */
    private SyncContextImpl(Builder builder) {
        this.m_deviceConfig = builder.m_deviceConfiguration;
        this.m_userInfo = builder.m_userInfo;
        this.m_appConfig = new AppConfiguration(builder.m_providerConfig);
        this.m_appConfig.lastSyncTime = builder.m_lastSyncTime;
        this.m_appConfig.lastExecutedTime = builder.m_lastExecutedTime;
        this.m_appConfig.packageName = builder.m_providerConfig.getPackageName();
        this.m_context = builder.m_context;
        this.m_syncEvent = builder.m_event;
    }

    /**
     * Unparcel path; it leaves m_context null.
     */
    private SyncContextImpl(AppConfiguration appConfig, SyncEventImpl syncEvent, UserInfo userInfo, DeviceConfiguration deviceConfiguration) {
        m_appConfig = appConfig;
        m_syncEvent = syncEvent;
        m_userInfo = userInfo;
        m_deviceConfig = deviceConfiguration;
    }

    public void setAndroidContext(Context context) {
        m_context = context;
    }

    public Context getAndroidContext() {
        return m_context;
    }

    public String getDeviceSerialNumber() {
        return m_deviceConfig.dsn;
    }

    public String getOSVersion() {
        return m_deviceConfig.osVersion;
    }

    public String getAccountId() {
        return m_userInfo.directedId;
    }

    public SyncProviderConfiguration getConfiguration() {
        // Returns the SyncProviderXmlConfiguration under its interface type; ProviderCallsBinder
        // casts it back to read the APK path and package name.
        return m_appConfig.providerConfig;
    }

    public int getProfileID() {
        return m_userInfo.profileId;
    }

    public String getIntentAction() {
        return m_syncEvent.getAction();
    }

    public SyncEvent getSyncEvent() {
        return m_syncEvent;
    }

    public long getLastExecutedTime() {
        return m_appConfig.lastExecutedTime;
    }

    public long getLastSyncTime() {
        return m_appConfig.lastSyncTime;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("SyncContext:{");
        // Null parts are skipped rather than printed.
        if (m_deviceConfig != null) {
            sb.append(m_deviceConfig.toString());
        }
        if (m_userInfo != null) {
            sb.append(", ").append(m_userInfo.toString());
        }
        if (m_syncEvent != null) {
            sb.append(", ").append(m_syncEvent.toString());
        }
        if (m_appConfig != null) {
            sb.append(", ").append(m_appConfig.toString());
        }
        sb.append("}");

        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        m_appConfig.writeToParcel(dest, flags);
        m_syncEvent.writeToParcel(dest, flags);
        m_userInfo.writeToParcel(dest, flags);
        m_deviceConfig.writeToParcel(dest, flags);
    }

    /**
     * User, device configuration and context are fixed at construction. Provider config, event and
     * times are set by chained calls before build().
     */
    public static class Builder {

        private final UserInfo m_userInfo;
        private final DeviceConfiguration m_deviceConfiguration;
        private SyncProviderXmlConfiguration m_providerConfig;
        private SyncEventImpl m_event;
        private long m_lastSyncTime;
        private long m_lastExecutedTime;
        private Context m_context;

        public Builder(UserInfo userInfo, Context context) {
            // Fetches the per-user cached DeviceConfiguration, so builders for the same user share
            // one instance.
            this(userInfo, DeviceConfiguration.getInstance(userInfo, context), context);
        }

        /**
         * Lets a caller supply the device configuration directly instead of the cached one.
         */
        Builder(UserInfo userInfo, DeviceConfiguration deviceConfiguration, Context context) {
            this.m_context = context;
            this.m_userInfo = userInfo;
            this.m_deviceConfiguration = deviceConfiguration;
        }

        public Builder setProviderConfiguration(SyncProviderXmlConfiguration providerConfig) {
            this.m_providerConfig = providerConfig;
            return this;
        }

        public Builder setLastExecutedTime(long lastExecutedTime) {
            this.m_lastExecutedTime = lastExecutedTime;
            return this;
        }

        public Builder setSyncEvent(SyncEventImpl event) {
            this.m_event = event;
            return this;
        }

        public Builder setLastSyncTime(long lastSyncTime) {
            this.m_lastSyncTime = lastSyncTime;
            return this;
        }

        /**
         * Clears only the per-provider values so one builder can be reused for another provider,
         * while event, user, device and context stay. After this, build() needs a provider config
         * again.
         */
        public Builder resetOptionalParameters() {
            this.m_providerConfig = null;
            this.m_lastExecutedTime = 0;
            this.m_lastSyncTime = 0;

            return this;
        }

        /**
         * Each call creates a new SyncContextImpl and a new AppConfiguration; the device config
         * and user info objects are shared between results.
         */
        public SyncContextImpl build() {
            validateRequiredParameters();
            return new SyncContextImpl(this);
        }

        /**
         * The provider config and the two times are not checked here, and the times default to 0.
         */
        private void validateRequiredParameters() {
            Utils.requireNonNull(m_userInfo);
            Utils.requireNonNull(m_deviceConfiguration);
            Utils.requireNonNull(m_context);
            Utils.requireNonNull(m_event);
        }
    }
}
