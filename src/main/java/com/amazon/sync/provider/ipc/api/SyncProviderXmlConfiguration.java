package com.amazon.sync.provider.ipc.api;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sync.api.SyncProviderConfiguration;
import com.amazon.sync.provider.ipc.api.logger.Logger;
import com.amazon.sync.provider.ipc.api.logger.PrivateObject;
import com.amazon.sync.provider.ipc.api.utils.Utils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class to hold the actual configuration of how the {@link com.amazon.sync.api.SyncProvider} that was declared
 * within the AndroidManifest is hooked into the SP Framework
 *
 */
public class SyncProviderXmlConfiguration implements SyncProviderConfiguration, Parcelable {
    /**
     * 5 * 60 = 300 seconds. This is the smallest non-zero period build() keeps unless the test
     * override is set.
     */
    public static final int MINIMUM_POLLING_TIME_SEC = 5 * 60;
    /**
     * A period of 0 turns periodic polling off. build() also turns negative periods into this
     * value.
     */
    public static final int DISABLED_POLLING_TIME_SEC = 0;

    public static final String SYNC_PROVIDER_CLASS = "sync-provider";

    public static final String CONTENT_AUTHORITY = "content-authority";

    //The special key used for the attribute "test-override"
    public static final String TEST_OVERRIDE = "_test-override_";

    private final String m_package;

    private final String m_apkPath;

    private final Map<String, String> m_attributes;

    private final Set<String> m_observedActions;

    private final long m_pollingPeriodInSeconds;

    /**
     * The constructor of this class should never be called directly,
     * However it should only be constructed with a
     * {@link com.amazon.sync.provider.ipc.api.SyncProviderXmlConfiguration.Builder} instance
     *
     * @param packageName the name of the package to which this configuration corresponds
     * @param apkPath the apk path where the class {@link SyncProviderConfiguration#getSyncProviderClass()} resides in
     */
    SyncProviderXmlConfiguration(String packageName, String apkPath, HashMap<String, String> attributes,
        Set<String> intentFilter, long pollingPeriodInSeconds) {

        m_package = Utils.requireNonNull(packageName);
        m_apkPath = Utils.requireNonNull(apkPath);
        // The attribute map and the action set are wrapped as read-only views, not copied. Callers
        // cannot modify them through the getters.
        m_attributes = Collections.unmodifiableMap(Utils.requireNonNull(attributes));
        m_observedActions = Collections.unmodifiableSet(Utils.requireNonNull(intentFilter));
        m_pollingPeriodInSeconds = pollingPeriodInSeconds;
    }

    @Override
    public String getSyncProviderClass() {
        return m_attributes.get(SYNC_PROVIDER_CLASS);
    }

    @Override
    public String getContentAuthority() {
        return m_attributes.get(CONTENT_AUTHORITY);
    }

    @Override
    public Collection<String> getIntentFilter() {
        return m_observedActions;
    }

    @Override
    public long getPollingPeriod() {
        return m_pollingPeriodInSeconds;
    }

    @Override
    public String getAttribute(String key) {
        return m_attributes.get(key);
    }

    @Override
    public String getAttribute(String key, String defaultValue) {
        // A key stored with a null value also falls back to defaultValue, because Builder.add
        // accepts null values.
        String ret = getAttribute(key);
        if (ret == null) {
            ret = defaultValue;
        }

        return ret;
    }

    @Override
    public Map<String, String> getAttributes() {
        return m_attributes;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares, so equal configurations always hash
        // alike.
        int hashCode = m_attributes.hashCode();
        hashCode = hashCode * 31 + m_package.hashCode();
        hashCode = hashCode * 31 + m_apkPath.hashCode();
        hashCode = hashCode * 31 + m_observedActions.hashCode();
        hashCode = hashCode * 31 + Long.valueOf(m_pollingPeriodInSeconds).hashCode();
        return hashCode;
    }

    @Override
    public boolean equals(Object other) {
        boolean ret = (other == this);

        if (!ret) {
            ret = (other instanceof SyncProviderXmlConfiguration);
            if (ret) {
                SyncProviderXmlConfiguration o = (SyncProviderXmlConfiguration) other;
                ret = m_pollingPeriodInSeconds == o.m_pollingPeriodInSeconds
                        && m_package.equals(o.m_package)
                        && m_apkPath.equals(o.m_apkPath)
                        && m_observedActions.equals(o.m_observedActions)
                        && m_attributes.equals(o.m_attributes);
            }
        }

        return ret;
    }

    @Override
    public String toString() {
        // Only the apk path is wrapped in PrivateObject. The package name and every attribute,
        // including the test override, are printed as they are. Observed actions and the polling
        // period are not shown.
        return String.format(
            "SyncProviderConfiguration{packageName='%s', apkPath='%s', attributes='%s'}",
            m_package, PrivateObject.wrap(m_apkPath), Arrays.toString(m_attributes.entrySet().toArray()));
    }

    public String getPackageName() {
        return m_package;
    }

    public String getApkPath() {
        return m_apkPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Field order must match createFromParcel: package, apk path, attribute bundle, action
        // array, polling period.
        dest.writeString(m_package);
        dest.writeString(m_apkPath);

        Bundle attributesBundle = new Bundle();
        for (Map.Entry<String, String> entry : m_attributes.entrySet()) {
            attributesBundle.putString(entry.getKey(), entry.getValue());
        }
        dest.writeBundle(attributesBundle);

        dest.writeStringArray(m_observedActions.toArray(new String[0]));

        dest.writeLong(m_pollingPeriodInSeconds);
    }

    /**
     * The creator class to construct a {@link SyncProviderXmlConfiguration} from a parcelable
     */
    public static final Parcelable.Creator<SyncProviderXmlConfiguration> CREATOR
            = new Parcelable.Creator<SyncProviderXmlConfiguration>() {

        @Override
        public SyncProviderXmlConfiguration createFromParcel(Parcel in) {
            String packageName = in.readString();
            String apkPath = in.readString();

            HashMap<String, String> attributesMap = new HashMap<>();
            // Bundle values here are only Strings, so the system class loader is enough to
            // unmarshal them.
            Bundle attributesBundle = in.readBundle(ClassLoader.getSystemClassLoader());
            // A null bundle yields an empty attribute map.
            if (attributesBundle != null) {
                for (String key : attributesBundle.keySet()) {
                    attributesMap.put(key, (String) attributesBundle.get(key));
                }
            }

            // writeToParcel always writes a non-null array. Duplicate actions collapse in the set.
            HashSet<String> observedActions = new HashSet<>(Arrays.asList(in.createStringArray()));

            long pollingPeriodInSeconds = in.readLong();

            // This goes straight to the constructor, so the Builder's required-key check and
            // polling adjustment are not applied again.
            return new SyncProviderXmlConfiguration(packageName, apkPath, attributesMap, observedActions,
                    pollingPeriodInSeconds);
        }

        @Override
        public SyncProviderXmlConfiguration[] newArray(int size) {
            return new SyncProviderXmlConfiguration[size];
        }
    };

    /**
     * A builder class used to build a {@link SyncProviderXmlConfiguration}
     */
    public static class Builder {

        /**
         * Checked in this order, and build() reports only the first one missing. containsKey is
         * used, so a key added with a null value counts as present.
         */
        static final String[] s_requiredKeys = {
                SYNC_PROVIDER_CLASS,
                CONTENT_AUTHORITY
        };

        private final String m_package;

        private final String m_apkPath;

        private final Set<String> m_observedActions;

        private final HashMap<String, String> m_attributes;

        private long m_pollingPeriodInSeconds;

        /**
         * Constructs a new builder. The builder will be in an invalid state and should not be used.
         * until all parameters are being set
         *
         * @param packageName the name of the package this instance is configuring
         *
         * @param apkPath the path of the apk file of the sync provider
         */
        public Builder(String packageName, String apkPath) {

            m_package = Utils.requireNonNull(packageName);
            m_apkPath = Utils.requireNonNull(apkPath);
            m_observedActions = new HashSet<>();
            m_attributes = new HashMap<>();
            // Polling stays disabled unless setPollingPeriodInSeconds is called.
            m_pollingPeriodInSeconds = DISABLED_POLLING_TIME_SEC;
        }

        /**
         * Adds a xml attribute.
         *
         * @param attributeName the name of the attribute
         * @param attributeValue the value of the attribute ( could be null )
         *
         * @return this pointer of the builder
         */
        public Builder add(String attributeName, String attributeValue) {
            m_attributes.put(attributeName, attributeValue);
            return this;
        }

        /**
         * Set an observed intent to the observed intents list
         *
         * @param action action to be observed
         *
         * @return this pointer of the builder
         */
        public Builder addObservedIntent(String action) {
            // Adding the same action twice keeps a single entry.
            m_observedActions.add(action);
            return this;
        }

        /**
         * @param pollingPeriodInSeconds the polling period in seconds.
         *
         * @return this pointer of the builder
         */
        public Builder setPollingPeriodInSeconds(long pollingPeriodInSeconds) {
            m_pollingPeriodInSeconds = pollingPeriodInSeconds;
            return this;
        }

        /**
         *
         * @param testOverride when set to <code>true</code>, the builder will enable functionality that is helpful
         *                     to test flows faster.
         *                     E.g. - allow sync polling with less than 5 minutes interval
         *
         * @return this pointer of the builder
         */
        public Builder setTestOverride(boolean testOverride) {
            // Stored as the string "true" or "false" in the attribute map. That carries it into
            // the built configuration, its parcel form, equals and hashCode.
            m_attributes.put(TEST_OVERRIDE, String.valueOf(testOverride));
            return this;
        }

        public boolean isTestOverride() {
            // Boolean.valueOf gives false for a missing key, and it matches "true" ignoring case.
            return Boolean.valueOf(m_attributes.get(TEST_OVERRIDE));
        }


        /**
         * Validates all arguments that where added to the builder and constructs an immutable
         * {@link SyncProviderXmlConfiguration} instance.
         *
         * @return the properly built instance
         *
         * @throws MissingAttributesException if a required attribute was not added to the builder.
         */
        public SyncProviderXmlConfiguration build() throws MissingAttributesException {

            // since one can use the builder multiple times to build the object, parameter validation
            // will happen at this time
            for (String s : s_requiredKeys) {
                if (!m_attributes.containsKey(s)) {
                    throw new MissingAttributesException(s);
                }
            }

            // Examples: -5 becomes 0, and 60 becomes 300. With the test override on, 60 is kept. 0
            // and anything from 300 up pass unchanged.
            if (m_pollingPeriodInSeconds < DISABLED_POLLING_TIME_SEC) {
                Logger.w("Invalid polling time (%d) for package %s. Disabling periodic poll",
                         m_pollingPeriodInSeconds, PrivateObject.wrap(m_package));
                // This overwrites the builder's own field, so later builds from the same builder
                // see the adjusted value.
                m_pollingPeriodInSeconds = DISABLED_POLLING_TIME_SEC;
            } else if (!isTestOverride()
                    && (m_pollingPeriodInSeconds > 0 && m_pollingPeriodInSeconds < MINIMUM_POLLING_TIME_SEC)) {

                Logger.w("Polling time for package %s is less than minimum polling period. Setting to %d sec",
                         PrivateObject.wrap(m_package), MINIMUM_POLLING_TIME_SEC);

                m_pollingPeriodInSeconds = MINIMUM_POLLING_TIME_SEC;
            }

            // Copies, so later add or addObservedIntent calls on this builder leave the result as built.
            return new SyncProviderXmlConfiguration(m_package, m_apkPath, new HashMap<>(m_attributes),
                    new HashSet<>(m_observedActions), m_pollingPeriodInSeconds);
        }

        /**
         * An exception to be  thrown when the builder was constructed, but not all required attributes
         * where added to this instance
         */
        public static class MissingAttributesException extends Exception {

            public MissingAttributesException(String attrName) {
                super("You must provide the attribute " + attrName);
            }
        }
    }
}
