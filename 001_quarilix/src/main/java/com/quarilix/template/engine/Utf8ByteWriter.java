package com.quarilix.template.engine;

/**
 * A class that supports the optimized conversion of strings etc., to the UTF-8
 * encoding.
 * <p>
 */
class Utf8ByteWriter extends ValueWriter
{
	private byte[]	buffer;

	private int		count;

	private int		growthSize;

	/**
	 * Create the buffered writer with a specified starting size.
	 * <p>
	 * 
	 * @param dataSize the dataSize for the buffer, able to be extended if necessary.
	 */
	Utf8ByteWriter(int dataSize)
	{
		// dataSize must be positive. It is both the initial size and the fixed growth step.
		buffer = new byte[dataSize];
		count = 0;
		growthSize = dataSize;
	}

	/**
	 * Create the buffered writer with a default starting size of 16K.
	 * <p>
	 */
	Utf8ByteWriter()
	{
		this(16 * 1024);
	}

	/**
	 * Return the underlying buffer (not a copy).
	 * <p>
	 * 
	 * @return the buffer UTF-8 encoded buffer as an array of octets.
	 */
	byte[] getBytes()
	{
		// Only the first size() bytes are valid. Growth replaces the array, so a returned array
		// can be out of date after later writes.
		return buffer;
	}

	/**
	 * The current number of written bytes in the buffer.
	 * <p>
	 * 
	 * @return the number of currently written bytes in the array.
	 */
	int size()
	{
		return count;
	}

	/**
	 * Convert a character to the UTF-8 encoding and write the encoded form to the
	 * buffer.
	 * <p>
	 * 
	 * @param ch the character to encode and write.
	 */
	void writeChar(char ch)
	{
		// Implement 7-bit clean detection
		if (ch < 0x0080)
		{
			// Just one char.
			ensureCapacity(1);
			buffer[count++] = (byte) ch;
		}
		else if (ch < 0x0800)
		{ // Get two bytes
			// Two byte case.
			ensureCapacity(2);
			// For example, 'é' (0xE9) becomes 0xC3 0xA9.
			buffer[count++] = (byte) ((0x07c0 & ch) >> 6 | 0xc0);
			buffer[count++] = (byte) ((ch & 0x003f) | 0x0080);
		}
		else
		{
			// For example, '€' (0x20AC) becomes 0xE2 0x82 0xAC. Each char is encoded alone, so a
			// surrogate pair gives two three-byte sequences.
			ensureCapacity(3);
			buffer[count++] = (byte) ((0xf000 & ch) >> 12 | 0xe0);
			buffer[count++] = (byte) ((0x0fc0 & ch) >> 6 | 0x0080);
			buffer[count++] = (byte) ((ch & 0x003f) | 0x0080);
		}
	}

	/**
	 * Write a string to the buffer.
	 */
	void writeString(String text)
	{
		int length = text.length();
		for (int i = 0; i < length; ++i)
		{
			writeChar(text.charAt(i));
		}
	}

	/**
	 * Encode a boolean and write to the buffer.
	 */
	void writeBoolean(boolean value)
	{
		writeString(String.valueOf(value));
	}

	private void ensureCapacity(int amount)
	{
		if (count + amount > buffer.length)
		{
			// Growth is linear by the initial size: 16384, then 32768, then 49152 bytes.
			byte[] newBuffer = new byte[buffer.length + growthSize];
			System.arraycopy(buffer, 0, newBuffer, 0, buffer.length);
			buffer = newBuffer;
		}
	}
}
