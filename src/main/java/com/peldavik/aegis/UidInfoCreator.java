/*
 * Rebuilds a PacifierInfo.UidInfo from a Parcel by reading the uid, then the mode, then a
 * String-keyed map of actions.
 */
package com.peldavik.aegis;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

class UidInfoCreator implements Parcelable.Creator<PacifierInfo.UidInfo> {

    @Override
    public PacifierInfo.UidInfo createFromParcel(Parcel in) {
        int uid = in.readInt();
        int mode = in.readInt();
        Map<String, PacifierInfo.Action> actions = new HashMap<>();
        // readMap fills the new HashMap in place, and the class loader lets it create the Action
        // values.
        in.readMap(actions, PacifierInfo.Action.class.getClassLoader());
        return new PacifierInfo.UidInfo(uid, mode, actions);
    }

    @Override
    public PacifierInfo.UidInfo[] newArray(int size) {
        return new PacifierInfo.UidInfo[size];
    }
}
