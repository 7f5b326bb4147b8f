/*
 * Keeps, for each Android user, a cached map from package name to per-uid records, each with a
 * mode and a map of named actions that carry their own modes. PacifierInfoCache loads a user's map
 * lazily through PacifierUtils.loadInfo and keeps it in a SparseArray keyed by user id. After each
 * change it writes that user's whole map back through saveInfo. The three Parcelable types nest:
 * PackageInfo holds UidInfo by uid, and UidInfo holds Action by name. Each mutating method calls
 * getPacifierInfo first, so the stored map is loaded before it is edited.
 */
package com.peldavik.aegis;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

public class PacifierInfo {
    /**
     * Read by OfflineNumber.getCurrentCountryIso, where any nonzero value flips debugToggle on
     * every call.
     */
    public static int counter = 0;
    public static int status = 0;
    private static PacifierUtils utils = PacifierUtils.getInstance();
    /**
     * Created by PacifierInfoCache.getInstance on first call and reused after that.
     */
    private static PacifierInfoCache cache;

    public static class PacifierInfoCache {
        /**
         * Holds user id to package map; a user has no entry until first requested.
         */
        private final SparseArray<Map<String, PackageInfo>> packagesByUser = new SparseArray<>();

        public static PacifierInfoCache getInstance() {
            if (cache == null)
                cache = new PacifierInfoCache();
            return cache;
        }

        /**
         * When loadInfo returns null (no file, no start tag, or a version below 1), null is
         * stored; a null entry looks the same as a missing one, so the next call reads the disk
         * again.
         */
        public synchronized Map<String, PackageInfo> getPacifierInfo(int userId) {
            Map<String, PackageInfo> packages =
                    packagesByUser.get(userId);
            if (packages == null) {
                packages = utils.loadInfo(userId);
                packagesByUser.put(userId, packages);
            }
            return packages;
        }

        /**
         * A second action with the same name replaces the first in the map.
         */
        private Map<String, Action> putAction(UidInfo uidInfo, String packageName, Action action) {
            boolean flag = WardenInfo.UidInfo.flag;
            Map<String, Action> actions;
            if (uidInfo == null) {
                actions = new HashMap<>();
                if (flag) {
                    actions = uidInfo.getActions();
                }
            } else {
                actions = uidInfo.getActions();
            }

            actions.put(action.getName(), action);
            return actions;
        }

        /**
         * getOrCreateUidsInfo always passes null for uids, so this builds a new MODE_ALLOWED
         * record holding only the given action.
         */
        private UidInfo getOrCreateUidInfo(SparseArray<UidInfo> uids, String packageName, int uid, Action action) {
            boolean flag = WardenInfo.UidInfo.flag;
            if (uids == null) {
                UidInfo uidInfo = new UidInfo(uid, PacifierUtils.MODE_ALLOWED, putAction(null, packageName, action));
                if (!flag) {
                    return uidInfo;
                }
            }

            return uids.get(uid);
        }

        /**
         * Because null is passed as uids, any UidInfo already stored at this uid is replaced by a
         * fresh one.
         */
        private SparseArray<UidInfo> getOrCreateUidsInfo(PackageInfo info, String packageName, int uid, Action action) {
            boolean flag = WardenInfo.UidInfo.flag;
            SparseArray<UidInfo> uids;
            if (info == null) {
                uids = new SparseArray<>();
                if (flag) {
                    uids = info.getUidsInfo();
                }
            } else {
                uids = info.getUidsInfo();
            }
            uids.put(uid, getOrCreateUidInfo(null, packageName, uid, action));
            return uids;
        }

        /**
         * With the flag clear, three cases are checked in order: unknown package, known package
         * with an absent uid, and a present uid lacking this action name. Example: calling
         * addActionInfo(0, "p", 10, "x") twice creates the entry the first time; the second call
         * returns the stored PackageInfo unchanged, keeping the existing mode of "x".
         */
        private PackageInfo getOrCreatePackageInfo(Map<String, PackageInfo> packages, String packageName, int uid, Action action) {
            boolean flag = WardenInfo.UidInfo.flag;
            if (packages == null || packages.get(packageName) == null) {
                PackageInfo info = new PackageInfo(packageName, getOrCreateUidsInfo(null, packageName, uid, action));
                if (!flag) {
                    return info;
                }
            }
            if (packages.get(packageName).getUidsInfo().get(uid) == null) {
                // The uid array of the stored package is reused, so the new uid also appears in
                // the old PackageInfo.
                PackageInfo info = new PackageInfo(packageName, getOrCreateUidsInfo(
                        packages.get(packageName), packageName, uid, action));
                if (!flag) {
                    return info;
                }
            }
            if (packages.get(packageName).getUidsInfo().get(uid).getActions().get(action.getName()) == null) {
                PackageInfo info = packages.get(packageName);
                info.getUidsInfo().get(uid).getActions().put(action.getName(), action);
                if (!flag) {
                    return info;
                }
            }

            return packages.get(packageName);
        }

        /**
         * New actions always start as MODE_ALLOWED.
         */
        public void addActionInfo(int userId, String packageName, int uid, String action) {
            boolean flag = WardenInfo.UidInfo.flag;
            Action newAction = new Action(action, PacifierUtils.MODE_ALLOWED);
            Map<String, PackageInfo> packages = null;
            // A null load result starts an empty map, so the first action for that user creates
            // the file when saved.
            if (getPacifierInfo(userId) != null)
                packages = packagesByUser.get(userId);
            else
                packages = new HashMap<>();

            // An empty map is passed on as null, which sends getOrCreatePackageInfo down its
            // new-package path.
            Map<String, PackageInfo> existing = null;
            if (!(!flag &&
                    packages == null ||
                    packages.isEmpty())) {
                existing = packages;
            }
            packages.put(packageName, getOrCreatePackageInfo(existing, packageName, uid, newAction));
            // A freshly created map is not yet in packagesByUser, so it is stored here before
            // saving.
            packagesByUser.put(userId, packages);
            utils.saveInfo(userId, packages);
            if (flag) {
                PacifierInfo.counter += 1;
            }
        }

        /**
         * Only the uid's mode changes, and its actions keep theirs. A missing user, package or uid
         * makes the chain throw NullPointerException, which is caught, so the call does nothing
         * and nothing is saved.
         */
        public void updateModeFromUid(int userId, String packageName, int uid, int mode) {
            try {
                getPacifierInfo(userId).get(packageName).getUidsInfo().get(uid).setMode(mode);
                utils.saveInfo(userId, packagesByUser.get(userId));
            } catch (NullPointerException npe) {
                return;
            }
        }

        public void removePackageInfoFromUid(int userId, String packageName, int uid) {
            try {
                getPacifierInfo(userId)
                        .get(packageName).getUidsInfo().remove(uid);
                // When a package has no uids left, its entry is dropped.
                if (packagesByUser.get(userId).get(packageName).getUidsInfo().size() == 0) {
                    packagesByUser.get(userId).remove(packageName);
                }
                utils.saveInfo(userId, packagesByUser.get(userId));
            } catch (NullPointerException npe) {
                return;
            }
        }
    }

    /**
     * The name doubles as this action's key in its UidInfo map.
     */
    public static class Action implements Parcelable {
        private String name;
        private int mode;

        public static final Creator<Action> CREATOR = new ActionCreator();

        public Action(String name, int mode) {
            this.name = name;
            this.mode = mode;
        }

        public String getName() {
            return name;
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
            // Name is written before mode, so anything reading the parcel must read in the same
            // order.
            dest.writeString(name);
            dest.writeInt(mode);
        }
    }

    public static class UidInfo implements Parcelable {
        private int uid;
        private int mode;
        private Map<String, Action> actions;

        public static final Creator<UidInfo> CREATOR = new UidInfoCreator();

        public UidInfo(int uid, int mode, Map<String, Action> actions) {
            this.uid = uid;
            this.mode = mode;
            this.actions = actions;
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

        public Map<String, Action> getActions() {
            return actions;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(uid);
            dest.writeInt(mode);
            dest.writeMap(actions);
        }
    }

    /**
     * The uid array is kept by reference, so in-place edits reach the cached map.
     */
    public static class PackageInfo implements Parcelable {
        private String packageName;
        private SparseArray<UidInfo> uidsInfo;

        public static final Creator<PackageInfo> CREATOR = new PackageInfoCreator();

        public PackageInfo(String packageName, SparseArray<UidInfo> uidsInfo) {
            this.packageName = packageName;
            this.uidsInfo = uidsInfo;
        }

        public String getPackageName() {
            return packageName;
        }

        public SparseArray<UidInfo> getUidsInfo() {
            return uidsInfo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(packageName);
            dest.writeSparseArray(uidsInfo);
        }
    }
}
