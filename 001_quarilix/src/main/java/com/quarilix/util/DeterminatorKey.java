/*
 * Represents a unique key as text and compares keys by that text. New keys come from random UUIDs.
 * fromString normalizes any UUID-shaped input to lower-case 8-4-4-4-12 and keeps other text
 * trimmed but otherwise as given. The many format and part constants all equal shared values, and
 * every text accessor ignores its argument and returns the stored text. Numeric forms come from
 * toNumber, which reads a standard text as a 128-bit hex number and first hashes any other text
 * into one.
 */
package com.quarilix.util;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * A globally unique key: the identity of a template, an instance, a deployment, a provider
 * type or a repository entry. A new key is random; a key read back from its text equals the
 * key it was written from.
 * <p>
 * The text of a key made here is its standard form, 32 lower-case hex digits grouped
 * 8-4-4-4-12. A key read from other text (an older identifier, a name) keeps that text.
 * Keys compare by their text.
 */
public class DeterminatorKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** The standard text of the key; every text form and part selector below gives it. */
    public static final int STANDARD_FORMAT = 0;
    public static final int DEFAULT_FORMAT = STANDARD_FORMAT;
    public static final int REPOSITORY_FORMAT = STANDARD_FORMAT;
    public static final int DEFAULT = STANDARD_FORMAT;
    public static final int TEXT_PART = STANDARD_FORMAT;
    public static final int GUID_PART = STANDARD_FORMAT;
    public static final int DEFAULT_KEY = STANDARD_FORMAT;
    public static final int KEY_TYPE_ID = STANDARD_FORMAT;
    public static final int REPOSITORY_TYPE = STANDARD_FORMAT;
    public static final int KEY_SOURCE = STANDARD_FORMAT;
    public static final int KEY_CHARS = STANDARD_FORMAT;
    public static final int ruleLookupIdType = STANDARD_FORMAT;

    /** The radix of the compact form of a key: digits and lower-case letters. */
    public static final int LOCAL_ID = 36;
    public static final int ID_KIND = LOCAL_ID;
    public static final int GENERATE_ID = LOCAL_ID;

    /** The length of the compact form that holds all 128 bits of a key. */
    public static final int DEFAULT_KEY_LENGTH = 25;
    public static final int GUID_TYPE = DEFAULT_KEY_LENGTH;

    /**
     * Braces and each dash are optional and case is free, so one key can be written in several
     * ways.
     */
    private static final Pattern STANDARD_TEXT =
        Pattern.compile("\\{?[0-9a-fA-F]{8}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{4}-?[0-9a-fA-F]{12}\\}?");

    private final String text;

    /**
     * Makes a new random key.
     */
    public DeterminatorKey()
    {
        // UUID.randomUUID yields a random key whose text is already in the standard lower-case
        // form.
        this.text = UUID.randomUUID().toString();
    }

    /**
     * Makes a new random key for the given owner; the owner does not change the key.
     */
    public DeterminatorKey(Object owner)
    {
        this();
    }

    private DeterminatorKey(String text)
    {
        this.text = text;
    }

    /**
     * Reads a key from its text. A standard form (with or without dashes and braces, in either
     * case) gives the key it was written from; other text is kept as it is.
     */
    public static DeterminatorKey fromString(String text)
    {
        if (text == null)
        {
            // Null text is refused outright rather than stored as a key.
            throw new IllegalArgumentException("null key text");
        }
        String trimmed = text.trim();
        if (STANDARD_TEXT.matcher(trimmed).matches())
        {
            // Example: 32 hex digits without dashes become lower case with dashes inserted after
            // digits 8, 12, 16 and 20. Every accepted spelling of one key therefore yields the
            // same text, and the keys are equal.
            String hex = trimmed.replace("{", "").replace("}", "").replace("-", "").toLowerCase(Locale.ROOT);
            return new DeterminatorKey(hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-"
                + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20));
        }
        // Non-standard text is only trimmed, so texts that differ in case stay different keys.
        return new DeterminatorKey(trimmed);
    }

    public static DeterminatorKey of(String text)
    {
        return fromString(text);
    }

    public String toString()
    {
        return text;
    }

    /**
     * Returns the text of the key in the given form; all forms give the standard text.
     */
    public String toString(int form)
    {
        return text;
    }

    public String format(int form)
    {
        return text;
    }

    public String getText(int part)
    {
        return text;
    }

    public String getComponent(int part)
    {
        return text;
    }

    public String getValue(int part)
    {
        return text;
    }

    public String createKey(int kind)
    {
        return text;
    }

    public String nextKey(int kind)
    {
        return text;
    }

    public String createId(int kind)
    {
        return text;
    }

    /**
     * Returns the key as a number written in the given radix (2 to 36).
     */
    public String toRadixString(int radix)
    {
        return toNumber().toString(radix);
    }

    public String generate(int radix)
    {
        return toRadixString(radix);
    }

    /**
     * Returns the compact form of the key (radix 36) with exactly the given number of
     * characters: padded with leading zeros, or cut to its last characters.
     */
    public String generateKey(int length)
    {
        // A 128-bit number needs at most 25 base-36 digits, since 36 to the 25th exceeds 2 to the
        // 128th. Example: length 25 pads a 24-digit number with one zero, and length 10 keeps only
        // its last 10 digits.
        String digits = toRadixString(36);
        StringBuilder result = new StringBuilder(length);
        for (int i = digits.length(); i < length; i++)
        {
            result.append('0');
        }
        result.append(digits.length() > length ? digits.substring(digits.length() - length) : digits);
        return result.toString();
    }

    private BigInteger toNumber()
    {
        // A standard text becomes its 128-bit value directly. Any other text is hashed with a
        // name-based UUID over its UTF-8 bytes, so the same text always gives the same number.
        String hex = text.replace("-", "");
        if (hex.length() == 32 && STANDARD_TEXT.matcher(text).matches())
        {
            return new BigInteger(hex, 16);
        }
        UUID uuid = UUID.nameUUIDFromBytes(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new BigInteger(uuid.toString().replace("-", ""), 16);
    }

    public boolean equals(Object other)
    {
        // Text equality here matches hashCode below, which hashes the same text.
        return other instanceof DeterminatorKey && text.equals(((DeterminatorKey) other).text);
    }

    public int hashCode()
    {
        return text.hashCode();
    }
}
