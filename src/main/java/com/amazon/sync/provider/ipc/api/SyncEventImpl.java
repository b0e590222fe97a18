package com.amazon.sync.provider.ipc.api;

import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sync.api.SyncEvent;
import com.amazon.sync.provider.ipc.api.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * An event that triggers sync.
 */
public final class SyncEventImpl implements SyncEvent, Parcelable {

    /**
     * Set once by the constructor and written to the parcel as a single byte.
     */
    private final boolean m_isPeriodic;

    private final Intent m_intent;

    /**
     * Must be non-null for isConnectedToWan and writeToParcel, which both dereference it. The
     * constructor does not check it, unlike the intent.
     */
    private ConnectivityContext m_connectivityContext;

    /**
     * Create a sync event.
     *
     * @param intent the intent that triggered sync; must not be null
     * @param isPeriodic whether the sync was periodic in nature, as opposed to onetime
     */
    public SyncEventImpl(Intent intent, boolean isPeriodic, ConnectivityContext connContext) {
        m_isPeriodic = isPeriodic;
        // Every accessor below delegates to this intent, so it must not be null.
        m_intent = Utils.requireNonNull(intent);
        m_connectivityContext = connContext;
    }

    @Override
    public boolean isPeriodic() {
        return m_isPeriodic;
    }

    @Override
    public boolean isConnectedToWan() {
        return m_connectivityContext.isConnectedToWan();
    }

    @Override
    public boolean isConnectivityRestored() {
        // Always false here. The connectivity context is not consulted.
        return false;
    }

    /**
     * Gets the action attached to this event.
     *
     * @see Intent#getAction()
     *
     * @return action, or null if not determinable
     */
    public String getAction() {
        return m_intent.getAction();
    }

    /**
     * Gets the uri attached to this event.
     *
     * @see Intent#getData()
     *
     * @return data, or null if unspecified
     */
    public Uri getData() {
        return m_intent.getData();
    }

    /**
     * Gets the data attached to this event.
     *
     * @see Intent#getDataString()
     *
     * @return data, or null if unspecified
     */
    public String getDataString() {
        return m_intent.getDataString();
    }

    /**
     * Gets the scheme specified for the data attached to this event.
     *
     * @see Intent#getScheme()
     *
     * @return scheme, or null if unspecified
     */
    public String getScheme() {
        return m_intent.getScheme();
    }

    /**
     * Gets the mime type of the data attached to this event.
     *
     * @see Intent#getType()
     *
     * @return mime type, or null if non determinable
     */
    public String getType() {
        return m_intent.getType();
    }

    /**
     * Checks whether extra exists.
     *
     * @see Intent#hasExtra(String)
     *
     * @param key the key for the extra
     * @return true if an extra with the given name exists
     */
    public boolean hasExtra(String key) {
        return m_intent.hasExtra(key);
    }

    /**
     * Gets a boolean extra.
     *
     * @see Intent#getBooleanExtra(String, boolean)
     *
     * @param key the name of the extra you are looking for
     * @param defaultValue default value to be returned if there is no such extra
     * @return extra, or default
     */
    public boolean getBooleanExtra(String key, boolean defaultValue) {
        return m_intent.getBooleanExtra(key, defaultValue);
    }

    /**
     * Gets a byte extra.
     *
     * @see Intent#getByteExtra(String, byte)
     *
     * @param key the name of the extra you are looking for
     * @param defaultValue default value to be returned if there is no such extra
     * @return extra, or default
     */
    public byte getByteExtra(String key, byte defaultValue) {
        return m_intent.getByteExtra(key, defaultValue);
    }

    /**
     * Gets a short extra.
     *
     * @see Intent#getShortExtra(String, short)
     *
     * @param key the name of the extra you are looking for
     * @param defaultValue default value to be returned if there is no such extra
     * @return extra, or default
     */
    public short getShortExtra(String key, short defaultValue) {
        return m_intent.getShortExtra(key, defaultValue);
    }

    /**
     * Gets a char extra.
     *
     * @see Intent#getCharExtra(String, char)
     *
     * @param key the name of the extra you are looking for
     * @param defaultValue default value to be returned if there is no such extra
     * @return extra, or default
     */
    public char getCharExtra(String key, char defaultValue) {
        return m_intent.getCharExtra(key, defaultValue);
    }

    /**
     * Gets an int extra.
     *
     * @see Intent#getIntExtra(String, int)
     *
     * @param key the name of the extra you are looking for
     * @param defaultValue default value to be returned if there is no such extra
     * @return extra, or default
     */
    public int getIntExtra(String key, int defaultValue) {
        return m_intent.getIntExtra(key, defaultValue);
    }

    /**
     * Gets a long extra.
     *
     * @see Intent#getLongExtra(String, long)
     *
     * @param key the name of the extra you are looking for
     * @param defaultValue default value to be returned if there is no such extra
     * @return extra, or default
     */
    public long getLongExtra(String key, long defaultValue) {
        return m_intent.getLongExtra(key, defaultValue);
    }

    /**
     * Gets a float extra.
     *
     * @see Intent#getFloatExtra(String, float)
     *
     * @param key the name of the extra you are looking for
     * @param defaultValue default value to be returned if there is no such extra
     * @return extra, or default
     */
    public float getFloatExtra(String key, float defaultValue) {
        return m_intent.getFloatExtra(key, defaultValue);
    }

    /**
     * Gets a double extra.
     *
     * @see Intent#getDoubleExtra(String, double)
     *
     * @param key the name of the extra you are looking for
     * @param defaultValue default value to be returned if there is no such extra
     * @return extra, or default
     */
    public double getDoubleExtra(String key, double defaultValue) {
        return m_intent.getDoubleExtra(key, defaultValue);
    }

    /**
     * Gets a string extra.
     *
     * @see Intent#getStringExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return extra, or null if there is no such extra
     */
    public String getStringExtra(String key) {
        return m_intent.getStringExtra(key);
    }

    /**
     * Gets a {@link CharSequence} extra.
     *
     * @see Intent#getCharSequenceExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return extra, or null if there is no such extra
     */
    public CharSequence getCharSequenceExtra(String key) {
        return m_intent.getCharSequenceExtra(key);
    }

    /**
     * Gets a {@link Serializable} extra.
     *
     * @see Intent#getSerializableExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return extra, or null if there is no such extra
     */
    public Serializable getSerializableExtra(String key) {
        return m_intent.getSerializableExtra(key);
    }

    /**
     * Gets a list of integer extra, as {@link ArrayList}.
     *
     * @see Intent#getIntegerArrayListExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public ArrayList<Integer> getIntegerArrayListExtra(String key) {
        return copyOf(m_intent.getIntegerArrayListExtra(key));
    }

    /**
     * Gets a list of string extra, as {@link ArrayList}.
     *
     * @see Intent#getStringArrayListExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public ArrayList<String> getStringArrayListExtra(String key) {
        return copyOf(m_intent.getStringArrayListExtra(key));
    }

    /**
     * Gets a list of {@link CharSequence} extra, as {@link ArrayList}.
     *
     * @see Intent#getCharSequenceArrayListExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public ArrayList<CharSequence> getCharSequenceArrayListExtra(String key) {
        return copyOf(m_intent.getCharSequenceArrayListExtra(key));
    }

    /**
     * Gets a list of booleans as extra.
     *
     * @see Intent#getBooleanArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public boolean[] getBooleanArrayExtra(String key) {
        boolean[] result = m_intent.getBooleanArrayExtra(key);
        // Returned arrays are copies, so writes by the caller never reach the intent's extras. The
        // same holds for every array getter below.
        return result == null ? null : Arrays.copyOf(result, result.length);
    }

    /**
     * Gets a list of bytes as extra.
     *
     * @see Intent#getByteArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public byte[] getByteArrayExtra(String key) {
        byte[] result = m_intent.getByteArrayExtra(key);
        return result == null ? null : Arrays.copyOf(result, result.length);
    }

    /**
     * Gets a list of shorts as extra.
     *
     * @see Intent#getShortArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public short[] getShortArrayExtra(String key) {
        short[] result = m_intent.getShortArrayExtra(key);
        return result == null ? null : Arrays.copyOf(result, result.length);
    }

    /**
     * Gets a list of chars as extra.
     *
     * @see Intent#getCharArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public char[] getCharArrayExtra(String key) {
        char[] result = m_intent.getCharArrayExtra(key);
        return result == null ? null : Arrays.copyOf(result, result.length);
    }

    /**
     * Gets a list of integers as extra.
     *
     * @see Intent#getIntArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public int[] getIntArrayExtra(String key) {
        int[] result = m_intent.getIntArrayExtra(key);
        return result == null ? null : Arrays.copyOf(result, result.length);
    }

    /**
     * Gets a list of longs as extra.
     *
     * @see Intent#getLongArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public long[] getLongArrayExtra(String key) {
        long[] result = m_intent.getLongArrayExtra(key);
        return result == null ? null : Arrays.copyOf(result, result.length);
    }

    /**
     * Gets a list of floats as extra.
     *
     * @see Intent#getFloatArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public float[] getFloatArrayExtra(String key) {
        float[] result = m_intent.getFloatArrayExtra(key);
        return result == null ? null : Arrays.copyOf(result, result.length);
    }

    /**
     * Gets a list of doubles as extra.
     *
     * @see Intent#getDoubleArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public double[] getDoubleArrayExtra(String key) {
        double[] result = m_intent.getDoubleArrayExtra(key);
        return result == null ? null : Arrays.copyOf(result, result.length);
    }

    /**
     * Gets a list of strings as extra.
     *
     * @see Intent#getStringArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public String[] getStringArrayExtra(String key) {
        // The element references are shared with the intent's array. Only the array itself is new.
        return copyOf(m_intent.getStringArrayExtra(key));
    }

    /**
     * Gets a list of {@link CharSequence} as extra.
     *
     * @see Intent#getCharSequenceArrayExtra(String)
     *
     * @param key the name of the extra you are looking for
     * @return copy of the extra
     */
    public CharSequence[] getCharSequenceArrayExtra(String key) {
        return copyOf(m_intent.getCharSequenceArrayExtra(key));
    }

    /**
     * Returns the set of categories found in the intent
     *
     * @see Intent#getCategories()
     *
     * @return set of categories found in the intent
     */
    public Set<String> getCategories() {
        // A new set, so callers can add or remove categories without touching the intent. An
        // intent without categories gives an empty set.
        Set<String> categories = m_intent.getCategories();
        return categories == null ? new HashSet<String>() : new HashSet<>(categories);
    }

    /**
     * Returns the flags as passed in to {@link android.content.Context#sendBroadcast(Intent)} or one of its variants.
     *
     * @see Intent#getFlags()
     *
     * @return intent flags
     */
    public int getFlags() {
        return m_intent.getFlags();
    }

    @Override
    public String toString() {
        // Only the periodic flag and the intent are printed. The connectivity context is left out.
        return "<SyncEvent periodic:" + m_isPeriodic + " intent:" + m_intent + '>';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is intent, then periodic byte, then connectivity context. CREATOR reads in
        // exactly this order, so both must change together.
        m_intent.writeToParcel(dest, flags);
        // The flag travels as one byte, 1 or 0. Any non-zero byte reads back as true.
        dest.writeByte((byte) (m_isPeriodic ? 1 : 0));
        m_connectivityContext.writeToParcel(dest, flags);
    }

    /**
     * Parcelable requires this public static CREATOR field to rebuild instances from a parcel.
     */
    public static final Creator<SyncEventImpl> CREATOR = new Creator<SyncEventImpl>() {
        @Override
        public SyncEventImpl createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the intent, the byte and the context are
            // read in the order writeToParcel wrote them.
            return new SyncEventImpl(Intent.CREATOR.createFromParcel(in), in.readByte() != 0,
                                     ConnectivityContext.CREATOR.createFromParcel(in));
        }

        @Override
        public SyncEventImpl[] newArray(int size) {
            return new SyncEventImpl[size];
        }
    };

    /**
     * Generic helper procedure for creating copy of {@link ArrayList} or array.
     */
    private static <T> T[] copyOf(T[] input) {
        // Copying with the same length gives a new array of equal size. Elements are shared, not
        // cloned.
        return input == null ? null : Arrays.copyOf(input, input.length);
    }

    /**
     * Generic helper procedure for creating copy of {@link ArrayList} or array.
     */
    private static <T> ArrayList<T> copyOf(ArrayList<T> input) {
        // Shallow copy: a new list that holds the same element references as the intent's list.
        return input == null ? null : new ArrayList<>(input);
    }
}
