/*
 * Checks that getLocation returns the user mark when one is set and falls back to the location
 * when the mark is empty.
 */
package com.peldavik.cloud.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationInfoTest {

    @Test
    public void userMarkWinsOverLocation() {
        LocationInfo info = new LocationInfo();
        info.setLocation("Beijing");
        info.setUserMark("");
        assertEquals("Beijing", info.getLocation());

        info.setUserMark("Office");
        assertEquals("Office", info.getLocation());
    }
}
