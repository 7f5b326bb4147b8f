package com.peldavik.aegis;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.util.SparseArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ParcelRoundTripTest {

    @Test
    public void pacifierPackageInfoComesBackWhole() {
        Map<String, PacifierInfo.Action> actions = new HashMap<>();
        actions.put("a.BOOT", new PacifierInfo.Action("a.BOOT", 0));
        actions.put("a.SMS", new PacifierInfo.Action("a.SMS", 1));
        SparseArray<PacifierInfo.UidInfo> uids = new SparseArray<>();
        uids.put(10042, new PacifierInfo.UidInfo(10042, 1, actions));

        Parcel parcel = Parcel.obtain();
        new PacifierInfo.PackageInfo("com.example.app", uids).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        PacifierInfo.PackageInfo read = PacifierInfo.PackageInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("com.example.app", read.getPackageName());
        assertEquals(1, read.getUidsInfo().size());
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
        uids.put(1010001, new WardenInfo.UidInfo(1010001, 1));

        Parcel parcel = Parcel.obtain();
        new WardenInfo.PackageInfo("com.example.other", uids).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        WardenInfo.PackageInfo read = WardenInfo.PackageInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("com.example.other", read.getPackageName());
        assertEquals(2, read.getUidsInfo().size());
        assertEquals(10001, read.getUidsInfo().get(10001).getUid());
        assertEquals(0, read.getUidsInfo().get(10001).getMode());
        assertEquals(1010001, read.getUidsInfo().get(1010001).getUid());
        assertEquals(1, read.getUidsInfo().get(1010001).getMode());
    }
}
