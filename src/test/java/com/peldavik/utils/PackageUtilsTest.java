/*
 * Checks PackageUtils.isSystem over three flag sets: FLAG_SYSTEM alone, FLAG_SYSTEM together with
 * FLAG_UPDATED_SYSTEM_APP, and no flags.
 */
package com.peldavik.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

    @Test
    public void onlyAnUnupdatedSystemAppIsSystem() {
        ApplicationInfo info = new ApplicationInfo();
        info.flags = ApplicationInfo.FLAG_SYSTEM;
        assertTrue(PackageUtils.isSystem(info));

        // Adding FLAG_UPDATED_SYSTEM_APP beside FLAG_SYSTEM turns the answer to false, so an
        // updated system app does not count as system.
        info.flags = ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        assertFalse(PackageUtils.isSystem(info));

        info.flags = 0;
        assertFalse(PackageUtils.isSystem(info));
    }
}
