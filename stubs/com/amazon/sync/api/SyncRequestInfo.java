// Stand-in for the provider API that provider apps compile against: a small working replacement
// with only the members this project calls. Not the real library.
package com.amazon.sync.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A provider's answer: whether a sync is needed. Crosses the binder as a parcel.
 */
public final class SyncRequestInfo implements Parcelable {
    public static final Creator<SyncRequestInfo> CREATOR = new Creator<SyncRequestInfo>() {
        public SyncRequestInfo createFromParcel(Parcel in) {
            return new SyncRequestInfo(in.readByte() != 0);
        }

        public SyncRequestInfo[] newArray(int size) {
            return new SyncRequestInfo[size];
        }
    };

    private final boolean m_syncNeeded;

    public SyncRequestInfo(boolean syncNeeded) {
        m_syncNeeded = syncNeeded;
    }

    public boolean isSyncNeeded() {
        return m_syncNeeded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (m_syncNeeded ? 1 : 0));
    }
}
