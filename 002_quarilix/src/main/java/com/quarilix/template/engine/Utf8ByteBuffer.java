/*
 * Encodes characters and strings as UTF-8 into a growable byte array. getBuffer returns the array
 * itself, in which only the first getCount bytes are written. writeString joins surrogate pairs
 * into one four-byte sequence and passes every other char to writeChar, which emits one to three
 * bytes. Whenever the next write would not fit, the array grows by the initial size.
 */
package com.quarilix.template.engine;

class Utf8ByteBuffer extends ValueWriter {
    private byte[] buffer;
    private int count;
    /**
     * The step by which the array grows, equal to the initial size.
     */
    private int growSize;

    Utf8ByteBuffer(int initialSize) {
        buffer = new byte[initialSize];
        count = 0;
        growSize = initialSize;
    }

    /**
     * Starts with 16384 bytes, which is also the growth step.
     */
    Utf8ByteBuffer() {
        this(16384);
    }

    byte[] getBuffer() {
        return buffer;
    }

    int getCount() {
        return count;
    }

    void writeChar(char ch) {
        // Below 0x80 a char is one byte. Below 0x800 it takes two: for 'é' (U+00E9), 0xC0|3 gives
        // 0xC3 and 0x80|0x29 gives 0xA9.
        if (ch < '\u0080') {
            ensureCapacity(1);
            buffer[count++] = (byte) ch;
        } else if (ch < '\u0800') {
            ensureCapacity(2);
            buffer[count++] = (byte) (0xC0 | ((ch & 0x07C0) >> 6));
            buffer[count++] = (byte) (0x80 | (ch & 0x003F));
        } else {
            ensureCapacity(3);
            buffer[count++] = (byte) (0xE0 | ((ch & 0xF000) >> 12));
            buffer[count++] = (byte) (0x80 | ((ch & 0x0FC0) >> 6));
            buffer[count++] = (byte) (0x80 | (ch & 0x003F));
        }
    }

    void writeString(String str) {
        int len = str.length();

        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            // A high surrogate directly followed by a low one becomes a code point, and the
            // pre-increment consumes the low half. For example, U+1F600 is written as F0 9F 98 80.
            // A surrogate without its partner goes to writeChar as a three-byte sequence.
            if (Character.isHighSurrogate(ch) && i + 1 < len
                    && Character.isLowSurrogate(str.charAt(i + 1))) {
                writeCodePoint(Character.toCodePoint(ch, str.charAt(++i)));
            } else {
                writeChar(ch);
            }
        }
    }

    private void writeCodePoint(int cp) {
        ensureCapacity(4);
        buffer[count++] = (byte) (0xF0 | (cp >> 18));
        buffer[count++] = (byte) (0x80 | ((cp >> 12) & 0x3F));
        buffer[count++] = (byte) (0x80 | ((cp >> 6) & 0x3F));
        buffer[count++] = (byte) (0x80 | (cp & 0x3F));
    }

    void writeBoolean(boolean value) {
        writeString(String.valueOf(value));
    }

    /**
     * Grows the array once by growSize when count plus amount exceeds its length, copying every
     * existing byte into the new array.
     */
    private void ensureCapacity(int amount) {
        if (count + amount > buffer.length) {
            byte[] newBuffer = new byte[buffer.length + growSize];

            System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
            buffer = newBuffer;
        }
    }
}
