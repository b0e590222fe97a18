package com.amazon.sync.provider.ipc.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.amazon.sync.provider.ipc.api.logger.PrivateObject;

/**
 * Wrapper to contain information about a specific user and their current device.
 */
public final class UserInfo implements Parcelable {

    /** User info for an unregistered user/device */
    public static final UserInfo UNREGISTERED_USER = new UserInfo(null, 0);

    /** User's directed ID */
    public final String directedId;
    /** Profile ID for user's current device */
    public final int profileId;
    /** COR value for the current device */
    public final String cor;
    /** PFM value for the current device */
    public final String pfm;
    /** Human-readable name for user's account */
    public final String userName;
    /** Device Serial Number for the current device */
    public final String dsn;
    /** Device name of the current device */
    public final String deviceName;

    /**
     * Construct a UserInfo object with default values for all fields except for the provided ones.
     *
     * @param directedId user's directed id, must not be null for a valid user, can be null for unregistered device
     * @param profileId user's device profile id, must not be 0 for a valid user
     */
    public UserInfo(String directedId, int profileId) {
        // Leaves cor, pfm, userName, dsn and deviceName null. UNREGISTERED_USER uses this with a
        // null id and profile 0.
        this(directedId, profileId, null, null, null, null, null);
    }

    public UserInfo(String directedId, int profileId, String cor, String pfm, String userName,
                    String dsn, String deviceName) {
        this.directedId = directedId;
        this.profileId = profileId;
        this.cor = cor;
        this.pfm = pfm;
        this.userName = userName;
        this.dsn = dsn;
        this.deviceName = deviceName;
    }

    @Override
    public String toString() {
        // 128 is only the initial capacity. The builder grows if the fields are longer.
        StringBuilder string = new StringBuilder(128);

        string.append("UserInfo:{");
        // Every field except profileId goes through PrivateObject.wrap before it is appended.
        string.append("directedId=").append(PrivateObject.wrap(directedId));
        string.append(", profileId=").append(profileId);
        string.append(", cor=").append(PrivateObject.wrap(cor));
        string.append(", pfm=").append(PrivateObject.wrap(pfm));
        string.append(", username=").append(PrivateObject.wrap(userName));
        string.append(", dsn=").append(PrivateObject.wrap(dsn));
        string.append(", device name=").append(PrivateObject.wrap(deviceName));
        string.append('}');

        return string.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the argument order in createFromParcel: id, profile, cor, pfm,
        // user name, dsn, device name.
        dest.writeString(directedId);
        dest.writeInt(profileId);
        dest.writeString(cor);
        dest.writeString(pfm);
        dest.writeString(userName);
        dest.writeString(dsn);
        dest.writeString(deviceName);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            // Arguments are evaluated left to right, so each read lines up with the write order.
            // Null strings come back as null.
            return new UserInfo(source.readString(), source.readInt(), source.readString(), source.readString(),
                    source.readString(), source.readString(), source.readString());
        }
        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
