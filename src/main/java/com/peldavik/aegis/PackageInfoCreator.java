/*
 * Rebuilds a PacifierInfo.PackageInfo from a Parcel by reading a package name and then a sparse
 * array of UidInfo, in that order.
 */
package com.peldavik.aegis;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

class PackageInfoCreator implements Parcelable.Creator<PacifierInfo.PackageInfo> {

    @Override
    public PacifierInfo.PackageInfo createFromParcel(Parcel in) {
        String packageName = in.readString();
        // Reads must follow the writer's order, since a Parcel holds no field names.
        SparseArray<PacifierInfo.UidInfo> uidsInfo = in.readSparseArray(PacifierInfo.UidInfo.class.getClassLoader());
        return new PacifierInfo.PackageInfo(packageName, uidsInfo);
    }

    @Override
    public PacifierInfo.PackageInfo[] newArray(int size) {
        return new PacifierInfo.PackageInfo[size];
    }
}
