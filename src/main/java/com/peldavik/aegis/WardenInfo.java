/*
 * Keeps, for each user, a map from package name to PackageInfo; each PackageInfo holds a
 * SparseArray of UidInfo entries keyed by uid, each with a mode. WardenInfoCache loads a user's
 * map lazily through WardenUtils.readState and keeps it in memory. After each change it writes the
 * whole map back with WardenUtils.writeState. PackageInfo and UidInfo are Parcelable, and their
 * creator classes read fields in the same order writeToParcel writes them. The cache is one shared
 * instance, created lazily and kept in a static field of the outer class.
 */
package com.peldavik.aegis;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class WardenInfo {

    /**
     * Stays null until WardenInfoCache.getInstance is first called; after that it holds the one
     * instance every caller gets.
     */
    private static WardenInfoCache cache;
    private static WardenUtils wardenUtils = WardenUtils.getInstance();


    public static class WardenInfoCache {
        /**
         * Per-user maps keyed by userId; a slot can hold null when readState found no usable file.
         */
        private final SparseArray<Map<String, WardenInfo.PackageInfo>> packageCache
                = new SparseArray<Map<String, WardenInfo.PackageInfo>>();

        public static WardenInfoCache getInstance() {
            if (cache == null) {
                cache = new WardenInfoCache();
            }
            return cache;
        }

        /**
         * Synchronized, so concurrent first calls for one user load the file once and share one
         * map, provided readState returns a map.
         */
        public synchronized Map<String, WardenInfo.PackageInfo> getWardenInfo(int userId) {
            Map<String, WardenInfo.PackageInfo> memCache = packageCache.get(userId);
            // A null result is stored too, but get then returns null again, so the next call reads
            // the file again.
            if (memCache == null) {
                memCache = wardenUtils.readState(userId);
                packageCache.put(userId, memCache);
            }
            return memCache;
        }

        /**
         * With a null array this makes a new entry in MODE_ERRORED; otherwise it returns the
         * array's entry for uid, which may be null.
         */
        private WardenInfo.UidInfo getOrCreateUidInfo(SparseArray<WardenInfo.UidInfo> uidsInfo, int uid) {
            WardenInfo.UidInfo nuidInfo = null;
            if (uidsInfo == null) {
                nuidInfo = new WardenInfo.UidInfo(uid, WardenUtils.MODE_ERRORED);
            } else {
                nuidInfo = uidsInfo.get(uid);
            }
            return nuidInfo;
        }

        /**
         * Reuses the package's existing uid array, so the change happens in place, or starts an
         * empty one.
         */
        private SparseArray<WardenInfo.UidInfo> buildUidsInfo(WardenInfo.PackageInfo pinfo, String packageName, int uid) {
            SparseArray<WardenInfo.UidInfo> uidsInfo = null;
            if (pinfo == null) {
                uidsInfo = new SparseArray<WardenInfo.UidInfo>();
            } else {
                uidsInfo = pinfo.getUidsInfo();
            }
            // Passing null makes getOrCreateUidInfo build a fresh MODE_ERRORED entry, which
            // replaces any entry already stored for this uid.
            uidsInfo.put(uid, getOrCreateUidInfo(null, uid));
            return uidsInfo;
        }

        /**
         * Three cases. With no map or no entry for the package, the result is a new PackageInfo
         * holding just this uid. If the entry lacks this uid, the uid is added in MODE_ERRORED to
         * its existing array and wrapped in a new PackageInfo. If the uid is already there, the
         * entry is returned unchanged, keeping its mode.
         */
        private PackageInfo getOrCreatePackageInfo(Map<String, WardenInfo.PackageInfo> pinfos,
                                                   String packageName, int uid) {
            WardenInfo.PackageInfo npackageInfo = null;
            if (pinfos == null || pinfos.get(packageName) == null) {
                SparseArray<WardenInfo.UidInfo> uidsInfo = buildUidsInfo(null, packageName, uid);
                npackageInfo = new WardenInfo.PackageInfo(packageName, uidsInfo);
            } else if (pinfos.get(packageName).getUidsInfo().get(uid) == null) {
                SparseArray<WardenInfo.UidInfo> uidsInfo =
                        buildUidsInfo(pinfos.get(packageName), packageName, uid);
                npackageInfo = new WardenInfo.PackageInfo(packageName, uidsInfo);
            } else {
                npackageInfo = pinfos.get(packageName);
            }
            return npackageInfo;
        }

        public void addPackageInfo(int userId, String packageName, int uid) {

            Map<String, PackageInfo> pinfos = getWardenInfo(userId);
            if (pinfos == null) {
                // No stored state means starting from an empty map that is not yet in the cache.
                pinfos = new HashMap<String, PackageInfo>();
            }
            // An empty map is passed as null; getOrCreatePackageInfo handles both cases the same
            // way and builds a fresh entry.
            Map<String, PackageInfo> existing = pinfos.isEmpty() ? null : pinfos;
            WardenInfo.PackageInfo npackageInfo = getOrCreatePackageInfo(existing, packageName, uid);

            pinfos.put(packageName, npackageInfo);
            // Putting the map back is needed when it was created just above; after that, the whole
            // user state is written to disk.
            packageCache.put(userId, pinfos);
            wardenUtils.writeState(userId, pinfos);
        }

        public void updateModeFromUid(int userId, String packageName, int uid, int mode) {
            try {
                // If the map, package or uid is missing, this chain throws NullPointerException,
                // which is caught below, so nothing changes and nothing is written.
                getWardenInfo(userId).get(packageName).getUidsInfo().get(uid).setMode(mode);
                wardenUtils.writeState(userId, getWardenInfo(userId));
            } catch (NullPointerException e) {
                // do nothing
            }
        }

        public void removePackageInfoFromUid(int userId, String packageName, int uid) {
            try {
                // Removing an absent uid leaves the array as it was, and the state is still
                // written.
                getWardenInfo(userId).get(packageName).getUidsInfo().remove(uid);
                int uidsInfoSize = packageCache.get(userId).get(packageName).getUidsInfo().size();
                // A package left with no uids is dropped, so the saved state won't list it with an
                // empty array.
                if (uidsInfoSize == 0) {
                    packageCache.get(userId).remove(packageName);
                }
                wardenUtils.writeState(userId, packageCache.get(userId));
            } catch (NullPointerException e) {
                // do nothing
            }

        }
    }

    public static class PackageInfo implements Parcelable {
        private String packageName;
        private SparseArray<UidInfo> uidsInfo;

        public PackageInfo(String packageName, SparseArray<UidInfo> uidsInfo) {
            this.packageName = packageName;
            this.uidsInfo = uidsInfo;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * Returns the live array, not a copy, which is why the cache can edit entries in place.
         */
        public SparseArray<UidInfo> getUidsInfo() {
            return uidsInfo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes the name and then the uid array; PackageInfoCreator reads them back in that
         * order.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(packageName);
            dest.writeSparseArray(uidsInfo);
        }

        public static final Parcelable.Creator<WardenInfo.PackageInfo> CREATOR
                = new PackageInfoCreator();

    }

    /**
     * One uid with its mode; the cache creates entries in MODE_ERRORED, and updateModeFromUid
     * changes the mode later.
     */
    public static class UidInfo implements Parcelable {
        public static boolean flag;
        private int uid;
        private int mode;

        public UidInfo(int uid, int mode) {
            this.uid = uid;
            this.mode = mode;
        }

        public int getUid() {
            return uid;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(uid);
            dest.writeInt(mode);
        }

        public static final Parcelable.Creator<WardenInfo.UidInfo> CREATOR
                = new UidInfoCreator();
    }

    static class PackageInfoCreator implements Parcelable.Creator<WardenInfo.PackageInfo> {

        @Override
        public WardenInfo.PackageInfo createFromParcel(Parcel in) {
            String packageName = in.readString();
            // UidInfo's class loader lets readSparseArray find UidInfo.CREATOR when it rebuilds
            // the entries.
            SparseArray<WardenInfo.UidInfo> uidsInfo = in.readSparseArray(WardenInfo.UidInfo.class.getClassLoader());
            return new WardenInfo.PackageInfo(packageName, uidsInfo);
        }

        @Override
        public WardenInfo.PackageInfo[] newArray(int size) {
            return new WardenInfo.PackageInfo[size];
        }
    }

    static class UidInfoCreator implements Parcelable.Creator<WardenInfo.UidInfo> {

        @Override
        public WardenInfo.UidInfo createFromParcel(Parcel in) {
            // Reads uid and then mode, matching the order UidInfo.writeToParcel writes them.
            int uid = in.readInt();
            int mode = in.readInt();
            return new WardenInfo.UidInfo(uid, mode);
        }

        @Override
        public WardenInfo.UidInfo[] newArray(int size) {
            return new WardenInfo.UidInfo[size];
        }
    }
}
