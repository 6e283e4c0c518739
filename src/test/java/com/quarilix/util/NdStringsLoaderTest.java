/*
 * Checks NdStringsLoader lookups in the bundle found for NdComparisonGroupValidator and in a
 * bundle loaded by name. It also checks how NdMessageFormat places a number argument.
 */
package com.quarilix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class NdStringsLoaderTest {

    @Test
    public void bundleTextIsFormattedAndMissingKeyComesBackWithItsArguments() {
        NdStringsLoader strings = new NdStringsLoader(NdComparisonGroupValidator.class);
        assertEquals(":", strings.get("Colon"));
        assertEquals("The ranges [1, 5] and [3, 8] overlap.", strings.format("RangesOverlap", "[1, 5]", "[3, 8]"));
        // A missing key comes back as the key itself, and with format its arguments follow,
        // separated by spaces.
        assertEquals("NoSuchKey", strings.get("NoSuchKey"));
        assertEquals("NoSuchKey a 2", strings.format("NoSuchKey", "a", Integer.valueOf(2)));
    }

    @Test
    public void namedBundleThatDoesNotExistIsAnError() {
        try {
            // An unknown bundle name throws NdStringsResourceFileNotFoundException rather than
            // yielding an empty loader.
            NdStringsLoader.getBundleStringsLoader(null, "com.quarilix.util.NoSuchBundle");
            fail();
        } catch (NdStringsResourceFileNotFoundException expected) {
        }
        assertEquals(":", NdStringsLoader.getBundleStringsLoader(null, "com.quarilix.util.NdStrings").get("Colon"));
    }

    @Test
    public void messageFormatPutsArgumentsInAsPlainText() {
        // The number appears as 1000 without grouping, where java.text.MessageFormat would group
        // it in many locales.
        assertEquals("rule1000", NdMessageFormat.format("rule{0}", new Object[] { Integer.valueOf(1000) }));
    }
}
