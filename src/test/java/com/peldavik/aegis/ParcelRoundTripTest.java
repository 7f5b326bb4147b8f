/*
 * Checks that PacifierInfo and WardenInfo package records survive a write to a Parcel and a read
 * through their CREATORs with every field intact, using one shared round-trip helper.
 */
package com.peldavik.aegis;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    /** Writes the value to a Parcel and reads it back through its CREATOR, as Binder does. */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            value.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it is reset to zero before the creator
            // reads.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            // The Parcel goes back to the pool even when writing or reading throws.
            parcel.recycle();
        }
    }

    @Test
    public void pacifierPackageInfoComesBackWhole() {
        Map<String, PacifierInfo.Action> actions = new HashMap<>();
        actions.put("a.BOOT", new PacifierInfo.Action("a.BOOT", 0));
        // The two actions carry different modes, so a swapped or lost value fails the per-key
        // checks.
        actions.put("a.SMS", new PacifierInfo.Action("a.SMS", 1));
        SparseArray<PacifierInfo.UidInfo> uids = new SparseArray<>();
        uids.put(10042, new PacifierInfo.UidInfo(10042, 1, actions));

        PacifierInfo.PackageInfo read = roundTrip(new PacifierInfo.PackageInfo("com.example.app", uids),
                PacifierInfo.PackageInfo.CREATOR);

        assertEquals("com.example.app", read.getPackageName());
        assertEquals(1, read.getUidsInfo().size());
        // Looking up by key rather than by index also checks that the uid key itself came back.
        PacifierInfo.UidInfo uid = read.getUidsInfo().get(10042);
        assertEquals(10042, uid.getUid());
        assertEquals(1, uid.getMode());
        assertEquals(2, uid.getActions().size());
        assertEquals("a.BOOT", uid.getActions().get("a.BOOT").getName());
        assertEquals(0, uid.getActions().get("a.BOOT").getMode());
        assertEquals("a.SMS", uid.getActions().get("a.SMS").getName());
        assertEquals(1, uid.getActions().get("a.SMS").getMode());
    }

    @Test
    public void wardenPackageInfoComesBackWhole() {
        SparseArray<WardenInfo.UidInfo> uids = new SparseArray<>();
        uids.put(10001, new WardenInfo.UidInfo(10001, 0));
        // A second, larger uid checks that more than one entry is read and that each keeps its own
        // mode.
        uids.put(1010001, new WardenInfo.UidInfo(1010001, 1));

        WardenInfo.PackageInfo read = roundTrip(new WardenInfo.PackageInfo("com.example.other", uids),
                WardenInfo.PackageInfo.CREATOR);

        assertEquals("com.example.other", read.getPackageName());
        // Two entries go in and two must come out, so a reader that stopped after the first entry
        // fails here.
        assertEquals(2, read.getUidsInfo().size());
        assertEquals(10001, read.getUidsInfo().get(10001).getUid());
        assertEquals(0, read.getUidsInfo().get(10001).getMode());
        assertEquals(1010001, read.getUidsInfo().get(1010001).getUid());
        assertEquals(1, read.getUidsInfo().get(1010001).getMode());
    }
}
