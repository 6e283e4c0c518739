/*
 * Checks that a DeterminatorKey written in REPOSITORY_FORMAT parses back to an equal key, also
 * when wrapped in braces, upper-cased or stripped of hyphens. It also checks that text which is
 * not a key stays as given, and that the compact generated forms have the requested length and
 * repeat for the same key.
 */
package com.quarilix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DeterminatorKeyTest {

    @Test
    public void keyReadBackFromItsTextEqualsTheKey() {
        DeterminatorKey key = new DeterminatorKey(this);
        String stored = key.format(DeterminatorKey.REPOSITORY_FORMAT);
        assertEquals(key, DeterminatorKey.fromString(stored));
        assertEquals(key.hashCode(), DeterminatorKey.of(stored).hashCode());
        // Braces, upper case and missing hyphens are all accepted, and each still yields an equal
        // key.
        assertEquals(key, DeterminatorKey.fromString("{" + stored.toUpperCase() + "}"));
        assertEquals(key, DeterminatorKey.fromString(stored.replace("-", "")));
        assertFalse(key.equals(new DeterminatorKey()));
    }

    @Test
    public void otherTextIsKeptAsIt() {
        assertEquals("ProjectEntityTemplate", DeterminatorKey.of("ProjectEntityTemplate").toString());
        // Surrounding spaces are dropped, so " a " gives the same key as "a".
        assertEquals(DeterminatorKey.of("a"), DeterminatorKey.fromString(" a "));
    }

    @Test
    public void compactFormsHaveTheirLengthAndStayStable() {
        DeterminatorKey key = new DeterminatorKey();
        String id = key.generateKey(DeterminatorKey.DEFAULT_KEY_LENGTH);
        assertEquals(DeterminatorKey.DEFAULT_KEY_LENGTH, id.length());
        // The default compact form uses only digits and lower-case letters.
        assertTrue(id.matches("[0-9a-z]+"));
        assertEquals(8, key.generateKey(8).length());
        // For one key, generate and toRadixString with radix 36 give the same text, while a fresh
        // key gives different text.
        assertEquals(key.generate(36), key.toRadixString(36));
        assertFalse(key.generate(36).equals(new DeterminatorKey().generate(36)));
    }
}
