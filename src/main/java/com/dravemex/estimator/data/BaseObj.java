/*
 * Common base for the data models. It holds local and remote ids, a description, a deleted flag
 * and a last-modified string, and its setters return this for chaining. As a Parcelable it carries
 * only the two ids, written and read in the same order, so the other fields come back as null or
 * false after unparceling.
 */
package com.dravemex.estimator.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravemex.estimator.utils.ParcelableUtils;

/**
 * Base model class. Carries some basic properties common for all children.
 */
public class BaseObj implements Parcelable {

    /**
     * A boxed Long, so it stays null until a local id is assigned.
     */
    private Long mLocalId;
    private Long mRemoteId;
    private String mDescription;
    private boolean mIsDeleted;
    private String mLastModified;

    public BaseObj(Long pRemoteId, String pDesc) {
        mRemoteId = pRemoteId;
        mDescription = pDesc;
    }

    public BaseObj() {
    }

    public Long getLocalId() {
        return mLocalId;
    }

    public BaseObj setLocalId(Long localId) {
        mLocalId = localId;
        return this;
    }

    public Long getRemoteId() {
        return mRemoteId;
    }

    public BaseObj setRemoteId(Long remoteId) {
        this.mRemoteId = remoteId;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    public BaseObj setDescription(String description) {
        mDescription = description;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in BaseObj(Parcel); swapping either pair
        // would swap the two ids.
        ParcelableUtils.write(dest, mLocalId);
        ParcelableUtils.write(dest, mRemoteId);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public BaseObj createFromParcel(Parcel in) {
            // Always builds a plain BaseObj, so a subclass unparceled through this creator loses
            // its own type and fields.
            return new BaseObj(in);
        }

        @Override
        public BaseObj[] newArray(int size) {
            return new BaseObj[size];
        }
    };

    public BaseObj(Parcel in) {
        mLocalId = ParcelableUtils.readLong(in);
        mRemoteId = ParcelableUtils.readLong(in);
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public BaseObj setIsDeleted(boolean deleted) {
        mIsDeleted = deleted;
        return this;
    }

    public String getLastModified() {
        return mLastModified;
    }

    public BaseObj setLastModified(String lastModified) {
        mLastModified = lastModified;
        return this;
    }
}
