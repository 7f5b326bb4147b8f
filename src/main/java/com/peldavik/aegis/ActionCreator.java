/*
 * Rebuilds a PacifierInfo.Action from a parcel by reading a string and then an int, so whatever
 * writes it must use that same order.
 */
package com.peldavik.aegis;

import android.os.Parcel;
import android.os.Parcelable;

class ActionCreator implements Parcelable.Creator<PacifierInfo.Action> {

    @Override
    public PacifierInfo.Action createFromParcel(Parcel in) {
        String name = in.readString();
        int mode = in.readInt();
        return new PacifierInfo.Action(name, mode);
    }

    @Override
    public PacifierInfo.Action[] newArray(int size) {
        return new PacifierInfo.Action[size];
    }
}
