/*
 * Wraps a single isConnectedToWan flag that can be sent across a parcel.
 */
package com.amazon.sync.provider.ipc.api;

import android.os.Parcel;
import android.os.Parcelable;

public class ConnectivityContext implements Parcelable {
    public static final Creator<ConnectivityContext> CREATOR = new Creator<ConnectivityContext>() {
        public ConnectivityContext createFromParcel(Parcel inParcel) {
            // The array length must match what writeToParcel wrote, which is one element, or
            // readBooleanArray fails.
            boolean[] values = new boolean[1];
            inParcel.readBooleanArray(values);
            return new ConnectivityContext(values[0]);
        }

        public ConnectivityContext[] newArray(int size) {
            return new ConnectivityContext[size];
        }
    };
    private final boolean m_isConnectedToWan;

    public ConnectivityContext(boolean isConnectedToWan) {
        m_isConnectedToWan = isConnectedToWan;
    }

    public boolean isConnectedToWan() {
        return m_isConnectedToWan;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a one-element boolean array rather than a single value; the reader depends on
        // exactly that shape.
        dest.writeBooleanArray(new boolean[]{m_isConnectedToWan});
    }
}
