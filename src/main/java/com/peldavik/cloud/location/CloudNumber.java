/*
 * Holds a single public static int counter, starting at zero, that any caller can change.
 */
package com.peldavik.cloud.location;

public class CloudNumber {
    public static int counter = 0;
}
