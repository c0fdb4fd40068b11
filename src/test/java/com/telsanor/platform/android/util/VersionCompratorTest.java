/*
 * Checks that VersionComprator.lessThen compares dotted versions part by part as numbers, so 9 is
 * below 10, and treats a missing trailing part as zero.
 */
package com.telsanor.platform.android.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VersionCompratorTest {
    @Test
    public void comparesPartByPartAsNumbers() {
        assertTrue(VersionComprator.lessThen("1.2.9", "1.2.10"));
        assertFalse(VersionComprator.lessThen("1.10", "1.9"));
        assertTrue(VersionComprator.lessThen("0.9", "1.0"));
        // Once the missing part counts as zero the two are equal, so neither order is less.
        assertFalse(VersionComprator.lessThen("1.2", "1.2.0"));
        assertFalse(VersionComprator.lessThen("1.2.0", "1.2"));
        assertTrue(VersionComprator.lessThen("1.2", "1.2.1"));
        assertFalse(VersionComprator.lessThen("2.0", "1.9.9"));
    }
}
