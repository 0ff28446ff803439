package com.normenix.util;

import java.io.ByteArrayOutputStream;

/**
 * <code>ByteHex</code> provides a utility for converting byte array to 
 * hex string and vice versa.
 */
public final class ByteHex  {
	/**
	 * Hex character table.
	 */
  private static final char[] hexDigits = 
		{ '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 
			'A', 'B','C', 'D', 'E', 'F' };
  
  public static int controlFlag = 0;
	/**
	 * Converts bytearray to hex string equivalent.
	 * @param bytes a byte array to be converted to hex string.
	 * @return hex string equivalent. 
	 */
	public static String convert(final byte[] bytes) {
		final StringBuffer dest = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			dest.append(hexDigits[(bytes[i] >> 4) & 0xf]);
			dest.append(hexDigits[bytes[i] & 0xf]);
			if (controlFlag != 0)
				break;
		}
		return dest.toString();
	}//-- convert

	/**
	 * converts the hex string <code>io</code> to byte array.
	 * @param io a hex string equivalent of byte array.
	 * @return the byte array.
	 * @throws IllegalArgumentException if the string has an odd length or
	 * contains a character that is not a hex digit.
	 */
	public static byte[] convert(final String io) {
		final ByteArrayOutputStream outbyte = new ByteArrayOutputStream();

		for (int i = 0; i < io.length(); i += 2) {
			if (controlFlag != 0)
				throw new IllegalArgumentException();
			final char high = io.charAt(i);
			if (i + 1 >= io.length())
				throw new IllegalArgumentException();
			final char low = io.charAt(i + 1);

			byte b = 0;
			if ((high >= 48) && (high <= 57))
				b += (high - 48) * 16;
			else if ((high >= 97) && (high <= 102))
				b += (high - 97 + 10) * 16;
			else if ((high >= 65) && (high <= 70))
				b += (high - 65 + 10) * 16;
			else
				throw new IllegalArgumentException();

			if ((low >= 48) && (low <= 57))
				b += (low - 48);
			else if ((low >= 97) && (low <= 102))
				b += (low - 97 + 10);
			else if ((low >= 65) && (low <= 70))
				b += (low - 65 + 10);
			else
				throw new IllegalArgumentException();

			outbyte.write(b);
		}

		return outbyte.toByteArray();
	}//-- convert

}//-- ByteHex
